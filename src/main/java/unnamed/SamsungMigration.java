package unnamed;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.control.services.intenthandlers.BroadcastEventHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.RegistrationIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.SamsungIntentHandler;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.android.webservices.resources.v10.device.UpdateSafeMigrationStatus;

import java.io.File;
import java.util.List;
import java.util.Random;

/**
 * Migration Manager of MaaS360 for Samsung app.
 */
public class SamsungMigration {

    /**
     * TAG for this class.
     */
    private static final String TAG = SamsungMigration.class.getSimpleName();

    /** Show migration completed successful UI **/
    private static boolean showCompletedUi = false;

    /**
     * keeps track of last prompt time for per day comparison
     */
    private static long lastPromptTime = 0;

    /**
     * Start Migration based on migration is allowed or not
     *
     * @param shouldCheckApplicableFlag - whether migration was triggered by an action.
     * @return validity status of the migration request
     */
    public static int requestMigration(boolean shouldCheckApplicableFlag, boolean isDelayNeeded) {
        // Only 100 goes on; any other code from the validity check is returned as it is, with
        // nothing stored or scheduled.
        int status = getValidityStatus(shouldCheckApplicableFlag);
        // 100: migration is allowed
        if (status == 100) {
            final ControlApplication app = ControlApplication.getInstance();
            // Without the primary policy, and unless this is a shared device with no user, the
            // request is deferred. The callback calls this method again with the same flags, and
            // 100 is still returned now although nothing has started.
            if (CryptoUtils.isPrimaryPolicyEnabled() || EnrollmentHelper.isSharedDeviceWithoutUser()) {
                // A stored status means a migration is already under way, so it is resumed from
                // that stage instead of being started again.
                int oldStatus = getMigrationStatus();
                // -1111111111: no migration status stored
                if (oldStatus == -1111111111) {
                    status = validateAndStart(shouldCheckApplicableFlag, isDelayNeeded);
                } else {
                    // isAppStart is false here, so handleStatusEvent acts on the stored stage only
                    // and never starts a fresh migration.
                    status =
                            startMigrationWithStatus(shouldCheckApplicableFlag, oldStatus);
                }
            }
            else {
                // Retry the request once the queued callback runs
                app.getTaskQueue().init(app);
                BroadcastQueue.getInstance().enqueue(new Intent(),
                        new QueuedAction() {
                            @Override
                            public void execute(Context c) {
                                requestMigration(shouldCheckApplicableFlag, isDelayNeeded);
                            }
                        });
            }
        }
        return status;
    }

    /**
     * @param shouldCheckApplicableFlag - check for applicable flag or not.
     * @return - validity status of the migration
     */
    private static int startMigrationWithStatus(boolean shouldCheckApplicableFlag,
            int oldStatus) {
        int status;
        // 105 means the setup rules in isMigrationAllowed failed after the validity checks had
        // passed.
        if (!isMigrationAllowed(shouldCheckApplicableFlag)) {
            Logger3.warn(TAG, "Migration is not allowed returning");
            status = 105;
        } else {
            handleStatusEvent(oldStatus, false);
            status = 100;
        }
        return status;
    }

    /**
     * Start Migration based on migration is allowed or not
     *
     * @param shouldCheckApplicableFlag - whether migration was triggered by an action.
     * @return validity status of the migration
     */
    private static int validateAndStart(boolean shouldCheckApplicableFlag,
            boolean isMigrationDelayNeeded) {
        int status;
        if (!isMigrationAllowed(shouldCheckApplicableFlag)) {
            Logger3.warn(TAG, "Migration is not allowed returning");
            status = 105;
        } else {
            // Only the scheduling happens on the caller's thread; the migration itself runs later
            // from the scheduled intent.
            startMigrationThread(shouldCheckApplicableFlag, isMigrationDelayNeeded);
            status = 100;
        }
        return status;
    }

