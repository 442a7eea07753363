/*
 * Maintains the errorlog table of the agent database: refresh prunes rows older than seven days,
 * unload deletes every row, and getItems reads all rows into ErrorLogEntry objects. Each method
 * gets its own database handle and catches any exception, logging it instead of throwing, so
 * callers see no change, or an empty or partial list.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SqlErrorLogStore implements ItemLoader {

    private static final String TAG = DeviceUtils.getSimpleClassName(SqlErrorLogStore.class);
    private ControlAgentDatabase dbHelper;

    public SqlErrorLogStore(ControlAgentDatabase dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public void refresh() {
        SQLiteDatabase sqlDB = null;
        try {
            sqlDB = dbHelper.getWritableDatabase();
            sqlDB.beginTransaction();
            // The cutoff is a bare date string seven days back, for example 2024-01-01 from
            // 2024-01-08, compared against error_time, so rows whose timestamp text starts with
            // the cutoff date sort after it and are kept.
            String query = "delete from errorlog where error_time < DATE('now','-7 day') ";
            sqlDB.execSQL(query);
            sqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; if execSQL
            // failed, the delete is rolled back.
            if (sqlDB != null) {
                sqlDB.endTransaction();
            }
        }
    }

    @Override
    public void unload() {
        //Delete all records from error log store.
        SQLiteDatabase sqlDB = null;
        try {
            sqlDB = dbHelper.getWritableDatabase();
            sqlDB.beginTransaction();
            String query = "delete from errorlog";
            sqlDB.execSQL(query);
            sqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (sqlDB != null) {
                sqlDB.endTransaction();
            }
        }
    }

    @Override
    public List<ErrorLogEntry> getItems() {
        List<ErrorLogEntry> errorLogEntries = new ArrayList<ErrorLogEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqlDB = dbHelper.getReadableDatabase();
            cursor = sqlDB.rawQuery("select _id, error_time, error_message, class_name, method_name, package_id from errorlog ", null);
            // Rows are read in whatever order the query returns them; entries built before an
            // exception are still returned.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ErrorLogEntry errorLogEntry = new ErrorLogEntry();
                    // The row's _id column becomes the entry's error code.
                    int code = cursor.getInt(0);
                    String eTime = cursor.getString(1);
                    String eMessage = cursor.getString(2);
                    String eClass = cursor.getString(3);
                    String eMethod = cursor.getString(4);
                    String ePackage = cursor.getString(5);

                    errorLogEntry.setErrorCode(code);
                    // The stored text timestamp is turned into the entry's event time by
                    // DeviceUtils.parseTimestamp.
                    errorLogEntry.setEventTime(DeviceUtils.parseTimestamp(eTime));
                    errorLogEntry.setErrorMessage(eMessage);
                    errorLogEntry.setClassName(eClass);
                    errorLogEntry.setMethodName(eMethod);
                    errorLogEntry.setPackageDetails(ePackage);
                    errorLogEntries.add(errorLogEntry);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return errorLogEntries;
    }
}
