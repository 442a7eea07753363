package android.app.enterprise;

/**
 * Stand-in for the vendor enterprise SDK's VpnAdminProfile (a VPN profile to create) (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 */
public class VpnAdminProfile {
    public String profileName;
    public String serverName;
    public String vpnType;
    public String ipsecIdentifier;
    public String IPSecPreSharedKey;
    public String IPSecCaCertificate;
    public String IPSecUserCertificate;
    public String L2TPSecret;
    public boolean L2TPSecretEnable;
    public boolean PPTPEncryptionEnable;
}
