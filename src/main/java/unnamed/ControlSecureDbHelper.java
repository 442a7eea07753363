/*
 * Creates and migrates the SQLCipher-encrypted control_secure.db schema and opens it with a key
 * taken from SecureDbKeyManager. onCreate builds every table in one transaction and seeds
 * FirstPartyAppsKey with a generated key for each package name. onUpgrade walks each version step
 * from the stored version up to the target inside one transaction, and records the versions and a
 * timestamp only when every step succeeds. Both open methods fetch the key first and throw when it
 * is missing, so callers must wait until the key manager has a key.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Open helper whose onCreate and onUpgrade run inside the keyed getWritableDatabase or
 * getReadableDatabase call, so they always receive an already-open database.
 */
public class ControlSecureDbHelper extends SQLiteOpenHelper {
    private static final String TAG = ControlSecureDbHelper.class.getSimpleName();
    /**
     * Becomes true only when onUpgrade gets past setTransactionSuccessful without an exception; it
     * stays false after a fresh onCreate or a failed upgrade.
     */
    private boolean upgradeCompleted = false;
    /**
     * Stays empty unless an upgrade commits, then holds the formatted time at which it finished.
     */
    private String upgradeTimestamp = "";
    /**
     * -1 means no upgrade ran in this process; unlike newVersion it is set at the start of
     * onUpgrade, so it keeps its value even when the upgrade then fails.
     */
    private int oldVersion = -1;
    private int newVersion = -1;
    private Context context;

