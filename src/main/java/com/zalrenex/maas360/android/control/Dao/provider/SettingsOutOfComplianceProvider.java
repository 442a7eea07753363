/*
 * A content provider that serves the single "settingsoutofcompliance" table from the control
 * agent's encrypted database, whatever the request URI path. Queries return a cursor that watches
 * the request URI for changes. Insert, update and delete each run in their own transaction, log
 * and swallow any exception, and notify observers of contentUri only when a row was written or
 * removed. The static helpers clear every row through the resolver and log the size of a policy
 * store map.
 */
package com.zalrenex.maas360.android.control.Dao.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

import unnamed.ControlAgentDatabase;
import unnamed.Logger3;

public class SettingsOutOfComplianceProvider extends ContentProvider {

	public static final String logTag = SettingsOutOfComplianceProvider.class
			.getSimpleName();

	public static final Uri contentUri = Uri
			.parse("content://com.zalrenex.maas360.android.provider.settings.outofcompliance/settingsoutofcompliance");

	private ControlAgentDatabase databaseHelper;

	@Override
	public boolean onCreate() {
		return false;
	}

	/**
	 * Synchronized so that concurrent callers fetch the helper only once; the database is taken
	 * from the account service on first use rather than in onCreate.
	 */
	private synchronized ControlAgentDatabase getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = ControlApplication.getInstance().getAccountService().getControlAgentDatabase();
		}
		return databaseHelper;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		queryBuilder.setTables("settingsoutofcompliance");

		SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();

		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);

		if (cursor != null) {
			// Lets the cursor be requeried by observers when notifyChange is later fired for
			// contentUri.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		Uri insertUri = null;
		try {
			db.beginTransaction();
			// With CONFLICT_REPLACE, a row that clashes on a unique key is replaced, so a repeated
			// insert acts as an upsert; a failed insert yields -1, which leaves insertUri null.
			long id = db.insertWithOnConflict("settingsoutofcompliance", null,
					values, SQLiteDatabase.CONFLICT_REPLACE);

			insertUri = null;
			if (id > 0)
				insertUri = ContentUris.withAppendedId(contentUri, id);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger3.error(logTag, e, "Exception while inserting settings out of compliance");
		} finally {
			// Ending without setTransactionSuccessful, as after an exception, rolls back the
			// write.
			db.endTransaction();
		}

		if (insertUri != null) {
			// Notification comes after the transaction ends, so observers read committed data.
			getContext().getContentResolver().notifyChange(contentUri, null);
		}
		return insertUri;
	}

	public static void clearAll() {
		// The "1" where clause matches every row and makes SQLite report how many were removed, so
		// delete sees a positive count and notifies observers.
		ControlApplication.getInstance().getContentResolver().delete(contentUri, "1", null);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		int id = 0;
		try {
			db.beginTransaction();
			id = db.delete("settingsoutofcompliance", selection, selectionArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger3.error(logTag, e, "Exception while deleting settings out of compliance");
		} finally {
			db.endTransaction();
		}
		// Zero rows deleted, or an exception, sends no notification and returns 0.
		if (id > 0) {
			getContext().getContentResolver().notifyChange(contentUri, null);
		}
		return id;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		int id = 0;
		try {
			db.beginTransaction();
			id = db.updateWithOnConflict("settingsoutofcompliance",
					values, selection, selectionArgs,
					SQLiteDatabase.CONFLICT_REPLACE);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger3.error(logTag, e, "Exception while inserting settings out of compliance");
		} finally {
			db.endTransaction();
		}

		if (id > 0) {
			getContext().getContentResolver().notifyChange(contentUri, null);
		}
		return id;
	}

	public static void logInitialized() {
		Map<?, ?> statuses = ControlApplication.getInstance()
				.getPolicyStore().getParamsA();
		Logger3.info(logTag, "Settings out of compliance initialized: " + statuses.size());
	}
}
