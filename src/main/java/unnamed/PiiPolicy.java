/*
 * Decides whether location data and installed-app data are restricted on this device under a PII
 * policy. fromXml collects every param element from the policy manifests into a name-to-text
 * settings map. Each check first matches the device's stored ownership against an ownership
 * bitmask turned into display names. It then requires the device's auth groups to include every
 * configured group, or falls back to a one-hour timer when the device has no stored groups.
 * Network, phone and wifi information is never restricted by this class.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PiiPolicy {

    private static final String TAG = DeviceUtils.getSimpleClassName(PiiPolicy.class);

    // Ownership bit flags and their display names
    private static final Map<Integer, String> ownershipNames = new HashMap<Integer, String>() {
        // A version id is declared because the anonymous subclass inherits HashMap's Serializable.
        private static final long serialVersionUID = 8497990555219222341L;
        {
            put(1, "Corporate Owned");
            put(2, "Employee Owned");
            put(4, "Unknown");
        }
    };

    private ControlApplication controlApp = ControlApplication.getInstance();
    /**
     * Starts with defaults written by the constructor. setSettings replaces the whole map, so
     * after loading, any key missing from the XML reads as null, and Boolean.parseBoolean turns
     * null into false.
     */
    private Map<String, String> settings = new HashMap<String, String>();

    /**
     * True only after fromXml received a non-empty list. Both applicability checks return false
     * while it is false.
     */
    private boolean loaded = false;
    public boolean locRestrictUser = false;
    public boolean locRestrictAdmin = false;
    public String locOwnership = "";
    public String locOwnershipNew = "";
    public String locGroup = "";
    public boolean appRestrict = false;
    public String appOwnership = "";
    public String appOwnershipNew = "";
    public String appGroup = "";

    private PiiPolicy() {
        settings.put("locRestrictUser", Boolean.valueOf(locRestrictUser).toString());
        settings.put("locRestrictAdmin", Boolean.valueOf(locRestrictAdmin).toString());
        settings.put("locDevOwnership", locOwnership);
        settings.put("locDevOwnershipNew", locOwnershipNew);
        settings.put("locDevGroup", locGroup);
        settings.put("appRestrict", Boolean.valueOf(appRestrict).toString());
        settings.put("appDevOwnership", appOwnership);
        settings.put("appDevOwnershipNew", appOwnershipNew);
        settings.put("appDevGroup", appGroup);
    }

    public void setSettings(Map<String, String> settings) {
        this.settings = settings;
    }

    /**
     * Parses each XML string on its own, and a string that fails to parse is logged and skipped.
     * Each param's name attribute maps to its text content, and a later param with the same name
     * overwrites an earlier one. Every param under any Parameter element is collected, including
     * nested ones.
     */
    private Map<String, String> parseParameters(List<String> xmlStrList) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        for (String xmlStr : xmlStrList) {
            try {
                Document doc = ActionRequestManifest.parseXML(xmlStr);
                NodeList nl = doc.getElementsByTagName("Parameter");
                for (int i = 0; i < nl.getLength(); i++) {
                    Node node = nl.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element elm = (Element) node;
                        NodeList params = elm.getElementsByTagName("param");
                        for (int j = 0; j < params.getLength(); j++) {
                            Node nNode = params.item(j);
                            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element e = (Element) nNode;
                                paramsMap.put(e.getAttribute("name"), e.getTextContent());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger3.error(TAG, e, " Failed while parsing PII policy Manifest.");
            }
        }

        return paramsMap;
    }

    /**
     * A null or empty list leaves the policy unloaded with its defaults. A non-empty list marks it
     * loaded even if every string fails to parse, which leaves an empty settings map.
     */
    public static PiiPolicy fromXml(List<String> xmlStrList) {
        PiiPolicy policy = new PiiPolicy();
        boolean hasValues = false;

        if (null != xmlStrList && xmlStrList.size() > 0) {
            Logger3.info(TAG, " PII Configuration XML is valid and will load to the policy object.");
            hasValues = true;
        }

        if (hasValues) {
            policy.loaded = true;
            policy.setSettings(policy.parseParameters(xmlStrList));
        }

        return policy;
    }

    /**
     * Requires the policy to apply to this device and either the admin or the user location flag
     * to be "true", ignoring case.
     */
    public boolean isLocationRestricted() {
        if (isLocationApplicable()) {
            if (Boolean.parseBoolean(settings.get("locRestrictAdmin"))
                    || Boolean.parseBoolean(settings.get("locRestrictUser"))) {
                Logger3.debug(TAG,
                        "Location Info Restriction is forced and Either Restrict Admin or User is set in Configuration");
                return true;
            }
            Logger3.debug(TAG,
                    "Location Info Restriction is forced, but Nither Restrict Admin or User is set in Configuration");
        }
        return false;
    }

    /**
     * First matches ownership, then groups. The newer ownership key wins unless it is null or
     * empty. An empty stored ownership or an empty expected mask leaves the result false.
     */
    public boolean isLocationApplicable() {
        if (isLoaded()) {
            boolean locResApplicable = false;
            PreferenceStore2 prefStore = controlApp.getAccountService().getPreferenceStore();
            String deviceOwnership = prefStore.getString("Ownership");
            if (DeviceUtils.isNotEmpty(deviceOwnership)) {
                String expectedOwnershipTypes = settings.get("locDevOwnershipNew");
                if (DeviceUtils.isNullOrEmpty(expectedOwnershipTypes))
                    expectedOwnershipTypes = settings.get("locDevOwnership");

                if (DeviceUtils.isNotEmpty(expectedOwnershipTypes)) {
                    // Turns the mask into joined names and tests, ignoring case, whether the
                    // device ownership appears as a substring. Any ownership containing
                    // "Corporate" is reduced to "Corporate" first. Example: mask "3" gives names
                    // including "Employee Owned", so a device stored as "Employee" matches. Mask
                    // "2" rejects "Corporate Owned". A non-numeric mask throws out of this method.
                    String expOwnershipNames = ownershipNamesFor(expectedOwnershipTypes);
                    String devOwnership = deviceOwnership;
                    if (deviceOwnership.contains("Corporate"))
                        devOwnership = "Corporate";

                    if (DeviceUtils.isNotEmpty(expOwnershipNames)
                            && expOwnershipNames.toLowerCase().contains(devOwnership.toLowerCase())) {
                        locResApplicable = true;
                        Logger3.debug(TAG,
                                " Network Location: Current Device Ownership type is included in the PII applicable ownership types.");

                    } else {
                        locResApplicable = false;
                        Logger3.debug(TAG,
                                " Network Location: Current Device Ownership type is NOT included in the PII applicable ownership types.");
                    }
                }
            }

            if (locResApplicable) {
                // With stored auth groups, the configured groups must all be among them. Groups
                // are split on a comma followed by optional spaces, so "Sales, HR" gives Sales and
                // HR. An empty configured list fails the check. With no stored groups, the result
                // depends only on the PII timer.
                String authGroups = prefStore.getString("authGroups");
                if (DeviceUtils.isNotEmpty(authGroups)) {
                    Set<String> grps = new JsonSetCodec().decodeStringSet(authGroups);
                    List<String> groups = new ArrayList<String>();
                    groups.addAll(grps);

                    String expGroups = settings.get("locDevGroup");
                    if (DeviceUtils.isNotEmpty(expGroups)) {
                        List<String> expGroup = Arrays.asList(expGroups.split(", *"));

                        locResApplicable = groups.containsAll(expGroup);
                        Logger3.debug(TAG, "Validating Device groups in PII policy and device groups of this device");
                    } else {
                        locResApplicable = false;
                    }
                } else {
                    locResApplicable = isWithinPiiTimer();
                }
            }
            return locResApplicable;
        }
        return false;
    }

    /** App whitelisting: only the managed apps are reported (see isAppRestricted). */
    public boolean isEnabled() {
        return isAppRestricted();
    }

    /** Installed app information is restricted (see isAppRestricted). */
    public boolean isAppInfoRestricted() {
        return isAppRestricted();
    }

    /**
     * Network information: none of the settings this policy reads (location and app information
     * only) restricts it, so it is never restricted here.
     */
    public boolean isNetworkRestricted() {
        return false;
    }

    /** Phone (telephony) information belongs with the network information (see isNetworkRestricted). */
    public boolean isPhoneInfoRestricted() {
        return isNetworkRestricted();
    }

    /** Wifi information belongs with the network information (see isNetworkRestricted). */
    public boolean isWifiInfoSuppressed() {
        return isNetworkRestricted();
    }

    /** Location or app information is restricted. */
    public boolean isAnyRestricted() {
        return isLocationRestricted() || isAppRestricted();
    }

    /**
     * Same ownership, group and timer chain as the location check, but using the app keys. Here
     * the appRestrict flag is tested first, and if it is false, applicability is never evaluated.
     */
    public boolean isAppRestricted() {
        boolean appResApplicable = false;
        if (isLoaded()) {
            if (Boolean.parseBoolean(settings.get("appRestrict"))) {
                PreferenceStore2 prefStore = controlApp.getAccountService().getPreferenceStore();
                String deviceOwnership = prefStore.getString("Ownership");
                if (DeviceUtils.isNotEmpty(deviceOwnership)) {
                    String expectedOwnershipTypes = settings.get("appDevOwnershipNew");
                    if (DeviceUtils.isNullOrEmpty(expectedOwnershipTypes)) {
                        expectedOwnershipTypes = settings.get("appDevOwnership");
                    }

                    if (DeviceUtils.isNotEmpty(expectedOwnershipTypes)) {
                        String expOwnershipNames = ownershipNamesFor(expectedOwnershipTypes);
                        String devOwnership = deviceOwnership;
                        if (deviceOwnership.contains("Corporate")) {
                            devOwnership = "Corporate";
                        }

                        if (DeviceUtils.isNotEmpty(expOwnershipNames)
                                && expOwnershipNames.toLowerCase().contains(devOwnership.toLowerCase())) {
                            appResApplicable = true;
                            Logger3.debug(TAG,
                                    " AppCollection: Current Device Ownership type is included in the PII applicable ownership types.");
                        } else {
                            appResApplicable = false;
                            Logger3.debug(TAG,
                                    " AppCollection: Current Device Ownership type is NOT included in the PII applicable ownership types.");
                        }
                    }

                    if (appResApplicable) {
                        String authGroups = prefStore.getString("authGroups");
                        if (DeviceUtils.isNotEmpty(authGroups)) {
                            Set<String> grps = new JsonSetCodec().decodeStringSet(authGroups);
                            List<String> groups = new ArrayList<String>();
                            groups.addAll(grps);

                            String expGroups = settings.get("appDevGroup");
                            if (DeviceUtils.isNotEmpty(expGroups)) {
                                List<String> expGroup = Arrays.asList(expGroups.split(", *"));
                                appResApplicable = groups.containsAll(expGroup);
                                Logger3.debug(TAG,
                                        "Validating Device groups in PII policy and device groups of this device");
                            } else {
                                appResApplicable = false;
                            }
                        } else {
                            appResApplicable = isWithinPiiTimer();
                        }
                    }
                }
            }
        }
        return appResApplicable;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * True when the stored PIITimer timestamp is at most 3,600,000 ms (one hour) in the past. A
     * timestamp in the future gives a negative difference and also returns true.
     */
    private boolean isWithinPiiTimer() {
        PreferenceStore2 prefStore = controlApp.getAccountService().getPreferenceStore();
        long piiTimer = prefStore.getLong("PIITimer");
        long now = System.currentTimeMillis();
        long piiTimerDifference = now - piiTimer;

        Logger3.info(TAG, "difference Time Millis " + piiTimerDifference);

        // One hour
        if (piiTimerDifference <= 3600000L) {
            return true;
        }
        return false;
    }

    /**
     * Collects the name of every bit set in the decimal mask, joined with "|". Example: "5" gives
     * the names for bits 1 and 4, and "0" gives an empty string, which the callers treat as not
     * applicable. Integer.parseInt throws NumberFormatException for non-numeric input.
     */
    private String ownershipNamesFor(String ownershipBitMask) {
        String names = "";
        int intBitmask = Integer.parseInt(ownershipBitMask);
        for (Map.Entry<Integer, String> entry : ownershipNames.entrySet()) {
            Integer mask = entry.getKey();
            String name = entry.getValue();
            if ((mask & intBitmask) == mask) {
                if (names != "") {
                    names += "|" + name;
                } else {
                    names = name;
                }
            }
        }
        return names;
    }

}
