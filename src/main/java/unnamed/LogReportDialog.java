/*
 * Shows a dialog where the user describes an issue, picks a category and either sends logs at once
 * or first records the screen. The dialog's positive button is rewired by showSendButton or
 * showContinueButton, depending on the record checkbox. Send runs submitReport, which builds an
 * English log header, a localized copy and user details and hands them to LogSender. Continue
 * stores the description and category index in the preference store, asks for overlay permission
 * if needed, and starts ScreenRecorder with an intent back to SendLogsActivity flagged
 * backFromRecorder; on that return restoreSavedLogs reloads and clears the stored values. Cancel,
 * OK and the recorder-result path broadcast to SendLogsActivity that the dialog is done.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.SendLogsActivity;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This dialog displays information about the intentional log submission process.
 */
public class LogReportDialog extends DialogFragment implements TextWatcher {

    /**
     * Used as the logging tag when the overlay permission prompt is opened.
     */
    static final String TAG = LogReportDialog.class.getSimpleName();
    // Category constant
    private static final String LOG_CATEGORY = "LOG_CATEGORY";

    /**
     * Request code for the overlay-permission settings screen, so onActivityResult can tell that
     * result apart from the one handed to ScreenRecorder.
     */
    private static final int RECORD_CODE = 2;

    /**
     * The issue description typed by the user
     */
    private String message;
    /**
     * selected category
     */
    String category = "";
    private boolean uploadEnabled;

    /**
     * When non-empty, submitReport sends this text as the user details instead of the username and
     * email read from the preference store.
     */
    private String userInfo;
    /**
     * Stays null when the dialog is built with the recording-in-progress layout, which is why
     * onSaveInstanceState checks it.
     */
    private CompoundButton recordCheckBox;
    /**
     * Set only when showSendButton or showContinueButton finds a dialog; until then
     * updateSendButton does nothing.
     */
    private Button sendButton;
    private EditText messageField;
    private Spinner categorySpinner;
    /**
     * Mirrors the record checkbox; onStart uses it to decide whether the positive button becomes
     * Continue or Send.
     */
    boolean recordingChecked;
    /**
     * Spinner position, where 0 means no category; startScreenRecording persists it as a decimal
     * string for restoreSavedLogs.
     */
    int categoryIndex;

    /**
     * Key for the issue description in the saved state and the preferences.
     */
    private static final String LOG_MESSAGE = "LOG_MESSAGE";

    public LogReportDialog() {
    }

