package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns a payload value that holds names into strings: an array gives the text of each string
 * element, a single string gives itself. Any other value gives an empty list.
 */
public final class PayloadListParser {

    private PayloadListParser() {
    }

    public static List<String> toStringList(ConfigValue value) {
        List<String> result = new ArrayList<String>();
        if (value instanceof ConfigArray) {
            for (ConfigValue element : ((ConfigArray) value).getArray()) {
                if (element instanceof ConfigString) {
                    result.add(((ConfigString) element).getContent());
                }
            }
        } else if (value instanceof ConfigString) {
            result.add(((ConfigString) value).getContent());
        }
        return result;
    }

    public static Set<String> toStringSet(ConfigValue value) {
        return new LinkedHashSet<String>(toStringList(value));
    }
}
