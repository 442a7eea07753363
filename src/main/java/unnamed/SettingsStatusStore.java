/*
 * Reads and writes setting status rows through the Android content resolver at one settings status
 * URI, each row holding a setting type, setting id, status code and error code. A lookup by type
 * returns every matching row as SettingsStatus objects. A lookup by type and id reads one column
 * from the first match and returns -1 when nothing matches or the query fails. Read failures are
 * logged and swallowed, while insert and delete let exceptions through.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.List;

public class SettingsStatusStore implements RecordCache, EmailConfigStore {

    private static final String TAG = SettingsStatusStore.class.getSimpleName();

    private Context context;

    /**
     * Default Constructor
     */
    public SettingsStatusStore() {
        // The application instance must already exist when this store is built, since the context
        // is captured once here and reused by every call.
        context = ControlApplication.getInstance();
    }
    
    @Override
    public List<SettingsStatus> getByName(String name) {
        // Created before the query so that a failed query still yields an empty list, never null.
        List<SettingsStatus> list = new ArrayList<SettingsStatus>();
        Cursor c = null;
        try {
            final String[] selectionArgs = { name };
            c = context.getContentResolver().query(
                    SettingsContract.SETTINGS_STATUS_URI, new String[] {
                        "_statusCode",
                        "_settingId" }, 
                        "_settingType=?",
                        selectionArgs, null);

            while (c.moveToNext()) {
                int statusCodeColumnIndex = c.getColumnIndex("_statusCode");
                int statusCode = c.getInt(statusCodeColumnIndex);
                int settingIdColumnIndex = c.getColumnIndex("_settingId");
                String settingId = c.getString(settingIdColumnIndex);
                // The type is not read back from the cursor; the argument is copied in, so every
                // returned status carries the requested name.
                SettingsStatus settingStatus = new SettingsStatus(name, settingId, statusCode);
                list.add(settingStatus);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error in getting Settings Status for settingType:", name);
        } finally {
            // The cursor stays null if query threw, so this check keeps the finally block from
            // failing while still closing a cursor that was opened.
            if (c != null) {
                c.close();
            }
        }
        Logger3.debug(TAG, new String[] { "getSettingStatus settingType=" + name
                + " return=" + list });
        return list;
    }

    @Override
    public int findIndex(String name, String secondary) {
        // Callers get -1 both when no row matches and when the query throws; found only tells
        // these apart in the log.
        int statusCode = -1;
        Cursor c = null;
        boolean found = false;
        try {
            String query = "_settingType=? AND _settingId = ?";
            String[] selectionArgs = { name, secondary };
            c = context.getContentResolver().query(
                    SettingsContract.SETTINGS_STATUS_URI, new String[] {
                        "_statusCode" }, 
                        query, selectionArgs, null);
            // Only the first row is read; if several rows share this type and id, no sort order is
            // given, so which one wins depends on the provider.
            if (c.getCount() > 0) {
                c.moveToFirst();
                int columnIndex = c.getColumnIndex("_statusCode");
                statusCode = c.getInt(columnIndex);
                found = true;
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error in getting Settings Status for settingType:",name," and settingId:", secondary);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Logger3.debug(TAG, new String[] { "getSettingStatus settingType=",
                name, " settingId=", secondary, " return=" + statusCode + " found=" + found });
        return statusCode;
    }

    @Override
    public void add(SettingsStatus record) {
        Logger3.debug(TAG,new String[] {"Inserting Setting Status "+record});
        ContentValues contentValues = toContentValues(record);
        context.getContentResolver().insert(SettingsContract.SETTINGS_STATUS_URI, contentValues);
    }

    @Override
    public void removeAt(int index) {
        Logger3.debug(TAG,new String[] {"Deleting Settings Status by statusCode: "+index});
        // The int is matched against the status code column, not a row position, so passing 2
        // deletes every row of any type whose status code is 2.
        context.getContentResolver().delete(
                SettingsContract.SETTINGS_STATUS_URI,
                "_statusCode = ?",
                new String[] { Integer.valueOf(index).toString() });
    }

    @Override
    public void clear() {
        Logger3.debug(TAG, new String[] { "Deleting Setting Status data" });
        // A null selection deletes every row at this URI.
        context.getContentResolver().delete(SettingsContract.SETTINGS_STATUS_URI, null, null);
    }

    private ContentValues toContentValues(SettingsStatus settings) {
        ContentValues values = new ContentValues();
        values.put("_settingType", settings.getSettingType());
        values.put("_settingId", settings.getSettingId());
        values.put("_statusCode", settings.getStatusCode());
        values.put("_errorCode", settings.getErrorCode());
        return values;
    }

    @Override
    public int countMatches(String name, String secondary) {
        // Despite its name, this holds the value read from _errorCode, or -1 when no row matches
        // or the query fails.
        int statusCode = -1;
        Cursor c = null;
        boolean found = false;
        try {
            String query = "_settingType=? AND _settingId = ?";
            String[] selectionArgs = { name, secondary };
            c = context.getContentResolver().query(
                    SettingsContract.SETTINGS_STATUS_URI, new String[] {
                        "_errorCode" }, 
                        query, selectionArgs, null);
            if (c.getCount() > 0) {
                found = true;
                c.moveToFirst();
                int columnIndex = c.getColumnIndex("_errorCode");
                statusCode = c.getInt(columnIndex);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error in getting errorCode Status for settingType:"+name+" and settingId:"+secondary);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Logger3.debug(TAG, new String[] { "getSettingErrorCode settingType=", name, " settingId=",
                secondary, " return=" + statusCode + " found=" + found });
        return statusCode;
    }
}
