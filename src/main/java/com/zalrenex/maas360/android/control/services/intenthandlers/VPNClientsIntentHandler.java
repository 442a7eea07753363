/*
 * Routes VPN-related intents to the SecurityInitializer singleton. ENFORCE_VPN_SETTINGS calls
 * enforceVpnSettings and VPN_CLIENT_AVAILABLE_INTENT calls vpnClientAvailable. Any other action is
 * only logged. The service registers with AgentState.SECURE_DB_READY, and its lifecycle hooks are
 * empty.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.Logger3;
import unnamed.SecurityInitializer;

public class VPNClientsIntentHandler extends AgentIntentService {

    private static final String TAG = VPNClientsIntentHandler.class
            .getSimpleName();

    public VPNClientsIntentHandler() {
        super("VPN Configuration", AgentState.SECURE_DB_READY);
    }

    @Override
    protected void onInitialize() {
    }

    @Override
    protected void onUninitialize() {

    }

    @Override
    protected void onAppReset() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        String intentAction = intent.getAction();
        // An intent without an action is logged as an error and dropped before the singleton is
        // fetched.
        if (intentAction == null) {
            Logger3.error(TAG, "Received intent without any action:" + intent);
            return;
        }
        Logger3.info(TAG, "Received intent : ", intentAction);
        SecurityInitializer securityInitializer = SecurityInitializer.getInstance();
        if ("ENFORCE_VPN_SETTINGS".equals(intentAction)) {
            securityInitializer.enforceVpnSettings();
        } else if ("VPN_CLIENT_AVAILABLE_INTENT".equals(intentAction)) {
            securityInitializer.vpnClientAvailable();
        }
    }

}
