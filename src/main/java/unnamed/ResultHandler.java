package unnamed;

import android.os.Bundle;

/**
 * Receives a result Bundle and exposes server, user, corp and device identifiers.
 */
public interface ResultHandler extends PendingIntentHandler {

    void onResultReceived(Bundle data);

    boolean isReady();

    void begin();

    void finish();

    String getServerUrl();

    String getUserName();

    String getCorpId();

    String getDeviceCsn();

    /** True once no device admin of this app is left active. */
    boolean isCleanupDone();

    /* The names the UMC bulk enrollment handler and the remove-control path use. */
    /** Stores the enrollment payload and secret that the UMC agent sent: onResultReceived. */
    default void saveBulkEnrollmentData(Bundle data) {
        onResultReceived(data);
    }

    /** Whether the device was enrolled through UMC bulk enrollment: isReady. */
    default boolean isEnforced() {
        return isReady();
    }

    /** Hands the device back to UMC (its UNENROLL broadcast): finish. */
    default void revoke() {
        finish();
    }

    /** Whether the bulk enrollment data is there, the device ownership with it. */
    default boolean isOwnershipSet() {
        return isReady();
    }

    /** The device ownership that the bulk enrollment data gives (see getServerUrl). */
    default String getOwnership() {
        return getServerUrl();
    }

    /** The device enrolls with the Knox (UMC) bulk enrollment data (see isReady). */
    default boolean isBulkEnrollmentMode() {
        return isReady();
    }

    /** The Knox bulk enrollment data names the user, so the user name row is shown. */
    default boolean isUserNameShown() {
        return isReady();
    }
}
