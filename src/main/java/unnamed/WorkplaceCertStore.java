/*
 * Keeps workplace certificate records in the workplaceCertInfo table of an SQLCipher database
 * supplied by the helper. Each row holds an identifier prefixed with "workplaceCertFileCRC_" and a
 * public key. Adds and removes run inside a transaction, while lookups run queries and close their
 * cursors in finally. Each method logs exceptions with the thread id and the database lock flags,
 * and returns its default (false or 0) instead of throwing. The start and stop callbacks do
 * nothing.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;

public class WorkplaceCertStore implements FlagStore {
    private static final String TAG = WorkplaceCertStore.class.getSimpleName();

    /**
     * A database is fetched from the helper on each call; the store keeps no open handle of its
     * own.
     */
    private ControlSecureDbHelper dbHelper;

    public WorkplaceCertStore(ControlSecureDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Callers pass the bare identifier; the same prefix used by addCert is added here so the
     * delete matches. A missing row simply deletes nothing.
     */
    @Override
    public void removeCert(String identifier) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            // Remove row from DB
            db.delete("workplaceCertInfo", "identifier=?",
                    new String[]{"workplaceCertFileCRC_" + identifier});
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception in thread " + Thread.currentThread().getId() + " " + (db != null && db.isDbLockedByOtherThreads()) + " " + (db != null && db.isDbLockedByCurrentThread()));
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached and otherwise
            // rolls back. It is skipped when getting the database failed and db is still null.
            if (db != null)
                db.endTransaction();
        }
    }

    /**
     * The ContentValues are built before the transaction begins, so the transaction wraps only the
     * insert. The stored identifier carries the same prefix that removeCert and hasCert add.
     */
    @Override
    public void addCert(String identifier, String publicKey) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("identifier",
                    "workplaceCertFileCRC_" + identifier);
            values.put("publicKey", publicKey);

            db.beginTransaction();

            // Add row to DB
            db.insert("workplaceCertInfo", null, values);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception in thread " + Thread.currentThread().getId() + " " + (db != null && db.isDbLockedByOtherThreads()) + " " + (db != null && db.isDbLockedByCurrentThread()));
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * The argument is matched against the identifier column after prefixing; for example, "ab12"
     * is looked up as "workplaceCertFileCRC_ab12". Any matching row gives true.
     */
    @Override
    public boolean hasCert(String crcValue) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            if (TextUtils.isEmpty(crcValue)) {
                // A null or empty value returns false without opening the database; the finally
                // block still runs, with the cursor still null.
                return false;
            }
            db = dbHelper.getReadableDatabase();
            // Querying DB
            cursor = db.query("workplaceCertInfo", null,
                    "identifier=?",
                    new String[]{"workplaceCertFileCRC_"
                            + crcValue}, null,
                    null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, "Exception in thread " + Thread.currentThread().getId() + " " + (db != null && db.isDbLockedByOtherThreads()) + " " + (db != null && db.isDbLockedByCurrentThread()));
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public int countCerts() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int count = 0;
        try {
            db = dbHelper.getReadableDatabase();
            String query = "SELECT COUNT(*) FROM workplaceCertInfo";
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger3.error(TAG, "Exception in thread " + Thread.currentThread().getId() + " " + (db != null && db.isDbLockedByOtherThreads()) + " " + (db != null && db.isDbLockedByCurrentThread()));
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    @Override
    public boolean hasPublicKey(String publicKey) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            // Check if we have an entry with given public key in DB
            if (!TextUtils.isEmpty(publicKey)) {
                db = dbHelper.getReadableDatabase();

                String query = "SELECT * FROM workplaceCertInfo WHERE publicKey=?";
                cursor = db.rawQuery(query, new String[]{publicKey});
                if (cursor != null) {
                    int count = cursor.getCount();
                    if (count > 0) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, "Exception in thread " + Thread.currentThread().getId() + " " + (db != null && db.isDbLockedByOtherThreads()) + " " + (db != null && db.isDbLockedByCurrentThread()));
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
