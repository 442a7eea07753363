/*
 * Stores one JSON rule list in the whiteListTable table of the shared ControlAgentDatabase and
 * returns it as a string. Each write opens a writable handle and runs inside a transaction that
 * commits only if no exception occurs. Exceptions raised after a handle is obtained are logged
 * through Logger3 and swallowed, and the two writers report nothing through their return value.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Keeps the global domain white list as a JSON string in whiteListTable. insertDomainList stores it,
 * deleteDomainLists clears it and getMessage reads it back.
 */
public class DomainWhiteList implements PolicyChecker {
    private static String logTag = DomainWhiteList.class.getSimpleName();
    private ControlAgentDatabase database;

    public DomainWhiteList(final ControlAgentDatabase database) {
        this.database = database;
    }

    /**
     * Adds json as a new row and always returns false. Existing rows are kept, so the table holds
     * one list only if deleteDomainLists runs first.
     */
    @Override
    public boolean insertDomainList(String json) {
        SQLiteDatabase db = database.getWritableDatabase();
        // A null handle skips the work entirely, and the method still returns false.
        if (db != null) {
            try {
                Logger3.debug(logTag, "Inserting the Global domain white list ");
                ContentValues values = new ContentValues();
                values.put("ruleList", json);
                // The insert is committed only if setTransactionSuccessful is reached; an
                // exception jumps to catch, and endTransaction in finally then rolls it back.
                db.beginTransaction();
                // insert returns the new row id, or -1 when the row could not be written; the
                // value is only logged.
                long value = db.insert("whiteListTable", null, values);
                Logger3.debug(logTag, "rows updated " + value);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger3.error(logTag, e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
        return false;
    }

    @Override
    public boolean deleteDomainLists() {
        SQLiteDatabase db = database.getWritableDatabase();
        if (db != null) {
            try {
                Logger3.debug(logTag, "Deleting the Global whitelist domain list");
                db.beginTransaction();
                // Removes every row, so a later getMessage returns null until a new list is
                // inserted.
                db.execSQL("DELETE FROM " + "whiteListTable");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger3.error(logTag, e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
        // false is returned whether or not the delete succeeded.
        return false;
    }

    @Override
    public String getMessage() {
        SQLiteDatabase db = database.getReadableDatabase();
        // Stays null when the handle is null, the table is empty or the query throws.
        String domainList = null;

        Cursor cursor = null;
        if (db != null) {
            try {
                String domain_list_q = "SELECT *  FROM whiteListTable";
                cursor = db.rawQuery(domain_list_q, null);

                if (cursor != null && cursor.getCount() > 0) {

                    // Only the first row is read; with several rows and no ORDER BY, SQLite does
                    // not guarantee which one comes first.
                    cursor.moveToFirst();

                    domainList = cursor.getString(cursor.getColumnIndex("ruleList"));
                }

                Logger3.debug(logTag, "Domain RulesList :" + domainList);

            } catch (Exception e) {
                Logger3.error(logTag, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return domainList;
    }
}
