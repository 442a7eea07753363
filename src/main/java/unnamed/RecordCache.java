package unnamed;

import java.util.List;

/**
 * Status records of applied settings, one per setting type and id, with the status and error code
 * that applying the setting gave.
 */
public interface RecordCache extends EmailConfigStore {

    List<SettingsStatus> getByName(String name);

    /** The status code stored for the setting type and id, or -1. */
    int findIndex(String name, String secondary);

    void add(SettingsStatus record);

    /** Deletes every record with the given status code. */
    void removeAt(int index);

    void clear();

    /** The error code stored for the setting type and id, or -1. */
    int countMatches(String name, String secondary);

    default void record(SettingsStatus record) {
        add(record);
    }
}
