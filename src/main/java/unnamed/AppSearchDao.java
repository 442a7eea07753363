/*
 * Runs cursor queries over the app, bundle and link tables, and performs per-app insert and delete
 * inside transactions, all through the shared database helper. The three query methods close an
 * empty result and return null instead. A non-null cursor therefore had at least one row when it
 * was returned, and the caller must close it. insertApp and deleteApp each run their statements in
 * a single transaction, return true only when the transaction was marked successful, and log any
 * exception.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AppSearchDao implements CursorDao {
    private static final String TAG = AppSearchDao.class.getSimpleName();
    AppDatabaseHelper database;
    /**
     * Template in which each ?? is replaced by the quoted search text. It unions apps with
     * bundles, giving bundles a fixed category string and an isBundle of '1'. Rows are ranked by
     * name: names starting with the text come first, then names containing it, then rows matched
     * only through categoryList. For "mail", "Mail Pro" ranks 1, "Gmail" ranks 2, and an app named
     * "Inbox" in category "Email" ranks 3.
     */
    private static String searchQuerySql =
            "SELECT * FROM (SELECT appServerId,_id,appName AS searchQuery,'' AS appIconUrlList, iconDownloadUrl,categoryList, '0' AS isBundle FROM app UNION ALL SELECT bundleServerId,bundleServerId" +
                    " AS _id,bundleName AS searchQuery,appIconUrlList, iconDownloadUrl, 'unsupportedCategory' AS categoryList, '1' AS isBundle FROM appBundles) " +
                    "WHERE searchQuery LIKE '%??%' " +
                    "OR categoryList LIKE '%??%'" +
                    " ORDER BY " +
                    "( CASE " +
                    "WHEN searchQuery LIKE '??%' THEN 1 " +
                    "WHEN searchQuery LIKE '%??%' THEN 2 " +
                    "ELSE 3 END)";

    public AppSearchDao(AppDatabaseHelper database) {
        this.database = database;
    }

    /**
     * Apps linked to the named category through categoryAppAssoc, in alphabetical order by name.
     * Returns null for an empty name, an empty result or an exception.
     */
    @Override
    public Cursor queryRaw(String categoryName) {
        Cursor cursor = null;
        if (!TextUtils.isEmpty(categoryName)) {
            try {
                Cursor temp = database.getReadableDatabase().rawQuery(
                        "SELECT * FROM categoryAppAssoc INNER JOIN app ON categoryAppAssoc.categoryAssoc_appId=app.appServerId WHERE categoryName= ? ORDER BY appName ASC "
                        , new String[]{categoryName});
                if (temp != null && temp.getCount() > 0) {
                    cursor = temp;
                } else if (temp != null) {
                    temp.close();
                }
            } catch (Exception e) {
                Logger3.error(TAG, e, "Exception getting categories.");
            }
        }
        return cursor;
    }

    @Override
    public Cursor queryAppIds(String searchCriteria) {
        Cursor cursor = null;
        if (!TextUtils.isEmpty(searchCriteria)) {
            try {
                // Quotes are doubled so the search text stays inside the SQL string literals
                Cursor tempCursor = database.getReadableDatabase().rawQuery(searchQuerySql.replace("??", searchCriteria.replace("'", "''")), null);
                if (tempCursor != null && tempCursor.getCount() > 0) {
                    cursor = tempCursor;
                } else if (tempCursor != null) {
                    tempCursor.close();
                }
            } catch (Exception e) {
                Logger3.error(TAG, e, "Exception getting search results.");
            }
        }
        return cursor;
    }

    /**
     * Removes the app row and the rows keyed by its id in five related tables. If any step throws,
     * endTransaction in the finally block rolls the whole set back, because
     * setTransactionSuccessful was not reached. An id with no matching rows still returns true,
     * since the delete counts are not checked.
     */
    @Override
    public boolean deleteApp(String appServerId) {
        SQLiteDatabase db = null;
        try {
            db = database.getWritableDatabase();
            db.beginTransaction();
            db.delete("app", "appServerId = ? ", new String[]{appServerId});
            db.delete("appDetail", "appDetail_appId=?", new String[]{appServerId});
            db.delete("appReviews", "appReviews_appId = ?", new String[]{appServerId});
            db.delete("categoryAppAssoc", "categoryAssoc_appId= ? ", new String[]{appServerId});
            db.delete("bundleAppAssoc", "bundleAssoc_appId = ? ", new String[]{appServerId});
            db.delete("customAttribute", "ca_appId = ?", new String[]{appServerId});
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception deleting an app : " + appServerId);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return false;
    }


    /**
     * Inserts the app row, stores the new row id in the record as its local id, and then replaces
     * the app's category links with the trimmed entries of its comma list, all in one transaction.
     */
    @Override
    public boolean insertApp(AppRecord app) {
        SQLiteDatabase db = null;
        String appServerId = null;
        try {
            List<String> categoryList = AppCatalogUtils.splitCommaList(app.getCategories());
            appServerId = app.getServerId();
            db = database.getWritableDatabase();
            db.beginTransaction();
            // db.insert returns -1 when no row is inserted, and that value is stored as the local
            // id as well.
            app.setLocalId(db.insert("app", null, app.toContentValues()));
            // Old links for this id are removed first, so re-inserting an app does not add
            // duplicate category rows.
            db.delete("categoryAppAssoc", "categoryAssoc_appId= ? ", new String[]{appServerId});
            // One ContentValues is reused: the app id is set once, and categoryName is overwritten
            // for each entry before its insert.
            ContentValues categoryAppValues = new ContentValues();
            if (categoryList != null && categoryList.size() > 0) {
                categoryAppValues.put("categoryAssoc_appId", appServerId);
                for (String category : categoryList) {
                    if (category != null)
                        categoryAppValues.put("categoryName", category.trim());
                    db.insert("categoryAppAssoc", null, categoryAppValues);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception deleting an app : " + appServerId);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return false;
    }

    /**
     * Apps that belong to the given bundle through bundleAppAssoc, in alphabetical order, with the
     * same null rules as queryRaw.
     */
    @Override
    public Cursor queryApps(String bundleServerId) {
        Cursor cursor = null;
        if (!TextUtils.isEmpty(bundleServerId)) {
            try {
                Cursor temp = database.getReadableDatabase().rawQuery(
                        "SELECT * FROM bundleAppAssoc INNER JOIN app ON bundleAppAssoc.bundleAssoc_appId=app.appServerId WHERE bundleId= ? ORDER BY appName ASC "
                        , new String[]{bundleServerId});
                if (temp != null && temp.getCount() > 0) {
                    cursor = temp;
                } else if (temp != null) {
                    temp.close();
                }
            } catch (Exception e) {
                Logger3.error(TAG, e, "Exception getting categories.");
            }
        }
        return cursor;
    }

}
