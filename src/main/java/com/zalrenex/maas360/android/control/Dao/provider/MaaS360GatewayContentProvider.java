/*
 * Exposes the "gateway" table of the app's secure database through a content provider, addressed
 * either as the whole table or as one row picked by a GUID in the URI. Each operation fetches the
 * database helper lazily and turns a GUID URI into a "GUID=?" clause joined with the caller's
 * selection. Inserts and updates pass any non-empty PASSWORD value through
 * DeviceUtils.encryptValue before writing. Changes are announced to observers of the URI.
 */
package com.zalrenex.maas360.android.control.Dao.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.ControlSecureDbHelper;
import unnamed.DeviceUtils;
import unnamed.Logger3;

public class MaaS360GatewayContentProvider extends ContentProvider {

	private static final String TAG = MaaS360GatewayContentProvider.class.getSimpleName();
	/**
	 * Code 1 matches the bare "gateway" path for the whole table; code 2 matches "gateway/<guid>",
	 * whose second path segment is read as the GUID.
	 */
	public static final UriMatcher uriMatcher;
	private ControlSecureDbHelper dbHelper;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.zalrenex.maas360.android.gateway.provider", "gateway", 1);
		uriMatcher.addURI("com.zalrenex.maas360.android.gateway.provider", "gateway/*", 2);
	}

	/**
	 * Synchronized so concurrent calls fetch the helper from the application's data store only
	 * once; onCreate does no setup, so the first operation triggers the fetch.
	 */
	private synchronized ControlSecureDbHelper getDbHelper() {
		if (dbHelper == null) {
			dbHelper = ControlApplication.getInstance().getDataStore().getSecureDbHelper();
		}
		return dbHelper;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		final SQLiteDatabase db = getDbHelper().getReadableDatabase();
		String where = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			where = selection;
			break;
		case 2:
			where = "GUID=?";
			// For gateway/abc with selection "NAME=?" and args {"x"}, this gives where "GUID=? AND
			// (NAME=?)" with args {"abc","x"}; the parentheses keep an OR in the caller's
			// selection from escaping the GUID match.
			selectionArgs = withGuidArg(uri.getPathSegments().get(1), selectionArgs);
			if (selection != null) {
				where = where + " AND (" + selection + ")";
			}
			break;
		// Any other URI yields a null cursor rather than an exception.
		default:
			return cursor;
		}
		Logger3.info(TAG, "Querying gateway table");
		cursor = db.query("gateway", projection, where, selectionArgs, null, null, sortOrder);
		// Ties the cursor to the queried URI so later change notifications on it can refresh the
		// result.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final SQLiteDatabase db = getDbHelper().getWritableDatabase();
		// Insert does not check the URI against the matcher: the row goes into the gateway table
		// for any URI, and the returned URI is the given one with the row id appended.
		encryptPasswordField(values);
		long rowId = db.insert("gateway", null, values);
		Logger3.info(TAG, "Inserted entry in gateway table for id: " + rowId);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		final SQLiteDatabase db = getDbHelper().getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1:
			// Whole-table URI: the caller's selection and arguments are used unchanged, so a null
			// selection removes every row.
			break;
		case 2:
			final String where = "GUID=?";
			selectionArgs = withGuidArg(uri.getPathSegments().get(1), selectionArgs);
			if (selection != null) {
				selection = where + " AND (" + selection + ")";
			} else {
				selection = where;
			}
			break;
		default:
			return result;
		}
		result = db.delete("gateway", selection, selectionArgs);
		Logger3.info(TAG, "Deleted " + result, " entries from gateway table");
		// Observers are notified only when rows were actually removed.
		if (result > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int result = 0;
		final SQLiteDatabase db = getDbHelper().getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1:
			// As in delete, the whole-table URI keeps the caller's selection, so a null selection
			// updates all rows.
			break;
		case 2:
			final String where = "GUID=?";
			selectionArgs = withGuidArg(uri.getPathSegments().get(1), selectionArgs);
			if (selection != null) {
				selection = where + " AND (" + selection + ")";
			} else {
				selection = where;
			}
			break;
		default:
			return result;
		}

		// Runs only after the URI is accepted, so an unmatched URI leaves the values untouched.
		encryptPasswordField(values);
		result = db.update("gateway", values, selection, selectionArgs);
		Logger3.info(TAG, "Updated " + result, " entries in gateway table");
		if (result > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return result;
	}

	// Puts the GUID in front of the caller's selection arguments, matching the
	// leading "GUID=?" of the where clause
	private static String[] withGuidArg(String guid, String[] selectionArgs) {
		if (selectionArgs == null) {
			return new String[] { guid };
		}
		String[] args = new String[selectionArgs.length + 1];
		args[0] = guid;
		System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		return args;
	}

	/**
	 * Replaces a non-empty PASSWORD in the given values, in place, with what
	 * DeviceUtils.encryptValue returns for it and the current username; null or empty passwords
	 * are stored as given.
	 */
	private void encryptPasswordField(ContentValues values) {
		String password = values.getAsString("PASSWORD");
		if (!TextUtils.isEmpty(password)) {
			String encryptedPassword = DeviceUtils.encryptValue(getContext(), password, DeviceUtils.getUsername());
			values.put("PASSWORD", encryptedPassword);
		}
	}
}
