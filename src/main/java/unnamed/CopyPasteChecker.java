package unnamed;

import com.zalrenex.maas360.copyblocker.ICopypasteRestrictChecker;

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
}
