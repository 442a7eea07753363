package unnamed;

import com.zalrenex.maas360.copyblocker.ICopypasteRestrictChecker;

import java.util.List;
import java.util.Set;

/**
 * Joins the restriction checker and the settings view, and reads the data protection payload
 * under the names the IPC service gives its settings (the payload key each one comes from is
 * named in DataProtectionPolicy.applyPayload).
 */
public interface CopyPasteChecker extends ICopypasteRestrictChecker, CopyPasteSettings {

    /** "disablePrint". */
    default boolean isPrintRestricted() {
        return isCopyEnabled();
    }

    /** "disableScreenshot". */
    default boolean isScreenCaptureRestricted() {
        return isScreenshotBlocked();
    }

    /** "disableExport": data may not be shared out of the workplace apps. */
    default boolean isShareRestricted() {
        return isClipboardBlocked();
    }

    /** "publicShareUrlSetting": how documents may be shared. */
    default CopyPasteRestriction getDocsSharingMode() {
        return getRestriction();
    }

    /** "whitelistedApps": the apps that data may be shared with. */
    default Set<String> getShareableApps() {
        return getExceptionList();
    }

    /** "disableScreenshot": screen recording is restricted with screenshots. */
    default boolean isScreenRecordingRestricted() {
        return isScreenshotBlocked();
    }

    default boolean isScreenshotDisabled() {
        return isScreenshotBlocked();
    }

    // The rest of the data protection payload, as DataProtectionPolicy reads it.

    /** "secureDocServices". */
    List<String> getNonStorageServices();

    /** "openWithAndroidApps", comma-separated. */
    String getReceivingApps();

    String getAccountType();

    /** No data protection payload was applied. */
    boolean isDataProtectionDisabled();

    Set<String> getWhitelistedContacts();

    boolean isEmailCopyOutAllowed();

    boolean isEmailCopyInAllowed();

    boolean isSystemSharingEnabled();

    boolean isShareSheetEnabled();

    boolean isBackupRestricted();

    boolean isDocsEmailAllowed();

    boolean isDocsOfflineAllowed();

    /** Contacts may not be exported from the secure mail (the email section's "restrictContactExport"). */
    default boolean isContactsExportRestricted() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
                .getRestrictionSettings().isRestrictContactExport();
    }
}
