/*
 * Stores per-package key records in the SDKAppsEncryptionInfo table through a SQLCipher database
 * taken from the shared helper on each call. The two writers generate a fresh key and IV,
 * Base64-encode them and pass a WrappedKeyRecord to insert, and they differ only in the wrapped
 * key they store. Lookups go by clientPackageName. Every method catches and logs its own
 * exceptions and falls back to a default: null, an empty string, false or a possibly empty list.
 * The lifecycle hooks do nothing, so the store needs no setup before use.
 */
package unnamed;

import android.content.ContentValues;
import android.util.Base64;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SqlEncryptionInfoDao implements SettingsStorage {
    private static final String TAG = SqlEncryptionInfoDao.class.getSimpleName();

    /**
     * Shared with the other stores and closed by SecureDaoService.closeDatabase, not by this
     * class.
     */
    private ControlSecureDbHelper dbHelper;

    public SqlEncryptionInfoDao(ControlSecureDbHelper helper) {
        dbHelper = helper;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void insertNewKey(String clientPackageName) {
        byte[] encKey = PbkdfKeyGenerator.deriveKey256();
        byte[] iv = PbkdfKeyGenerator.deriveKey128();
        // The Base64 text, not the raw bytes, is what goes into the row, and readers get these
        // strings back.
        String wrapEncKey = Base64.encodeToString(encKey, Base64.DEFAULT);
        String ivString = Base64.encodeToString(iv, Base64.DEFAULT);

        // The record is stored with an empty wrapped key, and putValue is the variant that
        // supplies one.
        WrappedKeyRecord keyRecord = new WrappedKeyRecord(clientPackageName, wrapEncKey, ivString, "");
        insert(keyRecord);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void putValue(String clientPackageName, String wrappedKey) {
        // Each call generates a new key and iv. Base64.DEFAULT appends a newline;
        // for example, 32 bytes encode to 44 characters plus a trailing line break.
        byte[] encKey = PbkdfKeyGenerator.deriveKey256();
        byte[] iv = PbkdfKeyGenerator.deriveKey128();
        String encKeyStr = Base64.encodeToString(encKey, Base64.DEFAULT);
        String ivString = Base64.encodeToString(iv, Base64.DEFAULT);

        // Unlike insertNewKey, the caller's wrappedKey goes into the record, while the key and IV
        // are still freshly generated.
        WrappedKeyRecord keyRecord = new WrappedKeyRecord(clientPackageName, encKeyStr, ivString, wrappedKey);
        insert(keyRecord);
    }

    /**
     * Inserts a new record.
     */
    public void insert(WrappedKeyRecord rec) {
        SQLiteDatabase db = null;
        try
        {
            // If opening the database throws, db stays null and the finally block skips
            // endTransaction.
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            // A second record for an existing clientPackageName replaces the old one, so the
            // table's UNIQUE constraint keeps one row per package.
            db.replaceOrThrow("SDKAppsEncryptionInfo", null, rec.toContentValues());

            // Reached only when the replace succeeded, and without this mark endTransaction rolls
            // the write back.
            db.setTransactionSuccessful();

            Logger3.info(TAG, "Data inserted for ", rec.getClientPackageName());
        }
        catch(Exception e){
            Logger3.error(TAG, e, "Exception while inserting data for ", rec.getClientPackageName());
        }
        finally
        {
            if (db != null) {
                // Commits if the transaction was marked successful and otherwise rolls back.
                db.endTransaction();
            }
        }
    }

    @Override
    public WrappedKeyRecord getEntry(String key) {
        WrappedKeyRecord ent = null;
        Cursor main = null;
        try
        {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            main = db.rawQuery("select * from SDKAppsEncryptionInfo where "
                    + "clientPackageName = ?",
                            new String[] {
                                        key
                });

            // Only the first matching row is read, and a missing package leaves ent null.
            if (main != null && main.moveToFirst())
            {
                ent = WrappedKeyRecord.fromCursor(main);
            }
        }
        catch(Exception e){
            Logger3.error(TAG, e, "Exception while fetching data for ", key);
        }
        finally
        {
            if(null != main) {
                main.close();
            }
        }

        // Null means either that no row exists or that the query failed, and callers cannot tell
        // the two apart.
        return ent;
    }

    @Override
    public String readValue(String clientPackageName) {
        // Returned unchanged when the package has no row or the query fails, so an empty string
        // also covers both cases.
        String wrapEncKey = "";
        Cursor main = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            main = db.rawQuery("select wrapencKey"
                    + " from SDKAppsEncryptionInfo where "
                    + "clientPackageName = ?",
                            new String[] {
                                clientPackageName
                });

            if (main != null && main.moveToFirst())
            {
                // The column is looked up by name, which only needs wrapencKey to be in the
                // projection.
                wrapEncKey = main.getString(main.getColumnIndex("wrapencKey"));
            }

        }
        catch(Exception e) {
            Logger3.error(TAG, e, "Exception while fetching data for ", clientPackageName);
        }
        finally {
            if(main != null) {
                main.close();
            }
        }

        return wrapEncKey;
    }

    @Override
    public boolean containsKey(String clientPackageName) {
        boolean result = false;
        Cursor main = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            main = db.rawQuery("select * from SDKAppsEncryptionInfo"
                    + " where clientPackageName = ?",
                            new String[] { clientPackageName });
            if(main != null) {
                // moveToFirst is true exactly when the query returned at least one row.
                result = main.moveToFirst();
            }
        }
        catch(Exception e) {
            Logger3.error(TAG, e, "Exception while fetching data for ", clientPackageName);
            result = false;
        }
        finally {
            if(main != null) {
                main.close();
            }
        }

        return result;
    }

    /**
     * Overwrites wrapencKey for the package instead of comparing it, and reports true only when
     * exactly one row changed. An unknown package updates zero rows and yields false, and no row
     * is ever inserted.
     */
    @Override
    public boolean matchesValue(String clienPackageName, String wrappedEncKey) {
        boolean result = false;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("wrapencKey", wrappedEncKey);

            int updatedCount = db.update("SDKAppsEncryptionInfo", values, "clientPackageName=?", new String[] {
                    clienPackageName
            });
            if (updatedCount == 1) {
                result = true;
            }
        }
        catch(Exception e) {
            Logger3.error(TAG, e, "Exception while updating wrapping enc Key");
            result = false;
        }

        return result;
    }

    @Override
    public List<String> getPackageNames() {
        List<String> packageNames = new ArrayList<String>();
        Cursor main = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The query has no ORDER BY, so the names come back in whatever order SQLite returns
            // them.
            main = db.rawQuery("select clientPackageName from SDKAppsEncryptionInfo", null);
            while (main != null && main.moveToNext()) {
                packageNames.add(main.getString(0));
            }
        } catch (Exception e) {
            // Names read before a failure stay in the returned list.
            Logger3.error(TAG, e, "Exception while fetching SDK app packages");
        } finally {
            if (main != null) {
                main.close();
            }
        }
        return packageNames;
    }
}
