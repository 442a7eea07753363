/*
 * Finds the "devicesecurity" payload in a policy's PolicyData array and reads it twice.
 * applyPayload takes the "apps."-prefixed keys into the app restriction fields, then readSettings
 * takes the unprefixed keys into the version-policy fields. reset must run before applyPolicy
 * because both readers add to lists that reset creates. Without reset, a second apply appends to
 * the old lists. Unknown device types and Android versions are logged and skipped rather than
 * stored.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceSecurityPolicy implements ConfigurableSettings, VersionPolicy {

	private static final String TAG = DeviceSecurityPolicy.class.getSimpleName();

	private boolean restrictOnRootedDevice;
	private List<DeviceType> appDeviceTypes;
	private List<AndroidVersion> appAndroidVersions;
	private boolean enforceCompliance;

	@Override
	public boolean applyPolicy(ConfigValue policy) {
		ConfigValue[] elements = ((ConfigArray) ((ConfigDictionary) policy).get("PolicyData")).getArray();
		for(ConfigValue p : elements) {
			ConfigDictionary dict2 = (ConfigDictionary) p;
			ConfigString type = (ConfigString) dict2.get("PayloadIdentifier");

			// Only the first matching payload is read. The method returns true whether or not one
			// is found, leaving the reset defaults in place.
			if(type != null && "devicesecurity".equals(type.getContent())) {
				log(Log.DEBUG, TAG, type.getContent()+" payload found.");
				// applyPayload runs before readSettings, but each writes its own fields, so the
				// order changes no result.
				this.applyPayload(dict2);
				readSettings(dict2);
				return true;
			}
		}
		log(Log.DEBUG, TAG, this.toString());
		return true;
		
	}
	
	private void applyPayload(ConfigDictionary conf) {
		if(conf != null){
			if(conf.get("apps.restrictOnRootedDevice") != null) {
				ConfigScalar value = (ConfigScalar) conf.get("apps.restrictOnRootedDevice");
				if(value != null && value.isBoolean()) {
					restrictOnRootedDevice = value.boolValue();
				}
			}

			if(conf.get("apps.restrictDeviceTypes") != null) {
				// Each name is mapped with DeviceType.fromPlatformName; a null result is logged at
				// error level and the name dropped.
				for(String type: PayloadListParser.toStringList(conf.get("apps.restrictDeviceTypes"))) {
					DeviceType t;
					t = DeviceType.fromPlatformName(type);
					if(t != null) {
						appDeviceTypes.add(t);
					} else {
						log(Log.ERROR,TAG,"Unknown Device Type found : "+type);
					}
				}
			}

			// The key is matched exactly as written. Each item goes through
			// AndroidVersion.parseVersion, and null results are logged and skipped.
			if(conf.get("apps.enforeceAndroidVersion") != null) {
				for(String version: PayloadListParser.toStringList(conf.get("apps.enforeceAndroidVersion"))) {
					AndroidVersion v;
					v = AndroidVersion.parseVersion(version);
					if(v != null) {
						appAndroidVersions.add(v);
					} else {
						log(Log.ERROR,TAG,"Unknown Android Version found : "+version);
					}
				}
			}

			// This key is also matched exactly as written, and only a boolean value changes
			// enforceCompliance.
			if(conf.get("apps.enforceCompliane") != null) {
				ConfigScalar value = (ConfigScalar) conf.get("apps.enforceCompliane");
				if(value != null && value.isBoolean()) {
					enforceCompliance = value.boolValue();
				}
			}
		}
		
		
	}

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
        // Returns the live list from reset, filled by readSettings from restrictDeviceTypes. It is
        // separate from getUnsupportedDeviceTypes, which holds apps.restrictDeviceTypes.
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

    @Override
    public int getMode() {
        return timeBombDays;
    }

    /**
     * Setup the fields based on config content
     * 
     * @param dict payload dictionary
     */
    private void readSettings(ConfigDictionary dict) {
        if (dict != null) {

            // VersionPolicy.LOOKUP_KEY holds the boolean that isEnabled reports; a non-boolean
            // value leaves it false.
            if (dict.get(VersionPolicy.LOOKUP_KEY) != null) {
                ConfigScalar value = (ConfigScalar) dict.get(VersionPolicy.LOOKUP_KEY);
                if (value != null && value.isBoolean()) {
                    enabled = value.boolValue();
                }
            }

            if (dict.get("restrictDeviceTypes") != null) {
                for (String deviceName : PayloadListParser.toStringList(dict
                        .get("restrictDeviceTypes"))) {
                    DeviceType type = DeviceType.fromPlatformName(deviceName);
                    if (type != null) {
                        deviceTypes.add(type);
                    } else {
                        // Level 6 is Log.ERROR, the same level applyPayload uses for unknown
                        // names.
                        log(6, TAG, "Unknown Device Type found : "
                                + deviceName);
                    }
                }
            }

            if (dict.get("minOSVersion") != null) {
                // minOSVersion is expected as a dictionary with an "Android" array of version
                // strings. Each version that parses is added to androidVersions.
                ConfigDictionary range = (ConfigDictionary) dict
                        .get("minOSVersion");
                ConfigArray versions = (ConfigArray) range.get("Android");
                if (versions != null && versions.size() > 0) {
                    for (ConfigValue v : versions.getArray()) {
                        AndroidVersion version = AndroidVersion.parseVersion(((ConfigString) v)
                                .getContent());
                        if (version != null) {
                            androidVersions.add(version);
                        } else {
                            log(6, TAG,
                                    "Unknown Android Version found : " + v);
                        }
                    }
                } else {
                    // An absent or empty Android array is not treated as an error: it is logged at
                    // level 4, Log.INFO, and the list stays as it was.
                    log(4, TAG,
                            "No MinOSVersion found for Android");
                }
            }

            if (dict.get("enableTimeBomb") != null) {
                ConfigScalar value = (ConfigScalar) dict.get("enableTimeBomb");
                if (value != null && value.isInteger()) {
                    // enableTimeBomb's integer is stored as a day count that getMode returns;
                    // without it, getMode gives Integer.MAX_VALUE from reset.
                    timeBombDays = value.intValue();
                }
            }

            if (dict.get("trackDeviceLocation") != null) {
                ConfigScalar value = (ConfigScalar) dict.get("trackDeviceLocation");
                if (value != null && value.isBoolean()) {
                    trackLocation = value.boolValue();
                }
            }
        }

    }
    

    /** Rooted devices are restricted (apps.restrictOnRootedDevice). */
    public boolean isDrCheckRequired() {
        return restrictOnRootedDevice;
    }

    /** The device types the apps are restricted on (apps.restrictDeviceTypes). */
    public List<DeviceType> getUnsupportedDeviceTypes() {
        return appDeviceTypes;
    }

    /** The Android versions the apps require (apps.enforeceAndroidVersion). */
    public List<AndroidVersion> getSupportedVersions() {
        return appAndroidVersions;
    }

    /** Compliance is enforced (apps.enforceCompliane). */
    public boolean isEnforced() {
        return enforceCompliance;
    }

	@Override
	public void reset() {
		restrictOnRootedDevice = false;
		// Lists are replaced, not cleared, so lists returned earlier by the getters keep their old
		// contents.
		appDeviceTypes = new ArrayList<>();
		appAndroidVersions = new ArrayList<>();
		enforceCompliance = false;
		enabled = false;
		deviceTypes = new ArrayList<DeviceType>();
		androidVersions = new ArrayList<AndroidVersion>();
		trackLocation = false;
		timeBombDays = Integer.MAX_VALUE;
	}

}
