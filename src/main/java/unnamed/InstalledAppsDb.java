/*
 * Persists SyncItem records in the installed_apps table of ControlAgentDatabase and reads them
 * back. addItem and removeItem write each SyncItem field into a column whose name differs from the
 * field (name into _appId, url into _name, hash into _appVersion, type into _vendorRiskRating,
 * retryCount into _ratingAttemptedCount, and so on), and populateApp applies the reverse mapping
 * when rows are read. _appId is the key for updates, deletes, lookups and duplicate checks, while
 * the list queries filter on _vendorRiskRating and _ratingAttemptedCount. Query errors are logged
 * with the thread id and lock state and then swallowed, so readers return an empty or partial
 * list, a blank SyncItem or false.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Each method fetches its own handle from database and closes any cursor it opens, so no handle or
 * cursor is held between calls.
 */
public class InstalledAppsDb implements InstalledAppDatabase {

    private static final String logTag = DeviceUtils.getSimpleClassName(InstalledAppsDb.class);

    private ControlAgentDatabase database;

    public InstalledAppsDb(ControlAgentDatabase database) {
        this.database = database;
    }

    /**
     * Null or empty input does nothing. Items are inserted one at a time with no surrounding
     * transaction, so a failed item is logged by addItem and the remaining items are still
     * inserted.
     */
    @Override
    public void addItems(List<SyncItem> installedAppsToBeUploaded) {
        if(installedAppsToBeUploaded != null && installedAppsToBeUploaded.size() > 0){
            for (SyncItem ia : installedAppsToBeUploaded) {
                addItem(ia);
            }
        }
    }

