/*
 * Shows the migration prompt, lets the user start the migration or postpone it, and drives a
 * forward-only state machine that installs a series of companion APKs through the system package
 * installer. The current step is a static int saved as APP_UPGRADE_STATE in the
 * PreMigrationPreference SharedPreferences. It is reloaded in onResume and only raised by
 * advanceState. runPendingStep walks states 6 to 11 in order, launching an install under a request
 * code and then blocking on a CountDownLatch for up to 60 seconds until onInstallResult or a final
 * failure releases it. When the unknown-sources check says so, a settings dialog and a content
 * observer are used before the install is tried again.
 */
package com.zalrenex.maas360.android.control.samsung;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.R;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.QueuedAction;
import unnamed.BroadcastIntents;
import unnamed.BroadcastQueue;
import unnamed.ContainerContext;
import unnamed.ContainerItem;
import unnamed.ControlBaseActivity;
import unnamed.CryptoUtils;
import unnamed.DevicePolicyStore;
import unnamed.DeviceUtils;
import unnamed.EnrollmentHelper;
import unnamed.HeaderSpinnerAdapter;
import unnamed.HttpRequestQueue;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.MigrationAppInstaller;
import unnamed.MigrationManager;
import unnamed.MigrationPromptDialogFragment;
import unnamed.MigrationSpinnerListener;
import unnamed.MigrationTask;
import unnamed.PackageAddedReceiver;
import unnamed.PolicyManager;
import unnamed.CeFileStore;
import unnamed.PreferenceStore2;
import unnamed.SamsungMigration;
import unnamed.AppSettings;
import unnamed.UnknownSourcesObserver;

public class SamsungMigrationPromptActivity extends ControlBaseActivity {

    private static final String LOG_TAG = SamsungMigrationPromptActivity.class.getSimpleName();

    /**
     * Observer for the unknown-sources setting; canFinish registers it, and onSettingsObserved,
     * onDestroy or a replacement through setSettingsObserver unregisters it.
     */
    private UnknownSourcesObserver settingsObserver;

    // Start scheduling upgrades after some delay and gradually increase delay after each time.
    private static long[] upgradeDelays = new long[] { -1L, 86400000L, 259200000L,
            604800000L};
    /**
     * Number of times the user chose to upgrade later. It is static, loaded from
     * UPGRADE_LATER_ATTEMPT in onCreate, and incremented and stored again by
     * scheduleUpgradeLaterAt; at 3 or more the spinner is disabled.
     */
    private static int upgradeLaterAttempts = 0;

    private ControlApplication controlApp;
    /**
     * Request code of the pending install, also used by isPackageInstalled: 1 docs app, 2 PIM app,
     * 3 agent migration app, 4 Samsung migration app. It is static, so all instances share it.
     */
    private static int requestCode = 1;
    /**
     * Current migration step, shared by all instances; onResume reads it from SharedPreferences
     * and only advanceState moves it forward.
     */
    private static int state = 0;
    /**
     * APK path of the pending install; each install method sets it before installOrNavigate, and
     * installApk reads it, retries included.
     */
    private static String installPath;
    /**
     * Each waitForInstall creates it fresh with a count of one, and releaseInstallLatch counts it
     * down, so one result unblocks the waiting step.
     */
    private static CountDownLatch installLatch;
    private PackageAddedReceiver packageReceiver;
    /**
     * Set by installApk just before the installer starts, so isQuickResult can spot results that
     * arrive within one second.
     */
    private long installStartTime = 0L;
    /**
     * Install attempts made for the current APK; each step sets it to 1 before its first install,
     * and handleInstallResult stops retrying once it reaches 3.
     */
    private int retryCount = 0;

    private ViewFlipper flipper;

    /**
     * Kept so runMigrationTask can refuse to start a second MigrationTask while one is running.
     */
    private AsyncTask migrationTask;

    /**
     * These static accessors let other classes reach the private members of a given instance;
     * onAcceptSecondary gives the log tag.
     */
    public static int classifyPackage(SamsungMigrationPromptActivity activity, String packageName) {
        return activity.classifyPackage(packageName);
    }

    public static UnknownSourcesObserver setSettingsObserver(SamsungMigrationPromptActivity activity,
            UnknownSourcesObserver observer) {
        // The previous observer is unregistered before it is replaced, so it stops receiving
        // change callbacks.
        if (activity.settingsObserver != null) {
            activity.controlApp.getContentResolver().unregisterContentObserver(activity.settingsObserver);
        }
        activity.settingsObserver = observer;
        return observer;
    }

