/*
 * Builds a support dialog from its arguments: an underlined email entry, a phone entry and up to
 * three buttons, each shown only when its string is non-empty. Tapping the email goes through
 * sendEmail, which first tries the package from getPimPackage when isEmailAppAvailable says an
 * email app exists. It then falls back to every activity that resolves the same send intent,
 * launching a single match directly or offering a chooser. Tapping the phone opens the dialer, and
 * buttons dismiss and then notify the listener set through setListener. sendFinishBroadcast is
 * sent on cancel, on the phone tap and after most email outcomes.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.SendLogsActivity;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * Dialog use to display corporate details 
 */
public class CorporateSupportDialog extends DialogFragment {

    /**
     * Filled from the arguments in onCreate and read again by the click listeners at tap time.
     */
    String email, phone;
    private String positiveText, negativeText, neutralText;
    /**
     * May stay null, in which case the three buttons only dismiss the dialog.
     */
    CorporateSupportListener listener;
    private static String TAG = CorporateSupportDialog.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializing data from bundle
        final Bundle bundle = getArguments();
        // Without arguments all five strings stay null, so no entry is made visible and no button
        // is added.
        if (bundle != null) {
            email = bundle.getString("CORPORATE_EMAIL_KEY");
            phone = bundle.getString("CORPORATE_PHONE_KEY");
            positiveText = bundle.getString("POSITIVE_BUTTON_KEY");
            negativeText = bundle.getString("NEGATIVE_BUTTON_KEY");
            neutralText = bundle.getString("NEUTRAL_BUTTON_KEY");
        }

    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        // getActivity is null while the fragment is detached; the else branch then returns the
        // plain Dialog from the superclass.
        final Activity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            // Initializing dialog title
            alertDialog.setTitle(getResources().getString(R.string.support));

