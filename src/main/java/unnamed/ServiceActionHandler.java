package unnamed;

import android.content.Intent;

/**
 * Lifecycle calls come in pairs: register/unregister, start/stop, enable/disable and
 * acquire/release.
 */
public interface ServiceActionHandler extends PendingIntentHandler {

    void register();

    void onIntentReceived(Intent event);

    void unregister();

    void onIntentDismissed(Intent event);

    void startService();

    void onIntentCompleted(Intent event);

    void stopService();

    void onIntentFailed(Intent event);

    void resetState();

    void pause();

    void resume();

    void enableAlarm();

    void disableAlarm();

    boolean isScheduled();

    void acquireLock();

    void releaseLock();

    boolean isLocked();

    /** Clears the registration-in-progress flags (DeviceRegistrationController). */
    void onAppReset();

    /** Deregisters and wipes the device. */
    void resetState2();

    /** Whether push notifications go over MQTT: what isLocked tells. */
    default boolean isEnabled() {
        return isLocked();
    }

    /** Drops the in-progress flags, so that a new registration is not skipped. */
    default void detach() {
        onAppReset();
    }
}
