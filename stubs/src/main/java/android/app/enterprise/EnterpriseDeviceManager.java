package android.app.enterprise;

import android.content.Context;

/**
 * Stand-in for the vendor enterprise SDK's EnterpriseDeviceManager (the entry point to the policies) (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 */
public class EnterpriseDeviceManager {
    /** The SDK level this device reports. */
    public enum EnterpriseSdkVersion {
        ENTERPRISE_SDK_VERSION_5_5
    }

    private final Context context;

    public EnterpriseDeviceManager(Context context) {
        this.context = context;
    }

    public EnterpriseSdkVersion getEnterpriseSdkVer() {
        return EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_5;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return new ApplicationPolicy();
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return new RestrictionPolicy();
    }

    public PasswordPolicy getPasswordPolicy() {
        return new PasswordPolicy();
    }

    public SecurityPolicy getSecurityPolicy() {
        return new SecurityPolicy();
    }

    public LocationPolicy getLocationPolicy() {
        return new LocationPolicy(context);
    }

    public DateTimePolicy getDateTimePolicy() {
        return new DateTimePolicy(context);
    }

    public FirewallPolicy getFirewallPolicy() {
        return new FirewallPolicy();
    }

    public VpnPolicy getVpnPolicy() {
        return new VpnPolicy();
    }

    public WifiPolicy getWifiPolicy() {
        return new WifiPolicy();
    }

    public RoamingPolicy getRoamingPolicy() {
        return new RoamingPolicy();
    }

    public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
        return new PhoneRestrictionPolicy();
    }

    public EmailPolicy getEmailPolicy() {
        return new EmailPolicy();
    }

    public EmailAccountPolicy getEmailAccountPolicy() {
        return new EmailAccountPolicy();
    }

    public ExchangeAccountPolicy getExchangeAccountPolicy() {
        return new ExchangeAccountPolicy();
    }

    /** The agent can be removed as device administrator until a licensed call forbids it. */
    public boolean getAdminRemovable() {
        return true;
    }

    public boolean setAdminRemovable(boolean removable) {
        throw Licence.refused("setAdminRemovable");
    }

    public boolean setWallpaperChangeAllowed(boolean allowed) {
        throw Licence.refused("setWallpaperChangeAllowed");
    }

    public BluetoothPolicy getBluetoothPolicy() {
        return new BluetoothPolicy();
    }

    public BrowserPolicy getBrowserPolicy() {
        return new BrowserPolicy();
    }
}
