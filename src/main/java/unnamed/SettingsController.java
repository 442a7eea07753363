package unnamed;

/**
 * Enrollment branding: the corporate id, the brandable download and the enrollment state that
 * follows from it.
 */
public interface SettingsController extends PendingIntentHandler {
    boolean hasCorporateId();

    String getCorporateId();

    void updateCorporateId(String newCorporateId);

    void clearCorporateId();

    void startBrandableDownload(String instanceCentralUrl, String activationUrl);

    void onRootPropertiesReceived(boolean isRootPropertiesReceived, boolean isOnPremSetting);

    boolean isEnrollmentInProgress();

    boolean isAuthTypePending();

    boolean isEnrollmentBrandingDone();

    void clearEnrollmentState();

    /** Enrollment branding applies once a corporate id is known (from the campaign or on-prem). */
    default boolean isBrandingEnabled() {
        return hasCorporateId();
    }

    /** Branded texts and logo may be shown: the same condition as isBrandingEnabled. */
    default boolean isAuthenticated() {
        return isBrandingEnabled();
    }

    /** Drops the cached corporate id so that the next lookup reads the stored one again. */
    default void reloadBranding() {
        clearCorporateId();
    }

    /** The branding download ran to its end, successfully or not. */
    boolean isBrandingComplete();

    default boolean isBrandingInProgress() {
        return isEnrollmentInProgress();
    }
}
