package unnamed;

/**
 * Read-only view of the data-protection state that the app's listeners are told about;
 * ReadOnlyPolicyState implements it.
 */
public interface Notifier {
    boolean isSecureViewerEnabled();

    boolean isBlockUseEnterpriseEnabled();

    boolean isDlpConfigured();

    boolean isCopyPasteDisabled();

    boolean isScreenShotsDisabled();

    boolean isPasswordEnforced();

    boolean isSecureBrowserConfigured();

    boolean isContactExportRestricted();

    boolean isMailAttachmentSharingRestricted();

    int getLevel();

    boolean isDlpPolicyFailed();

    ManagedAppState getActivePolicy();

    boolean isNativeMode();

    boolean isAvengerMode();

    boolean isDeviceOwner();

    /**
     * True while the device enrolls through the native work profile: the policy in force carries an
     * Android work policy, the device supports a work profile and the agent does not own the whole
     * device.
     */
    default boolean isEnrollmentPending() {
        com.zalrenex.maas360.android.control.ControlApplication app =
                com.zalrenex.maas360.android.control.ControlApplication.getInstance();
        return hasAndroidWorkPolicy() && app.getSyncScheduler().isSupported() && !isDeviceManaged();
    }

    /** True when the device enrolls through the work app: an Android work policy is in force and the device supports the work app. */
    default boolean isAppSetupDone() {
        return hasAndroidWorkPolicy()
                && com.zalrenex.maas360.android.control.ControlApplication.getInstance().getDeviceSettings().isSupported();
    }

    /** True when the data-protection policy blocks use of enterprise data: blockUseEnterprise. */
    default boolean isLocked() {
        return isBlockUseEnterpriseEnabled();
    }

    /** True when the agent owns the whole device. */
    default boolean isDeviceManaged() {
        return isDeviceOwner();
    }

    /** True when the policy set in force carries an Android work policy. */
    default boolean hasAndroidWorkPolicy() {
        DevicePolicies policies = com.zalrenex.maas360.android.control.ControlApplication.getInstance()
                .getDeviceRegistry().getPrimaryState();
        return policies != null && policies.getAndroidWorkPolicy() != null;
    }
}
