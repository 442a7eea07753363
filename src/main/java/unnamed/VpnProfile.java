package unnamed;

/**
 * A server entry of the imported VPN profile; isActive marks the one the profile selects.
 */
public class VpnProfile extends HostEntry {
    public boolean isActive;
}
