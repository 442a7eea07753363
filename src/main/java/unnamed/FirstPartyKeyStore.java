/*
 * Looks up a per-app key string in the FirstPartyAppsKey table of the encrypted database, matching
 * appId against the given package name and returning the dbKey column of the first matching row.
 */
package unnamed;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

public class FirstPartyKeyStore implements StringStore {
    private static final String TAG = FirstPartyKeyStore.class.getSimpleName();
    private ControlSecureDbHelper dbHelper;


    public FirstPartyKeyStore(ControlSecureDbHelper dbHelper) {
        this.dbHelper=dbHelper;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public String getValue(String sourcePackage) {
        String empty = "empty_secure_db_key";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select * from FirstPartyAppsKey where appId = ?", new String[]{sourcePackage});
            // The count check plus moveToFirst means only the first row is read if several rows
            // share the same appId.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("dbKey"));
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when no row matches or any step throws; errors are only logged, so callers get
        // this fixed fallback string.
        return empty;
    }
}
