package unnamed;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

/**
 * Record storage keyed by string id; insertRecord and upsertRecord take the same type, name and
 * data fields.
 */
public interface RecordStore {

    ContentValues getValues(String id);

    boolean updateRecord(String id, String status);

    String getRecord(String query);

    boolean insertRecord(String id, int type, String name, String data);

    boolean clearAllKeys();

    Map<String, String> getIndex();

    boolean isEmpty();

    List<ContentValues> getAllValues();

    boolean upsertRecord(String id, int type, String name, String data);

    List<String> listIds();

    boolean deleteRecord(String id);

    /** Registers an SDK app: its package, SDK version, app key and the package it names. */
    default boolean insertApp(String packageName, int sdkVersion, String appKey, String developerKey) {
        return insertRecord(packageName, sdkVersion, appKey, developerKey);
    }

    default boolean updateApp(String packageName, int sdkVersion, String appKey, String developerKey) {
        return upsertRecord(packageName, sdkVersion, appKey, developerKey);
    }

    /** The key shared with an SDK app after the key exchange. */
    default boolean storeSharedKey(String packageName, String sharedKey) {
        return updateRecord(packageName, sharedKey);
    }

    default String getSharedKey(String packageName) {
        return getRecord(packageName);
    }

    /** Resets every stored key (clearAllKeys does the reset). */
    default boolean clearWrappingKeys() {
        return clearAllKeys();
    }

    /** The SDK clients, each with its package name and SDK version (see getAllValues). */
    default List<ContentValues> getClientPackages() {
        return getAllValues();
    }

    default String getSharedSecret(String packageName) {
        return getRecord(packageName);
    }
}
