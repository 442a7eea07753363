/*
 * Collects an email address, a password and, depending on a status code from the launching intent,
 * a first and last name, then asks a service to create a Google account from them. The status code
 * read in readIntentExtras decides which name fields appear, and whether validateInputs and
 * submitAccountDetails require and send the names. After the details are submitted, a progress
 * dialog stays up until a message arrives on the handler this activity registers with the
 * application as its tertiary handler. On success that handler moves on to the work profile
 * activity; on failure it sets enrollment state 18 and reports an error. The handler is
 * unregistered in onDestroy.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCNativeServiceIntentHandler;

import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.EnrollmentHelper;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.StringResources4;
import unnamed.ViewIds3;

/**
 * Helper activity for creating Google account.
 * This gets the e-mail, password, first and last name from the user. Once
 * the user inputs the above information this activity starts the service that
 * creates the Google account.
 */
public class DPCConfigureGoogleAccountActivity extends ControlBaseActivity {

    static String logTag5 = DPCConfigureGoogleAccountActivity.class
            .getSimpleName();
    /**
     * Application singleton, taken once in the constructor and used for the sync scheduler, the
     * enrollment manager and handler registration.
     */
    ControlApplication controlApp;

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    EditText passwordField;
    private CheckBox showPasswordCheckBox;
    TextView invalidPasswordText;
    private Button continueButton;
    private TextView noteText;
    /**
     * Created on the first submission by showProgressDialog, reused on later submissions, and
     * dismissed by canFinish.
     */
    private ProgressDialog progressDialog3;
    private String firstName;
    /**
     * Verification status from the intent, or -1 when the extra is absent; 2002 makes the names
     * required and sent, and 2003 hides the name fields.
     */
    private int statusCode;