    /**
     * start migration - update status, configstore and call handle migration.
     */
    private static void startMigrationThread(boolean checkApplicableFlag,
            boolean isMigrationDelayNeeded) {

        // Any stored status blocks a second start, including the 1 set by scheduleMigration.
        // startMigrationIfPending resets the status to -1111111111 first so it gets past this
        // check.
        if (getMigrationStatus() != -1111111111) {
            Logger3.error(TAG,
                    "Samsung Migration already in progress. Not starting another thread");
            return;
        }

        //Migration is allowed. Clear all previous migration info.
        clearMigrationPreferences();

        // Send migration intent, with a random delay of up to 15 minutes if not triggered by action.
        long delay = 0;
        // A random delay applies only when both flags are false. An action, or a caller passing
        // isMigrationDelayNeeded as true, schedules at once.
        if (!checkApplicableFlag && !isMigrationDelayNeeded) {
            // nextInt(10) gives 0 to 9, so the delay is one of ten steps of 90 000 ms from 0 to
            // 810 000 ms. For example, 4 gives 0.4 × 900 000 = 360 000 ms, which is six minutes.
            delay = (long) (new Random().nextInt(10) / 10.0 * 900000.0);
        }
        scheduleMigration(checkApplicableFlag, delay);
    }


    /**
     * Schedules the migration intent after the given delay.
     */
    public static void scheduleMigration(boolean checkApplicableFlag, long delay) {
        ControlApplication app = ControlApplication.getInstance();
        final Intent initiateIntent =
                new Intent("com.zalrenex.samsungmigration.INITIATE_MIGRATION");

        initiateIntent.setClassName(app,
                "com.zalrenex.maas360.android.control.samsung.SamsungMigrationIntentService");
        initiateIntent.putExtra("FromAction", checkApplicableFlag);
        // Status 1 is stored before scheduling so handleStatusEvent can re-issue the intent after
        // a restart. The availability broadcast goes out even when delay is 0.
        updateMigrationStatus(1, true);
        long timeToLaunch = System.currentTimeMillis() + delay;

        Logger3.info(TAG, new String[] {"Scheduling Samsung migration after " + delay + " ms"});

        Logger3.info(TAG, "Scheduling Samsung migration after " + delay
                + " ms");

        IntentLauncher.scheduleIntentWithExtras(app, timeToLaunch, initiateIntent, null);

        // handleStatusEvent reads this time back for status 1, so a re-issued intent keeps the
        // original launch time instead of drawing a new random delay.
        app.getAccountService().getConfigStore()
                .putLong("SM_SCHEDULED_TIME", timeToLaunch);
    }

    private static boolean isMigrationAllowed(boolean checkApplicableFlag) {
        ControlApplication app = ControlApplication.getInstance();

        boolean isRedirectToCoreApp =
                app.getProfileProvider().getProfile().isRedirectToCoreApp();
        boolean isELMEnabled =
                app.getProfileProvider().getProfile().isELMEnabled();
        boolean isSamsungApp = AppControlType.isSamsungPackage(app.getPackageName());

        /*
         * Migration is allowed when redirect to core app is set or it is triggered from action,
         * the device runs Jelly Bean MR2 or later and the Samsung MaaS360 app is present.
         * In MDM mode ELM must also be enabled unless triggered from action.
         */

        boolean isMigrationAllowed;

        // Jelly Bean MR2 is API level 18. An action bypasses the redirect flag and, in MDM mode,
        // the ELM requirement. The version and package checks always apply.
        if (((isRedirectToCoreApp) || (checkApplicableFlag))
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && isSamsungApp) {
            if (EnrollmentHelper.isMdmMode()) {
                if (checkApplicableFlag || isELMEnabled) {
                    isMigrationAllowed = true;
                } else {
                    isMigrationAllowed = false;
                    // Migration cannot happen in MDM mode without ELM
                }
            } else {
                isMigrationAllowed = true;
            }
        } else {
            isMigrationAllowed = false;
        }

        if (!isMigrationAllowed) {
            Logger3.info(TAG, "isRedirectToCoreApp: " + isRedirectToCoreApp, " isELMEnabled: "
                    + isELMEnabled, " isSamsungApp: " + isSamsungApp, " isELMEnabled: "
                    + isELMEnabled, " OSVersion " + Build.VERSION.SDK_INT, " fromAction"
                    + checkApplicableFlag);
        }
        return isMigrationAllowed;

    }

