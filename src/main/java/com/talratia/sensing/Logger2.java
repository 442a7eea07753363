package com.talratia.sensing;

/**
 * Each level formats msg with params and passes the caller's class and method to its native sink.
 */
public final class Logger2
{
	private static void logError(String msg, Object... params)
	{
		StackTraceElement trace = Thread.currentThread().getStackTrace()[3];
		a(trace.getClassName(), trace.getMethodName(), String.format(msg, params));
	}

	public static void info(String msg, Object... params)
	{
		// Frame 3 is taken as the caller of this method. Calling it through another helper shifts
		// the frame, and the log names the wrong caller.
		StackTraceElement trace = Thread.currentThread().getStackTrace()[3];
		// msg is a format string, so a literal % must be written %%, including in text appended
		// from exceptions.
		b(trace.getClassName(), trace.getMethodName(), String.format(msg, params));
	}

	public static void debug(String msg, Object... params)
	{
		StackTraceElement trace = Thread.currentThread().getStackTrace()[3];
		c(trace.getClassName(), trace.getMethodName(), String.format(msg, params));
	}

	public static void warn(String msg, Object... params)
	{
		StackTraceElement trace = Thread.currentThread().getStackTrace()[3];
		d(trace.getClassName(), trace.getMethodName(), String.format(msg, params));
	}

	public static void error(String msg, Object... params)
	{
		StackTraceElement trace = Thread.currentThread().getStackTrace()[3];
		e(trace.getClassName(), trace.getMethodName(), String.format(msg, params));
	}

	private static native void a(String tag, String function, String msg);

	private static native void b(String tag, String function, String msg);

	private static native void c(String tag, String function, String msg);

	private static native void d(String tag, String function, String msg);

	private static native void e(String tag, String function, String msg);
}
