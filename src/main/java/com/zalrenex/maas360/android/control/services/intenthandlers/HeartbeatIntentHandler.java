/*
 * Routes heartbeat, sync, push and refresh intents to the application's ReceiverController, and
 * sets up the repeating sync alarm. On initialization it subscribes this service to five broadcast
 * actions and cancels the controller's schedules. It then schedules heartbeats again and starts an
 * ACTION_SYNCH_INTENT alarm whose first firing is offset by the time since the last heartbeat.
 * Uninitialization removes the same five subscriptions. Each incoming intent is matched on its
 * action in a fixed order and mapped to one or two controller calls, with the in-network and
 * out-of-network heartbeat actions gated by the current roaming status.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.NetworkInfoCollector;
import unnamed.PolicyConfig;
import unnamed.ReceiverController;
import unnamed.SubscriberBroadcastReceiver;

/**
 * Intent handler that schedules the sync alarm and handles heartbeat related
 * intents, including notifications received from c2dm.
 */
public class HeartbeatIntentHandler extends AgentIntentService {
    /**
     * Tag used for logging
     */
    private static String logTag = DeviceUtils
            .getSimpleClassName(HeartbeatIntentHandler.class);

    /**
     * Constructor which will just pass on the arguments to the super class
     */
    public HeartbeatIntentHandler() {
        super("Heartbeat Service", AgentState.ACTIVE);
    }

