package unnamed;

/**
 * Interface for managed app information
 */
public interface ManagedAppState {
    public boolean isEnabled();
    public boolean isAllowed(String packageName);
    public int getCountFor(String packageName);
    public PasscodeType getRecord(String packageName);
    public String getPolicyFor(String app);
    public AppPermissionMap getSettings();

    public int getTotalCount();
    public int getEnabledCount();
    public int getDisabledCount();
    public int getPendingCount();
    public int getInstalledCount();
    public int getBlockedCount();
}
