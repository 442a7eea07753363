/*
 * Holds one redirect exception, a host and a port set by FirewallPolicy2.fromPolicy, plus its
 * owning policy.
 */
package unnamed;

public class FirewallRedirectRule  {

    String host;

    final FirewallPolicy2 firewallPolicy;

    String port;

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public FirewallRedirectRule(FirewallPolicy2 firewallPolicy2) {

        this.firewallPolicy = firewallPolicy2;
    }

}
