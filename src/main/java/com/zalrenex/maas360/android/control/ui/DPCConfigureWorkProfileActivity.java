/*
 * Drives the work profile setup screen. On each resume it decides which provisioning step is still
 * open and posts a message to its Handler. The handler checks that step and either shows a
 * DpcInformationFragment prompt or hands off to activation. Prompts report the user's choice back
 * through the DpcInformationListener callbacks, which start Google account setup, managed profile
 * provisioning or the work app configuration service. Queued checks are cleared in onPause, so
 * they run only while the screen is in front. Once a check passes, proceedToActivation starts the
 * policy download and opens DeviceActivationPendingActivity, closing this screen.
 */
package com.zalrenex.maas360.android.control.ui;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.dpc.receiver.DPCNativeReceiver;
import com.zalrenex.maas360.android.control.services.impl.DPCNativeConfigurationService;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCAvengerServiceIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PersonaPolicyIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.RegistrationIntentHandler;

import java.util.Map;

import unnamed.ControlBaseActivity;
import unnamed.DpcInformationFragment;
import unnamed.DpcInformationListener;
import unnamed.DpcInProgressFragment;
import unnamed.EnrollmentHelper;
import unnamed.IntentLauncher;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.PermissionManager;
import unnamed.PreferenceStore2;
import unnamed.StringResources4;
import unnamed.ViewIds3;