    @Override
    protected void handleIntent(Intent intent) {
        Logger3.info(logTag, "Received intent:", intent.getAction());
        String action = intent.getAction();
        ReceiverController serviceStore = ((ControlApplication) getApplication())
                .getServiceStore();
        // Roaming status is read fresh for every intent rather than cached, so the two
        // roaming-gated branches below follow the status at delivery time.
        NetworkInfoCollector networkInfoCollector = new NetworkInfoCollector();
        String roamingStatus = networkInfoCollector.getRoamingStatus();
        Logger3.info(logTag, "Roaming status ",roamingStatus);

        // The roaming check is part of each condition, and the comparison ignores case. A
        // HEARTBEAT_IN_NW_INENT arriving while roaming is "yes", or an out-of-network action while
        // it is "no", matches none of the later actions and reaches the final else, where it is
        // only logged.
        if (action.equals("HEARTBEAT_IN_NW_INENT") && roamingStatus.equalsIgnoreCase("no")) {
            serviceStore.sendHeartbeatRequest();
            serviceStore.refreshDeviceAuth();
        } else if (action.equals("HEARTBEAT_OUT_NW_INTENT") && roamingStatus.equalsIgnoreCase("yes")) {
            serviceStore.sendHeartbeatRequest();
            serviceStore.refreshDeviceAuth();
        } else if (action.equals("HEARTBEAT_COMPLETE_INTENT")) {
            serviceStore.onHeartbeatComplete(intent);
        } else if (action.equals("ACTION_SYNCH_INTENT")) {
            serviceStore.sendMdmRequest();
        } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            serviceStore.sendHeartbeatRequest();
        } else if (action.equals("ACTION_SYNCH_COMPLETE_INTENT")) {
            serviceStore.onMdmComplete(intent);
        } else if (action.equals("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED") || 
                action.equals("C2DM_STATE_CHANGE_INTENT")) {
            serviceStore.scheduleHeartbeats(false);
            serviceStore.ensureScheduledTasks();
        } else if (action.equals("com.zalrenex.maas360.REFRESH_DATA_INTENT")) {
            serviceStore.sendHeartbeatRequest();
            serviceStore.refreshDeviceAuth();
        } else if (action.equals("ACTION_RESPONSE_COMPLETE_INTENT")) {
            serviceStore.onActionResponseComplete(intent);
        } else if (action.equals("FORCE_HEARTBEAT_INTENT")) {
            serviceStore.resetProdTimestamps(intent);
        } else if (action.contains("DOWNLOAD_COMPLETE")) {
            serviceStore.onActionIntent(intent);
        } else if (action.equals("com.zalrenex.maas360.APP_BROUGHT_TO_FOREGROUND")) {
            serviceStore.heartbeatIfDue();
        } else if ("DO_HEARTBEAT_INTENT".equals(action)) {
            serviceStore.sendHeartbeatRequest();
        } else if ("REFRESH_AUTH_TOKEN_INTENT".equalsIgnoreCase(action)) {
            serviceStore.refreshDeviceAuth();
        } else if (
            "AuthDataStorageManagerImpl.UserGroupsChanged".equalsIgnoreCase(action) || 
            "AuthDataStorageManagerImpl.GroupsChanged".equalsIgnoreCase(action) || 
            "AuthDataStorageManagerImpl.EntitlementsChanged".equalsIgnoreCase(action)
            ) {
            serviceStore.forwardIntent(intent);
        } else {
            Logger3.error(logTag, "Unknown action receiver: " ,action);
        }
    }

    @Override
    protected void onInitialize() {
        try {
            Logger3.debug(logTag, "Initializing heartbeat intent handler");
            ControlApplication application = (ControlApplication) getApplication();
            SubscriberBroadcastReceiver.addSubscriber(
                    "com.google.android.c2dm.intent.RECEIVE", this.getClass());
            SubscriberBroadcastReceiver.addSubscriber("APP_RESET",
                    HeartbeatIntentHandler.class);
            SubscriberBroadcastReceiver.addSubscriber(
                    "com.zalrenex.maas360.REFRESH_DATA_INTENT",
                    HeartbeatIntentHandler.class);
            SubscriberBroadcastReceiver.addSubscriber(
                    "com.zalrenex.maas360.APP_BROUGHT_TO_FOREGROUND",
                    HeartbeatIntentHandler.class);
            SubscriberBroadcastReceiver.addSubscriber(
                    "android.net.conn.BACKGROUND_DATA_SETTING_CHANGED",
                    HeartbeatIntentHandler.class);
            PolicyConfig policyConfig = application.getDeviceRegistry()
                    .getSessionStore();
            ReceiverController serviceStore = application.getServiceStore();
            // Clears the controller's existing schedules first; the heartbeat and sync scheduling
            // below must come after this call.
            serviceStore.cancelAll();
    
            // Get the sync interval and register a repeating alarm
            int syncInterval = policyConfig.parseIntPolicy(
                    "UPDATE_PLC", "ACTION_SYNCH_INTERVAL");
            serviceStore.scheduleHeartbeats(false);
            serviceStore.ensureScheduledTasks();
    
            // The alarm start is based on the elapsed-realtime clock, while the last heartbeat
            // time is a wall-clock value; only the difference between two wall-clock readings is
            // carried over to this base.
            long initTime = SystemClock.elapsedRealtime();
            // When the policy interval equals this value, no sync alarm is scheduled or stored at
            // all.
            if (syncInterval != -1111111111) {
                long lastHbTime = application.getAccountService()
                        .getPreferences()
                        .getLong("LAST_MDM_HEART_BEAT_TIME");
                if (lastHbTime != -1111111111L) {
                    long timeElapsedSinceLastHeartbeat = System.currentTimeMillis() - lastHbTime;
                    // The first sync is delayed only if the last heartbeat lies strictly inside
                    // the current interval. Example: an interval of 3600 s with the last heartbeat
                    // 1,000,000 ms ago gives 3,600,000 − 1,000,000 = 2,600,000 ms, so the first
                    // firing is 2600 s from now. A zero or negative difference, or one of at least
                    // 3,600,000 ms, leaves initTime at now, so the first sync is due at once.
                    if (timeElapsedSinceLastHeartbeat > 0
                            && timeElapsedSinceLastHeartbeat < (syncInterval * 1000)) {
                        long timeToSyncInterval = (syncInterval * 1000) - timeElapsedSinceLastHeartbeat;
                        initTime += timeToSyncInterval;
                        Logger3.info(logTag, "ACTION_SYNCH_INTENT to start in " + timeToSyncInterval / 1000
                                + " seconds");
                    }
                }
    
                // The policy interval is in seconds and is converted to milliseconds for the
                // repeating alarm; the returned PendingIntent targets this handler with
                // ACTION_SYNCH_INTENT.
                PendingIntent pi = IntentLauncher.scheduleAction(this, initTime,
                        syncInterval * 1000, "ACTION_SYNCH_INTENT",
                        HeartbeatIntentHandler.class);
    
                serviceStore.putPendingIntent("ACTION_SYNCH_INTENT", pi);
                Logger3.info(logTag, "ACTION_SYNCH_INTENT scheduled for every "
                        + syncInterval + " second after initial time " + initTime);
            }
        } catch (Exception e) {
            // Any exception in the steps above is logged and swallowed, so subscriptions or
            // schedules made before the failure stay in place.
            Logger3.error(logTag, e);
        }
    }

    @Override
    protected void onUninitialize() {
        Logger3.info(logTag, "Uninitializing heartbeat intent handler");
        try {
            ReceiverController serviceStore = ((ControlApplication) getApplication())
                    .getServiceStore();
            // The null check lets uninitialization go on to remove the subscriptions even when no
            // controller is available.
            if (serviceStore != null) {
                serviceStore.cancelAll();
            }
            // Removes exactly the five subscriptions added in onInitialize; keep the two lists in
            // step when adding an action.
            SubscriberBroadcastReceiver.removeSubscriber(
                    "com.google.android.c2dm.intent.RECEIVE", HeartbeatIntentHandler.class);
            SubscriberBroadcastReceiver.removeSubscriber(
                    "APP_RESET", HeartbeatIntentHandler.class);
            SubscriberBroadcastReceiver.removeSubscriber(
                    "com.zalrenex.maas360.REFRESH_DATA_INTENT",
                    HeartbeatIntentHandler.class);
            SubscriberBroadcastReceiver.removeSubscriber(
                    "com.zalrenex.maas360.APP_BROUGHT_TO_FOREGROUND",
                    HeartbeatIntentHandler.class);
            SubscriberBroadcastReceiver.removeSubscriber(
                    "android.net.conn.BACKGROUND_DATA_SETTING_CHANGED",
                    HeartbeatIntentHandler.class);
        } catch (Exception e) {
            Logger3.error(logTag, e);
        }
    }

    @Override
    protected void onAppReset() {
        // The controller is fetched before onUninitialize runs, and resetService is called on it
        // only after schedules are cancelled and subscriptions removed.
        ReceiverController serviceStore = ((ControlApplication) getApplication())
                .getServiceStore();
        onUninitialize();
        serviceStore.resetService();
    }
}
