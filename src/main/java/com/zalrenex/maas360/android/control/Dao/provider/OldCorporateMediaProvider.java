/*
 * Exposes two database tables, media items and downloaded documents, through a content provider,
 * and keeps files on disk in step with their rows. Each incoming URI is matched to a code that
 * picks the table; for single-item URIs it also adds an _id filter taken from the second path
 * segment. Inserting a media row first creates an empty file under the app's files directory and
 * stores its absolute path in _data. Deleting rows first reads that column back through this
 * provider's own query and removes the listed files. The database helper is fetched on first use,
 * and changes notify content observers of the URI.
 */
package com.zalrenex.maas360.android.control.Dao.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

import unnamed.ControlAgentDatabase;
import unnamed.DownloadedDocsContract;
import unnamed.MediaContract;
import unnamed.FilePermissions;
import unnamed.DeviceUtils;
import unnamed.Logger3;

/**
 * Content provider for media items and downloaded documents.
 */
public class OldCorporateMediaProvider extends ContentProvider {

	private static final String logTag = DeviceUtils.prefixWithClassName(
			"AppStore", OldCorporateMediaProvider.class);

	/**
	 * Maps paths under the authority to codes: 100 is the media table, 101 one media row, 301
	 * search suggestions, 400 the downloaded documents table and 401 one document row; anything
	 * else matches as NO_MATCH.
	 */
	private static final UriMatcher uriMatcher;

	/**
	 * Set only by getDatabaseHelper; onCreate does not fill it.
	 */
	private ControlAgentDatabase databaseHelper;