    public static void scheduleUpgradeLater(SamsungMigrationPromptActivity activity, int itemPosition) {
        activity.scheduleUpgradeLaterAt(itemPosition);
    }

    public static void clearForcePromptFlag(SamsungMigrationPromptActivity activity) {
        activity.clearForcePrompt();
    }

    public static boolean advanceState(SamsungMigrationPromptActivity activity, int newState) {
        return activity.advanceState(newState);
    }

    public static void advanceOnInstallResult(SamsungMigrationPromptActivity activity, int requestCode) {
        activity.onInstallResult(requestCode);
    }

    public static void proceedAfterSettings(SamsungMigrationPromptActivity activity) {
        activity.onSettingsObserved();
    }

    public static boolean checkPrerequisites(SamsungMigrationPromptActivity activity) {
        return activity.checkPrerequisites();
    }

    public static boolean ensureLogSampleFile(SamsungMigrationPromptActivity activity) {
        return activity.ensureLogSampleFile();
    }

    public static String onAcceptSecondary() {
        return LOG_TAG;
    }

    public static void migratePolicies(SamsungMigrationPromptActivity activity) {
        activity.migratePolicies();
    }

    public static int getState() {
        return state;
    }

    public static boolean saveBrandingEmail(SamsungMigrationPromptActivity activity) {
        return activity.saveBrandingEmail();
    }

    public static void savePasswordExpiration(SamsungMigrationPromptActivity activity) {
        activity.savePasswordExpiration();
    }

    public static ControlApplication getControlApp(SamsungMigrationPromptActivity activity) {
        return activity.controlApp;
    }

    public static void runPendingStep(SamsungMigrationPromptActivity activity) {
        activity.runPendingStep();
    }

    /**
     * Builds the prompt page, stores whether the device is in MDM mode under IS_MDM_DEVICE, loads
     * the upgrade-later count that picks the spinner options, and registers the package receiver
     * that onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addLayout(R.layout.activity_app_upgrade);

        controlApp = ControlApplication.getInstance();
        setActionBarVisible(false);
        setHeaderText(getString(R.string.title_migration));

        flipper = (ViewFlipper) findViewById (R.id.mainView);
        showFirstPage();

        //Set up the strings according to the is MDM flag.
        TextView text1 = (TextView) findViewById(R.id.TextView1);
        if (EnrollmentHelper.isMdmMode()) {
            text1.setText(R.string.migration_description_first_line_mdm_mode);
            saveMdmState(true);
        } else {
            text1.setText(R.string.migration_description_first_line);
            saveMdmState(false);
        }

        //Set the image.
        ImageView img = (ImageView) findViewById (R.id.iconIV);
        Bitmap bm = ContainerItem.lookupBitmap("brandedAndroidLauncherLogo");
        if (bm != null) {
            Drawable d = new BitmapDrawable(getResources(), bm);
            img.setImageDrawable(d);
        }
        img.setVisibility(View.VISIBLE);

        // Must be read before the adapter is built, because it picks both the options array and
        // whether the spinner is disabled.
        upgradeLaterAttempts = getUpgradeLaterAttempts();

        //Set the spinner.
        final Spinner spinner = (Spinner) findViewById(R.id.install_options_spinner);

        //Register for package receiver. unregister in On destroy.
        registerPackageReceiver();

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                getOptionIconRes(upgradeLaterAttempts), R.layout.install_option_item);
        HeaderSpinnerAdapter spinnerAdapter = new HeaderSpinnerAdapter(adapter,
                R.layout.install_option_header, this);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new MigrationSpinnerListener(this, null));

        //If upgrade later attempts exceeded set the spinner to disabled state.
        if(upgradeLaterAttempts >= 3){
            spinner.setEnabled(false);
            spinner.setAlpha(0.5F);
        }

        final Button b = (Button) findViewById(R.id.start_migration);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startMigration();
            }
        });

        //Set force prompt on each creation.
        controlApp.getAccountService().getPreferenceStore().updateBoolean("FORCE_PROMPT_SM", true);

    }

    /**
     * The static state is reloaded on every resume so it matches what advanceState last committed,
     * including after the process has restarted and the static field was reset to 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        state = readUpgradeState();
    }

    /**
     * The receiver is built with this activity; classifyPackage maps a package name to the same
     * codes 1 to 3 used for installs.
     */
    private void registerPackageReceiver(){
        packageReceiver = new PackageAddedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        registerReceiver(packageReceiver, filter);
    }

