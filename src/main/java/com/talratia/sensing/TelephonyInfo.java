package com.talratia.sensing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

public final class TelephonyInfo extends BaseInfo
{

	/**
	 * Both getters return "" only when there is no TelephonyManager. Otherwise the manager's value
	 * is returned unchanged, null included.
	 */
	private static String getSimSerialNumber(final Context context)
	{
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
		{
			Logger2.info("No TelephonyManager was found");
			return "";
		}
		return tm.getSimSerialNumber();
	}

	private static String getSubscriberId(final Context context)
	{
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
		{
			Logger2.info("No TelephonyManager was found");
			return "";
		}
		return tm.getSubscriberId();
	}

	/**
	 * Returns the SIM operator code followed directly by the location area code, with no
	 * separator. For example, operator "12345" and LAC 678 give "12345678". The LAC is added only
	 * on GSM phones, when hasPermission is true and coarse or fine location is granted.
	 */
	private static String getOperatorAndLac(final Context context, boolean hasPermission)
	{
		String data = "";
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
		{
			Logger2.info("No TelephonyManager was found");
			return data;
		}
		data = tm.getSimOperator();
		int lac = 0;
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
		{
			if (hasPermission && hasLocationPermission(context))
			{
				final GsmCellLocation gsmLocation = (GsmCellLocation) tm.getCellLocation();
				if (gsmLocation != null)
				{
					lac = gsmLocation.getLac();
				}
			}
			else
			{
				Logger2.info("Required Permissions for getting 'location area code' were not granted (ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION)");
			}
		}

		// A null operator becomes "" so the concat below cannot fail.
		if (data == null || data.equals(""))
		{
			data = "";
		}

		// A zero or negative LAC (unknown cell) is left out.
		if (lac > 0)
		{
			data = data.concat(Integer.toString(lac));
		}
		return data;
	}

	private static boolean hasLocationPermission(final Context context)
	{
		// Either permission suffices. checkCallingOrSelfPermission also counts the calling
		// process's grant during IPC.
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
		context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

}
