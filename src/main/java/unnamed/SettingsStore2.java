/*
 * Declares a settings store that finds and lists profiles as AppInfo, reads int values by key,
 * applies or clears profiles, saves a map of strings and reports whether it is locked or active.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface SettingsStore2 {
    AppInfo getProfile(String key);
    List<? extends AppInfo> listProfiles();
    int getIntValue(String key);
    boolean applyProfile(AppInfo appInfo, boolean bFlag);

    void refresh();
    void commit();
    void clearProfiles();
    void reset();
    void saveValues(Map<String, String> data);
    void setEnabled(boolean enabled);

    boolean isLocked();
    boolean isActive();
}
