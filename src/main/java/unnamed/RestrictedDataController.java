/*
 * Answers clipboard, copy-paste, screenshot and notification restriction queries. While the
 * container app handler is disabled, the container policy handler or fixed defaults decide; while
 * it is enabled, the inherited DataProtectionPolicy answers. Log calls go to Logger3.logMessage.
 */
package unnamed;

public class RestrictedDataController extends DataProtectionPolicy implements CopyPasteChecker {
    @Override
    public void log(int priority, String tag, String message) {
        Logger3.logMessage(priority, tag, message);
    }

    @Override
    public boolean isClipboardBlocked() {
        // With the app handler disabled, the clipboard is reported as not blocked and the parent
        // policy is never consulted.
        if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) {
            return false;
        }
        return super.isClipboardBlocked();
    }

    @Override
    public boolean isDataProtectionRestrictCopyPaste() {
        // Disabled handler: the container's clipboard restriction decides; enabled handler: the
        // parent policy's rule applies.
        if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) {
            return ContainerContext.getInstance().getPolicyHandler().isClipboardRestricted();
        }
        return super.isDataProtectionRestrictCopyPaste();
    }

    @Override
    public boolean isScreenshotBlocked() {
        if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) {
            return ContainerContext.getInstance().getPolicyHandler().isScreenshotRestricted();
        }
        return super.isScreenshotBlocked();
    }

    @Override
    public String getBlockedMessage() {
        // Disabled handler yields an empty message instead of the parent's text.
        if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) {
            return "";
        }
        return super.getBlockedMessage();
    }

    @Override
    public boolean isNotifyOnBlock() {
        if (!ContainerContext.getInstance().getStatusHandler().getAppHandler().isEnabled()) {
            return ContainerContext.getInstance().getPolicyHandler().isNotifyRestricted();
        }
        return super.isClipboardBlocked();
    }
}
