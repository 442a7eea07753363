package unnamed;

import android.database.Cursor;

/**
 * Items are grouped by DocumentSource. queryCursor returns a Cursor that the caller must close.
 */
public interface DataStore extends DocumentStore {
    Cursor queryCursor(DocumentSource configFileType);

    EncryptionInfo getItem(DocumentSource configFileType, String key);

    void clear();

    void updateItem(DocumentSource sourceType, String identifier, EncryptionInfo keyData);

    void deleteItem(String identifier, DocumentSource configFileType);

    void deleteItems(DocumentSource configFileType);

    /** Drops the keys of every document from this source (see deleteItems). */
    default void deleteFiles(DocumentSource source) {
        deleteItems(source);
    }

    /** Drops the keys of every document from this source (see deleteItems). */
    @Override
    default void deleteBySource(DocumentSource source) {
        deleteItems(source);
    }
}
