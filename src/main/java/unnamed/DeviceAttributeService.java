/*
 * Each collect method builds one document with a collector and passes it to queue, which drops
 * empty documents, adds an UploadMessage to the account's upload queue and starts the upload
 * intent at once for high priority. collect() runs the collectors in a fixed order under a
 * re-entry guard, then acts on the report and upload flags that other callers set.
 * scheduleCollectionTimer sets a repeating alarm per periodic action at the device admin policy's
 * frequency and records that in preferences; clear cancels them and wipes that record. Location is
 * one fix request with a one-minute timeout that falls back to the last known location.
 */
package unnamed;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceAttributeIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.UploadIntentHandler;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsData;

import org.json.JSONObject;

import java.util.List;

/**
 * Collects the device documents the server keeps about the device (hardware, network, software,
 * security, services, policies, permissions, app results, analytics, location) and queues each
 * for upload under its message type. Collection runs on repeating alarms that send the collection
 * actions to DeviceAttributeIntentHandler, and on demand.
 */
public class DeviceAttributeService extends PendingRetryScheduler implements CollectionListener {

    private static final String TAG = DeviceUtils.getSimpleClassName(DeviceAttributeService.class);

    /** Used when the device admin policy sets no collection frequency: four hours. */
    private static final long DEFAULT_COLLECTION_INTERVAL_MS = 14400 * 1000L;
    /**
     * How long the single location fix may take before the timeout alarm falls back to the last
     * known location.
     */
    private static final long LOCATION_TIMEOUT_MS = 60 * 1000L;
    /**
     * Request code of the location PendingIntent; with FLAG_UPDATE_CURRENT each new request reuses
     * the same intent slot.
     */
    private static final int LOCATION_REQUEST_CODE = 7;

    /** The actions the collection timer sends, each on its own repeating alarm. */
    private static final String[] PERIODIC_ACTIONS = {
            "HARDWARE_STATIC_COLLECTION_INTENT",
            "HARDWARE_DYNAMIC_COLLECTION_INTENT",
            "NETWORK_COLLECTION_INTENT",
            "APPLICATION_INFO_INTENT",
            "RUNNING_SERVICES_INTENT",
            "SECURITY_INFO_INTENT",
            "ENABLED_SERVICES_COLLECTION_INTENT",
            "POLICY_INFO_COLLECTION_INTENT",
            "PERMISSION_INFO_INTENT",
            "FILE_USAGE_INTENT",
            "ANALYTICS_INFO_COLLECTION_INTENT"
    };

    /**
     * Switched by setEnabled; while false, collectFileUsage returns before reading the stored
     * usage document.
     */
    private volatile boolean fileUsageEnabled = true;
    /**
     * Stops collect() from running twice at once, including a nested call on the same thread,
     * which the reentrant synchronized lock lets through; cleared in collect's finally block, by
     * onUploadCompleted, clear and setCollectionInProgress.
     */
    private volatile boolean collectionInProgress;
    /**
     * When set, the next collect() queues the security document at high priority; it is cleared
     * only after a run in which no collector threw.
     */
    private volatile boolean piiCheckPending;
    /**
     * Set by refreshData so that collect() starts one normal upload after collecting.
     */
    private volatile boolean uploadRequired;
    /**
     * Set through markReportPending; collect() calls triggerReport once collection ends, whether
     * or not a collector failed.
     */
    private volatile boolean reportPending;
    /**
     * Records that an analytics payload went into the queue, so onUploadCompleted knows to delete
     * the analytics rows.
     */
    private volatile boolean analyticsQueued;
    /**
     * The outstanding single-update request, or null when none, kept so that cancelLocationRequest
     * can remove it.
     */
    private PendingIntent locationIntent;

    @Override
    public void collectApplicationInfo() {
        queue("SoftwareInstalled", new SoftwareInventory(application).getInstalledAppsXml(false), false);
    }

    @Override
    public void collectHardwareDynamic() {
        queue("HardwareInventoryDynamicData", new DeviceInfo(application).getBatteryInfo(), false);
        // A location fix is requested with each dynamic hardware collection, so it follows that
        // alarm.
        requestLocation();
    }