    public LogReportDialog(String user_info) {
        userInfo = user_info;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (savedState != null) {
            // Restores the typed description and category after recreation; onCreateDialog puts
            // the message back into the field.
            message = savedState.getString(LOG_MESSAGE);
            category = savedState.getString(LOG_CATEGORY);
            recordingChecked = savedState.getBoolean("isRecordingChecked");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        savedState.putString(LOG_MESSAGE, message);
        savedState.putString(LOG_CATEGORY, category);
        // The checkbox flag is only saved when the input layout was built, since the in-progress
        // layout has no checkbox.
        if (recordCheckBox != null) {
            savedState.putBoolean("isRecordingChecked", recordCheckBox.isChecked());
            recordingChecked = recordCheckBox.isChecked();
        }
        super.onSaveInstanceState(savedState);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RECORD_CODE result comes back from the overlay settings screen; recording starts only
        // if the permission is now granted. Any other result is passed to ScreenRecorder, and when
        // it reports true the dialog notifies SendLogsActivity and closes.
        if (requestCode == RECORD_CODE && Settings.canDrawOverlays(getContext())) {
            startScreenRecording();
            return;
        } else if (ScreenRecorder.getInstance().onActivityResult(requestCode, resultCode, data)) {
            // Sending intent to Send Logs Activity and finish
            sendLogsBroadcast();
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // For a retained fragment the dialog's dismiss message is cleared so that tearing down the
        // view during a configuration change does not dismiss the dialog.
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // While recording, the in-progress layout has no positive button, so nothing is rewired.
        if (!ScreenRecorder.getInstance().isRecording()) {
            Intent intent = getActivity().getIntent();
            boolean backFromRecorder = (intent != null) &&
                    intent.getBooleanExtra("backFromRecorder", false);
            // Example: the checkbox was ticked before a rotation and the activity was not reopened
            // by the recorder, so the Continue button is restored; returning from the recorder
            // always gets Send.
            if (recordingChecked && !backFromRecorder) {
                showContinueButton();
            } else {
                showSendButton();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog;
        // Two layouts: an informational one while a recording is running, and the input form
        // otherwise.
        if (ScreenRecorder.getInstance().isRecording()) {
            View content = LayoutInflater.from(getActivity()).inflate(LayoutIds.log_recording_in_progress_layout, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(StringResources4.desribe_the_issue);
            builder.setNegativeButton(getResources().getString(StringResources4.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dismiss();
                    sendLogsBroadcast();
                }
            });
            builder.setView(content);
            dialog = builder.create();
        } else {
            View content = LayoutInflater.from(getActivity()).inflate(LayoutIds.log_detail_dialog, null);
            messageField = (EditText) content.findViewById(ViewIds3.issueDesciptionMessage);
            messageField.requestFocus();
            if (!TextUtils.isEmpty(message)) {
                messageField.setText(message);
            }
            // The listener is added after setText, so restoring the text does not call
            // onTextChanged; message already holds that text.
            messageField.addTextChangedListener(this);
            recordCheckBox = (CheckBox) content.findViewById(ViewIds3.attachVideoCheckBox);
            final TextView recordInfoText = (TextView) content.findViewById(ViewIds3.recordInfoText);
            categorySpinner = (Spinner) content.findViewById(ViewIds3.logCategorySpinner);
            categorySpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                    ViewResourceIds.log_categories, LayoutIds.log_category_spinner);
            categorySpinner.setAdapter(spinnerAdapter);
            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    categoryIndex = position;
                    // Position 0 is the placeholder entry and maps to an empty category; e.g.
                    // position 2 takes the third string of log_categories.
                    if (position != 0) {
                        category = getResources().getStringArray(ViewResourceIds.log_categories)[position];
                    } else {
                        category = ("");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    category = "";
                }

            });
            // Recording is offered only on Lollipop or later and when the account does not
            // restrict screen recording.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                    ControlApplication.getInstance().getProfileProvider().getAccountService().isScreenRecordingRestricted() || ScreenRecorder.getInstance().isRecording()) {
                recordCheckBox.setVisibility(View.GONE);
            } else {
                Intent intent = getActivity().getIntent();
                boolean backFromRecorder = (intent == null) ? false : intent.getBooleanExtra("backFromRecorder",
                        false);
                // Back from the recorder the video already exists, so the checkbox is hidden and
                // the stored description and category are put back into the form.
                if (!backFromRecorder) {
                    recordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (isChecked) {
                                showContinueButton();
                                recordInfoText.setVisibility(View.VISIBLE);
                                recordingChecked = true;
                            } else {
                                showSendButton();
                                recordInfoText.setVisibility(View.GONE);
                                recordingChecked = false;
                            }
                        }
                    });
                } else {
                    recordCheckBox.setVisibility(View.GONE);
                    restoreSavedLogs();
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(StringResources4.desribe_the_issue);

            // A null listener here; showSendButton and showContinueButton later set a listener
            // directly on the button, so the dialog is not dismissed automatically and closes only
            // where dismiss is called.
            builder.setPositiveButton(StringResources4.send_logs, null);
            builder.setNegativeButton(getResources().getString(StringResources4.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideKeyboard();
                    dismiss();
                    sendLogsBroadcast();
                }
            });

