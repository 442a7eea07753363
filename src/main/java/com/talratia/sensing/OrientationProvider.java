package com.talratia.sensing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Takes one orientation sample. Accelerometer and magnetic listeners are registered, and
 * OrientationListener fills orientation and sets ready once both sensors have reported.
 */
public final class OrientationProvider
{

	final int axisCount;
	volatile double orientation[];
	volatile boolean ready;
	private SensorManager sensorManager;
	private OrientationListener listener;
	final Lock lock;
	final Condition condition;

	private OrientationProvider(Context context)
	{
		axisCount = 3;
		orientation = new double[3];
		ready = false;
		sensorManager = null;
		listener = null;
		lock = new ReentrantLock();
		condition = lock.newCondition();
		Logger2.info("Enter");
		sensorManager = (SensorManager) context.getSystemService("sensor");
		listener = new OrientationListener(this);
	}

	private boolean registerSensors()
	{
		Logger2.info("Enter");
		boolean result = true;
		// Clears the listener's flags so a fresh reading from each sensor is needed.
		listener.reset();
		// If either registration fails, both are dropped.
		if (!sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI) || !sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI))
		{
			result = false;
		}
		if (!result)
		{
			Logger2.error("Failed to register motion listeners");
			sensorManager.unregisterListener(listener);
		}
		return result;
	}

	final void unregisterSensors()
	{
		Logger2.info("Enter");
		sensorManager.unregisterListener(listener);
	}

	private boolean startListening()
	{
		Logger2.info("Enter");
		boolean result = true;
		lock.lock();
		// Zeroed in place, so an array returned by an earlier awaitOrientation is reset too.
		Arrays.fill(orientation, 0.0D);
		ready = false;
		result = registerSensors();
		lock.unlock();
		return result;
	}

	private boolean stopListening()
	{
		Logger2.info("Enter");
		lock.lock();
		unregisterSensors();
		lock.unlock();
		return true;
	}

	private double[] awaitOrientation(int timeOutMS)
		throws InterruptedException
	{
		Logger2.info("Enter");
		boolean interrupted = true;
		lock.lock();
		try
		{
			do
			{
				if (ready)
				{
					interrupted = false;
					break;
				}
				// The main thread is never blocked. There this returns null unless a sample is
				// already ready.
				if (Looper.getMainLooper().getThread() == Thread.currentThread())
				{
					Logger2.warn("Cannot retrieve motion on main thread");
					break;
				}
				if (!condition.await(timeOutMS, TimeUnit.MILLISECONDS))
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
		if (!interrupted && ready)
		{
			// Returns the shared array itself, not a copy. It holds azimuth, pitch and roll from
			// SensorManager.getOrientation.
			return orientation;
		} else
		{
			return null;
		}
	}

}
