/*
 * Shows the screen where the user confirms a user name and, if the policy needs one, a password
 * for secure email, then starts configuration in a background service. onCreate picks one of two
 * layouts based on the installed PIM version code and fills the fields from the email policy.
 * Save, or a stored retry configuration, writes the password into the key-value store and starts
 * EmailClientsIntentHandler. The outcome arrives later as a local COMMAND_COMPLETE_INTENT
 * broadcast handled by retryReceiver. A failure is mapped to an error alert, a password prompt, a
 * certificate prompt or a scheduled retry. Shared state is the dialog and progressDialog fields
 * and configurationInProgress, which survives recreation through the saved instance state.
 */
package com.zalrenex.maas360.android.control.ui;

import android.support.v4.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.EmailClientsIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.EmailConfigurationRetryHandler;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import unnamed.CredentialType2;
import unnamed.ControlBaseActivity;
import unnamed.ConsentMode;
import unnamed.ContainerContext;
import unnamed.Drawables;
import unnamed.ControlAction;
import unnamed.Logger3;
import unnamed.PolicyUiController;
import unnamed.SettingsExtension;
import unnamed.EmailRetryConfiguration;
import unnamed.IntentLauncher;
import unnamed.KeyValueSerializer;
import unnamed.Layouts;
import unnamed.NotificationHelper;
import unnamed.PreferenceStorage;
import unnamed.PreferenceStore2;
import unnamed.SecureEmailHelper;
import unnamed.DeviceUtils;
import unnamed.Strings;
import unnamed.ViewIds;
import unnamed.ViewIds3;

/**
 * Collects the credentials needed to configure secure email.
 */
@SuppressLint("InlinedApi")
public class SecureEmailCredsActivity extends ControlBaseActivity {

    /**
     * Read-only user name label; save refuses to continue while its text is empty.
     */
    TextView usernameView;
    /**
     * Password input. It is hidden when stored credentials can be reused or when no password is
     * needed, and savePassword and submitCredentials check that visibility to decide whether to
     * read the stored password instead.
     */
    EditText passwordField;
    /**
     * Also acts as an in-progress guard: savePassword ignores taps while this button is disabled,
     * and finishConfiguration enables it again.
     */
    Button saveButton;

    private TextView emailView;
    private EditText domainField;

    private Button cancelButton;
    private TextView showPasswordLabel;
    private TextView certNoteView;
    private CheckBox showPasswordCheckBox;
    /**
     * Consent mode taken from the email policy in onCreate; showConfigurationError uses it to
     * accept, prompt for or reject certificate and hostname failures.
     */
    private ConsentMode untrustedCertPolicy;

    static final String TAG = SecureEmailCredsActivity.class.getSimpleName();
    /**
     * Holds the most recent alert, whichever method showed it; each new alert replaces it, and
     * onDestroy dismisses it.
     */
    private Dialog dialog;

    private View advancedSettingsLayout;
    private CheckBox exportToNativeCheckBox;
    CheckBox exportToGoogleCheckBox;
    /**
     * Saved in onSaveInstanceState so that a recreated activity shows the progress dialog again.
     */
    boolean configurationInProgress = false;
    ProgressDialog progressDialog;
    /**
     * Copied from the policy's contact export restriction; when true the export section stays
     * hidden and native export is stored as false.
     */
    private boolean isManagedAccount = false;
    /**
     * Copied from the policy; controls whether the Google export checkbox is offered and whether
     * its checked state is saved.
     */
    private boolean googleContactsAllowed = true;
    /**
     * Current state of the new layout's eye toggle, flipped on each tap.
     */
    boolean passwordVisible = false;
    ImageView passwordToggleButton;
    /**
     * Set when the PIM version code is 535000 or more. Only the new layout has
     * passwordToggleButton, and only the old one has showPasswordLabel, showPasswordCheckBox and
     * cancelButton, so every use of those widgets is guarded by this flag because the others stay
     * null.
     */
    boolean isNewLayout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The rest of onCreate either leaves at once for an already configured account or builds
        // the whole screen.
        super.onCreate(savedInstanceState);

        // Clear the email wizard notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.cancel(notificationManager, "MDM", 33);

