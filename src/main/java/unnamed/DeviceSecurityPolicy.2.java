package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the app setting related to Device Security
 * policy.
 */
public abstract class DeviceSecurityPolicy implements VersionPolicy {

    private static final String logTag = DeviceSecurityPolicy.class.getSimpleName();

    /**
     * Flag stating if the policy is enabled for the device
     */
    private boolean enabled;

    /**
     * List of device types for which this policy is applicable
     */
    private List<DeviceType> deviceTypes;

    /**
     * List of versions to which this policy is applicable
     */
    private List<AndroidVersion> androidVersions;

    /**
     * Flag to track the device location.
     */
    private boolean trackLocation;

    /**
     * Time bomb by number of days.
     */
    private int timeBombDays;

    /**
     * Returns weather the policy is enabled or not
     * 
     * @return true if enabled false otherwise
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the device types for which this policy is applicable
     * 
     * @return list of device types
     */
    @Override
    public List<DeviceType> getDeviceTypes() {
        return deviceTypes;
    }

    /**
     * Returns the OS versions for which this policy is applicable
     * 
     * @return list of versions
     */
    @Override
    public List<AndroidVersion> getVersionRanges() {
        return androidVersions;
    }

    /**
     * Returns the time bomb day count: Integer.MAX_VALUE after reset(), unless the payload sets an
     * integer under enableTimeBomb.
     */
    @Override
    public int getMode() {
        return timeBombDays;
    }

    /**
     * Reads the device security payload from the given policy data
     */
    @Override
    public boolean applyPolicy(ConfigValue data) {
        // data must be a dictionary whose PolicyData entry is an array of dictionaries, or these
        // casts throw. Only the first profile identified as devicesecurity is read. True is
        // returned even when none matches, and then every field keeps its reset() value.
        ConfigValue[] items = ((ConfigArray) ((ConfigDictionary) data)
                .get("PolicyData"))
                .getValues();
        for (ConfigValue item : items) {
            ConfigDictionary profile = (ConfigDictionary) item;
            ConfigString pid = (ConfigString) profile.get("PayloadIdentifier");
            if (pid != null && "devicesecurity".equals(pid.getString())) {
                log(3, logTag, pid.getString()
                        + " payload found.");
                readSettings(profile);
                return true;
            }
        }
        // No matching payload was found, so the logged state is whatever reset() left.
        log(3, logTag, toString());
        return true;
    }

    /**
     * Setup the fields based on config content
     * 
     * @param dict payload dictionary
     */
    private void readSettings(ConfigDictionary dict) {
        // A null dictionary changes nothing. Each key is applied only when it is present and of
        // the expected type, so absent or mistyped keys keep their reset() values.
        if (dict != null) {

            if (dict.get(VersionPolicy.LOOKUP_KEY) != null) {
                ConfigScalar value = (ConfigScalar) dict.get(VersionPolicy.LOOKUP_KEY);
                if (value != null && value.isBoolean()) {
                    enabled = value.getBoolean();
                }
            }

            if (dict.get("restrictDeviceTypes") != null) {
                for (String deviceName : PayloadListParser.parse(dict
                        .get("restrictDeviceTypes"))) {
                    // Names with no matching DeviceType are logged and skipped, not stored.
                    DeviceType type = DeviceType.fromPlatformName(deviceName);
                    if (type != null) {
                        // This appends to the list that reset() creates, so reset() must run
                        // first. Reading again without a reset adds the same types a second time.
                        deviceTypes.add(type);
                    } else {
                        log(6, logTag, "Unknown Device Type found : "
                                + deviceName);
                    }
                }
            }

            if (dict.get("minOSVersion") != null) {
                ConfigDictionary range = (ConfigDictionary) dict
                        .get("minOSVersion");
                // Only the Android array of the minOSVersion dictionary is read, and each of its
                // entries must be a string.
                ConfigArray versions = (ConfigArray) range.get("Android");
                if (versions != null && versions.size() > 0) {
                    for (ConfigValue v : versions.getValues()) {
                        AndroidVersion version = AndroidVersion.parseVersion(((ConfigString) v)
                                .getString());
                        if (version != null) {
                            androidVersions.add(version);
                        } else {
                            log(6, logTag,
                                    "Unknown Android Version found : " + v);
                        }
                    }
                } else {
                    // A missing or empty Android array is only logged, and androidVersions keeps
                    // its earlier entries.
                    log(4, logTag,
                            "No MinOSVersion found for Android");
                }
            }

            if (dict.get("enableTimeBomb") != null) {
                ConfigScalar value = (ConfigScalar) dict.get("enableTimeBomb");
                // getMode() returns this count. It stays Integer.MAX_VALUE unless enableTimeBomb
                // holds an integer.
                if (value != null && value.isInteger()) {
                    timeBombDays = value.getInteger();
                }
            }

            if (dict.get("trackDeviceLocation") != null) {
                ConfigScalar value = (ConfigScalar) dict.get("trackDeviceLocation");
                if (value != null && value.isBoolean()) {
                    trackLocation = value.getBoolean();
                }
            }
        }

    }
    
    @Override
    public void reset() {
        enabled = false;
        // New lists drop entries from an earlier payload, because readSettings only appends.
        deviceTypes = new ArrayList<DeviceType>();
        androidVersions = new ArrayList<AndroidVersion>();
        trackLocation = false;
        timeBombDays = Integer.MAX_VALUE;
    }

}
