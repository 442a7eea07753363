package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * The telecom expense (TEM) data usage service: whether TEM is on, the mobile usage it records and
 * uploads, and the timers that drive it. TemDataUsageTask implements it.
 */
public interface CertificateService extends PendingIntentHandler {

    /** Names of the action requests whose TemEnabled parameter turns TEM on. */
    String[] TEM_ACTION_TYPES = { "TEMActionRequest" };

    void syncTemState();

    /** Keeps a TEM timer's intent under its name, as putPendingIntent does. */
    default void registerPendingIntent(String key, android.app.PendingIntent pendingIntent) {
        putPendingIntent(key, pendingIntent);
    }

    void refreshTemStatus();

    void updateTimers();

    boolean isTemEnabled();

    boolean hasPendingTasks();

    void recordUsage(boolean isUpdate, long rxParam, long txParam);

    void updateMobileUsage(String action);

    void handleConnectivityChange(Intent intent);

    void sendUsageInfo();

    void clearTasks();

    void resetContactsService();

    /* The names the TEM intent handler uses. */
    /** Reads from the stored TEM requests whether data usage tracking is on. */
    default void initialize() {
        refreshTemStatus();
    }

    default boolean isEnabled() {
        return isTemEnabled();
    }

    /** Whether a data usage counter is running. */
    default boolean hasSchedule() {
        return hasPendingTasks();
    }

    /** Starts a new data usage counter (isUpdate false: from the current traffic figures). */
    default void schedule(boolean isUpdate, long rx, long tx) {
        recordUsage(isUpdate, rx, tx);
    }

    /** Sets the collection, refresh and day-change timers. */
    default void resume() {
        updateTimers();
    }

    /** Cancels the timers and drops the data usage records. */
    default void uninitialize() {
        cancelAll();
        clearTasks();
    }

    /** New manifests may switch tracking on or off. */
    default void onManifestAvailable() {
        syncTemState();
    }

    default void updateDataUsage(String action) {
        updateMobileUsage(action);
    }

    default void collectDataUsage() {
        sendUsageInfo();
    }

    /** Hands the data usage records to the upload service (its TEM upload). */
    default void uploadDataUsage() {
        ControlApplication.getInstance().getContactsService().dismiss();
    }

    default void onDayChanged() {
        resetContactsService();
    }

    default void onConnectivityChanged(Intent intent) {
        handleConnectivityChange(intent);
    }

    /** Data usage (telecom expense management) tracking is on. */
    default boolean isDataUsageEnabled() {
        return isTemEnabled();
    }
}
