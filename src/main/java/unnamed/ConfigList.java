/*
 * Holds one named list's display text and its values, kept in the order they were appended.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ConfigList {
	public String name;
	public String displayText;
	final ConfigSettings owner;
	public List<String> values;
	public ConfigList(ConfigSettings owner) {
		this.owner = owner;
		values = new ArrayList<String>();
				
	}
}
