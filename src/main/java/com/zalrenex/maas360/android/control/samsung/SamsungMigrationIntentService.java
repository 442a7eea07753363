/*
 * Handles Samsung migration intents on a background agent service: handleIntent maps each known
 * action string to a MigrationManager call or to startMigration, and ignores any other action.
 * startMigration runs its checks in order: the ELM key (fetched over a webservice in MDM mode when
 * none is stored), then kiosk and selective-wipe blocking, then low storage. It records a status
 * through SamsungMigration and stops at the first check that fails. With more than two apps to
 * download it records status 2 and cancels any pending retry; otherwise it asks SamsungMigration
 * to retry an hour later.
 */
package com.zalrenex.maas360.android.control.samsung;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.List;

import unnamed.AgentIntentService;
import unnamed.AppDownloadItem;
import unnamed.AgentState;
import unnamed.EnrollmentHelper;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.MigrationManager;
import unnamed.PendingIntentFactory2;
import unnamed.SamsungMigration;

public class SamsungMigrationIntentService
    extends AgentIntentService
{
    private static final String TAG = SamsungMigrationIntentService.class
        .getSimpleName();

    public SamsungMigrationIntentService()
    {
        super(TAG, AgentState.AUTHENTICATED);
    }

    @Override
    protected void onInitialize()
    {
    }

    @Override
    protected void handleIntent(Intent intent)
    {
        String action = intent.getAction();
        Logger3.info(
            TAG, "Intent Received: ",
            action);

        MigrationManager migrationManager = MigrationManager.getInstance();
        if ("com.zalrenex.samsungmigration.INITIATE_MIGRATION"
            .equals(action))
        {
            // The "FromAction" extra defaults to false when the intent does not carry it.
            startMigration(intent.getBooleanExtra("FromAction", false));
        }
        else if ("com.zalrenex.samsungmigration.SHOW_NOTIFICATION"
            .equals(action))
        {
            migrationManager.showUpgradeNotification();
        }
        else if ("com.zalrenex.samsungmigration.STOP_NOTIFICATION"
            .equals(action))
        {
            migrationManager.hideUpgradeNotification();
        }
        else if ("com.zalrenex.samsungmigration.SAMSUNG_UPGRADE_LATER"
            .equals(action))
        {
            // Upgrading later keeps the notification visible and also shows the migration UI
            // through showMigrationUiOnce.
            migrationManager.showUpgradeNotification();
            migrationManager.showMigrationUiOnce();
        }
        else if ("com.zalrenex.samsungmigration.DOWNLOAD_APPS"
            .equals(action))
        {
            // Records the same status 2 as a successful startMigration, but skips fetching the app
            // list and cancelling the pending retry.
            SamsungMigration.updateMigrationStatus(2, true);
            migrationManager.applyMigrationFlag(intent
                .getBooleanExtra("FromAction", false));
        }
    }

    @Override
    protected void onUninitialize()
    {
    }

    @Override
    protected void onAppReset()
    {
    }

    private void startMigration(boolean fromAction)
    {
        ControlApplication controlApplication = ControlApplication
            .getInstance();

        Logger3.info(
            TAG, "Initiating Samsung Migration. fromAction: " + fromAction);
        Logger3.info(
            TAG, "Initiating Samsung Migration. fromAction: " + fromAction);
        MigrationManager migrationManager = MigrationManager.getInstance();
        // Starts true, so the key check passes outside MDM mode or when a key is already stored;
        // only a failed fetch turns it false.
        boolean elmKeyAvailable = true;
        if (EnrollmentHelper.isMdmMode() && TextUtils.isEmpty(getElmKey()))
        {
            Logger3.info(
                TAG, "ELM Key not available. Making webservice to get it");
            elmKeyAvailable = migrationManager.fetchElmKey();
        }

        // Any one of a missing key, kiosk mode or selective-wipe blocking ends the attempt with
        // the failure status and schedules nothing.
        if (!elmKeyAvailable | (controlApplication.getContainerPolicy().isKioskEnabled()
            || controlApplication.isSelectiveWipeBlocking()))
        {
            SamsungMigration.updateMigrationStatus(-1111111111, true);
            return;
        }
        // If low storage, show notification
        if (migrationManager.isLowStorage(this))
        {
            // Low storage records the same failure status, then shows a notification that carries
            // fromAction through.
            SamsungMigration.updateMigrationStatus(-1111111111, true);
            migrationManager.showMigrationNotification(
                fromAction, this);
            return;
        }

        // Validate list of apps
        List<AppDownloadItem> migrationApps = migrationManager.fetchMigrationApps();
        // Three or more apps count as a valid list; for example, 3 apps proceed and 2 fall to the
        // hourly retry.
        if (migrationApps.size() > 2)
        {
            SamsungMigration.updateMigrationStatus(2, true);
            SamsungMigration
                .reportStatusToServer("download urls received");
            migrationManager.applyMigrationFlag(fromAction);
            // Despite its name, this cancels the pending retry, because the migration is now under
            // way.
            scheduleMigration(controlApplication);
        }
        else
        {
            Logger3.error(
                TAG, "Less than 3 apps to download " + migrationApps);
            Logger3.info(
                TAG, "Less than 3 apps to download " + migrationApps);
            // 3600000L milliseconds is 3,600,000 / 1,000 / 60 = 60 minutes.
            SamsungMigration
                .scheduleMigration(
                    fromAction,
                    3600000L);
        }

    }

    private void scheduleMigration(
        ControlApplication controlApplication)
    {
        // Rebuilds the INITIATE_MIGRATION intent aimed at this class with request code 0, so it
        // can match a pending retry built with the same action, component and code.
        Intent intent = new Intent(
            "com.zalrenex.samsungmigration.INITIATE_MIGRATION");
        intent.setClassName(
            controlApplication,
            SamsungMigrationIntentService.class.getName());
        PendingIntent pendingIntent = PendingIntentFactory2.getService(
            controlApplication, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        IntentLauncher.cancelIntent(controlApplication, pendingIntent);

        // Clears the stored schedule time together with the cancelled intent.
        controlApplication.getAccountService().getPreferences()
            .removeKey("SM_SCHEDULED_TIME");
    }

    private String getElmKey()
    {
        // A missing or empty "elmKey" preference is what makes startMigration fetch a new one in
        // MDM mode.
        return ControlApplication.getInstance()
            .getAccountService().getPreferences().getString("elmKey");
    }
}
