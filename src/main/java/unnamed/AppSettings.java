package unnamed;

/**
 * Interface for app settings
 */
public interface AppSettings extends FeatureManager {
    public void setListener(Notifier notifier);
    public PendingIntentFactory getAlarmPolicy();

    /** The entitlements of the account: the AccountPolicy that getAccountInfo hands out. */
    default AccountPolicy getAccountPolicy() {
        return getAccountInfo();
    }
}
