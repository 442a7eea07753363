package unnamed;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.WifiControlInfo;

import java.util.List;

/**
 * Helper class for the Wi-Fi policy of enterprise device manager.
 */
public class WifiPolicyHelper {

    private static final String TAG = DeviceUtils.getSimpleClassName(WifiPolicyHelper.class);

    /**
     * Kept for the helper's lifetime. getWifiPolicy() is called again on every use.
     */
    private EnterpriseDeviceManager enterpriseDeviceManager;

    /**
     * Display names matched by securityTypeFromName. Their order fixes the numbers 0 to 7, for
     * example "WPA" maps to 2.
     */
    private String openType = "Open";
    private String wepType = "WEP";
    private String wpaType = "WPA";
    private String leapType = "802.1x EAP (LEAP)";
    private String fastType = "802.1x EAP (FAST)";
    private String peapType = "802.1x EAP (PEAP)";
    private String ttlsType = "802.1x EAP (TTLS)";
    private String tlsType = "802.1x EAP (TLS)";

    public WifiPolicyHelper(EnterpriseDeviceManager enterpriseDeviceManager) {
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    /**
     * Maps a security type name to its number.
     *
     * @return 0 to 7, or -1111111111 for an empty or unknown name
     */
    public int securityTypeFromName(String name) {
        // A sentinel outside 0 to 7, so an empty or unknown name never matches a real type.
        // setMinimumRequiredSecurity2 passes any int through unchanged.
        int result = -1111111111;

        if (!DeviceUtils.isNullOrEmpty(name)) {
            // Matches the whole string and ignores case only, so a name with extra spaces counts
            // as unknown.
            if (name.equalsIgnoreCase(openType)) {
                result = 0;
            } else if (name.equalsIgnoreCase(wepType)) {
                result = 1;
            } else if (name.equalsIgnoreCase(wpaType)) {
                result = 2;
            } else if (name.equalsIgnoreCase(leapType)) {
                result = 3;
            } else if (name.equalsIgnoreCase(fastType)) {
                result = 4;
            } else if (name.equalsIgnoreCase(peapType)) {
                result = 5;
            } else if (name.equalsIgnoreCase(ttlsType)) {
                result = 6;
            } else if (name.equalsIgnoreCase(tlsType)) {
                result = 7;
            }
        }

        return result;
    }

    /**
     * Gets the WiFi minimum required security policy set
     *
     * @return min required security
     */
    public int getMinimumRequiredSecurity2() {
        // A failed read returns 0, the same number as "Open", so a failure looks like an open
        // minimum.
        int securityType = 0;
        try {
            securityType = enterpriseDeviceManager.getWifiPolicy().getMinimumRequiredSecurity();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return securityType;
    }

    /**
     * Sets the minimum Wi-Fi connection security level.
     *
     * @param securityType security type to restrict, as returned by {@link #securityTypeFromName(String)}
     * @return true if the new wi-fi security level has been applied successfully
     */
    public boolean setMinimumRequiredSecurity2(int securityType) {
        // False is returned both when the platform refuses and when the call throws.
        boolean result = false;
        try {
            result =
                    enterpriseDeviceManager.getWifiPolicy().setMinimumRequiredSecurity(securityType);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return result;
    }

    /**
     * Gets state of allow user policy changes
     *
     * @return true or false
     */
    public boolean getAllowUserPolicyChanges2() {
        boolean allowUserPolicyChanges = false;
        try {
            allowUserPolicyChanges =
                    enterpriseDeviceManager.getWifiPolicy().getAllowUserPolicyChanges();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return allowUserPolicyChanges;
    }

    /**
     * Whether existing policy can be modified by the end user or not
     *
     * @param allowUserPolicyChanges
     * @return true if the policy has been successfully applied
     */
    public boolean setAllowUserPolicyChanges2(boolean allowUserPolicyChanges) {
        boolean result = false;
        try {
            result =
                    enterpriseDeviceManager.getWifiPolicy().setAllowUserPolicyChanges(
                            allowUserPolicyChanges);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return result;
    }

    /**
     * Get state of allow user Wifi profiles
     *
     * @return true if allowed user profiles
     */
    public boolean getAllowUserProfiles2() {
        boolean allowUserProfiles = false;
        try {
            allowUserProfiles = enterpriseDeviceManager.getWifiPolicy().getAllowUserProfiles(false);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }

        return allowUserProfiles;
    }

    /**
     * Sets whether end-users can create and use their own Wi-Fi profiles on
     * the device.
     */
    public boolean setAllowUserProfiles2(boolean allowUserProfiles) {
        boolean result = false;
        try {
            result = enterpriseDeviceManager.getWifiPolicy().setAllowUserProfiles((
                    allowUserProfiles));
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return result;
    }

    /**
     * Gets list of Wi-Fi SSIDs' regex from Black list
     *
     * @return list of regex of Wi-Fi SSIDs
     */
    public List<WifiControlInfo> getBlacklistedSsids() {
        // Null means the read threw. An empty list is a real answer.
        List<WifiControlInfo> blackListedSsids = null;
        try {
            blackListedSsids = enterpriseDeviceManager.getWifiPolicy().getWifiSsidsFromBlackLists();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return blackListedSsids;
    }

    /**
     * Adds Wi-Fi profile SSIDs regex to Black list
     *
     * @param blacklistedSsids list of regex of blacklisted Ssids
     * @return true if the policy has been successfully applied
     */
    public boolean addBlacklistedSsids(List<String> blacklistedSsids) {
        boolean result = false;
        try {
            result =
                    enterpriseDeviceManager.getWifiPolicy().addWifiSsidsToBlackList(
                            blacklistedSsids);
            // The SSID restriction is switched on even if the add returned false. The activation
            // result is not used. If activation throws, the add result is still returned.
            if (!enterpriseDeviceManager.getWifiPolicy().isWifiSsidRestrictionActive()) {
                enterpriseDeviceManager.getWifiPolicy().activateWifiSsidRestriction(true);
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return result;
    }

    /**
     * Removes all Wi-Fi profile SSIDs' regex from Black List array
     *
     * @return true if the policy has been successfully applied
     */
    public boolean clearBlacklistedSsids() {
        boolean result = false;
        try {
            // Clearing the list does not deactivate the SSID restriction.
            result = enterpriseDeviceManager.getWifiPolicy().clearWifiSsidsFromBlackList();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return result;
    }

    /**
     * Gets list of Wi-Fi SSIDs' regex from White list
     *
     * @return list of regex of Wi-Fi SSIDs
     */
    public List<WifiControlInfo> getWhitelistedSsids() {
        // Null means the read threw. An empty list is a real answer.
        List<WifiControlInfo> whiteListedSsids = null;
        try {
            whiteListedSsids = enterpriseDeviceManager.getWifiPolicy().getWifiSsidsFromWhiteLists();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return whiteListedSsids;
    }

    /**
     * Adds Wi-Fi profile SSIDs regex to White list
     *
     * @param whitelistedSsids list of regex of whitelisted Ssids
     * @return true if the policy has been successfully applied
     */
    public boolean addWhitelistedSsids(List<String> whitelistedSsids) {
        boolean result = false;
        try {
            result =
                    enterpriseDeviceManager.getWifiPolicy().addWifiSsidsToWhiteList(
                            whitelistedSsids);
            // Same as the blacklist: the restriction is activated whatever the add returned, and
            // only the add result is returned.
            if (!enterpriseDeviceManager.getWifiPolicy().isWifiSsidRestrictionActive()) {
                enterpriseDeviceManager.getWifiPolicy().activateWifiSsidRestriction(true);
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return result;
    }

    /**
     * Removes all Wi-Fi profile SSIDs' regex from White List array
     *
     * @return true if the policy has been successfully applied
     */
    public boolean clearWhitelistedSsids() {
        boolean result = false;
        try {
            // Clearing the list does not deactivate the SSID restriction.
            result = enterpriseDeviceManager.getWifiPolicy().clearWifiSsidsFromWhiteList();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
        return result;
    }
}
