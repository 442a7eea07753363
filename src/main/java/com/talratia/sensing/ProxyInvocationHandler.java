package com.talratia.sensing;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

abstract class ProxyInvocationHandler
	implements InvocationHandler
{

	final PlayServicesLocationProvider owner;

	ProxyInvocationHandler(PlayServicesLocationProvider that)
	{
		owner = that;
	}

	// Object methods are answered here; every other callback goes to onInvoke
	public final Object invoke(Object proxy, Method method, Object args[])
	{
		// The proxy passes null args for no-argument methods.
		if (args == null)
		{
			args = PlayServicesLocationProvider.EMPTY_ARGS;
		}
		boolean noArgs = args.length == 0;
		Object result = null;
		// Hashing by this handler keeps proxies that share a handler consistent with equals below.
		if (noArgs && method.getName().equals("hashCode"))
		{
			return Integer.valueOf(hashCode());
		}
		// Two proxies are equal when they are the same object, or when the other is a proxy of the
		// same interfaces whose handler equals this one. Since equals is Object's, that means the
		// same handler instance.
		if (args.length == 1 && method.getName().equals("equals") && method.getParameterTypes()[0] == Object.class)
		{
			Object other = args[0];
			result = Boolean.FALSE;
			if (other != null)
			{
				boolean sameInstance = proxy == other;
				result = Boolean.TRUE;
				if (!sameInstance)
				{
					InvocationHandler otherHandler = Proxy.getInvocationHandler(other);
					Class proxyClass = proxy.getClass();
					boolean compatible;
					if (proxyClass.isInstance(other) || Proxy.isProxyClass(other.getClass()) && Arrays.equals(other.getClass().getInterfaces(), proxyClass.getInterfaces()))
					{
						compatible = true;
					} else
					{
						compatible = false;
					}
					result = Boolean.FALSE;
					if (compatible)
					{
						InvocationHandler handler = otherHandler;
						result = Boolean.FALSE;
						if (equals(handler))
						{
							result = Boolean.TRUE;
						}
					}
				}
			}
			return result;
		}
		if (args.length == 0 && method.getName().equals("toString"))
		{
			return toString();
		} else
		{
			return onInvoke(method);
		}
	}

	public boolean equals(Object obj)
	{
		return super.equals(obj);
	}

	public int hashCode()
	{
		return super.hashCode();
	}

	protected abstract Object onInvoke(Method method);

	public String toString()
	{
		return super.toString();
	}
}