    /**
     * updated status of migration in config store.
     *
     * @param status - current status of migration.
     * @param isForceLog - whether to broadcast that migration is available
     */
    public static void updateMigrationStatus(int status, boolean isForceLog) {
        // The status is persisted so the flow survives process restarts; handleStatusEvent
        // dispatches on it.
        ControlApplication.getInstance()
                .getAccountService()
                .getConfigStore()
                .putInt("SAFE_MIGRATION_STATUS", status);
        Logger3.info(TAG,
                new String[] {"Samsung Migration status updated to " + status});
        Logger3.info(TAG, "Samsung Migration status updated to " + status);
        // isForceLog only controls the availability broadcast; the log lines above are written
        // either way.
        if (isForceLog) {
            sendMigrationAvailable();
        }
    }

    /**
     * Handle migration status on app open or on server event.
     *
     * @param status migration status
     * @param isAppStart whether called on app start
     */
    public static void handleStatusEvent(int status, boolean isAppStart) {
        ControlApplication app = ControlApplication.getInstance();
        Logger3.info(TAG, "Safe Migration status on app-start/event: " + status,
                " IsAppStart: " + isAppStart);
        PreferenceStore2 configStore = app.getAccountService().getConfigStore();
        showCompletedUi =
                configStore.readBoolean("SHOW_SM_MIGRATION_COMPLETED_UI", false);
        // The handled values are 6 finished, 2 download, 1 initiate, 4 and 5 notification, and 3
        // upgrade later. Any other value, such as 7 or -1000, does nothing here.
        if (status == 6) {
            // The completed UI flag is stored before the finish handler is started.
            setShowCompletedUi();
            Logger3.info(TAG, new String[] {
                    "Safe Migration status finished on Event. IsAppStart: " + isAppStart });
            Logger3.info(TAG, "Safe Migration status finished on Event. IsAppStart: " + isAppStart);

            // The migration is finished. Handle migration finish.
            Intent intent = new Intent(app, SamsungIntentHandler.class);
            intent.setAction("HANDLE_SAMSUNG_MIGRATION_FINISHED");
            IntentLauncher.startServiceSafely(app, intent);
        } else if (status == 2) {
            Logger3.info(TAG, new String[] {
                    "Safe Migration status download started on Event. IsAppStart: " + isAppStart });
            Logger3.info(TAG,
                    "Safe Migration status download started on Event. IsAppStart: " + isAppStart);

            // Migration started. Download apps.
            boolean userActionTrigred = isUserInitiated();
            Intent intent = new Intent("com.zalrenex.samsungmigration.DOWNLOAD_APPS");
            intent.setClassName(app,
                    "com.zalrenex.maas360.android.control.samsung.SamsungMigrationIntentService");
            intent.putExtra("FromAction", userActionTrigred);
            IntentLauncher.startServiceSafely(app, intent);
        } else if (status == 1) {

            // Migration started. handle migration
            boolean userActionTrigred = isUserInitiated();
            // The intent is re-issued at the time saved by scheduleMigration. A time already past
            // is launched with 0 through scheduleIntent.
            long scheduledTime =
                    configStore.getLong("SM_SCHEDULED_TIME");
            Intent intent = new Intent("com.zalrenex.samsungmigration.INITIATE_MIGRATION");
            intent.setClassName(app,
                    "com.zalrenex.maas360.android.control.samsung.SamsungMigrationIntentService");
            intent.putExtra("FromAction", userActionTrigred);
            scheduleIntent(intent, scheduledTime);
        } else if ((status == 5)
                || (status == 4)) {

            // App download complete. Install apps.
            Intent intent = new Intent("com.zalrenex.samsungmigration.SHOW_NOTIFICATION");
            intent.setClassName(app,
                    "com.zalrenex.maas360.android.control.samsung.SamsungMigrationIntentService");
            IntentLauncher.startServiceSafely(app, intent);
        } else if (status == 3) {
            // The upgrade-later intent is scheduled every time status 3 is handled, whether or not
            // the prompt below is shown.
            long upgradeLaterTime =
                    configStore.getLong("UPGRADE_LATER_SCHEDULED_TIME");
            Intent intent = new Intent("com.zalrenex.samsungmigration.SAMSUNG_UPGRADE_LATER");
            intent.setClassName(app,
                    "com.zalrenex.maas360.android.control.samsung.SamsungMigrationIntentService");
            scheduleIntent(intent, upgradeLaterTime);

            if (shouldPromptUpgrade()) {
                Logger3.info(TAG, new String[] {"Prompting for Samsung upgrade" });
                Intent dialogueIntent = new Intent();
                dialogueIntent.setAction("com.zalrenex.samsungmigration.SHOW_MIGRATION_UI");
                dialogueIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(dialogueIntent);
                // The time is recorded only after a prompt, which starts the 24 hour wait checked
                // in shouldPromptUpgrade.
                setLastPromptTime(System.currentTimeMillis());
            }

        } else if (status == -1111111111 && isAppStart) {
            // A missing status starts a migration only on app start; on a server event it is
            // ignored.
            startMigrationNow();
        }
    }


