/*
 * Finds the "apps" payload in a policy's PolicyData array and records, for each listed application
 * id, a ConfigFile built from its URL, key and checksum. reset creates the map that applyPolicy
 * fills, so reset has to run first. getConfigFiles then hands out a read-only view of that same
 * map.
 */
package unnamed;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AppConfigLoader implements ConfigFileProvider {

	private static final String TAG = AppConfigLoader.class.getSimpleName();

	private Map<String, ConfigFile> appConfigs;
	
	@Override
	public boolean applyPolicy(ConfigValue policy) {
		ConfigValue[] elements = ((ConfigArray) ((ConfigDictionary) policy).get("PolicyData")).getArray();
		for(ConfigValue p : elements) {
			ConfigDictionary dict2 = (ConfigDictionary) p;
			ConfigString type = (ConfigString) dict2.get("PayloadIdentifier");

			// Only the first payload whose PayloadIdentifier is "apps" is loaded, and the method
			// returns true whether or not one is found.
			if(type != null && "apps".equals(type.getContent())) {
				log(Log.DEBUG, TAG, type.getContent() +" payload found.");
				this.loadAppConfigs(dict2);
				return true;
			}
		}
		log(Log.DEBUG, TAG, this.toString());
		return true;
		
	}
	
	private void loadAppConfigs(ConfigDictionary conf) {
		ConfigArray appConfigsArray = (ConfigArray) conf.get("AndroidAppConfiguration");
		if(appConfigsArray == null) {
			return;
		}
		for(ConfigValue v : appConfigsArray.getArray()) {
			ConfigDictionary dict = (ConfigDictionary) v;
			ConfigString appId = (ConfigString) dict.get("ApplicationId");
			ConfigString url = (ConfigString) dict.get("ConfigFileURL");
			ConfigString key = (ConfigString) dict.get("ConfigFileKey");
			ConfigString crc = (ConfigString) dict.get("ConfigFileCrc");
			
			// Entries lacking any of URL, key or checksum are skipped. A repeated ApplicationId
			// replaces the earlier entry in the map.
			if(url != null && key != null && crc != null) {
				appConfigs.put(appId.getContent(), new ConfigFile(url.getContent(), key.getContent(), crc.getContent()));
			}
			
		}
	}

	@Override
	public Map<String, ConfigFile> getConfigFiles() {
		return Collections.unmodifiableMap(appConfigs);
	}

	@Override
	public void reset() {
		appConfigs = new HashMap<String, ConfigFile>();
	}
}
