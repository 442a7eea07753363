/*
 * Holds payload values in a fixed order; getArray and getValues return the same backing array, and
 * size is its length.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Ordered list of payload values.
 */
public class ConfigArray extends ConfigValue {
    private final ConfigValue[] values;

    public ConfigArray(ConfigValue[] values) {
        this.values = values;
    }

    public ConfigArray(List<ConfigValue> values) {
        // The list's values are copied into a new array, so later changes to the list do not show
        // here.
        this(values.toArray(new ConfigValue[values.size()]));
    }

    public ConfigValue[] getArray() {
        return values;
    }

    public ConfigValue[] getValues() {
        return values;
    }

    public int size() {
        return values.length;
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
