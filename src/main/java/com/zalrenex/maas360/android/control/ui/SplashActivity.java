/*
 * Serves as the entry screen: on each resume it checks a fixed series of conditions and either
 * shows a blocking state (data migration, no network, non-owner user, branding download, PIN
 * prompt) or asks a service to launch the UI. onCreate installs a handler on the shared
 * application object, and onDestroy removes it only if it is still the installed one.
 * routeToScreen turns a numeric message id into an Intent, starts it and finishes this activity.
 * For the main launch id it calls buildLaunchIntent, which picks the home destination from
 * compliance state, the launching Intent's container key, action and data, and the default branded
 * container. onStart schedules a timeout on a background thread.
 */
package com.zalrenex.maas360.android.control.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.control.fragment.ui.MaaSLauncherActivity;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;
import com.zalrenex.maas360.android.control.services.DeviceAdminService;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.EnrollmentBrandableIntentHandler;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import unnamed.AppSettings;
import unnamed.ContainerContext;
import unnamed.ContainerItem;
import unnamed.ChangeNotifier;
import unnamed.DeviceUtils;
import unnamed.ViewIds3;
import unnamed.LayoutRes;
import unnamed.ContainerAuthManager;
import unnamed.PreferenceStore2;
import unnamed.ResourceIds;
import unnamed.SelectiveWipeHelper;
import unnamed.StringRes;
import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.TimebombScheduler;

public class SplashActivity extends Activity {
    /**
     * Tag passed to every Logger3 and memory-usage call in this class.
     */
    static final String LOG_TAG = DeviceUtils.getSimpleClassName(SplashActivity.class);
    
    /**
     * Created once in onCreate with no cancel listener, then replaced by a new indeterminate,
     * cancelable dialog each time onCreateDialog is asked for id 15.
     */
    ProgressDialog progressDialog;
    
    /**
     * Rebuilt by each error-dialog method, so it only ever holds the builder of the most recent
     * dialog.
     */
    AlertDialog.Builder alertDialogBuilder;
    
    /**
     * Handler installed on the application in onCreate; kept so onDestroy can compare it with the
     * application's current handler before clearing it.
     */
    private UIHandler uiHandler;
    
    private ControlApplication controlApplication;
    
    /**
     * Action of the launching Intent, read once in onCreate; buildLaunchIntent compares it with
     * the launched-from-home and launched-from-first-party-app actions.
     */
    private String intentAction;
    
    /**
     * The "container_key" extra of the launching Intent; it stays null when there is no Intent or
     * no such extra, and then buildLaunchIntent skips every container-specific route.
     */
    private String containerKey;
    
    /**
     * onPause finishes the activity only when this equals 4, the same id that routeToScreen maps
     * to the launch intent; this class itself never assigns it.
     */
    public int messageWhat = 0;
    
    public int retryCount = 0;
    
    /**
     * Reset to false in onPause; nothing else in this class reads or sets it.
     */
    boolean resumePending = false;
    
    
    @Override
    protected void onDestroy() {
        // The application-wide handler is cleared only when it is this instance; if a newer splash
        // instance has already installed its own handler, clearing unconditionally would cut that
        // newer screen off.
        UIHandler currentUIHandler = controlApplication.getUiHandler();
        if (uiHandler != null &&  currentUIHandler != null && uiHandler.equals(currentUIHandler)) {            
            Logger3.debug(LOG_TAG, "Resetting ui handler to null for ", uiHandler.getName2());
            controlApplication.setUiHandler(null);
            uiHandler = null;
        }
        // Drops the drawable that onCreate may have set on the logo view.
        ImageView imageView = (ImageView) findViewById(ViewIds3.maas360_logo_image);
        imageView.setBackgroundResource(0);
        
        super.onDestroy();        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on every creation of this screen, before any state check runs.
        ContainerAuthManager.onlineAuthInvalid = false;
        // Both values stay null when there is no launching Intent, which buildLaunchIntent treats
        // as having no container key and no special action.
        if(getIntent() != null){
            intentAction = getIntent().getAction();
            containerKey = getIntent().getStringExtra("container_key");
        }
        controlApplication = (ControlApplication) getApplication();
        controlApplication.refresh();
        progressDialog = new ProgressDialog(this);
        progressDialog.setOnCancelListener(null);
        // The handler gets a reference to this activity and is then installed on the application,
        // replacing whatever handler was there before; onDestroy reverses this.
        uiHandler = new SplashActivity$SplashActivityHandler(this);
        uiHandler.setActivity(this);
        controlApplication.setUiHandler(uiHandler);        
        setContentView(LayoutRes.splash_activity_layout);
        
        // Returning from a first-party app swaps the logo view's background; the same extra also
        // makes buildLaunchIntent pick the launcher over the default container.
        if ((getIntent() != null)
                && getIntent().getBooleanExtra("isBackFromFirstPartyApp", false)) {
            ImageView imageView = (ImageView) findViewById(ViewIds3.maas360_logo_image);
            imageView.setBackgroundResource(ResourceIds.launcher_background);
        }

    }

