package com.talratia.sensing;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener
	implements LocationListener
{
	final LocationManagerProvider owner;

	LocationUpdateListener(final LocationManagerProvider that)
	{
		owner = that;
	}

	/**
	 * Runs on the main looper. Stores the fix and signals under the owner's lock, then
	 * unregisters, so only one fix is taken per connect.
	 */
	public final void onLocationChanged(Location location)
	{
		Logger2.info("Enter");
		owner.lock.lock();
		owner.lastLocation = location;
		owner.updated = true;
		owner.condition.signalAll();
		owner.removeUpdates();
		owner.lock.unlock();
	}

	public final void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	public final void onProviderEnabled(String provider)
	{
	}

	public final void onProviderDisabled(String provider)
	{
	}
}
