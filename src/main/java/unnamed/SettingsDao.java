/*
 * Declares a string key-value settings store read through SQLCipher cursors, plus many default
 * aliases that each forward to one abstract method. Which alias is called decides whether
 * putSetting or replaceSetting does the write.
 */
package unnamed;

import net.sqlcipher.Cursor;

public interface SettingsDao {
    public String getSetting(String settingName);

    public void putSetting(String name, String value);

    public boolean clearAllSettings();

    public Cursor getAllSettings();

    public void removeSetting(String qualifiedName);

    public void replaceSetting(String qualifiedName, String value);

    public void clearSetting(String name);

    default Cursor getRecentSearches() {
        return getAllSettings();
    }

    default void addRecentSearch(String query) {
        removeSetting(query);
    }

    default void saveSearchQuery(String query) {
        removeSetting(query);
    }

    default String getString(String key) {
        return getSetting(key);
    }

    default void putString(String key, String value) {
        putSetting(key, value);
    }

    /**
     * updateString, saveSetting and setValue all use replaceSetting, while putString alone uses
     * putSetting.
     */
    default void updateString(String key, String value) {
        replaceSetting(key, value);
    }

    default void saveSetting(String key, String value) {
        replaceSetting(key, value);
    }

    default String getValue(String key) {
        return getSetting(key);
    }

    default void setValue(String key, String value) {
        replaceSetting(key, value);
    }

    /**
     * Goes to clearSetting, not removeSetting.
     */
    default void deleteSetting(String key) {
        clearSetting(key);
    }

    /**
     * get, getValue and getString all read through getSetting.
     */
    default String get(String key) {
        return getSetting(key);
    }
}
