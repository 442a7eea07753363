package com.talratia.sensing;

import java.lang.reflect.Method;

/**
 * Any callback that is not an Object method wakes getLocation waiters, success and failure alike.
 * The waiters then re-check the client state themselves.
 */
final class ConnectionHandler extends ProxyInvocationHandler
{
	final PlayServicesLocationProvider owner2;

	ConnectionHandler(PlayServicesLocationProvider playServicesLocationProvider)
	{
		super(playServicesLocationProvider);
		owner2 = playServicesLocationProvider;
	}

	@Override
	protected final Object onInvoke(Method method)
	{
		Logger2.info(method.getName());
		owner2.connectionLock.lock();
		try
		{
			owner2.connectedCondition.signalAll();
		}
		finally
		{
			owner2.connectionLock.unlock();
		}
		// The callbacks are void, so null is a valid result.
		return null;
	}
}
