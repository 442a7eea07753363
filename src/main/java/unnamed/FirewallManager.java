/*
 * Applies iptables rule lists and a global proxy through the Samsung enterprise FirewallPolicy,
 * which each method obtains again from the EnterpriseDeviceManager rather than caching. Each rule
 * setter stores one list, switches on the iptables option and returns the SDK's boolean result.
 * Redirect-exception and global-proxy calls are gated on the SDK version name from the
 * ControlApplication controller, at versions 3 and 5.0, and clearIptablesRules and
 * logIptablesRules walk the same categories under matching gates. Security exceptions are logged
 * and swallowed, not thrown to the caller.
 */
package unnamed;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.FirewallPolicy;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.List;

public class FirewallManager {

    private static final String logTag = DeviceUtils
            .getSimpleClassName(FirewallManager.class);
    private EnterpriseDeviceManager enterpriseDeviceManager;

    public FirewallManager(EnterpriseDeviceManager enterpriseDeviceManager) {
        this.enterpriseDeviceManager = enterpriseDeviceManager;

    }

    /**
     * The policy is fetched outside the try, so a failure there reaches the caller. Only
     * SecurityException is caught; after one, false is returned unless the rule call had already
     * succeeded.
     */
    public boolean setDenyRules(List<String> rules) {
        FirewallPolicy firewallPolicy = enterpriseDeviceManager
                .getFirewallPolicy();
        boolean result = false;
        try {
            result = firewallPolicy.setIptablesDenyRules(rules);
            // The iptables option is switched on after the rules are stored, even when
            // setIptablesDenyRules returned false.
            firewallPolicy.setIptablesOption(true);
        } catch (SecurityException se) {
            Logger3.error(logTag, se, "SecurityException due to permission");

        }

        return result;
    }

    /**
     * Unlike the deny and reroute setters, this one fetches the policy inside the try and catches
     * every Exception as a warning, so any such failure ends in the returned result.
     */
    public boolean setAllowRules(List<String> rules) {
        boolean result = false;
        try {
            FirewallPolicy firewallPolicy = enterpriseDeviceManager
                    .getFirewallPolicy();
            result = firewallPolicy.setIptablesAllowRules(rules);
            firewallPolicy.setIptablesOption(true);
        } catch (Exception e) {
            Logger3.warn(logTag, e, "Exception: ");
        }

        return result;

    }

    public boolean setRerouteRules(List<String> rules) {
        FirewallPolicy firewallPolicy = enterpriseDeviceManager
                .getFirewallPolicy();
        boolean result = false;

        try {

            result = firewallPolicy.setIptablesRerouteRules(rules);
            firewallPolicy.setIptablesOption(true);

        } catch (SecurityException e) {
            Logger3.error(logTag, e, "SecurityException due to permission");
        }

        return result;
    }

    /**
     * Applies only when the configured SDK name compares at or above 5.0; below that nothing is
     * sent and false is returned.
     */
    public boolean setGlobalProxy(String host, int port, List bypassList) {
        FirewallPolicy firewallPolicy = enterpriseDeviceManager
                .getFirewallPolicy();
        boolean result = false;
        try {
            DeviceControl agentSettings = getAgentSettings();
            String configuredSdkVersion = agentSettings.getName();
            if (DeviceUtils.compareVersions(configuredSdkVersion,
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_0.version) >= 0) {
                result = firewallPolicy.setGlobalProxy(host, port, bypassList);
                // The proxy path enables setIptablesProxyOption, not the setIptablesOption used by
                // the rule setters.
                firewallPolicy.setIptablesProxyOption(true);
            } else {
                Logger3.error(logTag, " Failure in setGlobalProxyRules SAFE "
                        + getAgentSettings().getName());
                result = false;
            }
        } catch (SecurityException e) {
            Logger3.error(logTag, e, "SecurityException due to permission");

        }

        return result;

    }

    /**
     * Reads the SDK controller from the ControlApplication singleton on every call, so each
     * version check sees its current state.
     */
    private DeviceControl getAgentSettings() {
        return ControlApplication.getInstance().getSdkVersion();

    }

    /**
     * Gated on SDK version 3 in the same way that setGlobalProxy is gated on 5.0, returning false
     * below it.
     */
    public boolean setRedirectExceptionsRules(List<String> rules) {
        FirewallPolicy firewallPolicy = enterpriseDeviceManager
                .getFirewallPolicy();
        boolean result = false;
        try {
            DeviceControl agentSettings = getAgentSettings();
            String configuredSdkVersion = agentSettings.getName();
            if (DeviceUtils.compareVersions(configuredSdkVersion,
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                result = firewallPolicy.setIptablesRedirectExceptionsRules(rules);
                firewallPolicy.setIptablesOption(true);
            } else {
                Logger3.error(logTag, " Failure in setIptablesRedirectExceptionsRules SAFE "
                        + getAgentSettings().getName());
                result = false;
            }
        } catch (SecurityException e) {
            Logger3.error(logTag, e, "SecurityException due to permission");

        }

        return result;

    }

    /**
     * The four basic categories are cleared on any version, redirect exceptions only from version
     * 3 and the global proxy only from 5.0, matching their setters' gates. A SecurityException
     * stops the sequence, so categories after the failing call keep their rules.
     */
    public void clearIptablesRules() {
        FirewallPolicy firewallPolicy = enterpriseDeviceManager
                .getFirewallPolicy();
        try {
            firewallPolicy.cleanIptablesAllowRules();
            firewallPolicy.cleanIptablesDenyRules();
            firewallPolicy.cleanIptablesRerouteRules();
            firewallPolicy.cleanIptablesProxyRules();

            DeviceControl agentSettings = getAgentSettings();
            String configuredSdkVersion = agentSettings.getName();
            if (DeviceUtils.compareVersions(configuredSdkVersion,
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                firewallPolicy.cleanIptablesRedirectExceptionsRules();
            }
            if (DeviceUtils.compareVersions(configuredSdkVersion,
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_0.version) >= 0) {
                firewallPolicy.clearGlobalProxyEnable();
            }
        } catch (SecurityException e) {
            Logger3.error(logTag, e, "SecurityException due to permission");
        }
    }

    /**
     * Logs rules read back from the device, each group behind its own gate: the four basic lists
     * need version 2, redirect exceptions need 3 and the global proxy needs 5.0; below 2 nothing
     * is logged.
     */
    public void logIptablesRules() {
        FirewallPolicy firewallPolicy = enterpriseDeviceManager
                .getFirewallPolicy();
        try {
            DeviceControl agentSettings = getAgentSettings();
            String configuredSdkVersion = agentSettings.getName();
            if (DeviceUtils.compareVersions(configuredSdkVersion,
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                Logger3.info(logTag, "allow rules : " + firewallPolicy.getIptablesAllowRules());
                Logger3.info(logTag, "deny rules : " + firewallPolicy.getIptablesDenyRules());
                Logger3.info(logTag, "reroute rules : " + firewallPolicy.getIptablesRerouteRules());
                Logger3.info(logTag, "proxy rules : " + firewallPolicy.getIptablesProxyRules());
            }
            if (DeviceUtils.compareVersions(configuredSdkVersion,
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                Logger3.info(logTag, "redirect exception rules : " + 
                        firewallPolicy.getIptablesRedirectExceptionsRules());
            }
			if (DeviceUtils.compareVersions(configuredSdkVersion,
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_0.version) >= 0) {
                Logger3.info(logTag, "global proxy rules : " +
                        firewallPolicy.getGlobalProxy());
            }
            
        } catch (SecurityException e) {
            Logger3.error(logTag, e, "SecurityException due to permission");
        }

    }
}