    @Override
    public void collectHardwareStatic(boolean highPriority) {
        queue("HardwareInventoryBaseData", new DeviceInfo(application).collectStaticData(), highPriority);
    }

    @Override
    public void collectRunningServices(boolean highPriority) {
        queue("RunningServices", new SoftwareInventory(application).getRunningServicesXml(false), highPriority);
    }

    @Override
    public void collectSecurityInfo(boolean highPriority) {
        queue("Security&Compliance", new ComplianceReporter().buildReport(), highPriority);
    }

    @Override
    public void collectNetworkInfo(boolean highPriority) {
        NetworkInfoCollector collector = new NetworkInfoCollector();
        queue("NetworkInformationBaseData", collector.getStaticInfo(), highPriority);
        queue("NetworkInformationDynamicData", collector.getSimInfo(), highPriority);
    }

    @Override
    public void collectEnabledServices(boolean highPriority) {
        queue("ServicesEnabled", new EnabledServicesReporter().getEnabledServicesXml(), highPriority);
    }

    @Override
    public void collectContainerInfo() {
        // Container attributes are always queued at high priority, which starts an upload right
        // away.
        queue("DEVICE_CONTAINER_INFO", new ContainerInfoCollector().buildXml(), true);
    }

    @Override
    public void collectKnoxInfo() {
        queue("KnoxContainerAttributes", new KnoxInfo(application).collectKnoxInfo(), true);
    }

    /**
     * The usage document is the one the docs app last handed over; nothing is sent while the docs
     * app is gone.
     */
    @Override
    public void collectFileUsage(boolean highPriority) {
        if (!fileUsageEnabled) {
            Logger3.debug(TAG, "File usage collection is off");
            return;
        }
        // An absent or empty DOCS_USAGE_XML value is dropped by queue without starting an upload.
        queue("FileUsage", preferences().getString("DOCS_USAGE_XML"), highPriority);
    }

    @Override
    public void collectPolicyInfo(boolean highPriority) {
        queue("POLICY_INFO", new PolicyInfoXmlBuilder().getPolicyInfoXml(), highPriority);
    }

    @Override
    public void collectAppStoreResults(boolean fromScratch, boolean forceUpload) {
        // forceUpload serves as the queue priority here, so a forced result starts an upload at
        // once.
        queue("ACTION_RESPONSE", new AppStoreResultsBuilder().buildResultsXml(fromScratch), forceUpload);
    }

    @Override
    public void collectPermissionInfo() {
        queue("BlockedPermissions", new AppPermissionXmlBuilder().buildPermissionsXml(), false);
    }

    @Override
    public void collectAnalyticsInfo() {
        collectAnalytics(false);
    }

    @Override
    public void updateAnalyticsData() {
        collectAnalytics(true);
    }

    /**
     * The analytics rows read here are marked as in processing; they are deleted once an upload
     * has gone through.
     */
    private void collectAnalytics(boolean highPriority) {
        List<MaaS360AnalyticsData> analyticsData = application.getAccountService().getAnalyticsStore()
                .getAnalyticsData();
        JSONObject payload = new AnalyticsUploader().buildPayload(analyticsData);
        // buildPayload may return null; then nothing is queued and analyticsQueued keeps its
        // previous value.
        if (payload != null) {
            queue("APP_ANALYTICS", payload.toString(), highPriority);
            analyticsQueued = true;
        }
    }

    @Override
    public void collectSharedUserData() {
        collect();
        startUploadService(true);
    }

