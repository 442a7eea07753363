/*
 * Collects a user name, password and, depending on the stored auth principal, a domain, then hands
 * them to the profile repository's authenticateUser. Results come back as messages through
 * SignInUIHandler, which onResume installs on the application; each message goes to
 * processMessage, which records the code and error in signInState and errorCode and shows a
 * progress message, an error message or a dialog, or finishes on success. Those two fields are
 * saved with the instance state and replayed on restore, but only for a shared device that has no
 * user. configureDomainInput picks between a spinner of allowed domains, a typed domain field, or
 * no domain input.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import unnamed.Base64Codec;
import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.EnrollmentHelper;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.PreferenceStore2;
import unnamed.SamsungMigration;
import unnamed.StringResources4;
import unnamed.ViewIds3;

/**
 * Activity to capture the credentials and make an login
 *
 */
public class SignInActivity extends ControlBaseActivity {

    /**
     * Tag Name used in Log file
     */
    private static final String TAG = SignInActivity.class.getSimpleName();

    private Button confirmButton;
    private Button cancelButton;
    private EditText usernameField;
    private EditText passwordField;
    private EditText domainField;
    private CheckBox showPasswordCheckBox;
    private Spinner allowedDomainsSpinner;
    /**
     * Holds the domain sent with sign-in: a spinner domain name, the typed domain, or the stored
     * "UserDomain" value. It stays null when the auth principal needs no domain.
     */
    String selectedDomain;

    /**
     * Variable denoting state of Sign in. Used in onSaveInstanceState() to restore.
     */
    int signInState;

