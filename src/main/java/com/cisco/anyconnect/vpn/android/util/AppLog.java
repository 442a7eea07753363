package com.cisco.anyconnect.vpn.android.util;

/**
 * Log data in the app will be routed through here.
 */
public class AppLog {

	public enum Severity {
		DBG_ERROR, DBG_WARN, DBG_INFO, DBG_TRACE
	}

	/**
	 * setLogger must be called before any logDebugMessage. Until then sLogger is null and logging
	 * throws a NullPointerException.
	 */
	private static ILogger sLogger;

	public static final String GLOBAL_LOG_TAG = "AnyConnect";

	private AppLog() {
		// class cannot be instantiated
	}

	public interface ILogger {
		public void log(Severity severity, String message, Throwable throwable);
	}

	/**
	 * Replaces the logger used by every caller in the process.
	 */
	public static void setLogger(ILogger logger) {
		sLogger = logger;
	}

	/**
	 * Log a debug message with information on throwable.
	 * 
	 * @param severity
	 *            - debug severity level to log at
	 * @param entityName
	 *            - tag to be logged for this message
	 * @param debugStr
	 *            - message to be logged
	 * @param throwable
	 *            - throwable exception object to log
	 */
	public static void logDebugMessage(Severity severity, String entityName, String debugStr, Throwable throwable) {
		// The message is formatted as "entity: text", for example "ByteUtils: uneven # of bytes".
		sLogger.log(severity, entityName + ": " + debugStr, throwable);
	}

	/**
	 * Log a debug message with entity and string information only.<br>
	 * 
	 * @param severity
	 *            - debug severity level to log at
	 * @param entityName
	 *            - tag to be logged for this message
	 * @param debugStr
	 *            - message to be logged
	 */
	public static void logDebugMessage(Severity severity, String entityName, String debugStr) {
		// Same format as the overload above, passing no throwable.
		sLogger.log(severity, entityName + ": " + debugStr, null);
	}

	/**
	 * Log a debug build only message; does nothing in this build.
	 * 
	 * @param severity
	 *            - debug severity level to log at
	 * @param entityName
	 *            - tag to be logged for this message
	 * @param debugStr
	 *            - message to be logged
	 */
	public static void logDebugBuildDebugMessage(Severity severity, String entityName, String debugStr) {
	}

	/**
	 * Trace/verbose level logging; does nothing in this build.
	 * 
	 * @param str
	 */
	public static void dt(String str) {
	}

	/**
	 * Function entry log; does nothing in this build.
	 * 
	 * @param projectName
	 * @param functionName
	 */
	public static void logDebugBuildFunctionEntry(String projectName, String functionName) {
	}

	/**
	 * Function exit log; does nothing in this build.
	 * 
	 * @param projectName
	 * @param functionName
	 */
	public static void logDebugBuildFunctionExit(String projectName, String functionName) {
	}
}
