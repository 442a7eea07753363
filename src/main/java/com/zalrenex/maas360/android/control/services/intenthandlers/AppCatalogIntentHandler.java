/*
 * Routes app catalog intents to the AppCatalogManager2 singleton to install an app, uninstall one
 * or reset the catalog authentication time; its lifecycle hooks do nothing.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.AppCatalogManager2;
import unnamed.Logger3;

public class AppCatalogIntentHandler extends AgentIntentService {

    private static final String logTag = AppCatalogIntentHandler.class.getSimpleName();

    public AppCatalogIntentHandler() {
        super("AppCatalogIntentHandler", AgentState.ACTIVE);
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
        final String intentAction = intent.getAction();
        // A missing action is logged and dropped, which also makes the intentAction.equals call
        // below null-safe. An action matching none of the three strings is ignored after being
        // logged.
        if (intentAction == null) {
            Logger3.warn(logTag, "Received intent without any action");
            return;
        }
        Logger3.info(logTag, "Received intent : ", intentAction);

        if ("com.zalrenex.appcatalog.INSTALL_CORPORATE_APP".equals(intentAction)) {
            AppCatalogManager2.getInstance().installApp(intent);
        }  else if ("com.zalrenex.appcatalog.UNINSTALL_APP".equals(intentAction)) {
            AppCatalogManager2.getInstance().uninstallApp(intent);
        } else if (intentAction.equals("delete_catalog_auth_session")) {
            AppCatalogManager2.getInstance().resetAuthTime();
        }
    }
}