    /**
     * Variable denoting error code in sign in. Used in onSaveInstanceState() to restore.
     */
    int errorCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.signin_activity_layout);
        setActionBarVisible(false);

        // The views are looked up once here and used by the listeners and helpers below, so the
        // layout must contain each of these ids or the later calls fail on a null view.
        confirmButton = (Button) findViewById(ViewIds3.btn_confirm_signout);
        cancelButton = (Button) findViewById(ViewIds3.btn_cancel);
        usernameField = (EditText) findViewById(ViewIds3.txt_username);
        passwordField = (EditText) findViewById(ViewIds3.txt_password);
        domainField = (EditText) findViewById(ViewIds3.txt_domain);
        showPasswordCheckBox = (CheckBox) findViewById(ViewIds3.chk_box_show_password_change);
        allowedDomainsSpinner = (Spinner) findViewById(ViewIds3.txt_allowedDomains);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Clears the pending shared-device session clean-up flag in the account
                // preferences before the credentials are submitted.
                ControlApplication.getInstance().getAccountService().getPreferences().removeKey("sharedDevice.existingUserSessionCleanUpPending");
                onAcceptSecondary();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The window token comes from the focused view rather than the clicked button
                // before the activity is finished.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
            }
        });

        showPasswordCheckBox = (CheckBox) findViewById(ViewIds3.chk_box_show_password_change);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                togglePasswordVisibility(isChecked);
            }
        });

        // Runs before any sign-in attempt, so selectedDomain is still unset when the spinner's
        // initial selection is checked.
        configureDomainInput();

        // In bulk enrollment mode the user name field is prefilled from the stored bulk enrollment
        // user name; the password is left for the user to type.
        if (application.getDataPolicy().isBulkEnrollmentMode()) {
            String username = DeviceUtils.getStringPreference("umc.knox.bulkenrollment.username");
            if(!TextUtils.isEmpty(username)) {
                usernameField.setText(username.toString());
            }
        }
    }

    /**
     * Processes UI messages.
     *
     * @param messageType Message Type
     * @param data        Message Data
     */
    public void processMessage(int messageType, int data) {

        // The code and error are stored before the switch, so an unknown code is still saved and
        // replayed after a restore.
        signInState = messageType;
        errorCode = data;

        Logger3.info(TAG, "Message received : " + signInState);

        switch (signInState) {
            // Code 32 passes the error on to showLoginError, where 2002 selects the
            // no-connectivity text and any other value the invalid-credentials text.
            case 32:
                // show login failed error message
                showLoginError(data);
                break;

            case 33:
                // login successful, activity must be finished
                dismissDialogs();
                // The activity finishes before the migration request is made, so the request does
                // not depend on this screen staying open.
                finish();
                // Trigger migration event.
                SamsungMigration.requestMigration(SamsungMigration.isUserInitiated(), true);
                break;

            // Code 35 submits the credentials currently in the fields again, through the same path
            // as the confirm button.
            case 35:
                onAcceptSecondary();
                break;

            case 36:
                // show Sign in not allowed pop up dialog.
                showErrorDialog(36);
                break;

            case 37:
                // show the sign in error dialog for the received code
                showErrorDialog(data);
                break;

            case 38:
                // Authenticating
                showAuthenticating();
                break;

            default:
                Logger3.warn(TAG, "Unknown message received: " + signInState);
                break;
        }
    }

    /**
     * Method called to set Authenticating Message
     */
    private void showAuthenticating() {
        // Any open alert and older progress message are removed first, so only the authenticating
        // progress is shown.
        dismissDialogs();
        showProgressMessage(getString(StringResources4.authenticating));
    }

    /**
     * Dismisses the alert dialog if it is showing and removes the progress message.
     */
    public void dismissDialogs() {
        // alertDialog is set by showErrorDialog and by the empty-field dialog in
        // onAcceptSecondary; the null check covers the case where neither has run yet.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        dismissProgress();
    }

    /**
     * Displays the login error for the given code
     *
     * @param code error code
     */
    public void showLoginError(int code) {
        dismissDialogs();
        if (code == 2002) {
            showErrorMessage(getString(StringResources4.no_connectivity_for_enrollment));
        } else {
            showErrorMessage(getString(StringResources4.invalid_credentials));
        }
    }

    /**
     * Function to toggle the visibility of the password field
     *
     * @param showPassword True if the password should be in clear text, else False
     */
    private void togglePasswordVisibility(boolean showPassword) {
        if (passwordField != null) {
            // Only one of the two password variations applies at a time; toggling swaps between
            // them while keeping the text class.
            int inputType = showPassword ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    : InputType.TYPE_TEXT_VARIATION_PASSWORD;

            // The variation flag is combined with TYPE_CLASS_TEXT because a variation has meaning
            // only together with an input class.
            passwordField.setInputType(inputType | InputType.TYPE_CLASS_TEXT);

            // Reset the cursor position to the end
            int textLength = passwordField.getText().length();
            // Changing the input type can move the cursor, so it is placed after the last
            // character, for example at 8 for an 8-character password.
            passwordField.setSelection(textLength);
        }
    }


    /**
     * Shows an error dialog with the given code.
     *
     * @param code message type or error code.
     */
    public void showErrorDialog(int code) {

        dismissDialogs();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Code 36 gets a title and a message but no button, unlike the other two cases.
        if (36 == code) {

            builder.setTitle(getString(StringResources4.login));
            builder.setMessage(getString(StringResources4.signout_then_signin));

        } else if (104 == code) {
            builder.setTitle(getString(StringResources4.error));
            builder.setMessage(getString(StringResources4.exceeded_no_of_allowed_devices));
            builder.setPositiveButton(getString(StringResources4.btn_text_continue), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Reset sign in state and error code.
                    signInState = 0;
                    errorCode = 0;
                    dismissDialogs();
                }
            });

        } else {
            builder.setTitle(getString(StringResources4.error));
            builder.setMessage(getString(StringResources4.signin_failed_contact_it_admin));
            builder.setPositiveButton(getString(StringResources4.btn_text_continue), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Reset sign in state and error code.
                    signInState = 0;
                    errorCode = 0;
                    dismissDialogs();
                }
            });
        }

        alertDialog = builder.create();
        alertDialog.show();

    }


    protected void onAcceptSecondary() {
        dismissDialogs();
        // The user name is trimmed and lowercased, so " Alice " is sent as "alice"; the password
        // is sent exactly as typed, spaces included.
        String userName = usernameField.getText().toString().trim().toLowerCase();
        String password = passwordField.getText().toString();

        // The typed domain is read while the domain field is shown or no domain is set, so a
        // spinner choice wins.
        if (TextUtils.isEmpty(selectedDomain) || domainField.getVisibility() == View.VISIBLE) {
            // When no domain input is shown at all, the hidden domain field is read here as well,
            // so selectedDomain becomes its text.
            selectedDomain = domainField.getText().toString();
        }
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {

            // Message 38 shows the authenticating progress and records 38 as the state, so a
            // restore during authentication shows the progress again.
            processMessage(38, 0);

            // Forward the signIn request to application via Profile repository
            ControlApplication.getInstance().getProfileRepository().authenticateUser(userName, password, selectedDomain);

        } else {
            // Show error message.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(StringResources4.error));
            // When both fields are empty, only the user name message is shown, because that check
            // comes first.
            if (TextUtils.isEmpty(userName)) {
                builder.setMessage(getString(StringResources4.enter_valid_username));
            } else if (TextUtils.isEmpty(password)) {
                builder.setMessage(getString(StringResources4.enter_valid_password));
            }
            builder.setPositiveButton(getString(StringResources4.btn_text_continue), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Only the sign-in state is reset here; errorCode keeps its last value.
                    signInState = 0;
                    dismissDialogs();
                }
            });

            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // An existing handler, such as the one created in onRestoreInstanceState, is reused rather
        // than replaced.
        if (null == uiHandler) {
            uiHandler = new SignInUIHandler(this);
        }
        ((ControlApplication) getApplication()).setUiHandler(uiHandler);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // These keys must match the ones read in onRestoreInstanceState.
        savedState.putInt("SIGN_IN_STATE", signInState);
        savedState.putInt("ERROR_CODE", errorCode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {

            // Sign-in state is only restored while the device is shared and has no user; in any
            // other case the screen closes instead of showing the old state.
            if (!EnrollmentHelper.isSharedDeviceWithoutUser()) {
                //If not in shared device, then simply exit.
                finish();

            } else {

                uiHandler = new SignInUIHandler(this);
                signInState = savedInstanceState.getInt("SIGN_IN_STATE");
                errorCode = savedInstanceState.getInt("ERROR_CODE");

                // A saved 35 is shown as authenticating instead of being passed to processMessage,
                // which would call onAcceptSecondary and submit the credentials again.
                if (signInState == 35) {
                    showAuthenticating();
                } else {
                    this.processMessage(signInState, errorCode);

                }
            }
        }
    }

    /**
     * Adapts application messages to this activity by passing each message's what as the message
     * type and arg1 as the data to processMessage.
     */
    public static class SignInUIHandler extends UIHandler {

        /**
         * Instance of the container activity
         */
        final SignInActivity activity;

        /**
         * Constructor to a store the containing activity
         *
         * @param activity parentActivity
         */
        public SignInUIHandler(SignInActivity activity) {
            super(SignInUIHandler.class.getName());
            this.activity = activity;
        }


        @Override
        public void processMessage(Message message) {
            // The handler keeps a reference to the activity it was built with, so messages go to
            // that instance even after a new one replaces it.
            this.activity.processMessage(message.what, message.arg1);
        }



    }

    private void configureDomainInput() {
        PreferenceStore2 authStore = ControlApplication.getInstance().getAccountService().getPreferences();
        String authPrincipal = authStore.getString("authPrincipal");

        // A domain input is shown only for the USERNAME_DOMAIN and EMAIL principals, compared
        // without regard to case; any other value, null included, hides both inputs.
        if ("USERNAME_DOMAIN".equalsIgnoreCase(authPrincipal) || "EMAIL".equalsIgnoreCase(authPrincipal)) {
            String allowedDomains = authStore.getString("allowedDomains");

            // A non-empty allowedDomains value selects the spinner; an empty one falls back to the
            // typed field prefilled from UserDomain.
            if (!TextUtils.isEmpty(allowedDomains)) {
                allowedDomainsSpinner.setVisibility(View.VISIBLE);
                domainField.setVisibility(View.GONE);
                try {
                    List<String> domainKeys = new ArrayList<String>();
                    final List<String> domainNames = new ArrayList<String>();
                    // allowedDomains holds Base64 text that decodes to a JSON object mapping a
                    // display key to a domain name, for example {" Sales ":" sales-dom "} becomes
                    // the key "Sales" shown in the spinner and the name "sales-dom" sent on
                    // sign-in.
                    byte[] domainsInBase64Encoded = Base64Codec.decode(allowedDomains.getBytes());
                    String strJson = new String(domainsInBase64Encoded);
                    JSONObject domains = new JSONObject(strJson);
                    Iterator<String> iter = domains.keys();
                    // Keys and values of allowedDomains are trimmed
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // A value that is not a JSON string fails this cast and, like a Base64 or
                        // JSON error, lands in the catch below.
                        String value = (String) domains.get(key);
                        domainKeys.add(key.trim());
                        domainNames.add(value.trim());
                    }

                    // Only the keys are displayed; the names list is used for the initial
                    // selection lookup and to map the chosen key to its name.
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, LayoutIds.spinner_item, domainKeys);
                    dataAdapter.setDropDownViewResource(LayoutIds.spinnerdropdown_item);
                    allowedDomainsSpinner.setAdapter(dataAdapter);

                    // The lookup matches the name against the stored domain names, not against the
                    // displayed keys.
                    if (!TextUtils.isEmpty(selectedDomain)) {
                        int index = domainNames.indexOf(selectedDomain);
                        allowedDomainsSpinner.setSelection(index);
                    } else {
                        Logger3.debug(TAG, "Not setting default selection in allowedDomains as domain is empty");
                    }
                    allowedDomainsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            // Stores the name the displayed key maps to.
                            selectedDomain = domainNames.get(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } catch (Exception e) {
                    Logger3.error(TAG, e, "Error while processing domain");
                    // On any failure the spinner is hidden and the typed domain field is shown
                    // instead, so the user can still enter a domain.
                    allowedDomainsSpinner.setVisibility(View.GONE);
                    domainField.setVisibility(View.VISIBLE);
                }
            } else {
                allowedDomainsSpinner.setVisibility(View.GONE);
                domainField.setVisibility(View.VISIBLE);
                // The stored UserDomain becomes both the prefilled field text and the starting
                // selectedDomain; onAcceptSecondary later replaces it with whatever the field
                // holds.
                selectedDomain = authStore.getString("UserDomain");
                if (!TextUtils.isEmpty(selectedDomain)) {
                    domainField.setText(selectedDomain);
                }
            }
        } else {
            // With both inputs hidden, selectedDomain stays unset here, so onAcceptSecondary reads
            // the hidden field's text.
            domainField.setVisibility(View.GONE);
            allowedDomainsSpinner.setVisibility(View.GONE);
        }
    }

}
