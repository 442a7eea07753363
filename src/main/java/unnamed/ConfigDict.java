/*
 * Holds one named dictionary's key-to-text entries, created empty and tied to its owning
 * ConfigSettings.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ConfigDict {
	final ConfigSettings owner;
	public Map<String, String> entries;
	public ConfigDict(ConfigSettings owner){
		this.owner = owner;
		entries = new HashMap<String, String>();
	}
}
