/*
 * Reacts to the new-policy broadcast by comparing the current policy's persona ID and gateway
 * certificate aliases with values kept in the account preference store, and drops every gateway
 * connection when one of them has changed. If the primary policy check is not yet enabled, the
 * intent is queued for later instead of being handled now. Flags in the preference store record
 * whether a gateway cert or client cert was in use, so that a later policy without that alias
 * counts as a removal. When the policy turns the gateway off, cached gateway credentials are
 * cleared.
 */
package com.zalrenex.maas360.android.control.gateway.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.UserCertStore;
import unnamed.PreferenceStore2;
import unnamed.BroadcastQueue;
import unnamed.CryptoUtils;
import unnamed.GatewayConnectionManager;
import unnamed.Logger3;
import unnamed.QueuedAction;

/**
 * MaaS360 receiver to monitor gateway policy changes
 */
public class MaaS360GatewayPolicyChangeReceiver extends BroadcastReceiver{

	private static final String LOG_TAG = MaaS360GatewayPolicyChangeReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Any exception, including one from a null policy ID or settings object, is logged and
		// swallowed, so a failure never escapes onReceive.
		try {
			applyPolicyChange(intent);
		} catch (Exception ex) {
			Logger3.error(LOG_TAG, "Caught exception while applying gateway policy change: " + ex);
		}
	}

	private void applyPolicyChange(final Intent intent){
		String action = intent.getAction();
		if(action == null || action.length() == 0){
			return;
		}
		// Returning here skips all checks for now. The queued action re-sends this same intent
		// object, so the whole method runs again from the start when the queue executes it.
		if(!CryptoUtils.isPrimaryPolicyEnabled()) {
			// Re-send the intent once it can be handled
			BroadcastQueue.getInstance().enqueue(intent, new QueuedAction() {				
				@Override
				public void execute(Context context) {
					context.sendBroadcast(intent);
				}
			});
			return;
		}
		if ("com.zalrenex.maas360.control.NEW_POLICY_AVAILABLE".equals(action)) {
			Logger3.info(LOG_TAG,
					"Received new policy available intent");
			
			ControlApplication ctrlApp = ControlApplication.getInstance();
			PreferenceStore2 prefStore = ctrlApp.getAccountService().getPreferenceStore();
			String currentPolicyId = prefStore.getString(
					"MEG_PERSONA_POLICY_ID");
			String newPolicyId = ctrlApp.getProfileProvider().getPolicyId();
			// A missing stored ID (null, as on the first policy) is not equal to the new one, so
			// it also counts as a change and is saved.
			if(!newPolicyId.equals(currentPolicyId)){
				Logger3.info(LOG_TAG,
						"Policy ID changed");
				prefStore.updateString("MEG_PERSONA_POLICY_ID", newPolicyId);
				GatewayConnectionManager.getInstance().disconnectAll(false);
			}
			
			//Check whether gateway cert is removed.
			
			String gatewayCertAlias = ctrlApp.getProfileProvider().getGatewaySettings().getGatewayCertAlias();
			// Removal is reported only when the flag says a cert was in use. Clearing the flag
			// keeps later policies without a cert from disconnecting again.
			if(TextUtils.isEmpty(gatewayCertAlias) && prefStore.getBoolean("MEG_CERT_USED", false)){
					Logger3.info(LOG_TAG,
							"Gateway cert removed");
					prefStore.updateBoolean("MEG_CERT_USED", false);
					GatewayConnectionManager.getInstance().disconnectAll(false);
				}
			UserCertStore userCertStore = ControlApplication.getInstance().getDataStore().getUserCertStore();
			// This check runs after the removal check may have cleared the flag. A cert alias that
			// is named by the policy, found in the user cert store and not yet flagged as used
			// also forces a disconnect.
			if(!TextUtils.isEmpty(gatewayCertAlias) && (userCertStore.getCertByAlias(gatewayCertAlias) != null ) 
					&& !prefStore.getBoolean("MEG_CERT_USED", false)){
				Logger3.info(LOG_TAG,
						"Gateway Id cert added to policy. Cert is already present in db. Disconnecting all gateways");
				GatewayConnectionManager.getInstance().disconnectAll(false);
			}
			
			//Check whether client cert is removed 

			String clientCertAlias = ctrlApp.getProfileProvider().getGatewaySettings().getClientCertAlias();
			if(TextUtils.isEmpty(clientCertAlias) && prefStore.getBoolean("MEG_CLIENT_CERT_USED", false)){
					Logger3.info(LOG_TAG,
							"Client cert removed");
					prefStore.updateBoolean("MEG_CLIENT_CERT_USED", false);
					GatewayConnectionManager.getInstance().disconnectAll(false);
				}

			// This runs on every new-policy intent, whatever the checks above decided.
			if(!ctrlApp.getProfileProvider().getGatewaySettings().isGatewayEnabled()){
				GatewayConnectionManager.getInstance().clearCachedCredentials();
			}
		}
	}
}
