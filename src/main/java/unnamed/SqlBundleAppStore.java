/*
 * Maintains the bundleAppAssoc table, which links a bundleId to app ids in its bundleAssoc_appId
 * column, and answers lookups in both directions. getPermissions lists the apps of a bundle and
 * getDeniedPermissions lists the bundles of an app. setPermissions replaces a bundle's links,
 * setDeniedPermissions only adds to them, and deletePermissions and clearPermissions remove them.
 * Each write runs in one transaction that commits only if setTransactionSuccessful is reached, and
 * each read closes its cursor in finally. Failures are logged; reads then return an empty list and
 * the boolean writes return false.
 */
package unnamed;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SqlBundleAppStore implements PermissionDao {

    private static final String TAG = SqlBundleAppStore.class.getSimpleName();
    private AppDatabaseHelper dbHelper;

    public SqlBundleAppStore(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public void clearPermissions() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // There is no where clause, so the links of every bundle are removed.
            db.delete("bundleAppAssoc", null, null);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger3.logErrorWithException(TAG, ex, "exception deleting bundle App Assoc for appId ");
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    @Override
    public List<String> getPermissions(String bundleId) {
        List<String> appIds = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase()
                    .query("bundleAppAssoc", new String[]{"bundleAssoc_appId"}, "bundleId = ? ",
                            new String[]{bundleId}, null, null, null);
            // moveToFirst is false for an empty result, so the do-while body runs only when at
            // least one row exists. Each row adds one app id, and repeated rows give repeated ids.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    appIds.add(cursor.getString(cursor.getColumnIndex("bundleAssoc_appId")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Logger3.logErrorWithException(TAG, ex, "Exception while getting all apps for bundleId" + bundleId);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return appIds;
    }

    /**
     * Mirror of getPermissions, looked up by app id instead.
     */
    @Override
    public List<String> getDeniedPermissions(String appId) {
        List<String> bundleIds = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase()
                    .query("bundleAppAssoc", new String[]{"bundleId"}, "bundleAssoc_appId = ? ",
                            new String[]{appId}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    bundleIds.add(cursor.getString(cursor.getColumnIndex("bundleId")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Logger3.logErrorWithException(TAG, ex, "Exception while getting all bundles for appId" + appId);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bundleIds;
    }

    /**
     * Replaces the apps associated with the bundle.
     */
    @Override
    public boolean setPermissions(String bundleId, List<String> appIds) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // The delete and the inserts share one transaction, so if anything throws, the bundle
            // keeps its previous links instead of being left half replaced.
            db.delete("bundleAppAssoc", "bundleId= ? ", new String[]{bundleId});
            // A null or empty list still commits the delete, which leaves the bundle with no apps,
            // and the method returns true.
            if (appIds != null && appIds.size() > 0) {
                // One ContentValues is reused across the loop. bundleId stays fixed while put
                // overwrites bundleAssoc_appId on each pass, so each insert writes one (bundleId,
                // appId) row.
                ContentValues cv = new ContentValues();
                cv.put("bundleId", bundleId);
                for (String appId : appIds) {
                    cv.put("bundleAssoc_appId", appId);
                    db.insert("bundleAppAssoc", null, cv);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // appIds is checked again here because it may be null when the exception occurs, and
            // calling toString on it would throw inside the catch.
            if (appIds != null) {
                Logger3.logErrorWithException(TAG, ex, "Exception updating bundleId " + bundleId + " for appIds: " + appIds.toString());
            } else {
                Logger3.logErrorWithException(TAG, ex, "Could not update bundle for appId because appIds list is null");
            }
            // Returning from the catch still runs finally, so endTransaction rolls back the
            // uncommitted work before false reaches the caller.
            return false;
        } finally {
            if (db != null)
                db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean setDeniedPermissions(String bundleId, List<String> appIds) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Unlike setPermissions, nothing is deleted first, so existing links stay and the new
            // ones are added beside them. A null or empty list commits nothing new and still
            // returns true.
            if (appIds != null && appIds.size() > 0) {
                ContentValues cv = new ContentValues();
                cv.put("bundleId", bundleId);
                for (String appId : appIds) {
                    cv.put("bundleAssoc_appId", appId);
                    db.insert("bundleAppAssoc", null, cv);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            if (appIds != null) {
                Logger3.logErrorWithException(TAG, ex, "Exception inserting bundleId " + bundleId + " for appIds: " + appIds.toString());
            } else {
                Logger3.logErrorWithException(TAG, ex, "Could not insert bundle for appId because appIds list is null");
            }
            return false;
        } finally {
            if (db != null)
                db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean deletePermissions(String bundleId) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Removes only this bundle's links. The result is true even when no row matched.
            db.delete("bundleAppAssoc", "bundleId = ? ", new String[]{bundleId});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger3.logErrorWithException(TAG, ex, "exception deleting bundle App Assoc for bundleId" + bundleId);
            return false;
        } finally {
            if (db != null)
                db.endTransaction();
        }
        return true;
    }
}