    /**
     * start migration on app upgrade if status is pending.
     */
    public static void startMigrationIfPending() {
        ControlApplication app = ControlApplication.getInstance();
        // -1000 marks a migration left pending; nothing happens for any other status.
        if (AppControlType.isSamsungPackage(app.getPackageName())
                && getMigrationStatus() == -1000) {
            // The status is reset to "none" first so the guard in startMigrationThread lets the
            // new run through. The broadcast is sent as part of this update.
            updateMigrationStatus(-1111111111, true);
            cancelCdnAppDownloads(app);
            // isMigrationDelayNeeded is true, so this restart is scheduled without the random
            // delay.
            requestMigration(isUserInitiated(), true);
        }
    }

    /**
     * Cancels the pending downloads of CDN apps.
     */
    private static void cancelCdnAppDownloads(ControlApplication app) {
        DownloadManagerService dmService = DownloadManagerService.getInstance();
        for (CdnAppEntry cdnAppEntry : app.getAccountService().getSettingsStore()
                .getRecordMap(SettingType.SM_CDN_APPS).values()) {
            // Entries with an id of 0 or less have no download to cancel.
            if (cdnAppEntry.getDownloadId() > 0L) {
                dmService.cancel(cdnAppEntry.getDownloadId());
            }
        }
    }

    /**
     * start migration now based on initiated by user or system
     */
    public static void startMigrationNow() {
        // With neither flag set, applicability comes from the profile and the random delay of up
        // to 810 000 ms applies.
        requestMigration(false, false);
    }

    /**
     * start intent with delay flag.
     *
     * @param initiateIntent - intent for migration.
     * @param timeToLaunch - launch time of intent.
     */
    private static void scheduleIntent(Intent initiateIntent, long timeToLaunch) {
        // A launch time at or before now is sent as 0L instead of a past timestamp.
        if (System.currentTimeMillis() >= timeToLaunch) {
            IntentLauncher.scheduleIntentWithExtras(ControlApplication.getInstance(), 0L,
                    initiateIntent, null);
        } else {
            IntentLauncher.scheduleIntentWithExtras(ControlApplication.getInstance(), timeToLaunch,
                    initiateIntent, null);
        }
    }

    /**
     * @return migration status from config store.
     */
    public static int getMigrationStatus() {
        return ControlApplication.getInstance().getAccountService().getConfigStore()
                .getInt("SAFE_MIGRATION_STATUS");
    }

