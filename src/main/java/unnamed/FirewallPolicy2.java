/*
 * Builds a firewall policy snapshot from a PolicyBundle: fromPolicy reads one on/off item per rule
 * category and, for each enabled category, assembles rule objects by matching the same config id
 * across several per-field dictionaries. The result holds five category flags, an overall
 * restrictions flag, the policy name and one list per category, and callers read them through the
 * getters. The two parse helpers turn blank enum strings into ALL and otherwise need an exact
 * constant name. toString hands the whole object to KeyValueSerializer.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Instances are filled only by fromPolicy here; the default constructor leaves every flag false
 * and every list null.
 */
public class FirewallPolicy2 implements IntentFactory {

    /**
     * Set from configureFirewallRestrictions alone and has no rule list of its own; stays false
     * when that item is absent.
     */
    private boolean firewallRestrictionsEnabled;

    private boolean blockRulesEnabled;

    private boolean exceptionRulesEnabled;

    private boolean rerouteRulesEnabled;

    private boolean proxyRulesEnabled;

    private boolean redirectRulesEnabled;

    /**
     * The rule lists are package-private and stay null unless their category flag parsed as true;
     * an enabled category with no ids gives an empty list rather than null.
     */
    List<FirewallBlockRule> blockRules;

    List<FirewallExceptionRule> exceptionRules;

    List<FirewallRerouteRule> rerouteRules;

    List<FirewallProxyRule> proxyRules;

    List<FirewallRedirectRule> redirectRules;

    private String policyName;

    @Override
    public Intent createIntent(UIPolicyParam uiPolicyParam) {
        return null;
    }

    @Override
    public String toString() {
        // The text form depends entirely on KeyValueSerializer, so adding fields here may change
        // this output.
        return new KeyValueSerializer().serialize(this);
    }

