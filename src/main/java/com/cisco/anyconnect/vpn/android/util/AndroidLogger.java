/*
 * Sends AppLog output to logcat under the shared AnyConnect tag, passing the throwable through.
 * DBG_ERROR, DBG_WARN, DBG_INFO and DBG_TRACE map to the e, w, i and d levels.
 */
package com.cisco.anyconnect.vpn.android.util;

import android.util.Log;

import com.cisco.anyconnect.vpn.android.util.AppLog.ILogger;
import com.cisco.anyconnect.vpn.android.util.AppLog.Severity;

/**
 * <code>AndroidLogger</code> sends debug log data to logcat (Android system
 * log).
 */
public class AndroidLogger implements ILogger {

	@Override
	public void log(Severity severity, String message, Throwable t) {

		switch (severity) {

		case DBG_ERROR:
			Log.e(AppLog.GLOBAL_LOG_TAG, message, t);
			break;

		case DBG_WARN:
			Log.w(AppLog.GLOBAL_LOG_TAG, message, t);
			break;

		case DBG_INFO:
			Log.i(AppLog.GLOBAL_LOG_TAG, message, t);
			break;

		case DBG_TRACE:
			Log.d(AppLog.GLOBAL_LOG_TAG, message, t);
			break;
		}
	}
}
