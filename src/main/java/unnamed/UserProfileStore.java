/*
 * Keeps string key/value pairs in the "userProfile" table of an SQLCipher database reached through
 * the helper, behind the PreferenceStorage interface. Reads return an empty string or an empty map
 * when nothing matches or the query throws. Each write runs inside one transaction that is marked
 * successful only after its SQL runs, so an exception inside it rolls the change back and is
 * logged rather than thrown. putAll reuses one compiled statement for a whole map in a single
 * transaction.
 */
package unnamed;

import android.database.Cursor;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class UserProfileStore implements PreferenceStorage {

    private static final String TAG = UserProfileStore.class.getSimpleName();
    private ControlSecureDbHelper dbHelper;

    public UserProfileStore(ControlSecureDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public String getString(String key) {
        Cursor c = null;
        // Returned unchanged when no row matches or the query throws; a matching row whose value
        // column is NULL gives null instead.
        String value = "";
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String where = "key = ? ";
            String[] selectionArgs = { key };

            c = db.query("userProfile", new String[] { "value" }, where,
                    selectionArgs, null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                value = c.getString(0);
            }
        } catch (Exception e) {
            Logger3.error(TAG,e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return value;
    }

    @Override
    public void removeString(String key) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM userProfile where key = ?", new Object[] { key });
            db.setTransactionSuccessful();
        } catch(Exception e) {
            Logger3.debug(TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void putString(String key, String value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(
                    "INSERT OR REPLACE INTO userProfile(key,value) values (?,?)",
                    new Object[] { key, value });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void putAll(Map<String, ? extends Object> map) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement addStatement = null;
        try {
            addStatement = db
                    .compileStatement("INSERT OR REPLACE INTO userProfile(key,value) values (?,?)");
            for (String key : map.keySet()) {
                Object value = map.get(key);
                // Resets the previous entry's bindings so nothing carries over before both
                // parameters are bound again.
                addStatement.clearBindings();
                addStatement.bindString(1, key);

                // Null values are stored as SQL NULL; other values go through toString, so an
                // Integer 5 is stored as "5".
                if (value == null) {
                    addStatement.bindNull(2);
                } else {
                    addStatement.bindString(2, value.toString());
                }
                addStatement.execute();
            }
            // Reached only if every entry executed; an exception partway skips it, so
            // endTransaction rolls back the entries already written in this batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            // The compiled statement is released before the transaction ends, including when
            // compileStatement itself failed and left it null.
            if (addStatement != null) {
                addStatement.close();
            }
            db.endTransaction();
        }
    }

    @Override
    public Map<String, String> getStrings(String... keys) {

        Cursor c = null;
        SQLiteDatabase db = null;
        Map<String, String> map = new HashMap<String, String>();

        try {
            db = dbHelper.getReadableDatabase();
            String query = "select key, value from userProfile where key in (";
            // Builds one placeholder per key, so keys {"a","b","c"} give "... where key in
            // (?,?,?)" and each key is bound positionally by rawQuery.
            query = String.format(query + "%s)", buildPlaceholders(keys.length));
            c = db.rawQuery(query, keys);

            if (c.getCount() > 0) {
                String value;
                String key;
                // Requested keys with no row are simply absent from the result map; present keys
                // map to their stored value, possibly null.
                while (c.moveToNext()) {
                    value = c.getString(1);
                    key = c.getString(0);
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            // db is still null if opening the database threw, so the lock-state diagnostics are
            // logged only once a database was obtained.
            if(db != null) {
                Logger3.error(TAG, "Exception in thread " + Thread.currentThread().getId() + 
                        " " + db.isDbLockedByOtherThreads() +
                        " " + db.isDbLockedByCurrentThread());
            }
            Logger3.error(TAG, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return map;
    }

    /**
     * Joins amount question marks with commas: 3 gives "?,?,?" and 0 gives an empty string.
     */
    private String buildPlaceholders(int amount) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < amount; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    @Override
    public void onStart() {
        // Reset the last-modified markers so the data is fetched again
        Map<String, String> userProfileMap = new HashMap<String, String>();
        userProfileMap.put("apps.marker", null);
        userProfileMap.put("apps_conf.marker", null);
        userProfileMap.put("meg.gateway.detail.marker", null);
        // Goes through the account service's key-value store rather than this instance's helper,
        // writing the three marker keys with null values in one putAll call.
        ControlApplication
                .getInstance()
                .getAccountService()
                .getKeyValueStore()
                .putAll(userProfileMap);
    }

    @Override
    public void onStop() {
    }
}
