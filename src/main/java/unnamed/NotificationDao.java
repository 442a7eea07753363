/*
 * Stores app notification rows through the content resolver at NotificationsContract.CONTENT_URI,
 * keyed by the key column, and rebuilds items with AppNotificationItem.fromCursor. save chooses
 * between insert and update by first looking the key up with get. The context comes from the first
 * getInstance call and is shared by every method.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class NotificationDao {

    private static final String TAG = NotificationDao.class.getSimpleName();
    private static NotificationDao instance = null;
    private static Context appContext = null;

    private NotificationDao() {
    }

    public static final NotificationDao getInstance(Context mContext) {

        // Locks on the interned literal, so all callers share one lock while the first instance is
        // created, and later context arguments are ignored.
        synchronized ("NOTIFICATION_DAO") {
            if (instance == null) {
                instance = new NotificationDao();
                appContext = mContext;
            }
        }

        return instance;
    }

    public void save(AppNotificationItem item) {
        ContentValues values = new ContentValues();
        values.put("key", item.getKey());
        values.put("appID", item.getAppId());
        values.put("appName", item.getAppName());
        values.put("notificationText", item.getNotificationText());
        values.put("isInstalled", item.isInstalled());
        values.put("displayOrder", item.getDisplayOrder());
        // Acts as an upsert by key: a missing row is inserted and an existing one is overwritten
        // with all six columns. Because get also returns null on a query error, a failed lookup
        // leads to an insert.
        if (get(item.getKey()) == null) {
            appContext.getContentResolver().insert(NotificationsContract.CONTENT_URI, values);
        } else {
            String[] selectionArgs = {item.getKey()};
            appContext.getContentResolver().update(NotificationsContract.CONTENT_URI, values,
                    "key = ?", selectionArgs);
        }
    }

    public AppNotificationItem get(String key) {
        Cursor c = null;
        try {
            String[] selectionArgs = {key};
            c = appContext.getContentResolver().query(NotificationsContract.CONTENT_URI,
                    null, "key = ?", selectionArgs, null);
            if (c != null && c.moveToFirst()) {
                return AppNotificationItem.fromCursor(c);
            }
        } catch (Exception e) {
            // Errors are logged and returned as null, the same as a missing key.
            Logger3.error(TAG, e);
            return null;
        } finally {
            if (c != null)
                c.close();
        }

        return null;
    }

    public void deleteByKey(String key) {
        String[] selectionArgs = {key};
        // Removes every row with this key.
        appContext.getContentResolver().delete(NotificationsContract.CONTENT_URI,
                "key = ?", selectionArgs);
    }

    public void deleteAll() {
        // A null selection removes every notification row.
        appContext.getContentResolver().delete(NotificationsContract.CONTENT_URI, null, null);
    }

    // Counts the rows whose isInstalled flag is not 1
    public int countInstalled() {
        Cursor c = null;
        int count = 0;
        try {
            String[] selectionArgs = {"1"};
            c = appContext.getContentResolver().query(NotificationsContract.CONTENT_URI,
                    null, "isInstalled!=?", selectionArgs, null);
            if (c != null) {
                // The cursor starts before the first row, so moveToNext visits every match; for
                // example, rows with isInstalled 0, 1 and 0 give 2.
                while (c.moveToNext()) {
                    count += 1;
                }
            }
        } catch (Exception e) {
            // A failed query is logged and the count gathered so far is returned, which is 0 when
            // the query itself threw.
            Logger3.error(TAG, e);
        } finally {
            if (c != null)
                c.close();
        }

        return count;
    }
}
