package unnamed;

/**
 * A VPN server as the engine knows it: display name, host (with an optional group path), the
 * profile it comes from, certificate and IPsec authentication settings.
 */
public class HostEntry {
    public String name;
    public String host;
    public String path;
    public String profileName;
    public AuthMode certAuthMode;
    public String certHashHex;
    public String certCommonName;
    public ConnectProtocol connectProtocol;
    public IPsecAuthMode ipsecAuthMode;
    public String ikeIdentity;
    public boolean isProfileImported;
}
