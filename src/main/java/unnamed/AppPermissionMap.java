/*
 * Declares one lookup: a key yields a map from strings to string arrays.
 */
package unnamed;

import java.util.Map;

public interface AppPermissionMap {
    public Map<String,String[]> getPermissions(String key);
}
