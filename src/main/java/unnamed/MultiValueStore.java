package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class MultiValueStore {

    /**
     * Each key maps to a set, so adding one value twice under a key keeps one copy.
     */
    private Map<String, HashSet<String>> map = new HashMap<String, HashSet<String>>();
    private static volatile MultiValueStore instance;
    private static Object LOCK = new Object();

    public static MultiValueStore getInstance() {
        // Checked twice so locking happens only until an instance exists; volatile lets other
        // threads see it fully built.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new MultiValueStore();
                }
            }
        }
        return instance;
    }

    public void add(String key, String value) {
        HashSet<String> values = map.get(key);
        if (values == null) {
            values = new HashSet<String>();
        }
        values.add(value);
        // Needed for a new key; for an existing key it re-stores the same set.
        map.put(key, values);
    }

    public HashSet<String> getValues(String key) {
        // Gives null for an unknown key, else the stored set itself.
        return map.get(key);
    }

    public void remove(String key) {
        map.remove(key);
    }

    public void clear() {
        map.clear();
    }

}
