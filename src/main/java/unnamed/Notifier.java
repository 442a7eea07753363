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
}