    @Override
    public void addItem(SyncItem ia){

        SQLiteDatabase db = null;

        try {
            ContentValues values = new ContentValues();
            values.put("_appId", ia.getName());
            values.put("_name", ia.getUrl());
            values.put("_appVersion", ia.getHash());
            values.put("_dateAppUpdated", ia.getSize());
            values.put("_vendorName", ia.getPath());
            values.put("_vendorRiskRating", ia.getType());
            values.put("_ratingUpdatedTime", ia.getLastModified());
            values.put("_ratingAttemptedCount", ia.getRetryCount());
            values.put("_lastAttemptedTime", ia.getTimestamp());
            // The handle is fetched after the values are built, so an exception from a null ia is
            // logged while db is still null, and the lock flag prints as false.
            db = database.getWritableDatabase();
            db.insert("installed_apps", null, values);
        } catch (Exception e) {
            // Logs the thread id and whether this thread currently holds the database lock.
            Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " " + (db != null && db.isDbLockedByCurrentThread()));
            Logger3.error(logTag, e);
        }
    }

    @Override
    public void removeItem(SyncItem ia) {

        SQLiteDatabase db = null;
        try {

            // ia.getName() is both the selection argument and the new _appId value, so the key of
            // a matched row stays the same.
            String[] vals = {ia.getName()};

            ContentValues values = new ContentValues();
            values.put("_appId", ia.getName());
            values.put("_name", ia.getUrl());
            values.put("_appVersion", ia.getHash());
            values.put("_dateAppUpdated", ia.getSize());
            values.put("_vendorName", ia.getPath());
            values.put("_vendorRiskRating", ia.getType());
            values.put("_ratingUpdatedTime", ia.getLastModified());
            values.put("_ratingAttemptedCount", ia.getRetryCount());
            values.put("_lastAttemptedTime", ia.getTimestamp());

            db = database.getWritableDatabase();

            db.update("installed_apps", values, "_appId = ?", vals);
        } catch (Exception e) {
            Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " " + (db != null && db.isDbLockedByCurrentThread()));
            Logger3.error(logTag, e);
        }
    }

    @Override
    public void removeByName(String packageName) {

        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            String delete = "DELETE FROM " + "installed_apps" + " where _appId = ?";
            // packageName is bound as a parameter rather than spliced into the SQL text.
            db.execSQL(delete, new String[]{packageName});
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " " + db.isDbLockedByCurrentThread());
            // The exception itself is logged at debug level here, while the insert and query paths
            // log it at error level.
            Logger3.debug(logTag, e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void clearAll() {

        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            String delete = "DELETE FROM " + "installed_apps";
            db.execSQL(delete);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.error(logTag, "Exception in thread "+ Thread.currentThread().getId()+" "+db.isDbLockedByCurrentThread());
            Logger3.debug(logTag, e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public SyncItem getItemByName(String name) {
        Cursor cursor = null;
        SyncItem suspiciousApp = new SyncItem();

        SQLiteDatabase db = null;

        try {
            db = database.getReadableDatabase();
            String query = "select * from " + "installed_apps" + " where " + "_appId" + " = ?";

            cursor = db.rawQuery(query, new String[]{name});

            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                suspiciousApp = populateApp(suspiciousApp, cursor);
            }

        } catch (Exception e) {
            Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " " + (db != null && db.isDbLockedByCurrentThread()));
            Logger3.error(logTag, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return suspiciousApp;
    }

    @Override
    public List<String> getNamesByState(int state) {
        Cursor cursor = null;
        List<String> uploadableAppsList = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            db = database.getReadableDatabase();
            String mNoRatingSelectClause = "select * from " + "installed_apps"
                    + " where "
                    + "_vendorRiskRating" + " > ?";

            // The bound value is passed as text, because rawQuery only takes string arguments.
            cursor = db.rawQuery(mNoRatingSelectClause, new String[]{Integer.toString(state)});

            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String value = cursor.getString(cursor.getColumnIndex("_appId"));
                    uploadableAppsList.add(value);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " " + (db != null && db.isDbLockedByCurrentThread()));
            Logger3.error(logTag, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return uploadableAppsList;
    }

    @Override
    public List<SyncItem> getItemsByState(int state) {
        Cursor cursor = null;
        List<SyncItem> appsList = new ArrayList<>();
        SQLiteDatabase db = null;

        try {
            String[] vals = {Integer.toString(state)};
            db = database.getReadableDatabase();
            String query = "select * from " + "installed_apps"
                    + " where "
                    + "_vendorRiskRating" + " < 0 AND " + "_ratingAttemptedCount" + " < ?";

            cursor = db.rawQuery(query, vals);

            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                // Walks from the first row until isAfterLast and builds a new SyncItem per row, so
                // list entries never share an object.
                while (!cursor.isAfterLast()) {
                    SyncItem ia = new SyncItem();
                    ia = populateApp(ia, cursor);

                    appsList.add(ia);

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " " + (db != null && db.isDbLockedByCurrentThread()));
            Logger3.error(logTag, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return appsList;
    }

    @Override
    public List<SyncItem> getItemsByType(int state) {
        Cursor cursor = null;
        List<SyncItem> appsList = new ArrayList<>();
        SQLiteDatabase db = null;

        try {
            String[] vals = {Integer.toString(state)};
            db = database.getReadableDatabase();
            String query = "select * from " + "installed_apps"
                    + " where "
                    + "_vendorRiskRating" + " < 0 AND " + "_ratingAttemptedCount" + " >= ?";

            cursor = db.rawQuery(query, vals);

            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SyncItem ia = new SyncItem();
                    ia = populateApp(ia, cursor);

                    appsList.add(ia);

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " " + (db != null && db.isDbLockedByCurrentThread()));
            Logger3.error(logTag, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return appsList;
    }

    @Override
    public List<SyncItem> getItems() {

        Cursor cursor = null;
        List<SyncItem> appsList = new ArrayList<>();
        SQLiteDatabase db = null;

        try {
            db = database.getReadableDatabase();
            String mNoRatingSelectClause = "select * from " + "installed_apps"
                    + " where "
                    + "_vendorRiskRating" + " < 0";

            cursor = db.rawQuery(mNoRatingSelectClause, null);

            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SyncItem ia = new SyncItem();
                    ia = populateApp(ia, cursor);

                    appsList.add(ia);

                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " " + (db != null && db.isDbLockedByCurrentThread()));
            Logger3.error(logTag, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return appsList;
    }

    @Override
    public boolean isDuplicate(String appId, String appVersion) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = database.getReadableDatabase();
            String query = "select * from " + "installed_apps"
                    + " where _appId = ? AND _appVersion = ?";
            if(appVersion == null){
                appVersion = "";
            }
            cursor = db.rawQuery(query, new String[]{appId, appVersion});
            if (cursor != null) {
                // moveToFirst is true exactly when the query produced a row. Returning here still
                // runs finally, so the cursor is closed.
                if ((cursor.moveToFirst()) == true) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger3.error(logTag, "Exception in thread " + Thread.currentThread().getId() + " " + (db != null && db.isDbLockedByCurrentThread()));
            Logger3.error(logTag, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Copies the cursor's current row into ia using the reverse of the column mapping in addItem.
     * Columns are looked up by name, so the SELECT * column order does not matter. The method
     * mutates and returns the same object and does not move the cursor.
     */
    private SyncItem populateApp(SyncItem ia, Cursor appCursor) {

        ia.setName(appCursor.getString(appCursor.getColumnIndex("_appId")));
        ia.setUrl(appCursor.getString(appCursor.getColumnIndex("_name")));
        ia.setHash(appCursor.getString(appCursor.getColumnIndex("_appVersion")));
        ia.setSize(appCursor.getLong(appCursor.getColumnIndex("_dateAppUpdated")));
        ia.setPath(appCursor.getString(appCursor.getColumnIndex("_vendorName")));
        ia.setType(appCursor.getInt(appCursor.getColumnIndex("_vendorRiskRating")));
        ia.setLastModified(appCursor.getLong(appCursor.getColumnIndex("_ratingUpdatedTime")));
        ia.setRetryCount(appCursor.getInt(appCursor.getColumnIndex("_ratingAttemptedCount")));
        ia.setTimestamp(appCursor.getLong(appCursor.getColumnIndex("_lastAttemptedTime")));
        return ia;
    }

}
