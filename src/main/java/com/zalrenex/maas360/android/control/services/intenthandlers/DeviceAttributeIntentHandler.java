/*
 * Runs as an agent intent service that reads each incoming intent's action and forwards it to the
 * matching collection method on the CollectionListener returned by the ControlApplication's report
 * service. Some actions do more: they build a Bundle for a docs command broadcast, or start
 * UploadIntentHandler. onInitialize schedules the collection timer and the full refresh, then
 * registers this class with SubscriberBroadcastReceiver for four actions. onUninitialize cancels
 * the listener's work and removes those same four subscriptions. onAppReset runs onUninitialize
 * and then shuts the listener down.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.BroadcastUtil;
import unnamed.CollectionListener;
import unnamed.IntentLauncher;
import unnamed.SubscriberBroadcastReceiver;
import unnamed.Logger3;
import unnamed.PreferenceStore2;
import unnamed.DeviceUtils;

public class DeviceAttributeIntentHandler extends AgentIntentService {
    /**
     * Tag passed to every Logger3 call in this class.
     */
    private static final String logTag = DeviceUtils.getSimpleClassName(DeviceAttributeIntentHandler.class);
    
    public DeviceAttributeIntentHandler() {
        super("Device Attribute Service", AgentState.ACTIVE);
    }

    /**
     * At most one branch of the else-if chain runs, and an action that matches none of them does
     * nothing. Most branches call equals on getAction(), so the intent must carry a non-null
     * action.
     */
    @Override
    protected void handleIntent(Intent intent) {
        DeviceUtils.logMemoryUsage(logTag, getApplicationContext());
        Logger3.info(logTag, "Received intent ", intent.getAction());
        ControlApplication ctrlApp = (ControlApplication) getApplication();
        CollectionListener collectionListener = ctrlApp.getReportService();
        PreferenceStore2 preferenceStore = ctrlApp.getAccountService().getPreferenceStore();
        // Kept for the shared-user branch, which is the only comparison here that ignores case.
        String action = intent.getAction();
        if (intent.getAction().equals("APPLICATION_INFO_INTENT")) {
            collectionListener.collectApplicationInfo();
        } else if (intent.getAction().equals("HARDWARE_DYNAMIC_COLLECTION_INTENT")) {
            collectionListener.collectHardwareDynamic();
        } else if (intent.getAction().equals("HARDWARE_STATIC_COLLECTION_INTENT")) {
            // The priority flag defaults to false when the extra is absent. The same default
            // applies to the security and network branches below.
            collectionListener.collectHardwareStatic(intent.getBooleanExtra(
                    "high_priority_hardware_static_info", false));
        } else if (intent.getAction().equals("RUNNING_SERVICES_INTENT")) {
            // Running-services collection always passes true, whatever extras the intent carries.
            collectionListener.collectRunningServices(true);
        } else if (intent.getAction().equals("SECURITY_INFO_INTENT")
                    || "SECURITY_INFO_INTENT_IMMEDIATE".equals(intent.getAction())) {
            // The plain and IMMEDIATE security actions reach the same call. Only the
            // high_priority_security_info extra changes the argument.
            collectionListener.collectSecurityInfo(intent
                        .getBooleanExtra("high_priority_security_info", false));
        } else if (intent.getAction().equals("NETWORK_COLLECTION_INTENT")) {
            collectionListener.collectNetworkInfo(intent.getBooleanExtra(
                    "high_priority_network_info", false));
        } else if (intent.getAction().equals("ENABLED_SERVICES_COLLECTION_INTENT")) {
            collectionListener.collectEnabledServices(intent.getBooleanExtra(
                    "high_priority_network_info", false));
        } else if (intent.getAction().equals(
                    "com.zalrenex.maas360.android.control.services.IDeviceAttributeService.CONTAINER_INFO_COLLECTION_INTENT")) {
            collectionListener.collectContainerInfo();
        } else if (intent.getAction().equals("com.zalrenex.maas360.REFRESH_DATA_INTENT")) {
            // An external refresh request forces the refresh unless the extra is explicitly false.
            // The scheduled full refresh below always passes false.
            collectionListener.refreshData(intent.getBooleanExtra(
                        "com.zalrenex.maas360.control.refreshData.forceRefresh", true));
        } else if (intent.getAction().equals("FULL_REFRESH_INTENT")) {
            Logger3.info(logTag, "scheduling full refresh data after 4 weeks");
            // The next full refresh is scheduled before this one runs, so each firing queues its
            // successor.
            DeviceUtils.scheduleFullRefreshIntent();
            collectionListener.refreshData(false);
        } else if ("shared.userChange.collectDataAndUpload".equalsIgnoreCase(action)) {
            collectionListener.collectSharedUserData();
        } else if (intent.getAction().equals("LOCATION_UPDATE_TIMEOUT_INTENT")) {
            collectionListener.onLocationUpdateTimeout();
        } else if (intent.getAction().equals("LOCATION_RECEIVED_INTENT")) {
            // Without a "location" extra the branch does nothing, not even log.
            if(intent != null && intent.getExtras() != null && intent.hasExtra("location")) {
                Location location = (Location)intent.getExtras().get("location");
                boolean isForceLocationUpload = intent.getBooleanExtra("LOCATION_MSG_FORCE_UPLOAD", false);
                if(location != null) {
                    // When a fix arrives, the timeout alarm is cancelled by its action name and
                    // the pending request is dropped before the location is handed over. A later
                    // timeout intent is therefore not raised for this request.
                    collectionListener.cancelAlarm("LOCATION_UPDATE_TIMEOUT_INTENT");
                    collectionListener.cancelLocationRequest();
                    collectionListener.handleLocation(location, isForceLocationUpload);
                } else {
                    Logger3.info(logTag, "Location is null");
                }
            }
            
        } else if (intent.getAction().equals("APP_STORE_RESULTS_INTENT")) {
            collectionListener.collectAppStoreResults(false, intent
                    .getBooleanExtra("FORCE_PAYLOAD_UPLOAD",
                            false));
        } else if (intent.getAction().equals("FILE_USAGE_INTENT")) {
            collectionListener.collectFileUsage(false);
        } else if (intent.getAction().equals(
                "POLICY_INFO_COLLECTION_INTENT")) {
            collectionListener.collectPolicyInfo(true);
        } else if (intent.getAction().compareTo(Intent.ACTION_PACKAGE_ADDED) == 0) {
            // A missing EXTRA_UID is passed as -1.
            collectionListener.onPackageAdded(intent
                    .getIntExtra(Intent.EXTRA_UID, -1));
        } else if (intent.getAction().compareTo(Intent.ACTION_PACKAGE_REMOVED) == 0) {
            // The data string must be non-null. For example, "package:com.example.app" becomes
            // "com.example.app".
            collectionListener.onPackageRemoved(intent.getDataString()
                    .replace("package:", ""));
        }else if (intent.getAction().equals(
                "KNOX_INFO_COLLECTION_INTENT")) {         
            collectionListener.collectKnoxInfo(); 
        } else if (intent.getAction().equals("DOCS_COLLECT_UPLOAD_INFO_INTENT")) {
            // The Bundle carries the last docs upload time from preferences and the forceRefresh
            // flag. Here that flag defaults to false, unlike the REFRESH_DATA branch.
            Bundle data = new Bundle();
            data.putString("DOCS_LAST_UPLOADED_TIME",
                    preferenceStore.getString("LastDocResultsuploadedTime"));
            data.putBoolean("com.zalrenex.maas360.control.refreshData.forceRefresh",
                    intent.getBooleanExtra(
                    "com.zalrenex.maas360.control.refreshData.forceRefresh",false));
            BroadcastUtil.sendDocsCommand("COLLECT_DOCS_UPLOAD_INFO_COMMAND", data);
        } else if ("FORCE_UPLOAD_DOCS_INFO".equals(intent.getAction())) {
            // The file usage, high-priority security and enabled services collections run first,
            // so the forced upload started below can include their results.
            collectionListener.collectFileUsage(false);
            collectionListener.collectSecurityInfo(true);
            collectionListener.collectEnabledServices(false);

            Intent uploadIntent = new Intent(ctrlApp, UploadIntentHandler.class);
            uploadIntent.setAction("DATA_UPLOAD_INTENT");
            // ForceUpload=true asks UploadIntentHandler for a DATA_UPLOAD_INTENT run.
            uploadIntent.putExtra("ForceUpload", true);
            IntentLauncher.startServiceSafely(ctrlApp, uploadIntent);
        } else if ("UPDATE_ANALYTICS_DATA".equals(intent.getAction())) {
            collectionListener.updateAnalyticsData();
        } else if (intent.getAction().equals(
                "ANALYTICS_INFO_COLLECTION_INTENT")) {
            collectionListener.collectAnalyticsInfo();
        } else if (intent.getAction().equals(
                "PERMISSION_INFO_INTENT")) {
            collectionListener.collectPermissionInfo();
        }
    }

    @Override
    protected void onInitialize() {
        Logger3.info(logTag, "Initializing device attribute data collector");
        initializeCollectionFlags();
        // These four subscriptions must match the four removals in onUninitialize, or this class
        // keeps receiving those actions after teardown.
        SubscriberBroadcastReceiver.addSubscriber(
                    Intent.ACTION_PACKAGE_ADDED, DeviceAttributeIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber(
                    Intent.ACTION_PACKAGE_REMOVED, DeviceAttributeIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber(
                "APP_RESET", DeviceAttributeIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber("com.zalrenex.maas360.REFRESH_DATA_INTENT",
                DeviceAttributeIntentHandler.class);
    }

    @Override
    protected void onUninitialize() {
        Logger3.info(logTag, "Uninitializing device attribute intent handler");
        CollectionListener collectionListener = ((ControlApplication)getApplication()).getReportService();
        // cancelAll runs only when the report service exists. The subscriptions are removed either
        // way.
        if (collectionListener != null) {
            collectionListener.cancelAll();
        }
        SubscriberBroadcastReceiver.removeSubscriber("APP_RESET", DeviceAttributeIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber("com.zalrenex.maas360.REFRESH_DATA_INTENT", DeviceAttributeIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber(Intent.ACTION_PACKAGE_ADDED, DeviceAttributeIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber(Intent.ACTION_PACKAGE_REMOVED, DeviceAttributeIntentHandler.class);
    }

    @Override
    protected void onAppReset() {
        ControlApplication ctrlApp = (ControlApplication) getApplication();
        // The listener is fetched before onUninitialize so that shutdown runs after its cancelAll.
        CollectionListener collectionListener = ctrlApp.getReportService();
        onUninitialize();
        collectionListener.shutdown();
    }

    /**
     * Schedules the data collection timer and the full refresh if their flags are not set
     */
    private void initializeCollectionFlags() {
        ControlApplication ctrlApp = (ControlApplication) getApplication();
        PreferenceStore2 preferenceStore = ctrlApp.getAccountService().getPreferenceStore();
        // A missing flag reads as false, so a fresh preference store schedules the timer, passing
        // true.
        if(!preferenceStore.getBoolean("SET_DATA_COLLECTION_TIMER_FLAG", false)) {
            ctrlApp.getReportService().scheduleCollectionTimer(true);
        }
        
        // Same default as above: an unset full-refresh flag schedules the refresh.
        if(!preferenceStore.getBoolean("SET_FULL_REFRESH_INTENT_FLAG", false)) {
            DeviceUtils.scheduleFullRefreshIntent();
        }
    }
}
