package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;

/**
 * The work app (Avenger) administrator that ControlApplication.getMessageBroker hands out: it
 * starts and tracks the configuration of the work app, queues the work-profile steps (policies,
 * lock, wipe, ActiveSync), and reports the configuration state.
 */
public interface DeviceSettings {
    void startConfiguration();

    void onConfigurationSuccess();

    void onPackageAdded(Intent intent);

    void wipe();

    void applyPolicies();

    void onAvengerServiceConnected();

    void clearConfigurationAndDeregister();

    boolean isSupported();

    boolean needsConfiguration();

    boolean isConfigured();

    void lock();

    void onWorkAccountConfigured();

    void onConfigurationFailed(int reason);

    void showConfigurationFailed(String errorMessage);

    void handleActiveSync(boolean configure, UserCert cert);

    void wipeOldActiveSync();

    void clearActiveSync();

    void installCert(UserCert cert);

    boolean isAvengerEnabled();

    boolean changePasscode(String newPasscode);

    boolean isConfiguring();

    default boolean isAvengerConfigured() {
        return isConfigured();
    }

    /** True once the work app is set up. */
    default boolean isWorkAppSetup() {
        return isConfigured();
    }

    /** Reports a failed configuration to the user with the given message. */
    default void setConfigurationError(String errorMessage) {
        showConfigurationFailed(errorMessage);
    }

    default boolean isAvengerProvisionPending() {
        return isConfiguring();
    }

    default void showMessage(String errorMessage) {
        showConfigurationFailed(errorMessage);
    }

    /** Configures (true) or evaluates (false) ActiveSync with the certificate: handleActiveSync. */
    default void configureCertificate(boolean configure, UserCert cert) {
        handleActiveSync(configure, cert);
    }

    default void install(UserCert cert) {
        installCert(cert);
    }

    /** The work profile is in use once the work app is configured. */
    default boolean isEnabled() {
        return isConfigured();
    }

    default boolean isConfigurationInProgress() {
        return isConfiguring();
    }
}
