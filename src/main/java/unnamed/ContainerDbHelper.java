/*
 * Opens the encrypted container database at version 4 and builds its schema: launcherui for
 * container items, downloads for download jobs and notifications for app notifications. onCreate
 * runs steps 1 to 3 for a new database, while onUpgrade runs only the steps above the stored
 * version, with step 4 calling updateKeyStatusOnOpen. Each pass runs inside one transaction, and
 * every table uses CREATE TABLE IF NOT EXISTS, so repeating a step leaves existing tables alone.
 */
package unnamed;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class ContainerDbHelper extends EncryptedSqliteHelper {

    private static String TAG = ContainerDbHelper.class.getSimpleName();
    private static ContainerDbHelper instance = null;


    private ContainerDbHelper(Context context) {
        // The name and version 4 are passed to EncryptedSqliteHelper; raising the version makes
        // the upgrade loop below run the new step.
        super(context, "Container.db", null, 4);
    }

    public synchronized static ContainerDbHelper getInstance(Context context) {
        // Only the first context is kept; later calls return the same helper.
        if (instance == null) {
            instance = new ContainerDbHelper(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger3.info(TAG, "Creating database " + db.getVersion());
        try {
            db.beginTransaction();
            // Runs the version steps in order from 1; step 4 matches no case here and falls to
            // default, so onCreate adds nothing for it.
            for (int i = 1; i <= 4; i++) {
                switch (i) {
                    case 1:
                        // A closed database skips the step with only a log line; the loop goes on
                        // and the transaction is still marked successful.
                        if (db.isOpen()) {
                            // UNIQUE(_key,_type) allows at most one row per key and type pair.
                            db.execSQL("CREATE TABLE IF NOT EXISTS launcherui (_id INTEGER PRIMARY KEY AUTOINCREMENT, _key TEXT, _type TEXT, _name TEXT, _dynamicIcon TEXT, _badgeText TEXT, _isEnabled INTEGER, _isRemoved INTEGER, _isConfigured INTEGER, _addedToHome INTEGER, _isDefForLaunch INTEGER, _displayOrder INTEGER,  UNIQUE(_key,_type))");
                        } else
                            Logger3.info(TAG, "Database not open");
                        break;
                    case 2:
                        if (db.isOpen()) {
                            db.execSQL("CREATE TABLE IF NOT EXISTS downloads ( _id INTEGER PRIMARY KEY AUTOINCREMENT, URL TEXT NOT NULL, FILE_PATH TEXT NOT NULL, STATE INTEGER NOT NULL, SCHEDULED_TIME INTEGER NOT NULL, WIFI_ONLY INTEGER NOT NULL, DISALLOW_ON_ROAMING INTEGER NOT NULL, TOTAL_BYTES INTEGER NOT NULL, COMPLETED_BYTES INTEGER, DISPLAY_NAME TEXT, RESOURCE_ICON INTEGER, ENCRYPT_WHILE_DOWNLOADING INTEGER NOT NULL, RETRY_COUNT INTEGER NOT NULL, ENCRYPTION_KEY TEXT, ERROR_MESSAGE TEXT, SHOW_IN_SETTINGS INTEGER NOT NULL, SOURCE_TAG TEXT, CONNECTION_TYPE INTEGER NOT NULL, CONNECTION_PARAMS TEXT, NEEDS_POST_PROCESSING INTEGER NOT NULL, SUPPORTS_RESUME INTEGER NOT NULL, NEXT_RETRY_TIME INTEGER NOT NULL, POST_PROCESSOR_TAG TEXT, INITIALIZATION_VECTOR TEXT )");
                        } else
                            Logger3.info(TAG, "Database not open");
                        break;
                    case 3:
                        if (db.isOpen()) {
                            db.execSQL("CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, appID TEXT, appName TEXT, notificationText TEXT, isInstalled INTEGER, displayOrder INTEGER  )");
                        } else {
                            Logger3.info(TAG, "Database not open");
                        }
                        break;
                    default:
                        break;
                }
            }
            // markUpgraded runs after the transaction is marked successful, so an exception it
            // throws still lets endTransaction commit the tables.
            db.setTransactionSuccessful();
            markUpgraded();
        } catch (Exception e) {
            // The error is logged and not rethrown; if a CREATE statement threw, the transaction
            // was never marked successful and endTransaction rolls back every table made in this
            // pass.
            Logger3.error(TAG, e, "Error in creating database");
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger3.info(TAG, "upgrading database " + db.getVersion());
        Logger3.logToUpgradeFile(TAG, "upgrading database " + db.getVersion());
        try {
            db.beginTransaction();
            // Starts above the stored version; for example, oldVersion 2 and newVersion 4 run step
            // 3 (notifications) and step 4 only, since launcherui and downloads already exist.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                switch (i) {
                    case 2:
                        if (db.isOpen()) {
                            db.execSQL("CREATE TABLE IF NOT EXISTS downloads ( _id INTEGER PRIMARY KEY AUTOINCREMENT, URL TEXT NOT NULL, FILE_PATH TEXT NOT NULL, STATE INTEGER NOT NULL, SCHEDULED_TIME INTEGER NOT NULL, WIFI_ONLY INTEGER NOT NULL, DISALLOW_ON_ROAMING INTEGER NOT NULL, TOTAL_BYTES INTEGER NOT NULL, COMPLETED_BYTES INTEGER, DISPLAY_NAME TEXT, RESOURCE_ICON INTEGER, ENCRYPT_WHILE_DOWNLOADING INTEGER NOT NULL, RETRY_COUNT INTEGER NOT NULL, ENCRYPTION_KEY TEXT, ERROR_MESSAGE TEXT, SHOW_IN_SETTINGS INTEGER NOT NULL, SOURCE_TAG TEXT, CONNECTION_TYPE INTEGER NOT NULL, CONNECTION_PARAMS TEXT, NEEDS_POST_PROCESSING INTEGER NOT NULL, SUPPORTS_RESUME INTEGER NOT NULL, NEXT_RETRY_TIME INTEGER NOT NULL, POST_PROCESSOR_TAG TEXT, INITIALIZATION_VECTOR TEXT )");
                            Logger3.logToUpgradeFile(TAG, "CREATE_DOWNLOADS sql executed");
                        } else {
                            // A closed database is reported both to the log and to the upgrade
                            // file, and the loop moves on to the next version.
                            Logger3.error(TAG, "Database not open while upgrading for version " + i);
                            Logger3.logToUpgradeFile(TAG, "Database not open while upgrading for version " + i);
                        }
                        break;
                    case 3:
                        if (db.isOpen()) {
                            db.execSQL("CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, appID TEXT, appName TEXT, notificationText TEXT, isInstalled INTEGER, displayOrder INTEGER  )");
                            Logger3.logToUpgradeFile(TAG, "CREATE Notifications sql executed");
                        } else {
                            Logger3.error(TAG, "Database not open while upgrading for version " + i);
                            Logger3.logToUpgradeFile(TAG, "Database not open while upgrading for version " + i);
                        }
                        break;
                    case 4:
                        // Runs inside the same transaction as the table steps, so an exception
                        // from it also rolls back the tables made earlier in this pass.
                        updateKeyStatusOnOpen(db);
                        break;
                    default:
                        break;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // A failure is logged and not rethrown; the transaction ends without being marked
            // successful, so no step of this upgrade is kept.
            Logger3.error(TAG, e);
            Logger3.logToUpgradeFileWithError(TAG, "Exception while Upgrading", e);
        } finally {
            db.endTransaction();
        }
        // These finish lines are written whether or not the upgrade succeeded.
        Logger3.info(TAG, "upgrading container database finished" + db.getVersion());
        Logger3.logToUpgradeFile(TAG, "upgrading container database finished" + db.getVersion());
    }
}
