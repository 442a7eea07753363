package com.zalrenex.maas360.android.control.Dao.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalrenex.maas360.android.control.ControlApplication;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

import unnamed.ControlAgentDatabase;
import unnamed.Logger3;

/**
 * The titles of the settings screen (table settingstitle: _key, _isEnabled, _name, _description,
 * _order). The policy store rebuilds them; the settings list observes CONTENT_URI.
 */
public class SettingsTitleProvider extends ContentProvider {

	public static final String logTag = SettingsTitleProvider.class.getSimpleName();

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.zalrenex.maas360.android.provider.settings.title/settingstitle");

	private ControlAgentDatabase databaseHelper;

	/**
	 * Rebuilds the stored titles from the current policies and state.
	 */
	public static void initializeSettingsTitles() {
		ControlApplication.getInstance().getPolicyStore().refresh();
	}

	public static void clearSettingsTitles() {
		ControlApplication.getInstance().getContentResolver().delete(CONTENT_URI, null, null);
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	private synchronized ControlAgentDatabase getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = ControlApplication.getInstance().getAccountService().getDatabase();
		}
		return databaseHelper;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("settingstitle");
		SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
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
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		Uri insertUri = null;
		try {
			db.beginTransaction();
			long id = db.insertWithOnConflict("settingstitle", null,
					values, SQLiteDatabase.CONFLICT_REPLACE);
			if (id > 0) {
				insertUri = ContentUris.withAppendedId(CONTENT_URI, id);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger3.error(logTag, e, "Exception while inserting settings title");
		} finally {
			db.endTransaction();
		}
		if (insertUri != null) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		int count = 0;
		try {
			db.beginTransaction();
			count = db.delete("settingstitle", selection, selectionArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger3.error(logTag, e, "Exception while deleting settings titles");
		} finally {
			db.endTransaction();
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		int count = 0;
		try {
			db.beginTransaction();
			count = db.updateWithOnConflict("settingstitle", values, selection,
					selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger3.error(logTag, e, "Exception while updating settings titles");
		} finally {
			db.endTransaction();
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
		return count;
	}
}