    /**
     * Attempts 1 and 2 pick their own arrays; 0 and any count of 3 or more fall back to
     * install_options_no_later. For example, after one postponement install_options_1_more_later
     * is shown.
     */
    private int getOptionIconRes(int upgradeLaterAttempts) {
        int retVal = R.array.install_options_no_later;
        if(upgradeLaterAttempts == 1){
            retVal = R.array.install_options_1_more_later;
        }else if(upgradeLaterAttempts == 2){
            retVal = R.array.install_options_later_disabled;
        }
        return retVal;
    }

    /**
     * A stored value of -1111111111 is mapped to 0, so the count starts at zero.
     */
    private int getUpgradeLaterAttempts() {
        int upgradeLaterAttempts = controlApp.getAccountService().getPreferenceStore()
                .getInt("UPGRADE_LATER_ATTEMPT");
        if (upgradeLaterAttempts == -1111111111) {
            upgradeLaterAttempts = 0;
        }
        return upgradeLaterAttempts;
    }

    private void showFirstPage() {
        flipper.setDisplayedChild(0);
    }

    private void clearForcePrompt() {
        controlApp.getAccountService().getPreferenceStore().removeKey("FORCE_PROMPT_SM");
    }

    /**
     * Schedules SAMSUNG_UPGRADE_LATER for SamsungMigrationIntentService after the delay at
     * itemPosition, stores the due time and the new attempt count, clears the first-time flag and
     * the upgrade notification, then reports the delay. itemPosition must be 0 to 3 to index
     * upgradeDelays. For example, position 2 gives 259200000 ms, so the report reads upgrade later
     * days - 3.
     */
    private void scheduleUpgradeLaterAt(int itemPosition) {

        final long startDelay = upgradeDelays[itemPosition];

        Logger3.info(LOG_TAG,
                "Scheduling upgrade after " + startDelay + " ms. Pos " + itemPosition,
                " upgrade later attempt " + upgradeLaterAttempts);
        Logger3.info(LOG_TAG, "Scheduling upgrade after " + startDelay + " ms. Pos " +
                itemPosition + " upgrade later attempt " +  upgradeLaterAttempts);

        IntentLauncher.scheduleDelayedAction(controlApp, startDelay, "com.zalrenex.samsungmigration.SAMSUNG_UPGRADE_LATER", SamsungMigrationIntentService.class, null);

        PreferenceStore2 ps = controlApp.getAccountService().getPreferenceStore();
        ps.putLong("UPGRADE_LATER_SCHEDULED_TIME",
                System.currentTimeMillis() + startDelay);
        // The pre-increment updates the static count and stores the new value, so the next
        // onCreate sees it.
        ps.putInt("UPGRADE_LATER_ATTEMPT", ++upgradeLaterAttempts);
        //Remove the flag to show upgrade screen for first time only. End User has selected to upgrade later.
        ps.removeKey("SHOWN_MIGRATION_UI_FIRST_TIME");
        //Remove Upgrade notification
        MigrationManager.getInstance().hideUpgradeNotification();

        // The report runs on its own thread and exceptions are only logged, so a failed report
        // does not undo the scheduling above. Integer division makes position 0 (-1 ms) report 0
        // days.
        new Thread() {
            @Override
            public void run() {
                try {
                    //Send the server status
                    SamsungMigration.reportStatusToServer(String.format(Locale.ENGLISH, "upgrade later days - %d", (startDelay / 86400000L)));
                } catch (Exception e) {
                    Logger3.error(LOG_TAG, e);
                }
            }
        }.start();
    }

