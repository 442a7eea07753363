/*
 * Keeps a genericDownloads table that maps a download source, stored as a SettingType ordinal, and
 * a tag to a download URL and a download manager id. Each method opens the database from the
 * helper and runs one of the SQL strings held in the fields. Every exception is caught; the thread
 * id and lock state are logged, then a fallback is returned: false, -1, null or a possibly partial
 * collection. Writes and some reads run inside a transaction that is marked successful only after
 * the statement completes.
 */
package unnamed;

import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class GenericDownloadStore implements SettingsStore {

    private final String TAG = GenericDownloadStore.class.getSimpleName();
    private ControlAgentDatabase dbHelper;

    public GenericDownloadStore(ControlAgentDatabase dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Parameters bind in column order: source ordinal, tag, URL, then manager id; INSERT OR
     * REPLACE replaces an existing row only when this insert conflicts with one of the table's
     * unique constraints.
     */
    private final String insertQuery =
            "INSERT OR REPLACE INTO genericDownloads (" +
                    "downloadSource," +
                    "downloadTag," +
                    "downloadUrl," +
                    "downloadManagerId) values (?,?,?,?)";
    private final String selectManagerIdQuery =
            "SELECT downloadManagerId FROM genericDownloads WHERE downloadSource = ? AND downloadTag = ?";
    private final String selectTagsQuery =
            "SELECT downloadTag, downloadManagerId FROM genericDownloads WHERE downloadSource= ? ";
    private final String selectTagsUrlQuery =
            "SELECT downloadTag, downloadManagerId, downloadUrl FROM genericDownloads WHERE downloadSource= ? ";
    private final String selectByTagQuery =
            "SELECT downloadManagerId, downloadUrl FROM genericDownloads WHERE downloadSource = ? AND downloadTag = ?";
    private final String deleteQuery =
            "DELETE FROM genericDownloads WHERE downloadSource = ? AND downloadTag = ?";
    private final String deleteAllQuery =
            "DELETE FROM genericDownloads";

    /**
     * Returns true once the insert is committed and false on any exception, in which case the
     * transaction ends without being marked successful and nothing is written.
     */
    @Override
    public boolean saveRecord(SettingType type, String tag, String urlKey, long requestId) {
        SQLiteDatabase sqlDB = null;

        try {
            sqlDB = dbHelper.getWritableDatabase();
            sqlDB.beginTransaction();

            // Every value is passed as a string, e.g. type ordinal 1, tag "logo", urlKey and id 42
            // become {"1", "logo", urlKey, "42"}, and execSQL binds them by position into
            // insertQuery.
            String[] whereArgs = new String[]{Integer.toString(type.ordinal()),tag, urlKey,Long.toString(requestId)};

            sqlDB.execSQL(insertQuery,whereArgs);

            sqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            // sqlDB is still null if getWritableDatabase itself threw, so the lock diagnostics are
            // logged only when a database was obtained.
            if(sqlDB !=null) {
                Logger3.error(TAG, "Exception in thread " + Thread.currentThread().getId() + " " + sqlDB.isDbLockedByOtherThreads() + " " + sqlDB.isDbLockedByCurrentThread());
            }
            Logger3.error(TAG, e);
            return false;
        } finally {
            if (sqlDB != null) {
                sqlDB.endTransaction();
            }
        }
        return true;
    }


    /**
     * Returns the downloadManagerId of the first row matching source and tag, or -1 when no row
     * matches or the query fails; the read runs inside a transaction on the readable database.
     */
    @Override
    public long getRecordId(SettingType settingType, String tag) {

        long result = -1;
        Cursor cursor = null;
        SQLiteDatabase dbReadable = null;

        try{
            dbReadable = dbHelper.getReadableDatabase();
            dbReadable.beginTransaction();

            String[] selectionArgs = new String[]{Integer.toString(settingType.ordinal()),tag};
            cursor = dbReadable.rawQuery(selectManagerIdQuery, selectionArgs);

            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getLong(0);
                }
            }

            dbReadable.setTransactionSuccessful();

        }catch (Exception e) {
            if(dbReadable !=null) {
                Logger3.error(TAG, "Exception in thread " + Thread.currentThread().getId() + " " + dbReadable.isDbLockedByOtherThreads() + " " + dbReadable.isDbLockedByCurrentThread());
            }
            Logger3.error(TAG, e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if(dbReadable != null){
                dbReadable.endTransaction();
            }
        }
        return result;
    }

    /**
     * Builds a CdnAppEntry from the first row matching source and tag, combining the arguments
     * with the stored manager id and URL; returns null when nothing matches or the query throws,
     * and opens no transaction.
     */
    @Override
    public CdnAppEntry getRecord(SettingType type, String tag) {

        CdnAppEntry result = null;
        Cursor cursor = null;
        SQLiteDatabase dbReadable = null;

        try{
            dbReadable = dbHelper.getReadableDatabase();
            String[] selectionArgs = new String[]{Integer.toString(type.ordinal()),tag};
            cursor = dbReadable.rawQuery(selectByTagQuery, selectionArgs);

            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long requestId = cursor.getLong(0);
                    String url = cursor.getString(1);

                    result = new CdnAppEntry(type,tag,requestId,url);
                }
            }


        }catch (Exception e) {
            if(dbReadable !=null) {
                Logger3.error(TAG, "Exception in thread " + Thread.currentThread().getId() + " " + dbReadable.isDbLockedByOtherThreads() + " " + dbReadable.isDbLockedByCurrentThread());
            }
            Logger3.error(TAG, e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns true whenever the delete statement runs without an exception, including when no row
     * matched, so true does not mean a record existed.
     */
    @Override
    public boolean deleteRecord(SettingType type, String tag) {

        SQLiteDatabase sqlDB = null;

        try {

            sqlDB = dbHelper.getWritableDatabase();
            sqlDB.beginTransaction();

            String[] whereArgs = new String[]{Integer.toString(type.ordinal()), tag};

            sqlDB.execSQL(deleteQuery, whereArgs);
            sqlDB.setTransactionSuccessful();

            Logger3.debug(TAG,"Deleted entry for source ",type.name()," tag: ",tag);
        } catch (Exception e) {
            if(sqlDB !=null) {
                Logger3.error(TAG, "Exception in thread " + Thread.currentThread().getId() + " " + sqlDB.isDbLockedByOtherThreads() + " " + sqlDB.isDbLockedByCurrentThread());
            }
            Logger3.error(TAG, e);
            return false;
        } finally {
            if (sqlDB != null) {
                sqlDB.endTransaction();
            }
        }
         return true;
    }


    /**
     * Lists (tag, manager id) pairs for every row of the given source in the order the query
     * yields them; the list is empty when no rows match, and if an exception occurs the pairs read
     * before it stay in the returned list.
     */
    @Override
    public List<Pair<String, Long>> getRecordVersions(SettingType type) {

        List<Pair<String, Long>> recordList = new ArrayList<Pair<String, Long>>();

        Cursor cursor = null;
        SQLiteDatabase dbReadable = null;

        try {
            dbReadable = dbHelper.getReadableDatabase();
            dbReadable.beginTransaction();

            String[] selectionArgs = new String[]{Integer.toString(type.ordinal())};
            cursor = dbReadable.rawQuery(selectTagsQuery, selectionArgs);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // The cursor starts before the first row, so moveToNext alone visits each row
                    // once.
                    while (cursor.moveToNext()) {
                        String tag = cursor.getString(0);
                        Long recordId = cursor.getLong(1);

                        recordList.add(new Pair<String, Long>(tag, recordId));
                    }

                }
            }

            dbReadable.setTransactionSuccessful();
        } catch (Exception e) {
            if (dbReadable != null) {
                Logger3.error(TAG, "Exception in thread " + Thread.currentThread().getId() + " " + dbReadable.isDbLockedByOtherThreads() + " " + dbReadable.isDbLockedByCurrentThread());
            }
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if(dbReadable != null){
                dbReadable.endTransaction();
            }
        }


        return recordList;
    }

    /**
     * Maps each tag of the given source to a CdnAppEntry holding its manager id and URL; like
     * getRecord it opens no transaction.
     */
    @Override
    public Map<String, CdnAppEntry> getRecordMap(SettingType type) {
        Map<String, CdnAppEntry> result = new HashMap<String, CdnAppEntry>();

        Cursor cursor = null;
        SQLiteDatabase dbReadable = null;

        try {
            dbReadable = dbHelper.getReadableDatabase();

            String[] selectionArgs = new String[]{Integer.toString(type.ordinal())};

            cursor = dbReadable.rawQuery(selectTagsUrlQuery, selectionArgs);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        CdnAppEntry appEntry = new CdnAppEntry(type,
                                cursor.getString(0),
                                cursor.getLong(1),
                                cursor.getString(2));

                        // Keyed by tag, so if two rows of one source share a tag, the one read
                        // later replaces the earlier.
                        result.put(appEntry.getTag(), appEntry);

                    }

                }
            }

        } catch (Exception e) {
            if (dbReadable != null) {
                Logger3.error(TAG, "Exception in thread " + Thread.currentThread().getId() + " " + dbReadable.isDbLockedByOtherThreads() + " " + dbReadable.isDbLockedByCurrentThread());
            }
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }
}
