package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfiguration;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Provisioning hooks covering certificates, DPC configuration, tokens and status, plus the keyed
 * PendingIntent registry.
 */
public interface ProvisioningListener extends PendingIntentHandler {
    void clearPolicies();

    String getGsfAndroidId(Context context);

    /** The Android ID the device reports for Android for Work: the GSF Android ID. */
    default String getWorkTypeValue(Context context) {
        return getGsfAndroidId(context);
    }

    void installCert(UserCert userCert);

    void applyAppConfiguration(DPCAppConfiguration configuration);

    /**
     * Sets the restrictions of the app packageName; an empty Bundle clears them.
     */
    void setApplicationRestrictions(String packageName, Bundle restrictions);

    void grantCertAccess(String packageName, String alias);

    boolean isProvisioned();

    /**
     * Installs a private key and its certificate under alias; returns whether it succeeded.
     */
    boolean installKeyPair(PrivateKey privateKey, Certificate certificate, String alias);

    Intent getProvisioningIntent();

    boolean isAppAllowed(String packageName);

    boolean isDeviceSupported();

    boolean isAppInstalled(String packageName);

    boolean isSupported();

    boolean isLocked();

    /**
     * applyPolicies returns a concrete ArrayList, while getPolicyParams returns a List.
     */
    ArrayList<UIPolicyParam> applyPolicies();

    List<UIPolicyParam> getPolicyParams();

    void startProvisioning();

    void configureWorkAccount();

    void removeWorkAccount();

    void applyAppRestrictions();

    void resume();

    void updateApps();

    void removeCerts();

    ConfigStatus getActiveSyncConfigStatus();

    void refresh();

    String getConfigurationState();

    void lockDevice();

    void unlockDevice();

    void suspend();

    boolean isConfigured();

    void verifyGoogleUser();

    void onVerifyGoogleUserResult(Intent intent);

    void createGoogleAccount(Intent intent);

    void onCreateGoogleAccountResult(Intent intent);

    void onCreateGoogleAccountRequestFailed();

    void onCreateGoogleAccountFailed(Intent intent);

    void setEnrollmentState(String state);

    void handleActiveSync(boolean installCert, UserCert userCert);

    void showEmailCredentials();

    void setEnabled(boolean enabled);

    void onPackageAdded(Intent intent);

    boolean needsConfiguration();

    void removeProfile();

    /** Applies a stored app configuration again, e.g. one that failed while the secure database was not ready. */
    default void retryConfig(DPCAppConfiguration configuration) {
        applyAppConfiguration(configuration);
    }

    /** Takes back the configuration of the app packageName by setting the given (empty) restrictions. */
    default void removeConfig(String packageName, Bundle restrictions) {
        setApplicationRestrictions(packageName, restrictions);
    }

    default ConfigStatus getActiveSyncConfigurationStatus() {
        return getActiveSyncConfigStatus();
    }

    /** True when the work profile is set up, i.e. this app owns the profile. */
    default boolean isWorkProfileSetup() {
        return isConfigured();
    }

    /** The work profile is not set up yet. */
    default boolean isProfileOwnerPending() {
        return !isConfigured();
    }

    default void enableWorkProfile() {
        startProvisioning();
    }

    default boolean isGoogleAccountConfigured() {
        return isProvisioned();
    }

    /** Whether the ActiveSync mail app (the work PIM app) is enabled on the device. */
    boolean isActiveSyncEnabled();

    /** Native (device or profile owner) management is active. */
    default boolean isNativeActive() {
        return isConfigured();
    }

    /** Native management is active, so its corporate settings are enforced during enrollment. */
    default boolean isEnforced() {
        return isConfigured();
    }

    default ConfigStatus getActiveSyncStatus() {
        return getActiveSyncConfigStatus();
    }

    /** The configured Exchange account's name, shown once ActiveSync is configured. */
    default String getStatusMessage() {
        return getConfigurationState();
    }

    /** Whether the CA certificate (Base64 SHA-1) of this account is installed. */
    default boolean isAccountEnabled(String certSha1) {
        return isAppAllowed(certSha1);
    }

    /* The device actions that the MDM action handler runs through the native DPC. */
    /** Installs the agent from the given download URL and checksum: programmer-mode provisioning. */
    void installApp(String appUrl, String appCrc);

    /** Sets the device password through the DPC's device policy manager. */
    boolean resetPassword(String newPassword);

    /** Applies the DPC policies again. */
    default void syncDeviceState() {
        applyPolicies();
    }

    /** Wipes what the DPC manages (the work profile, or the device as device owner). */
    default void wipeDevice() {
        removeProfile();
    }

    default void applyConfiguration(DPCAppConfiguration configuration) {
        applyAppConfiguration(configuration);
    }

    default void handleCertificate(boolean installCert, UserCert userCert) {
        handleActiveSync(installCert, userCert);
    }

    default void install(UserCert userCert) {
        installCert(userCert);
    }

    /** How the ActiveSync (work mail) configuration stands. */
    default ConfigStatus getCertStatus() {
        return getActiveSyncConfigStatus();
    }

    default ConfigStatus getWorkMailConfigStatus() {
        return getActiveSyncConfigStatus();
    }

    /** The Android work policy's parameters, for the compliance screen. */
    default List<UIPolicyParam> getAndroidWorkParams() {
        return getPolicyParams();
    }
}