    /**
     * While selective wipe is blocking, the activity only shows a toast and finishes. Otherwise it
     * flips to the progress page and starts or defers the migration task.
     */
    final void startMigration() {

        if (controlApp.isSelectiveWipeBlocking()) {
            Logger3.info(LOG_TAG, "Device in Selective wipe state. Migration not possible");
            Toast.makeText(this, R.string.err_msg_selective_wipe_blocked, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Logger3.info(LOG_TAG, "Starting Migration Process");
            Logger3.info(LOG_TAG, "Starting Migration Process");
            flipper.setDisplayedChild(1);
            // When the primary policy is not enabled and the device is not shared without a user,
            // an action that calls runMigrationTask is queued on BroadcastQueue and the task
            // queue's intent is launched first. In every other case the task starts at once.
            if (!CryptoUtils.isPrimaryPolicyEnabled() && !EnrollmentHelper.isSharedDeviceWithoutUser()) {
                BroadcastQueue.getInstance().enqueue(new Intent(), new QueuedAction() {

                    @Override
                    public void execute(Context context) {
                        runMigrationTask();
                    }
                });
                Intent ppIntent = controlApp.getTaskQueue().buildIntent(controlApp);
                controlApp.startActivity(ppIntent);
            } else {
                runMigrationTask();
            }
        }
    }

    final void runMigrationTask() {
        // Only a task in RUNNING status blocks a new one; a pending or finished task is replaced.
        if (migrationTask != null && migrationTask.getStatus() == AsyncTask.Status.RUNNING){
            Logger3.info(LOG_TAG, "Task is already running. Status is " + migrationTask.getStatus());
        } else {
            // The thread pool executor lets it run alongside other AsyncTasks instead of waiting
            // on the serial executor.
            migrationTask = new MigrationTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        }
    }

    /**
     * Like the other install methods, sets the static installPath and requestCode before
     * installOrNavigate, because installApk and the retry path read both.
     */
    private void installPimApp(Activity activity) {
        Logger3.info(LOG_TAG, "Installing pim app. SPS mode");
        Logger3.info(LOG_TAG, "Installing pim app. SPS mode");
        installPath = MigrationAppInstaller.getApkPath(controlApp, "PIMApp");
        requestCode = 2;
        installOrNavigate(activity);
    }

    private void installDocsApp(Activity activity) {
        Logger3.info(LOG_TAG, "Installing docs app. SPS mode");
        Logger3.info(LOG_TAG, "Installing docs app. SPS mode");
        installPath = MigrationAppInstaller.getApkPath(controlApp, "DocsApp");
        requestCode = 1;
        installOrNavigate(activity);
    }

    // Blocks until the install result releases the latch or 60 seconds pass.
    private void waitForInstall(){
        // A new latch for each wait keeps a count-down from an earlier install from releasing this
        // one.
        installLatch = new CountDownLatch(1);
        try {
            // The timeout result is ignored, so after 60 seconds the step returns whether or not a
            // result arrived.
            installLatch.await(60L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger3.error(LOG_TAG,e);
        }
    }

    /**
     * Sets migration status 5, broadcasts FORCE_AUTHENTICATION to SDK apps, and sleeps 5 seconds
     * on the calling thread before starting the install with request code 3.
     */
    private void installAgentMigrationApp(Activity activity) {
        SamsungMigration.updateMigrationStatus(5, true);

        //force authenticate all sdk apps
        Logger3.info(LOG_TAG, "Sending force authentication broadcast to SDK apps");
        controlApp.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));

        try {
            Thread.sleep(5000L);
        } catch (InterruptedException e1) {
            Logger3.warn(LOG_TAG,e1,"Exception occurred while making thread sleep");
        }

        Logger3.info(LOG_TAG, "Installing agent migration app. SPS mode");
        Logger3.info(LOG_TAG, "Installing agent migration app. SPS mode");
        installPath = MigrationAppInstaller.getApkPath(controlApp, "ControlAgentMigration");
        requestCode = 3;
        installOrNavigate(activity);

    }

    /**
     * isPackageInstalled never passes request code 4, so a result for this install that is not
     * quick always goes down the retry path.
     */
    private void installSamsungMigrationApp(Activity activity) {
        Logger3.info(LOG_TAG, "Installing samsung migration app. SPS mode");
        Logger3.info(LOG_TAG, "Installing samsung migration app. SPS mode");
        installPath = MigrationAppInstaller.getApkPath(controlApp, "SamsungMigration");
        requestCode = 4;
        installOrNavigate(activity);

    }

