/*
 * Exposes one SQLCipher table, downloads, as a content provider under the authority
 * com.zalrenex.maas360.android.downloads. Two URI shapes are matched, code 1 for the whole table
 * and code 2 for one row (downloads/<id>), and each operation switches on that code and throws
 * IllegalArgumentException for anything else. onCreate loads the SQLCipher native libraries and
 * creates the database helper that every operation reaches through getWritableDb or getReadableDb,
 * so onCreate must run first. Changes notify observers of the URI they touched, and query cursors
 * are registered for notification on the queried URI.
 */
package com.zalrenex.maas360.android.downloads.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

import unnamed.DownloadsDatabaseHelper;

public class DownloadsProvider extends ContentProvider {

    /**
     * Maps URIs to 1 (table) or 2 (single row); an unmatched URI gives UriMatcher.NO_MATCH, -1,
     * which lands in the default branches.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private DownloadsDatabaseHelper dbHelper = null;
    static {
        uriMatcher.addURI("com.zalrenex.maas360.android.downloads", "downloads", 1);
        // The # wildcard matches only numeric segments, so downloads/abc is rejected rather than
        // treated as a row.
        uriMatcher.addURI("com.zalrenex.maas360.android.downloads",
                "downloads/#", 2);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return queryDownloads(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public boolean onCreate() {
        // The native libraries must be loaded before the helper opens any SQLCipher database.
        SQLiteDatabase.loadLibs(getContext());
        dbHelper = new DownloadsDatabaseHelper(this.getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        switch (matchUri(uri)) {
        case 1:
            count = getWritableDb().delete(getTableName(uri), where, whereArgs);
            break;
        case 2:
            // Delete the specified record
            String recordId = uri.getPathSegments().get(1);
            String newWhere = "_id=?";
            String[] newWhereArgs = new String[] { recordId };
            count = getWritableDb().delete(getTableName(uri), newWhere, newWhereArgs);
            if (count > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            break;
        default:
            throw new IllegalArgumentException("Cannot identify uri:" + uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues insertValues) {
        // Every insert gets SCHEDULED_TIME set to the current time in milliseconds, overwriting
        // any caller value inside the caller's own ContentValues; this happens before matching, so
        // rejected URIs also get the value added.
        insertValues.put("SCHEDULED_TIME", System.currentTimeMillis());
        long rowId = -1L;
        switch (matchUri(uri)) {
        case 1:
            rowId = getWritableDb().insert(getTableName(uri), null, insertValues);
            // The database signals failure with -1, which is turned into a RuntimeException rather
            // than returned as a null URI.
            if (rowId == -1L) {
                throw new RuntimeException("Insert failed for uri:" + uri + " with values:"
                        + insertValues.toString());
            }
            getContext().getContentResolver().notifyChange(uri, null);
            // The returned URI has the row form: row 7 inserted through .../downloads becomes
            // .../downloads/7, which matches code 2.
            return ContentUris.withAppendedId(uri, rowId);
        default:
            throw new IllegalArgumentException("Cannot identify uri:" + uri);
        }
    }

    /**
     * Returns the SQLCipher cursor type, which query() passes on to callers as an Android Cursor.
     */
    public net.sqlcipher.Cursor queryDownloads(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        net.sqlcipher.Cursor cursor = null;
        switch (matchUri(uri)) {
        case 1:
            cursor = getReadableDb().query(getTableName(uri), projection, selection, selectionArgs,
                    null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            break;
        case 2:
            // Given URI contains the required record:
            // Append whereClause to retrieve the specified record
            String recordId = "_id="
                    + uri.getPathSegments().get(1);
            // The builder combines the appended id condition with any caller selection, so both
            // must hold for a row to be returned.
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(getTableName(uri));
            queryBuilder.appendWhere(recordId);
            cursor = queryBuilder.query(getReadableDb(), projection, selection, selectionArgs,
                    null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            break;
        default:
            throw new IllegalArgumentException("Cannot identify uri:" + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues updateValues, String where, String[] whereArgs) {
        int count = 0;
        switch (matchUri(uri)) {
        case 1:
            count = getWritableDb().update(getTableName(uri), updateValues, where, whereArgs);
            if (count > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            break;
        case 2:
            // Update the specified record with the newValues
            String recordId = uri.getPathSegments().get(1);
            String newWhere = "_id=?";
            String[] newWhereArgs = new String[] { recordId };
            count = getWritableDb().update(getTableName(uri), updateValues, newWhere, newWhereArgs);
            if (count > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            break;
        default:
            throw new IllegalArgumentException("Cannot identify uri:" + uri);
        }
        return count;
    }

    /**
     * Both codes map to the same table. An unmatched URI yields null, but every caller has already
     * rejected such URIs through matchUri before reaching this.
     */
    protected String getTableName(Uri uri) {
        String tableName = null;
        switch (uriMatcher.match(uri)) {
        case 1:
            tableName = "downloads";
            break;
        case 2:
            tableName = "downloads";
            break;
        }
        return tableName;
    }

    protected int matchUri(Uri uri) {
        return uriMatcher.match(uri);
    }

    /**
     * Asks the helper for a database on every call instead of caching a reference in the provider.
     */
    protected SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDb() {
        return dbHelper.getReadableDatabase();
    }
}
