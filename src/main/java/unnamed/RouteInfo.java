package unnamed;

/**
 * A route of the tunnel: network address and subnet mask.
 */
public class RouteInfo {
    public String network;
    public String subnet;
}
