package com.talratia.sensing;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps the latest accelerometer and magnetic readings. The first time both are present, it
 * publishes one sample and unregisters.
 */
final class OrientationListener implements SensorEventListener
{

	final OrientationProvider owner;
	private volatile float rotationMatrix[];
	private volatile float magneticValues[];
	private volatile float accelerometerValues[];
	private boolean hasAccelerometer;
	private boolean hasMagnetic;

	OrientationListener(final OrientationProvider that)
	{
		owner = that;
		rotationMatrix = new float[16];
		magneticValues = new float[3];
		accelerometerValues = new float[3];
		hasAccelerometer = false;
		hasMagnetic = false;
	}

	public final void reset()
	{
		hasAccelerometer = false;
		hasMagnetic = false;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	public final void onSensorChanged(SensorEvent event)
	{
		Sensor sensor = event.sensor;
		switch (sensor.getType())
		{
			case Sensor.TYPE_ACCELEROMETER:
				// Only the x, y and z values are kept.
				System.arraycopy(event.values, 0, accelerometerValues, 0, 3);
				hasAccelerometer = true;
				break;

			case Sensor.TYPE_MAGNETIC_FIELD:
				System.arraycopy(event.values, 0, magneticValues, 0, 3);
				hasMagnetic = true;
				break;

			default:
				return;
		}

		if (hasAccelerometer && hasMagnetic)
		{
			// getRotationMatrix accepts a 16-element array as a 4x4 matrix. The inclination output
			// is not needed, hence null.
			SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues);
			int i = 0;
			float angles[] = new float[3];
			SensorManager.getOrientation(rotationMatrix, angles);
			Logger2.info((new StringBuilder("Got orientation info = ")).append(String.format("(%+.6f,%+.6f,%+.6f)", new Object[] { Float.valueOf(angles[0]), Float.valueOf(angles[1]), Float.valueOf(angles[2])})).toString());
			owner.lock.lock();
			try
			{
				for (; i < 3; i++)
				{
					owner.orientation[i] = angles[i];
				}

				// Unregistering before setting ready gives one sample per startListening. The lock
				// makes the angles and ready visible to waiters together.
				owner.unregisterSensors();
				owner.ready = true;
				owner.condition.signalAll();
			}
			finally
			{
				owner.lock.unlock();
			}
		}
	}

}
