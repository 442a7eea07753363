/*
 * Stores launcher items in one SQLite table and serves them as a content provider. Every call
 * works on that table whatever uri it is given. query returns a cursor registered for change
 * notifications on CONTENT_URI, and insert, update and delete notify that uri after a successful
 * change, so observing screens reload.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The container launcher's items (table launcherui), one row per shortcut: its key and type, the
 * title, icon and badge, and its enabled, removed, configured, home and order state. A key and type
 * pair is unique. The container screens observe CONTENT_URI.
 */
public class ContainerProvider extends ContentProvider {

    private static final String TAG = ContainerProvider.class.getSimpleName();
    private static final String TABLE = "launcherui";

    public static final Uri CONTENT_URI = LauncherContract.CONTENT_URI;

    private SQLiteOpenHelper databaseHelper;

    /**
     * Creates the table at schema version 1; the UNIQUE pair makes a second row with the same key
     * and type fail to insert.
     */
    private static class LauncherDatabase extends SQLiteOpenHelper {
        LauncherDatabase(Context context) {
            super(context, "container_launcher.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _key TEXT, "
                    + "_type TEXT, _name TEXT, _dynamicIcon TEXT, _badgeText TEXT, _isEnabled INTEGER DEFAULT 0, "
                    + "_isRemoved INTEGER DEFAULT 0, _isConfigured INTEGER DEFAULT 0, _addedToHome INTEGER DEFAULT 0, "
                    + "_isDefForLaunch INTEGER DEFAULT 0, _displayOrder INTEGER DEFAULT 0, UNIQUE (_key, _type))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; SQLiteOpenHelper opens the database file on the first
        // query or write.
        databaseHelper = new LauncherDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection falls back to WebAppColumns.projection; grouping and having are not
        // used.
        Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE,
                projection != null ? projection : WebAppColumns.projection, selection, selectionArgs, null, null,
                sortOrder);
        // Registering on CONTENT_URI lets the notifyChange calls below refresh this cursor's
        // observers.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = -1;
        try {
            // insertOrThrow raises on a constraint failure, for example a duplicate key and type
            // pair; the exception is logged and id stays -1.
            id = databaseHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        } catch (Exception e) {
            Logger3.error(TAG, e, "Unable to add launcher item");
        }
        // A failed insert returns null and sends no change notification.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        // For example, row id 5 gives CONTENT_URI with /5 appended.
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = databaseHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        // Observers are told only when at least one row was deleted or updated.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = databaseHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
        return count;
    }
}
