package unnamed;

import android.app.PendingIntent;
import android.location.Location;

/**
 * The device data collection service as ControlApplication.getReportService() hands it out: each
 * collect call builds one document and queues it for upload; the rest schedule, pause and reset
 * collection.
 */
public interface CollectionListener {

    void collectApplicationInfo();

    void collectHardwareDynamic();

    void collectHardwareStatic(boolean highPriority);

    void collectRunningServices(boolean highPriority);

    void collectSecurityInfo(boolean highPriority);

    void collectNetworkInfo(boolean highPriority);

    void collectEnabledServices(boolean highPriority);

    void collectContainerInfo();

    void collectKnoxInfo();

    void collectFileUsage(boolean highPriority);

    void collectPolicyInfo(boolean highPriority);

    void collectAppStoreResults(boolean fromScratch, boolean forceUpload);

    void collectPermissionInfo();

    void collectAnalyticsInfo();

    void updateAnalyticsData();

    void collectSharedUserData();

    /** Runs every collection once; the upload follows when an upload was asked for. */
    void collect();

    void refreshData(boolean forceRefresh);

    void refreshPayloads(boolean forceUpload);

    void onPackageAdded(int uid);

    void onPackageRemoved(String packageName);

    void handleLocation(Location location, boolean forceUpload);

    void onLocationUpdateTimeout();

    void cancelLocationRequest();

    void cancelAlarm(String action);

    void setIntent(String action, PendingIntent pendingIntent);

    void cancelAll();

    void shutdown();

    void clear();

    void refresh();

    void scheduleCollectionTimer(boolean immediate);

    void setRefreshEnabled(boolean immediate);

    void resetDataCollectionTime();

    void resetCollection();

    void setEnabled(boolean enabled);

    void setReportingEnabled(boolean enabled);

    void setCollectionInProgress(boolean inProgress);

    void setPiiCheckPending(boolean pending);

    void setUploadRequired(boolean required);

    void markReportPending(boolean pending);

    void triggerReport();

    void startUploadService(boolean forceUpload);

    void onUploadCompleted();

    /** True when the document differs from the last one uploaded under that type. */
    boolean hasChanged(String messageType, String document);

    /** Starts the data collection over (see resetDataCollectionTime). */
    default void reset() {
        resetDataCollectionTime();
    }
}