    @Override
    protected void onPause() {
        // Close the splash screen once the launch screen has been started
        if(messageWhat == 4) {
            finish();
        }
        resumePending = false;
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The state check runs on every resume, so conditions are re-evaluated when the user comes
        // back, for example after the PIN screen or a dialog.
        checkAppState();
    }

    /**
     * The first matching branch wins, in this order: migration, no network, non-owner user,
     * enrollment branding, active sync engine, unrecoverable PIN, pending forced PIN prompt, then
     * nothing. For example, a device that is offline during a migration still sees migration
     * progress, because that test runs first.
     */
    final void checkAppState() {
        ControlApplication controlApplication = (ControlApplication) getApplication();
        DeviceUtils.logMemoryUsage(LOG_TAG, controlApplication.getApplicationContext());
        Logger3.debug(LOG_TAG, "isAppInitialized = ", String.valueOf(controlApplication.getSyncEngine()
                .isActive()));

        if (isMigrationInProgress()) {
            Logger3.info(LOG_TAG, "Showing Sql Cipher Upgrade Dialog");
            showMigrationProgress();
        } else if (!controlApplication.isStatusOne() && !controlApplication.getStateStore().isConnected()) {
            Logger3.info(LOG_TAG, "Showing Network Unavailable Dialog");
            showNetworkUnavailableDialog();
        } else if (!DeviceUtils.isAppSetupDone() && !DeviceUtils.isEnrollmentPending() && DeviceUtils.supportsMultiUser()
                && !DeviceUtils.isOwnerUser()) {
            Logger3.info(LOG_TAG, "Showing Dialog for Owner Only Profile");
            showOwnerOnlyDialog();
        } else if(!ContainerContext.getInstance().getSelectiveWipeApplied() && !controlApplication.getStatusService().isActive()
                && controlApplication.getAuthService().isBrandingEnabled() && !controlApplication.getAuthService().isBrandingComplete()){
            // Starts the brandable-items download only once; when it is already running, only the
            // processing text is shown, which happens in both cases.
            if(!controlApplication.getAuthService().isBrandingInProgress()) {
                //Enrollment branding is enabled and not in progress, so start downloading enrollment brandable items
                Logger3.info(LOG_TAG, "Start downloading enrollment brandable items, as enrollment branding is enabled and is not in progress");
                Intent intent = new Intent(this, EnrollmentBrandableIntentHandler.class);
                intent.setAction("branding.startEnrollmentBrandableItems");
                IntentLauncher.startServiceSafely(getApplicationContext(), intent);
            } else {
                Logger3.info(LOG_TAG, "Enrollment branding properties downloading is in progress, so skip starting again");
            }
            showProcessingStatus();
        } else if(controlApplication.getSyncEngine().isActive()){
            Logger3.debug(LOG_TAG, "Starting the control service to launch UI");
            Intent intent = new Intent(this, ControlAgentIntentHandler.class);
            intent.setAction("LAUNCH_UI");
            IntentLauncher.startServiceSafely(getApplicationContext(), intent);
        } else if (!controlApplication.getSyncEngine().isPinRecoverable()) {
            // Pin not recoverable, prompt for a new pin and then init the app
            startPinPrompt();
        } else if(controlApplication.getProfileRepository().isForcePromptPending()) {
            // Stored pin not recoverable, prompt for a new pin and then init the app
            startPinPrompt();
        } else {
            // When none of the conditions match, the splash screen just stays visible.
            Logger3.info(LOG_TAG, "Doing nothing as app is not initialized");
        } 
    }
    
