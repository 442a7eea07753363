package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "devicesecurity" payload. reset must run first because it creates the lists that
 * applyPayload appends to.
 */
public abstract class DeviceSecurityPolicy implements ConfigurableSettings {

	private static final String TAG = DeviceSecurityPolicy.class.getSimpleName();

	private boolean restrictOnRootedDevice;
	private List<DeviceType> deviceTypes;
	private List<AndroidVersion> androidVersions;
	private boolean enforceCompliance;

	@Override
	public boolean applyPolicy(ConfigValue policy) {
		// A missing PolicyData key, or an element that is not a dictionary, throws here.
		ConfigValue[] elements = ((ConfigArray) ((ConfigDictionary) policy).get("PolicyData")).getArray();
		for(ConfigValue p : elements) {
			ConfigDictionary dict2 = (ConfigDictionary) p;
			ConfigString type = (ConfigString) dict2.get("PayloadIdentifier");

			if(type != null && "devicesecurity".equals(type.getContent())) {
				log(Log.DEBUG, TAG, type.getContent()+" payload found.");
				this.applyPayload(dict2);
				// Only the first matching payload is applied.
				return true;
			}
		}
		log(Log.DEBUG, TAG, this.toString());
		return true;
		
	}
	
	private void applyPayload(ConfigDictionary conf) {
		if(conf != null){
			// A non-boolean value leaves the value set by reset in place.
			if(conf.get("apps.restrictOnRootedDevice") != null) {
				ConfigScalar value = (ConfigScalar) conf.get("apps.restrictOnRootedDevice");
				if(value != null && value.isBoolean()) {
					restrictOnRootedDevice = value.boolValue();
				}
			}

			if(conf.get("apps.restrictDeviceTypes") != null) {
				// Unknown names are logged and skipped, and repeated names are added again.
				for(String type: PayloadListParser.toStringList(conf.get("apps.restrictDeviceTypes"))) {
					DeviceType t;
					t = DeviceType.fromPlatformName(type);
					if(t != null) {
						deviceTypes.add(t);
					} else {
						log(Log.ERROR,TAG,"Unknown Device Type found : "+type);
					}
				}
			}

			// The key is matched exactly as spelled here, so payloads must use the same spelling.
			if(conf.get("apps.enforeceAndroidVersion") != null) {
				for(String version: PayloadListParser.toStringList(conf.get("apps.enforeceAndroidVersion"))) {
					AndroidVersion v;
					v = AndroidVersion.parseVersion(version);
					if(v != null) {
						androidVersions.add(v);
					} else {
						log(Log.ERROR,TAG,"Unknown Android Version found : "+version);
					}
				}
			}

			// This key, too, is matched exactly as spelled.
			if(conf.get("apps.enforceCompliane") != null) {
				ConfigScalar value = (ConfigScalar) conf.get("apps.enforceCompliane");
				if(value != null && value.isBoolean()) {
					enforceCompliance = value.boolValue();
				}
			}
		}
		
		
	}

	@Override
	public void reset() {
		restrictOnRootedDevice = false;
		// The lists are recreated here because applyPayload only ever appends to them.
		deviceTypes = new ArrayList<>();
		androidVersions = new ArrayList<>();
		enforceCompliance = false;
	}

}
