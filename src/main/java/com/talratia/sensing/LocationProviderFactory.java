package com.talratia.sensing;

import android.content.Context;

import java.lang.reflect.Method;

public final class LocationProviderFactory
{

	/**
	 * Never returns null. A failed availability check or a throwing Play Services constructor
	 * falls back to LocationManagerProvider.
	 */
	private static LocationProvider createLocationProvider(Context context)
	{
		boolean useGooglePlay = false;
		// Play Services availability is checked by reflection; a result of 0 means available
		try
		{
			// Any failure here, including the class not being found, leaves useGooglePlay false.
			Class googleService = Class.forName("div");
			Method mIsGooglePlayServicesAvailable = googleService.getMethod("isGooglePlayServicesAvailable", new Class[]{
				android.content.Context.class
			});
			int result = ((Integer) mIsGooglePlayServicesAvailable.invoke(null, new Object[]{
				context
			})).intValue();
			useGooglePlay = result == 0;
		}
		catch (Exception exception)
		{
			Logger2.info(exception.toString());
		}

		LocationProvider provider = null;
		if (useGooglePlay)
		{
			try
			{
				provider = new PlayServicesLocationProvider(context);
				Logger2.debug("using google play services");
			}
			catch (Exception exception1)
			{
				Logger2.info(exception1.toString());
			}
		}
		if (provider == null)
		{
			Logger2.debug("using location manager");
			provider = new LocationManagerProvider(context);
		}
		return provider;
	}
}
