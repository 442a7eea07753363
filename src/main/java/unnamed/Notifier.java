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

    // The MDM policy's flags under the names the persona policy sections use when they fall back
    // to it.

    default boolean isClipboardRestricted() {
        return isCopyPasteDisabled();
    }

    /** Blocked copies are notified while copy and paste is disabled. */
    default boolean isNotifyRestricted() {
        return isCopyPasteDisabled();
    }

    default boolean isScreenshotRestricted() {
        return isScreenShotsDisabled();
    }

    default boolean isBrowserAllowed() {
        return isSecureBrowserConfigured();
    }

    default boolean isSecureViewerAllowed() {
        return isSecureViewerEnabled();
    }

    /** Secure email is configured by the DLP policy. */
    default boolean isSecureEmailAllowed() {
        return isDlpConfigured();
    }

    default boolean isEmailEnabled() {
        return isDlpConfigured();
    }

    /** Mail attachments may not be shared (see isMailAttachmentSharingRestricted). */
    default boolean isSharingRestricted() {
        return isMailAttachmentSharingRestricted();
    }

    /** Contact export is restricted (see isContactExportRestricted). */
    default boolean isActive() {
        return isContactExportRestricted();
    }

    // The persona policy's sections, which the secure email bundles read through this handler.

    default SettingsExtension getSettingsExtension() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
                .getRestrictionSettings();
    }

    default AccountPolicy getAccountPolicy() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
                .getAccountInfo();
    }

    default CopyPasteChecker getCopyPasteChecker() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
                .getCopyPasteChecker();
    }
}
