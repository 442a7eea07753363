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

    void insertItem(DocumentSource configFileType);

    /** Drops the keys of every document from this source (see insertItem). */
    default void deleteFiles(DocumentSource source) {
        insertItem(source);
    }

    /** Drops the keys of every document from this source (see insertItem). */
    @Override
    default void deleteBySource(DocumentSource source) {
        insertItem(source);
    }
}