    /**
     * A result within one second of launch counts as the installer returning at once: the upgrade
     * notification is shown again, the activity finishes and the waiting step is released. Any
     * other result is checked against its request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isQuickResult = isQuickResult();
        Logger3.info(LOG_TAG, "Activity Result received with requestCode: " + requestCode
                + " resultCode: " + resultCode +
                " isQuickResult: " + isQuickResult," Retry Attempt " + retryCount);
        if (isQuickResult) {
            Logger3.info(LOG_TAG," returning as quick result received");
            MigrationManager.getInstance().showUpgradeNotification();
            finish();
            releaseInstallLatch();
        } else {
            handleInstallResult(requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        //Do nothing here
    }

    /**
     * Example with retryCount set to 1 by runPendingStep: the first failure raises it to 2 and
     * reinstalls, the second to 3 and reinstalls. The third fails the 3 < 3 test, so the user gets
     * the failure toast, the notification returns, the activity finishes and the latch is
     * released.
     */
    private void handleInstallResult(int requestCode) {
        if (isPackageInstalled(requestCode)) {
            onInstallResult(requestCode);
        } else if (retryCount < 3) {
            retryCount++;
            // The retry reuses the static installPath and requestCode, so it reinstalls the same
            // APK.
            installOrNavigate(this);
        } else {
            Toast.makeText(controlApp,getString(R.string.install_failed_retry_later), Toast.LENGTH_LONG).show();
            MigrationManager.getInstance().showUpgradeNotification();
            finish();
            releaseInstallLatch();
        }
    }

    /**
     * Counting down lets waitForInstall return before its 60-second timeout. It synchronizes on
     * this instance, like onInstallResult and advanceState.
     */
    private synchronized void releaseInstallLatch(){
        installLatch.countDown();
    }

    /**
     * Codes 1 and 2 pass when the docs or PIM app is no longer outdated, and code 3 passes when
     * the corresponding agent migration package is installed. Code 4 and unknown codes never pass.
     */
    private boolean isPackageInstalled(int requestCode) {
        boolean isInstalled = true;
        switch (requestCode) {
            case 1:
                isInstalled = !MigrationAppInstaller.isDocsAppOutdated(controlApp);
                break;
            case 2:
                isInstalled = !MigrationAppInstaller.isPimAppOutdated(controlApp);
                break;
            case 3:
                String agentMigrationPackage = MigrationAppInstaller
                        .getCorrespondingPackage(controlApp);
                isInstalled = MaaS360AppUtils.isPackageInstalled(controlApp, agentMigrationPackage);
                break;
            case 4:
                isInstalled = false;
                break;
            default:
                isInstalled = false;
                Logger3.error(LOG_TAG, "Unknown request code: " + requestCode);
                break;
        }
        return isInstalled;
    }

    private boolean isQuickResult() {
        // For example, a result 800 ms after installStartTime is quick, and one at 1500 ms is not.
        boolean isQuickResult = System.currentTimeMillis() - installStartTime <= 1000L;
        if (isQuickResult) {
            Logger3.info(LOG_TAG, "Immediate Result received. Should not remove apk.");
        }
        return isQuickResult;
    }

    /**
     * canInstallUnknownSources returns true when the setting read is anything but 1, and then the
     * settings dialog is shown instead of the installer. When the setting is 1 or not found,
     * installApk starts at once.
     */
    private void installOrNavigate(Activity activity) {
        boolean unknownSourcesEnabled = canInstallUnknownSources(controlApp);
        if (unknownSourcesEnabled) {
            showSettingsDialog();
        } else {
            installApk(activity);
        }
    }

    /**
     * A missing file also reports length 0, so both cases only log and show a toast. Otherwise the
     * APK opens with ACTION_VIEW and the package-archive MIME type, and its result comes back
     * under the static requestCode.
     */
    public void installApk(Activity activity) {
        File file = new File(installPath);
        Logger3.info(LOG_TAG, "file exists " + file.exists(), " Request code " + requestCode);
        if (file.length() > 0L) {
            Intent promptInstall = new Intent(Intent.ACTION_VIEW);
            Uri fileUri = Uri.fromFile(file);
            Logger3.debug(LOG_TAG, "", fileUri.getPath());
            promptInstall.setDataAndType(fileUri, "application/vnd.android.package-archive");
            installStartTime = System.currentTimeMillis();
            activity.startActivityForResult(promptInstall, requestCode);
        } else {
            Logger3.warn(LOG_TAG, "File size is zero so not trying install");
            showToast(getString(R.string.err_install_from_sdcard_failed));
        }
    }