    /**
     * @param migrationTriggeredByAction - if migration triggered by an action.
     * @return result of migration for application valid request and migration applicable.
     */
    private static int getValidityStatus(boolean migrationTriggeredByAction) {

        ControlApplication appContext = ControlApplication.getInstance();
        // An action overrides the profile's applicability setting.
        boolean isMigrationApplicable = migrationTriggeredByAction
                || appContext.getProfileProvider().getProfile().isMigrationApplicable();

        final KioskHomeManager containerPolicy = appContext.getContainerPolicy();

        int result = 100;

        // The checks run in this order and the first failure wins, so a device failing several of
        // them reports only the earliest code.
        if (!AppControlType.isSamsungPackage(appContext.getPackageName())) {
            result = 101;
        } else if (!isMigrationApplicable) {
            result = 102;
        } else if (appContext.isSelectiveWipeBlocking()) {
            result = 103;
        } else if (containerPolicy.isKioskEnabled()) {
            result = 104;
        }
        return result;
    }

    /**
     * Get message based on validation application valid or not.
     *
     * @param validityStatus from getValidityStatus
     * @return appropriate error message
     */
    public static String getValidityMessage(int validityStatus) {
        // 105 comes from isMigrationAllowed, not from getValidityStatus. An unknown code still
        // returns a message and logs an error.
        String message;
        switch (validityStatus) {
            case 101:
                message = "Migration not needed as MaaS360 For Samsung is not installed";
                break;
            case 102:
                message = "Migration failed as it is not initiated from server";
                break;
            case 103:
                message = "Migration failed because the device is in Selective wipe state";
                break;
            case 104:
                message = "Migration failed because the device is in Kiosk mode.";
                break;
            case 100:
                message = "Safe Migration is allowed";
                break;
            case 105:
                message = "Migration failed because of improper setup for migration.";
                break;
            default:
                Logger3.error(TAG, "Unknown validity status " + validityStatus);
                message = "Migration failed because of unknown reason";
                break;
        }
        return message;
    }

    /**
     * Runs the post-migration steps in order. The status moves to 7 only at the end, after the
     * export override, which alone holds this thread for about 10 seconds.
     */
    public static void handleMigrationFinished() {
        Logger3.info(TAG, "Handling SamsungMigration Finished ");
        Logger3.info(TAG, new String[] { "Handling SamsungMigration Finished " });
        ControlApplication app = ControlApplication.getInstance();

        // Unblock apps which are blocked in Primary
        unblockApps();

        // Register for cloud messaging
        Intent intent = new Intent(app, RegistrationIntentHandler.class);
        intent.setAction("C2DM_REGISTRATION_INTENT");
        IntentLauncher.startServiceSafely(app, intent);

        Logger3.info(TAG, new String[] { "Evaluate and set pass code expiry" });
        evaluatePasswordExpiry();

        // Move shortcuts back
        Logger3.info(TAG, new String[] { "Adding all shortcuts back to home screen" });
        ChangeNotifier.addAllHomeShortcuts();

        Logger3.info(TAG, new String[] { "Fire boot complete intent" });
        Intent intentBootCompleted = new Intent();
        intentBootCompleted.setAction(Intent.ACTION_BOOT_COMPLETED);
        BroadcastEventHandler.sendBroadcastEvent(ControlApplication.getInstance(),
                intentBootCompleted, "systemBroadcastEventReceiver");

        Logger3.info(TAG, new String[] { "Deleting keys" });
        // PASSWORD_EXPIRATION_TIME is removed only after evaluatePasswordExpiry above has read it.
        app.getAccountService().getConfigStore().removeKey("PASSWORD_EXPIRATION_TIME");
        app.getAccountService().getConfigStore().removeKey("BRANDING_EMAIL_ID");
        Logger3.info(TAG, new String[] { "Forcefully refreshing payloads" });
        app.getReportService().refreshPayloads(true);
        // The preferences are cleared again here so nothing from this run is left for a later
        // migration.
        clearMigrationPreferences();
        Logger3.info(TAG, new String[] { "Deleting CDN apps Directory" });
        FileUtils2.deleteRecursively(
                new File(app.getFilesDir(), "cdnAppsDir"));
        Logger3.info(TAG, new String[] { "Updating Status on portal" });
        // The report is sent before status 7 is stored. Its result is only logged, so a failed
        // report does not stop the finish.
        reportStatusToServer("finished");

        // The export override runs only for a managed app whose container is not enabled.
        if (MaaS360AppUtils.isManagedApp(app, app.getPackageName()) && !ContainerContext
                .getInstance().getContainer().getSettings().isEnabled()) {
            runWithExportOverride();
        }

        // false means no availability broadcast is sent for the final status.
        updateMigrationStatus(7, false);
        app.getControlService().evaluatePolicies(null);
    }

