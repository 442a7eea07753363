/*
 * Keeps string settings as key/value rows in the keyValue table and puts a small in-memory cache
 * in front of a few of them. The cache map and the set of cacheable keys are static, so every
 * instance shares them: putSetting and replaceSetting fill the cache for those keys after writing,
 * getSetting answers from the cache before querying, and clearSetting, clearAllSettings and
 * clearCache remove entries. getAllSettings and removeSetting work only on the four
 * RECENT_SEARCH_PREF slots, which hold a newest-first list of search strings. Failures are logged
 * with thread and lock details and swallowed, except in clearSetting, where opening the database
 * and beginning the transaction sit outside the try.
 */
package unnamed;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Saves key-value type settings in a SQLite DB.
 */
public class SqlKeyValueStore implements SettingsDao {

    private static final String TAG = SqlKeyValueStore.class.getSimpleName();

    private AppDatabaseHelper dbHelper;
    /**
     * Keys whose values are kept in the in-memory cache.
     */
    private static final Set<String> preservedKeys = new HashSet<String>();
    /**
     * Shared by all instances and threads; it holds only cacheable keys written through putSetting
     * or replaceSetting, because getSetting never stores what it reads from the table.
     */
    private static ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>();

    /**
     * Each construction re-adds the same four keys to the static set; the set ignores duplicates,
     * so it stays at four entries.
     */
    public SqlKeyValueStore(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
        preservedKeys.add("MIGRATION_STATE");
        preservedKeys.add("auto_upgrade_corp_apps");
        preservedKeys.add("show_notifications");
        preservedKeys.add("ADVANCE_MODE_ENABLED");
    }

