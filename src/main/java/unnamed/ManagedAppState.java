/*
 * Declares a managed app's enabled flag, auto-lock idle minutes, passcode rules (length, failures,
 * special characters, age, history) and AppPermissionMap.
 */
package unnamed;

/**
 * Interface for managed app information
 */
public interface ManagedAppState {
    public boolean isEnabled();
    public int getIdleTimeInMinBeforeAutoLock();
    public int getMinPasscodeLength();
    public int getNumberOfFailedAttempts();
    public int getNumberOfSpecialCharsRequired();
    public AppPermissionMap getSettings();

    public int getMaxPasscodeAgeInDays();
    public int getHistorySize();
}
