/*
 * Runs the migration steps on a background thread as a resumable state machine, reading and
 * advancing the state through static methods of the prompt activity. Each step block runs only if
 * the state equals its number, so one run moves through every step that succeeds. A failed step
 * leaves the state where it was, and the later numbered blocks are skipped until the next run.
 * After the profile steps it reports "started" to the server. Depending on device admin and the
 * install-package intent, it then either hands off to a settings observer or installs the apps
 * itself.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.R;
import com.zalrenex.maas360.android.control.samsung.SamsungMigrationPromptActivity;

/**
 * The Boolean result tells onPostExecute whether to show the toast and the upgrade notification.
 */
public class MigrationTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * The prompt activity that the state methods act on and that this task finishes.
     */
    final SamsungMigrationPromptActivity activity;

    private MigrationTask(SamsungMigrationPromptActivity samsungMigrationPromptActivity) {
        activity = samsungMigrationPromptActivity;
    }

    /**
     * The form the activity calls; the second argument is not used.
     */
    public MigrationTask(SamsungMigrationPromptActivity samsungMigrationPromptActivity, Object unused) {
        // Delegates to the private constructor and ignores the second argument.
        this(samsungMigrationPromptActivity);
    }

    /** <p>This method can call {@link #publishProgress} to publish updates
     * on the UI thread.</p>
     *
     * @param voids The parameters of the task.
     *
     * @return A result, defined by the subclass of this task.
     *
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    protected Boolean doInBackground(Void... voids) {
        // Check System ,App Prerequisite
        if (!SamsungMigrationPromptActivity.checkPrerequisites(activity)) {
            // When prerequisites fail, the activity is closed and no state changes.
            activity.finish();
            return false;
        }
        Logger3.debug(SamsungMigrationPromptActivity.onAcceptSecondary(), new String[]{"Current State is " + SamsungMigrationPromptActivity.getState()});
        // Create the sample file to check logging
        if (SamsungMigrationPromptActivity.getState() == 0) {
            Logger3.debug(SamsungMigrationPromptActivity.onAcceptSecondary(), new String[]{"Creating Sample File to check logging"});
            Logger3.logToFile(SamsungMigrationPromptActivity.onAcceptSecondary(), "Creating Sample File to check logging");
            // The state moves to 1 only if the sample file check succeeds; otherwise it stays 0
            // and the later numbered blocks are skipped in this run.
            if (SamsungMigrationPromptActivity.ensureLogSampleFile(activity)) {
                SamsungMigrationPromptActivity.advanceState(activity,1);
            }
        }
        if (SamsungMigrationPromptActivity.getState() == 1) {
            Logger3.debug(SamsungMigrationPromptActivity.onAcceptSecondary(), new String[]{"Updating File Permission"});
            Logger3.logToFile(SamsungMigrationPromptActivity.onAcceptSecondary(), "Updating File Permission");
            // Same pattern as above: a failure keeps the state at 1 for a later run.
            if (SamsungMigrationManager.getInstance().grantFilePermissions()) {
                SamsungMigrationPromptActivity.advanceState(activity,2);
            }
        }

        if (SamsungMigrationPromptActivity.getState() ==  2) {
            Logger3.debug(SamsungMigrationPromptActivity.onAcceptSecondary(), new String[]{"Checking Policy File Status"});
            Logger3.logToFile(SamsungMigrationPromptActivity.onAcceptSecondary(), "Checking Policy File Status");
            // Advances to 3 without checking any result from migratePolicies.
            SamsungMigrationPromptActivity.migratePolicies(activity);
            SamsungMigrationPromptActivity.advanceState(activity,3);
        }

        if (SamsungMigrationPromptActivity.getState() == 3 ) {
            Logger3.debug(SamsungMigrationPromptActivity.onAcceptSecondary(), new String[]{"Updating data in user profile"});
            Logger3.logToFile(SamsungMigrationPromptActivity.onAcceptSecondary(), "Updating data in user profile");
            SamsungMigrationPromptActivity.saveBrandingEmail(activity);
            SamsungMigrationPromptActivity.savePasswordExpiration(activity);
            // After the profile data is saved, both the state and the migration status record 4.
            SamsungMigrationPromptActivity.advanceState(activity,4);
            SamsungMigration.updateMigrationStatus(4, true);
        }
        // Sent on every run that passes the prerequisites, whatever state the steps above reached.
        SamsungMigration.reportStatusToServer("started");

        // Without an active device admin and the install intent, the apps cannot be installed silently
        if (!DeviceUtils.isDeviceAdminActive() || !DeviceUtils.isNotEmpty(
                ControlApplication.getInstance()
                        .getStringProperty("INSTALL_PACKAGE_INTENT"))) {
            Logger3.debug(SamsungMigrationPromptActivity.onAcceptSecondary(), new String[]{"Admin and ELM not available"});
            Logger3.logToFile(SamsungMigrationPromptActivity.onAcceptSecondary(), "Admin and ELM not available");
            // In this branch the state is set to 6, and an UnknownSourcesObserver bound to a
            // Handler on the main looper becomes the activity's settings observer before
            // runPendingStep is called.
            SamsungMigrationPromptActivity.advanceState(activity, 6);
            Handler mainHandler = new Handler(SamsungMigrationPromptActivity.getControlApp(activity).getMainLooper());
            SamsungMigrationPromptActivity
                    .setSettingsObserver(activity,
                            new UnknownSourcesObserver(activity, mainHandler));
            SamsungMigrationPromptActivity.runPendingStep(activity);
        } else {
            Logger3.debug(SamsungMigrationPromptActivity.onAcceptSecondary(), new String[]{"Is admin and elm is enabled"});
            Logger3.logToFile(SamsungMigrationPromptActivity.onAcceptSecondary(), "Is admin and elm is enabled");
            // Only state 4 installs the docs and PIM apps. On failure the task shows the upgrade
            // notification, finishes the activity and cancels itself, so onPostExecute is not
            // called.
            if (SamsungMigrationPromptActivity.getState() ==  4) {
                if (!MigrationAppInstaller.installDocsAndPimApps(
                        SamsungMigrationPromptActivity.getControlApp(activity))) {
                    Logger3.debug(SamsungMigrationPromptActivity.onAcceptSecondary(), new String[]{"Migration of SPS App failed"});
                    Logger3.logToFile(SamsungMigrationPromptActivity.onAcceptSecondary(), "Migration of SPS App failed");
                    MigrationManager.getInstance().showUpgradeNotification();
                    activity.finish();
                    cancel(true);
                    return false;
                } else {
                    SamsungMigrationPromptActivity.advanceState(activity,5);
                }
            }
            // Recorded whenever this branch gets here, even when the state did not reach 5.
            SamsungMigration.updateMigrationStatus(5, true);

            if (SamsungMigrationPromptActivity.getState()  == 5) {
                // On success the state jumps from 5 straight to 10.
                if (MigrationAppInstaller.disableAllSdkApps(SamsungMigrationPromptActivity.getControlApp(activity))) {
                    SamsungMigrationPromptActivity.advanceState(activity,10);
                }
            }
            // Install the ControlAgentMigration app.
            if (SamsungMigrationPromptActivity.getState() ==  10) {
                Logger3.debug(SamsungMigrationPromptActivity.onAcceptSecondary(), new String[]{"Installing Control Agent migration app"});
                Logger3.logToFile(SamsungMigrationPromptActivity.onAcceptSecondary(), "Installing Control Agent migration app");
                if (MigrationAppInstaller.installApplication(
                        SamsungMigrationPromptActivity.getControlApp(activity) ,
                        MigrationAppInstaller.getApkPath(
                                SamsungMigrationPromptActivity.getControlApp(activity) , "ControlAgentMigration"))) {
                    // Moves to 11 only when the install call reports success.
                    SamsungMigrationPromptActivity.advanceState(activity,11);
                }

            }
            // The activity is finished before the last step, which shuts down the control service.
            activity.finish();
            // Install the Samsung Migration app.
            if (SamsungMigrationPromptActivity.getState() ==  11) {
                Logger3.debug(SamsungMigrationPromptActivity.onAcceptSecondary(), new String[]{"Installing Samsung Migration App"});
                Logger3.logToFile(SamsungMigrationPromptActivity.onAcceptSecondary(), "Installing Samsung Migration App");
                // The control service is shut down and the migration activity is scheduled before
                // the second app is installed; the install result is not checked and the state is
                // not advanced here.
                SamsungMigrationPromptActivity.getControlApp(activity).getControlService().shutdown();
                MigrationAppInstaller.scheduleMigrationActivity(SamsungMigrationPromptActivity.getControlApp(activity));
                MigrationAppInstaller.installApplication(
                        SamsungMigrationPromptActivity.getControlApp(activity) ,
                        MigrationAppInstaller.getApkPath(
                                SamsungMigrationPromptActivity.getControlApp(activity) , "SamsungMigration"));
            }
        }
        // Returned on every path that reaches this point, including the settings-observer branch
        // and runs in which some steps were skipped.
        return true;
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p/>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param aBoolean The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    protected void onPostExecute(Boolean aBoolean) {
        // A false result leaves the UI as it is. On true, a toast appears, the upgrade
        // notification is requested and the activity is finished.
        if (aBoolean) {
            Toast.makeText(SamsungMigrationPromptActivity.getControlApp(activity),
                    activity.getString(R.string.sm_status_downloaded_files), Toast.LENGTH_LONG)
                    .show();
            MigrationManager.getInstance().showUpgradeNotification();
            activity.finish();
        }

    }
}
