/*
 * Read-only view of copy/paste and screenshot settings: block flags, blocked-message text, allowed
 * and blocked app lists, restriction level and the exception set.
 */
package unnamed;

import java.util.List;
import java.util.Set;

public interface CopyPasteSettings extends PolicyBase {
    boolean isClipboardBlocked();
    boolean isScreenshotBlocked();
    String getBlockedMessage();
    boolean isNotifyOnBlock();
    List<String> getAllowedApps();
    List<String> getBlockedApps();
    String getPolicyName();
    boolean isCopyEnabled();
    boolean isRestrictedForUnmanaged();
    boolean isDataProtectionRestrictCopyPaste();
    CopyPasteRestriction getRestriction();
    boolean isAllowCopyToManagedApps();
    String getTargetApp();
    boolean isAllowShare();
    boolean isAllowPaste();
    boolean isAllowOutgoing();
    boolean isAllowIncoming();
    Set<String> getExceptionList();
}