	/**
	 * Setup the various uris.
	 */
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.maas360.zalrenex", "media", 100);
		uriMatcher.addURI("com.maas360.zalrenex", "media/#", 101);
		uriMatcher.addURI("com.maas360.zalrenex", "search_suggest_query", 301);
		// A suggestion URI with or without a trailing query segment maps to the same code, so
		// query treats both alike.
		uriMatcher.addURI("com.maas360.zalrenex", "search_suggest_query/*", 301);
		uriMatcher.addURI("com.maas360.zalrenex", "downloadeddocs", 400);
		uriMatcher.addURI("com.maas360.zalrenex", "downloadeddocs/#", 401);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		// The framework helper reads the _data column for this URI through query and opens that
		// path in the given mode, so only rows with a stored path can be opened.
		return openFileHelper(uri, mode);
	}

	/**
	 * Synchronized so that concurrent callers share a single lookup of the application's database
	 * helper.
	 */
	private synchronized ControlAgentDatabase getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = ControlApplication.getInstance()
					.getAccountService().getControlAgentDatabase();
		}
		return databaseHelper;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Deletes the matching rows after removing their files from disk.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int itemsDeleted = 0;
		String databaseTable = null;
		SQLiteDatabase db = null;

		String finalSelection = selection;

		// File removal runs before the row delete because the paths are read from the very rows
		// about to be deleted; once the rows are gone there would be nothing left to find.
		int uriMatch = uriMatcher.match(uri);
        switch (uriMatch) {
		case 101:
			String mediaId = uri.getPathSegments().get(1);
			// The id from the path is combined with any caller selection, e.g. media/7 with
			// "_type=?" gives "_id=7 AND (_type=?)".
			finalSelection = "_id=" + mediaId;
			if (selection != null) {
				finalSelection = finalSelection + " AND (" + selection + ")";
			}
			deleteMediaFiles(uri, finalSelection, selectionArgs);
			databaseTable = "media";
			break;
		case 100:
			databaseTable = "media";
			deleteMediaFiles(uri, finalSelection, selectionArgs);
			break;
		case 401:
			String docId = uri.getPathSegments().get(1);
			finalSelection = "_id=" + docId;
			if (selection != null) {
				finalSelection = finalSelection + " AND (" + selection + ")";
			}
			deleteDocumentFiles(uri, finalSelection, selectionArgs);
			databaseTable = "downloaded_docs";
			break;
		case 400:
			databaseTable = "downloaded_docs";
			deleteDocumentFiles(uri, finalSelection, selectionArgs);
			break;
		default:
			break;
		}
		try {
			db = getDatabaseHelper().getWritableDatabase();
			db.beginTransaction();
			itemsDeleted = db.delete(databaseTable, finalSelection,
					selectionArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger3.error(logTag, e);
		} finally {
			// db stays null if getting the database threw, in which case no transaction was begun.
			if(db!=null){
				db.endTransaction();
			}
		}
		// Observers are notified even when no rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return itemsDeleted;
	}

	/**
	 * Acts only while the new app catalog is disabled; otherwise the files stay on disk and only
	 * the rows are removed. For single-item URIs, query adds its own _id filter as well, so the
	 * same row is selected twice over.
	 */
	private void deleteMediaFiles(Uri uri, String finalSelection,
			String[] selectionArgs) {
		if (!ControlApplication.getInstance().getProfileProvider().getAppCatalogSettings()
				.isNewCatalogEnabled()) {
			Cursor mediaCursor = query(uri, new String[] {
					"_data",
					"_type" }, finalSelection,
					selectionArgs, null);
			try {
				if (mediaCursor != null && mediaCursor.moveToFirst()) {
					do {
						String data = mediaCursor.getString(0);
						String type = mediaCursor.getString(1);
						// Rows with an empty path, or with type DATA, are skipped.
						if (DeviceUtils.isNotEmpty(data)
								&& !"DATA".equals(type)) {
							Logger3.info(logTag, "Deleting path ", data);
							File datafile = new File(data);
							if (datafile.exists()) {
								if (!datafile.delete()) {
									Logger3.debug(logTag, "Error deleting file path ",data) ;
								}
								// File.delete on a directory succeeds only when it is empty, so
								// the per-item folder disappears only once its last file is gone.
								if (datafile.getParentFile().isDirectory()) {
									datafile.getParentFile().delete();
								}
							}
						}
					} while (mediaCursor.moveToNext());
				}
			} catch (Exception e) {
				Logger3.error(logTag, e);
			} finally {
				if (mediaCursor != null) {
					mediaCursor.close();
				}
			}
		} else {
			Logger3.warn(logTag, "Not deleting files as new app catalog is active");
		}
	}
	
	/**
	 * Works like deleteMediaFiles, but has no catalog check and no type filter: every non-empty
	 * _data path in the selection is removed.
	 */
	private void deleteDocumentFiles(Uri uri, String finalSelection,
			String[] selectionArgs) {
			Cursor mediaCursor = query(uri, new String[] {
					"_data" }, finalSelection,
					selectionArgs, null);
			try {
				if (mediaCursor != null && mediaCursor.moveToFirst()) {
					do {
						String data = mediaCursor.getString(0);
						if (DeviceUtils.isNotEmpty(data)) {
							Logger3.info(logTag, "Deleting path ", data);
							File datafile = new File(data);
							if (datafile.exists()) {
								if (!datafile.delete()) {
									Logger3.debug(logTag, "Error deleting file path ",data) ;
								}
								if (datafile.getParentFile().isDirectory()) {
									datafile.getParentFile().delete();
								}
							}
						}
					} while (mediaCursor.moveToNext());
				}
			} catch (Exception e) {
				Logger3.error(logTag, e);
			} finally {
				if (mediaCursor != null) {
					mediaCursor.close();
				}
			}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType(Uri uri) {
		// Returns an empty string for every URI rather than a MIME type.
		return "";
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Inserts a media item or a downloaded document.
	 */
	@Override
	public Uri insert(Uri incomingInsertUri, ContentValues values) {
		Uri insertUri = null;

		// Only codes 100 and 400 are accepted; any other code throws, which the catch block logs,
		// so the method then returns null.
		int uriMatch = uriMatcher.match(incomingInsertUri);

		long id = 0;
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		try {
			db.beginTransaction();
			switch (uriMatch) {
			case 100:
				// Media values go through resolveMediaPath first, so the stored row already
				// carries the _data path of its file.
				id = db.insert("media", null, resolveMediaPath(values));
				// SQLite insert returns -1 on failure, so only a positive row id yields a result
				// URI.
				if (id > 0)
					insertUri = ContentUris.withAppendedId(MediaContract.MEDIA_URI, id);
				break;
			case 400:
				id = db.insert("downloaded_docs", null, values);
				if (id > 0)
					insertUri = ContentUris.withAppendedId(
							DownloadedDocsContract.DOWNLOADED_DOCS_URI, id);
				break;
			default:
				throw new UnsupportedOperationException("Invalid URI "
						+ incomingInsertUri);
			}

			if (insertUri != null) {
				// Observers are notified before the transaction commits.
				getContext().getContentResolver().notifyChange(insertUri, null);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger3.error(logTag, e);
		} finally {
			db.endTransaction();
		}
		return insertUri;
	}

	/**
	 * Creates the file for the media on disk, in a directory chosen by the
	 * media type, and records its path in the values.
	 * 
	 * @param values
	 *            {@link ContentValues}.
	 * @return {@link ContentValues}.
	 */
	private ContentValues resolveMediaPath(ContentValues values) {
		// Without a _filename no file is created and the values pass through unchanged.
		String filename = values.getAsString("_filename");
		final ContentValues orig = values;
		if (filename == null || filename.equals("")) {
			return values;
		}
		File datafile = null;
		try {
			// Chooses the directory by type: ANDROID_ENTERPRISE_APP goes to
			// files/apps/<_app_id>/<filename>, any other type goes to
			// files/docs/<_app_id>/<filename>, and a missing type puts the file directly under
			// files/.
			if (values.getAsString("_type") != null) {
				if (values.getAsString("_type").equals(
						"ANDROID_ENTERPRISE_APP")) {
					File f = new File(getContext().getFilesDir() + "/apps");
					if (!f.exists()) {
						f.mkdirs();
						changeMode("775", f.toString());
					}
					File targetdir = new File(getContext().getFilesDir()
							+ "/apps/"
							+ values.getAsString("_app_id"));
					// Rejects an _app_id that resolves outside the apps directory; for example
					// "../x" canonicalizes to files/x, and in that case the original values are
					// returned.
					if (!isWithin(f, targetdir)) {
						Logger3.warn(logTag, "media directory outside of apps directory");
						return orig;
					}
					if (!targetdir.exists()) {
						targetdir.mkdirs();
						changeMode("775", targetdir.toString());
					}
					datafile = new File(targetdir.getAbsolutePath() + "/"
							+ filename);
					// The same containment check is applied to the filename, which could otherwise
					// contain separators or "..".
					if (!isWithin(targetdir, datafile)) {
						Logger3.warn(logTag, "media path outside of target directory");
						return orig;
					}
				} else {
					File docsdir = new File(getContext().getFilesDir() + "/docs");
					File targetdir = new File(getContext().getFilesDir()
							+ "/docs/"
							+ values.getAsString("_app_id"));
					if (!isWithin(docsdir, targetdir)) {
						Logger3.warn(logTag, "media directory outside of docs directory");
						return orig;
					}
					if (!targetdir.exists()) {
						// mkdirs also creates the docs parent directory, which is not created
						// separately in this branch.
						targetdir.mkdirs();
						changeMode("775", targetdir.toString());
					}
					datafile = new File(targetdir.getAbsolutePath() + "/"
							+ filename);
					if (!isWithin(targetdir, datafile)) {
						Logger3.warn(logTag, "media path outside of target directory");
						return orig;
					}
				}
			} else {
				datafile = new File(getContext().getFilesDir() + "/" + filename);
				if (!isWithin(getContext().getFilesDir(), datafile)) {
					Logger3.warn(logTag, "media path outside of files directory");
					return orig;
				}
			}
			// The condition holds when the path is missing or is a regular file; a path that names
			// an existing directory returns the original values.
			if (!datafile.exists() || datafile.exists()
					&& !datafile.isDirectory()) {
				if (!datafile.exists()) {
					Logger3.debug(logTag, "will create an empty file.");
					// Creates an empty file so the path exists for the mode change and for later
					// openFile calls.
					FileOutputStream fout = new FileOutputStream(
							datafile.getAbsolutePath());
					fout.close();
				}
			} else {
				Logger3.debug(logTag, "file is a directory");
				return orig;
			}
		} catch (IOException e) {
			Logger3.error(logTag, e);
		}
		// _data is set only for a file that now exists, after mode 604 has been applied to it.
		if (datafile != null && datafile.exists()) {
			changeMode("604", datafile.toString());
			// Works on a copy, so the caller's ContentValues object is left without _data.
			values = new ContentValues(values);
			Logger3.debug(logTag, "media path on disk ",datafile.getAbsolutePath());
			values.put("_data",
					datafile.getAbsolutePath());
		}
		return values;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * separator suffix stops sibling prefixes from matching: files/apps2 is not within files/apps,
	 * while files/apps itself and files/apps/a both are.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath)
				|| filePath.startsWith(basePath + File.separator);
	}

	/**
	 * Set file permissions.
	 * 
	 * @param mode
	 *            {@link String}
	 * @param path
	 *            {@link String}
	 * @return boolean
	 */
	public static boolean changeMode(String mode, String path) {
		// Callers in this class ignore the returned result.
		return FilePermissions.setFilePermissions(mode, path);
	}

    /**
     * {@inheritDoc}
     */
    @Override
	public boolean onCreate() {
		// Returns false; the database is reached lazily through getDatabaseHelper instead.
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public Cursor query(Uri incomingQueryUri, String[] projection,
			String selection, String[] selectionArgs, String sortBy) {

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// Rewrites a requested DISPLAY_NAME column as an alias of _name. The caller's projection
		// array is changed in place.
		if (projection != null) {
			for (int i = 0; i < projection.length; i++) {
				if (projection[i].equals(OpenableColumns.DISPLAY_NAME)) {
					projection[i] = "_name AS "
							+ OpenableColumns.DISPLAY_NAME;
				}
			}
		}

		int uriMatch = uriMatcher.match(incomingQueryUri);

		String finalSelection = selection;
		String[] finalSelectionArgs = selectionArgs;

		switch (uriMatch) {
		case 100:
			queryBuilder.setTables("media");
			break;
		case 101:
			queryBuilder.setTables("media");
			// SQLiteQueryBuilder combines this id clause with the caller's selection using AND.
			queryBuilder.appendWhere("_id="
					+ incomingQueryUri.getPathSegments().get(1));
			break;
		case 301:
			queryBuilder.setTables("media");

			// selectionArgs must be non-null with at least one entry. A non-empty first argument
			// is replaced by three arguments, e.g. "abc" becomes "%abc%", "DATA", "FOLDER", so the
			// selection has to use three placeholders in that order.
			if (DeviceUtils
					.isNotEmpty(selectionArgs[0])) {
				finalSelectionArgs = new String[] {
						"%"
								+ selectionArgs[0]
								+ "%", "DATA", "FOLDER" };
			}
			// Without a projection, the suggestion columns are filled from _name and _id.
			if (projection == null) {
				// columns expected by the search suggestions
				projection = new String[] {
						"_id",
						"_name as "
								+ SearchManager.SUGGEST_COLUMN_TEXT_1,
						"_id as "
								+ SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
						"_name as "
								+ SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA };
			}
			break;
		case 400:
			queryBuilder.setTables("downloaded_docs");
			break;
		case 401:
			queryBuilder.setTables("downloaded_docs");
			queryBuilder.appendWhere("_id="
					+ incomingQueryUri.getPathSegments().get(1));
			break;
		}

		SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();

		Cursor cursor = queryBuilder.query(db, projection, finalSelection,
				finalSelectionArgs, null, null, sortBy);

		if (cursor != null) {
			// Lets the returned cursor observe notifyChange calls on the queried URI.
			cursor.setNotificationUri(getContext().getContentResolver(),
					incomingQueryUri);
		}

		return cursor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int update(Uri incomingUpdateUri, ContentValues values,
			String selection, String[] selectionArgs) {
		int itemsUpdates = 0;

		String finalSelection = selection;
		String databaseTable = null;

		try {
			// Codes 101 and 401 build the id filter and then fall through into 100 and 400, which
			// set the table.
			int uriMatch = uriMatcher.match(incomingUpdateUri);
	        switch (uriMatch) {

			case 101:
				String mediaId = incomingUpdateUri.getPathSegments().get(1);
				finalSelection = "_id=" + mediaId;

				if (selection != null) {
					finalSelection = finalSelection + " AND (" + selection + ")";
				}
			case 100:
				databaseTable = "media";
				break;

			case 401:
				String docId = incomingUpdateUri.getPathSegments().get(1);
				finalSelection = "_id=" + docId;

				if (selection != null) {
					finalSelection = finalSelection + " AND (" + selection + ")";
				}
			case 400:
				databaseTable = "downloaded_docs";
				break;
			default:
				break;
			}

			SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
			// An unmatched URI returns 0 before any transaction is begun.
			if (databaseTable == null) {
				return 0;
			}

			try {
				db.beginTransaction();
				itemsUpdates = db.update(databaseTable, values, finalSelection,
						selectionArgs);
				// Notifies before the transaction commits, and does so even when no rows changed.
				getContext().getContentResolver().notifyChange(incomingUpdateUri,
						null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger3.error(logTag, e);
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			// Catches failures from matching the URI or getting the database, so the method still
			// returns 0.
			Logger3.error(logTag, e);
		}

		return itemsUpdates;
	}
}
