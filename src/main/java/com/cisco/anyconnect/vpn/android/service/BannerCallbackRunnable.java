/*
 * Runs on a worker to hand a server banner to the active prompt handler. If there is no handler,
 * or the remote call fails, the banner is declined with a false response so the native side still
 * gets an answer.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.RemoteException;

import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.AppLog.Severity;

class BannerCallbackRunnable implements Runnable {

    final String banner;
    final VpnService service;

    BannerCallbackRunnable(final VpnService service, final String banner) {
	this.service = service;
	this.banner = banner;
    }

    @Override
    public void run() {
	// Invoke the query banner callback
	final IPromptHandler promptHandler = service.mPromptHandlerMgr
		.getActivePromptHandler();
	// With no registered handler nobody can show the banner, so it is answered as declined at
	// once.
	if (promptHandler == null) {
	    AppLog.logDebugMessage(Severity.DBG_ERROR, "VpnService",
		    "No PromptHandler to handle CertBannerCB");
	    service.mApiService.getApi()
		    .setBannerResponse(false);
	} else {
	    try {
		promptHandler.BannerCB(this.banner);
	    } catch (RemoteException e) {
		AppLog.logDebugMessage(Severity.DBG_ERROR, "VpnService",
			"RemoteException on BannerCB");
		service.mApiService.getApi().setBannerResponse(
			false);
	    }
	}
    }

}
