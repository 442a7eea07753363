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

    /** The corporate network policy (detection and its servers): getAppSettingsGroup. */
    default CorporateNetworkPolicyView getCorporatePolicy() {
        return getAppSettingsGroup();
    }

    /** The device security section, whose mode is the time bomb day count. */
    default WorkplaceAccountStore getTimebombPolicy() {
        return getDataProtection();
    }

    /** Whether work waiting on the persona policy may go ahead: the flag getPolicy hands out. */
    default LockableFlag getHoldModeState() {
        return getPolicy();
    }

    /** The device's network state, as the network monitor sees it. */
    default BooleanStateListener getNetworkState() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getNetworkMonitor();
    }

    default SettingsExtension getEmailSettings() {
        return getRestrictionSettings();
    }
}