    /**
     * The five category sections run independently: a missing item leaves its flag false and its
     * list null without affecting the other sections. An unknown port location or network
     * interface name throws out of this method, so no policy is returned at all.
     */
    public static FirewallPolicy2 fromPolicy(PolicyBundle policy) {
        FirewallPolicy2 firewallPolicy = new FirewallPolicy2();
        firewallPolicy.policyName = policy.getName();
        ConfigSettings configSettings = policy.getParams();

        ConfigItem2 configureFirewallRestrictions = configSettings.getItem("configureFirewallRestrictions");
        if (configureFirewallRestrictions != null) {
            // Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" gives
            // true while "yes", "1" or a null value give false.
            firewallPolicy.firewallRestrictionsEnabled = Boolean.parseBoolean(configureFirewallRestrictions.value);
        }

        ConfigItem2 configureFirewallBlockRules = configSettings.getItem("configureFirewallBlockRules");
        if (configureFirewallBlockRules != null) {
            firewallPolicy.blockRulesEnabled = Boolean.parseBoolean(configureFirewallBlockRules.value);

            if (firewallPolicy.blockRulesEnabled) {
                firewallPolicy.blockRules = new ArrayList<>();
                ConfigDict hostDict = configSettings.getDictionary("configureFirewallBlockRulesHostName");
                ConfigDict portDict = configSettings.getDictionary("configureFirewallBlockRulesPort");
                ConfigDict packageNameDict = configSettings.getDictionary("configureFirewallBlockRulesPackageName");
                ConfigDict portLocationDict = configSettings.getDictionary("configureFirewallBlockRulesPortLocation");
                ConfigDict networkInterfaceDict = configSettings.getDictionary("configureFirewallBlockRulesNetworkInterface");

                // The host dictionary decides which rules exist; an id present only in another
                // dictionary is ignored. For example, host {a: "x.com", b: "y.com"} with port {a:
                // "80"} gives two rules, and rule b has a null port. Rule order follows the key
                // set's iteration order.
                for (String configId : hostDict.entries.keySet()) {
                    // Each rule is built with a reference back to this policy.
                    FirewallBlockRule firewallBlockRule = new FirewallBlockRule(Objects.requireNonNull(firewallPolicy));
                    firewallBlockRule.host = hostDict.entries.get(configId);
                    firewallBlockRule.packageName = packageNameDict.entries.get(configId);
                    firewallBlockRule.port = portDict.entries.get(configId);
                    // A blank location gives ALL; any other value must be a constant name, such
                    // as "LOCAL_PORT", not the short value "local", or the parse throws.
                    firewallBlockRule.portLocation = parsePortLocation(portLocationDict.entries.get(configId));
                    // A missing interface entry is null, which parseNetworkInterface also maps to
                    // ALL.
                    firewallBlockRule.networkInterface = parseNetworkInterface(networkInterfaceDict.entries.get(configId));
                    firewallPolicy.blockRules.add(firewallBlockRule);
                }

            }
        }

        ConfigItem2 configureExceptionToBlockRules = configSettings.getItem("configureExceptionToBlockRules");
        if (configureExceptionToBlockRules != null) {
            firewallPolicy.exceptionRulesEnabled = Boolean.parseBoolean(configureExceptionToBlockRules.value);

            if (firewallPolicy.exceptionRulesEnabled) {
                firewallPolicy.exceptionRules = new ArrayList<>();
                ConfigDict hostDict = configSettings.getDictionary("configureExceptionToBlockRulesHostName");
                ConfigDict portDict = configSettings.getDictionary("configureExceptionToBlockRulesPort");
                ConfigDict portLocationDict = configSettings.getDictionary("configureExceptionToBlockRulesPortLocation");
                ConfigDict networkInterfaceDict = configSettings.getDictionary("configureExceptionToBlockRulesNetworkInterface");

                // Exception rules carry no package name, unlike block rules, and hosts again drive
                // which ids become rules.
                for (String configId : hostDict.entries.keySet()) {
                    FirewallExceptionRule firewallBlockRule = new FirewallExceptionRule(Objects.requireNonNull(firewallPolicy));
                    firewallBlockRule.host = hostDict.entries.get(configId);
                    firewallBlockRule.port = portDict.entries.get(configId);
                    // As with block rules, a blank port location gives ALL.
                    firewallBlockRule.portLocation = parsePortLocation(portLocationDict.entries.get(configId));
                    firewallBlockRule.networkInterface = parseNetworkInterface(networkInterfaceDict.entries.get(configId));
                    firewallPolicy.exceptionRules.add(firewallBlockRule);
                }
            }
        }

        ConfigItem2 configureRerouteRules = configSettings.getItem("configureRerouteRules");
        if (configureRerouteRules != null) {
            firewallPolicy.rerouteRulesEnabled = Boolean.parseBoolean(configureRerouteRules.value);

            if (firewallPolicy.rerouteRulesEnabled) {
                firewallPolicy.rerouteRules = new ArrayList<>();
                ConfigDict hostOfTargetDict = configSettings.getDictionary("hostNameofTarget");
                ConfigDict portForTargetDict = configSettings.getDictionary("portForTarget");
                ConfigDict hostOfDestinationDict = configSettings.getDictionary("hostNameOfDestination");
                ConfigDict portForDestinationDict = configSettings.getDictionary("portForDestination");

                ConfigDict packageNameDict = configSettings.getDictionary("configureRerouteRulesPackageName");
                ConfigDict networkInterfaceDict = configSettings.getDictionary("configureRerouteRulesNetworkInterface");

                // Rules are keyed by the target host; destination host and port, package name and
                // interface come from matching ids and are null when absent. No port location is
                // read for reroute rules.
                for (String configId : hostOfTargetDict.entries.keySet()) {
                    FirewallRerouteRule firewallBlockRule = new FirewallRerouteRule(Objects.requireNonNull(firewallPolicy));
                    firewallBlockRule.hostOfDestination = hostOfDestinationDict.entries.get(configId);
                    firewallBlockRule.portForDestination = portForDestinationDict.entries.get(configId);
                    firewallBlockRule.hostOfTarget = hostOfTargetDict.entries.get(configId);
                    firewallBlockRule.portForTarget = portForTargetDict.entries.get(configId);
                    firewallBlockRule.networkInterface = parseNetworkInterface(networkInterfaceDict.entries.get(configId));
                    firewallBlockRule.packageName = packageNameDict.entries.get(configId);
                    firewallPolicy.rerouteRules.add(firewallBlockRule);
                }
            }
        }

        ConfigItem2 configureGlobalProxy = configSettings.getItem("configureGlobalProxy");
        if (configureGlobalProxy != null) {
            firewallPolicy.proxyRulesEnabled = Boolean.parseBoolean(configureGlobalProxy.value);

            if (firewallPolicy.proxyRulesEnabled) {
                firewallPolicy.proxyRules = new ArrayList<>();
                ConfigDict proxyIpDict = configSettings.getDictionary("proxyServerIpAdd");
                ConfigDict proxyPortDict = configSettings.getDictionary("proxyServerPort");

                // Unlike the other categories, proxy rules are driven by the port dictionary, so
                // an id with an IP address but no port produces no rule, while a port without an
                // IP gives a rule with a null host.
                for (String configId : proxyPortDict.entries.keySet()) {
                    FirewallProxyRule firewallProxyRule = new FirewallProxyRule(Objects.requireNonNull(firewallPolicy));
                    firewallProxyRule.host = proxyIpDict.entries.get(configId);
                    firewallProxyRule.port = proxyPortDict.entries.get(configId);
                    firewallPolicy.proxyRules.add(firewallProxyRule);
                }
            }
        }

        ConfigItem2 configureRedirectExceptions = configSettings.getItem("configureRedirectExceptions");
        if (configureRedirectExceptions != null) {
            firewallPolicy.redirectRulesEnabled = Boolean.parseBoolean(configureRedirectExceptions.value);
            if (firewallPolicy.redirectRulesEnabled) {
                firewallPolicy.redirectRules = new ArrayList<>();
                ConfigDict hostDict = configSettings.getDictionary("redirectExceptionIpAdd");
                ConfigDict portDict = configSettings.getDictionary("redirectExceptionPort");
                // Redirect rules hold only host and port, taken by the same id, with hosts
                // deciding which ids become rules.
                for (String configId : hostDict.entries.keySet()) {
                    FirewallRedirectRule firewallRedirectRule = new FirewallRedirectRule(Objects.requireNonNull(firewallPolicy));
                    firewallRedirectRule.host = hostDict.entries.get(configId);
                    firewallRedirectRule.port = portDict.entries.get(configId);
                    firewallPolicy.redirectRules.add(firewallRedirectRule);

                }
            }
        }

        return firewallPolicy;
    }

