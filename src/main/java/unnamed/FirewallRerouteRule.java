package unnamed;

/**
 * One reroute entry, filled in by FirewallPolicy2.fromPolicy through package-private fields:
 * traffic for the destination host and port goes to the target host and port instead. Ports and
 * packageName may be null when their dicts lack the id.
 */
public class FirewallRerouteRule  {

    String hostOfDestination;

    String portForDestination;

    String hostOfTarget;

    String portForTarget;

    String packageName;

    NetworkInterfaceType networkInterface;

    final FirewallPolicy2 firewallPolicy;

    public String getHost() {
        return hostOfDestination;
    }

    public String getPort() {
        return portForDestination;
    }

    public String getTargetIp() {
        return hostOfTarget;
    }

    public String getTargetPort() {
        return portForTarget;
    }

    public String getPackageName() {
        return packageName;
    }

    public NetworkInterfaceType getNetworkInterface() {
        return networkInterface;
    }

    public FirewallRerouteRule(FirewallPolicy2 firewallPolicy2) {

        this.firewallPolicy = firewallPolicy2;
    }

}
