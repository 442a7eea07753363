/*
 * Holds one exception to the block rules: host, port, port location and network interface, with no
 * package name. FirewallPolicy2.fromPolicy sets the fields directly, and each rule keeps its
 * owning policy.
 */
package unnamed;

public class FirewallExceptionRule  {

    String host;

    String port;

    PortLocation portLocation;

    NetworkInterfaceType networkInterface;

    final FirewallPolicy2 firewallPolicy;

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public PortLocation getPortLocation() {
        return portLocation;
    }

    public NetworkInterfaceType getNetworkInterface() {
        return networkInterface;
    }

    public FirewallExceptionRule(FirewallPolicy2 firewallPolicy2) {

        this.firewallPolicy = firewallPolicy2;
    }

}
