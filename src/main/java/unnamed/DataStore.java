package unnamed;

import android.database.Cursor;

/**
 * Items are grouped by ConfigFileType. queryCursor returns a Cursor that the caller must close.
 */
public interface DataStore {
    Cursor queryCursor(ConfigFileType configFileType);

    KeyData getItem(ConfigFileType configFileType, String key);

    void clear();

    void updateItem(ConfigFileType sourceType, String identifier, KeyData keyData);

    void deleteItem(String identifier, ConfigFileType configFileType);

    void insertItem(ConfigFileType configFileType);
}