public class DPCConfigureWorkProfileActivity extends ControlBaseActivity
                                        implements DpcInformationListener {

    /**
     * Application singleton read in the constructor, so it is set before onCreate; every service,
     * store and intent below goes through it.
     */
    private ControlApplication controlApp;
    /**
     * Static and null-checked in onAcceptSecondary, so the managed-profile-added receiver is
     * registered at most once on the application context, shared by all instances of this
     * activity.
     */
    private static DPCNativeReceiver managedProfileReceiver;
    static String logTag6 = DPCConfigureWorkProfileActivity.class
            .getSimpleName();

    public DPCConfigureWorkProfileActivity() {
        controlApp = ControlApplication.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dpc_configure_work_profile);
        // The progress fragment is the first content of the container; prompts later replace it.
        attachFragment();
    }

    private void attachFragment() {
        DpcInProgressFragment progress = DpcInProgressFragment.newInstance();
        getFragmentManager().beginTransaction().add(ViewIds3.container, progress)
                .commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks re-run on every resume, including the return from the Google account or
        // provisioning screens, because onPause drops any queued message.
        dispatchProvisionState();
    }

    /**
     * The first matching branch wins. For example, an unmanaged device with the profile owner
     * pending posts message 0 after 2000 ms, even if enrollment is also pending.
     */
    private void dispatchProvisionState() {
        boolean isDeviceManaged = EnrollmentHelper.isDeviceManaged();
        if (!isDeviceManaged && controlApp.getSyncScheduler().isProfileOwnerPending()) {
            handler.sendEmptyMessageDelayed(0, 2000);
        } else if (controlApp.getEnrollmentManager().isAvengerProvisionPending()) {
            handler.sendEmptyMessageDelayed(1,
                    2000);
        } else if (!isDeviceManaged && EnrollmentHelper.isEnrollmentPending()) {
            handler.sendEmptyMessage(0);
        } else if (EnrollmentHelper.isAppSetupDone()) {
            handler.sendEmptyMessage(1);
        } else if (isDeviceManaged) {
            // If no branch matches, nothing is posted and the progress fragment stays on screen.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * messages and fragment transactions run on the main thread.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            final int what = message.what;
            Logger3.info(logTag6, "Received message : " + what);
            // A failed check has already replaced the container with its prompt, so no else branch
            // is needed. The next attempt comes from the prompt's callback or the next resume.
            switch (what) {
            case 0: // profile owner check
                if (isProfileOwnerReady()) {
                    proceedToActivation();
                }
                break;
            case 1: // work app check
                if (isAvengerReady()) {
                    proceedToActivation();
                }
                break;
            case 2: // device managed check
                if (isProvisioningReady()) {
                    proceedToActivation();
                }
                break;
            }
        }
    };

    final void proceedToActivation() {
        Logger3.info(logTag6, "Sending Download Persona Policy intent");
        Intent policyIntent = new Intent(controlApp,
                PersonaPolicyIntentHandler.class);
        policyIntent
                .setAction("FORCE_PERSONA_POLICY_DOWNLOAD");
        // The persona policy download is started first, before the refresh is scheduled and this
        // screen is left.
        IntentLauncher.startServiceSafely(controlApp, policyIntent);
        Logger3.info(logTag6, "Scheduling auth token refresh after 30 minutes.");
        canFinish();

        // The installed apps data is cached only in MDM mode.
        if(EnrollmentHelper.isMdmMode()) {
            Intent registrationIntent = new Intent(controlApp,
                    RegistrationIntentHandler.class);
            registrationIntent.setAction("CACHE_INSTALLED_APPS_DATA");
            IntentLauncher.startServiceSafely(controlApp, registrationIntent);
        }
        Intent deviceActivationPending = new Intent(getApplicationContext(),
                DeviceActivationPendingActivity.class);
        deviceActivationPending.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(deviceActivationPending);
        // Finishing removes this screen from the back stack, so back navigation from the pending
        // screen does not return here.
        finish();
    }

    /**
     * Returns false and shows the work app prompt while that provision is pending; otherwise
     * returns true without side effects.
     */
    final boolean isAvengerReady() {
        boolean provisionFinished = true;
        if (controlApp.getEnrollmentManager().isAvengerProvisionPending()) {
            Logger3.info(logTag6, "Avenger provision pending");
            DpcInformationFragment fragment = DpcInformationFragment.
                    newInstance(
                    controlApp.getString(StringResources4.afw_dialog_work_app_title),
                    controlApp.getString(StringResources4.afw_dialog_work_app_message),
                    102);
            getFragmentManager().beginTransaction().replace(ViewIds3.container,
                    fragment).commit();
            provisionFinished = false;
        }
        return provisionFinished;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final boolean isProfileOwnerReady() {
        boolean provisionFinished = true;
        if (EnrollmentHelper.isEnrollmentPending()) {
            if (controlApp.getSyncScheduler().isProfileOwnerPending()) {
                Logger3.info(logTag6, "Profile owner provision pending");
                DpcInformationFragment fragment = DpcInformationFragment
                        .newInstance(
                                controlApp
                                        .getString(StringResources4.afw_dialog_workprofile_title),
                                controlApp
                                        .getString(StringResources4.afw_dialog_workprofile_message),
                                101);
                getFragmentManager().beginTransaction()
                        .replace(ViewIds3.container, fragment).commit();
                provisionFinished = false;
            } else {
                PreferenceStore2 store = controlApp.getAccountService()
                        .getPreferenceStore();
                // The marker makes enableWorkProfile run once across resumes. It is written only
                // after the call, so an exception leaves it unset and the call is retried.
                if (!store.getBoolean(
                        "DPC_WORK_PROFILE_ENABLED", false)) {
                    /*
                     * A marker key DPC_WORK_PROFILE_ENABLED is used here to
                     * know that the profile is enabled.
                     */
                    Logger3.info(logTag6, "Enabling the profile");

                    controlApp.getSyncScheduler().enableWorkProfile();
                    store.updateBoolean(
                            "DPC_WORK_PROFILE_ENABLED", true);
                }

                grantRequiredPermissions();
                provisionFinished = isGoogleAccountReady();
            }
        }
        return provisionFinished;
    }

    /**
     * Used for already managed devices: no profile owner step, only permission grants and the
     * Google account check while enrollment is pending.
     */
    final boolean isProvisioningReady() {
        boolean provisionFinished;
        if (EnrollmentHelper.isEnrollmentPending()) {
            grantRequiredPermissions();
            provisionFinished = isGoogleAccountReady();
        }
        else {
            provisionFinished = true;
        }
        return provisionFinished;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isGoogleAccountReady() {
        boolean provisionFinished = true;
        if (!controlApp.getSyncScheduler().isGoogleAccountConfigured()) {
            Logger3.info(logTag6, "Configure google account pending");
            DpcInformationFragment fragment = DpcInformationFragment
                    .newInstance(
                            controlApp
                                    .getString(StringResources4.afw_dialog_google_title),
                            controlApp
                                    .getString(StringResources4.afw_dialog_google_message),
                            100);
            getFragmentManager().beginTransaction()
                    .replace(ViewIds3.container, fragment).commit();
            provisionFinished = false;
        }
        return provisionFinished;
    }

    /**
     * Adds Google account.
     */
    private void addGoogleAccount() {
        Logger3.info(logTag6, "Preparing to add Google account");
        String emailAddress = controlApp.getAccountService().getPreferenceStore()
                .getString("EmailAddress");
        AccountManager accountManager = AccountManager.get(controlApp);
        Bundle options = new Bundle();
        // The key matches AccountManager.KEY_ACCOUNT_NAME, so the stored email address is offered
        // to the Google authenticator as the account name.
        options.putString("authAccount", emailAddress);
        // Passing the activity lets AccountManager launch the authenticator's screens directly.
        // With no callback, completion is noticed only when onResume runs the checks again.
        accountManager.addAccount("com.google", null, null, options, this,
                null, handler);
    }

    /**
     * Schedules an auth token refresh in 30 minutes.
     */
    public void canFinish() {
        // 1800000L ms is 30 × 60 × 1000, delivered to HeartbeatIntentHandler under the
        // REFRESH_AUTH_TOKEN_INTENT action.
        IntentLauncher.scheduleDelayedAction(controlApp,
                1800000L,
                "REFRESH_AUTH_TOKEN_INTENT",
                HeartbeatIntentHandler.class, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending message, including the delayed 2000 ms checks.
        handler.removeCallbacksAndMessages(null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onAcceptSecondary() {
        Logger3.info(logTag6, "Preparing to provision Work Profile");
        attachFragment();
        if (managedProfileReceiver == null) {
            managedProfileReceiver = new DPCNativeReceiver();
            controlApp.registerReceiver(managedProfileReceiver,
                    new IntentFilter(Intent.ACTION_MANAGED_PROFILE_ADDED));
        }
        Intent provisioningIntent = controlApp.getSyncScheduler().getProvisioningIntent();
        Map<String, String> allproperties = controlApp.getAccountService()
                .getPreferenceStore().getAll();
        PersistableBundle persistableBundle = new PersistableBundle();
        // Every preference entry is copied as a string into the admin extras bundle, so the admin
        // in the new profile receives the same settings after provisioning.
        for (Map.Entry<String, String> propertiesEntry : allproperties.entrySet()) {
            persistableBundle.putString(propertiesEntry.getKey(),
                    propertiesEntry.getValue());
        }
        provisioningIntent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE,
                persistableBundle);
        // The system provisioning screen is launched and the configuration service is started
        // before this activity finishes.
        startActivityForResult(provisioningIntent, 0);
        Intent configureProfile = new Intent(controlApp, DPCNativeConfigurationService.class);
        IntentLauncher.startServiceSafely(controlApp, configureProfile);
        finish();
    }

    @Override
    public void onAcceptTertiary() {
        Logger3.info(logTag6, "Preparing to provision Avenger Profile");
        attachFragment();
        Intent avengerIntent = DPCAvengerServiceIntentHandler
                .createStartConfigurationIntent();
        // Starts the work app configuration and closes this screen without waiting for it.
        startService(avengerIntent);
        finish();
    }

    @Override
    public void onAcceptPrimary() {
        attachFragment();
        // After the progress fragment is added back, the Google account flow starts. Its outcome
        // is checked on the next resume.
        addGoogleAccount();
    }

    @Override
    public void onCancel() {
        Logger3.info(logTag6, "Rejected");
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // DO NOT SAVE INSTANCE STATE
    }

    private void grantRequiredPermissions() {
        // Runtime permission grants exist only from API 23. Older versions grant these permissions
        // at install time, so nothing is done there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(DEVICE_POLICY_SERVICE);
            // DPCNativeReceiver is the admin component; setPermissionGrantState takes effect only
            // when that admin owns the device or profile.
            ComponentName deviceAdmin = new ComponentName(getApplicationContext(), DPCNativeReceiver.class);

            // Each permission is force-granted only when not already held, so repeated calls from
            // the checks on each resume cause no extra grants.
            if(!PermissionManager.isPermissionGranted(this, Manifest.permission.GET_ACCOUNTS)) {
                dpm.setPermissionGrantState(deviceAdmin, getPackageName(),
                        Manifest.permission.GET_ACCOUNTS, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
            }
            if(!PermissionManager.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                dpm.setPermissionGrantState(deviceAdmin, getPackageName(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
            }
            if(!PermissionManager.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                dpm.setPermissionGrantState(deviceAdmin, getPackageName(),
                        Manifest.permission.READ_EXTERNAL_STORAGE, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
            }
        }

    }
}
