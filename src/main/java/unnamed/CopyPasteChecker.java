package unnamed;

import com.zalrenex.maas360.copyblocker.ICopypasteRestrictChecker;

/**
 * Adds no members; it only joins the restriction checker and the settings view.
 */
public interface CopyPasteChecker extends ICopypasteRestrictChecker, CopyPasteSettings {

    /** Screen recording is restricted with screenshots (see isScreenshotBlocked). */
    default boolean isScreenRecordingRestricted() {
        return isScreenshotBlocked();
    }

    default boolean isScreenshotDisabled() {
        return isScreenshotBlocked();
    }
}
