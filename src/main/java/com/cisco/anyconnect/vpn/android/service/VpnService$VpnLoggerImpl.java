/*
 * Binder-side logger that copies every entry from the service's logger into a list of parcels a
 * client can receive. The work runs while holding the VpnService monitor, and the method returns a
 * list even on failure: empty if the logger is unavailable, or holding only the entries copied
 * before an exception.
 */
package com.cisco.anyconnect.vpn.android.service;

import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.AppLog.Severity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ACLogEntry;

class VpnService$VpnLoggerImpl extends IVpnLogger$Stub {

	final private VpnService vpnService;

	VpnService$VpnLoggerImpl(VpnService service) {
		vpnService = service;
	}

	@Override
	public List<ACLogEntryParcel> GetAllMessages() {
		synchronized (vpnService) {
			List<ACLogEntryParcel> parcels = new ArrayList<ACLogEntryParcel>();

			try {
				// If the logger is not available, the caller gets an empty list rather than null
				// or an exception.
				if (!vpnService.isLoggerAvailable()) {
					AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService", "Logger is not available.");
				}
				else {
					List<ACLogEntry> logList = vpnService.mACLogger.getEntries();
					for (ACLogEntry logEntry : logList) {
						parcels.add(new ACLogEntryParcel(logEntry));
					}
				}
			}
			catch (Exception ex) {
				// Any failure during the copy is logged and swallowed, so the remote call does not
				// fail.
				AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService", "Unexpected exception: ", ex);
			}

			return parcels;
		}
	}

}
