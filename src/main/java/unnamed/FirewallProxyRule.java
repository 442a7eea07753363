/*
 * Holds one global proxy entry, a host and a port set by FirewallPolicy2.fromPolicy, plus its
 * owning policy.
 */
package unnamed;

public class FirewallProxyRule  {

    String host;

    final FirewallPolicy2 firewallPolicy;

    String port;

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public FirewallProxyRule(FirewallPolicy2 firewallPolicy2) {

        this.firewallPolicy = firewallPolicy2;
    }

}
