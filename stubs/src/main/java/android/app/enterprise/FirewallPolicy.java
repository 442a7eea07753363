package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor enterprise SDK's FirewallPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 * No rule and no global proxy is set on this device.
 */
public class FirewallPolicy {
    public List<String> getIptablesAllowRules() {
        return new ArrayList<String>();
    }

    public boolean setIptablesAllowRules(List<String> rules) {
        throw Licence.refused("setIptablesAllowRules");
    }

    public boolean cleanIptablesAllowRules() {
        throw Licence.refused("cleanIptablesAllowRules");
    }

    public List<String> getIptablesDenyRules() {
        return new ArrayList<String>();
    }

    public boolean setIptablesDenyRules(List<String> rules) {
        throw Licence.refused("setIptablesDenyRules");
    }

    public boolean cleanIptablesDenyRules() {
        throw Licence.refused("cleanIptablesDenyRules");
    }

    public List<String> getIptablesProxyRules() {
        return new ArrayList<String>();
    }

    public boolean setIptablesProxyRules(List<String> rules) {
        throw Licence.refused("setIptablesProxyRules");
    }

    public boolean cleanIptablesProxyRules() {
        throw Licence.refused("cleanIptablesProxyRules");
    }

    public List<String> getIptablesRedirectExceptionsRules() {
        return new ArrayList<String>();
    }

    public boolean setIptablesRedirectExceptionsRules(List<String> rules) {
        throw Licence.refused("setIptablesRedirectExceptionsRules");
    }

    public boolean cleanIptablesRedirectExceptionsRules() {
        throw Licence.refused("cleanIptablesRedirectExceptionsRules");
    }

    public List<String> getIptablesRerouteRules() {
        return new ArrayList<String>();
    }

    public boolean setIptablesRerouteRules(List<String> rules) {
        throw Licence.refused("setIptablesRerouteRules");
    }

    public boolean cleanIptablesRerouteRules() {
        throw Licence.refused("cleanIptablesRerouteRules");
    }

    public boolean setIptablesOption(boolean enable) {
        throw Licence.refused("setIptablesOption");
    }

    public boolean setIptablesProxyOption(boolean enable) {
        throw Licence.refused("setIptablesProxyOption");
    }

    public String getGlobalProxy() {
        return null;
    }

    public boolean setGlobalProxy(String host, int port, List bypassList) {
        throw Licence.refused("setGlobalProxy");
    }

    public boolean clearGlobalProxyEnable() {
        throw Licence.refused("clearGlobalProxyEnable");
    }
}