    public DPCConfigureGoogleAccountActivity() {
        controlApp = ControlApplication.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dpc_create_google_account);
        firstNameField = (EditText) findViewById(ViewIds3.txt_first_name);
        lastNameField = (EditText) findViewById(ViewIds3.txt_last_name);
        emailField = (EditText) findViewById(ViewIds3.txt_email_id);
        passwordField = (EditText) findViewById(ViewIds3.txt_password);
        showPasswordCheckBox = (CheckBox) findViewById(ViewIds3.chk_box_show_password_change);
        continueButton = (Button) findViewById(ViewIds3.btn_continue);
        noteText = (TextView) findViewById(ViewIds3.configure_account_note);
        // The invalid-password notice starts as the layout defines it; message 5 shows it and a
        // valid submission hides it again.
        invalidPasswordText = (TextView) findViewById(ViewIds3.invalid_password);
        // This is required in order for HTML to be rendered properly.
        noteText.setText(Html
                .fromHtml(getString(StringResources4.configure_google_account_note)));
        // Must run after the views are looked up, because it hides or fills the name fields.
        readIntentExtras();
        showPasswordCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        togglePasswordVisibility(isChecked);
                    }
                });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure validateInputs has already shown its own dialog, so nothing else
                // happens here.
                if (validateInputs()) {
                    // Hides a notice left by an earlier message 5 before the new attempt starts.
                    invalidPasswordText.setVisibility(View.GONE);
                    submitAccountDetails();
                    showProgressDialog();
                    // The password is saved for ActiveSync only once app setup is reported done;
                    // otherwise it goes only to the service intent.
                    if (EnrollmentHelper.isAppSetupDone()) {
                        // Store the email password for ActiveSync.
                        DeviceUtils.saveStringPreference("dpc."
                                + "activesync.emailPassword", passwordField
                                .getText().toString());
                    }
                }
            }
        });
        // Prefilled from the stored EmailAddress preference; the user may still edit it before
        // submitting.
        emailField.setText(DeviceUtils
                .getStringPreference("EmailAddress"));
        // Registers the handler so the account-creation service's results reach this activity;
        // onDestroy clears it again.
        controlApp.setTertiaryHandler(handler);
    }

    /**
     * Reads the intent extras and displays form.
     * 
     * For status code 2003 the first name and last name fields are hidden;
     * otherwise a known first name is displayed and the field is disabled.
     * 
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no intent, statusCode stays 0 and firstName null, so every field shows and only the
        // password is required.
        if (intent != null) {
            statusCode = intent.getIntExtra(
                    "dpc.native.verifyGoogleUserStatusCode", -1);
            firstName = intent.getStringExtra("dpc.native.verifyGoogleUserFirstName");
            // For 2003 both name fields are hidden. The else branch runs only for other codes with
            // a non-empty first name; for 2002 that name is still validated and sent, from the
            // disabled field.
            if (statusCode == 2003) {
                firstNameField.setVisibility(View.GONE);
                lastNameField.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(firstName)) {
                /*
                 * The first name is already known, so it is displayed and
                 * the field is disabled.
                 */
                firstNameField.setText(firstName);
                firstNameField.setEnabled(false);
            }

        }

    }

    /**
     * Runs on the main thread and receives results through the application's tertiary handler;
     * codes other than 3, 4 and 5 only dismiss the dialog.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            Logger3.info(logTag5, "Received message : " + what);
            switch (what) {
            case 3: // account creation result
                // msg.obj is cast to Intent, so a message 3 carrying any other object type would
                // throw ClassCastException.
                Intent intent = (Intent) msg.obj;
                handleAccountResult(intent);
                finish();
                break;
            case 4: // account creation failed
                Logger3
                        .info(logTag5,
                                "Changing enrollment state to 18 create Google user failed");
                controlApp
                        .getSyncScheduler()
                        .setEnrollmentState("18");
                // showAccountCreationError calls finish itself, before the finish on the next
                // line.
                showAccountCreationError();
                finish();
                break;
            case 5: // invalid password
                // The activity stays open here: the password is cleared and the keyboard hidden so
                // the user can type it again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        passwordField.setText("");
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(
                                passwordField.getWindowToken(), 0);
                        invalidPasswordText.setVisibility(View.VISIBLE);
                    }
                });
                break;
            default:
                break;
            }
            // Reached for every message, so the progress dialog goes away whatever the result.
            canFinish();
        }
    };

    /**
     * Is called when the result of account creation is returned.
     * 
     * @param intent
     *            the Intent containing the result of creation of Google
     *            account.
     */
    private void handleAccountResult(Intent intent) {
        // A missing extra reads as false and is treated as failure.
        boolean isSuccess = intent.getBooleanExtra("dpc.native.createGoogleAccountStatusCode",
                false);
        Logger3.info(logTag5,
                "Proceed to enrollment based on the Google account creation status : "
                        + isSuccess);
        if (isSuccess) {
            // Proceed to Work Profile creation.
            startActivity(new Intent(controlApp,
                    DPCConfigureWorkProfileActivity.class));
            Logger3.info(
                    logTag5,
                    "Changing enrollment state to 17");
            controlApp
                    .getSyncScheduler()
                    .setEnrollmentState("17");
        } else {
            Logger3
                    .info(logTag5,
                            "Changing enrollment state to 18MaaS360 can't manage Google user account");
            controlApp
                    .getSyncScheduler()
                    .setEnrollmentState("18");
            showAccountCreationError();
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler keeps later results from reaching a destroyed activity, and
        // canFinish dismisses any dialog that is still showing so its window is not leaked.
        controlApp.setTertiaryHandler(null);
        canFinish();
    }

    /**
     * Displays the error message if first name , last name or password is not
     * specified.
     */
    final boolean validateInputs() {
        // Returns at the first problem, so only one error dialog is shown. For example, with code
        // 2002, an empty last name and an empty password, only the last-name error appears.
        boolean valid = false;
        // First and last name are required for status code 2002.
        if (statusCode == 2002) {
            if (TextUtils.isEmpty(firstNameField.getText())) {
                showErrorMessage(getString(StringResources4.enter_valid_first_name)); // show
                                                                               // first
                                                                               // name
                                                                               // error
                return valid;
            }
            if (TextUtils.isEmpty(lastNameField.getText())) {
                showErrorMessage(getString(StringResources4.enter_valid_last_name));
                return valid;
            }
        }
        // The password is the only field that is required for every status code.
        if (TextUtils.isEmpty(passwordField.getText())) {
            showErrorMessage(getString(StringResources4.enter_valid_password));
        } else {
            valid = true;
        }
        return valid;

    }

    @Override
    public void showErrorMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Modal alert with a single neutral OK button that only dismisses it.
        builder.setMessage(msg).setNeutralButton(StringResources4.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Is called when password visibility is to be toggled.
     * 
     * @param isChecked
     *            whether the password is to be shown
     */
    private void togglePasswordVisibility(boolean isChecked) {
        if (passwordField != null) {
            // TYPE_CLASS_TEXT is combined with a password variation; the class is needed for the
            // variation to take effect.
            int inputType = InputType.TYPE_CLASS_TEXT;
            inputType |= (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    : InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordField.setInputType(inputType);
            // Changing the input type moves the cursor, so it is put back at the end of the
            // current text.
            int length = passwordField.getText().length();
            passwordField.setSelection(length);
        }
    }

    /**
     * Submits account creation details to the intent handler service.
     */
    final void submitAccountDetails() {
        Intent intent = DPCNativeServiceIntentHandler.createCreateGoogleAccountIntent();
        // Names are sent only for 2002, matching the check in validateInputs.
        if (statusCode == 2002) {
            intent.putExtra("dpc.native.firstName", firstNameField.getText()
                    .toString());
            intent.putExtra("dpc.native.lastName", lastNameField.getText()
                    .toString());
        }
        intent.putExtra("dpc.native.emailId", emailField.getText()
                .toString());
        intent.putExtra("dpc.native.passcode", passwordField.getText()
                .toString());

        // The result comes back asynchronously as a handler message (3, 4 or 5), not as a return
        // value.
        startService(intent);
    }

    final void showAccountCreationError() {
        // The message goes through the enrollment manager rather than this activity, so it can
        // still be seen after finish.
        controlApp
                .getEnrollmentManager()
                .showMessage(
                        getString(StringResources4.dpc_unable_configure_google_account));
        finish();
    }

    final void showProgressDialog() {
        // The dialog is built once and re-shown on later submissions only if it is currently
        // hidden.
        if (progressDialog3 == null) {
            progressDialog3 = ProgressDialog.show(this,
                    getString(StringResources4.create_google_account),
                    getString(StringResources4.please_wait));
            // Back can cancel the dialog, but that does not stop the service, so a later result
            // message is still handled.
            progressDialog3.setCancelable(true);
            progressDialog3.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();

                }
            });
        } else if (!progressDialog3.isShowing()) {
            progressDialog3.show();
        }
    }

    protected void canFinish() {
        // Null when no submission has been made yet.
        if (progressDialog3 != null) {
            progressDialog3.dismiss();
        }
    }
}