    public ControlSecureDbHelper(Context context) {
        // Version 111 is requested, but the switch in onUpgrade has no case 111, so an upgrade
        // from 110 runs the loop once, changes nothing and still commits.
        super(context, "control_secure.db", null, 111);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
		Logger3.info(TAG, "Creating database " + db.getVersion());

        try {
            // Everything is created in one transaction: an exception skips
            // setTransactionSuccessful, so endTransaction rolls back all tables created so far.
            db.beginTransaction();

            if (db.isOpen()) {
				// userprofile is created here only; none of the upgrade steps adds it.
				db.execSQL("CREATE TABLE userprofile"
						+ " (key text,value text,PRIMARY KEY (key));");

                db.execSQL("CREATE TABLE IF NOT EXISTS gateway ( "
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "GUID TEXT UNIQUE NOT NULL, "
                        + "GATEWAY_MODE INTEGER, "
                        + "NAME TEXT, "
                        + "URL TEXT, "
                        + "USER_AUTH_TYPE INTEGER, "
                        + "CERTIFICATE TEXT, "
                        + "RELAY_AUTH_TOKEN TEXT, "
                        + "RELAY_AUTH_TOKEN_EXPIRATION REAL, "
                        + "GATEWAY_AUTH_TOKEN TEXT, "
                        + "GATEWAY_AUTH_TOKEN_EXPIRATION REAL, "
                        + "SESSION_KEY TEXT, "
                        + "INIT_VECTOR TEXT, "
                        + "USERNAME TEXT, "
                        + "PASSWORD TEXT, "
                        + "DOMAIN TEXT, "
                        + "STATE INTEGER, "
                        + "APP_PACKAGE_NAME TEXT, "
                        + "SHOULD_FETCH_DETAILS INTEGER "
                        + ") ");

                // CACHE_CREDENTIALS is added with a separate ALTER, the same statement as the
                // version 108 step, so fresh installs end with the same gateway columns as
                // upgraded ones.
                db.execSQL("ALTER TABLE gateway ADD "
                        + "CACHE_CREDENTIALS"
                        + " INTEGER DEFAULT '0'");

                db.execSQL("CREATE TABLE IF NOT EXISTS FirstPartyAppsKey ( "
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "appId TEXT UNIQUE NOT NULL, "
                        + "dbKey TEXT "
                        + ") ");

                // Must run after FirstPartyAppsKey exists and inside the transaction, so a failed
                // schema rolls back the seeded keys as well.
                insertFirstPartyKeys(db);

                db.execSQL("CREATE TABLE IF NOT EXISTS SDKAppsEncryptionInfo ( "
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "clientPackageName TEXT UNIQUE NOT NULL, "
                        + "encKey TEXT, "
                        + "wrapencKey TEXT, "
                        + "iv TEXT "
                        + ")");

                db.execSQL("CREATE TABLE IF NOT EXISTS usercustomattr ( "
                + "key TEXT UNIQUE NOT NULL, "
                + "displayName TEXT, "
                + "value TEXT, "
                + "type TEXT  "
                + ") ");

                db.execSQL("CREATE TABLE IF NOT EXISTS certItems ( "
                        + "template_id TEXT UNIQUE NOT NULL, "
                        + "template_name TEXT, "
                        + "cert_data TEXT, "
                        + "cert_name TEXT, "
                        + "cert_password TEXT, "
                        + "cert_data_new TEXT, "
                        + "cert_source TEXT, "
                        + "PRIMARY KEY (template_id)"
                        + ");");

                db.execSQL("CREATE TABLE IF NOT EXISTS workplaceCertInfo ( "
                        + "identifier TEXT PRIMARY KEY, "
                        + "publicKey TEXT NOT NULL "
                        + ") ");
            } else {
                Logger3.error(TAG, "Database not open while executing onCreate ");
            }

            // Also reached when the database is not open; the transaction then commits with no
            // tables created.
            db.setTransactionSuccessful();
        } catch (SQLException sqlex1) {
            Logger3.error(TAG, sqlex1, "SQLException. Something probably wrong in query");
        } catch (Exception ex1) {
            Logger3.error(TAG, ex1);
        } finally {
            db.endTransaction();
        }

        Logger3.debug(TAG, "Creating database complete");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger3.info(TAG, "upgrading database from old version: " + oldVersion
                + ", new version: " + newVersion);
        Logger3.logToUpgradeFile(TAG, "Upgrading Control Agent database from old version: " + oldVersion
                + ", new version: " + newVersion);
        // Stored before any step runs, so getOldVersion reports the starting version even if the
        // upgrade fails.
        this.oldVersion = oldVersion;

        try {

            // All upgrade steps run in a single transaction
            db.beginTransaction();

            // Each version after oldVersion up to newVersion runs once, in ascending order; from
            // 108 to 111 this runs cases 109 and 110, and 111 matches no case.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                switch (i) {
                    case 107: {
                        if (db.isOpen()) {
                            // IF NOT EXISTS lets this step run harmlessly when the gateway table
                            // is already present.
                            db.execSQL("CREATE TABLE IF NOT EXISTS gateway ( "
                                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                    + "GUID TEXT UNIQUE NOT NULL, "
                                    + "GATEWAY_MODE INTEGER, "
                                    + "NAME TEXT, "
                                    + "URL TEXT, "
                                    + "USER_AUTH_TYPE INTEGER, "
                                    + "CERTIFICATE TEXT, "
                                    + "RELAY_AUTH_TOKEN TEXT, "
                                    + "RELAY_AUTH_TOKEN_EXPIRATION REAL, "
                                    + "GATEWAY_AUTH_TOKEN TEXT, "
                                    + "GATEWAY_AUTH_TOKEN_EXPIRATION REAL, "
                                    + "SESSION_KEY TEXT, "
                                    + "INIT_VECTOR TEXT, "
                                    + "USERNAME TEXT, "
                                    + "PASSWORD TEXT, "
                                    + "DOMAIN TEXT, "
                                    + "STATE INTEGER, "
                                    + "APP_PACKAGE_NAME TEXT, "
                                    + "SHOULD_FETCH_DETAILS INTEGER "
                                    + ") ");

                            Logger3.logToUpgradeFile(TAG, "V107 ADD M360GW");
                        } else {
                            Logger3.error(TAG, "Database not open while executing upgrade for version " + i);
                            Logger3.logToUpgradeFile(TAG, "Database not open while executing upgrade for version " + i);
                        }

                        break;
                    }
                    case 108: {
                        if (db.isOpen()) {
                            // ALTER TABLE has no existence guard; if the column already exists the
                            // statement throws, and the catch below rolls back every step of this
                            // upgrade.
                            db.execSQL("ALTER TABLE gateway ADD "
                                    + "CACHE_CREDENTIALS"
                                    + " INTEGER DEFAULT '0'");

                            Logger3.logToUpgradeFile(TAG, "V108 Alter M360GW ADD CC");
                        } else {
                            Logger3.error(TAG, "Database not open while executing upgrade for version " + i);
                            Logger3.logToUpgradeFile(TAG, "Database not open while executing upgrade for version " + i);
                        }
                        break;
                    }
                    case 109: {
                        if (db.isOpen()) {
                            Logger3.logToUpgradeFile(TAG, "Dropped control DB tables");
                            Logger3.info(TAG, "Dropped control DB tables");

                            db.execSQL("CREATE TABLE IF NOT EXISTS FirstPartyAppsKey ( "
                                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                    + "appId TEXT UNIQUE NOT NULL, "
                                    + "dbKey TEXT "
                                    + ") ");

                            Logger3.logToUpgradeFile(TAG, "Created FDK table");
                            Logger3.info(TAG, "Created FDK table");

                            // Seeds a key row for every package name at this step, inside the same
                            // upgrade transaction.
                            insertFirstPartyKeys(db);

                            Logger3.logToUpgradeFile(TAG, "Keys generated for FPA");

                            db.execSQL("CREATE TABLE IF NOT EXISTS SDKAppsEncryptionInfo ( "
                                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                    + "clientPackageName TEXT UNIQUE NOT NULL, "
                                    + "encKey TEXT, "
                                    + "wrapencKey TEXT, "
                                    + "iv TEXT "
                                    + ")");

                            Logger3.logToUpgradeFile(TAG, "TABLE SEI created");

							db.execSQL("CREATE TABLE IF NOT EXISTS usercustomattr ( "
									+ "key TEXT UNIQUE NOT NULL, "
									+ "displayName TEXT, "
									+ "value TEXT, "
									+ "type TEXT  "
									+ ") ");

                            Logger3.logToUpgradeFile(TAG, "Created UCA table");
                            Logger3.info(TAG, "Created UCA table");

                            db.execSQL("CREATE TABLE IF NOT EXISTS certItems ( "
                                    + "template_id TEXT UNIQUE NOT NULL, "
                                    + "template_name TEXT, "
                                    + "cert_data TEXT, "
                                    + "cert_name TEXT, "
                                    + "cert_password TEXT, "
                                    + "cert_data_new TEXT, "
                                    + "cert_source TEXT, "
                                    + "PRIMARY KEY (template_id)"
                                    + ");");

                            Logger3.logToUpgradeFile(TAG, "Created CI table");
                            Logger3.info(TAG, "Created CI table");
                        } else {
                            Logger3.error(TAG, "Database not open while executing upgrade for version " + i);
                            Logger3.logToUpgradeFile(TAG, "Database not open while executing upgrade for version " + i);
                        }
                        break;
                    }

                    case 110:{
                        if(db.isOpen()) {
                            Logger3.logToUpgradeFile(TAG, "Upgrading from version 109 to 110");
                            Logger3.info(TAG, "Upgrading from version 109 to 110");

                            // Adds a key only for the agent package, and only when one is missing;
                            // its own try/catch logs failures, so they do not abort this upgrade.
                            ensureFirstPartyKey(db);
                            db.execSQL("CREATE TABLE IF NOT EXISTS workplaceCertInfo ( "
                                    + "identifier TEXT PRIMARY KEY, "
                                    + "publicKey TEXT NOT NULL "
                                    + ") ");
                            Logger3.logToUpgradeFile(TAG, "V110 to create workplace cert info");
                        } else {
                            Logger3.error(TAG, "Database not open while executing upgrade for version " + i);
                            Logger3.logToUpgradeFile(TAG, "Database not open while executing upgrade for version " + i);
                        }
                        break;
                    }
                }
            }

