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
}
