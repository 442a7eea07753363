/*
 * Declares a store of SettingsStatus records grouped under a list name. Records can be found by
 * position or counted by match, and are removed by index.
 */
package unnamed;

import java.util.List;

public interface EmailConfigStore {
    int findIndex(String whiteList, String valueToSearch);

    List<SettingsStatus> getByName(String whiteList);

    void clear();

    int countMatches(String whiteList, String dataString);

    void add(SettingsStatus whiteListRecord);

    void removeAt(int i);
}
