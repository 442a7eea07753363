/*
 * Runs a data migration on a background thread in three resumable stages, each gated by the stored
 * MIGRATION_PROGRESS_PERCENTAGE value: database upgrade at 0 (records 20), moving app and document
 * files at 20 (records 60), and launcher refresh at 60 (records 100). Because each stage checks
 * and then advances that stored value, a later run skips stages an earlier run already finished.
 * onPreExecute and onPostExecute bracket the work by setting and clearing the manager's inProgress
 * flag. When the value reaches 100, or when an exception escapes the stages, the status is set to
 * complete, the progress key is removed and the UI launch intent is sent.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.provider.OldCorporateMediaProvider;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

class DataMigrationTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Supplies the TAG for every log line and holds the inProgress flag that this task sets before
     * the work and clears after it.
     */
    final DataMigrationManager manager;

    public DataMigrationTask(DataMigrationManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The try keeps a logging failure from skipping the inProgress reset below, which would
        // otherwise stay true.
        try {
            // doInBackground returns false only when an exception escaped the stages, so the exit
            // is logged only for a failed run.
            if (result == null || !result) {
                Logger3.debug(this.manager.TAG, "exiting Async data migration task");
            }
        } catch (Exception e) {
            Logger3.error(this.manager.TAG, e);
        }
        this.manager.inProgress = false;
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs before doInBackground starts, so the flag is already true for the
        // whole background run.
        manager.inProgress = true;
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean status = true;
        ControlApplication context = ControlApplication.getInstance();

        // Declared outside the try so the catch can tell whether getInstance succeeded; it stays
        // null if that call threw.
        MigrationPreferences migrationPreferences = null;
        try {

            migrationPreferences = MigrationPreferences.getInstance(context);
            long startTime = System.currentTimeMillis();
            Logger3.info(this.manager.TAG, "starting the migration process");
            Logger3.info(this.manager.TAG,
                    "Migration progress status" + migrationPreferences.getInt("MIGRATION_PROGRESS_PERCENTAGE"));

            Logger3.logToUpgradeFile(this.manager.TAG, "starting the migration process");
            Logger3.logToUpgradeFile(this.manager.TAG,
                    "Migration progress status" + migrationPreferences.getInt("MIGRATION_PROGRESS_PERCENTAGE"));

            // True only when stage 0 ran and resolveKey asked for the DataMigrator steps; those
            // steps already registered services, so services are registered here only otherwise,
            // including when stage 0 was skipped on a resumed run.
            boolean isKeyResolutionRequired = upgradeDatabasesIfNeeded(migrationPreferences);
            Logger3.info(this.manager.TAG, "Migration 20% complete");
            Logger3.logToUpgradeFile(this.manager.TAG, "Migration 20% complete");

            if(!isKeyResolutionRequired) {
                Logger3.logToUpgradeFile(manager.TAG, "Initializing Container Context in Migration Task");
                context.registerServices();
            }

            Logger3.logToUpgradeFile(this.manager.TAG, "Moving apps and docs and encrypting them");
            migrateAppsAndDocs(migrationPreferences);

            context.initialize();
            ContainerAuthManager.scheduleSessionInit();

            Logger3.info(this.manager.TAG, "Migration 60% complete");
            Logger3.logToUpgradeFile(this.manager.TAG, "Migration 60% complete");

            Logger3.logToUpgradeFile(this.manager.TAG, "Evaluating Launcher UI complete");
            updateLauncher(migrationPreferences);

            Logger3.logToUpgradeFile(this.manager.TAG, "Migration 100% complete");
            Logger3.info(this.manager.TAG, "Migration 100% complete");

            // Reaches 100 only if all three stages finished in this or an earlier run. If
            // migrateAppsAndDocs caught its own exception, the value stays 20, updateLauncher is
            // skipped, this block is not entered and the task still returns true, leaving the key
            // for the next run.
            if(migrationPreferences.getInt("MIGRATION_PROGRESS_PERCENTAGE") == 100) {
                migrationPreferences.putString("MIGRATION_STATUS", "MIGRATION_STATUS_COMPLETE");
                migrationPreferences.remove("MIGRATION_PROGRESS_PERCENTAGE");
                Logger3.logToUpgradeFile(manager.TAG, "Delete MIGRATION_PROGRESS_PERCENTAGE as 100% migration completed");

                Intent launchIntent = new Intent(context, ControlAgentIntentHandler.class);
                launchIntent.setAction("LAUNCH_UI");
                IntentLauncher.startServiceSafely(context, launchIntent);
            }

            logTiming("Data Migration " , startTime);
        } catch (Exception e) {
            // Even on failure the status is set to complete and the progress key removed, so no
            // later run resumes a stage; the UI is launched just as on success.
            status = false;
            Logger3.error(this.manager.TAG, e, "Exception during migration");
            Logger3.logToUpgradeFileWithError(this.manager.TAG, "Exception during migration", e);
            // Null when MigrationPreferences.getInstance itself threw.
            if(migrationPreferences != null) {
                migrationPreferences.putString("MIGRATION_STATUS", "MIGRATION_STATUS_COMPLETE");
                migrationPreferences.remove("MIGRATION_PROGRESS_PERCENTAGE");
                Logger3.logToUpgradeFile(manager.TAG, "Delete MIGRATION_PROGRESS_PERCENTAGE due to an exception");
            }

            Intent launchIntent = new Intent(context, ControlAgentIntentHandler.class);
            launchIntent.setAction("LAUNCH_UI");
            IntentLauncher.startServiceSafely(context, launchIntent);
        }

        return status;
    }

    private boolean upgradeDatabasesIfNeeded(MigrationPreferences migrationPreferences) {
        ControlApplication context = ControlApplication.getInstance();
        // Stage 0 only; for any other stored value the method does nothing and returns false.
        if (migrationPreferences.getInt("MIGRATION_PROGRESS_PERCENTAGE") == 0) {
            boolean isKeyResolutionRequired = false;
            // Opens the main agent database at schema version 113; refreshDatabase runs the
            // upgrade, and resolveKey's result decides whether the DataMigrator steps below run.
            ControlAgentDatabase database = new ControlAgentDatabase(
                    context,
                    "ControlAgent.db",
                    null,
                    113);
            Logger3.info(this.manager.TAG, "Upgrade Database called");
            Logger3.logToUpgradeFile(this.manager.TAG, "Upgrade Database called. This is the Sql cipher upgrade.");
            database.refreshDatabase();
            isKeyResolutionRequired = database.resolveKey();
            if (database != null) {
                database.close();
            }

            context.clearAccountService();

            Logger3.info(manager.TAG, "encryptDatabase, isDbUpgradeRequired = " + isKeyResolutionRequired);
            Logger3.logToUpgradeFile(this.manager.TAG, "encryptDatabase, isDbUpgradeRequired = " + isKeyResolutionRequired);

            if(isKeyResolutionRequired) {
                DataMigrator utils = DataMigrator.getInstance();

                Logger3.info(this.manager.TAG, "utils.isSqlCipherMigrationRequired()" + utils.isSqlCipherMigrationRequired());
                Logger3.logToUpgradeFile(this.manager.TAG, "utils.isSqlCipherMigrationRequired() = " + isKeyResolutionRequired);
                // The 356-to-400 step runs only when DataMigrator reports it is needed, while
                // migrateDataForNewSchema2 runs whenever key resolution was required, after
                // services are registered.
                if(utils.isSqlCipherMigrationRequired()) {
                    utils.migrateDataFor356To400Migration();
                }
                context.registerServices();

                utils.migrateDataForNewSchema2();
            }
            // The document store database is refreshed on every stage-0 run, whatever resolveKey
            // returned.
            ControlAgentDatabase docsDatabase = new ControlAgentDatabase(
                    context,
                    "MaaS_DocStore.db",
                    null,
                    3);
            Logger3.info(this.manager.TAG, "Upgrade Database called for docs DB");
            Logger3.logToUpgradeFile(this.manager.TAG, "Upgrade Database called. This is the Sql cipher upgrade for docs.");
            docsDatabase.refreshDatabase();
            if (docsDatabase != null) {
                docsDatabase.close();
            }
            // Written only after both databases finish, so an exception above never advances the
            // stage.
            migrationPreferences.putInt("MIGRATION_PROGRESS_PERCENTAGE", 20);
            return isKeyResolutionRequired;
        }
        return false;
    }

    private void migrateAppsAndDocs(MigrationPreferences migrationPreferences){
        ControlApplication context = ControlApplication.getInstance();
        // Stage 20 only. Any exception inside is caught at the end, which leaves the value at 20
        // and keeps updateLauncher from running.
        if (migrationPreferences.getInt("MIGRATION_PROGRESS_PERCENTAGE") == 20) {
            try {

                context.clearAccountService();
                File OldCorporateAppDir = new File(context.getFilesDir() + "/apps");
                // The shared apps directory gets mode 775 only when this run creates it.
                if (!OldCorporateAppDir.exists()) {
                    OldCorporateAppDir.mkdirs();
                    OldCorporateMediaProvider.changeMode("775", OldCorporateAppDir.toString());
                }
                ItemRepository store = context.getAccountService().getDeviceDao();

                List<AppStoreItem> appsList = store.getItemsByKey(
                        "ANDROID_ENTERPRISE_APP");
                if (appsList != null && appsList.size() > 0) {
                    for (AppStoreItem appItem : appsList) {
                        File maas360appdirectory = new File(context.getFilesDir()
                                + "/apps/" + appItem.storeId + "/");
                        // An existing per-item directory marks the item as handled and it is
                        // skipped; since the directory is created before the copy, an item whose
                        // copy fails is also skipped on later runs.
                        if (!maas360appdirectory.exists()) {
                            maas360appdirectory.mkdirs();
                            OldCorporateMediaProvider
                                    .changeMode("775",
                                            maas360appdirectory.toString());
                            File oldLoc = new File(appItem.bundleId);
                            if (oldLoc.exists()) {
                                String sourceapkname = oldLoc.getName();
                                try {
                                    // The copy source is the file with the old file's name under
                                    // the shared apps directory; bundleId then points at the new
                                    // path, such as files/apps/42/app.apk, which is set to mode
                                    // 604 before the item is saved and the old file deleted.
                                    copyFile(OldCorporateAppDir, sourceapkname,
                                            maas360appdirectory, sourceapkname);
                                    appItem.bundleId = maas360appdirectory
                                            + "/" + sourceapkname;
                                    OldCorporateMediaProvider.changeMode("604",
                                            appItem.bundleId.toString());
                                    store.updateItem(appItem);
                                    oldLoc.delete();
                                } catch (Exception e) {
                                    Logger3.logToUpgradeFile(this.manager.TAG,
                                            e.getMessage());
                                }
                            }
                        }
                    }
                } else {
                    Logger3.debug(this.manager.TAG, "No Enterprise Apps found for Migration.");
                }

                List<AppStoreItem> appFolders = store.getItemsByKey("DATA");
                if (appFolders != null && appFolders.size() > 0) {
                    File OldCorporateDocDir = new File(context.getFilesDir()  + "/docs");
                    for (AppStoreItem app : appFolders) {
                        // Unlike the app loop, a failure for one document is not caught per item:
                        // it ends the loop and the whole stage at the outer catch.
                        File dataDirectory = new File(context.getFilesDir() + "/docs/" + app.storeId + "/");
                        if (!dataDirectory.exists()) {
                            dataDirectory.mkdirs();
                            OldCorporateMediaProvider.changeMode("775", dataDirectory.toString());
                            File oldloc = new File(app.bundleId);
                            String sourcedocsname = oldloc.getName();
                            // The new path is stored on the item whether or not the old file
                            // exists; both branches below save it.
                            app.bundleId = dataDirectory + "/" + sourcedocsname;
                            //getting the processingMode variable value set
                            ProcessingMode mode = ProcessingMode.NONE;
                            // Example: with isNotEmpty holding for isFree and sourceUrl, sourceUrl
                            // "LOCAL" and appType "DATA" give POST_PROCESSING; the same item with
                            // sourceUrl "http" gives WHILE_DOWNLOADING; any appType other than
                            // "DATA" leaves NONE.
                            if (DeviceUtils.isNotEmpty(app.isFree) && DeviceUtils.isNotEmpty(app.sourceUrl)
                                    && app.sourceUrl.equalsIgnoreCase("local")
                                    && app.appType.equals("DATA")) {
                                mode = ProcessingMode.POST_PROCESSING;
                            } else if (app.appType.equals("DATA")) {
                                mode = ProcessingMode.WHILE_DOWNLOADING;
                            }
                            app.processingMode = mode;
                            // The item is saved and the old file deleted before the copy is
                            // rewritten through EncryptingOutputStream, so the database already
                            // points at the new path while that file still holds the copied bytes.
                            if (oldloc.exists()) {
                                //Copy unencrypted file to new location, update column in DB
                                copyFile(OldCorporateDocDir, sourcedocsname, dataDirectory, sourcedocsname);
                                store.updateItem(app);
                                oldloc.delete();
                                //encrypt the copied docs file.
                                File fileToBeEncrypted = new File(app.bundleId);
                                // A zero-length copy is left as it is and not passed through
                                // EncryptingOutputStream.
                                if (fileToBeEncrypted.length() > 0) {
                                    // Output goes to a sibling file named with "_dec" appended;
                                    // only if that file exists is the copy deleted and the sibling
                                    // renamed over it, so the item's path ends up holding the
                                    // EncryptingOutputStream output.
                                    String destFileName = app.bundleId + "_dec";
                                    File destinationFile = new File(destFileName);
                                    OutputStream os = new EncryptingOutputStream(
                                            destinationFile, true, app.iconUri.toString(), DocumentSource.MAASDOC);
                                    int bytesRead;
                                    byte[] buffer = new byte[1024];
                                    InputStream is = new FileInputStream(
                                            fileToBeEncrypted);
                                    // read returns -1 at end of file, which ends the loop.
                                    while ((bytesRead = is.read(buffer)) > 0) {
                                        os.write(buffer, 0, bytesRead);
                                    }
                                    is.close();
                                    os.flush();
                                    os.close();
                                    if (destinationFile.exists()) {
                                        fileToBeEncrypted.delete();
                                        destinationFile.renameTo(fileToBeEncrypted);
                                    }
                                }
                                OldCorporateMediaProvider.changeMode("604", app.bundleId.toString());
                            }
                            else if(!oldloc.exists()){
                                Logger3.debug(this.manager.TAG, "will create an empty file.");
                                FileOutputStream outputStream = new FileOutputStream(app.bundleId);
                                outputStream.close();
                                app.status = 0;
                                store.updateItem(app);
                                OldCorporateMediaProvider.changeMode("604", app.bundleId.toString());
                            }
                        }
                    }
                } else {
                    Logger3.debug(this.manager.TAG, "No Enterprise Docs found for migration.");
                }
                // Reached only if both loops finished without an exception escaping to the catch
                // below.
                migrationPreferences.putInt("MIGRATION_PROGRESS_PERCENTAGE", 60);
            } catch (Exception e) {
                Logger3.error(this.manager.TAG, e,
                        "Exception while encrypting docs and apps ");
            }
        }
    }

    private void updateLauncher(MigrationPreferences migrationPreferences){
        ControlApplication context = ControlApplication.getInstance();
        // Stage 60 only: refreshes launcher items, starts a heartbeat through
        // HeartbeatIntentHandler, then records 100, which lets doInBackground mark the migration
        // complete.
        if (migrationPreferences.getInt("MIGRATION_PROGRESS_PERCENTAGE") == 60) {
            ChangeNotifier.addSettingsItem();
            ManifestProcessor manifestProcessor = new ManifestProcessor();
            manifestProcessor.loadLocationParams();

            ChangeNotifier.evaluateAppCatalog();
            ChangeNotifier.updateDocsItem();

            ChangeNotifier.updateDataUsageItem();
            ChangeNotifier.refreshLauncherItems();

            Intent registerIntent = new Intent(context, HeartbeatIntentHandler.class);
            registerIntent.setAction("HEARTBEAT_IN_NW_INENT");
            IntentLauncher.startServiceSafely(context, registerIntent);
            migrationPreferences.putInt("MIGRATION_PROGRESS_PERCENTAGE", 100);
        }
    }

    /**
     * Copies srcDir/sourceFileName to destDir/destFileName in 1024-byte chunks. I/O errors,
     * a missing file on either side among them, are logged and rethrown unchecked, so the caller
     * does not treat the copy as done.
     */
    private void copyFile(File srcDir, String sourceFileName, File destDir, String destFileName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            String oldPath = srcDir + "/" + sourceFileName;
            String newPath = destDir + "/" + destFileName;
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            in = new FileInputStream(oldFile);
            out = new FileOutputStream(newFile);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // The finally block closes both streams as well, covering the exception paths where
            // these lines are never reached.
            in.close();
            out.close();
        }
        catch (FileNotFoundException ex) {
            Logger3.error(this.manager.TAG, ex, " in the specified directory.");
            throw new RuntimeException(ex);
        }
        catch (IOException ex) {
            Logger3.error(this.manager.TAG, ex);
            throw new RuntimeException(ex);
        }
        finally {
            StreamUtils2.closeStream(in);
            StreamUtils2.closeStream(out);
        }
    }

    private void logTiming(String methodName, long startTime) {
        // Elapsed wall-clock time; for example startTime 1000 and endTime 3500 log "Timing: Data
        // Migration  took 2500ms", with two spaces because the caller's name ends in a space.
        long endTime = System.currentTimeMillis();
        Logger3.info(this.manager.TAG, "Timing: " + methodName + " took " + (endTime - startTime) + "ms");
        Logger3.logToUpgradeFile(this.manager.TAG, "Timing: " + methodName + " took " + (endTime - startTime) + "ms");
    }
}
