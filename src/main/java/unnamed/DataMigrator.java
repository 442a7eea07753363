/*
 * Migrates the agent's stored data across app upgrades, using one instance created when the class
 * loads. One path re-encrypts user profile, action and media rows, plus selected files, that were
 * written with the raw key field. isSqlCipherMigrationRequired decides whether that path runs, and
 * migrateDataFor356To400Migration runs the database and file passes, storing MigrationStatus "1"
 * only when both succeed. migrateDataForNewSchema2 replays numbered steps from the stored data
 * version up to the database version and records each step as it finishes. isAppDuringUpgrade
 * fills cachedVersionCode, which refreshDeviceOnAppUpgrade later stores as VERSION_CODE; the other
 * public methods move or delete legacy data.
 */
package unnamed;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Binder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.Dao.provider.OldCorporateMediaProvider;
import com.zalrenex.maas360.android.control.Dao.provider.SettingsTitleProvider;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.AppCatalogSecureDBIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceAttributeIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.EmailClientsIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.RegistrationIntentHandler;
import com.zalrenex.maas360.android.control.ui.SplashActivity;
import com.zalrenex.maas360.android.control.ui.UIHandler;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.PersonaPolicyDetails;
import com.zalrenex.maas360.providers.calendar.CalendarReceiver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class DataMigrator {
    
    /**
     * Tag for most Logger3 calls here. A few single-argument error calls, such as those in the
     * microphone and auth pin helpers, log without it.
     */
    private static final String logTag = DeviceUtils.getSimpleClassName(DataMigrator.class);
    
    /**
     * Installed versionCode, captured by isAppDuringUpgrade and later stored as VERSION_CODE by
     * refreshDeviceOnAppUpgrade. Zero means nothing has been captured yet, and
     * refreshDeviceOnAppUpgrade then looks the code up itself, so a zero is not written.
     */
    private int cachedVersionCode;
    /**
     * Built during class initialisation, so getInstance needs no locking and returns the same
     * object on every call; cachedVersionCode is therefore shared by all callers.
     */
    private static DataMigrator instance = new DataMigrator();
    // placeholder for the legacy raw encryption key
    private final byte[] encryptionKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    /**
     * Private, so the static instance field is the only way to reach an object of this class.
     */
    private DataMigrator() {
        
    }
    
    
    /**
     * Returns the eagerly created instance; it is never null once the class has loaded.
     */
    public static DataMigrator getInstance() {
        return instance;
    }
    
    /**
     * Decides whether the re-encryption migration should run. It returns false when
     * MigrationStatus already reads "1". It also returns false when MaasRootId passes validation,
     * and in that case it stores "1" as well. It returns true when the root id fails validation or
     * when anything throws, so a failing check leads to a migration attempt rather than skipping
     * one.
     */
    public boolean isSqlCipherMigrationRequired() {
        try {
            
            boolean shouldMigrate = true;
            PreferenceStore2 psUserDB = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            final
            String migrationStatusKey = "MigrationStatus";
            final
            String migrationStatusVal = "1";
            // The status is read as a plain string. Any value other than "1", including null or
            // empty, falls through to the root id check.
            String shMigrationStatus = psUserDB.getString(migrationStatusKey);
            if (DeviceUtils.isNotEmpty(shMigrationStatus)
                    && shMigrationStatus.equals(migrationStatusVal)) {
                Logger3.info(logTag, "No need of migration we have already tried once");
                shouldMigrate = false;
            }
            else {
                if (isMaasRootIdValid(psUserDB)) {
                    Logger3.info(logTag, "No need of migration we are able to decrypt maas root id");
                    shouldMigrate = false;
                    // Storing "1" here means the secure string is decrypted only once. Later calls
                    // stop at the first branch without reading it again.
                    psUserDB.updateString(migrationStatusKey, migrationStatusVal);
                }
                else {
                    Logger3.warn(logTag, "Not able to validate maas root id so trying to migrate data");
                    Logger3.logToUpgradeFile(logTag, "Not able to validate maas root id so trying to migrate data");
                }
            }
            return shouldMigrate;
        }
        catch (Exception e1) {
            Logger3.error(logTag, e1);
            Logger3.error(logTag, e1, "Exception while checking isSqlCipherMigrationRequired");
            // A failure in the check itself is treated as needing migration.
            return true;
        }
    }
    
    
    /**
     * Tests whether the stored MaasRootId can be read with the current decryption. A missing or
     * empty value counts as valid, so a profile without a root id does not trigger migration
     * through this check. A non-empty value is valid only if decryptHex succeeds and returns
     * exactly two characters. Any other length, or an exception from decryptHex, makes it invalid.
     */
    private boolean isMaasRootIdValid(PreferenceStore2 psUserDB) {
        boolean isValid = true;
        final
        String maasRootIdKey = "MaasRootId";
        String maasRootIdValue = psUserDB.getSecureString(maasRootIdKey);
        if (DeviceUtils.isNotEmpty(maasRootIdValue)) {
            try {
                String decMaasRootIdValue = CryptoUtils3.decryptHex(maasRootIdValue);
                if (decMaasRootIdValue.length() != 2) {
                    isValid = false;
                }
            }
            catch (Exception e) {
                Logger3.error(logTag, "Error decrypting maas root id value so lets migrade data");
                isValid = false;
            }
        }
        return isValid;
    }
    
    
    /**
     * Rewrites each value in the userprofile table from the raw-key encryption to the encryptHex
     * format, updating rows by key. Each row has its own try block, so a row that fails to decrypt
     * or encrypt is logged and left unchanged while the loop moves on. The caller supplies the
     * database and owns any transaction around these updates.
     */
    public void migrateUserProfile(SQLiteDatabase dbUserProfile) {
        Logger3.info(logTag, "Migrating user profile data");
        Logger3.logToUpgradeFile(logTag, "Migrating user profile data");
        // An empty table gives a count of zero, so the loop is skipped and only the cursor is
        // closed.
        Cursor cursor = dbUserProfile.rawQuery("select key,value from userprofile",
                null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    String key = cursor.getString(0);
                    String encValue = cursor.getString(1);
                    // The stored text is first decoded with the raw key field, and encryptHex then
                    // re-encrypts the resulting plain value. A value that fails to decode throws
                    // and sends the row to the catch below.
                    String oldDecValue = CryptoUtils3.decryptWithRawKey(encValue, encryptionKey);
                    // pref db was always having encrypted value so encrypting it again for new format of encryption
                    String finalEncValue = CryptoUtils3.encryptHex(oldDecValue);
                    // Rows with an empty key, or with an empty re-encrypted value, are skipped and
                    // keep their old stored value.
                    if (DeviceUtils.isNotEmpty(key)
                            && DeviceUtils.isNotEmpty(finalEncValue)) {
                        String whereClause = " key = ?";
                        String[] whereArgs = new String[]{key};
                        ContentValues cv = new ContentValues();
                        cv.put("value", finalEncValue);
                        dbUserProfile.update("userprofile", cv, whereClause,
                                whereArgs);
                    }
                } catch (Exception e) {
                    Logger3.error(logTag, e.getMessage());
                    Logger3.logToUpgradeFile(logTag, "Exception while Migrating UserProfile " + e.getMessage() + " for an element");
                }
                // The cursor advances outside the try, so a failing row still moves it on and the
                // loop cannot stall on the same row.
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Logger3.info(logTag, "Migration of user profile data completed.");
        Logger3.logToUpgradeFile(logTag, "Migration of user profile data completed.");
    }
    
    
    
    /**
     * Applies the same per-row re-encryption as migrateUserProfile to the action_data column of
     * the action table, keyed by action_id. There is no emptiness check before the update, so
     * whatever encryptHex returns is written. Failures are caught per row, and a failing row keeps
     * its old data.
     */
    public void migrateActionData(SQLiteDatabase dbAdapter) {
        Logger3.info(logTag, "Migrating action data");
        Logger3.logToUpgradeFile(logTag, "Migrating action data");
        // The second column is aliased as value, but the loop reads columns by index, so the alias
        // has no effect here.
        Cursor cursor = dbAdapter.rawQuery("select action_id, action_data value from action",
                null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    String actionId = cursor.getString(0);
                    String oldEncActionData = cursor.getString(1);
                    String oldDecActionData = CryptoUtils3.decryptWithRawKey(oldEncActionData, encryptionKey);
                    // pref db was always having encrypted value so encrypting it again for new format of encryption
                    String enctedActionData = CryptoUtils3.encryptHex(oldDecActionData);
                    String whereClause = "action_id = ?";
                    String[] whereArgs = new String[]{actionId};
                    ContentValues cv = new ContentValues();
                    cv.put("action_data", enctedActionData);
                    dbAdapter.update("action", cv, whereClause,
                            whereArgs);
                    
                } catch (Exception e) {
                    Logger3.error(logTag, e.getMessage());
                    Logger3.logToUpgradeFile(logTag, "Exception while Migrating ActionData " + e.getMessage() + " for an element");
                }
                
                // The cursor advances outside the try, as in migrateUserProfile, so a failed row
                // does not stop the loop.
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Logger3.info(logTag, "Migration of action data completed.");
        Logger3.logToUpgradeFile(logTag, "Migration of action data completed.");
    }
    
    
    
    /**
     * Re-encrypts three columns of each media row, _enckey, _username and _password, and writes
     * them back together in one update keyed by _id. All three fields are decrypted and
     * re-encrypted before the update. A failure on any one field therefore leaves the whole row in
     * its old form instead of a mix of formats.
     */
    public void migrateMediaData(SQLiteDatabase dbAdapter) {
        Logger3.info(logTag, "Migrating media data");
        Logger3.logToUpgradeFile(logTag, "Migrating media data");
        Cursor cursor = dbAdapter.rawQuery("select _id, _enckey, _username,_password from media ",
                null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    String mediaId = cursor.getString(0);
                    String oldEncKey = cursor.getString(1);
                    String oldEncName = cursor.getString(2);
                    String oldEncpwd = cursor.getString(3);
                    
                    // Decrypting all three fields first means one bad field throws before any
                    // ContentValues is built.
                    String oldDecKey = CryptoUtils3.decryptWithRawKey(oldEncKey, encryptionKey);
                    String oldDecName = CryptoUtils3.decryptWithRawKey(oldEncName, encryptionKey);
                    String oldDecPwd = CryptoUtils3.decryptWithRawKey(oldEncpwd, encryptionKey);
                    
                    // pref db was always having encrypted value so encrypting it again for new format of encryption
                    String finalEncKey = CryptoUtils3.encryptHex(oldDecKey);
                    String finalEncName = CryptoUtils3.encryptHex(oldDecName);
                    String finalEncPwd = CryptoUtils3.encryptHex(oldDecPwd);
                    
                    String whereClause = "_id = ?";
                    String[] whereArgs = new String[]{mediaId};
                    ContentValues cv = new ContentValues();
                    cv.put("_enckey", finalEncKey);
                    cv.put("_username", finalEncName);
                    cv.put("_password", finalEncPwd);
                    dbAdapter.update("media", cv,
                            whereClause, whereArgs);
                    
                } catch (Exception e) {
                    Logger3.error(logTag, e.getMessage());
                    Logger3.logToUpgradeFile(logTag, "Exception while Migrating MediaData " + e.getMessage() + " for an element");
                }
                
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Logger3.info(logTag, "Migration of media data completed.");
        Logger3.logToUpgradeFile(logTag, "Migration of media data completed.");
    }
    
    
    /**
     * Runs the three table passes inside one transaction on the writable database. Row failures
     * are caught inside each pass and do not abort the transaction. Only an exception that escapes
     * a pass, such as a failing query, skips setTransactionSuccessful, and endTransaction then
     * rolls back all three passes. Returns true only when the transaction was marked successful; a
     * null application gives false.
     */
    private boolean migrateDatabases()
    {
        Logger3.info(logTag, "Entered migrateDatabases");
        Logger3.logToUpgradeFile(logTag, "Entered migrateDatabases");
        boolean bRet = false;
        
            ControlApplication application = ControlApplication
                    .getInstance();
            if (application != null) {
            SQLiteDatabase db = null;
            try {
                ManagerProvider dataAccess = application
                        .getAccountService();
                
                // Opening the database is inside the try, so a failure here is logged and returns
                // false with db still null. The finally checks db for null before ending a
                // transaction.
                db = dataAccess.getDatabaseHelper().getWritableDatabase();
                db.beginTransaction();
                migrateUserProfile(db);
                
                migrateActionData(db);

                migrateMediaData(db);

                db.setTransactionSuccessful();
                bRet = true;
            }
            catch (Exception e) {
                Logger3.error(logTag, e, "Exception While Migrating Databases");
                Logger3.logToUpgradeFileWithError(logTag, "Exception While Migrating Databases", e);
            }
            finally {
                if (db != null) {
                    // If setTransactionSuccessful has not run, this call rolls back every update
                    // made by the three passes.
                    db.endTransaction();
                }
            }
        
        }
        Logger3.info(logTag, "Returning from migrateDatabases, bRet: " + bRet);
        Logger3.logToUpgradeFile(logTag, "Returning from migrateDatabases, bRet: " + bRet);
        return bRet;
    }
    /**
     * Function called to migrate database and updating the db state as having completed migration.
     * 
     */
    public void migrateDataFor356To400Migration() {
        // Both passes run regardless of each other's result, so the file pass runs even when the
        // database pass failed. MigrationStatus becomes "1" only when both return true. A partial
        // failure leaves it unset, so the next isSqlCipherMigrationRequired call goes back to the
        // root id check.
        Logger3.info(logTag, "Entered migrateDataFor356To400Migration");
        Logger3.logToUpgradeFile(logTag, "Entered migrateDataFor356To400Migration");
        boolean migratedDatabases = migrateDatabases();
        boolean migratedFiles = migrateFiles();
        if (migratedDatabases && migratedFiles) {
            ControlApplication application = ControlApplication
                    .getInstance();
            ManagerProvider dataAccess = application
                    .getAccountService();
            PreferenceStore2 psUserDB = dataAccess
                    .getPreferenceStore();
            // updating that migration is completed
            psUserDB.updateString("MigrationStatus", "1");
            Logger3.info(logTag, "Migration successful. Migration status set to 1");
            Logger3.logToUpgradeFile(logTag, "Migration successful. Migration status set to 1");
        } else {
            // The error call passes the two flags as separate arguments, while the upgrade file
            // line joins them. If only the file pass failed, the upgrade file shows "Migration
            // failed true false".
            Logger3.error(logTag, "Migration failed "+ migratedDatabases, " "+ migratedFiles);
            Logger3.logToUpgradeFile(logTag, "Migration failed "+ migratedDatabases+ " "+ migratedFiles);
        }
    }

    /**
     * function determines whether a file should be migrated.
     * @param fileName of the file.
     * @return true if file should be migrated.
     */
    public boolean shouldMigrateFile(String fileName) {
        // A file is selected when PolicyManager recognises its name as a policy file, or when the
        // name contains "action" anywhere. For example, both "action_queue" and "transactions"
        // match.
        return (PolicyManager.getInstance().isPolicyFileName(fileName) 
                || fileName.contains("action"));
    }
    
    /**
     * Re-encrypts each selected file in the app's files directory in place, keeping a "_bkp" copy
     * of each one until the run ends. The first failure stops the loop. Every file backed up so
     * far is then restored from its copy, including files already rewritten, and the method
     * returns false. On success, or when the files directory is absent, it returns true and
     * deletes the backups.
     */
    private boolean migrateFiles(){
        Logger3.info(logTag, "Entered migrateFiles");
        Logger3.logToUpgradeFile(logTag, "Entered migrateFiles");
        boolean bRet = true;
        ControlApplication application = ControlApplication
                .getInstance();
        // Names of backups that were actually created, in order. Both revert and cleanup work from
        // this list.
        List<String> backUpfiles = new ArrayList<String>();
        
        File fileDir = application.getFilesDir();
        //if the files directory exists
        if(fileDir.exists() && fileDir.isDirectory()){
            boolean errorDuringMigration = false;
            // The directory is listed once, before the loop. Backup copies created during the loop
            // are therefore not visited, even though a backup of an action file would also match
            // shouldMigrateFile.
            File [] files = fileDir.listFiles();
        for (int i = 0; i < files.length; i++) {
                try{
                String fileName = files[i].getName();
                if(shouldMigrateFile(fileName)){
                    // For example, a file named "action_list" gets the backup "action_list_bkp" in
                    // the same directory.
                    String oldBkpName = fileName+ "_bkp";
                    // copy to old file to new back up file
                    copyFile(fileDir, fileName, fileDir, oldBkpName);
                    // A name is added to the list once its backup exists, so the list holds
                    // every file that revert may need to restore.
                    backUpfiles.add(oldBkpName);
                    Logger3.info(logTag, "Migrating file ", fileName);
                    Logger3.logToUpgradeFile(logTag, "Migrating file " + fileName);
                    // Reads the file with decryptWithRawKey's key, encryptionKey, and writes it
                    // back under the same name through PrivateFileStore, replacing the old content.
                    PrivateFileStore.writeFile(fileName, PrivateFileStore.readFile(fileName, encryptionKey));
                }
                }catch(Exception e){
                Logger3.warn(logTag, e, "Error migrating File");
                Logger3.logToUpgradeFileWithError(logTag, "Error migrating File", e);
                    // If copyFile throws, the name has not yet been added to backUpfiles, so no
                    // restore is attempted for that file. Breaking here also limits the revert to
                    // files already listed.
                    errorDuringMigration = true;
                    break;
                  }
            }
         if(errorDuringMigration){
             bRet = false;
             // bRet is now false, so the backup cleanup below is skipped after a revert.
             revertFilesFromBackup(application, backUpfiles);
         }
        }
        
        // if backed up files were there and migration is successful just delete the back up files
        if(bRet){            
            for (String string : backUpfiles) {
                // The full path is rebuilt from the files directory and the backup name. A missing
                // backup is skipped, and a failed delete is only logged, leaving bRet true.
                String oldBkpPath = application.getFilesDir()+"/"+string;
                File oldBkpFile = new File(oldBkpPath);
            if(oldBkpFile.exists() && !oldBkpFile.delete()){
                    Logger3.warn(logTag, "Error deleting back up file ", string);
                    Logger3.logToUpgradeFile(logTag, "Error deleting back up file " + string);
    }
}
        }
        Logger3.info(logTag, "Returning from migrateFiles, bRet: " + bRet);
        Logger3.logToUpgradeFile(logTag, "Returning from migrateFiles, bRet: " + bRet);
        return bRet;
    }
    
    /**
     * Restores each listed file by deleting the current file and renaming the backup to the
     * original name. The original name is found by removing "_bkp" from the backup name. A file is
     * acted on only when both the backup and the current file exist. Delete and rename failures
     * are logged and the loop goes on, while an exception ends the loop and is logged once.
     */
    private void revertFilesFromBackup(ControlApplication application, List<String> backUpfiles){
        
        Logger3.info(logTag, "Entering revertFilesFromBackup");
        Logger3.logToUpgradeFile(logTag, "Entering revertFilesFromBackup");
        try{
        for (String string : backUpfiles) {
            String oldBkpPath = application.getFilesDir()+"/"+string;
            // For example, "policy.xml_bkp" maps back to "policy.xml".
            String oldPath = application.getFilesDir()+"/"+string.replace("_bkp", "");
            File oldBkpFile = new File(oldBkpPath);  
            File oldFile = new File(oldPath);
            if(oldBkpFile.exists() && oldFile.exists()){
            //first delete the partial modified file
                if(!oldFile.delete()){
                    Logger3.error(logTag, "Error deleting file during backup ",oldPath );
                    Logger3.logToUpgradeFile(logTag, "Error deleting file during backup " + oldPath);
            }
            
            // then rename the file
            if(oldBkpFile.exists() && !oldBkpFile.renameTo(oldFile)){
                    Logger3.error(logTag, "Error renaming file during backup "+ oldBkpPath +" "+ oldPath);
                    Logger3.logToUpgradeFile(logTag, "Error renaming file during backup "+ oldBkpPath +" "+ oldPath);
        }
        }
        }     
        }catch(Exception e){
            Logger3.error(logTag, e);
            Logger3.logToUpgradeFileWithError(logTag, "Exception while revertFilesFromBackup", e);
        }
        
        Logger3.info(logTag, "Returning from revertFilesFromBackup");
        Logger3.logToUpgradeFile(logTag, "Returning from revertFilesFromBackup");
    }
    
    
    
    /**
     * Copies a file byte for byte between directories, joining each directory and name with "/".
     * It reads 1024-byte chunks until read returns zero or -1. A FileNotFoundException or
     * IOException is logged and rethrown as a RuntimeException, so callers see failure as an
     * unchecked exception. The finally block closes both streams whether or not the explicit
     * closes were reached.
     */
    private void copyFile(File fromDir, String oldFileName, File toDir, String newFileName)
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            String oldPath = fromDir+"/"+oldFileName;
            String toPath = toDir+"/"+newFileName;
            final File fileIn  = new File(oldPath);
            final File fileOut = new File(toPath);
            in  = new FileInputStream(fileIn);
            // FileOutputStream creates the target or truncates an existing file, so copying onto
            // an old name replaces its content.
            out = new FileOutputStream(fileOut);
     
            byte[] buf = new byte[1024];
            int len;
            while((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
        catch (FileNotFoundException ex){
                Logger3.error(logTag, "in the specified directory.");
                throw new RuntimeException(ex);
        }
        catch (IOException e) {
                Logger3.error(logTag, e);
                throw new RuntimeException(e);
        }
        finally {
            StreamUtils2.closeStream(in);
            StreamUtils2.closeStream(out);
        }
    }
    /**
     * Brings stored data up to the schema that the database reports. When the two versions differ,
     * it stores dbUpgradeTime and then walks each version from the data version plus one up to the
     * database version. For each version it runs the matching case, records the version with
     * setKeyStatus, and reloads policies. Versions without a case are only recorded and followed
     * by a policy reload. An exception ends the walk at the failing version, which is not
     * recorded, and is logged without being rethrown.
     */
    public void migrateDataForNewSchema2() {

        ControlApplication application = ControlApplication
                .getInstance();
        ManagerProvider dataAccess = application
                .getAccountService();
        ControlAgentDatabase databaseHelper = dataAccess.getDatabaseHelper();
        // currentDBVersion comes from getDataVersion and previousDBVersion from getVersion2. Steps
        // run only while nextDBVersion is at most previousDBVersion, so nothing runs when the data
        // version is equal or higher.
        int currentDBVersion = databaseHelper.getDataVersion();
        int previousDBVersion = databaseHelper.getVersion2();
        Logger3.info(logTag, "DataVersion: " + currentDBVersion, " DatabaseVersion: " + previousDBVersion);
        // Equal versions return before dbUpgradeTime is written. A data version above the database
        // version writes the time but runs no step.
        if (currentDBVersion == previousDBVersion) {
        	Logger3.info(logTag, "Migrate data for new schema not needed");
        	return;
        }
        try {
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            String upgradeTime = DeviceUtils.formatTimestamp(timestamp);
            PreferenceStore2 userDBPref = dataAccess
            			.getPreferenceStore();
            userDBPref.updateString("dbUpgradeTime", upgradeTime);
            // For example, data version 107 with database version 109 runs case 108 and then case
            // 109, recording 108 after the first and 109 after the second.
            int nextDBVersion = currentDBVersion + 1;
            Logger3.logToUpgradeFile(logTag, "DB_UPGRADE_TIME updated in UserProfileDao to" + upgradeTime);
            while(nextDBVersion <= previousDBVersion) {
        	
        	// Steps run in version order, not in the order the cases appear in this switch. For
        	// example, 4 runs before 6, which runs before 100.
        	switch(nextDBVersion) {
        	
        	// Case 111 deletes manifest files and then re-encrypts downloaded app config and
        	// trusted certificate files, each with its own entry key.
        	case 111:
        		Logger3.info(logTag, "Deleting all manifest files");
        		Logger3.logToUpgradeFile(logTag, "Deleting all manifest files");
        		final ManifestProcessor processor = new ManifestProcessor();
        		processor.deleteManifestFiles();
        		
        		Logger3.info(logTag, "Encrypting all app config files");
        		Logger3.logToUpgradeFile(logTag, "Encrypting all app config files");
        		encryptAppConfigFiles();
        		
        		Logger3.info(logTag, "Encrypting all SMIME trusted cert files");
        		Logger3.logToUpgradeFile(logTag, "Encrypting all SMIME trusted cert files");
        		encryptSmimeTrustedCertFiles();
        		break;
        	// Case 112 changes the container in this order: it deletes the distributed-app item,
        	// adds SDK items, clears the default launcher flag, and queues the new catalog
        	// migration.
        	case 112:
                Logger3.info(logTag, "Deleting MaaS distributed apps from container.");
                Logger3.logToUpgradeFile(logTag, "Deleting MaaS distributed apps from container.");
                ChangeNotifier.deleteItem("container_maas_distributed_app");
        	    
        	    Logger3.info(logTag, "Adding SDK apps to container");
        	    Logger3.logToUpgradeFile(logTag, "Adding SDK apps to container");
        	    ChangeNotifier.addSdkAppItems();
        	    
        	    Logger3.info(logTag, "Removing app catalog as default launcher");
        	    Logger3.logToUpgradeFile(logTag, "Evaluating all container items");
        	    removeAppCatalogAsDefaultLauncher();
        	    
        	    //migrate apps for new app catalog
        	    migrateAppsForNewCatalog();
        	    
        	    Logger3.info(logTag, "Evaluating all container items");
        	    Logger3.logToUpgradeFile(logTag, "Evaluating all container items");
        	    // Evaluation runs after the container changes above, so it sees the updated items.
        	    // The messages and settings items and the home shortcuts are refreshed afterwards.
        	    application.getPolicyEvaluator().evaluate();
        	    
        	    ChangeNotifier.updateMessagesItem();
        	    ChangeNotifier.addSettingsItem();
        	    //remove and add shortcuts
        	    ChangeNotifier.removeAllHomeShortcuts();
                // All home shortcuts were removed just before this, so the home screen ends up
                // rebuilt from the current items.
                ChangeNotifier.addAllHomeShortcuts();
                
                Logger3.info(logTag, "Remove NFC admin and signout");
                Logger3.logToUpgradeFile(logTag, "Remove NFC admin and signout");
                // The NFC admin, sign in and sign out rows are deleted first. The NFC admin flag
                // is then stored from the bulk enrollment config.
                removeNfcAdminAndSignOutItems();
                
                Logger3.info(logTag, "Migrating NFC Admin State");
                Logger3.logToUpgradeFile(logTag, "Migrating NFC Admin State");
                migrateNfcAdminState();
                
                break;
        	// Case 110 stores the current IMEI, removes the location item from home and from the
        	// container table, and reapplies the passcode policy when one is present.
        	case 110:
        	    final DeviceInfo hardwareInfoCollector = new DeviceInfo(application);
        	    userDBPref.updateString("IMEI", hardwareInfoCollector.getImei());
        		
        		ContainerDao configManager = ContainerDao.getInstance(ControlApplication.getInstance());
        		ChangeNotifier.removeItemFromHome("container_location");
    	        configManager.deleteByKeyAndType("container_location", "container_mdm");
    	        
        		reapplyPasscodePolicy(application);
        		break;
        	// Case 109 moves data into the secure stores. The key check comes before the moves
        	// below, and a non-empty SECURE_DB_KEY keeps the existing key.
        	case 109:
                SharedLibraryChecker.insertLibraryHashes();
                // Stores the current time and a random interval for the allowed-status check
                // before any of the data moves.
                setAppAllowedStatusCheckInterval(userDBPref);
                storePersonaPolicyCrc(userDBPref);
                // generate secure DB key if not already done
                if (TextUtils.isEmpty(userDBPref
                        .getString("SECURE_DB_KEY"))) {
                    Logger3.logToUpgradeFile(logTag, "Generating and enabling secure db key");
                    SecureDbKeyManager.peekInstance()
                            .generateSecureDbKey();
                }
                // move gateway data to the secure store and drop the old table
                migrateGatewayData(application);
                // move encrypted secure store data to secure db
                migrateSecureSettings(application, userDBPref);
                // to free up user db space, remove secure settings stored in user DB
                userDBPref.resetToZero(new String[] {
                        "secure.db.policy.queue.bits",
                        "secure.db.samsung.queue.bits"});
                
                // The two bit mask keys were reset only after migrateSecureSettings had finished.
                Logger3.info(logTag, "BitMask Raw value inserted in database");
                Logger3.logToUpgradeFile(logTag, "BitMask Raw value inserted in database");
                
                // move certificates to secure db
        migrateCertsToSecureDb(application);
        
                // move wrapping keys to secure db
        migrateWrappingKeys(application);
        
                // The full refresh intent is cancelled and scheduled again after the certificates
                // and wrapping keys have moved.
                Logger3.info(logTag, "clear full refresh intent on app upgrade");
        clearFullRefreshIntent();
                
                break;
        	// Case 108 removes uploadday.starttime and apps.marker and then initializes the
        	// settings titles.
        	case 108:
                Logger3.info(logTag, "Deleting upload day start time");
                Logger3.logToUpgradeFile(logTag, "Deleting upload day start time");
                userDBPref.removeKey("uploadday.starttime");
                
                Logger3.info(logTag, "Refreshing App Marker");
                Logger3.logToUpgradeFile(logTag, "Refreshing App Marker");
                deleteAppsMarker();
                
                SettingsTitleProvider.initializeSettingsTitles();
                Logger3.info(logTag, "Initializing settings table");
                Logger3.logToUpgradeFile(logTag, "Initializing settings table");
                break;
        	// Case 107 stores library hashes, deletes web clip items, and removes three license
        	// keys from the user profile.
        	case 107:
        	    SharedLibraryChecker.insertLibraryHashes();
        	    Logger3.info(logTag, "Shared Libraries Sha1 values computed");
        	    Logger3.logToUpgradeFile(logTag, "Shared Libraries Sha1 values computed");
        		
        		deleteWebClips(application);
        		Logger3.info(logTag, " Deleted WebClip Data from CorporateMedia DB");
                Logger3.logToUpgradeFile(logTag, " Deleted WebClip Data from CorporateMedia DB");
        	    
        	    clearTalratiaLicense(application);
        	    Logger3.info(logTag, "Cleared talratia license from db");
                Logger3.logToUpgradeFile(logTag, "Cleared talratia license from db");
        	    
        	    break;
        	// Case 106 writes a badge text of "0" on the docs item and resizes brandable images.
        	case 106:
        	    resetDocsBadgeCount();
        	    Logger3.info(logTag, "Docs New Tag Removed");
                Logger3.logToUpgradeFile(logTag, "Docs New Tag Removed");
        	    
        	    Brandable.resizeBrandableImages();
        	    Logger3.info(logTag, "Brandable Images resized");
                Logger3.logToUpgradeFile(logTag, "Brandable Images resized");
        	    break;
        	// Case 105 fixes RequestType and CustomerType, then marks the What's New screen for
        	// display and adds the settings item.
        	case 105:
        		Logger3.info(logTag, "Fix enrollment type & customer type attributes");
        		Logger3.logToUpgradeFile(logTag, "Fix enrollment type & customer type attributes");
        		fixEnrollmentAndCustomerType();
        		
        		Logger3.info(logTag, "Upgraded to 5.00: Will show the What's New screen");
        		WhatsNewManager.markUpgradeShown(userDBPref);
        		ChangeNotifier.addSettingsItem();
        		Logger3.logToUpgradeFile(logTag, "Settings is added to Container");
        		break;
        	// Case 104 removes apps.marker, LAST_HEART_BEAT_TIME and ProdActTimestamp, and sets
        	// pushNotification.type.
        	case 104:
        		Logger3.info(logTag, "Refreshing App Marker");
        		Logger3.logToUpgradeFile(logTag, "Refreshing App Marker");
        		deleteAppsMarker();
        		
        		Logger3.info(logTag, "Updating notification type");
    	 		Logger3.logToUpgradeFile(logTag, "Updating notification type");
    	 		updateNotificationType();
    	 		
    	 		Logger3.info(logTag, "Deleting last heartbeat time");
    	 		Logger3.logToUpgradeFile(logTag, "Deleting last heartbeat time");
    	 		deleteLastHeartbeatTime();
    	 		
    	 		Logger3.info(logTag, "Deleting action timestamp value for full manifest request");
    	 		Logger3.logToUpgradeFile(logTag, "Deleting action timestamp value for full manifest request");
    	 		userDBPref.removeKey("ProdActTimestamp");
    	 		
        		break;
        	// Case 103 clears every record in the location item store.
        	case 103:
        		Logger3.info(logTag, "Clearing Location Upload Table");
        		Logger3.logToUpgradeFile(logTag, "Clearing Location Upload Table");
        		clearLocationUploads();
        		break;
        	// Case 102 removes docs.marker and, in MDM mode only, asks the registration handler to
        	// cache installed app data.
        	case 102:
        		Logger3.info(logTag, "Refreshing Doc Marker");
        		Logger3.logToUpgradeFile(logTag, "Refreshing Doc Marker");
        		deleteDocsMarker();
        		
        		Logger3.info(logTag, "Inserting Data in the Installed Apps Table");
    	 		Logger3.logToUpgradeFile(logTag, "Inserting Data in the Installed Apps Table");
    	 		cacheInstalledAppsData();
        		break;
        	// Case 100 only logs. Its version is still recorded and policies reloaded, as for any
        	// other step.
        	case 100:
        		Logger3.info(logTag, "Notifiying Device Policy Manager proxy about device admin");
        		Logger3.logToUpgradeFile(logTag, "Notifiying Device Policy Manager proxy about device admin");
        		break;
        	case 9:
        		Logger3.info(logTag, "Adding new Column for Certs Table");
        		Logger3.logToUpgradeFile(logTag, "Adding new Column for Certs Table");
        		updateCertTemplateNames();
        		break;
        	case 8:
        		Logger3.info(logTag, "Migrating geoLocation informations to DB from file.");
        		Logger3.logToUpgradeFile(logTag, "Migrating geoLocation informations to DB from file.");
        		migrateProximityInfo();
        		break;
        	// Case 7 sends C2DM_SENDER_CHANGE_INTENT to the registration handler.
        	case 7:
        		Logger3.logToUpgradeFile(logTag, "Entering enforceGCMRegistration");
        		enforceGcmRegistration();                
        		break;
        	// Case 6 runs three steps in order: media tag types, the time conversion for usage
        	// tables, and moving media files into subfolders. Each step catches its own
        	// exceptions, except migrateMediaFromFilesFolder, whose per-item failures are caught
        	// inside its loops.
        	case 6:
        		Logger3.info(logTag, "Upgrading to schema version 6.\n Updating media tags table with tag type");
        		Logger3.logToUpgradeFile(logTag, "Upgrading to schema version 6.\n Updating media tags table with tag type");
        	    
        	    updateMediaTagsData();
        	    
        	    Logger3.info(logTag, "Updating TEM data - converting times/dates to GMT timezone");
        	    Logger3.logToUpgradeFile(logTag, "Updating TEM data - converting times/dates to GMT timezone");
        	    
        	    convertTemDatesToUtc();
        	    
        	    Logger3.info(logTag, "Migrating media files to separate folder");
        	    Logger3.logToUpgradeFile(logTag, "Migrating media files to separate folder");
        	    
        	    migrateMediaFromFilesFolder();
        		break;
        	// Case 4 reloads manifests; an exception there is caught inside migrateActionRequests,
        	// so version 4 is still recorded.
        	case 4:
        		Logger3.info(logTag, "Upgrading to schema version 4. Copying Action Requests to DB");
        		Logger3.logToUpgradeFile(logTag, "Upgrading to schema version 4. Copying Action Requests to DB");
                migrateActionRequests();
        		break;
        	// Versions without a case, such as 5 or 101, land here and are only recorded below.
        	default:
        		break;
        	}
        	// Recording happens only after the case body returns, so a step that throws leaves its
        	// version unrecorded.
        	databaseHelper.setKeyStatus(nextDBVersion);
        	// Policies are reloaded after every completed step, including steps that change
        	// nothing.
        	PolicyManager.getInstance().loadPolicies(true);
        	nextDBVersion++;
            } 
        }catch(Exception e) {
        	// Catching here ends the whole loop, so later versions are not attempted in this call.
        	Logger3.error(logTag, e, "Exception while migrating Table");
        	Logger3.logToUpgradeFileWithError(logTag, "Exception while migrating Table", e);
        }
        Logger3.info(logTag, "Returning from migrateDataForNewSchema()");
    }

    /**
     * Deletes the sign in, sign out and NFC admin rows of type container_mdm. A row that is not
     * present simply has nothing to delete.
     */
    private void removeNfcAdminAndSignOutItems() {
        ContainerDao configManager = ContainerDao.getInstance(ControlApplication.getInstance());
        configManager.deleteByKeyAndType("container_signin", "container_mdm");
        configManager.deleteByKeyAndType("container_signout",
                "container_mdm");
        configManager.deleteByKeyAndType(
                "container_nfc_admin", "container_mdm");
    }

    /**
     * Stores whether the bulk enrollment config is for an NFC admin
     */
    private void migrateNfcAdminState() {
        ControlApplication controlApplication = ControlApplication
                .getInstance();
        PreferenceStore2 preferenceStore = controlApplication
                .getAccountService().getPreferenceStore();
        
        String enrollmentConfig = preferenceStore
                .getString("bulk.enrollment.configData");
        
        boolean isNfcAdmin = BulkEnrollmentHelper
                .isNfcAdminConfig(enrollmentConfig);
        // The flag is written on each run with whatever isNfcAdminConfig returns for the stored
        // config, true or false.
        preferenceStore.updateBoolean("com.zalrenex.maas360.NfcAdminAvailable", isNfcAdmin);
    }

    /**
     * Clears _isDefForLaunch only when the current container item has the key container_apps. With
     * any other current item, or none, the table is left unchanged. The flag is written as the
     * integer 0 through updateByKeyAndType with type container_mdm.
     */
    private void removeAppCatalogAsDefaultLauncher() {
        ContainerDao configManager = ContainerDao
                .getInstance(ContainerContext.getInstance().getContext());        
        ContainerItem current = ChangeNotifier.getCurrentItem();
        if (null != current
                && "container_apps".equals(current.getKey())) {
            ContentValues values = new ContentValues();
            values
                    .put("_isDefForLaunch", Integer.valueOf(0));
            configManager.updateByKeyAndType(current.getKey(),
                    "container_mdm", values);
        }
    }

    /**
     * Re-encrypts each downloaded app config file named in the app config store. Each name goes
     * through a record id lookup, a download entry lookup and a file check. It is skipped with a
     * warning at the first failure: an id of -1, a download not in the COMPLETE state, an empty
     * path, or a missing file. Files that pass all checks go to reencryptFile with the entry's own
     * key, and a failed re-encryption is logged before the loop continues.
     */
    private void encryptAppConfigFiles() {
        ControlApplication application = ControlApplication
                .getInstance();
        SettingsStore configRecordStore = application.getAccountService().getConfigRecordStore();
        Map<String, ConfigFile> appConfigMap = application.getProfileProvider().getAppConfigStore().getAll();
        if (null == appConfigMap || appConfigMap.size() == 0) {
            Logger3.info(logTag, "No app config files to encrypt");
        }
        else {
            for (String name : appConfigMap.keySet()) {
                long apconfigDownloadId = configRecordStore.getRecordId(SettingType.APP_CONFIG, name);
                if (apconfigDownloadId == -1 ) {
                    Logger3.warn(logTag, "No download manager id found for app config file ", name);
                }
                else {
                    DownloadManagerService dms = DownloadManagerService.getInstance();
                    DownloadInfo downloadEntry = dms.queryDownload(apconfigDownloadId);
                    // A null download entry counts as not complete, so queryDownload returning
                    // nothing leads to the warning branch instead of an exception.
                    boolean isComplete = (null !=downloadEntry) && (DownloadState.COMPLETE == downloadEntry.getState());
                    if ( isComplete ) {
                        String filePath = downloadEntry.getFilePath();
                        if ( TextUtils.isEmpty(filePath)) {
                            Logger3.warn(logTag, "No download location found for app config file ", name);
                        }
                        else {
                            File apConfigFile = new File(filePath);
                            if ( !apConfigFile.exists()) {
                                Logger3.warn(logTag, "No file found for app config file ", name);
                            }
                            else {
                                /* APP CONFIG FILE HAS BEEN DOWNLOADED */
                                ConfigFile appConfigEntry = appConfigMap.get(name);

                                if ( reencryptFile(apConfigFile, appConfigEntry.getKey(), DocumentSource.APP_CONFIG)) {
                                    Logger3.info(logTag, "Encrypted app config file ", name);
                                }
                                else {
                                    Logger3.error(logTag, "Failed encrypting app config file ", name);
                                }
                            }
                        }
                    }
                    else {
                        Logger3.warn(logTag, "Download not complete for app config file ", name);
                    }
                }
            }
        }

    }

    /**
     * Follows the same chain as encryptAppConfigFiles for the pinned certificates in the email
     * settings. Their record ids are looked up under SMIME_TRUSTED_CERTIFICATE, and the files are
     * re-encrypted as DocumentSource.SMIME_TRUSTED_CERT. A failed re-encryption here is logged at
     * info level, not error.
     */
    private void encryptSmimeTrustedCertFiles() {
        ControlApplication application = ControlApplication
                .getInstance();
        SettingsStore configRecordStore = application.getAccountService().getConfigRecordStore();
        List<PinnedCertificate> certList = application.getProfileProvider().getEmailSettings().getPinnedCertificates();
        if (null == certList || certList.size() == 0) {
            Logger3.info(logTag, "No SMIME trusted cert files to encrypt");
        }
        else {
            for (PinnedCertificate certFile : certList) {
                String filename = certFile.getFileName();
                long certConfigDownloadId = configRecordStore.getRecordId(SettingType.SMIME_TRUSTED_CERTIFICATE, filename);
                if (certConfigDownloadId == -1 ) {
                    Logger3.warn(logTag, "No download manager id found for SMIME trusted cert file ", filename);
                }
                else {
                    DownloadManagerService dms = DownloadManagerService.getInstance();
                    DownloadInfo downloadEntry = dms.queryDownload(certConfigDownloadId);
                    boolean isComplete = (null !=downloadEntry) && (DownloadState.COMPLETE == downloadEntry.getState());
                    if ( isComplete ) {
                        String filePath = downloadEntry.getFilePath();
                        if ( TextUtils.isEmpty(filePath)) {
                            Logger3.warn(logTag, "No download location found for SMIME trusted cert file ", filename);
                        }
                        else {
                            File certFileDownloaded = new File(filePath);
                            if ( !certFileDownloaded.exists()) {
                                Logger3.warn(logTag, "No file found for SMIME trusted cert file ", filename);
                            }
                            else {
                                /* SMIME TRUSTED CERT FILE HAS BEEN DOWNLOADED */
                                if ( reencryptFile(certFileDownloaded, certFile.getKey(), DocumentSource.SMIME_TRUSTED_CERT)) {
                                    Logger3.info(logTag, "Encrypted SMIME trusted cert file ", filename);
                                }
                                else {
                                    Logger3.info(logTag, "Failed encrypting SMIME trusted cert file ", filename);
                                }
                            }
                        }
                    }
                    else {
                        Logger3.warn(logTag, "Download not complete for SMIME trusted cert file ", filename);
                    }
                }
            }
        }

    }

    /**
     * Reads the whole file into memory, decrypts it with AesUtil using the bytes of the given key
     * string, gunzips the result, and writes the plain bytes back to the same file through
     * EncryptingOutputStream for the given document type. The key parameter shadows the field of
     * the same name, so the raw key field is not used here. Any exception is logged with the file
     * name and makes the method return false.
     */
    private boolean reencryptFile(File originalFile, String encryptionKey, DocumentSource configFileType) {
        boolean success = true;
        try {
            byte[] contents = FileUtils3.readFileBytes(originalFile);
            // encryptionKey here is the parameter, and getBytes encodes it with the platform
            // default charset.
            byte[] decyptedContents = AesUtil.decrypt(contents, encryptionKey.getBytes(), null);
            byte[] gunzippedContents = DeviceUtils.gunzipBytes(decyptedContents);

            ByteArrayInputStream bis = new ByteArrayInputStream(gunzippedContents);
            // The output targets the file just read. All of its content is already held in
            // gunzippedContents, so overwriting the source does not lose input.
            EncryptingOutputStream encryptedFile = new EncryptingOutputStream(originalFile, true, originalFile.getAbsolutePath(), configFileType);
            try {
                StreamUtils2.copyStream(bis, encryptedFile);
            } finally {
                StreamUtils2.closeStream(bis);
                StreamUtils2.closeStream(encryptedFile);
            }
        }
        catch (Exception e) {
            Logger3.error(logTag, e, "Exception in re-encrypting file for ", originalFile.getName());
            success = false;
        }
        return success;
    }

    /*
     * This function will copy the unwrapping keys saved in the legacy store
     * record store so that existing secure preferences can be unwrapped out of
     * the secure settings backed by Secure DB
     */
    private void migrateWrappingKeys(ControlApplication application) {
        Logger3.info(logTag, "Migrating Wrapping Enc Keys to Secure DB");
        Logger3.logToUpgradeFile(logTag, "Migrating Wrapping Enc Keys to Secure DB");
        SettingsStorage secureSettings = application.getDataStore()
                .getSecureSettingsStore();
        RecordStore recordStore = application.getAccountService()
                .getRecordStore();
        // Each index entry with a non-empty value is copied under the same key into the secure
        // settings store, and empty values are skipped. A null index copies nothing.
        Map<String, String> fileIndex = recordStore.getIndex();
        String key, value;
        if (fileIndex != null) {
            for (String file : fileIndex.keySet()) {
                value = fileIndex.get(file);
                if (!TextUtils.isEmpty(value)) {
                    key = file;
                    secureSettings.putValue(key, value);
                    Logger3.info(logTag, "Wrapping Key inserted for ", file);
                    Logger3.logToUpgradeFile(logTag, "Wrapping Key inserted for " + file);
                }
            }
        }
        // Wrapping keys are cleared whether or not anything was copied, including when the index
        // was null.
        recordStore.clearWrappingKeys();
    }

    /*
     * This function will copy the existing certificates the legacy certPrefs
     * file to Secure DB
     */

    private void migrateCertsToSecureDb(ControlApplication application) {
        Logger3.info(logTag, "Migrating Certs Data to Secure DB");
        Logger3.logToUpgradeFile(logTag, "Migrating Certs Data to Secure DB");
        PreferenceStore legacyCertStore = application.getAccountService()
                .getLegacyCertStore();
        List<UserCert> prefCerts = legacyCertStore.getCertificates();
        UserCertStore userCertStore = application.getDataStore()
                .getUserCertStore();
        // Each legacy certificate is added to the user cert store in list order. commit is called
        // once on the legacy store after the loop.
        for (UserCert c : prefCerts) {
            userCertStore.addCert(c);
            Logger3.info(logTag, "Migrated Cert with ID: ", c.getId());
            Logger3.logToUpgradeFile(logTag, "Migrated Cert with ID: " + c.getId());
        }
        legacyCertStore.commit();
        Logger3.info(logTag, "Deleted cert data from old database");
        Logger3.logToUpgradeFile(logTag, "Deleted cert data from old database");

    }

    /**
     * The interval is random.nextInt(10) / 10.0 * 1.728E08, truncated to long. nextInt(10) gives 0
     * to 9, so there are ten possible values from 0 up to 155,520,000; for example, 5 gives 0.5 *
     * 1.728E08 = 86,400,000. Both the current time and the interval are stored as strings.
     */
    private void setAppAllowedStatusCheckInterval(PreferenceStore2 userDBPref) {
        Logger3.info(logTag, "Setting a random value for making the maas support info webservice call");
        Logger3.logToUpgradeFile(logTag, "Setting a random value for making the maas support info webservice call");
        long now = System.currentTimeMillis();
        Random random = new Random();
        long nextAllowedStatusInterval = (long) (random.nextInt(10) / 10.0 * 1.728E08);
        userDBPref.updateString("LAST_APP_ALLOWED_STATUS_CHECK_TIME", String.valueOf(now));
        userDBPref.updateString("NEXT_APP_ALLOWED_STATUS_INTERVAL", String.valueOf(nextAllowedStatusInterval));
    }

    /**
     * The MDM policy hash is stored every time. The persona policy value is written only when
     * persona_policy.xml loads, so a missing file leaves persona_policy_CRC unchanged.
     */
    private void storePersonaPolicyCrc(PreferenceStore2 userDBPref) {
        PolicyManager.getInstance().storeMdmPolicyHash();
        PersonaPolicyManager personaPolicyManager = new PersonaPolicyManager();
        PersonaPolicyDetails loadPolicyFile = personaPolicyManager.loadPolicyFile("persona_policy.xml");
        if (loadPolicyFile != null) {
            // The value stored under persona_policy_CRC is the MD5 hex string of the loaded policy
            // data.
            String md5Hex = DeviceUtils.md5Hex(loadPolicyFile.getData());
            Logger3.info(logTag, "Inserting persona policy CRC into user profile dao: ", md5Hex);
            Logger3.logToUpgradeFile(logTag, "Inserting persona policy CRC into user profile dao: " + md5Hex);
            userDBPref.updateString("persona_policy_CRC", md5Hex);
        }
    }

    /*
     * This function will copy the existing secure data in the legacy user
     * profile to Secure DB
     */

    private void migrateSecureSettings(ControlApplication application, PreferenceStore2 userDBPref) {
        // These keys are only removed from the user profile at the end of the method. Unlike
        // migrationKeys, they are not copied anywhere.
        String[] docKeys = new String[] {
                "docLastUpdateMarkerRetryAttempt",
                "docCdnPasswordRetryAttempt",
                "LAST_DOC_ROOT_SYNCED_TIME",
                "LAST_DOC_STORE_SYNCED_TIME",
                "INSTALL_SECURE_VIEWER_NOTIFICATION_SHOWN",
                "INSTALL_SECURE_EDITOR_NOTIFICATION_SHOWN"};
        // Exactly these seven keys are copied to the key-value store under the same names. Each
        // one is removed from the user profile afterwards, whether or not it had a value.
        String[] migrationKeys = new String[] {
                "corpMedia.CdnCreds.Name", "corpMedia.CdnCreds.Password",
                "MAAS360_GW_ACCESS_CERT_PRIVATE_KEY",
                "MAAS360_GW_ACCESS_CERT_PUBLIC_KEY",
                "MAAS360_GW_ACCESS_DEVICE_X509_CERT",
                "AUTH_DIALOG_PASSWORD",
                "secure_email_password" };

        // read all above keys in one go
        Map<String, String> credMap = userDBPref.getStrings(migrationKeys);
        PreferenceStorage secureSettings = application.getDataStore()
                .getKeyValueStore();
        String key, value;
        for (String s : credMap.keySet()) {
            value = credMap.get(s);
            // Empty values are skipped, so an empty key in the user profile leaves no entry in the
            // key-value store.
            if (!TextUtils.isEmpty(value)) {
                key = s;
                secureSettings.putString(key, value);
            }
        }
        // migrate Docs password
        ItemRepository itemDao = application.getAccountService()
                .getItemRepository();
        // fall back to the credentials in the item repository when none are in the user db
        if (TextUtils.isEmpty(credMap.get("corpMedia.CdnCreds.Password"))) {
            // When the user profile held no password, the item repository's range pair supplies
            // the name (first) and the password (second). Both are copied only when the password
            // part is non-empty.
            Pair<String, String> range = itemDao.getRange();
            if (!TextUtils.isEmpty(range.second)) {
                secureSettings.putString("corpMedia.CdnCreds.Name", range.first);
                secureSettings.putString("corpMedia.CdnCreds.Password", range.second);
            }
        }
        // flush runs whether or not the fallback was used.
        itemDao.flush();
        // Removal comes after all copies, so an exception earlier in the method leaves the user
        // profile values in place.
        for (String s : migrationKeys) {
            userDBPref.removeKey(s);
        }
        for (String s : docKeys) {
            userDBPref.removeKey(s);
        }

    }

	/**
	 * Prepares the switch to the new app catalog, but only when both the catalog and its new mode
	 * are enabled. It sets MIGRATION_STATE to 1 in the settings table, clears syncTS, and
	 * schedules GET_APPS_BY_WEBSERVICE_ACTION with no delay, carrying the current apps.marker. It
	 * then removes apps.marker from the user profile. With either setting off, nothing changes.
	 */
	public void migrateAppsForNewCatalog() {
	    ControlApplication application = ControlApplication.getInstance();
	    final PreferenceStore2 userDBPreference = application.getAccountService().getPreferenceStore();
	    final AppCatalogSettings appCatalogSettings = application.getProfileProvider().getAppCatalogSettings();
	    
	    final SettingsDao db = AppDatabaseManager.getInstance().getSettingsDao();
	    Logger3.info(logTag, "Migration for new app catalog.");

        //if app catalog is enabled and new app catalog feature is also enabled
	    if(appCatalogSettings.isEnabled() && appCatalogSettings.isNewCatalogEnabled()) {
	        //update migration status to started
	        db.replaceSetting("MIGRATION_STATE", String.valueOf(1));
	        // The scheduled action's map reads apps.marker before the removeKey call below, so the
	        // action still carries the old marker value.
	        db.clearSetting("syncTS");
	        //request all apps from the server
	        IntentLauncher.scheduleDelayedAction(application, 0L, "GET_APPS_BY_WEBSERVICE_ACTION",
	                AppCatalogSecureDBIntentHandler.class, Collections.singletonMap("apps.marker", userDBPreference.getString("apps.marker")));

	        //remove the old apps marker from user preference dao
            userDBPreference.removeKey("apps.marker");

        }

	}

	/**
	 * Moves gateway data to the secure store and drops the old gateway table
	 */
	private void migrateGatewayData(ControlApplication application) {
            // Loads every gateway row into a list, saves the list to the gateway store, and then
            // drops the gateway table. If reading or saving throws, the method returns before the
            // drop, so the table is kept. An empty table skips the save, but the table is still
            // dropped.
            List<GatewayInfo> gatewayInfoList = new ArrayList<GatewayInfo>();
            String tableName = "gateway";

            SQLiteDatabase database = application.getAccountService().getDatabaseHelper().getWritableDatabase();
            Cursor cursor = null;
            try {
                cursor = database.query(tableName, null/* colums */,
                        null/* cluase */, null/* clause param */,
                        null/* group by */, null/* having */, null);
                // moveToFirst returns false for an empty result, which takes the else branch.
                if (null != cursor && cursor.moveToFirst()) {
                    do {
                        gatewayInfoList.add(GatewayInfo.fromCursor(cursor));
                    } while (cursor.moveToNext());
                    Logger3.info(logTag, "Gateway Infos for during migration. Size: " + gatewayInfoList.size());
                    Logger3.logToUpgradeFile(logTag, "Gateway Infos during migration. Size: " + gatewayInfoList.size());
                    ContentStore gatewayStore = application.getDataStore().getGatewayStore();
                    gatewayStore.saveGateways(gatewayInfoList);
                } else {
                    Logger3.logToUpgradeFile(logTag, "No Gateway Infos for during migration.");
                    Logger3.info(logTag, "No Gateway Infos for during migration.");
                }
            }
            catch(Exception e) {
                Logger3.error(logTag, e, "Exception while migrating gateway data");
                // Returning from the catch still runs the finally, which closes the cursor.
                return;
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // IF EXISTS lets the drop succeed even when the table is already gone.
            String dropTableQuery = "DROP TABLE IF EXISTS gateway";
            try {
                // A failing drop is logged, and without setTransactionSuccessful the
                // endTransaction below rolls it back.
                database.beginTransaction();
                Logger3.info(logTag, "Dropping Gateway table");
                Logger3.logToUpgradeFile(logTag, "Dropping Gateway table");
                database.execSQL(dropTableQuery);
                database.setTransactionSuccessful();
            }
            catch (Exception e) {
                Logger3.error(logTag, e, "Exception deleting Gateway table");
                Logger3.logToUpgradeFileWithError(logTag, "Exception deleting Gateway table", e);
            }
            finally {
                database.endTransaction();
                database.close();
            }
    }

    /*
     * New value of notification type based on amazon status, can be "GCM" or
     * "ADM"
     */
	private void updateNotificationType() {
		final PreferenceStore2 userDBPref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
		final String amazonStatus = userDBPref.getString("MANAGE_AMAZON_DEVICES");
		// Only a value equal to "yes", ignoring case, selects ADM. Null, empty or any other text,
		// such as "true", selects GCM. For example, "YES" gives ADM.
		boolean isYes =  DeviceUtils.isNotEmpty(amazonStatus)&& amazonStatus.equalsIgnoreCase("yes") ? true : false;
		if (isYes) {
			userDBPref.updateString("pushNotification.type",
					"ADM");
		} else
			userDBPref.updateString("pushNotification.type",
					"GCM");
	}

	private void deleteLastHeartbeatTime() {
		final ControlApplication application = ControlApplication.getInstance();
		final ManagerProvider appDataAccess = application.getAccountService();
		final PreferenceStore2 userDBPref = appDataAccess.getPreferenceStore();
		userDBPref.removeKey("LAST_HEART_BEAT_TIME");
	}

	/**
	 * Derives RequestType from CustomerType. "non-mdm" in any letter case gives ACTIVATION; any
	 * other value gives ENROLLMENT, and a null or empty CustomerType is also set to "mdm". For
	 * example, an empty CustomerType ends as ENROLLMENT with CustomerType mdm, while "MDM" keeps
	 * its value and gets ENROLLMENT.
	 */
	private void fixEnrollmentAndCustomerType() {
		final ControlApplication application = ControlApplication.getInstance();
		final ManagerProvider appDataAccess = application.getAccountService();
		final PreferenceStore2 userDBPref = appDataAccess.getPreferenceStore();
		final String customerType = userDBPref.getString("CustomerType");
		if ("non-mdm".equalsIgnoreCase(customerType)) {
			Logger3.info(logTag, "Setting requestType to activation");
			Logger3.logToUpgradeFile(logTag, "Setting requestType to activation");
			userDBPref.updateString("RequestType", "ACTIVATION");
		} else  {
			Logger3.info(logTag, "Setting requestType to enrollment");
			Logger3.logToUpgradeFile(logTag, "Setting requestType to enrollment");
			userDBPref.updateString("RequestType", "ENROLLMENT");
			if (TextUtils.isEmpty(customerType)) {
				Logger3.info(logTag, "Setting customerType to MDM");
				Logger3.logToUpgradeFile(logTag, "Setting customerType to MDM");
				userDBPref.updateString("CustomerType", "mdm");
			}
		}
    }

    /**
     * Starts the registration handler with CACHE_INSTALLED_APPS_DATA only when the device is in
     * MDM mode; otherwise nothing happens.
     */
    private void cacheInstalledAppsData() {
        ControlApplication application = ControlApplication
                .getInstance();
        if (DeviceUtils.isMdmMode()) {
            Intent intent = new Intent(application,
                    RegistrationIntentHandler.class);
            intent.setAction("CACHE_INSTALLED_APPS_DATA");
            IntentLauncher.startServiceSafely(application, intent);
        }
    }

	private void deleteDocsMarker() {
		final ControlApplication application = ControlApplication.getInstance();
		final ManagerProvider appDataAccess = application.getAccountService();
		final PreferenceStore2 userDBPref = appDataAccess.getPreferenceStore();
		userDBPref.removeKey("docs.marker");
	}

    /**
     * Removes the key through DeviceUtils.deletePreference instead of the preference store used
     * for docs.marker.
     */
    private void deleteAppsMarker() {
        DeviceUtils.deletePreference("apps.marker");
    }

    /*
	 * Resets the badge count of the docs item in the container
	 */
	public void resetDocsBadgeCount() {
		// The badge text is written as the string "0". Any exception is logged and swallowed, so
		// the calling step carries on.
		try {
			final ControlApplication app = ControlApplication.getInstance();
			final ContentValues cv = new ContentValues();
			final int mediaCount = 0;
			String _itemName = "container_docs";
			cv.put("_badgeText", String.valueOf(mediaCount));
			final ContainerDao configManager = ContainerDao.getInstance(app);
			configManager.updateByKeyAndType(_itemName,
					"container_mdm", cv);

		} catch (Exception e) {
			Logger3.error(logTag, e, "Exception while updating container for new media count");
		}

	}

    /**
     * Copies the template id into the template name column of the certs table
     */
    private void updateCertTemplateNames() {
        ControlApplication controlApplication = ControlApplication
                .getInstance();
        if (controlApplication != null) {
            SQLiteDatabase database = null;
            try {
                ManagerProvider appDataAccess = controlApplication
                        .getAccountService();
                database = appDataAccess.getDatabaseHelper().getWritableDatabase();
                database.beginTransaction();
                // A single statement copies template_id into template_name for every certItems
                // row, inside a transaction. A failure is logged and rolled back.
                String alterTableQuery = "UPDATE certItems SET template_name = template_id";
                database.execSQL(alterTableQuery);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Logger3.error(logTag, e);
                Logger3.logToUpgradeFileWithError(logTag, "Exception while modifying cert Data Table", e);
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
        }

    }

    /**
     * Method to migrate geo-location information from files to DB.
     */
    private void migrateProximityInfo() {
        // Exceptions are logged to both logs and not rethrown, so case 8 is still recorded after a
        // failure here.
        try {
            Logger3.debug(logTag, "Updating the Proximity info in DB from files");
            ManifestProcessor manifestProcessor = new ManifestProcessor();
            manifestProcessor.loadLocationParams();
        } catch (Exception e) {
            Logger3.error(logTag, e, "Error updating proximity info in DB.");
            Logger3.logToUpgradeFileWithError(logTag, "Error updating proximity info in DB.", e);
        }
    }

	/**
	 * Method to migrate Action Requests info from files to DB.
	 */
    private void migrateActionRequests() {
        // Exceptions are logged and not rethrown, so case 4 is still recorded after a failure
        // here.
        try {
            Logger3.debug(logTag, "Updating the Actions requests in DB from files");
            ManifestProcessor manifestProcessor = new ManifestProcessor();
            manifestProcessor.reloadManifests();

        } catch (Exception e) {
            Logger3.error(logTag, e);
            Logger3.logToUpgradeFileWithError(logTag, "Exceptions whule migrating Action Request", e);
        }

    }

    /**
     * Rewrites the stored Bluetooth address to upper case with colons. This happens only when
     * DeviceUtils.compareVersions returns 1 for the running version against the first installed
     * version. For example, "aa-bb-cc-dd-ee-ff" becomes "AA:BB:CC:DD:EE:FF".
     */
    public void fixBluetoothMacAddressFormat() {
        ControlApplication application = ControlApplication.getInstance();
        final PreferenceStore2 userDBPreference = application.getAccountService().getPreferenceStore();

        String bt = userDBPreference.getString("BluetoothMacAddress");
        String existingVersionString = DeviceUtils.getAppVersionName();
        final String firstInstallVersion = userDBPreference.getString("FIRST_AGENT_INSTALL_VERSION");
        //this value can be of format x.y(num) . just take the major part before ( -> x.y and store in oldVersion string
        String[] parts = firstInstallVersion.split("\\(");
        String oldVersionString = "";
        // Splitting on "(" keeps the part before any build suffix, so "4.2(15)" gives "4.2". A
        // value without "(" is kept whole.
        if(null != parts && parts.length > 0) {
        	oldVersionString = parts[0];
        }
        
        //if existing version is greater than old version
        if(DeviceUtils.isNotEmpty(existingVersionString) && DeviceUtils.isNotEmpty(oldVersionString)
        		&& 1 == DeviceUtils.compareVersions(existingVersionString, oldVersionString)) {
        	// An address without "-" is left as it is, even when it is in lower case.
        	if (DeviceUtils.isNotEmpty(bt) && bt.contains("-")) {
            	bt = bt.replace('-', ':');
            	bt = bt.toUpperCase();
            	userDBPreference.updateString("BluetoothMacAddress", bt);
            }
        }      
    }

    /**
     * Posts an upgrade notification when a VPN profile of the checked type exists but
     * VpnClientDetector reports the client as unsupported. Tapping it sends its action with
     * RequestId 9 to ActionIntentHandler through a pending intent with request code 1. Posting
     * under tag "MDM" and id 9 means a repeat call replaces the earlier notification instead of
     * adding another. FLAG_UPDATE_CURRENT likewise refreshes the extras of an existing pending
     * intent.
     */
    public void showCiscoAnyConnectUpgradeNotification() {
        ControlApplication application = ControlApplication
                .getInstance();
        if (VpnPolicy2
                .hasProfileOfType(VpnType.CISCO_ANYCONNECT)
                && !VpnClientDetector.isAnyConnectSupported()) {
            Logger3.info(logTag, "Cisco AC profile relevant but app not installed or updated");
            Intent upgradeIntent = new Intent(application, ActionIntentHandler.class);
            upgradeIntent
                    .setAction("CISCO_AC_UPGRADE_NOTIFICATION_CLICKED_INTENT");
            upgradeIntent.putExtra("RequestId",
                    9);
            NotificationManager notificationManager = (NotificationManager) application
                    .getSystemService("notification");
            PendingIntent pendingIntent = PendingIntentFactory
                    .createPendingIntent(application, 1,
                            upgradeIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            // The ticker and the content text use the same description string, and the
            // notification cancels itself when tapped.
            Notification upgradeNotification = new NotificationCompat.Builder(
                    application).setSmallIcon(ResourceIds.maas_notify)
                    .setTicker(application.getString(StringRes.cisco_ac_upgrade_desc))
                    .setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true)
                    .setContentTitle(application.getString(StringRes.cisco_ac_upgrade_title))
                    .setContentText(application.getString(StringRes.cisco_ac_upgrade_desc))
                    .setContentIntent(pendingIntent).build();
            NotificationHelper.notify(notificationManager,
                    "MDM",
                    9,
                    upgradeNotification);
        }
    }


	/**
	 * Sets the tag types of the media tags and adds the Others system tag
	 * to all docs
	 * */
	private void updateMediaTagsData() {
		Logger3.info(logTag, "Entering updateMediaTagsData");
		Logger3.logToUpgradeFile(logTag, "Entering updateMediaTagsData");
		final ControlApplication application = ControlApplication
				.getInstance();
		if (application != null) {
			SQLiteDatabase database = null;

			try {
				ManagerProvider appDataAccess = application
						.getAccountService();
				database = appDataAccess.getDatabaseHelper().getWritableDatabase();
				database.beginTransaction();

				//Updating the Existing TagTable with USER type
				final String user_tag = "USER";
				final String system_tag = "SYSTEM";
				ContentValues cv = new ContentValues();
				cv.put("tagType", user_tag);
				// TAG_FAV rows become USER and TAG_NEW rows become SYSTEM. Rows with other tag
				// names keep their tagType.
				database.update("mediatags", cv,
						"tagName = ?",
						new String[] { "TAG_FAV" });

				ContentValues cv1 = new ContentValues();
				cv1.put("tagType", system_tag);
				database.update("mediatags", cv1,
						"tagName = ?",
						new String[] { "TAG_NEW" });

				ItemRepository mediaProvider = application.getAccountService().getItemRepository();
				List<AppStoreItem> docs = mediaProvider
						.getItemsByKey("DATA");

				// One "Others" row of type SYSTEM is inserted for each DATA item, keyed by the
				// item's storeId.
				for (AppStoreItem doc : docs) {
					ContentValues systemTagCnt = new ContentValues();
					systemTagCnt.put("mediaId", doc.storeId);
					systemTagCnt.put("tagName",
							"Others");
					systemTagCnt.put("tagType", system_tag);
					database.insert("mediatags", null,
							systemTagCnt);
				}
				// All updates and inserts share one transaction, so any exception rolls back both
				// tag type changes and every inserted row.
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Logger3.error(logTag, e);
			} finally {
				if (database != null) {
					database.endTransaction();
				}
			}
		}
		Logger3.info(logTag, "Returning from updateMediaTagsData");
		Logger3.logToUpgradeFile(logTag, "Returning from updateMediaTagsData");
	}
	
	/**
	 * Method to migrate date/time fields in TEM data to GMT timezone
	 */
	private void convertTemDatesToUtc() {
		ControlApplication application = ControlApplication
				.getInstance();
		if (application != null) {
			SQLiteDatabase database = null;

			try {
				ManagerProvider appDataAccess = application
						.getAccountService();
				database = appDataAccess.getDatabaseHelper().getWritableDatabase();
				database.beginTransaction();
				
				// DATETIME(x, 'utc') treats x as local time and shifts it to UTC. On a device two
				// hours ahead of UTC, a stored 10:00:00 becomes 08:00:00. Both tables change in
				// one transaction, so a failure in the second statement also undoes the first.
				final String mobilecounterStarttimeUpdate  = "UPDATE mobilecounter SET starttime = DATETIME(starttime, 'utc')";
				database.execSQL(mobilecounterStarttimeUpdate);
				
				final String datausageDateUpdate = "UPDATE datausage SET starttime = DATETIME(starttime, 'utc'), endtime = DATETIME(endtime, 'utc')";
				database.execSQL(datausageDateUpdate);

				database.setTransactionSuccessful();
			} catch (Exception e) {
				Logger3.error(logTag, e);
			} finally {
				if (database != null) {
					database.endTransaction();
				}
			}
		}
	}
	
	/**
	 * Moves enterprise app files, and then document files, from the files directory into "apps/"
	 * and "docs/" subfolders. For each item whose bundleId path exists, the file with the same
	 * name in the files directory is copied into the subfolder. bundleId is then pointed at the
	 * copy, the copy's mode is set to 604, the item is saved, and the old file is deleted. Folders
	 * are created with mode 775 only when missing. A failing item is logged and the remaining
	 * items continue.
	 */
	public void migrateMediaFromFilesFolder() {
		Logger3.info(logTag, "About to Migrate files from files folder");
		Logger3.logToUpgradeFile(logTag, "About to Migrate files from files folder");
		final ControlApplication application = ControlApplication
				.getInstance();
		File fileDir = application.getFilesDir();

		final ItemRepository itemDao = application.getAccountService().getItemRepository();

		final List<AppStoreItem> entList = itemDao
				.getItemsByKey("ANDROID_ENTERPRISE_APP");
		
		if (entList != null && entList.size() > 0) {

			File fileDirNewPath = new File(application.getFilesDir() + "/apps/");
			if (!fileDirNewPath.exists()) {
				fileDirNewPath.mkdirs();
				OldCorporateMediaProvider.changeMode("775",
						fileDirNewPath.toString());
			}

			for (AppStoreItem appStoreItem : entList) {
				File apkFile = new File(appStoreItem.bundleId);
				if (apkFile.exists()) {
					String apkFileName = apkFile.getName();
					try {
						// The copy source is the files directory plus the file name, so only the
						// name part of bundleId is used for it.
						copyFile(fileDir, apkFileName, fileDirNewPath,
								apkFileName);
						// bundleId changes only after copyFile returns. A failed copy throws
						// first, so the item keeps its old path and its old file.
						appStoreItem.bundleId = fileDirNewPath
								+ "/" + apkFileName;
						OldCorporateMediaProvider.changeMode(
								"604",
								appStoreItem.bundleId.toString());
						itemDao.updateItem(appStoreItem);
						// Deletion comes last, so the old file stays if updateItem throws,
						// although bundleId has already changed on the in-memory item.
						apkFile.delete();
					} catch (Exception e) {
						Logger3.warn(logTag, e.getMessage());
					}
				}
			}	
		}else{
			Logger3.debug(logTag, "No Enterprise Apps found for Migration.");
		}
		// Documents follow the same steps under "docs/". This list is fetched after the apps pass,
		// whatever that pass's result.
		final List<AppStoreItem> docList = itemDao
				.getItemsByKey("DATA");
		
		if (docList != null && docList.size() > 0) {
			File fileDirNewPath = new File(application.getFilesDir() + "/docs/");
			if (!fileDirNewPath.exists()) {
				fileDirNewPath.mkdirs();
				OldCorporateMediaProvider.changeMode("775",
													fileDirNewPath.toString());
			}

			for (AppStoreItem appStoreItem : docList) {
				File docFile = new File(appStoreItem.bundleId);
				if (docFile.exists()) {
					String docFileName = docFile.getName();
					try {
					    copyFile(fileDir, docFileName, fileDirNewPath,
					            docFileName);
						appStoreItem.bundleId = fileDirNewPath + "/" + docFileName;
						OldCorporateMediaProvider.changeMode("604",
										appStoreItem.bundleId.toString());
						itemDao.updateItem(appStoreItem);
						docFile.delete();
					} catch (Exception e) {
						Logger3.warn(logTag, e.getMessage());
					}
				}
			}
		}else{
			Logger3.debug(logTag, "No Enterprise Docs found for migration.");
		}
		Logger3.info(logTag, "Returning from migrateMediaFromFilesFolder");
		Logger3.logToUpgradeFile(logTag, "Returning from migrateMediaFromFilesFolder");
	}

	/**
	 * Method to delete all the location records from the location store.
	 */
	private void clearLocationUploads() {
		// Empties the location item store, which is all that case 103 does.
		final ControlApplication app = ControlApplication.getInstance();
		final ItemStore locationStore = app.getAccountService().getItemStore();
		locationStore.clear();	
	}
	
	/**
	 * Returns true when the stored VERSION_CODE is not -1111111111 and is lower than the installed
	 * versionCode, or when RegistrationStatus holds any non-empty value. For example, stored 400
	 * with installed 410 gives true, while stored 410 with installed 410 and no RegistrationStatus
	 * gives false. It also caches the installed code in cachedVersionCode. Any exception, such as
	 * a failing package lookup, gives false.
	 */
	public boolean isAppDuringUpgrade() {
        boolean bRet = true;
        try {
            ControlApplication application = ControlApplication.getInstance();
            String packageName = application.getPackageName();
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(
                    packageName, 0);
            cachedVersionCode = packageInfo.versionCode;
            PreferenceStore2 userDBPref = application.getAccountService()
                    .getPreferenceStore();
            int versionCodeInDb = userDBPref
                    .getInt("VERSION_CODE");
            Logger3.info(logTag, "Version Code in DB:" + versionCodeInDb + " Current Version:" + cachedVersionCode);
            String registrationStatus = userDBPref
                    .getString("RegistrationStatus");
                    // A stored value of -1111111111 is excluded from the version comparison, so in
                    // that case only a non-empty RegistrationStatus can report an upgrade.
                    if (((versionCodeInDb != -1111111111) && (cachedVersionCode > versionCodeInDb))
                            || (DeviceUtils.isNotEmpty(registrationStatus))) {
                    	Logger3.logToUpgradeFile(logTag, "Version Code in DB:" + versionCodeInDb + " Current Version:" + cachedVersionCode);
                bRet = true;
            } else {
                bRet = false;
            }
        } catch (Exception e) {
           Logger3.warn(logTag, e, "Error checking app upgrade state.");
            bRet = false;
        }
        return bRet;
    }

    /**
     * Acts only when an upgrade is flagged and RegistrationStatus is non-empty. Status "1" maps to
     * service status "15", and any other value maps to "0". RegistrationStatus and
     * LAST_DATA_COLLECTION_INITIALIZE_TIME are then removed, and the policy state and item loader
     * are reset.
     */
    public  void resetRegistrationStatus(boolean appDuringUpgrade) {
        if (appDuringUpgrade) {
            ControlApplication application = ControlApplication
                    .getInstance();
            PreferenceStore2 userDBPref = application.getAccountService()
                    .getPreferenceStore();
            String registrationStatus = userDBPref
                    .getString("RegistrationStatus");
            if (DeviceUtils.isNotEmpty(registrationStatus)) {
                if ("1"
                        .equals(registrationStatus)) {
                    application.getStatusService().setStatus("15");
                } else {
                    application.getStatusService().setStatus("0");
                }
                // Removing RegistrationStatus means a later isAppDuringUpgrade no longer counts it
                // toward an upgrade.
                userDBPref
                        .removeKey("RegistrationStatus");
                userDBPref.removeKey("LAST_DATA_COLLECTION_INITIALIZE_TIME");
                //reset registration and data collection
                KnownPackageIds profileRepository = application.getProfileRepository();
                profileRepository.resetPolicyState();
                profileRepository.resetItemLoader();
            }
        }
    }

    /**
     * Applies post-upgrade refreshes and then stores the installed version code. The old
     * SelectiveWipe flag is checked on every call, upgrade or not. The upgrade-only steps start
     * the heartbeat and email policy services, convert the auth pin time, save and refresh
     * microphone state, cancel the calendar alarm, reset the data collection time and notify
     * PackageEventHandler. Any exception is logged and ends the method before VERSION_CODE is
     * written.
     */
    public void refreshDeviceOnAppUpgrade(boolean appDuringUpgrade) {
    	Logger3.info(logTag, "Entering refreshDeviceOnAppUpgrade");
        try {
            ControlApplication application = ControlApplication
                    .getInstance();
            // Zero means isAppDuringUpgrade has not cached the code, so the package helper
            // supplies it.
            if (cachedVersionCode == 0) {
            	cachedVersionCode = application.getPackageHelper().getPackageInfo(application.getPackageName()).versionCode;
            }
            PreferenceStore2 userDBPref = application.getAccountService()
                    .getPreferenceStore();
            int selectiveWipeStatus = userDBPref.getInt("SelectiveWipe");
        	// A SelectiveWipe value of 1 becomes SELECTIVE_WIPE_REASON ADMIN_ACTION. The old key
        	// is removed and ChangeNotifier.disableAll runs, so this conversion happens once.
        	if (selectiveWipeStatus == 1) {
        		Logger3.debug(logTag, "Migrating Pre 4.2 Selective wipe status");
        		userDBPref.updateString("SELECTIVE_WIPE_REASON",
                        SelectiveWipeReasons.ADMIN_ACTION.toString());
        		userDBPref.removeKey("SelectiveWipe");
        		ChangeNotifier.disableAll();
        	}
            if (appDuringUpgrade) {
                Logger3.info(logTag, "APP during app upgrade state");
                Logger3.logToUpgradeFile(logTag, "APP during app upgrade state");
                
                Logger3.info(logTag, "Heartbeat called on upgrade");
            	Logger3.logToUpgradeFile(logTag, "Heartbeat called on upgrade");
                Intent heartbeatIntent = new Intent(application,
                				HeartbeatIntentHandler.class);
                heartbeatIntent.setAction("HEARTBEAT_IN_NW_INENT");
                IntentLauncher.startServiceSafely(application, heartbeatIntent);
               
              //send the updated secure email domain info if enabled
                if (application.getStatusService().isEnabled()){
                    // The host name is refreshed only when the status service reports enabled. The
                    // email intent below is sent either way.
                    userDBPref.updateString("SecureEmail.hostName", application.getProfileProvider().getEmailSettings().getIdCertMail());
                }
                Intent emailIntent = new Intent(application,
    					EmailClientsIntentHandler.class);
    			emailIntent.setAction("SECURE_EMAIL_POLICY_UPDATE_ON_UPGRADE");
    			IntentLauncher.startServiceSafely(application, emailIntent);
    			convertAuthPinRegisteredTime();
    			// storeMicrophoneState runs before refreshMicrophoneState, so the saved flag
    			// reflects the state before the refresh.
    			storeMicrophoneState();
    			refreshMicrophoneState();
                Intent alarmReceiverIntent = new Intent("com.zalrenex.maas360.providers.calendar.SCHEDULE_ALARM");
                alarmReceiverIntent.setClass(application, CalendarReceiver.class);
                // FLAG_NO_CREATE asks only for an existing matching broadcast, so no new pending
                // intent is created just to cancel the calendar alarm.
                PendingIntent sender = PendingIntentFactory.createBroadcastIntent(application, 0, alarmReceiverIntent,
                        PendingIntent.FLAG_NO_CREATE);
                IntentLauncher.cancelIntent(application, sender);
				Logger3.info(logTag, " Reset Data Collection Time on upgrade");
				application.getReportService().resetDataCollectionTime();
				PackageEventHandler.getInstance().onAppUpgraded(application.getPackageName());
            }
            
            // Written last, and only when nothing above threw. A failed refresh therefore leaves
            // the old code, and the next isAppDuringUpgrade call can still report an upgrade.
            userDBPref.putInt("VERSION_CODE", cachedVersionCode);

        } catch (Exception e) {
           Logger3.warn(logTag, e, "Error in refreshing device on upgrade");
        }

    }
    
    /**
     * Sets SET_FULL_REFRESH_INTENT_FLAG to false and cancels the FULL_REFRESH_INTENT pending
     * intent for DeviceAttributeIntentHandler with request code 0. It then calls
     * DeviceUtils.scheduleFullRefreshIntent, so the refresh is cancelled and scheduled again
     * during the upgrade step.
     */
    private void clearFullRefreshIntent() {
        ControlApplication application = ControlApplication
        .getInstance();        
        ManagerProvider dataAccess = application.getAccountService();
        final PreferenceStore2 userDBPref = dataAccess.getPreferenceStore();
        userDBPref.updateBoolean("SET_FULL_REFRESH_INTENT_FLAG", false);
        Intent fullRefreshIntent = new Intent(application,
        	DeviceAttributeIntentHandler.class);
        fullRefreshIntent.setAction("FULL_REFRESH_INTENT");
        PendingIntent pendingIntent = PendingIntentFactory.createPendingIntent(application, 0,
        	fullRefreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (null != pendingIntent) {
        	IntentLauncher.cancelIntent(application, pendingIntent);
        }
        DeviceUtils.scheduleFullRefreshIntent();
    }
    /**Info:changing the auth pin registered time format as long
     * */
    private void convertAuthPinRegisteredTime() {
    	// Moves the auth pin registered time from a formatted string key to a long key. The old
    	// string is parsed with the MEDIUM date and time format in the English locale; on success
    	// its getTime milliseconds are stored, and on a ParseException the current time is stored
    	// instead. Both paths remove the old key, so the conversion runs at most once. Nothing
    	// happens when the old key is absent.
    	final ControlApplication application = ControlApplication.getInstance();
    	final ManagerProvider appDataAccess = application.getAccountService();
    	final PreferenceStore2 userPreferenceStore = appDataAccess.getPreferenceStore();
    	if(userPreferenceStore.contains(ContainerPrefKeys.authPinRegisteredTime)) {
    		final String registeredData = userPreferenceStore.getString(ContainerPrefKeys.authPinRegisteredTime);
    		final DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH);
    		try {
    			//converting the existing data to time in long and writting back as part of separate key.
				final Date prevTime = formatter.parse(registeredData);
				userPreferenceStore.putLong(ContainerPrefKeys.authPinRegisteredTimeNew, prevTime.getTime());
				userPreferenceStore.removeKey(ContainerPrefKeys.authPinRegisteredTime);
			} catch (ParseException e) {
				Logger3.error(logTag, "Parsing for existing registered date failed: ", registeredData);
				Logger3.error("Parsing for existing registered date failed: " + registeredData);
				//If the parsing fails then updating the current time.
				userPreferenceStore.putLong(ContainerPrefKeys.authPinRegisteredTimeNew, System.currentTimeMillis());
				userPreferenceStore.removeKey(ContainerPrefKeys.authPinRegisteredTime);
				Logger3.info(logTag, "Container auth pin updated as current time");
				Logger3.error("Container auth pin updated as current time");
			}
    	}
		
	}

	/**This function is for checking the state of microphone and updating it to the preference db
	 * only for the first time.
	 * if microphone is already enabled we are not touching it
	 * */
    private void storeMicrophoneState() {
    	// The preference is written only as true. A microphone found disabled leaves it unset, so
    	// the check repeats on the next upgrade; once it is true, this method does not change it.
    	final boolean isMicEnabledWritten = DeviceUtils.getBooleanPreference("deviceSettings.isMicrophoneEnabled"); 
    	if(!isMicEnabledWritten) {
    		final ControlApplication application = ControlApplication.getInstance();
    		final  PolicyUiController deviceRegistry = application.getDeviceRegistry();
    		final boolean isMicEnabled = deviceRegistry.isMicrophoneEnabled();
    		Logger3.info(logTag, "Microphone: ",  (isMicEnabled ? "enabled" : "disabled"));
    		Logger3.error( "Microphone: " + (isMicEnabled ? "enabled" : "disabled"));
    		if(isMicEnabled){
    			//Writing to preference dao only if microphone is enabled.
    			DeviceUtils.saveBooleanPreference("deviceSettings.isMicrophoneEnabled", true);
    		}
    	} else {
    		Logger3.info(logTag, "Microphone is enabled on previous upgrade, so not changing the state");
    		Logger3.error("Microphone is enabled on previous upgrade, so not changing the state");
    	}
    	
	}
    /**This function is for refreshing the state of microphone upon upgrade
     * 
     * */
    private void refreshMicrophoneState() {
			final ControlApplication application = ControlApplication
					.getInstance();
			final PolicyUiController deviceRegistry = application
					.getDeviceRegistry();
			deviceRegistry.refreshMicrophoneState();
	}

    /**
     * Sends C2DM_SENDER_CHANGE_INTENT to the registration handler through
     * IntentLauncher.startServiceSafely. This is the whole body of case 7.
     */
    private void enforceGcmRegistration() {
        Logger3.info(logTag, "Entering enforceGCMRegistration");
        ControlApplication application = ControlApplication.getInstance();
        Intent intent = new Intent(application, RegistrationIntentHandler.class);
        intent.setAction("C2DM_SENDER_CHANGE_INTENT");
        IntentLauncher.startServiceSafely(application, intent);
    }

    /**
     * Function to handle sqlite to sqlcipher data migration The returned value of the check can be used to decide whether to migrate DB at all or not.
     * 
     * @return true if DB upgrade required else return false
     * 
     */

    public boolean isSqliteToSqlCipherMigrationRequired() {
        // Drives the state kept under MIGRATION_STATUS. COMPLETE returns false without further
        // work, and INPROGRESS restarts DataMigrationManager and returns true. Any other value
        // probes the database. If the helper opens it, the status becomes COMPLETE and the method
        // returns false. If opening throws SQLiteException, the status becomes INPROGRESS with
        // progress 0, the migration starts, and the method returns true. Any other exception is
        // logged and gives false.
        ControlApplication controlApplication = ControlApplication.getInstance();
        boolean iSSQliteDbUpgradeRequired = false;
        try {
            MigrationPreferences preferences = MigrationPreferences.getInstance(controlApplication);
            if (preferences != null
                    && !preferences.getString("MIGRATION_STATUS").equals("MIGRATION_STATUS_COMPLETE")) {
                if (!preferences.getString("MIGRATION_STATUS").equals("MIGRATION_STATUS_INPROGRESS")) {
                    // we need to do the check for migrating data.
                    SQLiteDatabase sqLiteDatabase = null;
                    try {
                    	Logger3.info(logTag, "try opening db ");
                        // The probe opens ControlAgent.db at schema version 113 through
                        // net.sqlcipher. A SQLiteException here is what selects the migration
                        // branch.
                        ControlAgentDatabase databaseHelper = new ControlAgentDatabase(controlApplication, "ControlAgent.db", null, 113);
                        sqLiteDatabase = databaseHelper.getWritableDatabase();
                        iSSQliteDbUpgradeRequired = false;
                    }
                    catch (SQLiteException e) {
                    	Logger3.warn(logTag, e, "SQLiteException db ");
                    	Logger3.logToUpgradeFileWithError(logTag, "This is expected once. SQLiteException db ", e);
                        // this means the sqlite db is still present in system and sqlcipher db could not be opened.
                        iSSQliteDbUpgradeRequired = true;
                    }
                    finally {
                        if (sqLiteDatabase != null) {
                            sqLiteDatabase.close();
                        }
                    }
                    if (iSSQliteDbUpgradeRequired) {
                        Logger3.info(logTag, "need to migrate data ");
                        Logger3.logToUpgradeFile(logTag, "need to migrate data ");

                        // INPROGRESS is stored before the task starts, so if the process stops
                        // mid-migration, the next call takes the INPROGRESS branch and starts the
                        // task again.
                        preferences.putString("MIGRATION_STATUS", "MIGRATION_STATUS_INPROGRESS");
                        preferences.putInt("MIGRATION_PROGRESS_PERCENTAGE", 0);
                        DataMigrationManager dataMigrationTask = new DataMigrationManager();
                        Logger3.logToUpgradeFile(logTag, "Migration Status not in Progress. Starting Data Migration Task");
                        dataMigrationTask.startDataMigration();
                        iSSQliteDbUpgradeRequired = true;
                    }
                    else {
                        preferences.putString("MIGRATION_STATUS", "MIGRATION_STATUS_COMPLETE");
                        iSSQliteDbUpgradeRequired = false;
                    }
                }
                else if (preferences.getString("MIGRATION_STATUS").equals("MIGRATION_STATUS_INPROGRESS")) {
                    Logger3.logToUpgradeFile(logTag, "Migration Status in Progress. Starting Data Migration Task");
                    DataMigrationManager dataMigrationTask = new DataMigrationManager();
                    dataMigrationTask.startDataMigration();
                    iSSQliteDbUpgradeRequired = true;
                }
            }
        }
        catch (final Exception e) {
            Logger3.error(logTag, e, "Exception during data migration");
            Logger3.logToUpgradeFileWithError(logTag, "Exception during data migration", e);
            iSSQliteDbUpgradeRequired = false;
        }
        if (iSSQliteDbUpgradeRequired) {
            Logger3.logToUpgradeFile(logTag, "Returning from isSqliteToSqlCipherMigrationRequired, return value: " + iSSQliteDbUpgradeRequired);
        }
        Logger3.info(logTag, "Returning from isSqliteToSqlCipherMigrationRequired, return value: " + iSSQliteDbUpgradeRequired);
        return iSSQliteDbUpgradeRequired;
    }

    /**
     * Sends a message to the splash screen to refresh it
     */
    public static void refreshSplashActivity() {
        // Sends message code 100 only when the current UI handler's getName2 equals the
        // SplashActivity class name. With no handler, or with another screen, nothing is sent.
        final UIHandler handler = ControlApplication.getInstance().getUiHandler();
        if (handler != null
                && handler.getName2().equals(SplashActivity.class.getName())) {
            Logger3.debug(logTag, "Sending a message to refresh splash activity");
            handler.sendMessage(Message.obtain(handler,
                    100));
        }
    }

    /**
     * Removes the legacy docs databases, including their -shm and -wal side files. It then removes
     * each docs folder under files together with the zip beside it, then the matching download
     * entries, and finally sets DOCS_510_UPGRADE_COMPLETE. Each folder has its own try block, so
     * an IOException for one folder is logged and the others are still removed. File.delete
     * results are ignored, so the completion flag is set even if some deletions failed.
     */
    public static void deleteLegacyDocsData() {
        ControlApplication controlApplication = ControlApplication.getInstance();
        Logger3.info(logTag, "Start: Docs Upgrade code finished");
        Logger3.logToUpgradeFile(logTag, "Start: Docs Upgrade code finished");
        // File.delete returns false for a missing file without throwing, so absent databases are
        // skipped silently.
        controlApplication.getDatabasePath("MaaS_DocStore.db").delete();
        controlApplication.getDatabasePath("MaaS_DocStore.db-shm").delete();
        controlApplication.getDatabasePath("MaaS_DocStore.db-wal").delete();
        controlApplication.getDatabasePath("_uploads.db").delete();
        controlApplication.getDatabasePath("_docsync.db").delete();
        controlApplication.getDatabasePath("downloads_backup.db").delete();
        Logger3.info(logTag, "Deleted Docs Databases from Control Agent");
        Logger3.logToUpgradeFile(logTag, "Deleted Docs Databases from Control Agent");
        try {
            final File file = new File(
            		controlApplication.getFilesDir(), "docs");
            final File backupfile = new File(
                    controlApplication.getFilesDir(), file.getName()
                            + ".zip");
            backupfile.delete();
            FileUtils3.deleteRecursively(file);
        } catch (IOException e1) {
            Logger3.error(logTag, e1);
        }

        try {
            final File file = new File(
                    controlApplication.getFilesDir(), "sharepoint");
            final File backupfile = new File(
                    controlApplication.getFilesDir(), file.getName()
                            + ".zip");
            backupfile.delete();
            FileUtils3.deleteRecursively(file);
        } catch (IOException e1) {
            Logger3.error(logTag, e1);
        }
        try {
            final File file = new File(
                    controlApplication.getFilesDir(), "user_sync");
            final File backupfile = new File(
                    controlApplication.getFilesDir(), file.getName()
                            + ".zip");
            backupfile.delete();
            FileUtils3.deleteRecursively(file);
        } catch (IOException e1) {
            Logger3.error(logTag, e1);
        }

        try {
            final File file = new File(
                    controlApplication.getFilesDir(), "windows_file_share");
            final File backupfile = new File(
                    controlApplication.getFilesDir(), file.getName()
                            + ".zip");
            backupfile.delete();
            FileUtils3.deleteRecursively(file);
        } catch (IOException e1) {
            Logger3.error(logTag, e1);
        }
        try {
            final File file = new File(
                    controlApplication.getFilesDir(), "box");
            final File backupfile = new File(
                    controlApplication.getFilesDir(), file.getName()
                            + ".zip");
            backupfile.delete();
            FileUtils3.deleteRecursively(file);
        } catch (IOException e1) {
            Logger3.error(logTag, e1);
        }
        try {
            final File file = new File(
                    controlApplication.getFilesDir(), "local_docs");
            final File backupfile = new File(
                    controlApplication.getFilesDir(), file.getName()
                            + ".zip");
            backupfile.delete();
            FileUtils3.deleteRecursively(file);
        } catch (IOException e1) {
            Logger3.error(logTag, e1);
        }

        try {
            // This folder's zip is named maas_corp_docs.zip, not the folder name plus ".zip".
            final File file = new File(
                    controlApplication.getFilesDir(), "download_manager/maas_distributed_docs");
            final File backupfile = new File(
                    controlApplication.getFilesDir(), "maas_corp_docs.zip");
            backupfile.delete();
            FileUtils3.deleteRecursively(file);
        } catch (IOException e1) {
            Logger3.error(logTag, e1);
        }
        
        try {
            final File file = new File(
                    controlApplication.getFilesDir(), "emailAttachments");
            final File backupfile = new File(
                    controlApplication.getFilesDir(), file.getName()
                            + ".zip");
            backupfile.delete();
            FileUtils3.deleteRecursively(file);
        } catch (IOException e1) {
            Logger3.error(logTag, e1);
        }

        Logger3.info(logTag, "Deleted Various Docs Directories from Control Agent");
        Logger3.logToUpgradeFile(logTag, "Deleted Various Docs Directories from Control Agent");

        // Runs after the files are gone and removes download entries by source tag.
        deleteDocsDownloadEntries(controlApplication);
        
        // mark the docs upgrade as complete
        final PreferenceStore2 userDBPref = controlApplication.getAccountService().getPreferenceStore();
        userDBPref.updateBoolean(
                "DOCS_510_UPGRADE_COMPLETE", true);
    }

	/**
	 * This Method to delete all the Legacy Corp Data from Corp Media Table.
	 */
	public static void deleteLegacyCorpDocsData(ControlApplication controlApplication) {
			Logger3
					.info(logTag, "Deleting Legacy Corp Docs Data from Corp Media Table");
			Logger3
					.logToUpgradeFile(logTag, "Deleting Legacy Corp Docs Data from Corp Media Table");
			
			// Binder.clearCallingIdentity makes resetItems run under this process's identity
			// instead of an incoming IPC caller's. The finally restores the caller's identity even
			// when resetItems throws. Exceptions are logged at info level.
			final long identity = Binder.clearCallingIdentity();
			try {
				final ItemRepository mediaDao = controlApplication
						.getAccountService().getItemRepository();
				mediaDao.resetItems();
			} catch (Exception e) {
				Logger3.info(logTag, e, "Exception while deleting Legacy Corp Docs Data");
			} finally {
				Binder.restoreCallingIdentity(identity);
			}
		}

	private static void deleteDocsDownloadEntries(ControlApplication controlApplication) {
		/*
		 * The Below Portion of the Code is to remove all the Download Manager
		 * Entries for various Docs Repos
		 */
		final long identity = Binder.clearCallingIdentity();
		Logger3.info(logTag, "Deleting Docs Download Manager entries from Control Agent");
		Logger3.logToUpgradeFile(logTag, "Deleting Docs Download Manager entries from Control Agent");

		try {
			final ContentResolver contentResolver = controlApplication
					.getContentResolver();
			// The six placeholders match the six tags, so the selection and its argument array
			// must change together.
			contentResolver.delete(DownloadManagerService.CONTENT_URI, "SOURCE_TAG IN ( ?, ? , ? , ? , ? , ?)",
					new String[] { "CorporateMedia-Docs", "USER_SYNC",
							"SpSoapServiceProcessor", "BN", "LOCAL_DOCS", "WFS" });
		} catch (Exception e) {
			Logger3.info(logTag, e,
					"Exception while deleting Entries from Downlaod Manager ");
		} finally {
			Binder.restoreCallingIdentity(identity);
		}

	}

	/**
	 * Deletes all entries of the email attachment table and drops it.
	 */
	public static void deleteEmailAttachmentTable(ControlApplication controlApplication) {
		
		Logger3.info(logTag, "Deleting Email Attachment table and entries from Control Agent");
		Logger3.logToUpgradeFile(logTag, "Deleting Email Attachment table and entries from Control Agent");

		// Uses its own ControlAgentDatabase helper, deletes every downloaded_docs row, drops the
		// table in one transaction, and closes the database afterwards. A missing table makes the
		// first statement throw; the error is logged and the transaction rolled back.
		ControlAgentDatabase databaseHelper = new ControlAgentDatabase(
				controlApplication);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		if (db != null) {
			try {
				db.beginTransaction();
				Logger3.info(logTag, "Deleting all entries from EMA table");
				Logger3.logToUpgradeFile(logTag, "Deleting all entries from EMA table ");
				final String dropEmaData = "DELETE FROM downloaded_docs";
				db.execSQL(dropEmaData);

				Logger3.info(logTag, "Dropping EMA table");
				Logger3.logToUpgradeFile(logTag, "Dropping EMA table");
				final String dropTableQuery = "DROP TABLE downloaded_docs";
				db.execSQL(dropTableQuery);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger3.error(logTag, e, "Exception deleting EMA table");
				Logger3.logToUpgradeFileWithError(logTag, "Exception deleting EMA table", e);
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}
	}

    /**
     * Removes the Talratia license data from the user preferences.
     */
    private void clearTalratiaLicense(ControlApplication application) {

        // Removes VendorId, ClientId and TalratiaKey from the user profile. This is the license
        // clean-up run by case 107.
        PreferenceStore2 userDBPref = application.getAccountService().getPreferenceStore();
        userDBPref.removeKey("VendorId");
        userDBPref.removeKey("ClientId");
        userDBPref.removeKey("TalratiaKey");
    }
    
    /**
     * Delete all ios WebClips.
     */
    private void deleteWebClips(ControlApplication application) {
        // Removes each IOS_WEB_CLIP item by storeId and logs its title. An empty list removes
        // nothing.
        ItemRepository mediaDao = application.getAccountService().getItemRepository();
        final List<AppStoreItem> webClipList = mediaDao.getItemsByKey("IOS_WEB_CLIP");
        for (AppStoreItem item : webClipList) {
            mediaDao.removeByKey(item.storeId);
            Logger3.info(logTag, " Deleted Corporate Media for media id "+item.storeId+" display name "+item.title);
        }
    }
	
    /**
     * Reapplies the stored passcode policy only when both the policy set and its security policy
     * exist; otherwise nothing changes.
     */
    private void reapplyPasscodePolicy(ControlApplication application) {
        PolicyUiController deviceRegistry = application.getDeviceRegistry();
        DevicePolicies policySet = deviceRegistry.getPolicySet();

        if (policySet != null) {
            DevicePasscodePolicy policy = policySet.getSecurityPolicy();
            if (policy != null) {
                deviceRegistry.applyPasscodePolicy(policy);
            }
        }

    }

}