    /**
     * Clears the force-prompt flag before launching the PIN screen, so the isForcePromptPending
     * branch of checkAppState does not fire again on the next resume. The PIN intent comes from
     * the task queue and is started from the application context.
     */
    private void startPinPrompt() {
        // Stored pin not recoverable
        Logger3.info(LOG_TAG, "Pin not recoverable, prompting. Will initialize MaaS App after PIN");
        ControlApplication controlApplication = ControlApplication.getInstance();
        controlApplication.getProfileRepository().setForcePromptPending(false);
        final Intent pendingIntent = controlApplication.getTaskQueue().buildPinIntent(controlApplication);
        controlApplication.startActivity(pendingIntent);
    }
    
    /**
     * Tapping OK finishes this activity; the dialog is not kept, so it is not dismissed
     * explicitly.
     */
    private void showOwnerOnlyDialog() {
        alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(StringRes.install_under_owner_profile);
        alertDialogBuilder.setTitle(getString(StringRes.enrollment_error));
        alertDialogBuilder.setPositiveButton(getString(StringRes.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });        
        alertDialogBuilder.create().show();
    }
    
    /**
     * Same shape as the owner-only dialog, with the connection-unavailable message and an error
     * title; OK finishes this activity.
     */
    private void showNetworkUnavailableDialog() {
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(StringRes.connection_not_available);
        alertDialogBuilder.setTitle(getString(StringRes.error));
        alertDialogBuilder.setPositiveButton(getString(StringRes.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });        
        alertDialogBuilder.create().show();
    }

    /**
     * Inserts the app name into the migration message format string; the label and progress bar
     * are the same views that showProcessingStatus uses.
     */
    private void showMigrationProgress() {
        TextView textMigrationLabel = (TextView) findViewById(ViewIds3.labelmaas360_datamigration);
        String messageFmt = String.format(getString(StringRes.migration_inprogress_message),
                getString(StringRes.app_name));
        textMigrationLabel.setText(messageFmt);
        textMigrationLabel.setVisibility(View.VISIBLE);
        ProgressBar progBar = (ProgressBar) findViewById(ViewIds3.progressbar);
        progBar.setVisibility(View.VISIBLE);
    }

    /**
     * True when either preference holds its in-progress value; a missing key is never a match,
     * because equals is called on the string literal and so tolerates a null value.
     */
    private boolean isMigrationInProgress() {
        PreferenceStore2 prefStore = PreferenceStore2.getInstance(ControlApplication.getInstance());
        
        String dbStatus = prefStore.getString("MIGRATION_STATUS");
        String wipeStatus = prefStore.getString("INITIALIZATION_STATUS");
        return ("MIGRATION_STATUS_INPROGRESS".equals(dbStatus) ||
                "INITIALIZATION_INPROGRESS".equals(wipeStatus));        
    }

