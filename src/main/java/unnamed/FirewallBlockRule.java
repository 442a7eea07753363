/*
 * Holds one firewall block rule: host, port, port location, package name and network interface.
 * FirewallPolicy2.fromPolicy fills these package-private fields, and the getters expose them
 * read-only. The constructor records the owning policy.
 */
package unnamed;

public class FirewallBlockRule  {

    String host;

    final FirewallPolicy2 firewallPolicy;

    String port;

    PortLocation portLocation;

    String packageName;

    NetworkInterfaceType networkInterface;

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public PortLocation getPortLocation() {
        return portLocation;
    }

    public String getPackageName() {
        return packageName;
    }

    public NetworkInterfaceType getNetworkInterface() {
        return networkInterface;
    }

    public FirewallBlockRule(FirewallPolicy2 firewallPolicy2) {

        this.firewallPolicy = firewallPolicy2;
    }

}