    @Override
    public synchronized void collect() {
        // A run already in progress, or the flag left true through setCollectionInProgress, makes
        // this call return without collecting and without acting on the report and upload flags.
        if (collectionInProgress) {
            Logger3.info(TAG, "Collection already in progress");
            return;
        }
        collectionInProgress = true;
        try {
            // Read once before the collectors run, so the security document's priority follows the
            // flag's value at the start.
            boolean piiCheck = piiCheckPending;
            collectHardwareStatic(false);
            collectHardwareDynamic();
            collectNetworkInfo(false);
            collectApplicationInfo();
            collectRunningServices(false);
            // The PII check rides on the security document, so it goes first in the upload.
            collectSecurityInfo(piiCheck);
            collectEnabledServices(false);
            collectPolicyInfo(false);
            collectPermissionInfo();
            collectFileUsage(false);
            collectAppStoreResults(false, false);
            collectAnalyticsInfo();
            // Reached only if every collector returned; after an exception the flag stays set and
            // the next run queues the security document at high priority again.
            piiCheckPending = false;
        } catch (Exception e) {
            Logger3.error(TAG, e, "Data collection failed");
        } finally {
            // Cleared in finally so that a failing collector does not block every later run.
            collectionInProgress = false;
        }
        // The report and upload steps run outside the try, after the guard is cleared, so they
        // happen even when collection failed.
        if (reportPending) {
            triggerReport();
        }
        if (uploadRequired) {
            // Cleared before starting, so each request starts one upload; a single run can start
            // two, a forced one from triggerReport and a normal one here.
            uploadRequired = false;
            startUploadService(false);
        }
    }

    @Override
    public void refreshData(boolean forceRefresh) {
        Logger3.info(TAG, "Refreshing data, forced: " + forceRefresh);
        if (forceRefresh) {
            // Upload state is reset before collecting, so a forced refresh starts from a cleared
            // record.
            resetCollection();
        }
        // Set before collect(), so the run ends with a normal upload; if a run is already in
        // progress, the flag stays set until a later run acts on it.
        uploadRequired = true;
        collect();
    }

    @Override
    public void refreshPayloads(boolean forceUpload) {
        refreshData(forceUpload);
    }

    @Override
    public void onPackageAdded(int uid) {
        Logger3.debug(TAG, "Package added, uid " + uid);
        // A package change refreshes only the installed-apps and blocked-permissions documents,
        // both at normal priority, without starting an upload.
        collectApplicationInfo();
        collectPermissionInfo();
    }

    @Override
    public void onPackageRemoved(String packageName) {
        Logger3.debug(TAG, "Package removed: ", packageName);
        collectApplicationInfo();
        collectPermissionInfo();
    }

