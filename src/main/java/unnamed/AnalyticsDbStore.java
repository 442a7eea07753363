/*
 * Queues raw analytics payloads per app package in analytics_table and hands them out in batches.
 * Each row is inserted with is_processed 0. getAnalyticsData flags every row as 1 and parses the
 * flagged rows, and deleteProcessedData then removes only rows flagged 1, so rows queued between
 * those two calls survive to the next batch. Every write runs in its own transaction that commits
 * only if no exception occurs. Failures are logged and reported through the return value rather
 * than thrown.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database Store to save and retrieve Analytics information.
 */
public class AnalyticsDbStore implements AnalyticsStore {
    private static String logTag = AnalyticsDbStore.class.getSimpleName();
    /**
     * Supplies the database on each call; if it returns null, every method does nothing and
     * returns its empty or false result.
     */
    private final ControlAgentDatabase dbHelper;

    public AnalyticsDbStore(ControlAgentDatabase dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public boolean queueAnalyticsData(final String packageName, byte[] analyticsData, int appSdkVersion) {
        SQLiteDatabase engineDatabase = dbHelper.getWritableDatabase();
        // Stays -1 when the database is null or insert throws, and insert itself returns -1 on
        // failure, so id > 0 means a row was written.
        long id = -1;
        try {
            if (engineDatabase != null) {
                engineDatabase.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("application_id", packageName);
                values.put("analytics_data", analyticsData);
                values.put("app_sdk_version", appSdkVersion);
                // New rows start unflagged so the next getAnalyticsData picks them up.
                values.put("is_processed", 0);
                id = engineDatabase.insert("analytics_table", null, values);
                Logger3.info(logTag, "Inserted the analytics data of app ", packageName);
                engineDatabase.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger3.error(logTag, e);
        } finally {
            if (engineDatabase != null) {
                engineDatabase.endTransaction();
            }
        }
        return id > 0;
    }

    //Get the list of app package names which have queued analytics data
    @Override
    public List<String> getPendingEventNames() {
        List<String> appPackageIds = new ArrayList<String>();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            if (null != database) {
                // There is no selection and no DISTINCT, so a package appears once per queued row,
                // and rows already flagged as processed are included too.
                cursor = database.query("analytics_table",
                        new String[]{"application_id"}, null, null, null, null,
                        null);
                if (cursor == null) {
                    return appPackageIds;
                }

                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        appPackageIds.add(cursor.getString(cursor.getColumnIndex("application_id")));
                    }
                }

            }
        } catch (Exception e) {
            Logger3.error(logTag, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appPackageIds;
    }

    @Override
    public List<MaaS360AnalyticsData> getAnalyticsData() {
        List<MaaS360AnalyticsData> analyticsDataList = new ArrayList<MaaS360AnalyticsData>();
        SQLiteDatabase engineDatabase = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            if (null != engineDatabase) {
                engineDatabase.beginTransaction();
                //mark all the analytics data as being in processing
                ContentValues values = new ContentValues();
                values.put("is_processed", 1);
                // Flags every row, not just new ones, so a batch also re-includes rows left
                // flagged by an earlier call whose deleteProcessedData did not run.
                engineDatabase.update("analytics_table", values, null, null);
                //Get all the analytics data which is marked as in processing
                cursor = engineDatabase.query("analytics_table",
                        new String[]{"application_id", "analytics_data", "app_sdk_version"},
                        "is_processed = ?", new String[]{"1"}, null, null, null);
                // The flag update and this read share one transaction, so both commit or roll back
                // together.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        MaaS360AnalyticsData analyticsData = new MaaS360AnalyticsData();
                        byte[] dataValues = cursor.getBlob(cursor.getColumnIndex("analytics_data"));
                        int appSdkVersion = cursor.getInt(cursor.getColumnIndex("app_sdk_version"));
                        String applicationId = cursor.getString(cursor.getColumnIndex("application_id"));
                        // If parsing throws, that row is skipped so the rest of the batch
                        // is still returned.
                        try {
                            analyticsData.readFromString(dataValues, appSdkVersion);
                        } catch (Exception parseExp) {
                            Logger3.error(logTag, parseExp);
                            // The skipped row stays flagged 1, so deleteProcessedData removes it
                            // along with the parsed rows.
                            continue;
                        }
                        analyticsData.setApplicationId(applicationId);
                        analyticsDataList.add(analyticsData);
                    }
                }
                // Committing keeps the flags. If anything above throws, endTransaction rolls the
                // flags back to 0 and the rows stay queued, while the returned list may still hold
                // what was parsed before the failure.
                engineDatabase.setTransactionSuccessful();
            }
        } catch (Exception exp) {
            Logger3.error(logTag, exp);
        } finally {
            // The cursor is closed before the transaction ends.
            if (cursor != null) {
                cursor.close();
            }
            if (engineDatabase != null) {
                engineDatabase.endTransaction();
            }
        }
        return analyticsDataList;
    }

    @Override
    public boolean deleteProcessedData() {
        SQLiteDatabase engineDatabase = dbHelper.getWritableDatabase();
        int row_number = -1;
        try {
            if (engineDatabase != null) {
                engineDatabase.beginTransaction();
                // Removes only rows flagged by getAnalyticsData, so call it after that batch has
                // been handled.
                row_number = engineDatabase.delete("analytics_table",
                        "is_processed = ?", new String[]{"1"});
                engineDatabase.setTransactionSuccessful();
                Logger3.info(logTag, "Rows deleted : " + row_number);
            }
        } catch (Exception exp) {
            Logger3.error(logTag, exp);
        } finally {
            if (engineDatabase != null) {
                engineDatabase.endTransaction();
            }
        }
        // Returns false both on failure and when no flagged rows existed; for example, zero rows
        // deleted gives false.
        return row_number > 0;
    }

    @Override
    public void flushAnalytics() {
        SQLiteDatabase engineDatabase = dbHelper.getWritableDatabase();
        try {
            if (engineDatabase != null) {
                engineDatabase.beginTransaction();
                // Unlike deleteProcessedData, clears every row whatever its flag.
                engineDatabase.execSQL("DELETE FROM analytics_table");
                engineDatabase.setTransactionSuccessful();
            }
        } catch (Exception exp) {
            Logger3.error(logTag, exp);
        } finally {
            if (engineDatabase != null) {
                engineDatabase.endTransaction();
            }
        }
    }
}
