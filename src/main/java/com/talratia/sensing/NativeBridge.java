package com.talratia.sensing;

public final class NativeBridge extends BaseInfo
{

	static final String DEFAULT_IMEI = "123456789012345";

	/**
	 * The native call runs on a fresh thread, so the caller never waits for it.
	 */
	private static void startNativeThread(final int threadId, final long arg)
	{
		(new NativeCallThread(threadId, arg)).start();
	}

	static native int b();

	static native int b(long arg);

}