    /**
     * Only id 15 produces a dialog; every other id returns null. Each call builds a fresh
     * ProgressDialog and overwrites the field.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 15:
            progressDialog = new ProgressDialog(this);
            String sendInProgress = getResources().getString(StringRes.send_logs);
            progressDialog.setMessage(sendInProgress);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            dialog = progressDialog;
            break;
        }
        return dialog;
    }

    /**
     * Each id either builds a complete Intent or only names a target class; afterwards a class
     * alone becomes a plain Intent, which is started before this activity finishes. An unknown id
     * leaves both null, so nothing starts and the splash stays. Example: id 7 opens EULAActivity
     * with no extras, while id 9 opens it with CURRENT_PAGE set to 1.
     */
    protected void routeToScreen(int messageId) {
        Intent newActivityIntent = null;
        Class<?> newActivityClass = null;
        if (messageId == 4) {
            newActivityIntent = buildLaunchIntent();
        } else if (messageId == 23) {
            newActivityClass = DeviceActivationPendingActivity.class;
        } else if (messageId == 5) {
            // if android beam launch
            if (isNfcLaunch()) {
                controlApplication.getAccountService().getSettings()
                    .putString("enrollment.mode", "enrollment.bulk");
                newActivityIntent = new Intent(getApplicationContext(), BulkEnrollmentActivity.class);
                newActivityIntent.putExtra("ACTION_BULK_ENROLLMENT_EXTRA",
                        getIntent());
            } else {
                // Regular enrollment clears the task, so the instruction screen becomes the root,
                // and it receives the original Intent as an extra.
                controlApplication.getAccountService().getSettings()
                    .putString("enrollment.mode", "enrollment.regular");
                newActivityIntent = new Intent(getApplicationContext(), EnrollmentInstructionActivity.class);
                newActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                newActivityIntent.putExtra("ACTION_ENROLLMENT_INSTRUCTION_EXTRA",
                        getIntent());
            }
        } else if (messageId == 102) {
            // if android beam launch
            if (isNfcLaunch()) {
                controlApplication.getAccountService().getSettings()
                    .putString("enrollment.mode", "enrollment.bulk");
                newActivityIntent = new Intent(getApplicationContext(), BulkEnrollmentActivity.class);
                newActivityIntent.putExtra("ACTION_BULK_ENROLLMENT_EXTRA",
                        getIntent());
            } else {
                // Without NFC, id 102 opens bulk enrollment with neither the original Intent nor
                // an enrollment.mode write.
                newActivityClass = BulkEnrollmentActivity.class;
            }
        } else if (messageId == 6) {
            newActivityClass = EnrollmentAuthActivity.class;
        } else if (messageId == 9) {
            newActivityIntent = new Intent(getApplicationContext(), EULAActivity.class);
            newActivityIntent.putExtra("CURRENT_PAGE",
                    1);
        } else if (messageId == 7) {
            newActivityClass = EULAActivity.class;
        } else if (messageId == 8) {
            // The device-admin prompt is built only when admin is inactive, no enrollment is
            // pending and setup is not done, and DeviceAdminService is started alongside it.
            // Otherwise an admin-enabled intent goes to handleElmEnrollment with 1 and the
            // activity finishes at once; no Intent is left, so the final start block is skipped.
            if (!DeviceUtils.isDeviceAdminActive()
                    && !DeviceUtils.isEnrollmentPending() && !DeviceUtils.isAppSetupDone()) {
                Logger3.info(LOG_TAG, "Started intent to launch device admin prompt");
                newActivityIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                newActivityIntent
                        .putExtra(
                                DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                new ComponentName(getApplicationContext(),
                                        Maas360DeviceAdminReceiver.class));
                IntentLauncher.startServiceSafely(
                        this, new Intent(this, DeviceAdminService.class));
            } else {
                Logger3.info(LOG_TAG, "Device admin is active, so sending device admin enabled intent");
                Intent intent = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
                DeviceUtils.handleElmEnrollment(intent, 1);
                this.finish();
            }
        } else if (messageId == 10) {
            newActivityClass = PasscodeConfirmationActivity.class;
        } else if (messageId == 14) {
            newActivityClass = DeregistrationInProgressActivity.class;
        } else if (messageId == 16) {
            // Ids 16 to 22, 25 and 26 (except 19 and 23, which are absent or routed elsewhere) all
            // open DeviceNotSupportedActivity, differing only in the action string set on the
            // Intent.
            newActivityIntent = new Intent(this, DeviceNotSupportedActivity.class);
            newActivityIntent.setAction("ACTION_UNINSTALL_MAAS360_APP");
        } else if (messageId == 17) {
            newActivityIntent = new Intent(this, DeviceNotSupportedActivity.class);
            newActivityIntent.setAction("ACTION_UNINSTALL_SAMSUNG_APP_NOT_OPTED");
        } else if (messageId == 18) {
            newActivityIntent = new Intent(this, DeviceNotSupportedActivity.class);
            newActivityIntent.setAction("ACTION_UNINSTALL_SAMSUNG_APP_NOT_SUPPORTED");
        } else if (messageId == 20) {
            newActivityIntent = new Intent(this, DeviceNotSupportedActivity.class);
            newActivityIntent.setAction("ACTION_UNINSTALL_LG_APP_NOT_OPTED");
        } else if (messageId == 21) {
            newActivityIntent = new Intent(this, DeviceNotSupportedActivity.class);
            newActivityIntent.setAction("ACTION_UNINSTALL_LG_APP_NOT_SUPPORTED");
        }  else if (messageId == 25) {
            newActivityIntent = new Intent(this, DeviceNotSupportedActivity.class);
            newActivityIntent.setAction("ACTION_UNINSTALL_AMAZON_APP_NOT_SUPPORTED");
        } else if (messageId == 26) {
            newActivityIntent = new Intent(this, DeviceNotSupportedActivity.class);
            newActivityIntent.setAction("ACTION_UNINSTALL_MAAS360_APP_AMAZON");
        } else if (messageId == 22) {
            newActivityIntent = new Intent(this, DeviceNotSupportedActivity.class);
            newActivityIntent.setAction("ACTION_UNINSTALL_MAAS360_APP_LG");
        } else if (messageId == 24) {
            newActivityClass = DeviceNotCompliantActivity.class;
        } else if (messageId == 101) {
            newActivityIntent = new Intent(this, ArchitectureNotSupportedActivity.class);
            newActivityIntent.setAction("ACTION_UNINSTALL_UNSUPPORTED_ARCHITECTURE");
        }
        else if (messageId == 27) {
            newActivityClass = DPCGoogleUserCheckActivity.class;
        } else if (messageId == 28 ) {
            // Id 28 shows the in-progress screen only when setup is done and the DPC settings
            // report avenger mode; otherwise it shows work-profile configuration.
            if(DeviceUtils.isAppSetupDone() && controlApplication.getDpcSettings().isAvengerMode()){
                newActivityClass = DPCAvengerConfigurationInprogressActivity.class;
            } else {
                newActivityClass = DPCConfigureWorkProfileActivity.class;
            }
        }  else if (messageId == 29) {
            newActivityClass = DPCConfigurationFailedActivity.class;
        } else if (messageId == 30 ) {
            newActivityClass = DPCGoogleAccountCredsActivity.class;
        } else if (messageId == 31 ) {
            newActivityClass = SamsungELMActivationActivity.class;
        } else if (messageId == 32 ) {
        		newActivityClass = DPCUninstallPersonalAppActivity.class;
        } else if (messageId == 33) {
            newActivityClass = CustomAttributeActivity.class;
        } 
        
        
        // A fully built Intent takes precedence; the class is used only when no Intent was built.
        if (newActivityIntent == null && newActivityClass != null) {
            newActivityIntent = new Intent(this, newActivityClass);
        }
        
        if (newActivityIntent != null) {
            startActivity(newActivityIntent);
            // Finishing right after starting keeps the splash out of the back stack.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result with request code 1 ends the splash whatever resultCode is.
        if(requestCode == 1){
            finish();
        }
    }
    
    @SuppressLint("InlinedApi")
    private Intent buildLaunchIntent() {
        Intent intent = null;
        
        // Compliance is checked only when the MDM container is enforced; a PIN or timebomb wipe
        // forces this screen regardless.
        if ((controlApplication.getProfileProvider().getMdmContainer().isEnforced() && !controlApplication.getConfigService()
                .isCompliant(false)) || SelectiveWipeHelper.isPinOrTimebombWipe()) {
            intent = new Intent(controlApplication, DeviceNotCompliantActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        } else if (controlApplication.getAccountService().getSettings().getInt("ComplianceStatus") == 0 &&
                controlApplication.getControlService().isComplianceCheckEnabled()) {
            Bundle bundle = new Bundle();
            bundle.putString("container_key",
                    "container_device_compliance_state");
            intent = new Intent(controlApplication, DelegatorActivity.class);
            intent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle);
        } else {
            if(DeviceUtils.isNotEmpty(containerKey)){
                
                // These extras are read only when a container key is present; the web-clip route
                // copies the URL and fullscreen flag from the launching Intent into the delegator
                // Intent.
                String containerType = getIntent().getExtras().getString("container_type");
                if(DeviceUtils.isNotEmpty(containerType) && containerType.equals("container_maas_distributed_web_clip")) {
                    intent = new Intent(controlApplication, DelegatorActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("container_key", containerKey);
                    intent.putExtra("container_type",containerType);
                    intent.putExtra("web_clip_url",getIntent().getExtras().getString("web_clip_url"));
                    intent.putExtra("BROWSER_FULLSCREEN_MODE",getIntent().getExtras().getBoolean("BROWSER_FULLSCREEN_MODE"));
                    intent.setAction("com.zalrenex.maas360.android.control.WEB_CLIP_ACTION");
                    
                    return intent;
                } else if("CONTAINER_CERT_PINNING_ERROR".equalsIgnoreCase(containerKey)) {
                    // The certificate-pinning route sets no task flags, unlike the other delegator
                    // intents built here.
                    intent = new Intent(controlApplication, DelegatorActivity.class);
                    intent.setAction("com.zalrenex.maas360.android.control.SHOW_CERT_PINNING_ERROR_DELEGATE");
                    return intent;
                }  
                
                // The keyed container is opened only when it is enabled (state 1) and the launch
                // came from home with the item added to home (1), or came from a first-party app;
                // otherwise control falls through to the deep-link and default checks.
                ContainerItem brandingContainerConfig = ChangeNotifier.getItem(containerKey, "container_mdm");
               
                if (brandingContainerConfig != null && brandingContainerConfig.getEnabledState() == 1) {
                        
                    if ("com.zalrenex.maas360.MAAS360_LAUNCHED_FROM_HOME_ACTION".equals(intentAction)
                            && brandingContainerConfig.getAddedToHome() == 1) {
                        return buildContainerIntent(containerKey);
                    } else if ("com.zalrenex.maas360.MAAS360_LAUNCHED_FROM_FIRST_PARTY_APP_ACTION"
                            .equals(intentAction)) {
                        return buildContainerIntent(containerKey);
                    }
                } 
            }
            
            // A matching deep link passes its data URI to the delegator with the app-detail
            // container type.
            if(isAppDetailsLink()) {
                intent = new Intent(controlApplication, DelegatorActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(getIntent().getData());
                intent.putExtra("container_type","container_app_detail");
            } else {
                ContainerItem brandingConfig = ChangeNotifier.queryDefaultItem();

                if (brandingConfig != null && brandingConfig.getEnabledState() == 1) {
                    boolean isBackFromFirstPartyApp = false;
                    if (getIntent() != null) {
                        isBackFromFirstPartyApp = getIntent().getBooleanExtra(
                                "isBackFromFirstPartyApp", false);
                    }

                    boolean  canLaunchFirstParty = true;
                    // This local variable shadows the field and holds the default container's key,
                    // not the launching Intent's key.
                    String containerKey = brandingConfig.getKey();
                    // Only the keys listed here need their companion app installed; any other key
                    // keeps canLaunchFirstParty true. Example: a default key of "container_docs"
                    // with the docs app missing gives false and leads to the launcher.
                    if ("container_calendar".equalsIgnoreCase(containerKey)
                            || "container_contacts".equalsIgnoreCase(containerKey)
                            || "container_email".equalsIgnoreCase(containerKey)
                            || "container_tasks".equalsIgnoreCase(containerKey)
                            || "container_notes".equalsIgnoreCase(containerKey)) {
                        canLaunchFirstParty = MaaS360AppUtils.isPimInstalled(getApplicationContext(),
                                getApplicationContext().getPackageName());
                    } else if ("container_docs".equalsIgnoreCase(containerKey)) {
                        canLaunchFirstParty = MaaS360AppUtils.isDocsInstalled(getApplicationContext(),
                                getApplicationContext().getPackageName());
                    } else if ("container_editor".equalsIgnoreCase(containerKey)) {
                        canLaunchFirstParty = MaaS360AppUtils.isSecureEditorInstalled(getApplicationContext(),
                                getApplicationContext().getPackageName());
                    } else if ("container_chat".equalsIgnoreCase(containerKey)) {
                        canLaunchFirstParty = MaaS360AppUtils.isSecureChatInstalled(getApplicationContext(),
                                getApplicationContext().getPackageName());
                    }

                    // A user coming back from a first-party app lands on the launcher instead of
                    // being sent into the default container again.
                    if (!canLaunchFirstParty || isBackFromFirstPartyApp) {
                        intent = new Intent(controlApplication, MaaSLauncherActivity.class);

                    } else {
                        // This direct-navigation Intent, unlike buildContainerIntent, sets no task
                        // flags.
                        Bundle bundle = new Bundle();
                        bundle.putString("container_key", brandingConfig.getKey());
                        intent = new Intent(controlApplication, DelegatorActivity.class);
                        intent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
                        intent.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle);
                    }

                    

                } else {
                    intent = new Intent(controlApplication, MaaSLauncherActivity.class);            
                }
            }
        }
        return intent;
    }
    
    /**
     * Matches only a data URI whose scheme is "maas360" and whose host is "appDetails"; a null URI
     * gives false.
     */
    private boolean isAppDetailsLink()
    {
        Uri uri = getIntent().getData();
        return uri != null && "maas360".equals(uri.getScheme()) && "appDetails".equals(uri.getHost()); 
    }
    
    /**
     * Builds a direct-navigation Intent in a new, cleared task whose fragment bundle carries the
     * given container key.
     */
    private Intent buildContainerIntent(final String containerKey) {
        final Intent intent = new Intent(controlApplication, DelegatorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final Bundle bundle = new Bundle();
        bundle.putString("container_key", containerKey);
        intent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
        intent.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle);
        return intent;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // A new thread is started on every onStart, so timebomb scheduling stays off the main
        // thread and can run more than once over the activity's life.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runPendingTask();
            }
        }).start();
    }
    
    /**
     * Schedules the timebomb with its timeout in seconds only when the container context, its
     * status handler and a timebomb are all present; if any is missing, nothing happens.
     */
    final void runPendingTask() {
        if (ContainerContext.getInstance() != null && ContainerContext.getInstance().getStatusHandler() != null) {
            AppSettings appSettings = ContainerContext.getInstance().getStatusHandler();
            if (null != appSettings.getTimebomb()) {
                int timeOutSeconds = appSettings.getTimebomb().getTimeoutSeconds();
                new TimebombScheduler().schedule(this, timeOutSeconds);
            }
        }
           
    }
    
    /**
     * Needs both a tag or NDEF discovery action and a non-null NDEF messages extra; for example, a
     * tag-discovered Intent without messages returns false.
     */
    private boolean isNfcLaunch(){
        Intent intent = getIntent();
        String action = intent.getAction();
        if ((NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)||NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
                && (intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES) != null)) {
            return true;
        }
        return false;
    }
    
    /**
     * Reuses the migration label and progress bar to show a generic processing message during the
     * branding download.
     */
    private void showProcessingStatus() {
        TextView textMigrationLabel = (TextView) findViewById(ViewIds3.labelmaas360_datamigration);
        textMigrationLabel.setText(getString(StringRes.Processing));
        textMigrationLabel.setVisibility(View.VISIBLE);
        ProgressBar progBar = (ProgressBar) findViewById(ViewIds3.progressbar);
        progBar.setVisibility(View.VISIBLE);
    }
}
