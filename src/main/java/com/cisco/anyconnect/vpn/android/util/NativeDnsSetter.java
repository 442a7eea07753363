/*
 * Builds ndc netd resolver command lines and runs them with ProcessUtils.runCmd, where any nonzero
 * status counts as failure. setDns runs setifdns with the interface, domains and servers, then
 * setdefaultif. restoreDns runs only setdefaultif. Every argument goes through shellQuote.
 */
package com.cisco.anyconnect.vpn.android.util;

import android.content.Context;

import com.cisco.anyconnect.vpn.android.process.ProcessUtils;
import com.cisco.anyconnect.vpn.android.process.ProcessUtils.ProcessLaunchException;

import java.util.List;

/**
 * NativeDnsSetter runs commands using ndc tool.
 */
public class NativeDnsSetter extends DnsSetter {

	private static final String ENTITY_NAME = "NativeDnsSetter";

    public NativeDnsSetter(Context context) {
        super(context);
    }
	
	@Override
	public boolean setDns(String devName, String domains,
			List<String> dnsServers) {

		try {
			String cmd = "ndc netd resolver setifdns " + shellQuote(devName) + " "
					+ ((domains == null) ? "\"\"" : shellQuote(domains));
			// An empty list still supplies one empty server argument.
			if (dnsServers.isEmpty()) {
				cmd += " \"\"";
			} else {
				for (String server : dnsServers) {
					cmd += " " + shellQuote(server);
				}
			}

			int stat = ProcessUtils.runCmd(cmd, new StringBuilder(), true);

			// When setifdns fails, setdefaultif is never run.
			if (stat != 0) {
				AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
						"setDns failed: stat=" + stat + " cmd=" + cmd);

				return false;
			}

			cmd = "ndc netd resolver setdefaultif " + shellQuote(devName);

			stat = ProcessUtils.runCmd(cmd, new StringBuilder(), true);

			if (stat != 0) {
				AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
						"setDns failed: stat=" + stat + " cmd=" + cmd);

				return false;
			}
		} catch (ProcessLaunchException ex) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
					"exception in setDns", ex);
			return false;
		}

		return true;
	}

	@Override
	public boolean restoreDns(String devName) {

		// Stays false unless the command exits with status 0.
		boolean rc = false;
		try {
			String cmd = "ndc netd resolver setdefaultif " + shellQuote(devName);

			int stat = ProcessUtils.runCmd(cmd, new StringBuilder(), true);

			if (stat != 0) {
				AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
						"setDns failed: stat=" + stat + " cmd=" + cmd);
				
			} else {
				rc = true;
			}
		} catch (ProcessLaunchException ex) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME,
					"exception in restoreDns", ex);
		}

		return rc;
	}

	/**
	 * Wraps the value in single quotes and rewrites each embedded quote as close, escaped quote,
	 * reopen. For example, O'Brien becomes 'O'\''Brien'. A null argument becomes 'null'.
	 */
	private static String shellQuote(String arg) {
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}
}
