/*
 * Content provider for the settings_status table, with a collection URI (code 2000) and a
 * single-row URI (code 2001). Queries accept both codes. Insert accepts only the collection,
 * delete accepts both and update accepts only a single row. Insert and update replace rows that
 * conflict on a constraint, and the database helper is fetched from the application on first use.
 */
package com.zalrenex.maas360.android.control.Dao.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.zalrenex.maas360.android.control.ControlApplication;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

import unnamed.ControlAgentDatabase;
import unnamed.SettingsContract;
import unnamed.Logger3;

public class SettingsProvider extends ContentProvider {
	private static final String logTag = SettingsProvider.class
			.getSimpleName();

	private static final UriMatcher uriMatcher;

	private ControlAgentDatabase databaseHelper;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.zalrenex.maas360.android.control.settings",
				"settings_status", 2000);
		uriMatcher.addURI("com.zalrenex.maas360.android.control.settings",
				"settings_status/#", 2001);
	}
	
	/**
	 * Synchronized so that concurrent callers share a single lookup of the database helper.
	 */
	private synchronized ControlAgentDatabase getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = ControlApplication.getInstance().getAccountService().getControlAgentDatabase();
		}
		return databaseHelper;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortBy) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		int uriMatch = uriMatcher.match(uri);

		// An unmatched URI sets no table here, unlike insert, delete and update, which throw.
		switch (uriMatch) {
		case 2000:
			queryBuilder.setTables("settings_status");
			break;
		case 2001:
			queryBuilder.setTables("settings_status");
			// SQLiteQueryBuilder combines this id clause with the caller's selection using AND.
			queryBuilder.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		}

		SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();

		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortBy);

		if (cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentvalues) {
		int uriMatch = uriMatcher.match(uri);
		long id = 0;
		Uri insertUri = null;
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		try {
			db.beginTransaction();
			switch (uriMatch) {
			case 2000:
				// A row that conflicts on a unique constraint is replaced; a positive id becomes a
				// single-row URI, while a failed insert returns null and sends no notification.
				id = db.insertWithOnConflict(
						"settings_status", null, contentvalues,
						SQLiteDatabase.CONFLICT_REPLACE);
				insertUri = SettingsContract.SETTINGS_STATUS_URI;
				if (id > 0) {
					insertUri = ContentUris.withAppendedId(insertUri, id);
				} else {
					insertUri = null;
				}
				break;
			default:
				// Thrown inside the try block, so it is logged and the method returns null.
				throw new UnsupportedOperationException("Invalid URI " + uri);
			}
			if (insertUri != null) {
				getContext().getContentResolver().notifyChange(insertUri, null);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger3.error(logTag, ex);
		} finally {
			db.endTransaction();
		}

		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriMatch = uriMatcher.match(uri);

		String finalSelection = selection;

		String databaseTable = null;

		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

		switch (uriMatch) {
		// Builds the id filter and falls through to set the table; for example settings_status/5
		// with "name=?" becomes "_id=5 AND (name=?)".
		case 2001:
			String id = uri.getPathSegments().get(1);
			finalSelection = "_id=" + id;
			if (selection != null) {
				finalSelection = finalSelection + " AND (" + selection + ")";
			}
		case 2000:
			databaseTable = "settings_status";
			break;
		default:
			// Unlike in insert, this exception is not caught here and reaches the caller.
			throw new UnsupportedOperationException("Invalid URI " + uri);
		}

		// Runs without an explicit transaction, and observers are notified even when no rows
		// matched.
		int itemsDeleted = db.delete(databaseTable, finalSelection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return itemsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int uriMatch = uriMatcher.match(uri);
		String finalSelection = selection;
		int itemsUpdates = 0;

		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

		switch (uriMatch) {

		// Only single-row URIs can be updated; the collection URI throws below.
		case 2001:
			String settingStatusId = uri.getPathSegments().get(1);
			finalSelection = "_id="
					+ settingStatusId;

			if (selection != null) {
				finalSelection = finalSelection + " AND (" + selection + ")";
			}
			itemsUpdates = db.updateWithOnConflict(
					"settings_status", values,
					finalSelection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
			break;
		default:
			throw new UnsupportedOperationException("Invalid URI " + uri);
		}

		// Returns the count without notifying observers.
		return itemsUpdates;
	}

}
