/*
 * Starts, stops and adjusts the lock service through the StringListHolder returned by the
 * application's getPolicyEngine. The intent action and its LOCK_TYPE and EXCUSE_APP_ID extras
 * select what is done. Its only subscription is APP_RESET, on which the lock service is stopped.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DeviceUtils;
import unnamed.Logger3;
import unnamed.PolicyUiController;
import unnamed.StringListHolder;
import unnamed.SubscriberBroadcastReceiver;

/**
 * Intent handler to handle the lock profile
 *
 */
public class LockServiceIntentHandler extends AgentIntentService {

    private static final String logTag = DeviceUtils
            .getSimpleClassName(LockServiceIntentHandler.class);

    /**
     * Constructor
     */
    public LockServiceIntentHandler() {
        super("Lock Service", AgentState.ACTIVE);
        Logger3.debug(logTag, "LockService intent handler");
    }

    @Override
    protected void onInitialize() {
        SubscriberBroadcastReceiver.addSubscriber("APP_RESET",
                LockServiceIntentHandler.class);
    }

    @Override
    protected void onUninitialize() {
        SubscriberBroadcastReceiver.removeSubscriber("APP_RESET",
                LockServiceIntentHandler.class);

    }

    @Override
    protected void onAppReset() {
        Logger3.debug(logTag, "Executing app reset of lock service");
        ControlApplication application = (ControlApplication) getApplication();
        StringListHolder serviceStore = application.getPolicyEngine();
        serviceStore.stopLockService();
    }

    @Override
    protected void handleIntent(Intent intent) {
        Logger3.info(logTag, "Received Intent ", intent.getAction());
        try {
            ControlApplication application = (ControlApplication) getApplication();
            StringListHolder serviceStore = application.getPolicyEngine();
            PolicyUiController deviceRegistry = application.getDeviceRegistry();
            // These defaults apply when the intent has no extras at all: lockType -1 and an empty
            // excuse app ID. When extras exist but lack a key, Bundle.getInt gives 0 and getString
            // gives null instead.
            int lockType = -1;
            String excuseAppId = "";
            Bundle extras = intent.getExtras();
            if (extras != null) {
                lockType = extras.getInt("LOCK_TYPE");
                excuseAppId = extras
                        .getString("EXCUSE_APP_ID");
            }
            if (intent.getAction().equals("START_LOCK_SERVICE")) {
                // Starting happens only below Android M; on M and later START_LOCK_SERVICE does
                // nothing. onInitialize runs first so the APP_RESET subscription is in place
                // before the lock service starts.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    onInitialize();
                    serviceStore.startLockService(lockType);
                }
            } else if (intent.getAction().equals(
                    "STOP_LOCK_SERVICE")) {
                serviceStore.stopLockService();
            } else if (intent.getAction().equals(
                    "UPDATE_APP_LIST")) {
                serviceStore.updateAppList(lockType);
            } else if (intent.getAction().equals(
                    "BLOCK_SETTINGS")) {
                serviceStore.setBlockSettings(true);
            } else if (intent.getAction().equals(
                    "REMOVE_FROM_EXCUSE_APPS_LIST")) {
                // After the app is removed from the excuse list, the device registry is also asked
                // to schedule a refresh.
                serviceStore.removeExcuseApp(excuseAppId);
                deviceRegistry.scheduleRefresh();
            }

        } catch (Exception ex) {
            // Any exception is logged and the intent dropped, including the one thrown when the
            // intent has no action and the first equals check fails.
            Logger3.error(logTag, ex);
        }

    }
}