            // Each entry's title and value views are set VISIBLE only inside the branch for a
            // non-empty value.
            View support = LayoutInflater.from(activity).inflate(R.layout.corporate_support_dialog, null);
            // Initializing email
            if (email != null && !email.isEmpty()) {
                final TextView emailLabel = (TextView) support.findViewById(R.id.corp_dialog_email_value);
                // Underlining start...
                SpannableString content = new SpannableString(email);
                // The span runs from 0 to the full length, so the whole address is underlined.
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                emailLabel.setText(content);
                // Underlining end...
                // Showing email view
                emailLabel.setVisibility(View.VISIBLE);
                support.findViewById(R.id.corp_dialog_email_title).setVisibility(View.VISIBLE);
                // Setting Click Listener
                emailLabel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host is looked up again when tapped; if the fragment is detached by
                        // then, no email is attempted but the dialog is still dismissed.
                        Activity hostActivity = getActivity();
                        if (hostActivity != null) {
                            sendEmail(email, hostActivity);
                        }
                        dismiss();
                    }
                });
            }
            // Initializing phone
            if (phone != null && !phone.isEmpty()) {
                TextView phoneLabel = (TextView) support.findViewById(R.id.corp_dialog_phone_value);
                phoneLabel.setText(phone);
                // Showing phone label
                phoneLabel.setVisibility(View.VISIBLE);
                support.findViewById(R.id.corp_dialog_phone_title).setVisibility(View.VISIBLE);
                // Setting click listener
                phoneLabel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dialPhone logs its own failures and does not throw, so dismiss and the
                        // finish broadcast run even when no dialer exists.
                        dialPhone(phone);
                        dismiss();
                        sendFinishBroadcast();
                    }
                });
            }
            // Setting view to dialog
            alertDialog.setView(support);
            // Initializing Neutral button
            if (neutralText != null && !neutralText.isEmpty()) {
                // The neutral, positive and negative handlers all dismiss first and then call the
                // matching listener method.
                alertDialog.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        if (listener != null) {
                            listener.onNeutralClick();
                        }
                    }
                });
            }
            // Initializing Positive button
            if (positiveText != null && !positiveText.isEmpty()) {
                alertDialog.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        if (listener != null) {
                            listener.onPositiveClick();
                        }
                    }
                });
            }
            // Initializing Negative button
            if (negativeText != null && !negativeText.isEmpty()) {
                alertDialog.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        if (listener != null) {
                            listener.onNegativeClick();
                        }
                    }
                });
            }
            dialog = alertDialog.create();
        } else {
            Logger3.info(TAG, "Activity reference is null,showing blank dialog");
            dialog = super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or an outside tap cancels the dialog and sends the finish broadcast. Button
        // presses dismiss without cancelling, so they do not reach this method.
        sendFinishBroadcast();
    }

    /**
     * Opens the dialer with the given number.
     * @param number number to be dialed
     */
    private void dialPhone(String number) {
        // TextUtils.isEmpty also covers null, so both checks reject the same inputs.
        if (number != null && !TextUtils.isEmpty(number)) {
            try {
                Intent phoneCall = new Intent(Intent.ACTION_DIAL);
                // For a number of 12345 the data is tel:12345. ACTION_DIAL opens the dialer with
                // the number filled in and does not place the call.
                phoneCall.setData(Uri.parse("tel:" + number));
                startActivity(phoneCall);
            } catch (ActivityNotFoundException ex) {
                Logger3.error(TAG, ex, "No Activity found  for Dialing ");
            }
        } else {
            Logger3.info(TAG, "Improper dialing number provided.");
        }
    }

    /**
     * Method to start send email intent to the given email address
     * @param emailAddress, email address.
     * @param activity, activity
     */
    final void sendEmail(String emailAddress, Activity activity) {
        // Only a non-empty email address can be used
        if (emailAddress != null && !emailAddress.isEmpty()) {
            try {
                // The subject is built from the application resources as the app name, a colon and
                // the support string.
                ControlApplication manager = ControlApplication.getInstance();
                Intent sendEmail = new Intent(Intent.ACTION_SEND);
                sendEmail.setType("text/plain");
                sendEmail.putExtra(Intent.EXTRA_SUBJECT, manager.getResources().getString(R.string.app_name) + " : "
                        + manager.getResources().getString(R.string.support));
                sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
                boolean success = false;

                // The first attempt pins the intent to the package from getPimPackage. success
                // becomes true only if startActivity returns without ActivityNotFoundException.
                if (MaaS360AppUtils.isEmailAppAvailable(ControlApplication.getInstance())) {
                    // PIM App exists
                    sendEmail.setPackage(MaaS360AppUtils.getPimPackage(manager.getPackageName()));
                    sendEmail.putExtra("from_within_app", true);
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an activity.
                    sendEmail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    try {
                        manager.startActivity(sendEmail);
                        sendFinishBroadcast();
                        success = true;
                    } catch (ActivityNotFoundException e) {
                        success = false;
                        Logger3.error(TAG, e, "Failed to compose mail using secure email");
                    }
                }
                // Runs when the pinned attempt failed or was never tried.
                if (!success) {
                    // Failing to open secure email
                    // Showing the list of applications to send email.
                    PackageManager pm = activity.getPackageManager();
                    // The query uses the same sendEmail intent, including any package set by the
                    // first attempt.
                    List<ResolveInfo> emailApps = pm.queryIntentActivities(sendEmail, 0);
                    List<Intent> emailIntents = new ArrayList<Intent>();
                    if (emailApps != null && !emailApps.isEmpty()) {
                        Intent emailIntent;
                        String pimPackage = MaaS360AppUtils.getPimPackage(manager.getPackageName());
                        for (ResolveInfo app : emailApps) {
                            // Each match gets its own copy with an explicit component and a
                            // read-URI grant. Only the copy for the getPimPackage package gets the
                            // extra.
                            emailIntent = new Intent(sendEmail);
                            emailIntent.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
                            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            if (app.activityInfo.packageName.equals(pimPackage)) {
                                emailIntent.putExtra("from_within_app", true);
                            }
                            emailIntents.add(emailIntent);
                        }
                        Logger3.info(TAG, "Failed to compose email using secure email, prompting user to select the application");
                        // A single match is launched directly with no chooser.
                        if (emailIntents.size() == 1) {
                            activity.startActivity(emailIntents.get(0));
                        } else {
                            // Choosing an item starts it for result with request code 1 and sends
                            // the finish broadcast. Closing the chooser without a choice also
                            // sends it.
                            IntentLauncher.showShareChooser(activity, emailIntents, activity.getString(R.string.send_logs), new ChooserCallback() {
                                @Override
                                public void onShown() {

                                }

                                @Override
                                public void onItemChosen(ChooserItem selectedIntent) {
                                    activity.startActivityForResult(selectedIntent.intent, 1);
                                    sendFinishBroadcast();
                                }

                                @Override
                                public void onDismissed() {
                                    sendFinishBroadcast();
                                }
                            }, manager.getPackageName());

                        }
                    } else {
                        // With no matches the user sees a short toast and the finish broadcast is
                        // sent.
                        Logger3.error(TAG, "No applications found to send logs");
                        Toast.makeText(activity, activity.getString(R.string.no_application), Toast.LENGTH_SHORT).show();
                        sendFinishBroadcast();
                    }
                }
            } catch (Exception e) {
                // Any exception from the steps above is logged as a warning and not rethrown.
                Logger3.warn(TAG, e, "Exception while starting send email intent : ");
            }
        } else {
            Logger3.info(TAG, "Improper Email Id provided");
        }
    }

    /**
     * Method to send Finish broadcast
     */
    final void sendFinishBroadcast() {
        // Uses the application context, so it still works after the dialog has been dismissed or
        // detached.
        Context manager = ControlApplication.getInstance();
        Intent finishIntent = new Intent("corp_settings.FINISH_CONTAINER_ACTIVITY");
        // The explicit class targets SendLogsActivity, in addition to the action string.
        finishIntent.setClass(manager, SendLogsActivity.class);
        BroadcastHelper.getInstance(manager).sendBroadcast(finishIntent);
    }

    /**
     * The listener is a plain field and not part of the arguments, so a new instance of this
     * fragment needs it set again.
     */
    public void setListener(CorporateSupportListener listener) {
        this.listener = listener;
    }
}