    /**
     * Asks for one fix, delivered to the intent handler as LOCATION_RECEIVED_INTENT, with a
     * timeout alarm that falls back to the last known location.
     */
    private void requestLocation() {
        // Without fine location permission, location is skipped apart from a debug log.
        if (application.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Logger3.debug(TAG, "No location permission, location not collected");
            return;
        }
        try {
            LocationManager manager = locationManager();
            // GPS is chosen when enabled, otherwise the network provider; if that is off too, no
            // request is made.
            String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (!manager.isProviderEnabled(provider)) {
                Logger3.info(TAG, "No location provider enabled");
                return;
            }
            // Any earlier request is removed first, so at most one single update is outstanding
            // through locationIntent.
            cancelLocationRequest();
            Intent intent = new Intent(application, DeviceAttributeIntentHandler.class);
            intent.setAction("LOCATION_RECEIVED_INTENT");
            // Mutable so that the location manager can put the fix into the intent it delivers.
            locationIntent = PendingIntent.getService(application, LOCATION_REQUEST_CODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            manager.requestSingleUpdate(provider, locationIntent);
            // The timeout alarm is stored under its action name through setIntent, like the
            // periodic alarms.
            setIntent("LOCATION_UPDATE_TIMEOUT_INTENT", IntentLauncher.scheduleOneShot(application,
                    LOCATION_TIMEOUT_MS, "LOCATION_UPDATE_TIMEOUT_INTENT", DeviceAttributeIntentHandler.class));
        } catch (Exception e) {
            // A failure is only logged; if it comes before the timeout alarm is set, no fallback
            // to the last known location follows.
            Logger3.warn(TAG, e, "Location request failed");
        }
    }

    @Override
    public void handleLocation(Location location, boolean forceUpload) {
        LocationUploader.saveLastKnownGpsLocation(application, location);
        LocationUploader.uploadLocation(application, location, "", 0, "", false, true, false);
        // Only a caller that asks for it starts a forced upload; the timeout fallback passes
        // false.
        if (forceUpload) {
            startUploadService(true);
        }
    }

    @Override
    public void onLocationUpdateTimeout() {
        Logger3.info(TAG, "Location update timed out");
        // The pending request is removed first, so a late fix is no longer delivered.
        cancelLocationRequest();
        Location lastKnown = application.getLicenseService().getLastKnownLocation();
        if (lastKnown != null) {
            handleLocation(lastKnown, false);
        }
    }

    @Override
    public void cancelLocationRequest() {
        // Does nothing when no request is outstanding; a failing removeUpdates is logged at debug
        // level and the intent is forgotten anyway.
        if (locationIntent != null) {
            try {
                locationManager().removeUpdates(locationIntent);
            } catch (Exception e) {
                Logger3.debug(TAG, e);
            }
            locationIntent = null;
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void cancelAlarm(String action) {
        removePendingIntent(action);
    }

    @Override
    public void setIntent(String action, PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            putPendingIntent(action, pendingIntent);
        }
    }

    @Override
    public void shutdown() {
        clear();
    }

    /** Stops every alarm and location request, and forgets the timer so it is set up again. */
    @Override
    public void clear() {
        cancelAll();
        cancelLocationRequest();
        // Resetting the flags drops any pending PII check, upload, report or analytics deletion.
        collectionInProgress = false;
        piiCheckPending = false;
        uploadRequired = false;
        reportPending = false;
        analyticsQueued = false;
        PreferenceStore2 preferences = preferences();
        // Clearing the timer flag and its start time marks the collection timer as not set.
        preferences.updateBoolean("SET_DATA_COLLECTION_TIMER_FLAG", false);
        preferences.removeKey("LAST_DATA_COLLECTION_INITIALIZE_TIME");
    }

    /** Alarms do not outlive a reboot, so the timer is set up again. */
    @Override
    public void refresh() {
        // Not immediate: the first collection comes one interval after this call.
        scheduleCollectionTimer(false);
    }

    /**
     * Sets one repeating alarm a collection action at the device admin policy's collection
     * frequency. The first run is now when immediate, otherwise one interval from now.
     */
    @Override
    public void scheduleCollectionTimer(boolean immediate) {
        long interval = getCollectionInterval();
        // Measured on the elapsed realtime clock. Example: with no policy frequency the interval
        // is 14,400,000 ms, so the first run is now when immediate and four hours later otherwise.
        long firstRun = SystemClock.elapsedRealtime() + (immediate ? 0 : interval);
        Logger3.info(TAG, "Scheduling data collection every " + (interval / 1000) + " s");
        // All eleven actions share the same first run and interval.
        for (String action : PERIODIC_ACTIONS) {
            setIntent(action, IntentLauncher.scheduleAction(application, firstRun, interval, action,
                    DeviceAttributeIntentHandler.class));
        }
        PreferenceStore2 preferences = preferences();
        preferences.updateBoolean("SET_DATA_COLLECTION_TIMER_FLAG", true);
        preferences.putLong("LAST_DATA_COLLECTION_INITIALIZE_TIME", System.currentTimeMillis());
    }

    private long getCollectionInterval() {
        long interval = DEFAULT_COLLECTION_INTERVAL_MS;
        try {
            DevicePolicies policies = application.getDeviceRegistry().getPrimaryState();
            DeviceStatus adminPolicy = policies == null ? null : policies.getDeviceAdminPolicy();
            // The policy gives minutes.
            if (adminPolicy != null && adminPolicy.deviceDataCollectionFrequency > 0) {
                // Example: a frequency of 30 gives 30 × 60 × 1000 = 1,800,000 ms; zero, a negative
                // value or a missing policy keeps the four-hour default.
                interval = adminPolicy.deviceDataCollectionFrequency * 60 * 1000L;
            }
        } catch (Exception e) {
            // Any failure while reading the policy also falls back to the default interval.
            Logger3.warn(TAG, e, "Collection frequency not readable, using the default");
        }
        return interval;
    }

    /** The collection frequency changed: the timer is set again with it. */
    @Override
    public void setRefreshEnabled(boolean immediate) {
        scheduleCollectionTimer(immediate);
    }

    @Override
    public void resetDataCollectionTime() {
        // The start time is removed, then written anew when the timer is scheduled with an
        // immediate first run.
        preferences().removeKey("LAST_DATA_COLLECTION_INITIALIZE_TIME");
        scheduleCollectionTimer(true);
    }

    /** Forgets what was uploaded, so the next upload sends every document again. */
    @Override
    public void resetCollection() {
        application.getAccountService().getUploadDao().checkState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        fileUsageEnabled = enabled;
    }

    /** Reporting starts once the device is activated: collection starts right away then. */
    @Override
    public void setReportingEnabled(boolean enabled) {
        // Disabling does nothing here: alarms already set keep running.
        if (enabled) {
            scheduleCollectionTimer(true);
        }
    }

    @Override
    public void setCollectionInProgress(boolean inProgress) {
        collectionInProgress = inProgress;
    }

    @Override
    public void setPiiCheckPending(boolean pending) {
        piiCheckPending = pending;
    }

    @Override
    public void setUploadRequired(boolean required) {
        uploadRequired = required;
    }

    @Override
    public void markReportPending(boolean pending) {
        reportPending = pending;
    }

    /** The installed apps changed on the server's request: they are reported at once. */
    @Override
    public void triggerReport() {
        // Cleared first, so collect() does not call this again for the same request.
        reportPending = false;
        collectApplicationInfo();
        collectAppStoreResults(false, false);
        startUploadService(true);
    }

    @Override
    public void startUploadService(boolean forceUpload) {
        Intent uploadIntent = new Intent(application, UploadIntentHandler.class);
        // A forced upload sends DATA_UPLOAD_INTENT with the ForceUpload extra; otherwise
        // HIGH_PRIORITY_UPLOAD_INTENT, which is also what queue sends for high-priority documents.
        if (forceUpload) {
            uploadIntent.setAction("DATA_UPLOAD_INTENT");
            uploadIntent.putExtra("ForceUpload", true);
        } else {
            uploadIntent.setAction("HIGH_PRIORITY_UPLOAD_INTENT");
        }
        IntentLauncher.startServiceSafely(application, uploadIntent);
    }

    @Override
    public void onUploadCompleted() {
        // An upload's completion also lifts the collection guard.
        collectionInProgress = false;
        // Analytics rows are deleted only when a payload was queued since the last completion; the
        // flag is cleared first.
        if (analyticsQueued) {
            analyticsQueued = false;
            new AnalyticsUploader().deleteAnalyticsData();
        }
    }

    @Override
    public boolean hasChanged(String messageType, String document) {
        // A document counts as changed when the CRC32 of its bytes in the default charset differs
        // from the value getTimestamp returns for its type; identical text gives the same CRC and
        // counts as unchanged.
        long crc = DeviceUtils.computeCrc32(document.getBytes());
        return application.getAccountService().getUploadDao().getTimestamp(messageType) != crc;
    }

    /**
     * Queues the document under its type, replacing the one queued before; a high-priority
     * document is sent at once.
     */
    private void queue(String messageType, String document, boolean highPriority) {
        // A null or empty document is neither queued nor uploaded.
        if (TextUtils.isEmpty(document)) {
            Logger3.debug(TAG, "Nothing collected for ", messageType);
            return;
        }
        UploadMessage message = new UploadMessage(messageType, document);
        // Priority 1 marks a high-priority message, 0 a normal one.
        message.setPriority(highPriority ? 1 : 0);
        application.getAccountService().getUploadQueue().add(message);
        if (highPriority) {
            // High priority starts the non-forced upload intent right away; normal messages wait
            // for a later upload.
            startUploadService(false);
        }
    }

    private PreferenceStore2 preferences() {
        return application.getAccountService().getPreferenceStore();
    }
}