    /**
     * Reads INSTALL_NON_MARKET_APPS from Settings.Global on API 17 and newer and from
     * Settings.Secure below that. It returns true for any value but 1, and false when the setting
     * does not exist.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean canInstallUnknownSources(final ControlApplication context) {
        try {
            int canInstallUnknownSourcesSettingValue;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                canInstallUnknownSourcesSettingValue = Settings.Global.getInt(context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS);
            } else {
                canInstallUnknownSourcesSettingValue = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
            }

            return canInstallUnknownSourcesSettingValue != 1;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }

    }

    /**
     * Undoes the receiver registration from onCreate and, if one was set, the observer
     * registration from canFinish.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(packageReceiver);
        if (settingsObserver != null) {
            controlApp.getContentResolver().unregisterContentObserver(settingsObserver);
        }
        super.onDestroy();
    }

    /**
     * Removes the observer first so it does not keep firing, then repeats the check from
     * installOrNavigate to choose between showing the dialog again and installing.
     */
    private void onSettingsObserved() {
        //Unregister content observer once we get change in settings value
        SamsungMigrationPromptActivity.this.controlApp.getContentResolver().unregisterContentObserver(settingsObserver);
        if(canInstallUnknownSources(controlApp)){
            showSettingsDialog();
        }else{
            installApk(SamsungMigrationPromptActivity.this);
        }
    }

    /**
     * Shows MigrationPromptDialogFragment with argument NUM set to 2 under the tag MyDialog.
     */
    private void showSettingsDialog() {
        Logger3.info(LOG_TAG, "showing dialogue to navigate to setting screen");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment newFragment = new MigrationPromptDialogFragment();
        Bundle args = new Bundle();
        args.putInt("NUM", 2);
        newFragment.setArguments(args);
        newFragment.show(ft, "MyDialog");
    }

    /**
     * Watches the unknown-sources setting and opens security settings. It uses the Global URI only
     * for API 17 to 19 and the Secure URI otherwise. Unregistering first keeps the observer from
     * being registered twice when this runs again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void canFinish() {
        //register content observer and wait for update.
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            uri = Settings.Global.getUriFor(Settings.Global.INSTALL_NON_MARKET_APPS);
        } else {
            uri = Settings.Secure.getUriFor(Settings.Secure.INSTALL_NON_MARKET_APPS);
        }
        controlApp.getContentResolver().unregisterContentObserver(settingsObserver);
        controlApp.getContentResolver().registerContentObserver(uri, false, settingsObserver);
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        startActivity(intent);
    }

    /**
     * Each old policy file is loaded through CeFileStore unless its CBC flag is already set;
     * flagged files are only logged.
     */
    private void migratePolicies() {
        String[] policyFileNames = new String[] { "old_persona_policy.xml",
                PolicyManager.getOldPolicyFileName() };

        // Read each old policy that has not been migrated yet
        for (String policyFileName : policyFileNames) {
            if (!CeFileStore.isCbcFlagSet(policyFileName)) {
                Logger3.info(LOG_TAG, "Policy ", policyFileName, " not migrated. Reading it now");
                CeFileStore.loadFile(policyFileName);
            } else {
                Logger3.info(LOG_TAG, "Policy ", policyFileName, " already migrated");
            }
        }
    }

    /**
     * Checks the steps in rising order with separate ifs, so when a step advances the static state
     * the next step runs in the same call. Steps 6, 8 and 10 start an install and block in
     * waitForInstall, and the state only moves on if onInstallResult matches the code to the
     * state. Example: at state 6 with a current docs app the state goes straight to 8, and the PIM
     * check runs next.
     */
    private void runPendingStep() {
        if (state == 6) {
            Logger3.info(LOG_TAG, "Installing docs App");
            Logger3.info(LOG_TAG, "Installing docs App");
            if (MigrationAppInstaller.isDocsAppOutdated(controlApp)) {
                retryCount = 1;
                installDocsApp(this);
                waitForInstall();
            } else {
                advanceState(8);
            }
        }

        if (state == 7) {
            Logger3.info(LOG_TAG, "Initializing Docs App");
            Logger3.info(LOG_TAG, "Initializing Docs App");
            // When this returns false the state stays at 7, so the step is tried again on a later
            // call; the same holds for state 9.
            if (MigrationAppInstaller.handleDummyCallAndWait(true, false)) {
                advanceState(8);
            }
        }

        if (state == 8) {
            if (MigrationAppInstaller.isPimAppOutdated(controlApp)) {
                retryCount = 1;
                Logger3.info(LOG_TAG, "Installing PIM App");
                Logger3.info(LOG_TAG, "Installing PIM App");
                installPimApp(this);
                waitForInstall();
            } else {
                advanceState(9);
            }
        }

        if (state == 9) {
            Logger3.info(LOG_TAG, "Initializing PIM App");
            Logger3.info(LOG_TAG, "Initializing PIM App");
            if (MigrationAppInstaller.handleDummyCallAndWait(false, true)) {
                advanceState(10);
            }
        }

        // Unlike steps 6 and 8, there is no outdated check, so the agent migration app is always
        // installed here.
        if (state == 10) {
            Logger3.info(LOG_TAG, "Installing Control Agent Migration App");
            Logger3.info(LOG_TAG, "Installing Control Agent Migration App");
            retryCount = 1;
            installAgentMigrationApp(this);
            waitForInstall();
        }

        // The migration activity is scheduled and this activity finished before the last install
        // starts. Its request code 4 has no branch in onInstallResult, so this wait ends on a
        // failure release or the timeout, with the state still 11.
        if (state == 11) {
            Logger3.info(LOG_TAG, "Installing Control Migration App");
            Logger3.info(LOG_TAG, "Installing Samsung Migration App");
            retryCount = 1;
            MigrationAppInstaller.scheduleMigrationActivity(ControlApplication.getInstance());
            finish();
            installSamsungMigrationApp(this);
            waitForInstall();
        }

    }

