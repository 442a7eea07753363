/*
 * Base screen for the app's activities. onCreate installs a root layout with header views, and
 * subclasses inflate their own content into it through addLayout. Progress and alert dialogs use
 * the managed-dialog ids 1 and 2. Their messages live in fields that onSaveInstanceState saves and
 * onCreate restores, so a recreated dialog shows the same text. The show methods run their work
 * through uiHandler.post, so a subclass must assign uiHandler first. launchForCode maps an integer
 * action code to an Intent and starts it, and checkEmailSetup picks between a secure-email prompt
 * and a log report dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.control.fragment.ui.MaaSLauncherActivity;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;
import com.zalrenex.maas360.android.control.services.DeviceAdminService;
import com.zalrenex.maas360.android.control.ui.DPCAvengerConfigurationInprogressActivity;
import com.zalrenex.maas360.android.control.ui.DPCConfigurationFailedActivity;
import com.zalrenex.maas360.android.control.ui.DPCConfigureWorkProfileActivity;
import com.zalrenex.maas360.android.control.ui.DPCGoogleAccountCredsActivity;
import com.zalrenex.maas360.android.control.ui.DPCGoogleUserCheckActivity;
import com.zalrenex.maas360.android.control.ui.DPCUninstallPersonalAppActivity;
import com.zalrenex.maas360.android.control.ui.DeregistrationInProgressActivity;
import com.zalrenex.maas360.android.control.ui.DeviceActivationPendingActivity;
import com.zalrenex.maas360.android.control.ui.DeviceNotCompliantActivity;
import com.zalrenex.maas360.android.control.ui.DeviceNotSupportedActivity;
import com.zalrenex.maas360.android.control.ui.EULAActivity;
import com.zalrenex.maas360.android.control.ui.EnrollmentAuthActivity;
import com.zalrenex.maas360.android.control.ui.EnrollmentInstructionActivity;
import com.zalrenex.maas360.android.control.ui.PasscodeConfirmationActivity;
import com.zalrenex.maas360.android.control.ui.SamsungELMActivationActivity;
import com.zalrenex.maas360.android.control.ui.UIHandler;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

public class ControlBaseActivity extends ContainerActivity {
    public static final String BLOCKED_APP_OOC = "1";
    static final String logTag = DeviceUtils.getSimpleClassName(ControlBaseActivity.class);
    /**
     * Text for dialog id 1. onCreateDialog reads it, so it must be set before showDialog(1). It
     * survives recreation under the saved-state key progress_dialog_message.
     */
    String progressMessage;
    /**
     * Text for dialog id 2, saved and restored the same way under alert_message.
     */
    String alertMessage;
    public TextView headerText;
    TextView headerBarText;

    /**
     * Never assigned in this class. The show methods post to it and onDestroy may clear it, so a
     * subclass must set it before any dialog is shown.
     */
    public UIHandler uiHandler;
    public ControlApplication application;
    public ProgressDialog progressDialog;
    public AlertDialog alertDialog;
    /**
     * True between onResume and onPause.
     */
    boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root layout must be set before the findViewById calls below and before addLayout,
        // which inflates into its root_layout_id container.
        setContentView(LayoutIds.root_layout);
        // Restores the dialog texts written by onSaveInstanceState, so dialogs recreated after a
        // configuration change show the same message.
        if (savedInstanceState != null) {
            progressMessage = savedInstanceState.getString("progress_dialog_message");
            alertMessage = savedInstanceState.getString("alert_message");
        }
        headerBarText = (TextView) findViewById(ViewIds3.header_bar_text);
        headerText = (TextView) findViewById(ViewIds3.txt_header);
        application = (ControlApplication) getApplication();
        // Gives dismissProgress an instance before dialog 1 is first created. onCreateDialog
        // replaces it with the dialog actually shown.
        progressDialog = new ProgressDialog(this);
        progressDialog.setOnCancelListener(null);
    }

    @Override
    public boolean isBackNavigationBlocked() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Attaches the inflated layout as a child of the root container, after anything the root
     * layout already holds. Keeps the soft keyboard hidden when the window opens.
     */
    public void addLayout(int layout_id) {
        ViewGroup viewGroup = (ViewGroup) findViewById(ViewIds3.root_layout_id);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        LayoutInflater.from(this).inflate(layout_id, viewGroup, true);
    }

    protected void setHeaderText(String headerTextValue) {
        headerText.setText(headerTextValue);
    }

    /**
     * Unlike setHeaderText, this also makes the bar visible.
     */
    public void setHeaderBarText(String headerTextValue) {
        headerBarText.setText(headerTextValue);
        headerBarText.setVisibility(View.VISIBLE);
    }

    /**
     * Managed-dialog factory. Id 1 builds the progress spinner and id 2 the alert; any other id
     * returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 1:
            Logger3.debug(logTag, "Creating Progress dialog");
            // Reassigns the field so later calls such as setCancelable act on the dialog that is
            // actually displayed.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // A null message leaves the spinner without text.
            if (progressMessage != null) {
                progressDialog.setMessage(progressMessage);
            }
            dialog = progressDialog;
            break;
        case 2:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // OK also runs dismissProgress, so an error shown over a running operation clears both
            // dialogs.
            builder.setPositiveButton(getString(StringResources4.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int value) {
                    dialog.dismiss();
                    dismissProgress();
                }
            });
            // A null alertMessage gives an alert with only the OK button.
            if (alertMessage != null) {
                builder.setMessage(alertMessage);
            }

            alertDialog = builder.create();
            dialog = alertDialog;
            break;
        default:
            break;
        }
        return dialog;
    }

    /**
     * showDialog builds dialog 1 only if it does not exist yet, so this message is applied when
     * the dialog is first created. showProgressDialog removes the dialog first to force new text.
     */
    public void showProgressMessage(final String message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressMessage = message;
                showDialog(1);
                // Always cancelable, keeping whatever cancel listener the dialog already has.
                progressDialog.setCancelable(true);
            }
        });
    }

    public void showProgressDialog(final String message, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    progressMessage = message;
                    // Nulling the field and removing dialog 1 forces onCreateDialog to build a
                    // fresh dialog and reassign progressDialog. If that fails, the calls below
                    // throw into the catch instead of acting on the old dialog.
                    progressDialog = null;
                    removeDialog(1);
                    showDialog(1);
                    // Sets the text directly as well; a null message clears it.
                    progressDialog.setMessage(message);
                    progressDialog.setCancelable(cancelable);
                    // The listener is attached only to cancelable dialogs with a non-null
                    // listener.
                    if (cancelable && cancelListener != null) {
                        progressDialog.setOnCancelListener(cancelListener);
                    }
                } catch (Exception e) {
                    Logger3.error(logTag, e);
                }
            }
        });
    }

    /**
     * Dismisses and removes dialog 1 so the next showDialog(1) rebuilds it. The null check covers
     * the moment after showProgressDialog has cleared the field.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            removeDialog(1);
        }
    }

    public void showErrorMessage(final String message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                alertMessage = message;
                try {
                    // Removing first makes onCreateDialog rebuild the alert with the new
                    // alertMessage. Otherwise an existing alert would keep its old text.
                    removeDialog(2);
                    showDialog(2);
                } catch (Exception e) {
                    Logger3.error(logTag, e, "Exception during show error");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the application's handler only if it is the one this activity holds. A newer
        // activity that already registered its own handler keeps it.
        UIHandler appHandler = application.getUiHandler();
        if (uiHandler != null && appHandler != null && uiHandler.equals(appHandler)) {
            Logger3.debug(logTag, "Resetting ui handler to null for ", uiHandler.getName2());
            application.setUiHandler(null);
            uiHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null messages are saved; a missing key reads back as null in onCreate.
        if (progressMessage != null) {
            outState.putString("progress_dialog_message", progressMessage);
        }

        if (alertMessage != null) {
            outState.putString("alert_message", alertMessage);
        }
    }

    /**
     * Resolves a code to either a ready Intent (dest) or a target class, then starts it. Unlisted
     * codes leave both null and start nothing. Codes 16 to 18, 20 to 22, 25 and 26 all open
     * DeviceNotSupportedActivity and differ only in the Intent action.
     */
    public void launchForCode(int actionCode) {
        Class<?> destClass = null;
        Intent dest = null;
        if (actionCode == 4) {
            dest = buildHomeIntent();
        } else if (actionCode == 23) {
            destClass = DeviceActivationPendingActivity.class;
        } else if (actionCode == 5) {
            // Code 5 also stores the regular enrollment mode in preferences before opening the
            // instruction screen.
            String enrollmentMode = "enrollment.regular";
            ControlApplication.getInstance().getAccountService().getPreferenceStore()
                    .updateString("enrollment.mode", enrollmentMode);
            destClass = EnrollmentInstructionActivity.class;
        } else if (actionCode == 6) {
            destClass = EnrollmentAuthActivity.class;
        } else if (actionCode == 7) {
            destClass = EULAActivity.class;
        } else if (actionCode == 8) {
            Logger3.info(logTag, "Started intent to launch device admin prompt");
            // Code 8 asks the system to activate this app's device admin receiver, and also starts
            // DeviceAdminService alongside the prompt.
            dest = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            dest.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(
                    getApplicationContext(), Maas360DeviceAdminReceiver.class));
            IntentLauncher.startServiceSafely(this, new Intent(this, DeviceAdminService.class));
        } else if (actionCode == 10) {
            destClass = PasscodeConfirmationActivity.class;
        } else if (actionCode == 14) {
            destClass = DeregistrationInProgressActivity.class;
        } else if (actionCode == 16) {
            dest = new Intent(this, DeviceNotSupportedActivity.class);
            dest.setAction("ACTION_UNINSTALL_MAAS360_APP");
        } else if (actionCode == 17) {
            dest = new Intent(this, DeviceNotSupportedActivity.class);
            dest.setAction("ACTION_UNINSTALL_SAMSUNG_APP_NOT_OPTED");
        } else if (actionCode == 18) {
            dest = new Intent(this, DeviceNotSupportedActivity.class);
            dest.setAction("ACTION_UNINSTALL_SAMSUNG_APP_NOT_SUPPORTED");
        } else if (actionCode == 20) {
            dest = new Intent(this, DeviceNotSupportedActivity.class);
            dest.setAction("ACTION_UNINSTALL_LG_APP_NOT_OPTED");
        } else if (actionCode == 21) {
            dest = new Intent(this, DeviceNotSupportedActivity.class);
            dest.setAction("ACTION_UNINSTALL_LG_APP_NOT_SUPPORTED");
        } else if (actionCode == 25) {
            dest = new Intent(this, DeviceNotSupportedActivity.class);
            dest.setAction("ACTION_UNINSTALL_AMAZON_APP_NOT_SUPPORTED");
        } else if (actionCode == 26) {
            dest = new Intent(this, DeviceNotSupportedActivity.class);
            dest.setAction("ACTION_UNINSTALL_MAAS360_APP_AMAZON");
        } else if (actionCode == 22) {
            dest = new Intent(this, DeviceNotSupportedActivity.class);
            dest.setAction("ACTION_UNINSTALL_MAAS360_APP_LG");
        } else if (actionCode == 24) {
            destClass = DeviceNotCompliantActivity.class;
        } else if (actionCode == 27) {
            destClass = DPCGoogleUserCheckActivity.class;
        } else if (actionCode == 28) {
            // Code 28 shows the in-progress screen only when app setup is done and configuration
            // is still running; otherwise it opens work profile setup.
            if (EnrollmentHelper.isAppSetupDone()
                    && application.getDpcManager().isConfigurationInProgress()) {
                destClass = DPCAvengerConfigurationInprogressActivity.class;
            } else {
                destClass = DPCConfigureWorkProfileActivity.class;
            }
        } else if (actionCode == 29) {
            destClass = DPCConfigurationFailedActivity.class;
        } else if (actionCode == 30) {
            destClass = DPCGoogleAccountCredsActivity.class;
        } else if (actionCode == 31) {
            destClass = SamsungELMActivationActivity.class;
        } else if(actionCode == 32) {
            destClass = DPCUninstallPersonalAppActivity.class;
        }

        // Codes that built a full Intent keep it, and class-only codes get a plain explicit Intent
        // here.
        if (dest == null && destClass != null) {
            dest = new Intent(this, destClass);
        }

        if (dest != null) {
            startActivity(dest);
        }
    }

    // Chooses the screen to show: compliance state, the default container item, or the launcher
    private Intent buildHomeIntent() {
        Intent intent = null;
        // ComplianceStatus 0 with the compliance view enabled opens DelegatorActivity on the
        // compliance-state container. Any other status, or a disabled view, falls through to the
        // default item.
        if (application.getAccountService().getPreferenceStore()
                .getInt("ComplianceStatus") == 0 && application.getComplianceSettings().isComplianceViewEnabled()) {
            Bundle bundle = new Bundle();
            bundle.putString("container_key",
                    "container_device_compliance_state");
            intent = new Intent(application, DelegatorActivity.class);
            intent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
            intent.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle);
        } else {
            ContainerItem item = ChangeNotifier.queryDefaultItem();
            // The default item is used only when its enabled state is 1. A null item or any other
            // state falls back to MaaSLauncherActivity.
            if (item != null && item.getEnabledState() == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("container_key", item.getKey());
                intent = new Intent(application, DelegatorActivity.class);
                intent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
                intent.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle);
            } else {
                intent = new Intent(application, MaaSLauncherActivity.class);
            }
        }
        return intent;
    }

    public void setActionBarVisible(boolean visible) {
        if (visible) {
            getActionBar().show();
        } else {
            getActionBar().hide();
        }
    }

    public void checkEmailSetup(Context context) {
        ControlApplication control = ControlApplication.getInstance();
        // The email prompt requires all four conditions: a log credential file, an authenticated
        // user, no email app available yet, and no selective wipe. Failing any of them shows the
        // log report dialog instead.
        if (control.getStatusService().hasLogCredFile()
                && control.getProfileProvider().getUserProfile().isUserAuthenticated()
                && !MaaS360AppUtils.isEmailAppAvailable(control)
                && !control.isSelectiveWiped()) {
            promptSecureEmailSetup();
        } else {
            new LogReportDialog().show(getFragmentManager(), "LOG_DETAIL_DIALOG");
        }
    }

    private void promptSecureEmailSetup() {
        Logger3.info(logTag, "Prompting user to configure secure email");
        try {
            ControlApplication control = ControlApplication.getInstance();
            // The Intent is started from the application object rather than this activity, which
            // is why FLAG_ACTIVITY_NEW_TASK is added. NO_HISTORY keeps the email screen off the
            // back stack once it is left.
            Intent intent = new Intent(control, DelegatorActivity.class);
            intent.putExtra("container_type",
                    "container_mdm");
            intent.putExtra("container_key",
                    "container_email");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            control.startActivity(intent);
            // Marks log sending as pending only when the PIM package is installed.
            if (MaaS360AppUtils.isPimInstalled(control, control.getPackageName())) {
                control.getAccountService().getPreferenceStore()
                        .updateBoolean("logs.sendLogsPending", true);
            }
        } catch (Exception e) {
            // Any failure to start the screen is only logged.
            Logger3.error(logTag, e, "Exception opening launcher");
        }
    }
}