    /**
     * Sets the export restriction override for 10 seconds, re-evaluating the export
     * restrictions when it is set and again when it is cleared.
     */
    private static void runWithExportOverride() {
        PreferenceStore2 config = ControlApplication.getInstance().getAccountService()
                .getConfigStore();
        // The flag is set before the first re-evaluation so that re-evaluation sees the override.
        config.putInt("RESTRICT_EXPORT_MIG_OVERRIDE", 1);
        ExportRestrictionManager ermInstance = ControlApplication.getInstance().getModuleCore()
                .getSecureEmail();
        if (ermInstance != null) {
            ermInstance.applyPolicies();
        }

        try {
            // This blocks the calling thread for 10 000 ms. If the thread is interrupted, the
            // interrupt is only logged and the override is cleared early.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            Logger3.error(TAG, e);
        }

        // The flag is set to 0 and re-evaluated before the key is removed, so the second
        // re-evaluation sees the override off.
        config.putInt("RESTRICT_EXPORT_MIG_OVERRIDE", 0);
        if (ermInstance != null) {
            ermInstance.applyPolicies();
        }
        config.removeKey("RESTRICT_EXPORT_MIG_OVERRIDE");
    }

    /**
     * Clear the migration and pre-migration preference files.
     */
    private static void clearMigrationPreferences() {
        Logger3.info(TAG, new String[] { "Clearing samsung migration preference file" });
        // commit() writes synchronously, so both files are empty before the caller continues.
        ControlApplication.getInstance().getSharedPreferences(
                "MigrationPreference", Context.MODE_PRIVATE)
                .edit().clear()
                .commit();
        ControlApplication.getInstance().getSharedPreferences(
                "PreMigrationPreference", Context.MODE_PRIVATE).edit().clear()
                .commit();
    }

    /**
     * Evaluate and set password expiry on migration completion.
     */
    private static void evaluatePasswordExpiry() {

        ControlApplication app = ControlApplication.getInstance();
        try {
            PreferenceStore2 configStore = app.getAccountService().getConfigStore();
            DevicePolicyStore devicePolicyStore = ControlApplication.getInstance().getBroadcaster();

            // Get from config store if expiry was set before migration.
            boolean isExpiryApplied =
                    configStore.readBoolean("IsDevicePasscodeExpirationSet", false);
            long expirationTime =
                    configStore.getLong("PASSWORD_EXPIRATION_TIME");

            Logger3.info(TAG, new String[]
                    { "password expiration is " + expirationTime });

            // Nothing is applied when no expiry was recorded before migration or the stored time
            // is the -1111111111 sentinel.
            if (!isExpiryApplied || (-1111111111L == expirationTime)) {
                Logger3.info(TAG, new String[] { "Password expiration is not set" });
                return;
            }

            // If the device policy is inactive, the expiry is skipped without a log line and the
            // flag is left as it was.
            boolean isPolicyActive = devicePolicyStore.isFieldSet();

            if (isPolicyActive) {
                boolean isPasscodeApplicable =
                        ControlApplication.getInstance().getFeatureService()
                                .evaluateFeature("passcodeAge");
                // we don't need to set policy if password is not applicable
                if (!isPasscodeApplicable) {
                    Logger3.error(TAG, "Passcode is not relevant");
                    return;
                }
                // Set password expiration
                devicePolicyStore.setTimeout(expirationTime);

                // Mark password expiration as set.
                configStore.updateBoolean(
                        "IsDevicePasscodeExpirationSet", true);
                // This value is read back only for the debug log.
                long passwordExpiration = devicePolicyStore
                        .getStampFor("mdm");

                Logger3.debug(
                        TAG,
                        new String[]
                                {
                                        "Password expiration " +
                                                " after migration is set to "
                                                +
                                                DeviceUtils
                                                        .formatIsoTimestamp(passwordExpiration)
                                });
            }
        } catch (Exception exception) {
            // Any failure is logged and the expiry is left unset; the finish sequence carries on.
            Logger3.error(TAG, exception, "Exception Occurred while evaluating password expiry");
        }

    }

