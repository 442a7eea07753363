/*
 * Stores and reads per-package rows of the sharedInterAppSecret table in an SQLCipher database
 * reached through the ControlAgentDatabase helper, with rows keyed by clientPackageName. Each
 * public method gets its own database handle and wraps its single statement or query in a
 * transaction. The transaction is marked successful only after the statement finishes, and
 * endTransaction in a finally block rolls the work back when an exception skips that step.
 * Failures are logged with the thread id and two lock flags instead of being thrown; writers
 * report them as false, and the list and map readers return null.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class SharedSecretDao implements RecordStore{
	private static final String TAG=DeviceUtils.getSimpleClassName(SharedSecretDao.class);
	/**
	 * Reads the encKey column, not sharedKey, pairing each value with its package name; only
	 * getIndex runs this query.
	 */
	private final String selectKeysSql="SELECT clientPackageName , encKey FROM sharedInterAppSecret";
	/**
	 * Has no WHERE clause, so clearAllKeys sets encKey on every row in one statement.
	 */
	private final String updateKeySql="UPDATE sharedInterAppSecret SET encKey = ? ";
	private ControlAgentDatabase databaseHelper;

	public SharedSecretDao(ControlAgentDatabase databaseHelper){
		this.databaseHelper=databaseHelper;
	}
	
	/**
	 * Sets sharedKey on the row whose clientPackageName equals appId. execSQL reports no row
	 * count, so true only means nothing threw; an appId that has no row still returns true.
	 */
	@Override
	public boolean updateRecord(String appId, String key){
		boolean isSuccess=true;
		SQLiteDatabase db = null;
		try{
			db = databaseHelper.getWritableDatabase();
			db.beginTransaction();
			
			db.execSQL("UPDATE sharedInterAppSecret SET sharedKey=? WHERE clientPackageName=? ",
					new Object[] {key, appId});
			// Must run after the write and before endTransaction; if an exception skips it,
			// endTransaction in the finally block rolls the update back.
			db.setTransactionSuccessful();
		}
		catch(Exception e){
			// The two flags show whether another thread or the current thread held the database
			// lock at failure time; the null checks cover the case where getting the database
			// itself threw.
			Logger3.warn(TAG, e, "Exception in thread "+ Thread
					.currentThread().getId() + " " + (db != null && db.isDbLockedByOtherThreads())+" "+
					(db != null && db.isDbLockedByCurrentThread()));
			isSuccess = false;
		}
		finally {
			// db stays null when getWritableDatabase throws, so no transaction is ended that was
			// never begun.
			if(db!=null){
				db.endTransaction();
			}
		}
		return isSuccess;
	}
	
	/**
	 * Returns the sharedKey of the first matching row, or null when no row matches, the stored
	 * value is NULL, or the query throws.
	 */
	@Override
	public String getRecord(String appId){
		String resultKey = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = databaseHelper.getReadableDatabase();
			db.beginTransaction();
			
			String sql = "SELECT sharedKey FROM sharedInterAppSecret WHERE clientPackageName= ? ";
			cursor = db.rawQuery(sql, new String []{appId});
			// moveToFirst is false on an empty result, which leaves resultKey null.
			if(cursor!=null && cursor.moveToFirst()) {
				resultKey = cursor.getString(0);
			}
			db.setTransactionSuccessful();
			
		}catch(Exception e){
			Logger3.error(TAG, "Exception in thread "+ Thread
					.currentThread().getId() + " " + (db != null && db.isDbLockedByOtherThreads())
					+ " " + (db != null && db.isDbLockedByCurrentThread()));
			Logger3.error(TAG, e);
		}
		finally {
			if(cursor!=null){
				cursor.close();
			}
			
			if(db!=null){
				db.endTransaction();
			}
		}
		return resultKey;
	}

	/**
	 * Returns a ContentValues holding both columns of the first row matching appId, or default
	 * values.
	 */
	@Override
	public ContentValues getValues(String appId){
		ContentValues cv=null;
		String resultKey=null;
		int sdkInt=0;
		SQLiteDatabase db =null;
		Cursor cursor =null;
		try{
			db=databaseHelper.getReadableDatabase();
			db.beginTransaction();

			String sql="SELECT sharedKey,sdkVersion FROM sharedInterAppSecret WHERE clientPackageName= ? ";
			cursor = db.rawQuery(sql, new String[]{appId});
			if(cursor!=null&& cursor.moveToFirst()){
				// Columns are found by name, so this read does not depend on the order in the
				// SELECT list.
				resultKey = cursor.getString(cursor.getColumnIndex("sharedKey"));
				sdkInt=cursor.getInt(cursor.getColumnIndex("sdkVersion"));
			}
			db.setTransactionSuccessful();
		} catch (Exception e){
			Logger3.warn(TAG, e, "Exception in thread " + Thread.currentThread()
					.getId()+" "
					+ (db != null && db.isDbLockedByOtherThreads()) + " " + (db != null && db
					.isDbLockedByCurrentThread()));
		} finally {
			if(cursor !=null){
				cursor.close();
			}
			if(db!=null){
				db.endTransaction();
			}
		}
		// Built even after a failure or a miss, so callers always get a non-null result. An
		// unknown appId yields sharedKey null and sdkVersion 0, which looks the same as a failed
		// query.
		cv=new ContentValues();
		cv.put("sharedKey",resultKey);
		cv.put("sdkVersion",sdkInt);
		return cv;
	}
	/**
	 * Removes every row for appId; deleting a package that has no row still returns true.
	 */
	@Override
	public boolean deleteRecord(String appId){
		boolean isSuccess=true;
		SQLiteDatabase db = null;
		try{
			String[] whereArgs = new String[] {appId};
			db = databaseHelper.getWritableDatabase();
			db.beginTransaction();
			
			db.execSQL("DELETE FROM sharedInterAppSecret WHERE clientPackageName = ?", whereArgs);
			db.setTransactionSuccessful();
			
			Logger3.info(TAG, "Deleted key for ", appId);
		}
		catch(Exception e){
			Logger3.warn(TAG, e, "Exception in thread "+ Thread
					.currentThread().getId() + " " + (db != null && db.isDbLockedByOtherThreads())+" "+
					(db != null && db.isDbLockedByCurrentThread()));
			isSuccess = false;
		}
		finally {
			if(db!=null){
				db.endTransaction();
			}			
		}
		return isSuccess;
	}
	
	// Returns true when the table holds no rows.
	@Override
	public boolean isEmpty(){
		// Stays false if the query throws, so a failed check reads as a non-empty table.
		boolean isEmpty=false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = databaseHelper.getReadableDatabase();
			db.beginTransaction();
			
			String sql = "SELECT COUNT(*) FROM sharedInterAppSecret";
			cursor = db.rawQuery(sql, null);
			int count = 0;
			if(cursor!=null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
				
			}
			db.setTransactionSuccessful();
			Logger3.debug(TAG, "Executed query to check if DB is empty");
			
			// COUNT(*) yields exactly one row, so count is 0 only for an empty table or when
			// moveToFirst fails; for example, 3 rows give false.
			if(count > 0) {
				isEmpty=false;
				
			}else{
				isEmpty=true;
			}
			// The finally block still runs after this return, so the cursor is closed and the
			// transaction ended before the caller sees the value.
			return isEmpty;
		}
		catch (Exception e) {
			Logger3.warn(TAG,e, "Exception in thread "+Thread
					.currentThread().getId() + " " + (db != null && db
					.isDbLockedByOtherThreads())+" "+ (db != null && db.isDbLockedByCurrentThread()));
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			if(db!=null){
				db.endTransaction();
			}
		}
		return isEmpty;
	}
	/**
	 * Adds a row with the package name, SDK version and the two keys; sharedKey is not set here.
	 * The row id returned by insert is not checked, so result reflects only whether an exception
	 * was thrown.
	 */
	@Override
	public boolean insertRecord(String pkgName, int sdkInt, String licenseKey, String developerKey) {
		boolean result=true;
		SQLiteDatabase db =null;
		try {
			db = databaseHelper.getWritableDatabase();
			db.beginTransaction();
			
			ContentValues cv = new ContentValues();
			cv.put("clientPackageName", pkgName);
			cv.put("sdkVersion", sdkInt);
			cv.put("licenseKey", licenseKey);
			cv.put("developerKey", developerKey);
			db.insert("sharedInterAppSecret", null, cv);
			
			db.setTransactionSuccessful();
			Logger3.debug(TAG, "Inserted SDK version for ", pkgName, " as "+sdkInt);
			
		} catch (Exception e) {
			Logger3.warn(TAG, e, "Exception in thread "+ Thread
					.currentThread().getId() + " " + (db != null && db.isDbLockedByOtherThreads())+" "+
					(db != null && db.isDbLockedByCurrentThread()));
			result=false;
		} finally {
			if(db!=null){
				db.endTransaction();
			}
		}
		return result;
	}
	/**
	 * Only changes rows that already match pkgName. If none match, nothing is written and true is
	 * still returned, because the count that update returns is ignored. clientPackageName itself
	 * is never changed.
	 */
	@Override
	public boolean upsertRecord(String pkgName, int sdkInt, String licenseKey, String developerKey) {
		boolean result=true;
		SQLiteDatabase db =null;
		try{
			db = databaseHelper.getWritableDatabase();
			db.beginTransaction();
			
			ContentValues cv = new ContentValues();
			cv.put("sdkVersion", sdkInt);
			cv.put("licenseKey", licenseKey);
			cv.put("developerKey", developerKey);
			db.update("sharedInterAppSecret", cv, "clientPackageName = ?",
					new String[] {pkgName});
			db.setTransactionSuccessful();
			Logger3.debug(TAG, "Updated SDK version for ", pkgName, " to "+sdkInt);
			
		}catch(Exception e){
			Logger3.warn(TAG, e, "Exception in thread "+Thread
					.currentThread().getId() + " " + (db != null && db
					.isDbLockedByOtherThreads())+" "+ (db != null && db.isDbLockedByCurrentThread()));
			result=false;
		}finally {
			if(db!=null){
				db.endTransaction();
			}
		}
		return result;
	}

	/**
	 * Lists package names whose sharedKey is neither NULL nor the empty string. An empty list
	 * means no such rows, while null means the query failed.
	 */
	@Override
	public List<String> listIds() {
		List<String> result=new ArrayList<String>();
		SQLiteDatabase db =null;
		Cursor cursor = null;
		try {
			db = databaseHelper.getReadableDatabase();
			db.beginTransaction();
			
			// A row whose sharedKey is '' is excluded just like one whose sharedKey is NULL.
			String sql = "SELECT clientPackageName FROM sharedInterAppSecret WHERE sharedKey IS NOT NULL AND sharedKey != ''";
			cursor = db.rawQuery(sql, null);
			if(cursor!=null){
				while(cursor.moveToNext()) {
					result.add(cursor.getString(0));
				}
			}
			db.setTransactionSuccessful();
			Logger3.debug(TAG, "Executed query to get all app ids");
		} catch(Exception e) {
			Logger3.warn(TAG,e, "Exception in thread "+Thread
					.currentThread().getId() + " " + (db != null && db
					.isDbLockedByOtherThreads())+" "+ (db != null && db.isDbLockedByCurrentThread()));
			result=null;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			if(db!=null){
				db.endTransaction();
			}
		}
		return result;
	}
	/**
	 * Maps each package name to its encKey, or returns null on failure.
	 */
	@Override
	public Map<String, String> getIndex() {
		Map<String, String> result = new HashMap<String, String>();
		SQLiteDatabase db = null;
		Cursor cursor =null;
		try {
			db=databaseHelper.getReadableDatabase();
			db.beginTransaction();
			
			cursor =db.rawQuery(selectKeysSql, null);
			if(cursor!=null){
				while(cursor.moveToNext()){
					// If a package name appears on more than one row, the row read later
					// overwrites the earlier entry in the HashMap.
					result.put(cursor.getString(0), cursor.getString(1));
				}
			}
			db.setTransactionSuccessful();
			Logger3.debug(TAG, "Executed query to get key");
			
		} catch (Exception e){
			Logger3.error(TAG, "Exception in thread "+ Thread
					.currentThread().getId() + " " + (db != null && db.isDbLockedByOtherThreads())
					+ " " + (db != null && db.isDbLockedByCurrentThread()));
			Logger3.error(TAG, e);
			result=null;
		} finally {
			if(cursor != null)
				cursor.close();
			
			if(db!=null){
				db.endTransaction();
			}
		}
		return result;
	}

	// Clears the encryption key of every record.
	@Override
	public boolean clearAllKeys(){
		boolean isSuccess=true;
		SQLiteDatabase db = null;
		try{
			db = databaseHelper.getWritableDatabase();
			db.beginTransaction();
			
			// Keys become the empty string rather than NULL.
			db.execSQL(updateKeySql, new String[] {""});
			// Passing "" as the single bound argument sets every row's encKey to the same empty
			// value.
			db.setTransactionSuccessful();
			Logger3.info(TAG, "Reseted all the keys.");
		}
		catch(Exception e){
			Logger3.error(TAG, "Exception in thread "+ Thread
					.currentThread().getId()+" "
					+ (db != null && db.isDbLockedByOtherThreads()) + " " + (db != null && db
					.isDbLockedByCurrentThread()));
			Logger3.error(TAG, e);
			isSuccess = false;
		}
		finally {
			if(db!=null){
				db.endTransaction();
			}
		}
		return isSuccess;
	}

	/**
	 * Builds one ContentValues per row holding only clientPackageName and sdkVersion; no key
	 * columns are included. The table being empty gives an empty list, and a failure gives null.
	 */
	@Override
	public List<ContentValues> getAllValues(){
		SQLiteDatabase db=null;
		List<ContentValues> result=new ArrayList<ContentValues>();
		Cursor cursor = null;
		try {
			db = databaseHelper.getReadableDatabase();
			db.beginTransaction();
			
			String[] columns={"clientPackageName",
					"sdkVersion"};
			cursor=db.query("sharedInterAppSecret",columns,null,
					null,null,null,null);
			if(cursor!=null){
				while(cursor.moveToNext()) {
					ContentValues cv=new ContentValues();
					cv.put("clientPackageName",cursor.getString(cursor.getColumnIndex("clientPackageName")));
					cv.put("sdkVersion",cursor.getInt(cursor.getColumnIndex("sdkVersion")));
					result.add(cv);
				}
			}
			db.setTransactionSuccessful();
			Logger3.debug(TAG, "Executed query to get all app ids and " +
					"sdk versions");
		} catch(Exception e) {
			Logger3.warn(TAG,e, "Exception in thread "+Thread
					.currentThread().getId() + " " + (db != null && db
					.isDbLockedByOtherThreads())+" "+ (db != null && db.isDbLockedByCurrentThread()));
			// Discards any rows already added, so a partial read is never returned.
			result=null;
		} finally {
			if(cursor != null)
				cursor.close();
			
			if(db!=null){
				db.endTransaction();
			}
		}
		return result;
	}
}
