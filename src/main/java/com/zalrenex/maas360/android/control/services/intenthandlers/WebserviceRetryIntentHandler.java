/*
 * Dispatches three web-service actions through the ControlApplication singleton. Depending on the
 * action string, handleIntent requests a rules update, applies a selective wipe or revokes one.
 * Any other action, null included, only produces the log line. The hooks are empty, and it
 * registers with AgentState.ACTIVE.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.Logger3;

public class WebserviceRetryIntentHandler extends AgentIntentService {

    private static final String TAG = WebserviceRetryIntentHandler.class
            .getSimpleName();

    public WebserviceRetryIntentHandler() {
        super("WebserviceRetryIntentHandler", AgentState.ACTIVE);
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
        String action = intent.getAction();
        Logger3.info(TAG, "Received intent " + action);
        ControlApplication cApp = ControlApplication.getInstance();
        if ("RULES_WEBSERVICE_ACTION".equals(action)) {
            // The false argument is passed to requestRulesUpdate as given.
            cApp.getContainerService().requestRulesUpdate(false);
        } else if ("SELECTIVE_WIPE_WEBSERVICE_ACTION".equals(action)) {
            cApp.getControlService().applySelectiveWipe();
        } else if ("REVOKE_SELECTIVE_WIPE_WEBSERVICE_ACTION".equals(action)) {
            cApp.getControlService().revokeSelectiveWipe();
        }
    }

}