    /**
     * Returns true once the delete is marked successful; the commit itself happens in
     * endTransaction in finally. The cache is cleared in finally, so it is emptied even when the
     * delete fails and false is returned.
     */
    @Override
    public boolean clearAllSettings() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete("keyValue", null, null);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            if (db != null)
                Logger3.logErrorWithException(TAG, e, "Error deleting key-value pair ");
            Logger3.logException(TAG, e);
            return false;
        } finally {
            cache.clear();
            if (db != null)
                db.endTransaction();
        }
    }

    @Override
    public String getSetting(final String key) {
        Cursor cursor = null;
        // A cache hit returns without touching the database. On a miss, an absent row and a query
        // error both give the empty string, so callers cannot tell a missing key from a stored
        // empty value or a failure; the result is not cached.
        String value = cache.get(key);
        if (value == null) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery("SELECT value FROM keyValue WHERE key = ?",
                        new String[]{key});
                if (cursor != null && cursor.moveToFirst()) {
                    value = cursor.getString(0);
                } else {
                    value = "";
                }
            } catch (Exception e) {
                Logger3.logException(TAG, e);

                if (db != null)
                    Logger3.logError(TAG, "Error getting value for key " + key
                            + " with exception in thread "
                            + Thread.currentThread().getId() + " "
                            + db.isDbLockedByOtherThreads() + " "
                            + db.isDbLockedByCurrentThread());
                value = "";
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return value;
    }

    @Override
    public void clearSetting(String key) {
        // Exceptions from opening the database or beginning the transaction reach the caller here,
        // and no endTransaction runs for them.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            db.execSQL("DELETE FROM keyValue WHERE key = ?", new Object[]{key});
            db.setTransactionSuccessful();
            // The cache entry is dropped only after the delete is marked successful; if the delete
            // throws, a cached value stays and getSetting keeps returning it.
            cache.remove(key);
        } catch (Exception e) {
            Logger3.logError(TAG, "Error deleting value for key " + key
                    + " with exception in thread "
                    + Thread.currentThread().getId() + " "
                    + db.isDbLockedByOtherThreads());
            Logger3.logThrowable(TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void putSetting(String key, String value) {

        SQLiteDatabase db = null;
        boolean stored = false;

        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            final String[] whereArgs = new String[]{key};

            ContentValues cv = new ContentValues();
            cv.put("value", value);
            // update changes only an existing row: for a key with no row nothing is inserted, rows
            // is 0 and nothing is cached; replaceSetting is the method that creates the row.
            int rows = db.update("keyValue", cv, "key = ? ", whereArgs);
            db.setTransactionSuccessful();
            stored = rows > 0;
        } catch (Exception e) {
            if (db != null)
                Logger3.logError(TAG, "Error updating key-value pair " + key + "-"
                        + value + " with "
                        + "exception in thread "
                        + Thread.currentThread().getId()
                        + " " + db.isDbLockedByOtherThreads() + " "
                        + db.isDbLockedByCurrentThread());
            Logger3.logException(TAG, e);
        } finally {
            if (db != null)
                db.endTransaction();
        }

        // Other keys are never cached. A null value is kept out because ConcurrentHashMap rejects
        // null values. A value is cached only when a row was updated.
        if (stored && value != null && preservedKeys.contains(key)) {
            cache.put(key, value);
        }
    }

    @Override
    public void replaceSetting(final String key, final String value) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            // insert the row or replace the value if the row already exists
            db.execSQL("INSERT OR REPLACE INTO keyValue(key,value) VALUES (?,?)", new Object[]{key, value});
            db.setTransactionSuccessful();

        } catch (Exception e) {
            if (db != null)
                Logger3.logError(TAG, "Error inserting key " + key
                        + " with exception in thread "
                        + Thread.currentThread().getId() + " "
                        + db.isDbLockedByOtherThreads() + " "
                        + db.isDbLockedByCurrentThread());
            Logger3.logException(TAG, e);
        } finally {
            if (db != null)
                db.endTransaction();
        }

        // Same caching rule as putSetting, without the updated-row check.
        if (value != null && preservedKeys.contains(key)) {
            cache.put(key, value);
        }

    }

    /**
     * Returns the stored recent-search slots as a cursor with columns _id (the rowid) and
     * searchQuery, the shape a CursorAdapter expects; the caller owns it and must close it. With
     * no ORDER BY, the row order is whatever SQLite returns. An empty result or an error closes
     * the cursor and returns null.
     */
    @Override
    public Cursor getAllSettings() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db
                    .rawQuery(
                            "SELECT rowid AS _id , value AS searchQuery FROM keyValue WHERE key IN (?,?,?,?)",
                            new String[]{"RECENT_SEARCH_PREF_1",
                                    "RECENT_SEARCH_PREF_2",
                                    "RECENT_SEARCH_PREF_3",
                                    "RECENT_SEARCH_PREF_4"});

            if (cursor != null && cursor.getCount() > 0) {
                return cursor;
            } else {
                if (cursor != null)
                    cursor.close();
            }

        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            if (db != null)
                Logger3.logError(TAG,
                        "Error getting recent app search string with "
                                + "exception in thread "
                                + Thread.currentThread().getId() + " "
                                + db.isDbLockedByOtherThreads()
                                + " "
                                + db.isDbLockedByCurrentThread());
            Logger3.logException(TAG, e);
        }
        return null;
    }

    /**
     * Despite its name, records query as the newest recent search: it reads slots 1 to 4 into
     * settings, skipping empty ones, and if query is not among them writes it to slot 1 and moves
     * the others down. For example, slots a, b, c, d with query e become e, a, b, c and d is
     * dropped; with only a stored, the result is e, a.
     */
    @Override
    public void removeSetting(String query) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<String> settings = new ArrayList<String>();
        List<String> keys = new ArrayList<String>();
        keys.add("RECENT_SEARCH_PREF_1");
        keys.add("RECENT_SEARCH_PREF_2");
        keys.add("RECENT_SEARCH_PREF_3");
        keys.add("RECENT_SEARCH_PREF_4");
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            for (String key : keys) {
                // The previous slot's cursor is closed before the next query replaces it; the last
                // one is closed in finally.
                if (cursor != null)
                    cursor.close();
                cursor = db.query("keyValue", null,
                        "key=?", new String[]{key}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    settings.add(cursor.getString(cursor.getColumnIndex("value")));
                }
            }
            // When query is already stored nothing is written and the transaction is not marked
            // successful, so endTransaction rolls back and the order stays as it was.
            if (!settings.contains(query)) {
                db.execSQL("INSERT OR REPLACE INTO keyValue(key,value) VALUES (?,?)", new Object[]{
                        "RECENT_SEARCH_PREF_1", query});
                // shift the older searches down by one slot
                for (int i = 1; i < keys.size(); i++) {
                    // The size check guards settings.get(i - 1): with two stored searches, i=1 and
                    // i=2 write slots 2 and 3, and i=3 is skipped.
                    if (settings.size() >= i)
                        db.execSQL("INSERT OR REPLACE INTO keyValue(key,value) VALUES (?,?)", new Object[]{
                                keys.get(i), settings.get(i - 1)});
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            if (db != null)
                Logger3.logError(TAG,
                        "Error updating recent search values with " + query
                                + " with exception in thread "
                                + Thread.currentThread().getId() + " "
                                + db.isDbLockedByOtherThreads() + " "
                                + db.isDbLockedByCurrentThread());
            Logger3.logException(TAG, e);
        } finally {
            if (db != null)
                db.endTransaction();
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Empties the shared cache for all instances without changing the table, so the next
     * getSetting for each key reads from the database.
     */
    public static void clearCache() {
        cache.clear();
    }
}