            builder.setView(content);
            dialog = builder.create();
        }

        return dialog;

    }

    /**
     * Notifies {@link SendLogsActivity} through a local broadcast that the dialog is done.
     */
    final void sendLogsBroadcast() {
        ControlApplication app = ControlApplication.getInstance();
        // The intent names SendLogsActivity's component, and LocalBroadcastManager delivers it
        // only within this process.
        Intent intent = new Intent("logs.sendLogsComplete");
        intent.setClass(app, SendLogsActivity.class);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    /**
     * Compiles information about the crash report and submits it for processing
     */
    final void submitReport() {
        ControlApplication app = ControlApplication.getInstance();
        PreferenceStore2 prefs = app.getAccountService().getPreferenceStore();
        String accountId = prefs.getString("BILLING_ID");
        // A missing billing ID is reported as "None", e.g. "\nAccount: None".
        if (accountId == null) {
            accountId = "None";
        }
        // Read from the field at click time rather than from the message field, so it matches
        // exactly what is shown.
        String message = messageField.getText().toString();

        // Two parallel buffers carry the same values: logs uses fixed English labels, logDetails
        // uses localized string resources.
        StringBuffer logs = new StringBuffer();
        logs.append("\nAccount: ").append(accountId);
        logs.append("\nApp Version: ").append(DeviceUtils.getAppVersionWithCode());
        logs.append("\nIssue Category: ").append(category);
        if (!TextUtils.isEmpty(message)) {
            logs.append("\nIssue Description: ").append(message);
        }

        StringBuffer logDetails = new StringBuffer();
        logDetails.append("\n" + app.getString(
                StringResources4.log_account) + ": ").append(accountId);
        logDetails.append("\n" + app.getString(
                StringResources4.app_version) + ": ").append(DeviceUtils.getAppVersionWithCode());
        logDetails.append("\n" + app.getString(
                StringResources4.log_issue_category_heading) + ": ").append(category);
        if (!TextUtils.isEmpty(message)) {
            logDetails.append("\n" + app.getString(
                    StringResources4.issue_description) + ": ").append(message);
        }

        StringBuffer userDetails = new StringBuffer();
        // Caller-supplied info takes priority; otherwise only the non-empty username and email
        // lines are added, so the details can end up empty.
        if(!TextUtils.isEmpty(userInfo)){
            userDetails.append(userInfo);
        }else {
            String username = prefs.getString("Username");
            String emailAddress = prefs.getString("EmailAddress");
            if (!TextUtils.isEmpty(username)) {
                userDetails.append("\nUsername: ").append(username);
            }
            if (!TextUtils.isEmpty(emailAddress)) {
                userDetails.append("\nEmail Address: ").append(emailAddress);
            }
        }

        // The package list is appended to both buffers before they are converted to strings.
        appendSpsApps(logs, logDetails);

        new LogSender(uploadEnabled).collectAndSendLogs(getActivity(), logs.toString(), logDetails.toString(), userDetails.toString());
    }

    private void appendSpsApps(StringBuffer logs, StringBuffer logDetails){
        ControlApplication app = ControlApplication.getInstance();
        // Every package name returned for this app's package is listed with its label and version
        // name.
        List<String> apps = MaaS360AppUtils.getAllPackageNames(app.getPackageName());
        logs.append("\nSPS Apps: ");
        logDetails.append("\n" + app.getString(
                StringResources4.log_sps_apps) + ": ");
        // Both start empty so the first entry has no leading comma; e.g. labels A with version 1.0
        // and B with 2.1 give "A(1.0), B(2.1)".
        String separator = "";
        String space = "";
        for(String pkg:apps){
            PackageInfo packageInfo = DeviceUtils.getPackageInfo(app, pkg);
            if(packageInfo != null) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // The configuration is applied to the other package's Resources before labelRes is
                // read, so the label resolves under that locale; without resources or a label
                // resource the package manager's loadLabel is used.
                Configuration conf = new Configuration();
                conf.locale = new Locale("en_US");
                Resources resources = DeviceUtils.getResourcesForPackage(app, pkg);
                String label = null;
                if (resources != null && applicationInfo != null && applicationInfo.labelRes != 0) {
                    resources.updateConfiguration(conf, null);
                    label = resources.getString(applicationInfo.labelRes);
                } else {
                    label = packageInfo.applicationInfo.loadLabel(app.getPackageManager()).toString();
                }
                logs.append(separator).append(space).append(label)
                        .append("(").append(packageInfo.versionName).append(")");
                logDetails.append(separator).append(space).append(label)
                        .append("(").append(packageInfo.versionName).append(")");
            } else {
                logs.append(separator);
                logDetails.append(separator);
            }
            separator = ",";
            space = " ";
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Keeps message current so onSaveInstanceState stores what the user has typed.
        message = s.toString();
        updateSendButton(s);

    }

    /**
     * Enables the send button only for a non-blank description.
     */
    private void updateSendButton(CharSequence s) {
        // Empty or whitespace-only text disables Send; e.g. "   " trims to empty and disables it,
        // "a " enables it.
        if (sendButton != null) {
            if (TextUtils.isEmpty(s)) {
                sendButton.setEnabled(false);
            } else if (TextUtils.isEmpty(s.toString().trim())) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setEnabled(true);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @SuppressLint("NewApi")
    final void showContinueButton() {
        AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null) {
            // Continue is enabled whatever the description holds, since the text can still be
            // typed after recording.
            sendButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            sendButton.setEnabled(true);
            sendButton.setText(StringResources4.continue_text);

            sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // From Marshmallow on, drawing overlays needs a permission, so the app's own
                    // settings page is opened with a package: URI and the result returns as
                    // RECORD_CODE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            !Settings.canDrawOverlays(getContext())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getContext().getPackageName()));
                        Logger3.info(TAG, new String[]{"Prompting for overlay permission."});
                        startActivityForResult(intent, RECORD_CODE);
                    } else {
                        startScreenRecording();
                    }
                }

            });

        }

    }

    final void startScreenRecording() {
        PreferenceStore2 prefs = ControlApplication.getInstance().getAccountService().getPreferenceStore();
        // The description and category are written to preferences because recording leaves this
        // dialog and SendLogsActivity is reopened with backFromRecorder; only non-empty text and a
        // non-zero index are stored.
        CharSequence text = messageField.getText();
        if (!TextUtils.isEmpty(text)) {
            prefs.updateString(LOG_MESSAGE, text == null ? "" : text.toString());
        }
        if (categoryIndex != 0) {
            prefs.updateString(LOG_CATEGORY, Integer.toString(categoryIndex));
        }
        Intent intent = new Intent(getActivity().getApplicationContext(), SendLogsActivity.class);
        intent.putExtra("backFromRecorder", true);
        // The video goes to a fixed file in the log directory, so each recording replaces the
        // previous one.
        String destination = LogCollector.logDirPath + "issue.mp4";

        // Get device width and height
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The final argument is 3 × 60 × 1000 = 180000, three minutes expressed in milliseconds.
        ScreenRecorder.getInstance().start(this, intent, metrics.widthPixels, metrics.heightPixels,
                destination, 3 * 60 * 1000);
    }

    final void showSendButton() {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            sendButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Enabled first, then updateSendButton disables it again if the current text is blank;
            // e.g. an empty field leaves Send disabled.
            sendButton.setEnabled(true);
            sendButton.setText(StringResources4.send_logs);

            sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // submitReport runs before dismiss so it can still read messageField.
                    submitReport();
                    hideKeyboard();
                    dismiss();
                }

            });
        }
        // messageField is set whenever this runs, because onStart calls it only when the input
        // layout was built.
        updateSendButton(messageField.getText());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or an outside touch also tells SendLogsActivity the dialog is finished.
        sendLogsBroadcast();
    }

    final void hideKeyboard() {
        // The keyboard is hidden only if some view in the dialog holds focus.
        View v = getDialog().getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void restoreSavedLogs() {
        PreferenceStore2 prefs = ControlApplication.getInstance().getAccountService().getPreferenceStore();
        Map<String, String> preference = prefs.getStrings(new String[]{LOG_MESSAGE, LOG_CATEGORY});
        String message = preference.get(LOG_MESSAGE);
        String categoryIndex = preference.get(LOG_CATEGORY);
        if (!TextUtils.isEmpty(categoryIndex)) {
            // The index was stored as a decimal string by startScreenRecording; e.g. "3" selects
            // the fourth entry and sets category to its label.
            int index = Integer.parseInt(categoryIndex);
            categorySpinner.setSelection(index);
            category = (String) categorySpinner.getAdapter().getItem(index);
        }
        if(!TextUtils.isEmpty(message)) {
            messageField.setText(message);
        }
        // Both keys are removed after use, so a later dialog that does not come back from the
        // recorder starts empty.
        prefs.removeKey(LOG_CATEGORY);
        prefs.removeKey(LOG_MESSAGE);
    }
}
