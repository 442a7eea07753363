/*
 * Stores per-document encryption details (key, padding length, cipher type and initialization
 * vector) in the docKeyStore table, keyed by document id together with its source. Writes use the
 * writable database inside a transaction that is marked successful only after the statement runs,
 * so a failure is logged and rolled back rather than thrown to the caller. Reads use the readable
 * database: getItem decodes one record or returns null, while queryCursor hands back an open
 * cursor over every row for a source. The cipher type is stored as its enum ordinal by updateItem
 * and turned back into the enum by getItem.
 */
package unnamed;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

public class DocKeyStoreDao implements DataStore {

    /**
     * Supplies both database handles; each method does nothing, or returns null, when the handle
     * it asks for is null.
     */
    private ControlAgentDatabase databaseHelper;
    private static final String tag = DeviceUtils.getSimpleClassName(DocKeyStoreDao.class);

    public DocKeyStoreDao(ControlAgentDatabase databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override
    public void clear() {
        SQLiteDatabase keyDatabase = databaseHelper.getWritableDatabase();
        if (keyDatabase != null) {
            try {
                keyDatabase.beginTransaction();
                // delete -- syntax without specifying 'where' clause will make sure we delete all the data from the table.
                keyDatabase.execSQL("DELETE from docKeyStore;");
                // Marking success before endTransaction is what commits the delete; if execSQL
                // throws, this is skipped and endTransaction rolls the transaction back.
                keyDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger3.warn(tag, ex, "Error Clearing Document key store. ");
            } finally {
                if (keyDatabase != null) {
                    keyDatabase.endTransaction();
                }
            }
        }
    }

    @Override
    public void deleteItem(String docId, DocumentSource source) {
        SQLiteDatabase keyDatabase = databaseHelper.getWritableDatabase();
        if (keyDatabase != null) {
            try {
                keyDatabase.beginTransaction();
                // Both the id and the source must match, so the same doc id stored under another
                // source keeps its key.
                keyDatabase.execSQL("DELETE from docKeyStore WHERE doc_id= ? AND source = ?;",
                        new String[] {docId, source.toString() });
                keyDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger3.warn(tag, ex,
                        "Error deleting encryption info for document ", docId, " source ", source.name());
            } finally {
                if (keyDatabase != null) {
                    keyDatabase.endTransaction();
                }
            }
        }
    }

    @Override
    public EncryptionInfo getItem(DocumentSource type, String docId) {
        // Stays null when the database is unavailable, no row matches or the read throws, so
        // callers see null in all three cases.
        EncryptionInfo keyData = null;
        Cursor cursor = null;
        SQLiteDatabase keyDatabase = databaseHelper.getReadableDatabase();
        if (keyDatabase != null) {
            try {
                String[] args = new String[] {type.toString(), docId};
                cursor = keyDatabase.rawQuery("SELECT encrKey, padding, encAlgo, iv"
                        + " FROM docKeyStore"
                        + " WHERE source = ? AND doc_id = ?",
                        args);
                if (cursor.getCount() > 0) {
                    // Only the first matching row is decoded, even if several match.
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        // Columns are read by position in the SELECT list: 0 key, 1 padding, 2
                        // cipher ordinal, 3 IV. The ordinal indexes CipherType.values(), so
                        // reordering that enum changes which cipher existing rows decode to, and
                        // an out-of-range ordinal throws, is logged and leaves null.
                        keyData = new EncryptionInfo(cursor.getString(0), cursor.getInt(1), CipherType.values()[cursor.getInt(2)], cursor.getString(3));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                Logger3.error(tag, ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return keyData;
    }

    @Override
    public void updateItem(DocumentSource type, String docId, EncryptionInfo docKeyData) {
        SQLiteDatabase keyDatabase = databaseHelper.getWritableDatabase();
        if (keyDatabase != null) {
            try {
                // The order here must match the column list in the INSERT below; the cipher type
                // goes in as its ordinal, so the enum's first constant is stored as 0.
                Object[] args = new Object[] {type.toString(), docId,
                        docKeyData.getKey(),
                        docKeyData.getPadLength(),
                        docKeyData.getCipherType().ordinal(),
                        docKeyData.getIv()};
                keyDatabase.beginTransaction();
                // insert data into my table
                keyDatabase.execSQL("INSERT OR REPLACE INTO docKeyStore"
                        + " (source,doc_id, encrKey, padding, encAlgo, iv"
                        + " )values(?,?,?,?,?,?)", args);
                keyDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger3.warn(tag, ex, "Error Inserting Doc key for ", docId);
            } finally {
                if (keyDatabase != null) {
                    keyDatabase.endTransaction();
                }
            }
        }
    }

    @Override
    public Cursor queryCursor(DocumentSource type) {
        // The caller owns the returned cursor and must close it; it is null when the database is
        // unavailable or the query throws.
        Cursor cursor = null;
        SQLiteDatabase keyDatabase = databaseHelper.getReadableDatabase();
        if (keyDatabase != null) {
            try {
               String[] args = new String[] {type.toString()};
                // Column positions differ from getItem: doc_id comes first, so encAlgo is at index
                // 3 here.
                cursor = keyDatabase.rawQuery(
                        "SELECT doc_id, encrKey, padding, encAlgo, iv"
                                + " FROM docKeyStore"
                                + " WHERE source = ?", args);
            } catch (Exception ex) {
                Logger3.error(tag, ex);
            }
        }
        return cursor;
    }

    @Override
    public void deleteItems(DocumentSource source) {
        SQLiteDatabase keyDatabase = databaseHelper.getWritableDatabase();
        if (keyDatabase != null) {
            try {
                keyDatabase.beginTransaction();
                // Removes every key for one source in a single statement, leaving other sources
                // untouched.
                keyDatabase.execSQL("DELETE from docKeyStore WHERE source = ?;",
                        new String[] {source.toString() });
                keyDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger3.warn(tag, ex,
                        "Error deleting encryption info source ", source.name());
            } finally {
                if (keyDatabase != null) {
                    keyDatabase.endTransaction();
                }
            }
        }
    }
}
