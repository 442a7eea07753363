/*
 * Implements the app detail store on the SQLCipher appDetail table, keyed by the appDetail_appId
 * column, through an AppDatabaseHelper. Each write opens the writable database, runs one statement
 * inside a transaction, marks it successful and ends the transaction in finally, so a statement
 * that throws is rolled back. Exceptions are logged and not rethrown. Reads query the readable
 * database, close the cursor in finally, and fall back to null or 0 when no row exists or the
 * query fails.
 */
package unnamed;

import android.content.ContentValues;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SqlAppDetailDao implements AppDetailDao {

    private static final String TAG = SqlAppDetailDao.class.getSimpleName();
    private AppDatabaseHelper dbHelper;

    public SqlAppDetailDao(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public void clearAppDetails() {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();

            // A null where clause deletes every row in the table.
            db.delete("appDetail", null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error deleting all app ");
        } finally {
            // db is still null when getWritableDatabase threw, and in that case no transaction was
            // begun, so there is none to end.
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    @Override
    public int updateAppDetail(ContentValues appDetail, String appId) {
        // Stays -1 when appDetail is null or the update throws before returning; 0 means no row
        // had this appId.
        int update = -1;
        if (appDetail != null) {
            SQLiteDatabase db = null;
            try {
                db = this.dbHelper.getWritableDatabase();
                db.beginTransaction();
                // Only the columns present in appDetail change; the row's other columns keep their
                // values.
                update = db.update("appDetail", appDetail, "appDetail_appId = ? ", new String[]{appId});

                if (update > 0) {
                    Logger3.info(TAG, "Values for app ", appId, "updated  ");
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger3.error(TAG, e, "Exception while updating Installation Status for app ", appId);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
        return update;
    }

    @Override
    public AppDetailRecord getAppDetail(String appId) {
        Cursor query = null;
        AppDetailRecord appDetail = null;
        try {
            query = this.dbHelper.getReadableDatabase().query("appDetail", null, "appDetail_appId = ?", new String[]{appId}, null, null, null);
            // An empty result gives null, the same as a query failure, so callers cannot tell a
            // missing row from an error.
            if (query == null || !query.moveToFirst()) {
                appDetail = null;
            } else {
                appDetail = new AppDetailRecord();
                appDetail.loadFromCursor(query);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception querying for app details for appId: ", appId);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return appDetail;
    }

    @Override
    public void insertAppDetail(AppDetailRecord appDetail) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            // If a unique key on the table conflicts, replace deletes the old row before
            // inserting, so columns not in toContentValues do not survive, unlike with
            // updateAppDetail.
            db.replace("appDetail", null, appDetail.toContentValues());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while inserting app details for package: " + appDetail.getAppId());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void setReviewWebServiceTime(String appId, long time) {
        SQLiteDatabase db = null;
        try {
            ContentValues values = new ContentValues();
            // Writes only this one column; an appId with no row changes nothing, and nothing
            // reports it.
            values.put("reviewWebServiceTime", time);
            db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.update("appDetail", values, "appDetail_appId = ?", new String[]{appId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error inserting review update time for app with appId: " + appId);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void setDetailWebServiceTime(String appId, long time) {
        SQLiteDatabase db = null;
        try {
            ContentValues values = new ContentValues();
            values.put("detailWebServiceTime", time);
            db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.update("appDetail", values, "appDetail_appId = ?", new String[]{appId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error while updating app detail update time for appId: " + appId);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    @Override
    public long getDetailWebServiceTime(String appId) {
        Cursor query = null;
        long longValue = 0;
        try {
            // The projection asks for the single time column only, and getColumnIndex finds it by
            // name.
            query = this.dbHelper.getReadableDatabase().query("appDetail", new String[]{"detailWebServiceTime"}, "appDetail_appId = ?", new String[]{appId}, null, null, null);
            // 0 is returned both when there is no row for the appId and when the query fails.
            if (query == null || !query.moveToFirst()) {
                longValue = 0;
            } else {
                longValue = query.getLong(query.getColumnIndex("detailWebServiceTime"));
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error while getting last app detail webservice call time for appId: ", appId);
            longValue = 0;
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return longValue;
    }

    @Override
    public long getReviewWebServiceTime(String appId) {
        Cursor query = null;
        long longValue = 0;
        try {
            query = this.dbHelper.getReadableDatabase().query("appDetail", new String[]{"reviewWebServiceTime"}, "appDetail_appId = ?", new String[]{appId}, null, null, null);
            if (query == null || !query.moveToFirst()) {
                longValue = 0;
            } else {
                longValue = query.getLong(query.getColumnIndex("reviewWebServiceTime"));
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error while getting last app review web service call time for appId: ", appId);
            longValue = 0;
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return longValue;
    }

    @Override
    public void setUserReview(String appId, int ratingValue, long reviewDate, String reviewText) {
        SQLiteDatabase db = null;
        try {
            ContentValues values = new ContentValues();
            // All three review columns go in one update, so the date, rating and text change
            // together or not at all.
            values.put("currentUserReviewDate", reviewDate);
            values.put("currentUserRating", ratingValue);
            values.put("currentUserReview", reviewText);
            db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.update("appDetail", values, "appDetail_appId = ?", new String[]{appId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error while updating user review for appId: " + appId);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }
}
