/*
 * Declares a string key-value store with start and stop hooks. putAll accepts maps whose values
 * are of any type.
 */
package unnamed;

import java.util.Map;

public interface PreferenceStorage extends Lifecycle {
    String getString(String key);

    Map<String, String> getStrings(String... keys);

    void putString(String key, String value);

    void putAll(Map<String, ? extends Object> values);

    void removeString(String key);
}
