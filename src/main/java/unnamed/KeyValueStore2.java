/*
 * String key-value storage contract, implemented by AppKeyValueStore over preferences.
 */
package unnamed;

public interface KeyValueStore2 {
	public void put(String key, String val);
	public String get(String key);
}