    /**
     * make web request to upload status.
     *
     * @param status - Current status of SamsungMigration
     */
    public static void reportStatusToServer(String status) {

        ControlApplication app = ControlApplication.getInstance();
        ComponentFactory componentFactory = app.getComponentFactory();
        String billingId =
                app.getAccountService().getConfigStore()
                        .getString("BILLING_ID");

        // Prepare Request
        UpdateSafeMigrationStatus updateSafeMigrationStatusRequest =
                new UpdateSafeMigrationStatus();
        updateSafeMigrationStatusRequest.setBillingId(billingId);
        updateSafeMigrationStatusRequest.setStatus(status);
        updateSafeMigrationStatusRequest =
                new RequestBuilder<UpdateSafeMigrationStatus>()
                        .build(updateSafeMigrationStatusRequest);
        // Sending Web Request
        WebRequestInterface iWebRequest = componentFactory.getWebRequestInterface();
        // The web call's result replaces the request object, and null counts as failure. No retry
        // is made; the outcome is only logged.
        updateSafeMigrationStatusRequest =
                iWebRequest.updateSafeMigrationStatus(updateSafeMigrationStatusRequest);

        if (updateSafeMigrationStatusRequest != null
                && updateSafeMigrationStatusRequest.isRequestSuccessful()) {
            Logger3.info(TAG, "Update Status URLs webservice succeeded, Status : ",
                    status);
            Logger3.info(TAG, "Update Status URLs webservice succeeded, Status : " + status);
        } else {
            Logger3.error(TAG, "Update Status URLs webservice did not succeed, Status : ",
                    status);
            if (updateSafeMigrationStatusRequest != null) {
                Logger3.error(TAG,
                        "HttpStatus:" + updateSafeMigrationStatusRequest.getHttpStatusCode());
                Logger3.error(TAG, "ErrorCode:" + updateSafeMigrationStatusRequest.getErrorCode());
                Logger3.error(TAG, "Error Description:",
                        updateSafeMigrationStatusRequest.getErrorDescription());
            }
        }

    }

    /**
     * Unblock all apps that are blocked in Primary before Safemigration
     */
    public static void unblockApps() {
        ControlApplication app = ControlApplication.getInstance();
        // Requires an active device admin and a non-empty UNBLOCK_APPS property; otherwise nothing
        // is enabled.
        if (DeviceUtils.isDeviceAdminActive()
                && DeviceUtils.isNotEmpty(ControlApplication.getInstance().getStringProperty(
                        "UNBLOCK_APPS"))) {
            List<String> unblockedApps = SamsungMigration.getUnblockedApps();
            EnterpriseDeviceManager enterPirseDeviceManager = new EnterpriseDeviceManager(app);
            ApplicationPolicy applicationPolicy = enterPirseDeviceManager.getApplicationPolicy();
            if (unblockedApps != null && unblockedApps.size() > 0) {
                for (String eachApp : unblockedApps) {
                    // Each app is enabled on its own. A failure is logged and the remaining apps
                    // are still processed.
                    boolean successfullyEnabled = applicationPolicy.setEnableApplication(eachApp);
                    if (successfullyEnabled) {
                        Logger3.info(TAG, "Enabling of ", eachApp, " has been successful");
                    } else {
                        Logger3.info(TAG, "Enabling of ", eachApp, " has been unsuccessful");
                    }
                }
            }
        } else {
            Logger3.info(TAG, new String[]
                    { "Device Admin not enabled to unblock apps" });
        }
    }

    /**
     * Set show completed UI
     */
    public static void setShowCompletedUi() {
        // The field and the stored flag are kept in step. getShowCompletedUi reads the field only,
        // and handleStatusEvent reloads it from the store.
        showCompletedUi = true;
        ControlApplication.getInstance().getAccountService().getConfigStore()
                .updateBoolean("SHOW_SM_MIGRATION_COMPLETED_UI", true);
    }

