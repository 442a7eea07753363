/*
 * Handles replies from the VIA profiler service for the command in
 * ArubaViaConnector.pendingOperation. It maps each reply code to a completion report, and on any
 * other code it drops all queued commands and reports a failure. It then clears the pending
 * command and starts the next one.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;

class ViaMessageHandler extends Handler {

	final ArubaViaConnector connector;
	
	public ViaMessageHandler(ArubaViaConnector connector,Looper myLooper) {
		super(myLooper);
		this.connector=connector;
	}

	@Override
	public void handleMessage(Message msg) {
		String dataMsg = msg.getData().getString("viamsg");
		int msgType = msg.what;
		// The correlation id comes from the pending command's config, so a reply is expected only
		// while a command is in flight.
		Bundle bundle = (Bundle) connector.pendingOperation.extras;
		Maas360VpnConfig vpnConfig = bundle.getParcelable("VPN_CONFIG");
		Logger3.info(connector.tag, "Msg from ViaProfilerService, " + dataMsg
				+ " Msg Type status code " + msgType);
		// Code 1 reports configure success, 2 or -201 report delete success, 3 reports certificate
		// success, and any other code is a failure.
		if (msgType == 1) {
			connector.notifyComplete(vpnConfig.domainName,
					ControlAction.CONFIGURE_VPN, msgType, true);
		} else if ((msgType == 2)
				|| (msgType == -201)) {
			connector.notifyComplete(vpnConfig.domainName,
					ControlAction.DELETE_VPN, msgType, true);
			DeviceUtils.notifyCorpSettingsHandler();
		} else if(msgType == 3) {
			connector.notifyComplete(vpnConfig.domainName,
					ControlAction.ARUBA_CERT_PROVISION, msgType, true);
		} else {
			// On failure, all queued commands are discarded and the failure is reported as
			// CONFIGURE_VPN, with the reply code as the error code.
			Logger3.warn(connector.tag, "Clearing the opQueue; error from ViaProfilerService, "
					+ dataMsg + "Msg Type status code " + msg.what);
			connector.operationQueue.clear();
				connector.notifyComplete(vpnConfig.domainName,
						ControlAction.CONFIGURE_VPN, msgType, false);
		}
		// Cleared before processQueue, which starts nothing while a command is still pending.
		connector.pendingOperation = null;
		connector.processQueue();

	}
}