            // Reached only when no step threw; any exception skips this and the three assignments
            // below, leaving newVersion at -1 and upgradeCompleted false.
            db.setTransactionSuccessful();

            upgradeTimestamp = DeviceUtils.formatTimestamp(new Timestamp(System.currentTimeMillis()));
            this.newVersion = newVersion;

            upgradeCompleted = true;
        } catch (Exception e) {
            Logger3.error(TAG, e);
            Logger3.logToUpgradeFileWithError(TAG, "Exception while Upgrading", e);
        } finally {
            db.endTransaction();
        }

        Logger3.info(TAG, "Database upgrade completed.");
        Logger3.logToUpgradeFile(TAG, "Database upgrade completed.");
    }

    /**
     * Writes through the db it is given rather than getWritableDatabase, because it runs inside
     * onCreate and onUpgrade while the helper is already opening. Each package name from
     * getAllPackageNames gets one new row holding a freshly generated key string; an empty list
     * inserts nothing.
     */
    private void insertFirstPartyKeys(SQLiteDatabase db){
        List<String> allAppIds = MaaS360AppUtils.getAllPackageNames(context.getPackageName());
        for(String appId : allAppIds) {
            String newSQKey = CryptoUtils.getBase64Data();
            ContentValues insertValues = new ContentValues();
            insertValues.put("appId", appId);
            insertValues.put("dbKey", newSQKey);

            db.insert("FirstPartyAppsKey", null, insertValues);

            Logger3.info(TAG, "Database key inserted for ", appId);
        }
    }


    /**
     * A database key for the agent package is inserted only if it does not exist yet.
     */
    private void ensureFirstPartyKey(SQLiteDatabase db) {
        // The agent package name is derived from this app's own package name.
        String agentPackageName = MaaS360AppUtils.getSecureChatPackage(context.getPackageName());
        Cursor cursor = null;
        try {
            cursor = db.query("FirstPartyAppsKey",
                           new String[] {"dbKey"},
                            "appId=?",
                            new String[] {agentPackageName},
                            null,
                            null,
                            null
                            );
            // A row that already exists is left untouched, so a key issued earlier survives the
            // upgrade; only a missing row gets a new key.
            if(cursor == null || cursor.getCount() == 0){
                String newSQKey = CryptoUtils.getBase64Data();
                ContentValues insertValues = new ContentValues();
                insertValues.put("appId", agentPackageName);
                insertValues.put("dbKey", newSQKey);

                db.insert("FirstPartyAppsKey", null, insertValues);
                Logger3.info(TAG, "Database key inserted for ", agentPackageName);
            }
        }
        catch (Exception ex) {
            Logger3.error(TAG, ex, "Exception while inserting database key");
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * -1 until an upgrade commits in this process.
     */
    public int getNewVersion() {
        return newVersion;
    }

    /**
     * -1 until onUpgrade has started in this process.
     */
    public int getOldVersion() {
        return oldVersion;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // The key is fetched before opening, so with no key ready this throws
        // IllegalStateException and never tries to open the database. SQLCipher uses the key as
        // the passphrase, and onCreate or onUpgrade run during this call when needed.
        String dbKey = fetchDatabaseKey();
        return super.getWritableDatabase(dbKey);
    }

    @Override
	public SQLiteDatabase getReadableDatabase() {
		String dbKey = fetchDatabaseKey();
		return super.getReadableDatabase(dbKey);
	}

    /**
     * Shared by both open methods; a null key from the key manager becomes an
     * IllegalStateException.
     */
    private String fetchDatabaseKey() {

        String key = SecureDbKeyManager.peekInstance().getSecureDbKey(context);
        if(key == null) {
            throw new IllegalStateException("Secure database not ready yet ");
        }

        return key;
    }

    /**
     * Static, so it works without a helper instance; it removes only the main file at the path
     * Context resolves, and does nothing when that file is absent.
     */
    public static final void deleteDatabaseFile(Context context) {
        String dbFilePath = context.getDatabasePath("control_secure.db").getPath();
        File file = new File(dbFilePath);
        if (file.exists()) {
            Logger3.warn(TAG,"Deleting db file " + dbFilePath);
            file.delete();
        }
    }
}
