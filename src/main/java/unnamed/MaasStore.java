package unnamed;

/**
 * The persona policy's applied flag; its members are defaults, so any LockableFlag
 * implementation fits here.
 */
public interface MaasStore extends LockableFlag {


    /** The licence counts as held while its data can be read. */
    default boolean isLicensed() {
        return isReadable();
    }

    /** The licence is active: held (see isLicensed). */
    default boolean isActive() {
        return isLicensed();
    }

    /** Sets or clears the applied flag (see setLocked). */
    default void setEnabled(boolean enabled) {
        setLocked(enabled);
    }

    /** Clears the applied flag at the start of a session (see unlock2). */
    default void clear() {
        unlock2();
    }

    /** The client data (licence) has been received (see isLicensed). */
    default boolean hasClientData() {
        return isLicensed();
    }

    /** Policy information can be reported once the persona policy is applied. */
    default boolean isPolicyInfoAvailable() {
        return isEnabled();
    }

    /** The persona policy lets copied data through (its data protection allows copy and paste). */
    default boolean isSharedClipboardAllowed() {
        return !com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
                .getCopyPasteChecker().isDataProtectionRestrictCopyPaste();
    }

    /** The persona policy is in force (see isEnabled). */
    default boolean isPolicyEnforced() {
        return isEnabled();
    }
}
