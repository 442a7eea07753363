/*
 * Opens the downloads database through the SQLCipher-based parent helper, creates the downloads
 * table on first use and migrates older files step by step to version 4. toContentValues is the
 * write-side counterpart of DownloadInfo.fromCursor, mapping a record to the same column names and
 * encodings. The version 4 step first copies the database file to a backup when a separate
 * documents database is present, then calls the parent's key-status update on the open database.
 * Schema errors are logged rather than thrown, so a failed step is rolled back and the remaining
 * steps still run.
 */
package unnamed;

import com.google.gson.Gson;
import android.content.ContentValues;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class DownloadsDatabaseHelper extends EncryptedSqliteHelper {
    private static final String TAG = "DownloadsDBHelper";
    private static final String DB_NAME = "_downloads.db";
    private static final int DB_VERSION = 4;
    /**
     * The current schema already has the columns added in versions 2 and 3, so a fresh install
     * needs no ALTER steps.
     */
    private static final String CREATE_DOWNLOADS_TABLE = "CREATE TABLE IF NOT EXISTS downloads ( " +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "URL TEXT NOT NULL, " +
            "FILE_PATH TEXT NOT NULL, " +
            "STATE INTEGER NOT NULL, " +
            "SCHEDULED_TIME INTEGER NOT NULL, " +
            "WIFI_ONLY INTEGER NOT NULL, " +
            "DISALLOW_ON_ROAMING INTEGER NOT NULL, " +
            "TOTAL_BYTES INTEGER NOT NULL, " +
            "COMPLETED_BYTES INTEGER, " +
            "DISPLAY_NAME TEXT, " +
            "RESOURCE_ICON INTEGER, " +
            "ENCRYPT_WHILE_DOWNLOADING INTEGER NOT NULL, " +
            "RETRY_COUNT INTEGER NOT NULL, " +
            "ENCRYPTION_KEY TEXT, " +
            "ERROR_MESSAGE TEXT, " +
            "SHOW_IN_SETTINGS INTEGER NOT NULL, " +
            "SOURCE_TAG TEXT, " +
            "CONNECTION_TYPE INTEGER NOT NULL, " +
            "CONNECTION_PARAMS TEXT, " +
            "NEEDS_POST_PROCESSING INTEGER NOT NULL, " +
            "SUPPORTS_RESUME INTEGER NOT NULL, " +
            "NEXT_RETRY_TIME INTEGER NOT NULL, " +
            "POST_PROCESSOR_TAG TEXT, " +
            "INITIALIZATION_VECTOR TEXT" +
            " )";
    /**
     * Run only when upgrading from an older file; each adds one nullable column, so existing rows
     * get NULL there.
     */
    private static final String ALTER_DOWNLOADS_TABLE_V2 = "ALTER TABLE downloads" +
            " ADD POST_PROCESSOR_TAG TEXT " ;
    private static final String ALTER_DOWNLOADS_TABLE_V3 = "ALTER TABLE downloads" +
            " ADD INITIALIZATION_VECTOR TEXT " ;


    private Context context;

    public DownloadsDatabaseHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Lets callers choose the file name, cursor factory and version; the one-argument constructor
     * passes the downloads defaults. The context is kept for the file lookups in resolveKey.
     */
    public DownloadsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super((context), (name), (factory), (version));
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table creation and markUpgraded share one transaction; if creation throws,
        // endTransaction runs without setTransactionSuccessful, so the work is rolled back and the
        // error is only logged.
        try {
            db.beginTransaction();
            db.execSQL(CREATE_DOWNLOADS_TABLE);
            markUpgraded();
            db.setTransactionSuccessful();
        } catch(SQLiteException e) {
            Logger3.error(TAG, "Database table creation error", e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs every step between the old and new version in order, so a version 1 file gets the
        // v2, v3 and v4 steps in turn, while a version 3 file gets only v4.
        for(int ver=oldVersion+1; ver <= newVersion; ver++) {
            if(ver==2) {
                // Each ALTER has its own transaction; an error, such as a column that already
                // exists, is logged and the loop goes on to the next version.
                try {
                    db.beginTransaction();
                    db.execSQL(ALTER_DOWNLOADS_TABLE_V2);
                    Logger3.info(TAG, "ALTER_DOWNLOADS_TABLE_V2 sql executed");
                    db.setTransactionSuccessful();
                } catch (SQLiteException sqle) {
                    Logger3.warn(TAG, sqle, "Database table update error");
                    Logger3.error(TAG, "Downloads Database table update error", sqle);
                } finally {
                    db.endTransaction();
                }
            }
            if (ver == 3) {
                try {
                    db.beginTransaction();
                    db.execSQL(ALTER_DOWNLOADS_TABLE_V3);
                    Logger3.info(TAG, "ALTER_DOWNLOADS_TABLE_V3 sql executed");
                    db.setTransactionSuccessful();
                } catch (SQLiteException sqle) {
                    Logger3.warn(TAG, sqle, "Database table update error");
                    Logger3.error(TAG, "Downloads Database table update error", sqle);
                } finally {
                    db.endTransaction();
                }
            }
            if (ver == 4) {
                // The backup copy is made first, before updateKeyStatusOnOpen runs on the open
                // database.
                resolveKey();
                updateKeyStatusOnOpen(db);
            }
        }
    }

    /**
     * Maps every field to its column with the encodings fromCursor expects: flags as 1 or 0, state
     * as its ordinal and connection parameters as Gson JSON. The state must be non-null, since its
     * ordinal is read directly. The id is included as well, so a record built by the public
     * constructor carries 0.
     */
    public static ContentValues toContentValues(DownloadInfo ti) {
        ContentValues values = new ContentValues();

        values.put("_id", ti.getId());
        values.put("URL", ti.getUrl());
        values.put("FILE_PATH", ti.getFilePath());
        values.put("STATE", ti.getState().ordinal());
        values.put("SCHEDULED_TIME", ti.getScheduledTime());
        values.put("WIFI_ONLY", ti.isWifiOnly() ? 1 : 0);
        values.put("DISALLOW_ON_ROAMING", ti.isDisallowOnRoaming() ? 1 : 0);
        values.put("TOTAL_BYTES", ti.getTotalBytes());
        values.put("COMPLETED_BYTES", ti.getCompletedBytes());
        // getDisplayName turns a null name into "", so this column is never written as null.
        values.put("DISPLAY_NAME", ti.getDisplayName());
        values.put("RESOURCE_ICON",ti.getResourceIcon());
        values.put("ENCRYPT_WHILE_DOWNLOADING", ti.isEncryptWhileDownloading()? 1 : 0 );
        values.put("RETRY_COUNT", ti.getRetryCount());
        values.put("ENCRYPTION_KEY",ti.getEncryptionKey());
        values.put("INITIALIZATION_VECTOR",ti.getInitializationVector());
        values.put("ERROR_MESSAGE", ti.getErrorMessage());
        values.put("SHOW_IN_SETTINGS", ti.isShowInSettings() ? 1 : 0);
        values.put("SOURCE_TAG", ti.getSourceTag());
        values.put("CONNECTION_TYPE", ti.getConnectionType());
        String paramsAsJson = new Gson().toJson(ti.getConnectionParams());
        values.put("CONNECTION_PARAMS", paramsAsJson);
        values.put("NEEDS_POST_PROCESSING", ti.isNeedsPostProcessing() ? 1 : 0);
        values.put("SUPPORTS_RESUME", ti.isSupportsResume() ? 1 : 0);
        values.put("NEXT_RETRY_TIME", ti.getNextRetryTime());
        // Leaving the key out rather than putting null means an update keeps whatever tag the row
        // already has.
        if(ti.getPostProcessorTag() != null) {
            values.put("POST_PROCESSOR_TAG", ti.getPostProcessorTag());
        }

        return values;
    }

    /**
     * Copies the downloads database file byte for byte to downloads_backup.db in the same database
     * folder, but only when a separate documents database file exists; otherwise it just logs. An
     * existing backup is overwritten, since FileOutputStream truncates the file. Any error during
     * the copy is logged and swallowed, and each stream that was opened is closed in finally
     * whether or not the copy worked.
     */
    private void resolveKey() {

        //Verify if documents database exists
        Boolean isDocsDBExist = context.getDatabasePath("MaaS_DocStore.db").exists();
        if (isDocsDBExist){
            //Create downloads database backup
            File dbPath = context.getDatabasePath(DB_NAME);
            FileInputStream dbInputStream = null;
            FileOutputStream dbOutStream = null;
            try{
                dbInputStream = new FileInputStream(dbPath);
                dbOutStream = new FileOutputStream(context.getDatabasePath("downloads_backup.db"));
                StreamUtils2.copy(dbInputStream, dbOutStream);
                Logger3.info(TAG, new String[]{"Backed up Downloads DB for Docs"});
                Logger3.info(TAG, "Backed up Downloads DB for Docs");
            } catch (Exception e) {
                Logger3.warn(TAG, e, "Exception when backing up Downloads DB ");
            } finally {
                if (dbInputStream != null) {
                    StreamUtils2.close(dbInputStream);
                }
                if (dbOutStream != null) {
                    StreamUtils2.close(dbOutStream);
                }
            }
        } else {
            Logger3.info(TAG , new String[]{"Downloads data backup not needed."});
        }
    }
}
