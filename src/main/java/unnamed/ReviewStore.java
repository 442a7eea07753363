/*
 * Declares per-package lookup, replacement and clearing of app attributes, with lookups filtered
 * by a type string.
 */
package unnamed;

import java.util.List;

public interface ReviewStore {
    public List<AppAttribute> getAttributes(String packageName, String screenshotType);

    public boolean clearAllAttributes();

    public boolean replaceAttributes(String packageName, List<AppAttribute> screenshotLinks);

}