    /**
     * valueOf needs the exact, case-sensitive constant name; any other non-blank text throws
     * IllegalArgumentException. Null and "" both count as empty here.
     */
    private static NetworkInterfaceType parseNetworkInterface(String str) {
        //Default network interface type is all, if not explicitly specified
        return TextUtils.isEmpty(str) ? NetworkInterfaceType.ALL : NetworkInterfaceType.valueOf(str);
    }

    /**
     * Same handling as parseNetworkInterface: null or "" gives ALL, "LOCAL_PORT" resolves only if
     * that constant exists, and "local" throws IllegalArgumentException.
     */
    private static PortLocation parsePortLocation(String str) {
        return TextUtils.isEmpty(str) ? PortLocation.ALL : PortLocation.valueOf(str);
    }

    /**
     * Reflects only the configureFirewallRestrictions item; it does not gate the other categories
     * in this class.
     */
    public boolean isFirewallRestrictionsEnabled() {
        return firewallRestrictionsEnabled;
    }

    /**
     * True only when configureFirewallBlockRules parsed as true; in that case getBlockRules is
     * non-null.
     */
    public boolean isBlockRulesEnabled() {
        return blockRulesEnabled;
    }

    public boolean isExceptionRulesEnabled() {
        return exceptionRulesEnabled;
    }

    public boolean isRerouteRulesEnabled() {
        return rerouteRulesEnabled;
    }

    public boolean isProxyRulesEnabled() {
        return proxyRulesEnabled;
    }

    /**
     * Returns the field itself, not a copy, so changes a caller makes show up in this policy; null
     * when block rules are disabled or unset.
     */
    public List<FirewallBlockRule> getBlockRules() {
        return blockRules;
    }

    public List<FirewallExceptionRule> getExceptionRules() {
        return exceptionRules;
    }

    /**
     * Null unless configureRerouteRules parsed as true.
     */
    public List<FirewallRerouteRule> getRerouteRules() {
        return rerouteRules;
    }

    /**
     * Null unless configureGlobalProxy parsed as true.
     */
    public List<FirewallProxyRule> getProxyRules() {
        return proxyRules;
    }

    /**
     * Null unless configureRedirectExceptions parsed as true.
     */
    public List<FirewallRedirectRule> getRedirectRules() {
        return redirectRules;
    }

    /**
     * Set from configureRedirectExceptions; when true, getRedirectRules is non-null.
     */
    public boolean isRedirectRulesEnabled() {
        return redirectRulesEnabled;
    }
}
