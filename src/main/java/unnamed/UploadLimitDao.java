/*
 * Tracks, per message type, how many uploads have been counted against a limit in a SQLCipher
 * table named uploadlimit, with columns messageType, uploadlimit, currentcount and
 * lastuploadedcrc. checkState seeds each type's limit with a zero count, and restoreState zeroes
 * every count. saveState raises counts after uploads and stores a timestamp in lastuploadedcrc,
 * while setKeys and removeKeys lower them again. getKeys reports which types may still upload, and
 * the getters read single values back, giving 0 when nothing is found. Each write runs in its own
 * transaction, and exceptions are logged instead of thrown.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

public class UploadLimitDao implements SyncState {

	private static final String LOG_TAG = UploadLimitDao.class.getSimpleName();

	/**
	 * Supplies the readable and writable handles; when a handle is null, the method does nothing
	 * and returns its default.
	 */
	private ControlAgentDatabase dbHelper;

	public UploadLimitDao(final ControlAgentDatabase dbHelper) {
		this.dbHelper = dbHelper;
	}

	@Override
	public Set<String> getKeys() {
		Cursor cursor = null;
		final SQLiteDatabase database = dbHelper.getReadableDatabase();
		final Set<String> messageTypes = new HashSet<String>();
		try {
			if (database != null) {
				Logger3.debug(LOG_TAG, "getting message types within upload limit");
				// With debug logging on, every stored type is returned whatever its count, so
				// limits are not applied. Otherwise only types still under their limit are
				// returned: FileUsage at 9 of 10 is included, at 10 it is not.
				if (Logger3.isDebugEnabled()) {
					cursor = database.rawQuery("SELECT messageType from uploadlimit", null);
				} else {
					cursor = database
							.rawQuery("SELECT messageType from uploadlimit where currentcount < uploadlimit", null);
				}
				// No rows, or an exception partway through, returns whatever was collected so far,
				// possibly an empty set.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						messageTypes.add(cursor.getString(0));
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			Logger3.error(LOG_TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messageTypes;
	}

	@Override
	public void restoreState() {
		Logger3.info(LOG_TAG, "Resettting");
		final SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			if (database != null) {
				// A null where clause makes the update touch every row, zeroing all counts while
				// keeping each limit.
				String where = null;
				String[] whereArgs = new String[] {};
				ContentValues contentValues = new ContentValues();
				contentValues.put("currentcount", 0);
				database.beginTransaction();
				database.update("uploadlimit", contentValues, where, whereArgs);
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Logger3.error(LOG_TAG, e);
		} finally {
			// Ending a transaction that was never marked successful rolls it back, so a failed
			// update leaves the counts as they were.
			if (database != null) {
				database.endTransaction();
			}
		}
	}

	@Override
	public void saveState(final Map<String, String> crcMap, final Map<String, Long> timeStampMap) {
		// Only crcMap's keys choose which types are counted; its values are ignored, and the
		// timestamp comes from timeStampMap under the same key.
		for (final String key : crcMap.keySet())
			incrementCount(key, timeStampMap.get(key));
	}

	private void incrementCount(final String messageType, final Long lastUploadTime) {
		final SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			if (database != null) {
				// The upload time is stored in the lastuploadedcrc column as decimal text, which
				// is what getTimestamp later parses back into a long.
				final String[] bindArgs = new String[] { Long.toString(lastUploadTime), messageType };
				database.beginTransaction();
				database.execSQL(
						"UPDATE uploadlimit SET currentcount = currentcount + 1, lastuploadedcrc =  ?  WHERE messageType = ? ",
						bindArgs);
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Logger3.error(LOG_TAG, e);
		} finally {
			if (database != null) {
				database.endTransaction();
			}
		}
	}

	@Override
	public void checkState() {
		// Each call replaces the row for its type, so besides setting the limit it zeroes the
		// count and blanks lastuploadedcrc. SoftwareInstalled, for example, then allows 12 uploads
		// before getKeys leaves it out when debug logging is off.
		insertLimit("ACTION_RESPONSE", 25);
		insertLimit("SoftwareInstalled", 12);
		insertLimit("RunningServices", 1);
		insertLimit("Security&Compliance", 25);
		insertLimit("ServicesEnabled", 3);
		insertLimit("LocationListInformation", 25);
		insertLimit("HardwareInventoryBaseData", 3);
		insertLimit("NetworkInformationBaseData", 3);
		insertLimit("NetworkInformationDynamicData", 6);
		insertLimit("HardwareInventoryDynamicData", 6);
		insertLimit("DATA_USAGE_INFO", 12);
		insertLimit("FileUsage", 10);
		insertLimit("POLICY_INFO", 3);
		insertLimit("KnoxContainerAttributes", 6);
		insertLimit("DEVICE_CONTAINER_INFO", 6);
		insertLimit("APP_ANALYTICS", 1);
		insertLimit("BlockedPermissions", 12);
		//Resetting the upload day start time
		ControlApplication.getInstance().getAccountService().getPreferenceStore().updateString("uploadday.starttime",
				Long.toString(System.currentTimeMillis()));
	}

	private void insertLimit(final String messageType, int limit) {
		final SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			if (database != null) {
				// Binds the row as type, limit, a count of 0 and an empty lastuploadedcrc, which
				// the getters read as 0.
				final Object[] bindArgs = new Object[] { messageType, limit, 0, "" };
				database.beginTransaction();
				database.execSQL(
						"INSERT OR REPLACE INTO uploadlimit(messageType, uploadlimit, currentcount, lastuploadedcrc) values (?,?,?,?)",
						bindArgs);
				database.setTransactionSuccessful();
				if (Logger3.isDebugEnabled())
					Logger3.debug(LOG_TAG, "Saved ", messageType, " limit to " + limit);
			}
		} catch (Exception e) {
			Logger3.error(LOG_TAG, e);
		} finally {
			if (database != null) {
				database.endTransaction();
			}
		}
	}

	@Override
	public void resetState() {
		final SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			if (database != null) {
				database.beginTransaction();
				// Removes every row, so getKeys returns an empty set and the getters return 0
				// until checkState seeds the table again.
				database.execSQL("DELETE FROM uploadlimit");
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Logger3.error(LOG_TAG, e);
		} finally {
			if (database != null) {
				database.endTransaction();
			}
		}
	}

	@Override
	public long getTimestamp(String messageType) {
		// Reads lastuploadedcrc, where incrementCount stores the upload time. A missing row, a
		// failed query or the empty string left by insertLimit or releaseUpload all give 0.
		long timeStamp = 0l;
		Cursor cursor = null;
		String result = "0";
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getReadableDatabase();
			cursor = database.rawQuery("SELECT lastuploadedcrc from uploadlimit where messageType = ?",
					new String[] { messageType });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = cursor.getString(0);
			}
		} catch (Exception e) {
			// Logs the thread id and whether the database is locked by another thread or by this
			// one, then the exception itself.
			Logger3.error(LOG_TAG, "Exception in thread " + Thread.currentThread().getId() + " "
					+ (database != null && database.isDbLockedByOtherThreads()) + " "
					+ (database != null && database.isDbLockedByCurrentThread()));
			Logger3.error(LOG_TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		timeStamp = Long.parseLong(TextUtils.isEmpty(result) ? "0" : result);
		return timeStamp;
	}

	@Override
	public int getStatus(String messageType) {
		Cursor cursor = null;
		// The default "0" stands when no row matches, so an unknown type reports a count of zero.
		String result = "0";
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getReadableDatabase();
			cursor = database.rawQuery("SELECT currentcount from uploadlimit where messageType = ?",
					new String[] { messageType });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = cursor.getString(0);
			}
		} catch (Exception e) {
			Logger3.error(LOG_TAG, "Exception in thread " + Thread.currentThread().getId() + " "
					+ (database != null && database.isDbLockedByOtherThreads()) + " "
					+ (database != null && database.isDbLockedByCurrentThread()));
			Logger3.error(LOG_TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// currentcount is read as text and parsed as an int; for example, after three saveState
		// calls since checkState it returns 3.
		int uploadCount = Integer.parseInt(TextUtils.isEmpty(result) ? "0" : result);
		return uploadCount;
	}

	@Override
	public long getCount(String messageType) {
		Cursor cursor = null;
		String result = "0";
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getReadableDatabase();
			// Reads the lastUploadTime column; a missing row or a failed query gives 0.
			cursor = database.rawQuery("SELECT lastUploadTime from uploadlimit where messageType = ?",
					new String[] { messageType });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = cursor.getString(0);
			}
		} catch (Exception e) {
			Logger3.error(LOG_TAG, "Exception in thread " + Thread.currentThread().getId() + " "
					+ (database != null && database.isDbLockedByOtherThreads()) + " "
					+ (database != null && database.isDbLockedByCurrentThread()));
			Logger3.error(LOG_TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		long uploadCount = Long.parseLong(TextUtils.isEmpty(result) ? "0" : result);
		return uploadCount;
	}

	@Override
	public void setKeys(final Set<String> messageTypes) {
		// For each type, undoes one counted upload and blanks its stored timestamp, so
		// getTimestamp returns 0 for it afterwards.
		for (final String messageType : messageTypes)
			releaseUpload(messageType);
	}

	private void releaseUpload(final String messageType) {
		final SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			if (database != null) {
				final String[] bindArgs = new String[] { messageType };
				database.beginTransaction();
				// Lowers the count and clears lastuploadedcrc in one statement, so both change
				// together or not at all.
				database.execSQL("UPDATE uploadlimit SET currentcount = currentcount - 1, lastuploadedcrc =  ''  WHERE messageType = ? ",
						bindArgs);
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Logger3.error(LOG_TAG, e);
		} finally {
			if (database != null) {
				database.endTransaction();
			}
		}
	}

	private void decrementCount(final String messageType) {
		final SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			if (database != null) {
				final String[] bindArgs = new String[] { messageType };
				database.beginTransaction();
				database.execSQL(
						"UPDATE uploadlimit SET currentcount = currentcount - 1  WHERE messageType = ? ",
						bindArgs);
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Logger3.error(LOG_TAG, e);
		} finally {
			if (database != null) {
				database.endTransaction();
			}
		}
	}

	@Override
	public void removeKeys(final Set<String> messageTypes) {
		// Lowers each type's count by one but, unlike setKeys, keeps its stored timestamp.
		for (final String messageType : messageTypes)
			decrementCount(messageType);
	}

}
