package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor enterprise SDK's WifiPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 * No SSID is listed and no minimum security is required on this device.
 */
public class WifiPolicy {
    public int getMinimumRequiredSecurity() {
        return 0;
    }

    public boolean setMinimumRequiredSecurity(int securityType) {
        throw Licence.refused("setMinimumRequiredSecurity");
    }

    public boolean getAllowUserPolicyChanges() {
        return true;
    }

    public boolean setAllowUserPolicyChanges(boolean allow) {
        throw Licence.refused("setAllowUserPolicyChanges");
    }

    public boolean getAllowUserProfiles(boolean showMsg) {
        return true;
    }

    public boolean setAllowUserProfiles(boolean allow) {
        throw Licence.refused("setAllowUserProfiles");
    }

    public List<WifiControlInfo> getWifiSsidsFromBlackLists() {
        return new ArrayList<WifiControlInfo>();
    }

    public List<WifiControlInfo> getWifiSsidsFromWhiteLists() {
        return new ArrayList<WifiControlInfo>();
    }

    public boolean addWifiSsidsToBlackList(List<String> ssids) {
        throw Licence.refused("addWifiSsidsToBlackList");
    }

    public boolean addWifiSsidsToWhiteList(List<String> ssids) {
        throw Licence.refused("addWifiSsidsToWhiteList");
    }

    public boolean clearWifiSsidsFromBlackList() {
        throw Licence.refused("clearWifiSsidsFromBlackList");
    }

    public boolean clearWifiSsidsFromWhiteList() {
        throw Licence.refused("clearWifiSsidsFromWhiteList");
    }

    public boolean isWifiSsidRestrictionActive() {
        return false;
    }

    public boolean activateWifiSsidRestriction(boolean activate) {
        throw Licence.refused("activateWifiSsidRestriction");
    }
}
