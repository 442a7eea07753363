package unnamed;

/**
 * Interface for app settings
 */
public interface AppSettings extends FeatureManager {
    public void setListener(Notifier notifier);
    public PendingIntentFactory getAlarmPolicy();
    public void loadStoredPolicy();
}
