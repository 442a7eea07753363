package com.talratia.sensing;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Drives the Play Services location client purely by reflection, so this class loads without that
 * library. Each client method is looked up by name at call time.
 */
public final class PlayServicesLocationProvider implements LocationProvider
{

	static final Object[] EMPTY_ARGS = new Object[0];
	final Lock connectionLock = new ReentrantLock();
	final Condition connectedCondition = connectionLock.newCondition();
	private volatile Object client;

	/**
	 * Throws ClassNotFoundException when Play Services is absent. If LocationClient has no public
	 * constructor, client stays null and every method returns false or null.
	 */
	PlayServicesLocationProvider(Context context)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException, InvocationTargetException
	{
		Logger2.info("Enter");
		Class proxyInterfaces[] = new Class[2];
		Class clientClass = Class.forName("com.google.android.gms.common.GooglePlayServicesClient");
		proxyInterfaces[0] = Class.forName("com.google.android.gms.common.GooglePlayServicesClient$OnConnectionFailedListener");
		proxyInterfaces[1] = Class.forName("com.google.android.gms.common.GooglePlayServicesClient$ConnectionCallbacks");
		// One proxy serves as both the connection callbacks and the failure listener
		Object callbacks = Proxy.newProxyInstance(clientClass.getClassLoader(), proxyInterfaces, new ConnectionHandler(this));
		Constructor constructors[] = null;
		constructors = Class.forName("com.google.android.gms.location.LocationClient").getConstructors();
		if (constructors.length != 0)
		{
			Logger2.info("Creating LocationClient...");
			// Assumes the first constructor takes (Context, connection callbacks, failure
			// listener). The single proxy fills both listener slots.
			client = constructors[0].newInstance(new Object[] {
				context, callbacks, callbacks
			});
		}
	}

	@Override
	public final boolean connect()
	{
		Logger2.info("Enter");
		boolean flag = false;
		// True means connect was invoked without error. The connection itself completes later and
		// is reported through ConnectionHandler.
		if (client != null)
		{
			try
			{
				client.getClass().getMethod("connect", new Class[0]).invoke(client, EMPTY_ARGS);
				flag = true;
			}
			catch (Exception exception)
			{
				Logger2.info((new StringBuilder("failure to connect to google location service: ")).append(exception.getMessage()).toString());
			}
		}
		return flag;
	}

	@Override
	public final boolean disconnect()
	{
		Logger2.info("Enter");
		boolean flag = false;
		if (client != null)
		{
			try
			{
				client.getClass().getMethod("disconnect", new Class[0]).invoke(client, EMPTY_ARGS);
				flag = true;
			}
			catch (Exception exception)
			{
				Logger2.info((new StringBuilder("failure to disconnect from google location service: ")).append(exception.getMessage()).toString());
			}
		}
		return flag;
	}

	@Override
	public final Location getLocation(int i)
		throws InterruptedException
	{
		if (client != null)
		{
			boolean flag = true;
			connectionLock.lock();
			try
			{
				// Waits only while the client reports it is still connecting, and each callback
				// wakes the loop to check again. Every await may last up to i ms, so the total
				// wait can exceed i.
				do
				{
					if (!isConnecting())
					{
						flag = false;
						break;
					}
					// The main thread is never blocked. There this returns null unless connecting
					// has already finished.
					if (Looper.getMainLooper().getThread() == Thread.currentThread())
					{
						Logger2.warn("Cannot retrieve location on main thread");
						break;
					}
					if (!connectedCondition.await(i, TimeUnit.MILLISECONDS))
					{
						Logger2.info("Timeout");
						break;
					}
				} while (true);
			}
			finally
			{
				connectionLock.unlock();
			}
			// A location is read only when connecting stopped and the client is connected. A
			// timeout or the main-thread exit returns null.
			if (!flag && isConnected())
			{
				return fetchLastLocation();
			}
		}
		return null;
	}

	private Location fetchLastLocation()
	{
		Location location = null;
		try
		{
			location = (Location) client.getClass().getMethod("getLastLocation", new Class[0]).invoke(client, EMPTY_ARGS);
		}
		catch (Exception exception)
		{
			Logger2.info((new StringBuilder("Failed to invoke getLastLocation")).append(exception.getMessage()).toString());

		}
		return location;
	}

	private boolean isConnected()
	{
		try
		{
			return ((Boolean) client.getClass().getMethod("isConnected", new Class[0]).invoke(client, EMPTY_ARGS)).booleanValue();
		}
		catch (Exception exception)
		{
			Logger2.info((new StringBuilder("Failed to invoke isConnected")).append(exception.getMessage()).toString());
			return false;
		}
	}

	private boolean isConnecting()
	{
		try
		{
			return ((Boolean) client.getClass().getMethod("isConnecting", new Class[0]).invoke(client, EMPTY_ARGS)).booleanValue();
		}
		catch (Exception exception)
		{
			Logger2.info((new StringBuilder("Failed to invoke isConnected")).append(exception.getMessage()).toString());
			return false;
		}
	}

}
