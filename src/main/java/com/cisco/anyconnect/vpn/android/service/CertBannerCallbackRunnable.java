/*
 * Runs on a worker to pass a server-certificate warning to the active prompt handler. It carries
 * the summary text, the certificate DER bytes, the reasons needing confirmation and whether import
 * is offered. If no handler is registered, or the remote call throws, it answers with both accept
 * and import set to false.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.RemoteException;

import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.AppLog.Severity;

class CertBannerCallbackRunnable implements Runnable {

    final String certBannerSummary;
    final byte[] certDer;
    final String[] confirmReasons;
    final boolean importAllowed;
    final VpnService service;

    CertBannerCallbackRunnable(final VpnService service, final String certBannerSummary,
	    final byte[] certDer, final String[] confirmReasons,
	    final boolean importAllowed) {
	this.service = service;
	this.certBannerSummary = certBannerSummary;
	this.certDer = certDer;
	this.confirmReasons = confirmReasons;
	this.importAllowed = importAllowed;
    }

    @Override
    public void run() {

	final IPromptHandler promptHandler = service.mPromptHandlerMgr
		.getActivePromptHandler();
	// Without a handler the certificate is rejected and nothing is imported, so the native side is
	// never left without an answer.
	if (promptHandler == null) {
	    AppLog.logDebugMessage(Severity.DBG_ERROR, "VpnService",
		    "No PromptHandler to handle CertBannerCB");
	    service.mApiService.getApi().setCertBannerResponse(
		    false, false);
	} else {
	    try {
		promptHandler.CertBannerCB(this.certBannerSummary,
			this.certDer, this.confirmReasons, this.importAllowed);
	    } catch (RemoteException e) {
		AppLog.logDebugMessage(Severity.DBG_ERROR, "VpnService",
			"RemoteException on CertBannerCB");
		service.mApiService.getApi().setCertBannerResponse(
			false, false);
	    }
	}
    }
}
