/*
 * Static entry points that settings or menu actions call to open screens, show dialogs or start
 * background work for the device management agent. Most reach the shared ControlApplication,
 * either through the singleton or by casting the passed context's application. Several cast the
 * Context to Activity, so callers must pass an Activity. Each CommonDialogFragment learns what to
 * show only from the DIALOG_ID integer and an optional MESSAGE in its arguments, and is shown
 * under the tag "MyDialog". The remove-MDM flow chains confirmRemoveMdm into showPasscodeDialog
 * and showMessageDialog, and the passcode dialog reopens itself after a wrong entry.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.control.fragment.ui.WhatsNewActivity;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;
import com.zalrenex.maas360.android.control.ui.ChangePasswordActivity;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

public class MdmDialogHelper {

    private static final String TAG = MdmDialogHelper.class.getSimpleName();

    /**
     * Common method to open change password activity.
     * @param activity  Activity from which change password activity needs to be opened.
     * @return          true always.
     */
    public static boolean openChangePassword(Activity activity) {
        boolean retValue = false;
        Intent intent = new Intent(activity, ChangePasswordActivity.class);
        // Nothing is caught here, so a failed start propagates to the caller instead of reaching
        // the true return.
        activity.startActivity(intent);
        retValue = true;
        return retValue;
    }

    /**
     * Common method to reset Corp settings.
     * @param activity  Activity on which the dialog needs to be shown.
     * @return          true always.
     */
    public static boolean showResetCorpSettingsDialog(Activity activity) {
        boolean retValue = true;
        try {
            // The cast assumes the activity's Application is a ControlApplication. If the cast or
            // getControlService throws, the catch below logs it and no dialog is shown, yet the
            // method still returns true.
            if (!((ControlApplication)activity.getApplication()).getControlService().isAutoResetEnabled()) {
                FragmentTransaction fragmentytransaction = activity.getFragmentManager().beginTransaction();
                DialogFragment myDialog = new CommonDialogFragment();
                Bundle b = new Bundle();
                // DIALOG_ID 1 is used when auto reset is off and 3 when it is on. The two branches
                // differ only in this value.
                b.putInt("DIALOG_ID", 1);
                myDialog.setArguments(b);
                myDialog.show(fragmentytransaction, "MyDialog");

            } else {
                FragmentTransaction fragmentytransaction = activity.getFragmentManager().beginTransaction();
                DialogFragment myDialog = new CommonDialogFragment();
                Bundle b = new Bundle();
                b.putInt("DIALOG_ID", 3);
                myDialog.setArguments(b);
                myDialog.show(fragmentytransaction, "MyDialog");
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error in Resetting corp settings");
        }
        return retValue;
    }

    /**
     * Common method to show log details dialog.
     * @param activity  Activity on which the dialog needs to be shown.
     * @return          true always.
     */
    public static boolean showLogDetailDialog(Activity activity) {
        boolean retValue = false;
        ControlApplication application = ControlApplication.getInstance();
        // The secure email setup path needs all three conditions: secure email on, no email app
        // found, and no selective wipe. For example, with secure email on but an email app
        // installed, the log report dialog is shown instead.
        if (application.getProfileProvider().getSettings().isSecureEmailEnabled() && !MaaS360AppUtils
                .isEmailAppAvailable(application) && !application.isSelectiveWiped()) {
            promptSecureEmailSetup();
        } else {
            LogReportDialog dialog = new LogReportDialog();
            dialog.show(activity.getFragmentManager(),
                    "LOG_DETAIL_DIALOG");
        }
        // This is set after either branch, so the result is true whichever screen or dialog was
        // opened.
        retValue = true;
        return retValue;
    }

    /**
     * Launches DelegatorActivity from the application context toward the email container. When
     * isPimInstalled passes, it also stores logs.sendLogsPending as true in the account
     * preferences.
     */
    private static void promptSecureEmailSetup() {
        Logger3.info(TAG,"Prompting user to configure secure email");
        try {
            ControlApplication application = ControlApplication.getInstance();
            Intent launchHomeScreenIntent = new Intent(application, DelegatorActivity.class);
            launchHomeScreenIntent.putExtra("container_type",
                    "container_mdm");
            launchHomeScreenIntent.putExtra("container_key",
                    "container_email");
            // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
            // context rather than an Activity. NO_HISTORY keeps the delegator off the back stack
            // once the user leaves it.
            launchHomeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchHomeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            application.startActivity(launchHomeScreenIntent);
            if (MaaS360AppUtils.isPimInstalled(application, application.getPackageName())) {
                application.getAccountService().getPreferences()
                        .updateBoolean("logs.sendLogsPending", true);
            }
        } catch (Exception e) {
            // This single catch covers both the activity launch and the preference update, so a
            // launch failure also skips the pending-logs flag.
            Logger3.error(TAG,e, "Exception opening launcher");
        }
    }

    /**
     * Common method to refresh device (Sync).
     * @param context   Context.
     * @return          true if the auth state was already complete, false if a token refresh was requested.
     */
    public static boolean refreshDeviceAuth(final Context context) {
        ControlApplication agent = (ControlApplication) context.getApplicationContext();
        boolean isTaskRequired = true;
        // Comparing from the literal side means a null auth state takes the refresh branch rather
        // than throwing. Only the exact value "COMPLETE" shows the toast and skips the token
        // refresh.
        if ("COMPLETE".equals(agent.getPolicyStore().getAuthState())) {
            Toast.makeText(context, context.getString(StringRes.submitting_data),
                    Toast.LENGTH_LONG).show();
            Logger3.info(TAG, "Skip auth on refresh as it is refreshed already");
        } else {
            Logger3.info(TAG, "Force auth token refresh on device update user action.");
            Intent intent = new Intent(agent, HeartbeatIntentHandler.class);
            intent.setAction("REFRESH_AUTH_TOKEN_INTENT");
            IntentLauncher.startServiceSafely(agent, intent);
            // Only this branch changes the result, so any auth state other than "COMPLETE" makes
            // the method return false.
            isTaskRequired = false;

        }
        // Both branches then clear the stored brandable update time and the syncTS setting, so
        // these values are gone before the device update is requested.
        agent.getAccountService().getPreferences().remove("brandable.webservice.updateTime");
        AppDatabaseManager.getInstance().getSettingsDao().deleteSetting("syncTS");

        agent.getControlService().requestDeviceUpdate();
        // The MQTT connection request is sent only when the MQTT service reports itself enabled.
        // It goes out after the device update request.
        if (agent.getMqttService().isEnabled()) {
            Intent pushNotificationIntent = new Intent(agent, ControlAgentIntentHandler.class);
            pushNotificationIntent.setAction("com.zalrenex.maas360.control.pushNotification.mqtt.establishConnection");
            IntentLauncher.startServiceSafely(agent, pushNotificationIntent);
        }

        // For example, auth state "COMPLETE" returns true, while a null or any other state returns
        // false after queuing the token refresh.
        return isTaskRequired;
    }

    /**
     * Common method to show support dialog with corporate information.
     * @param context   Context.
     * @return          true always.
     */
    public static boolean showSupportDialog(Context context) {
        try {
            ControlApplication application = (ControlApplication)context.getApplicationContext();
            // The support pair carries the email as its name and the phone as its value, and both
            // are copied into the dialog arguments below.
            NameValuePair2 pair = application.getPolicyStore().getCorporateSupportInfo();
            CorporateSupportDialog dialog = new CorporateSupportDialog();
            Bundle arguments = new Bundle();
            arguments.putString("CORPORATE_EMAIL_KEY", pair.getName());
            arguments.putString("CORPORATE_PHONE_KEY", pair.getValue());
            arguments.putString("POSITIVE_BUTTON_KEY",
                    context.getString(StringRes.ok));
            dialog.setArguments(arguments);
            dialog.show(((Activity)context).getFragmentManager(),
                    "SUPPORT_DIALOG_FRAGMENT");
        } catch (Exception e) {
            // Failures such as a null support pair or a context that is not an Activity end up
            // here and are only logged; the method still returns true.
            Logger3.error(TAG, e, "Error in showing support information");
        }
        return true;
    }

    /**
     * Common method to confirm remove MDM.
     * @param activity   Activity.
     */
    public static void confirmRemoveMdm(Activity activity) {
        DeviceStatus deviceStatus;
        DevicePolicies deviceAdminLevelPolicies;
        final ControlApplication agent = (ControlApplication) activity.getApplicationContext();

        // Without device-admin management, dialog ID 4 is shown and no policy is consulted.
        if (!agent.getSecurityPolicy().isDeviceAdminManaged()) {
            FragmentTransaction fragmentytransaction = activity.getFragmentManager()
                    .beginTransaction();
            DialogFragment myDialog = new CommonDialogFragment();
            Bundle b = new Bundle();
            b.putInt("DIALOG_ID", 4);
            myDialog.setArguments(b);
            myDialog.show(fragmentytransaction, "MyDialog");
        } else {

            // This default message is formatted with the app name before any branch. It is used
            // only by the paths that need it.
            String defaultMessage = String.format(activity.getResources().
                            getString(StringRes.msg_on_remove_mdm_def),
                    activity.getResources().getString(StringRes.app_name));

            // An inactive device admin shows the unlink message and skips the policy checks below.
            if (!DeviceUtils.isDeviceAdminActive()) {
                showMessageDialog(activity, String.format(
                        activity.getResources().getString(StringRes.msg_on_unlink_device_def),
                        activity.getResources().getString(StringRes.app_name)));
            } else {
                deviceAdminLevelPolicies = agent.getDeviceRegistry().getPrimaryState();
                if (deviceAdminLevelPolicies != null) {
                    deviceStatus = deviceAdminLevelPolicies.getDeviceAdminPolicy();
                    // When the device-admin policy is missing, a message appears only for a shared
                    // device in MDM mode. Otherwise nothing is shown.
                    if (deviceStatus != null) {
                        // A configured feature takes precedence over any warning text. A non-empty
                        // disableWarningMessage is shown next, and the formatted default message
                        // is the last fallback.
                        if (DeviceUtils.hasFeatureConfigured()) {
                            //Show a dialog asking user for a passcode before removing of MDM profile.
                            showPasscodeDialog(activity, null);
                        } else if (DeviceUtils.isNotEmpty(deviceStatus.disableWarningMessage)) {
                            showMessageDialog(activity, deviceStatus.disableWarningMessage);
                        } else {
                            showMessageDialog(activity, defaultMessage);
                        }

                    } else if (EnrollmentHelper.isMdmMode() && EnrollmentHelper.isSharedDevice()) {
                        showMessageDialog(activity, defaultMessage);
                    }
                } else {
                    // With no primary state there is no dialog at all. REMOVE_MDM_CONTROL_INTENT
                    // is sent directly, carrying the device-admin active flag as read at send
                    // time.
                    Logger3.info(TAG, "No Policy found ,continuing to remove MDM Control");
                    Intent intent = new Intent(activity, ControlAgentIntentHandler.class);
                    intent.setAction("REMOVE_MDM_CONTROL_INTENT");
                    intent.putExtra("REMOVE_MDM_CONTROL_INTENT_EXTRA",
                            DeviceUtils.isDeviceAdminActive());
                    IntentLauncher.startServiceSafely(activity, intent);
                }
            }
        }
    }

    /**
     * Common method to show information dialog.
     * @param context   Context.
     */
    public static void showInfoDialog(Context context) {
        // The context must be an Activity. The legal notices dialog is added through a new
        // transaction under the tag "MyDialog".
        LegalNoticesDialog dialog = new LegalNoticesDialog();
        FragmentTransaction fragmentytransaction = ((Activity) context).getFragmentManager()
                .beginTransaction();
        dialog.show(fragmentytransaction, "MyDialog");
    }

    /**
     * Common method to show What's New Dialog.
     * @param context   Context.
     */
    public static void showWhatsNew(Context context) {
        // The What's New entries are fetched with false, and the resulting intent is started from
        // the context cast to Activity.
        Intent intent = WhatsNewActivity.createIntent(context,
                WhatsNewManager.getWhatsNewEntries(false));
        ((Activity) context).startActivity(intent);
    }

    /**
     * Common method to show password dialog to enter Admin password.
     * @param context   Context.
     * @param errorMessage Error message to be displayed in case passcode is wrong.
     */
    public static void showPasscodeDialog(final Context context, String errorMessage) {
        // The view is inflated with a null parent because setView below attaches it to the dialog.
        final View authenticateDialogView = LayoutInflater.from(context).inflate(
                LayoutRes.admin_passcode_authentication, null);
        final EditText passcodeField = (EditText) authenticateDialogView
                .findViewById(ViewIds3.adminPasscode);
        TextView errorView = (TextView) authenticateDialogView.findViewById(ViewIds3.errorMessage);
        // A null errorMessage marks the first display. INVISIBLE hides the error line but keeps
        // its space, so the layout matches the retry version.
        if (errorMessage != null) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(errorMessage);
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
        alertdialog.setTitle(context.getResources()
                .getString(StringRes.disable_remove_mdm_passcode_dialog_title_message));
        alertdialog.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The expected passcode is read from the device registry on each click, not when
                // the dialog was built.
                String enteredPasscode = passcodeField.getEditableText().toString();
                DeviceStatus deviceStatus = ControlApplication.getInstance().getDeviceRegistry()
                        .getPrimaryState().getDeviceAdminPolicy();
                String expectedPasscode = deviceStatus.disableRemoveMDMPasscode;
                Logger3.info("MaaS360", "passcode entered");
                String defaultMessage = String.format(context.getResources().getString(
                                StringRes.msg_on_remove_mdm_def),
                        context.getResources().getString(StringRes.app_name));

                // The dialog is dismissed before branching, so the success message or the retried
                // passcode prompt opens as a new dialog rather than on top of this one.
                dialog.dismiss();
                // The match is exact and case-sensitive. For example, a stored "1234" with an
                // entered "1234" shows the warning, while an entered "1234 " reopens this dialog
                // with the failure text.
                if (expectedPasscode.equals(enteredPasscode)) {
                    String message = DeviceUtils
                            .isNotEmpty(deviceStatus.disableWarningMessage) ?
                            deviceStatus.disableWarningMessage : defaultMessage;
                    showMessageDialog(context, message);
                } else {
                    //Show the passcode dialog again with error message indicating wrong passcode.
                    showPasscodeDialog(context, context.getResources()
                            .getString(StringRes.disable_remove_mdm_passcode_failure_message));
                }
            }
        });

        // Cancel only dismisses, so no removal step follows.
        alertdialog.setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertdialog.setView(authenticateDialogView);
        AlertDialog alert = alertdialog.create();
        alert.show();
    }

    /**
     * Common method to show message dialog.
     * @param context   Context.
     * @param message The message to be displayed in the dialog.
     */
    public static void showMessageDialog(Context context, String message ) {
        // The context must be an Activity. DIALOG_ID 5 together with MESSAGE tells
        // CommonDialogFragment which text to display.
        FragmentTransaction fragmentytransaction = ((Activity) context).getFragmentManager()
                .beginTransaction();
        DialogFragment myDialog = new CommonDialogFragment();
        Bundle b = new Bundle();
        b.putString("MESSAGE", message);
        b.putInt("DIALOG_ID", 5);
        myDialog.setArguments(b);
        myDialog.show(fragmentytransaction, "MyDialog");
    }
}