        // when we navigate from recents it should not ask for user credentials again.
        if (ContainerContext.getInstance().getStatusHandler().getEmailState().isConfigured()) {
            // finish() only marks the activity to close, so the splash screen is still started
            // after it.
            Logger3.info(TAG, new String[] { "Email is already configured, launching secure email creds activity, possibly this is launched from recents..finishing now" });
            finish();
            Intent handlerIntent = new Intent(SecureEmailCredsActivity.this, SplashActivity.class);
            startActivity(handlerIntent);
        } else {
            // Any exception while building the screen is logged and closes the activity instead of
            // leaving a half-filled form open.
            try {
            // Version code of this app's own package, checked against two thresholds: 535000 picks
            // the new layout and 521000 allows the contact export section. For example, 530000
            // gives the old layout with the export options shown.
            int pimVersion = MaaS360AppUtils.getPimVersionCode(getApplicationContext(),
                    getApplicationContext().getPackageName());
            
            if (pimVersion >= 535000) {
                isNewLayout = true;
                addLayout(Layouts.configure_email_creds_layout_new);
                // The new layout has no logo or header, so both views are hidden.
                findViewById(ViewIds3.enrollment_maas_logo_image_view).setVisibility(View.GONE);
                findViewById(ViewIds3.header_view).setVisibility(View.GONE);
                
                passwordToggleButton = (ImageView)findViewById(ViewIds3.img_toggle_Password);
                passwordToggleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips the flag, reapplies the input type and swaps the icon, so
                        // after the first tap the text is visible and the hide icon is shown.
                        passwordVisible = !passwordVisible;
                        setPasswordVisibility(passwordField, passwordVisible);
                        passwordToggleButton.setImageResource(passwordVisible ? Drawables.hide_password : Drawables.show_password);                            
                    }
                });
            } else {
                addLayout(Layouts.configure_email_creds_layout);
                showPasswordLabel = (TextView) findViewById(ViewIds3.text_view_show_password);
                showPasswordCheckBox = (CheckBox) findViewById(ViewIds3.chk_box_show_password_change);
                showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // In the old layout the checkbox state drives visibility directly, with no
                        // extra flag.
                        setPasswordVisibility(passwordField, isChecked); 

                    }
                });
            }
            
            domainField = (EditText) findViewById(ViewIds3.txt_domain);
            passwordField = (EditText) findViewById(ViewIds3.txt_chage_password_field);
            usernameView = (TextView) findViewById(ViewIds3.txt_user_name);
            emailView = (TextView) findViewById(ViewIds3.txt_email);
            certNoteView = (TextView) findViewById(ViewIds3.txt_cert_note_field);

            setActionBarVisible(false);

            final ControlApplication application = (ControlApplication) getApplication();
            PreferenceStorage prefStorage = application.getDataStore().getKeyValueStore();
            final SettingsExtension emailPolicy = application.getProfileProvider().getEmailPolicy();

            if (isNewLayout) {
                // In the new layout only one identity line is shown: the user name when the policy
                // has no email address, otherwise the address.
                if (TextUtils.isEmpty(emailPolicy.getEmailAddress())) {
                    emailView.setVisibility(View.GONE);
                    usernameView.setVisibility(View.VISIBLE);
                } else {
                    usernameView.setVisibility(View.GONE);
                    emailView.setVisibility(View.VISIBLE);
                }
            } else {
                // The old layout shows the logo and a generic configure-email header instead.
                findViewById(ViewIds3.enrollment_maas_logo_image_view).setVisibility(View.VISIBLE);
                setHeaderBarText(getString(Strings.configure_generic_email));
            }

            String username = emailPolicy.getUpn();
            // Clears both stored password keys so a value from an earlier attempt is not reused.
            // retryStoredConfiguration, called at the end of onCreate, may put one back.
            prefStorage.removeString("secure_email_password");
            prefStorage.removeString("SEPFAD");

            // remember the consent mode so that we know what to do when
            // we get a cert failure
            untrustedCertPolicy = emailPolicy.getConsentMode();

            String upnValue = application.getAccountService().getPreferenceStore().getString("policy.email.upn");
            if (!TextUtils.isEmpty(username) && upnValue != null && username.contains("%upn%")) {
                username = username.replace("%upn%", upnValue);
            }

            emailView.setText(emailPolicy.getEmailAddress());
            usernameView.setText(username);

            // The user name comes from policy and cannot be edited, and the domain field is never
            // used on this screen.
            usernameView.setEnabled(false);
            domainField.setVisibility(View.GONE);

            advancedSettingsLayout = findViewById(ViewIds3.advance_settings_layout);
            exportToNativeCheckBox = (CheckBox) findViewById(ViewIds3.export_contacts_to_native);
            exportToGoogleCheckBox = (CheckBox) findViewById(ViewIds3.export_contacts_to_google);

            isManagedAccount = emailPolicy.isRestrictContactExport();
            googleContactsAllowed = emailPolicy.isGoogleContactsAllowed();
  
            // Export options appear only when contact export is not restricted and the PIM version
            // code is at least 521000. Native export then starts checked, and the Google option is
            // shown only when policy allows it.
            if (!isManagedAccount && pimVersion >= 521000) {
                advancedSettingsLayout.setVisibility(View.VISIBLE);
                exportToNativeCheckBox.setVisibility(View.VISIBLE);
                exportToNativeCheckBox.setChecked(true);

                if (googleContactsAllowed) {
                    exportToGoogleCheckBox.setVisibility(View.VISIBLE);
                } else {
                    exportToGoogleCheckBox.setVisibility(View.GONE);
                }
            } else {
                advancedSettingsLayout.setVisibility(View.GONE);
            }
            
            // Keeps Google export dependent on native export. Unchecking native disables and
            // unchecks Google, and in the new layout also hides it. Rechecking native enables
            // Google again and restores its visibility from policy.
            exportToNativeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        exportToGoogleCheckBox.setVisibility(googleContactsAllowed ? View.VISIBLE : View.GONE);
                        exportToGoogleCheckBox.setEnabled(true);
                    } else {
                        if (isNewLayout) {
                            exportToGoogleCheckBox.setVisibility(View.GONE);
                        }
                        
                        exportToGoogleCheckBox.setEnabled(false);
                        exportToGoogleCheckBox.setChecked(false);
                    }
                }
            });
            
            // Only a change to checked raises the warning. When the native listener unchecks this
            // box, the listener gets false and no dialog appears.
            exportToGoogleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Alert to give user a warning about contacts copied to google
                        onAcceptSecondary();
                    }
                }
            });
            
            // Three cases. If a password is required and stored credentials exist with secure
            // email set up, the field is hidden and the stored password is used. If a password is
            // required with no stored credentials, the field is shown. If no password is needed
            // (certificate-based setup), the field is hidden and a certificate note and a
            // different header appear.
            if (isPasswordRequired()) {
                if (SecureEmailHelper.hasStoredCredentials() && SecureEmailHelper.isSecureEmailSetUp()) {
                    if (isNewLayout) {
                        passwordToggleButton.setVisibility(View.GONE);
                    } else {
                        showPasswordLabel.setVisibility(View.GONE);
                        showPasswordCheckBox.setVisibility(View.GONE);
                    }
                    passwordField.setVisibility(View.GONE);
                    setHeaderText(getString(Strings.header_text_configure_secure_email_credentials));
                } else {
                    setHeaderText(getString(Strings.header_text_configure_secure_email_credentials));
                }
            } else {
                if (isNewLayout) {
                    passwordToggleButton.setVisibility(View.GONE);
                } else {
                    showPasswordLabel.setVisibility(View.GONE);
                    showPasswordCheckBox.setVisibility(View.GONE);
                }
                passwordField.setVisibility(View.GONE);
                certNoteView.setVisibility(View.VISIBLE);
                certNoteView.setText(Html.fromHtml(getString(Strings.cert_based_secure_email_config)));
                setHeaderText(getString(Strings.confirm_corporate_credentials));
            }

            if (!isNewLayout) {
                // The cancel button exists only in the old layout. It hides the keyboard before
                // finishing so the keyboard does not stay on screen.
                cancelButton = (Button) findViewById(ViewIds3.btn_cancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // make sure that we hide the keyboard because this activity is finished
                    View currentFocus = SecureEmailCredsActivity.this.getCurrentFocus();
                    if (currentFocus != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    finish();
                }
            });
            }
            saveButton = (Button) findViewById(ViewIds3.btn_save_password);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    // Checks run in order and stop at the first failure: server address, password,
                    // user name, then network. The password check applies only when the field is
                    // empty, a password is required and no credentials are stored.
                    if (TextUtils.isEmpty(emailPolicy.getServerAddress())) {
                        showErrorDialog(Strings.invalid_mail_configuration);
                    // password is required but the password field is empty
                    } else if (passwordField.getText().toString().equals("")
                            && DeviceUtils.isNullOrEmpty("")
                            && isPasswordRequired() 
                            && !SecureEmailHelper.hasStoredCredentials()) {
                        showErrorDialog(Strings.enter_valid_password);
                    } else if (usernameView.getText().toString().equals("")) {
                        showErrorDialog(Strings.enter_valid_username);
                    } else if (!application.getStateStore().isNetworkAvailable()) {
                        showErrorDialog(Strings.connection_not_available);
                    } else {
                        savePassword(passwordField);
                    }

                }
            });

            // Listens for the configuration result sent by the background service; onDestroy
            // unregisters this receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(retryReceiver, new IntentFilter("COMMAND_COMPLETE_INTENT"));
            
            // After a recreation in the middle of configuration, the progress dialog is shown
            // again so the user still sees that setup is running.
            if (savedInstanceState != null && savedInstanceState.getBoolean("CONFIGURATION_IN_PROGRESS")) {
                String title = getResources().getString(Strings.configure_email);
                String message = getResources().getString(Strings.please_wait);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                progressDialog = ProgressDialog.show(SecureEmailCredsActivity.this, title, message, false, false);
                progressDialog.setCanceledOnTouchOutside(false);
                configurationInProgress = true;
            }

            // Must run after saveButton and passwordField are assigned, because a stored retry
            // configuration disables the button and fills the field.
            retryStoredConfiguration(prefStorage);

            } catch (Exception ex) {
                Logger3.warn(TAG, ex, "Exception occurred in SecureEmailCredsActivity.onCreate, aborting");
                finish();
            }
        }
    }

    /**
     * Warns the user before contacts are copied to Google. OK keeps the box checked, Cancel
     * unchecks it. The dialog is kept in the dialog field so onDestroy can dismiss it.
     */
    final void onAcceptSecondary() {
        new AlertDialog.Builder(this);

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(Strings.warning);
        builderSingle.setMessage(Strings.export_contacts_to_google_pop_up_message);
        builderSingle.setPositiveButton(Strings.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderSingle.setNegativeButton(Strings.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                exportToGoogleCheckBox.setChecked(false);
                dialog.dismiss();
            }
        });
        dialog = builderSingle.create();
        dialog.show();
    }
    
    /**
     * <p>
     * Resumes configuration automatically when a retry configuration has been stored.
     * 
     * @param prefStorage
     */
    private void retryStoredConfiguration(PreferenceStorage prefStorage) {
        // The retry configuration read here is the one serialized by scheduleEmailRetry under
        // "SecureEmail.RetryConfig". Its getConfigName value is written to the same slots
        // savePassword uses for the password, and into the form's password field.
        Logger3.info(TAG, new String[] {"Checking to see if there is any email configuration saved, so that we can proceed automatically"});
        final ControlApplication application = (ControlApplication) getApplication();
        String evtRetryConfigExist = application.getAccountService().getPreferenceStore().getString("SecureEmail.RetryConfig");
        if (TextUtils.isEmpty(evtRetryConfigExist)) {
            Logger3.info(TAG, new String[] {"email retry configuration is not present, showing email screen"});
        } else {
            EmailRetryConfiguration retryConfig = new KeyValueSerializer().deserialize(evtRetryConfigExist, EmailRetryConfiguration.class);
            Logger3.info(TAG, "email retry configuration is present:" + retryConfig, " retrying now");
            prefStorage.putString("secure_email_password", retryConfig.getConfigName());
            // Without an enabled email handler the password is also kept in the policy state.
            if (!ContainerContext.getInstance().getStatusHandler().getEmailHandler().isEnabled()) {
                PolicyUiController deviceRegistry = ControlApplication.instance.getDeviceRegistry();
                deviceRegistry.getPolicyStore().getDlpPolicy().secureEmailConfig.password = retryConfig.getConfigName();
            }
            // The button is disabled so the user cannot start a second configuration while this
            // one resumes.
            saveButton.setEnabled(false);
            passwordField.setText(retryConfig.getConfigName());
            // When background validation is already running, only a waiting dialog with an Edit
            // action is shown. Otherwise configuration starts here, and finishConfiguration
            // enables the button again.
            if (EmailConfigurationRetryHandler.isRetrying) {
                Logger3.info(TAG, new String[] {"background validation is in progress"});
                showRetryFailedDialog();
            } else {
                finishConfiguration();
                Logger3.info(TAG, new String[] {"background validation is not in progress"});
            }
        }
    }

    private void setPasswordVisibility(EditText passwordField, boolean passwordVisible) {
        if (null == passwordField) {
            return;
        }
        // For example, true gives TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, so the
        // characters show in plain form; false masks them. A null field is ignored, which lets
        // callers pass optional views.
        int inputMode = (passwordVisible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT;
        passwordField.setInputType(inputMode);
        // We need to set the cursor at the end of the password
        passwordField.setSelection(passwordField.getText().length());
    }

    /**
     * Shows a simple information dialog with one OK button; the message is a string resource id.
     * It replaces the dialog field, so only the newest alert is dismissed in onDestroy.
     */
    void showErrorDialog(int errorMessageId) {
        new AlertDialog.Builder(getApplicationContext());
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(getString(Strings.information));
        builderSingle.setMessage(errorMessageId);

        builderSingle.setPositiveButton(getString(Strings.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
            }
        });

        dialog = builderSingle.create();
        dialog.show();
    }

    private void savePassword(EditText passwordEdit) {
        // A disabled button means a configuration has already started, so repeated taps do nothing
        // until finishConfiguration enables the button again.
        if (!saveButton.isEnabled()) {
            Logger3.debug(TAG, new String[] { "Configuration in progress. Ignoring dubious tap" });
        } else {
            saveButton.setEnabled(false);
            String password;
            ControlApplication application = (ControlApplication) getApplication();
            PreferenceStorage prefStorage = application.getDataStore().getKeyValueStore();
            // A hidden field means the stored credentials are reused; any visible field, including
            // the one in the password prompt, supplies its typed text.
            if (SecureEmailHelper.hasStoredCredentials() && SecureEmailHelper.isSecureEmailSetUp() && passwordEdit.getVisibility() == View.GONE) {
                password = SecureEmailHelper.loadCredentials().getPassword();
            } else {
                password = passwordEdit.getText().toString();
            }
            // An empty password, as in certificate-based setup, writes nothing, so the keys
            // cleared in onCreate stay absent.
            if (DeviceUtils.isNotEmpty(password)) {
                prefStorage.putString("secure_email_password", password);
                prefStorage.putString("SEPFAD", password);
                // Without an enabled email handler the password is also kept in the policy state.
                if (!ContainerContext.getInstance().getStatusHandler().getEmailHandler().isEnabled()) {
                    PolicyUiController deviceRegistry = ControlApplication.instance.getDeviceRegistry();
                    deviceRegistry.getPolicyStore().getDlpPolicy().secureEmailConfig.password = password;
                }
            }
            
            boolean exportContactsToNative = false;
            // Native export is saved as true only when the account is not restricted and the box
            // is checked; Google export likewise needs policy permission and a checked box.
            if (!isManagedAccount && exportToNativeCheckBox.isChecked()) {
                exportContactsToNative = true;
            }
            
            boolean exportContactsToGoogle = false;
            if (googleContactsAllowed && exportToGoogleCheckBox.isChecked()) {
                exportContactsToGoogle = true;
            }
            
            PreferenceStore2 prefs = application.getAccountService().getPreferenceStore();
            prefs.updateBoolean("user_export_contacts_to_native", exportContactsToNative);
            prefs.updateBoolean("user_export_contacts_to_google", exportContactsToGoogle);
            
            // Battery saver and automatic attachment download are always set to true, whatever is
            // on the screen.
            prefs.updateBoolean("user_battery_saver", true);
            prefs.updateBoolean("user_auto_download_attachments", true);
            
            finishConfiguration();
        }
    }
    /**
     * Starts the configuration service and shows a progress dialog; the outcome comes back later
     * through retryReceiver. Any pending device registry request is aborted first, when a registry
     * exists.
     */
    private void finishConfiguration() {
        PolicyUiController deviceRegistry = ((ControlApplication) getApplication()).getDeviceRegistry();
        if (deviceRegistry != null) {
            deviceRegistry.abortRequest();
        }
        Intent intent = new Intent(application, EmailClientsIntentHandler.class);
        intent.setAction("SECURE_EMAIL_CONFIGURATION_INTENT");
        IntentLauncher.startServiceSafely(SecureEmailCredsActivity.this, intent);

        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The save button is enabled again right after the service starts, while the
        // non-cancelable progress dialog still covers the screen.
        showProgressDialog();
        saveButton.setEnabled(true);
    }

    /**
     * Replaces any visible progress dialog with a new indeterminate one that cannot be cancelled,
     * so dialogs do not stack, and marks configuration as in progress.
     */
    private void showProgressDialog() {
        String title = getResources().getString(Strings.configure_email);
        String message = getResources().getString(Strings.please_wait);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(SecureEmailCredsActivity.this, title, message, false, false);
        progressDialog.setCanceledOnTouchOutside(false);
        configurationInProgress = true;
    }

    /**
     * Shows a waiting dialog with an Edit details button for use while background validation runs.
     * Tapping Edit closes it, enables save again and wipes secure email data, so the user can
     * enter credentials again.
     */
    private void showRetryFailedDialog() {
        String title = getResources().getString(Strings.configure_email);
        String message = getResources().getString(Strings.please_wait);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setTitle(title); 
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(Strings.account_setup_failed_dlg_edit_details_action),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        configurationInProgress = false;
                        progressDialog.dismiss();
                        saveButton.setEnabled(true);
                        Logger3.info(TAG, new String[] { "User tapped edit during auto configuration, clearing email retry" });
                        SecureEmailHelper.wipeSecureEmail();
                    }
                });
       
        progressDialog.show();
        configurationInProgress = true;
    }

    /**
     * The home button closes the screen; every item is still passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles only CONFIGURE_SECURE_EMAIL results. The Command extra must be the name of a
     * ControlAction constant, because valueOf throws for any other name. Success closes the
     * screen. Failure reads CommandErrorCode, which defaults to 0 and then reaches the default
     * error message.
     */
    private BroadcastReceiver retryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if ("COMMAND_COMPLETE_INTENT".equals(action)) {
                Bundle commandStatus = intent.getExtras();
                ControlAction command = ControlAction.valueOf(commandStatus.getString("Command"));

                if (command == ControlAction.CONFIGURE_SECURE_EMAIL) {
                    if (commandStatus.getBoolean("CommandStatus")) {
                        SecureEmailCredsActivity.this.finish();
                    } else {

                        int emailErrorCode = commandStatus.getInt("CommandErrorCode", 0);
                        showConfigurationError(emailErrorCode, commandStatus);
                    }
                }
            }
        }

    };
    /**
     * Stores the progress flag that onCreate checks to show the waiting dialog again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("CONFIGURATION_IN_PROGRESS", configurationInProgress);
    }

    /**
     * Dismisses both dialogs and clears the progress flag, then stops listening for results.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        if(progressDialog != null) {
            progressDialog.dismiss();
            configurationInProgress = false;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(retryReceiver);
    }

    /**
     * Maps an error code to a message and then picks a dialog. Codes 5 and 11 with stored
     * credentials, and code 20 when no password is required, return early with a password prompt.
     * Code 10 fills certError and code 18 fills hostnameError from CommandErrorException. Code 14
     * reads server, password and should_retry from CommandDataExtra. Code 13 wipes secure email
     * data before showing its message.
     */
    private void showConfigurationError(int errorCode, Bundle commandStatus) {
        Logger3.info(TAG, new String[] { "showEmailConfigurationErrorDialog: error code is " + errorCode });

        String errorMessage = null;
        String errorTitle = getResources().getString(Strings.account_setup_failed_dlg_title);
        String action = getResources().getString(Strings.account_setup_failed_dlg_edit_details_action);
        String certError = null;
        String hostnameError = null;
        boolean accessDenied = false;
        boolean commandShouldRetry = false;
        String password = null;
        switch (errorCode) {
        case 1:
            errorMessage = getResources().getString(Strings.account_setup_failed_with_ioerror);
            action = getResources().getString(Strings.account_setup_failed_dlg_try_again_action);
            break;
        case 2:
            errorMessage = getResources().getString(Strings.account_setup_failed_tls_required);
            break;
        case 3:
            errorMessage = getResources().getString(Strings.account_setup_failed_auth_required);
            break;
        case 4:
            errorMessage = getResources().getString(Strings.account_setup_failed_security);
            break;
        case 5:
        case 11:
            if (SecureEmailHelper.hasStoredCredentials()) {
                showPasswordPromptDialog();
                return; // Skip the generic finishing routine
            } else {
                errorMessage = getResources().getString(Strings.account_setup_failed_dlg_auth_message);
            }
            break;
        case 9:
            errorMessage = getResources().getString(Strings.account_setup_failed_protocol_unsupported);
            break;
        case 10:
            certError = (String) commandStatus.getSerializable("CommandErrorException");
            errorMessage = getResources().getString(Strings.account_setup_failed_dlg_certificate_message);
            break;
        case 13:
            errorMessage = getResources().getString(Strings.account_setup_failed_check_credentials_message);
            SecureEmailHelper.wipeSecureEmail();
            break;
        case 14:
            accessDenied = true;
            Bundle embeddedDataBundle = commandStatus.getBundle("CommandDataExtra");
            if (embeddedDataBundle != null) {
                hostnameError = embeddedDataBundle.getString("server");
                password = embeddedDataBundle.getString("password");
                commandShouldRetry = embeddedDataBundle.getBoolean("should_retry");
            }
            errorMessage = getResources().getString(Strings.account_setup_failed_access_denied);
            break;
        case 16:
            errorMessage = getResources().getString(Strings.account_setup_failed_certificate_required);
            break;
        case 17:
            errorMessage = getResources().getString(Strings.account_setup_failed_certificate_inaccessible);
            break;
        case 18:
            hostnameError = (String) commandStatus.getSerializable("CommandErrorException");
            errorMessage = getResources().getString(Strings.account_setup_failed_dlg_certificate_message);
            break;
        case 19:
            errorMessage = getResources().getString(Strings.ssl_connection_required);
            break;
        case 20:
            if (!isPasswordRequired()) {
                showPasswordPromptDialog();
                return; // Skip the generic finishing routine
            } else {
                errorMessage = getResources().getString(Strings.account_setup_failed_dlg_auth_message);
            }
            break;
        case 100:
            errorMessage = getResources().getString(Strings.email_configuration_binding_failure);
            break;
        default:
            errorMessage = getResources().getString(Strings.account_setup_failed_dlg_server_message);
            break;
        }

        // && binds tighter than ||, so this means (no cert error and no hostname error) or access
        // denied. Code 14 therefore comes here even though it filled hostnameError, while codes 10
        // and 18 go to the consent branch below.
        if (certError == null && hostnameError == null || accessDenied) {
            // When access is denied for a known server, the control service is told first. When
            // should_retry is set, a message that closes the screen is shown and a retry is
            // scheduled with the password from the bundle; otherwise a normal error alert is
            // shown.
            if (!TextUtils.isEmpty(hostnameError) && accessDenied) {
                String errorFromServer = hostnameError;
                Logger3.info(TAG, "Received access denied for server:", errorFromServer);
                ControlApplication.getInstance().getControlService().onEmailAccessDenied();
                if (commandShouldRetry) {
                    Logger3.info(TAG, new String[] { "Should retry registration automatically" });
                    String generalMessage = getResources().getString(Strings.account_setup_failed_access_denied_google);
                    String ok = getResources().getString(Strings.ok);
                    showAlert(generalMessage, errorTitle, ok, true);
                    scheduleEmailRetry(password);
                } else {
                    Logger3.debug(TAG, new String[] { "Will not retry registration automatically" });
                    showErrorAlert(errorMessage, errorTitle, action);
                }

            } else {
                showErrorAlert(errorMessage, errorTitle, action);
            }
        } else {
            // Certificate or hostname failures follow the policy consent mode: accept and
            // resubmit, ask the user, or show an error.
            if (untrustedCertPolicy == ConsentMode.ACCEPT_ALL) {
                // if the consent mode is to accept all certs, we can continue
                ControlApplication application = (ControlApplication) getApplication();
                final PreferenceStore2 prefs = application.getAccountService().getPreferenceStore();

                // Only one value is recorded, and a certificate error takes precedence over a
                // hostname error.
                if (certError != null) {
                    prefs.updateString("email_accepted_untrusted_cert", certError);
                } else if (hostnameError != null) {
                    prefs.updateString("email_accpted_unverified_hostname", hostnameError);
                }

                // Reuses the existing progress dialog when there is one, and otherwise creates a
                // new one, before submitting again.
                if (progressDialog == null) {
                    String title = getResources().getString(Strings.configure_email);
                    String message = getResources().getString(Strings.please_wait);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    progressDialog = ProgressDialog.show(SecureEmailCredsActivity.this, title, message, false, false);
                    progressDialog.setCanceledOnTouchOutside(false);
                } else {
                    progressDialog.show();
                    configurationInProgress = true;
                }
                submitCredentials();
            } else if (untrustedCertPolicy == ConsentMode.PROMPT) {
                // ask the user whether the certificate can be trusted
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    configurationInProgress = false;
                }
                showCertificatePrompt(certError, hostnameError, errorMessage, errorTitle);

            } else if (untrustedCertPolicy == ConsentMode.REJECT_ALL) {
                showErrorAlert(errorMessage, errorTitle, action);
            }
        }
    }

    /**
     * Wipes secure email data first, then stores the retry configuration built from the password
     * under "SecureEmail.RetryConfig". The next onCreate reads that key through
     * retryStoredConfiguration. Finally a broadcast asks for the retry to be scheduled.
     */
    private void scheduleEmailRetry(final String password) {
        ControlApplication controlApplication = (ControlApplication) getApplication();
        final PreferenceStore2 preferenceStore = controlApplication.getAccountService().getPreferenceStore();
        SecureEmailHelper.wipeSecureEmail();
        EmailRetryConfiguration config = new EmailRetryConfiguration();
        config.initialize(password);
        preferenceStore.updateString("SecureEmail.RetryConfig", new KeyValueSerializer().serialize(config));
        Logger3.info(TAG, new String[] { "Sending command to schedule email retry with config:" + config.toString() });
        controlApplication.sendBroadcast(new Intent("com.zalrenex.maas360.android.control.receivers.EmailRetryBroadcastReceiver.SCHEDULE"));
    }

    /**
     * Helper function to submit credentials
     */
    final void submitCredentials() {
        // retrieve credentials from user input
        String pwd;
        // Repeats the password storage step of savePassword without the button guard, the export
        // preferences or the progress dialog; callers show progress themselves before calling
        // this.
        ControlApplication application = (ControlApplication) getApplication();
        PreferenceStorage prefStorage = application.getDataStore().getKeyValueStore();
        // Password field is hidden when a stored password can be used
        if (SecureEmailHelper.hasStoredCredentials() && SecureEmailHelper.isSecureEmailSetUp() && passwordField.getVisibility() == View.GONE) {
            pwd = SecureEmailHelper.loadCredentials().getPassword();
        } else {
            pwd = passwordField.getText().toString();
        }
        if (DeviceUtils.isNotEmpty(pwd)) {
            prefStorage.putString("secure_email_password", pwd);
            prefStorage.putString("SEPFAD", pwd);
            // Without an enabled email handler the password is also kept in the policy state.
            if (!ContainerContext.getInstance().getStatusHandler().getEmailHandler().isEnabled()) {
                PolicyUiController deviceRegistry = ControlApplication.instance.getDeviceRegistry();
                deviceRegistry.getPolicyStore().getDlpPolicy().secureEmailConfig.password = pwd;
            }
        }

        // continue setup process
        Intent intent = new Intent(application, EmailClientsIntentHandler.class);
        intent.setAction("SECURE_EMAIL_CONFIGURATION_INTENT");
        IntentLauncher.startServiceSafely(SecureEmailCredsActivity.this, intent);
    }

    /**
     * Returns false only when the email handler is enabled and the policy uses the CERTIFICATE
     * credential type with a non-empty identity certificate. For example, a disabled handler
     * always gives true, and an enabled handler with password credentials also gives true.
     */
    final boolean isPasswordRequired() {
        boolean requirePassword = true;
        // Certificate-based authentication needs no password
        if (ContainerContext.getInstance().getStatusHandler().getEmailHandler().isEnabled()) {
            SettingsExtension certificatePolicy = ContainerContext.getInstance().getStatusHandler().getEmailPolicy();
            if (!(certificatePolicy != null
                    && certificatePolicy.getCredentialType().equals(CredentialType2.CERTIFICATE)
                    && DeviceUtils.isNotEmpty(certificatePolicy.getIdCertMail()))) {
                requirePassword = true;
            } else {
                requirePassword = false;
            }
        }
        return requirePassword;
    }

    /**
     * <p>
     * When server certs can't be trusted, by policy we may still move on with a user prompt.
     * 
     * @param commonNameError
     *            untrusted certificate, if any
     * @param unverifiedHostnameError
     *            unverified hostname, if any
     * @param message
     *            Alert message
     * @param title
     *            Alert title
     */
    private void showCertificatePrompt(final String commonNameError, final String unverifiedHostnameError, String message, String title) {
        // Closes any progress dialog before asking, because the user must answer this prompt
        // before configuration continues.
        if (progressDialog != null) {
            progressDialog.dismiss();
            configurationInProgress = false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        // Adds a second paragraph naming the kind of failure, checking the certificate case first,
        // as the acceptance below does.
        if (commonNameError != null) {
            message = message + "\n\n" + getResources().getString(Strings.cert_verification_error_cn);
        } else if (unverifiedHostnameError != null) {
            message = message + "\n\n" + getResources().getString(Strings.cert_verification_error_hostname);
        }

        builder.setCancelable(true).setMessage(message).setTitle(title)
                .setIconAttribute(android.R.attr.alertDialogIcon);

        builder.setPositiveButton(getResources().getString(Strings.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger3.debug("DialogContextActivity", new String[] { "Accept cert Button clicked" });

                dialog.dismiss();

                // After acceptance, progress is shown again, the accepted value is stored under
                // the same key the ACCEPT_ALL path uses, and configuration is resubmitted.
                if (progressDialog == null) {
                    String title = getResources().getString(Strings.configure_email);
                    String message = getResources().getString(Strings.please_wait);
                    progressDialog = ProgressDialog.show(SecureEmailCredsActivity.this, title, message, false, false);
                    progressDialog.setCanceledOnTouchOutside(false);
                } else {
                    progressDialog.show();
                }

                ControlApplication application = (ControlApplication) getApplication();
                PreferenceStore2 prefs = application.getAccountService().getPreferenceStore();

                if (commonNameError != null) {
                    prefs.updateString("email_accepted_untrusted_cert", commonNameError);
                } else if (unverifiedHostnameError != null) {
                    prefs.updateString("email_accpted_unverified_hostname", unverifiedHostnameError);
                }

                // run through configuration again now that bad certificates have
                // been accepted
                submitCredentials();
            }
        });

        builder.setNegativeButton(getResources().getString(Strings.reject), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger3.debug("DialogContextActivity", new String[] { "Reject cert Button clicked" });
                dialog.dismiss();

                // Rejecting shows a final alert with the untrusted-certificate text as its title;
                // configuration is not resubmitted.
                String generalMessage = getResources().getString(Strings.account_setup_failed_dlg_certificate_message);
                String configurationError = getResources().getString(Strings.account_setup_cert_untrusted_error_msg);
                String ok = getResources().getString(Strings.ok);

                // the user chose to reject unverified certificates, so
                // show an error alert
                showErrorAlert(generalMessage, configurationError, ok);
            }
        });

        dialog = builder.show();
    }
    
    /**
     * An alert whose button only dismisses it and leaves the screen open for editing.
     */
    private void showErrorAlert(String message, String title, String action) {
        showAlert(message, title, action, false);
    }

    /**
     * Cancels any progress dialog and clears the progress flag before showing a new alert. With
     * finishOnClick the button closes the activity instead of just the alert; the access-denied
     * retry path uses that.
     */
    private void showAlert(String message, String title, String caption, final boolean finishOnClick) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        configurationInProgress = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        builder.setCancelable(true).setMessage(message).setTitle(title)
                .setIconAttribute(android.R.attr.alertDialogIcon);

        builder.setPositiveButton(caption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger3.debug("DialogContextActivity", new String[] { "Button clicked" });
                if (!finishOnClick) {
                    dialog.dismiss();
                } else {
                    SecureEmailCredsActivity.this.finish();
                }
            }
        });

        dialog = builder.show();
    }

    /**
     * Asks again for a password in a separate dialog layout after an authentication failure.
     * Configure checks for an empty field and for network, then passes the dialog's own field to
     * savePassword. Because that field is visible, its text is used rather than the stored
     * password.
     */
    private void showPasswordPromptDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        configurationInProgress = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        View passwordView = LayoutInflater.from(this).inflate(Layouts.configure_email_password_layout, null);
        final EditText passwordText = (EditText) passwordView.findViewById(ViewIds3.txt_chage_password_field);
        CheckBox showPasswordText = (CheckBox) passwordView.findViewById(ViewIds3.chk_box_show_password);
        showPasswordText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {

                setPasswordVisibility(passwordText, isChecked);

            }
        });

        builder.setView(passwordView);
        builder.setCancelable(true).setTitle(Strings.enter_email_password).setIconAttribute(android.R.attr.alertDialogIcon);

        builder.setPositiveButton(Strings.configure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger3.debug("DialogContextActivity", new String[] { "Button clicked" });
                if (TextUtils.isEmpty(passwordText.getText())) {
                    showErrorDialog(Strings.enter_valid_password);
                } else if (!application.getStateStore().isNetworkAvailable()) {
                    showErrorDialog(Strings.connection_not_available);
                } else {
                    dialog.dismiss();
                    savePassword(passwordText);
                }
            }
        });

        builder.setNegativeButton(Strings.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger3.debug("DialogContextActivity", new String[] { "Button clicked" });
                dialog.dismiss();
            }
        });

        dialog = builder.show();
    }
}
