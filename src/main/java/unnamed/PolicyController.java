package unnamed;

import android.content.Intent;

/**
 * The Knox container lifecycle as the intent handlers and policies drive it: licence, attestation,
 * creation, lock and unlock, selective wipe, container apps, the Exchange account and single
 * sign-on, with the keyed PendingIntent registry. KnoxContainerManager implements it.
 */
public interface PolicyController extends PendingIntentHandler {
    void validateLicenseKey();

    void handleLicenseValidationResult(Intent intent);

    void evaluateLicenseKey();

    void startAttestation();

    void handleAttestationDone(Intent intent);

    boolean createContainer();

    void handleContainerCreationResult(Intent intent);

    void setContainerStatus(KnoxContainerStatus knoxContainerStatus, String message);

    boolean removeContainer();

    void onContainerRemoveProgress();

    void onContainerRemovalResult();

    boolean lockContainer();

    void onContainerLocked();

    boolean unlockContainer(String actionId);

    boolean resetPasscode(String actionId);

    void onSelectiveWipeApplied();

    void revokeSelectiveWipe();

    void refreshSettingsInCompliance();

    void refreshSettingsOutOfCompliance();

    /**
     * Adds the Exchange account to the container; returns the container's account id.
     */
    long configureAccount();

    void evaluateContainerEmail();

    void removeAccount(String email, String userName, String domain, String server);

    void onExchangeAccountConfigured(String email, boolean added, long containerAccountId);

    void installPackage(String path, String uri, String packageId, String displayName, int tryCount, boolean isFromStore);

    void setPackageInstallResult(String uri, boolean result);

    void uninstallPackage(String uri, boolean isFromStore, String packageId, String displayName);

    void setPackageUninstallResult(String uri, boolean result);

    boolean startContainerApp(String packageName);

    void onSsoConfigured();

    void onSsoLogoDownloaded();

    void clearSsoSession();

    /** Opens the container app; false when it could not be opened (see startContainerApp). */
    default boolean isAppAllowed(String packageName) {
        return startContainerApp(packageName);
    }

    default boolean isAppEnabled(String packageName) {
        return startContainerApp(packageName);
    }
}