    /**
     * isLogAllowed comes from the preference unless it holds -1111111111, in which case the status
     * handler's logging config is used. A server level of 0 or -1111111111 becomes 3 when
     * writeLogsToFile is 1 or the app is debuggable, and 4 otherwise. SampleLogFile.txt is created
     * only when logging is not allowed, the level is 4 or more and cdnAppsDir exists. The result
     * is false if the file already existed or creation threw, and true in every other case.
     */
    private boolean ensureLogSampleFile() {
        //ensure that the CDN file (SampleLogFile.txt) is available on the device.
        boolean result = true;
        AppSettings statusHandler = ContainerContext.getInstance().getStatusHandler();
        ControlApplication context =  ControlApplication.getInstance();
        PreferenceStore2 ps = context.getAccountService().getPreferenceStore();

        boolean isLogAllowed = false;
        if (ps.getInt("isLogAllowed") == -1111111111) {
            isLogAllowed = statusHandler.getLoggingConfig().isLogAllowed();
        } else {
            isLogAllowed = (ps.getInt("isLogAllowed") == 1);
        }

        int writeLogsToFile = ps.getInt("writeLogsToFile");
        int logLevelFromServer = ps.getInt("logging.enableLogs.Override");
        if (logLevelFromServer == 0 || logLevelFromServer == -1111111111) {
            logLevelFromServer = (writeLogsToFile == 1 || context.isDebuggable()) ? 3
                    : 4;
        }

        if (!isLogAllowed && logLevelFromServer >= 4) {
            File cdnAppsDir = new File(context.getFilesDir(), "cdnAppsDir");
            if (cdnAppsDir.isDirectory()) {
                File sampleLogsFile = new File(cdnAppsDir, "SampleLogFile.txt");
                try {
                    result = sampleLogsFile.createNewFile();
                } catch (IOException e) {
                    Logger3.warn(LOG_TAG, e, "Exception while creating sample log file");
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Stores the cached branding email under BRANDING_EMAIL_ID even when it is null or empty, and
     * always returns true.
     */
    private boolean saveBrandingEmail(){
        String email = ContainerItem.lookupCachedString("brandedAndroidLogsEmailAddr");
        Logger3.info(LOG_TAG, "Email id is empty? " + DeviceUtils.isNullOrEmpty(email));
        ControlApplication.getInstance().getAccountService().getPreferenceStore().updateString("BRANDING_EMAIL_ID", email);
        return true;
    }

    /**
     * Stores the time left until the mdm stamp, not the stamp itself. A stamp 3600000 ms ahead
     * stores 3600000, and a past stamp stores a negative value. Nothing is written when the flag
     * is unset or the stamp equals -1111111111.
     */
    private void savePasswordExpiration(){
        PreferenceStore2 store = controlApp.getAccountService().getPreferenceStore();
        DevicePolicyStore dps = ControlApplication.getInstance().getBroadcaster();
        long passwordExpiry = -1111111111L;
        // The expiry stamp is read only when readBoolean gives true.
        if (store.readBoolean("IsDevicePasscodeExpirationSet", false)) {
            passwordExpiry = dps.getStampFor("mdm");
        }
        Logger3.info(LOG_TAG, "password expiration is " + passwordExpiry);
        if (-1111111111L != passwordExpiry) {
            store.putLong("PASSWORD_EXPIRATION_TIME",
                    passwordExpiry - System.currentTimeMillis());
        }
    }

    /**
     * Both checks always run, so a battery below 30 and a missing network can each show a toast.
     * The result is true only if both pass.
     */
    private boolean checkPrerequisites(){
        boolean isPrerequisitesSucceeded = true;
        if(MigrationAppInstaller.getBatteryLevel(controlApp) < 30.0F ) {
            Logger3.info(LOG_TAG, "Battery level is very low while performing samsung migration");
            showToast(getString(R.string.notification_samsung_migration_low_battery_title));
            isPrerequisitesSucceeded = false;
        }
        if(!HttpRequestQueue.getInstance().isNetworkConnected() || !controlApp.getStateStore().isConnected()) {
            Logger3.info(LOG_TAG, "Internet is not available during samsung migration");
            showToast(getString(R.string.err_msg_network_unavailable));
            isPrerequisitesSucceeded = false;
        }
        return isPrerequisitesSucceeded;
    }

    /**
     * Posts to the UI thread, so callers on any thread can use it.
     */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getControlApp(SamsungMigrationPromptActivity.this), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Advances only when the code matches the step waiting on it: 1 at state 6 goes to 7, 2 at 8
     * goes to 9, 3 at 10 goes to 11. Any other pair changes nothing and leaves the latch to time
     * out.
     */
    private synchronized void onInstallResult(int requestCode){
        Logger3.info(LOG_TAG, "Request Code is " + requestCode, " Current State is " + state);
        if (1 == requestCode
                && state == 6) {
            advanceState(7);
            releaseInstallLatch();
        } else if (2 == requestCode
                && state == 8) {
            advanceState(9);
            releaseInstallLatch();
        } else if (3 == requestCode
                && state == 10) {
            advanceState(11);
            releaseInstallLatch();
        }
    }

    /**
     * Returns 1, 2 or 3 when the name matches the docs, PIM or agent migration package derived for
     * this app, matching the install request codes, and 0 for any other package.
     */
    private int classifyPackage(String packageName){
        String ownPackage = ControlApplication.getInstance().getPackageName();
        int apk = 0;
        if (MaaS360AppUtils.getDocsPackage(ownPackage).equals(packageName)) {
            apk = 1;
        } else if (MaaS360AppUtils.getPimPackage(ownPackage).equals(packageName)) {
            apk = 2;
        } else if(MigrationAppInstaller.getCorrespondingPackage(ControlApplication.getInstance()).equals(packageName)){
            apk = 3;
        }
        return apk;
    }

    private int readUpgradeState() {
        SharedPreferences preferences = controlApp.getSharedPreferences(
                "PreMigrationPreference",
                Context.MODE_PRIVATE);
        int upgradeState = preferences.getInt("APP_UPGRADE_STATE",
                0);
        return upgradeState;
    }

    /**
     * Writes only when newState is greater than the current state, and uses commit so the step is
     * on disk before returning. At state 8, advanceState(7) returns false and writes nothing,
     * while advanceState(9) returns the commit result. The static state is raised before the
     * commit, so it stays raised even if commit returns false.
     */
    private synchronized boolean advanceState(int newState) {
        boolean success = false;

        Logger3.info(LOG_TAG, " Updating state from  " + state, " to " + newState);
        // Forward only statemachine
        if(newState > state){
            state = newState;
            SharedPreferences preferences = controlApp.getSharedPreferences(
                    "PreMigrationPreference",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("APP_UPGRADE_STATE", newState);
            success = editor.commit();
        }

        return success;

    }

    /**
     * Committed to the same PreMigrationPreference file that holds APP_UPGRADE_STATE.
     */
    private void saveMdmState(boolean isMdmState) {
        //Write the is MDM state to the shared prefs
        SharedPreferences preferences = controlApp.getSharedPreferences(
                "PreMigrationPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IS_MDM_DEVICE", isMdmState);
        editor.commit();
        Logger3.info(LOG_TAG, "saving is MDM  state to " + isMdmState);
        Logger3.info(LOG_TAG, "saving is MDM  state to " + isMdmState);
    }
}
