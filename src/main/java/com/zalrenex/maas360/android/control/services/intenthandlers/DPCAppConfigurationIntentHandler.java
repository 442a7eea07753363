/*
 * Routes intents to the DpcAppConfigService singleton. One action passes the whole intent to its
 * handleIntent method, and another action asks it to fetch configurations. It is created with
 * AgentState.SECURE_DB_READY, and its lifecycle hooks are empty, so it keeps no state and
 * registers for no broadcasts.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import unnamed.ActionCallback;
import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DpcAppConfigService;
import unnamed.Logger3;

public class DPCAppConfigurationIntentHandler extends AgentIntentService {

    private static final String logTag = DPCAppConfigurationIntentHandler.class.getSimpleName();

    public DPCAppConfigurationIntentHandler() {
        super("DPCAppConfigurationIntentHandler", AgentState.SECURE_DB_READY);
        Logger3.debug(logTag, "DPCAppConfigurationIntentHandler intent handler");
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
        // The guard is needed because a switch on a null String throws NullPointerException, so
        // null actions are logged and dropped instead.
        if (action == null) {
            Logger3.error(logTag, "Received intent without any action: " + intent);
            return;
        }
        ActionCallback dpcAppConfigService = DpcAppConfigService.getInstance();
        // Any action other than the two cases is ignored without a log entry.
        switch (action) {
            case "GET_DPC_APP_CONFIGURATIONS_BY_WEBSERVICE_ACTION":
                dpcAppConfigService.handleIntent(intent);
                break;
            case "APPLY_PENDING_DPC_APP_CONFIGURATIONS":
                dpcAppConfigService.fetchConfigs();
                break;
        }
    }
}
