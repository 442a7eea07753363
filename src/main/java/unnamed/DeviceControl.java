/*
 * Declares what a device-control back end must provide: enable, disable, wipe, lock and unlock,
 * policy application, permission checks, and accessors for its policy helpers. Each default method
 * only forwards to one abstract method here or to one inherited from PendingIntentHandler. An
 * implementer therefore only supplies the abstract methods. The interface also publishes a fixed
 * set of intent action strings.
 */
package unnamed;

import android.app.PendingIntent;
import android.app.enterprise.EnterpriseDeviceManager;

import java.util.HashSet;
import java.util.Set;

public interface DeviceControl extends PendingIntentHandler {

    public abstract void enable();

    public abstract void disable();

    public abstract void wipe();

    public abstract void lock();

    public abstract void unlock();

    public abstract String getName();

    /**
     * The enterprise SDK version, which getName gives.
     */
    default String getVersion() {
        return getName();
    }

    /**
     * Forwards two levels deep: getVersionString calls getVersion, which by default returns
     * getName, so overriding either one changes this result.
     */
    default String getVersionString() {
        return getVersion();
    }

    public abstract void applyPolicy(String packageName, ControlAction action, boolean flag);

    public abstract boolean checkPermission(ControlCommand command);

    public abstract EnterpriseDeviceManager getEnterpriseManager();

    public abstract CameraPolicyHelper getDeviceAdmin();

    public abstract DevicePolicyHelper getRestrictions();

    public abstract KioskModePolicy getSecurity();

    public abstract RoamingPhonePolicy getWifi();

    public abstract EnterprisePolicyController getBluetooth();

    public abstract SecurityPolicyWrapper getLocation();

    public abstract WifiPolicyHelper getNetwork();

    public abstract GenericEmailManager getAppControl();

    public abstract ExchangeEmailManager getCertificates();

    public abstract FirewallManager getKnox();

    public abstract KnoxPolicy2 getStorage();

    public abstract ApplicationPolicyHelper getPolicyManager();

    public abstract void startService();


    /**
     * Double-brace initialization builds an anonymous HashSet subclass holding these 18 action
     * strings. The field is final but the set stays mutable, so add or remove calls elsewhere
     * would change its contents.
     */
    public static final Set<String> intentActions = new HashSet<String>() {
        {
            add("INSTALL_PACKAGE_INTENT");
            add("UNINSTALL_PACKAGE_INTENT");
            add("BLOCK_APPS");
            add("UNBLOCK_APPS");
            add("BLACKLIST_APPS");
            add("BLACKLIST_APP_IDS_EXTRA");
            add("REMOVE_INSTALLED_CERTS");
            add("START_GPS_INTENT");
            add("STOP_GPS_INTENT");
            add("DISABLE_REMOVE_ADMINS");
            add("ENABLE_REMOVE_ADMINS");
            add("CLEANUP_ON_REMOVE_MDM_CONTROL");
            add("INSTALL_CERTS_INTENT");
            add("ENABLE_PERSISTENT_SERVICE");
            add("DISABLE_PERSISTENT_SERVICE");
            add("REMOVE_SINGLE_APP");
            add("startApplication.intentAction.START_APP");
            add("com.zalrenex.maas360.android.control.enableAndRemoveDeviceAdmins");
        }
    };

    /** Keeps the pending intent under its key, so that it can be cancelled later. */
    default void storePendingIntent(String key, PendingIntent pendingIntent) {
        // putPendingIntent is not declared here, so it comes from PendingIntentHandler.
        putPendingIntent(key, pendingIntent);
    }

    default EnterpriseDeviceManager getEnterpriseDeviceManager() {
        return getEnterpriseManager();
    }

    /** The generic email account client of the SDK: the manager getAppControl hands out. */
    default GenericEmailManager getEmailClient() {
        return getAppControl();
    }

    /** The handler stops: the pending intents it set are cancelled. */
    default void uninitialize() {
        // cancelAll is also inherited, so what gets cancelled depends on the implementer.
        cancelAll();
    }
}
