package unnamed;

/**
 * Interface for app settings
 */
public interface AppSettings extends FeatureManager {
    public void setListener(Notifier notifier);
    public PendingIntentFactory getAlarmPolicy();

    /** The entitlements of the account: the AccountPolicy that getAccountInfo hands out. */
    default AccountPolicy getAccountPolicy() {
        return getAccountInfo();
    }

    /** The corporate network policy (detection and its servers): getAppSettingsGroup. */
    default CorporateNetworkPolicyView getCorporatePolicy() {
        return getAppSettingsGroup();
    }

    /** The device security section, whose mode is the time bomb day count. */
    default WorkplaceAccountStore getTimebombPolicy() {
        return getDataProtection();
    }

    /** Whether work waiting on the persona policy may go ahead: the flag getPolicy hands out. */
    default LockableFlag getHoldModeState() {
        return getPolicy();
    }

    /** The device's network state, as the network monitor sees it. */
    default BooleanStateListener getNetworkState() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getNetworkMonitor();
    }

    /** The app configurations the persona policy lists: the store getContainerSettings hands out. */
    default CertificateStore getAppConfigStore() {
        return getContainerSettings();
    }

    default SettingsExtension getEmailSettings() {
        return getRestrictionSettings();
    }

    interface SecureEmailFeature {
        boolean isEnabled();
    }

    /** Secure email (enterprise DLP) is part of the customer's entitlements. */
    default SecureEmailFeature getSecureEmailFeature() {
        return () -> getAccountInfo().isSecureEmailEnabled();
    }

    /** The secure email account: its address and configuration status. */
    default SettingsExtension getEmailAccountState() {
        return getRestrictionSettings();
    }

    default KnoxContainerState getContainerState() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getContainerState();
    }

    /** Uploading over SMS when off the data network. */
    interface SmsOtaSettings {
        boolean isEnabled();
    }

    /** How often location lists may be uploaded, -1 when no interval is set. */
    interface UploadIntervalSettings {
        int getInterval();
    }

    /** No policy section of this agent turns SMS uploads on, so they read as off. */
    default SmsOtaSettings getSmsOtaSettings() {
        return () -> false;
    }

    /** The location collection interval of the policy set in force, in milliseconds. */
    default UploadIntervalSettings getUploadIntervalSettings() {
        return () -> {
            DevicePolicies policies = com.zalrenex.maas360.android.control.ControlApplication.getInstance()
                    .getDeviceRegistry().getPrimaryState();
            DeviceStatus status = policies != null ? policies.getDeviceAdminPolicy() : null;
            return status != null ? (int) status.getLocDataCollectionMillis() : -1;
        };
    }

    /** The account's catalog profile: an enterprise profile runs the new app catalog. */
    interface CatalogProfile {
        boolean isEnterprise();
    }

    default CatalogProfile getProfile() {
        return () -> getAccountInfo().isNewCatalogEnabled();
    }

    /** How the device is enrolled. */
    interface EnrollmentInfo {
        boolean isMdmManaged();
    }

    default EnrollmentInfo getDeviceInfo() {
        return EnrollmentHelper::isMdmMode;
    }

    /** The products of the account, as its entitlements tell them. */
    default AccountPolicy getProductDetails() {
        return getAccountInfo();
    }

    /** The device security section of the persona policy (ProfilePolicy's store for it). */
    VersionPolicy getWorkplaceAccountView();

    /** The device security section, which carries the inactivity timebomb's day count. */
    default VersionPolicy getDeviceSecurityHelper() {
        return getWorkplaceAccountView();
    }

    /** The secure email settings extension: getRestrictionSettings. */
    default SettingsExtension getSettingsExtension() {
        return getRestrictionSettings();
    }

    /** The account's app catalog switches: isEnabled tells whether the catalog is on. */
    default AppCatalogSettings getFeatureFlags() {
        return getAccountInfo();
    }
}
