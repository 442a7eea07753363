package com.talratia.sensing;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Gives one fix per connect: a single update is requested, and the listener stores it and wakes
 * getLocation.
 */
public final class LocationManagerProvider
	implements LocationProvider
{

	volatile boolean updated;
	volatile Location lastLocation;
	private LocationUpdateListener listener;
	private LocationManager locationManager;
	final Lock lock = new ReentrantLock();
	final Condition condition;

	LocationManagerProvider(Context context)
	{
		updated = false;
		lastLocation = null;
		listener = null;
		locationManager = null;
		condition = lock.newCondition();
		Logger2.info("Enter");
		locationManager = (LocationManager) context.getSystemService("location");
		listener = new LocationUpdateListener(this);
	}

	private boolean requestUpdate()
	{
		Logger2.info("Enter");
		boolean result = true;
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		try
		{
			// The update is delivered on the main looper. That is why getLocation will not wait on
			// the main thread: waiting there would block the very update it needs.
			locationManager.requestSingleUpdate(criteria, listener, Looper.getMainLooper());
		}
		catch (IllegalArgumentException e)
		{
			Logger2.error((new StringBuilder("requestSingleUpdate: ")).append(e.getMessage()).toString());
			result = false;
		}
		catch (SecurityException e)
		{
			Logger2.error((new StringBuilder("requestSingleUpdate: ")).append(e.getMessage()).toString());
			result = false;
		}
		if (!result)
		{
			Logger2.error("Failed to register location listener");
		}
		return result;
	}

	final boolean removeUpdates()
	{
		Logger2.info("Enter");
		boolean result = true;
		try
		{
			locationManager.removeUpdates(listener);
		}
		catch (IllegalArgumentException e)
		{
			result = false;
			Logger2.error((new StringBuilder("remove updates: ")).append(e.getMessage()).toString());
		}
		return result;
	}

	@Override
	public final boolean connect()
	{
		Logger2.info("Enter");
		lock.lock();
		boolean result;
		// Cleared under the lock so a fix from an earlier round is never returned for this one.
		lastLocation = null;
		updated = false;
		result = requestUpdate();
		lock.unlock();
		return result;
	}

	@Override
	public final boolean disconnect()
	{
		Logger2.info("Enter");
		lock.lock();
		removeUpdates();
		lock.unlock();
		// Reports true even when removeUpdates failed.
		return true;
	}

	@Override
	public final Location getLocation(int timeoutMS)
		throws InterruptedException
	{
		boolean interrupted = true;
		lock.lock();
		try
		{
			do
			{
				// A fix that has already arrived is returned at once, even on the main thread.
				// Otherwise each await lasts up to timeoutMS, and the loop checks again after
				// every wake-up.
				if (updated)
				{
					interrupted = false;
					break;
				}
				if (Looper.getMainLooper().getThread() == Thread.currentThread())
				{
					Logger2.warn("Cannot retrieve location on main thread");
					break;
				}
				if (!condition.await(timeoutMS, TimeUnit.MILLISECONDS))
				{
					Logger2.info("Timeout");
					break;
				}
			} while (true);
		}
		finally
		{
			lock.unlock();
		}
		if (!interrupted && updated)
		{
			return lastLocation;
		}
		return null;
	}
}
