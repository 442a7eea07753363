/*
 * Carries one configuration entry's raw text value, name and display text, and converts that text
 * to an int or boolean through DeviceUtils.
 */
package unnamed;

public class ConfigItem2 {
	public String value;
	final ConfigSettings owner;
	public String name;
	public String displayText;
	public ConfigItem2(ConfigSettings owner){
		this.owner = owner;
	}
	public int toInt(){
		return DeviceUtils.parseIntOrDefault(value);
	}
	public boolean toBoolean(boolean defaultValue){
		return DeviceUtils.parseBooleanOr(value,defaultValue);
	}
}
