package unnamed;

import android.content.Intent;

/**
 * The heartbeat service: heartbeat and MDM (action sync) requests and their results, action
 * results, auth token refresh, and the scheduling of the periodic heartbeats.
 */
public interface ReceiverController extends PendingIntentHandler {
    void heartbeatIfDue();

    void sendHeartbeatRequest();

    void sendMdmRequest();

    void sendActionResults();

    void onHeartbeatComplete(Intent intent);

    void onMdmComplete(Intent intent);

    void onActionResponseComplete(Intent intent);

    void resetService();

    void onActionIntent(Intent intent);

    void resetProdTimestamps(Intent intent);

    void scheduleHeartbeats(boolean onNetworkChange);

    void ensureScheduledTasks();

    void refreshDeviceAuth();

    void forwardIntent(Intent intent);

    /** Sends the results of the actions run so far: sendActionResults. */
    default void handleResponse() {
        sendActionResults();
    }

    /** Schedules the heartbeats again with the current frequency (see scheduleHeartbeats). */
    default void setEnabled(boolean onNetworkChange) {
        scheduleHeartbeats(onNetworkChange);
    }
}
