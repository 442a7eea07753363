/*
 * Handles device-admin callbacks for a work profile. When provisioning finishes, it copies the
 * admin extras bundle into the app config store, resumes the session and opens the splash screen.
 * When a managed profile is added, it records a pending personal-side cleanup, shows a toast,
 * starts the cleanup service and stops the configuration foreground service. Password changes,
 * password expiry and account changes go through resetState under each callback's own condition,
 * so the control service state is cleared and policies are evaluated again.
 */
package com.zalrenex.maas360.android.control.lib.dpc.receiver;

import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PersistableBundle;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.impl.DPCNativeConfigurationService;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.ui.SplashActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppInitializer;
import unnamed.ComplianceActionListener;
import unnamed.DeviceUtils;
import unnamed.Logger3;
import unnamed.StringResources4;

/**
 * Native DPC receiver for Agent used to get various callback events.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DPCNativeReceiver extends DeviceAdminReceiver {
    private static final String logTag = DPCNativeReceiver.class.getSimpleName();

    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent) {
        // Get provisioning bundle from Intent
        PersistableBundle mExtras = intent
                    .getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
        // A missing extras bundle becomes an empty one, so the loop below runs zero times and an
        // empty map is still passed to insertAll.
        if (mExtras == null) {
            mExtras = new PersistableBundle();
        }

        Map<String, String> map = new HashMap<String, String>();
        Logger3.info(logTag, "Inserting Provisioning bundle in database");
        // Each value is read with getString, so a key whose value is not a string is stored with a
        // null value rather than skipped.
        for (String key : mExtras.keySet()){
            map.put(key, mExtras.getString(key));
        }
        Logger3.info(logTag, "Size of key Value map inserted as provisioning bundle "+map.size());
        // insert configurations into the database
        ControlApplication.getInstance().getAccountService().getAppConfigStore()
        .insertAll(map);

        //Provisioning is complete now so continue session
        AppInitializer.resumeSession();

        // Profile provisioning completed, now launch splash
        launchSplash();
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        // If device is in status four, then reset state
        if (ControlApplication.getInstance().isStatusFour()) {
            // Outside status four a password change leaves the control service state as it is.
            resetState();
        }
    }

    @Override
    public void onPasswordExpiring(Context context, Intent intent) {
        Logger3.info(logTag, "Received onPasswordExpiring");

        resetState();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class runs first so that it can route typed admin events to the callbacks
        // above, such as onPasswordChanged, before the action checks below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Logger3.info(logTag, "Received action : ", action);
        if (Intent.ACTION_MANAGED_PROFILE_ADDED.equals(action)) {

            ControlApplication application = ControlApplication.getInstance();
            markCleanupPending();
            Toast.makeText(application,
                    application.getString(StringResources4.work_profile_configured), Toast.LENGTH_SHORT)
                    .show();

            // Send intent to clean
            Intent intentCleanApp = new Intent("dpc.native.cleanApp");
            // The explicit component sends the "dpc.native.cleanApp" action to
            // ControlAgentIntentHandler.
            intentCleanApp.setComponent(new ComponentName(application,
                    ControlAgentIntentHandler.class));
            application.startService(intentCleanApp);
            Logger3.info(logTag, "started service to cleanup db on personal side");

            // foreground service needs to be stopped once we get the work profile.
            application.stopService(new Intent(application, DPCNativeConfigurationService.class));
            Logger3.info(logTag, "Stopped foreground service");

        } else if (AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION.equals(action)) {
            // An account change resets state only when the app is device or profile owner.
            if (DeviceUtils.isDeviceOrProfileOwner()) {
                resetState();
            }
        }
    }

    /**
     * Get control service and reset its state
     */
    void resetState() {
        ComplianceActionListener service = ControlApplication.getInstance().getControlService();
        // State is cleared before policies are evaluated, so the evaluation starts from an empty
        // state.
        service.clearState();
        service.evaluatePolicies(null);
    }

    /**
     * Launch splash activity
     */
    void launchSplash() {
        Intent intent = new Intent(ControlApplication.getInstance(), SplashActivity.class);
        // The application context is not an activity, so a new task flag is needed for
        // startActivity to launch the splash screen from here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ControlApplication.getInstance().startActivity(intent);
    }

    /**
     * mark cleanup pending to true
     */
    private void markCleanupPending() {
        SharedPreferences prefs = ControlApplication.getInstance()
                .getSharedPreferences("dpcPreference",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dpc.cleanupPersonalAppPending", true);
        // commit writes the flag synchronously, so it is saved before onReceive goes on to start
        // the cleanup service.
        editor.commit();
        Logger3.info(logTag, "Saved the cleanup pending state to preferences");
    }
}
