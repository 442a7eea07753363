/*
 * Schedules and services the repeating data-upload alarms. onInitialize looks up, without creating
 * them, the three upload PendingIntents. When none exists, or when the admin-policy collection
 * frequency differs from the value saved in preferences, it cancels through the
 * NotificationController and schedules again. handleIntent maps each incoming action, gated on
 * whether a session is active, to a NotificationController call. onUninitialize cancels and
 * removes the APP_RESET subscription that onInitialize adds.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DeviceStatus;
import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.NotificationController;
import unnamed.PolicyConfig;
import unnamed.PreferenceStore2;
import unnamed.SubscriberBroadcastReceiver;

public class UploadIntentHandler extends AgentIntentService {

    private static final String TAG = DeviceUtils
            .getSimpleClassName(UploadIntentHandler.class);

    public UploadIntentHandler() {
        super("Upload Service", AgentState.ACTIVE);
    }

    @Override
    protected void onInitialize() {
        Logger3.debug(TAG, "Initializing upload service intent handler");
        ControlApplication controlApplication = (ControlApplication) getApplication();
        NotificationController notificationController = controlApplication.getContactsService();

        // Ends true if any one of the three PendingIntent lookups below finds a match.
        boolean alarmSet = false;

        // Start the alarm only if it was not set before
        PendingIntent pendingDataUploadIntent = PendingIntent.getService(
                controlApplication,
                0,
                new Intent(controlApplication, UploadIntentHandler.class)
                        .setAction("DATA_UPLOAD_INTENT"),
                PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE returns null instead of creating, so non-null means a PendingIntent with
        // this action, component and request code 0 already exists.
        if (pendingDataUploadIntent != null) {
            alarmSet = true;
        }

        PendingIntent pendingDataRoamingUploadIntent = PendingIntent
                .getService(
                        controlApplication,
                        0,
                        new Intent(controlApplication,
                                UploadIntentHandler.class)
                                .setAction("DATA_UPLOAD_ROAMING_INTENT"),
                        PendingIntent.FLAG_NO_CREATE);
        if (pendingDataRoamingUploadIntent != null) {
            alarmSet = true;
        }
        PendingIntent pendingInitialUploadIntent = PendingIntent.getService(
                controlApplication,
                0,
                new Intent(controlApplication, UploadIntentHandler.class)
                        .setAction("INITIAL_UPLOAD_INTENT"),
                PendingIntent.FLAG_NO_CREATE);
        if (pendingInitialUploadIntent != null) {
            alarmSet = true;
        }

        Logger3.info(TAG, "Alarm state from OS : " + alarmSet);
        // The frequency saved by the last reschedule; it is compared below with the admin-policy
        // value to decide whether to schedule again.
        long oldDataCollectionFrequencyInMillis = 0;

        PreferenceStore2 preferences = controlApplication.getAccountService()
                .getPreferences();
        oldDataCollectionFrequencyInMillis = preferences
                .getLong("dataCollectionFrequencyInMilliSeconds");

        PolicyConfig policyConfig = controlApplication.getDeviceRegistry()
                .getPolicyConfig();
        // Subscribes this service class to APP_RESET, which handleIntent has a branch for;
        // onUninitialize removes the same subscription.
        SubscriberBroadcastReceiver.addSubscriber("APP_RESET",
                UploadIntentHandler.class);
        // The policy value is in seconds and is converted with a long multiply, e.g. 3600 gives
        // 3,600,000 ms; it is the fallback when no admin-policy frequency exists.
        long uploadInterval = policyConfig.parseIntPolicy("UPDATE_PLC",
                "IN_NETWORK_DATA_UPLOAD_INTERVAL") * 1000L;
        DeviceStatus adminPolicy = null;
        if (controlApplication.getDeviceRegistry().getPrimaryState() != null) {
            adminPolicy = controlApplication.getDeviceRegistry()
                    .getPrimaryState().getDeviceAdminPolicy();
        }
        // -1 means no admin-policy frequency, either because there is no primary state or because
        // it has no admin policy.
        long newDataCollectionFrequencyInMillis = -1;
        if (adminPolicy != null) {
            newDataCollectionFrequencyInMillis = adminPolicy
                    .getDeviceDataCollectionMillis();
        }
        Logger3.info(TAG, " Old freq : " + oldDataCollectionFrequencyInMillis
                + " new freq : " + newDataCollectionFrequencyInMillis);
        // Because -1 takes part in the comparison, going from a policy frequency to none also
        // counts as a change and reschedules.
        if (!alarmSet
                || (newDataCollectionFrequencyInMillis != oldDataCollectionFrequencyInMillis)) {
            // Clears earlier registrations before the new PendingIntents are added.
            notificationController.cancelAll();
            // The admin-policy frequency, already in milliseconds, replaces the in-network policy
            // interval.
            if (newDataCollectionFrequencyInMillis != -1) {
                uploadInterval = newDataCollectionFrequencyInMillis;
            }
            Logger3.debug(TAG, "Upload interval :" + uploadInterval / 1000);
            // Read from policy store

            int roamingUploadInterval = policyConfig.parseIntPolicy(
                    "UPDATE_PLC", "ROAMING_DATA_UPLOAD_INTERVAL") * 1000;
            Logger3.debug(TAG,
                    "Upload interval(roaming) :" + roamingUploadInterval / 1000);

            // This alarm is skipped when the interval equals -1111111111.
            if (uploadInterval != -1111111111L) {

                // The first run is delayed by one interval plus a tenth of it on the
                // elapsed-realtime clock, e.g. 3,600,000 ms gives 3,960,000 ms from now. The
                // interval itself is passed as the repeat value.
                PendingIntent pendingUploadIntent = IntentLauncher
                        .scheduleAction(
                                this,
                                SystemClock.elapsedRealtime() + uploadInterval
                                        + (uploadInterval / 10),
                                uploadInterval,
                                "DATA_UPLOAD_INTENT",
                                UploadIntentHandler.class);

                // Each scheduled PendingIntent is stored in the NotificationController under its
                // action name.
                notificationController.putPendingIntent(
                        "DATA_UPLOAD_INTENT", pendingUploadIntent);
            }
            if (roamingUploadInterval != -1111111111) {
                PendingIntent pendingRoamingUploadIntent = IntentLauncher
                        .scheduleAction(
                                this,
                                SystemClock.elapsedRealtime()
                                        + roamingUploadInterval
                                        + (roamingUploadInterval / 10),
                                roamingUploadInterval,
                                "DATA_UPLOAD_ROAMING_INTENT",
                                UploadIntentHandler.class);
                notificationController.putPendingIntent(
                        "DATA_UPLOAD_ROAMING_INTENT",
                        pendingRoamingUploadIntent);
            }
            // The initial-upload alarm is scheduled while the InitialUploadCompleted preference is
            // not 1. It first fires 120,000 ms from now, and its policy interval is read in
            // seconds.
            if (1 != preferences
                    .getInt("InitialUploadCompleted")) {
                int initialUploadInterval = policyConfig.parseIntPolicy(
                        "UPDATE_PLC", "INITIAL_DATA_UPLOAD_INTERVAL");
                Logger3.debug(TAG, "Upload interval(initial) :"
                        + initialUploadInterval);
                PendingIntent initialUploadRoamingIntent = IntentLauncher
                        .scheduleAction(
                                this,
                                SystemClock.elapsedRealtime() + 2 * 60 * 1000,
                                initialUploadInterval * 1000,
                                "INITIAL_UPLOAD_INTENT",
                                UploadIntentHandler.class);
                notificationController.putPendingIntent(
                        "INITIAL_UPLOAD_INTENT",
                        initialUploadRoamingIntent);
            }
            Logger3.info(TAG, "Scheduled upload intents");
            // -1 is saved as well, so the next onInitialize compares against exactly this value;
            // if anything above throws, this write is skipped and the old value remains.
            preferences.putLong("dataCollectionFrequencyInMilliSeconds",
                    newDataCollectionFrequencyInMillis);
        }

    }

    @Override
    protected void handleIntent(Intent intent) {
        // Every intent must carry an action, since getAction() is dereferenced directly in the
        // chain below.
        Logger3.info(TAG, "Received intent  ", intent.getAction());
        ControlApplication controlApplication = (ControlApplication) getApplication();
        NotificationController notificationController = controlApplication.getContactsService();
        boolean isSessionActive = controlApplication.getStateStore().isSessionActive();
        boolean forceUpload = intent.getBooleanExtra("ForceUpload", false);
        // Session state gates uploads. DATA_UPLOAD runs only without an active session unless
        // ForceUpload is set, the roaming upload runs only with one, and HIGH_PRIORITY runs only
        // without one.
        if (intent.getAction().equals("DATA_UPLOAD_INTENT")
                && (!isSessionActive || forceUpload)) {
            if (forceUpload) {
                Logger3.debug(TAG, "Uploading data since force upload is set to true");
            }
            notificationController.showSplash();
        } else if (intent.getAction().equals(
                "DATA_UPLOAD_ROAMING_INTENT")
                && isSessionActive) {
            notificationController.showSplash();
        } else if (intent.getAction().equals(
                "INITIAL_UPLOAD_INTENT")) {
            notificationController.stopUpdate();
        } else if (intent.getAction().equals(
                "DATA_UPLOAD_RESPONSE_INTENT")) {
            notificationController.handleNotification(intent);
        } else if (intent.getAction().equals("APP_RESET")) {
            // APP_RESET takes the same path as onAppReset: uninitialize first, then showError.
            onUninitialize();
            notificationController.showError();
        } else if (intent.getAction().equals("HIGH_PRIORITY_UPLOAD_INTENT")
                && !isSessionActive) {
            notificationController.clearNotifications();
        } else if (intent.getAction().equals(
                "POSTPONE_DATA_UPLOAD_INTENT")) {
            notificationController.showSplash();
        } else if (intent.getAction().equals(
                "POSTPONE_HIGH_DATA_UPLOAD_INTENT")) {
            notificationController.clearNotifications();
        }
    }

    @Override
    protected void onUninitialize() {
        Logger3.info(TAG, "Uninitializing upload intent handler");
        NotificationController notificationController = ((ControlApplication) getApplication())
                .getContactsService();
        // When no controller is returned, nothing is cancelled, but the unsubscribe still runs.
        if(notificationController!=null){
        	notificationController.cancelAll();
        }
       
        SubscriberBroadcastReceiver.removeSubscriber("APP_RESET",UploadIntentHandler.class);
    }

    @Override
    protected void onAppReset() {
        ControlApplication controlApplication = (ControlApplication) getApplication();
        NotificationController notificationController = controlApplication
                .getContactsService();
        // Alarms are cancelled and the subscription removed before showError is called on the same
        // controller.
        onUninitialize();
        notificationController.showError();
    }

}
