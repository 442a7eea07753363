package unnamed;

import android.content.Intent;

public interface NotificationController extends PendingIntentHandler {

    /**
     * Interface fields are implicitly public static final, so both tokens are built once at class
     * initialization.
     */
    String FIRST_TOKEN = CharCodeDecoder.decode(37, 83, 67, 84, 83, 37);
    String SECOND_TOKEN = CharCodeDecoder.decode(37, 83, 67, 68, 82, 67, 37);

    void showSplash();

    void handleNotification(Intent intent);

    void dismiss();

    void showError();

    void clearNotifications();

    void onRetry();

    void startUpdate();

    void stopUpdate();

    /** Reschedules the TEM data upload timer (see startUpdate). */
    default void refresh() {
        startUpdate();
    }

    /** Restarts collection and the initial upload (see stopUpdate). */
    default void reset() {
        stopUpdate();
    }

    /** The pending intent kept under the action (see getPendingIntent). */
    default android.app.PendingIntent getIntent(String action) {
        return getPendingIntent(action);
    }

    /** Restarts data collection with the new frequency (see reset). */
    default void resetCollection() {
        reset();
    }
}
