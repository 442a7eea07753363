package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keyed payload values, in the order they were put. get() of an absent key gives null.
 */
public class ConfigDictionary extends ConfigValue {
    private final Map<String, ConfigValue> entries = new LinkedHashMap<String, ConfigValue>();

    public void put(String key, ConfigValue value) {
        entries.put(key, value);
    }

    public ConfigValue get(String key) {
        return entries.get(key);
    }

    public ConfigValue getValue(String key) {
        return get(key);
    }

    public String[] keys() {
        return entries.keySet().toArray(new String[entries.size()]);
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