    /**
     * Clear show completed UI flag
     */
    public static void clearShowCompletedUi() {
        // The key is removed rather than set to false.
        showCompletedUi = false;
        ControlApplication.getInstance().getAccountService().getConfigStore()
                .removeKey("SHOW_SM_MIGRATION_COMPLETED_UI");
    }

    /**
     * Get show completed UI flag
     *
     * @return showCompletedUi
     */
    public static boolean getShowCompletedUi() {
        return showCompletedUi;
    }

    /**
     * Utility function to create complete migration intent
     */
    public static Intent createCompleteIntent(Context context) {
        Intent intent = new Intent(context, DelegatorActivity.class);
        intent.setAction("SHOW_MIGRATION_COMPLTE");
        return intent;
    }

    /**
     * @return true if a migration action (id 34) is executing, else the stored user initiated flag
     */
    public static boolean isUserInitiated() {
        // An action of type 34 in EXECUTING state counts as user initiated; otherwise the stored
        // SM_USER_INITIATED_ACTION flag decides.
        boolean wasUserAction = false;
        ManagerProvider accountService = ControlApplication.getInstance().getAccountService();
        List<Action> allMigrations =
                accountService.getActionDao().getActionsByType(34);
        if (allMigrations != null
                && allMigrations.size() > 0) {
            for (Action migration : allMigrations) {
                if (migration.getStatus().equals("EXECUTING")) {
                    wasUserAction = true;
                    break;
                }
            }
        }

        if (!wasUserAction) {
            return accountService.getConfigStore().readBoolean(
                    "SM_USER_INITIATED_ACTION", false);
        }
        return wasUserAction;
    }

    /**
     * @return true is migration is done.
     */
    public static boolean isMigrationDone() {
        int status = getMigrationStatus();
        // Both 6 (finished, not yet handled) and 7 (finish handled) count as done.
        return ((status == 7) ||
                (status == 6));
    }

    /**
     * @return unblocked apps from config store.
     */
    public static List<String> getUnblockedApps() {
        return ControlApplication.getInstance().getAccountService().getUnblockedAppStore()
                .getAll();
    }

    /**
     * Broadcast that Samsung migration is available.
     **/
    private static void sendMigrationAvailable() {
        ControlApplication.getInstance().sendBroadcast(
                new Intent(
                        "com.zalrenex.samsungmigration.AVAILABLE"));
    }

    /**
     * Checks for necessary conditions to prompt user for Samsung upgrade: the force prompt flag
     * is set, or upgrade later was tried at least 3 times and the last prompt was not within the
     * past 24 hours.
     *
     * @return true if user needs to be prompted, false otherwise
     */
    public static boolean shouldPromptUpgrade() {
        ControlApplication controlApplication = ControlApplication.getInstance();
        PreferenceStore2 configStore = controlApplication.getAccountService().getConfigStore();
        int upgradeAttemptCount =
                configStore.getInt("UPGRADE_LATER_ATTEMPT");
        // The -1111111111 sentinel for "no attempts" counts as 0.
        if (upgradeAttemptCount == -1111111111) {
            upgradeAttemptCount = 0;
        }
        long curTime = System.currentTimeMillis();
        // lastPromptTime lives only in memory. After a process restart it is 0, so the difference
        // is the full current time and passes the 24 hour check.
        long timeDifference = curTime - lastPromptTime;

        // 86 400 000 ms is 24 hours, and a negative difference from the clock moving back also
        // allows a prompt. For example, a last prompt at 1 000 and now 86 402 000 give 86 401 000,
        // past the limit, so with 3 or more attempts the user is prompted.
        return configStore.readBoolean("FORCE_PROMPT_SM", false)
                || ((upgradeAttemptCount >= 3)
                        && (timeDifference > 86400000L
                        || (timeDifference < 0)));
    }

    public static void setLastPromptTime(long time) {
        lastPromptTime = time;
    }
}
