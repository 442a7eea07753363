package com.sec.enterprise.knox;

import java.util.List;

/**
 * Stand-in for the vendor Knox SDK's ContainerFirewallPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated Knox licence: no container exists,
 * reads give the defaults, and every change that needs the licence throws SecurityException.
 */
public class ContainerFirewallPolicy {
    public boolean getURLFilterEnabled() {
        return false;
    }

    public boolean setURLFilterEnabled(boolean enable) {
        throw Licence.refused("setURLFilterEnabled");
    }

    public boolean setURLFilterList(List<String> urls) {
        throw Licence.refused("setURLFilterList");
    }
}
