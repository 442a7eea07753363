package unnamed;

import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsData;

import java.util.List;

public interface AnalyticsStore {

    List<String> getPendingEventNames();

    /**
     * Events are queued as raw bytes with an int status per event name.
     */
    boolean queueAnalyticsData(String eventName, byte[] eventData, int status);

    List<MaaS360AnalyticsData> getAnalyticsData();

    boolean deleteProcessedData();

    /** Deletes the rows getAnalyticsData marked as in processing, as deleteProcessedData does. */
    default boolean deleteAll() {
        return deleteProcessedData();
    }

    void flushAnalytics();

    /** Deletes every queued analytics record: what flushAnalytics does. */
    default void clear() {
        flushAnalytics();
    }

    /** Queues the analytics an app reported, under its package, with the app's SDK version. */
    default boolean storeEvents(String packageName, byte[] data, int sdkVersion) {
        return queueAnalyticsData(packageName, data, sdkVersion);
    }
}
