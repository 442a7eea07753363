/*
 * Implements a password-change screen that shows the current username and domain read-only, lets
 * the user type a new password, and saves the entered values before starting a change-password
 * service. There are two verification paths. In the email path, a credential check reports back
 * through a local broadcast handled by resultReceiver, which shows success, an error, or
 * certificate handling chosen by certPolicy. In the account path, updateMaas360Account subscribes
 * to an authenticate ticket and posts UI work through uiHandler. Successful paths converge on
 * onAcceptSecondary, which persists the values, starts the service and finishes. The receiver
 * lives from onCreate to onDestroy, and uiHandler is recreated on every onResume.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.EmailClientsIntentHandler;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.UserAuth;

import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import unnamed.AppStoreAuthCallback;
import unnamed.BroadcastHelper;
import unnamed.ConsentMode;
import unnamed.ChangePasswordClickListener;
import unnamed.ComponentFactory;
import unnamed.ContainerContext;
import unnamed.ContainerItem;
import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.DrawableResources2;
import unnamed.EmailCredentialsCheckTask;
import unnamed.IntentLauncher;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.PreferenceStore2;
import unnamed.RequestBuilder;
import unnamed.SettingsExtension;
import unnamed.StatusCallback;
import unnamed.StringResources4;
import unnamed.TicketResult;
import unnamed.TicketStatus;
import unnamed.ViewIds3;
import unnamed.XmlDocumentBase;

/*
 * This activity is used by both MaaS360 authentication and email password change.
 * The email flow is selected by the "from_email" intent extra.
 */
public class ChangePasswordActivity extends ControlBaseActivity implements
        StatusCallback {
    /**
     * Log tag for every message here, also returned by the static getTag.
     */
    private static final String TAG = ChangePasswordActivity.class
            .getSimpleName();
    /**
     * The typed password; onAcceptSecondary and both credential-check retries read its current
     * text.
     */
    public TextView passwordView;
    public TextView usernameView;
    public TextView domainView;
    protected Button saveButton;

    /**
     * Eye icon whose clicks flip passwordVisible; its image is swapped in
     * updatePasswordVisibility.
     */
    private ImageView passwordToggle;

    /**
     * Whether the password is shown in clear text; saved under "is_password_password" so rotation
     * keeps the choice.
     */
    boolean passwordVisible;
    /*
     * Used in case of Email password change to determine what kind of certificate policy the customer is using.
     */
    ConsentMode certPolicy;

    /**
     * Within this class it is only read, through getTicketHelper.
     */
    private AppStoreAuthCallback settingsStore;

    /**
     * Set to true in onCreate when a password is already stored; sendChangePasswordIntent sends
     * its negation as IS_FIRST_TIME_PASSWORD, so an existing stored password yields false.
     */
    public boolean passwordNotSet = false;
    public boolean enabled = true;

    /**
     * Receives the outcome of the email credential check as a local broadcast, registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger3.debug(TAG, "Received broadcast");
            // Intents with any other action, or a null intent, are ignored entirely.
            if (intent != null
                    && "com.zalrenex.maas360.android.control.ui.ACTION_EMAIL_RESULT_BUNDLE".equals(intent
                            .getAction())) {
                // Progress dialog id 1 is removed before any result is shown, so the spinner never
                // stays under a toast or error.
                if (progressDialog != null && progressDialog.isShowing()) {
                    removeDialog(1);
                }
                Bundle bundle = intent
                        .getBundleExtra("result_bundle");
                // A broadcast without "result_bundle" only dismisses the dialog and shows nothing
                // else.
                if (bundle != null) {
                    int result = bundle.getInt("result_code");
                    // result_code 0 is the success case: a centred long toast, then the screen
                    // closes. Any other value is resolved through error_code.
                    if (result == 0) {
                        Toast toast = Toast
                                .makeText(
                                        getApplicationContext(),
                                        getString(StringResources4.password_updated_successfully),
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        finish();
                    } else {
                        int errorCode = bundle
                                .getInt("error_code");
                        // Each error code maps to one message resource; codes not listed fall to
                        // the generic server message in default.
                        switch (errorCode) {
                            case 1:
                                showErrorMessage(getString(StringResources4.account_setup_failed_ioerror));
                                break;
                            case 10:
                            case 18:
                                // Codes 10 and 18 both carry a String in "error_exception": for 10
                                // it becomes cert and for 18 it becomes reason, so exactly one of
                                // the two is non-null afterwards.
                                String exception = (String) bundle
                                        .getSerializable("error_exception");
                                String reason = null;
                                String cert = null;
                                if (errorCode == 10) {
                                    cert = exception;
                                } else {
                                    reason = exception;
                                }
                                // The customer's certificate policy picks the reaction: ACCEPT_ALL
                                // stores and retries without asking, PROMPT asks the user, and
                                // REJECT_ALL only informs. Any other value, including null, shows
                                // nothing for this case.
                                if (certPolicy == ConsentMode.ACCEPT_ALL) {
                                    PreferenceStore2 preferenceStore = ((ControlApplication) getApplication())
                                            .getAccountService()
                                            .getPreferenceStore();
                                    // The certificate goes under one preference key and a hostname
                                    // reason under another; the retry below runs after the store
                                    // is updated.
                                    if (cert != null) {
                                        preferenceStore
                                                .updateString(
                                                        "email_accepted_untrusted_cert",
                                                        cert);
                                    } else if (reason != null) {
                                        preferenceStore
                                                .updateString(
                                                        "email_accpted_unverified_hostname",
                                                        reason);
                                    }
                                    // Non-cancelable "authenticating" progress is shown while the
                                    // check is re-run.
                                    showProgressDialog(
                                            getString(StringResources4.authenticating),
                                            false,
                                            null);
                                    // Re-runs the email credential check with the password
                                    // currently in the field, mirroring what
                                    // AcceptCertButtonClickListener does after user consent.
                                    EmailCredentialsCheckTask task = new EmailCredentialsCheckTask(
                                            null);
                                    task.execute(
                                            getApplicationContext(),
                                            passwordView.getText()
                                                    .toString());
                                } else if (certPolicy == ConsentMode.PROMPT) {
                                    // The user decides; Accept stores the value and retries, while
                                    // Reject shows the untrusted-certificate message.
                                    showCertificateDialog(
                                            cert,
                                            reason,
                                            getString(StringResources4.account_setup_failed_dlg_certificate_message),
                                            getString(StringResources4.account_setup_failed_dlg_title));
                                } else if (certPolicy == ConsentMode.REJECT_ALL) {
                                    // The message text and the title are both resolved here,
                                    // followed by the OK label; the dialog only dismisses and the
                                    // screen stays open.
                                    showMessageDialog(
                                            getResources()
                                                    .getString(
                                                            StringResources4.account_setup_failed_dlg_certificate_message),
                                            getResources()
                                                    .getString(
                                                            StringResources4.account_setup_cert_untrusted_error_msg),
                                            getResources().getString(
                                                    StringResources4.ok));
                                }
                                break;

                            case 5:
                            case 13:
                                showErrorMessage(getString(StringResources4.account_setup_failed_dlg_auth_message));
                                break;

                            case 14:
                                showErrorMessage(getString(StringResources4.account_setup_failed_access_denied));
                                break;
                            default:
                                showErrorMessage(getString(StringResources4.account_setup_failed_dlg_server_message));
                        }
                    }
                }
            }
        }
    };

    /**
     * Static access to the private updateMaas360Account of the given instance, which starts the
     * account authentication ticket.
     */
    public static void startAccountUpdate(ChangePasswordActivity focus,
            Map<String, String> map) {
        focus.updateMaas360Account(map);
    }

    /**
     * Returns the given activity's settingsStore field.
     */
    public static AppStoreAuthCallback getTicketHelper(
            ChangePasswordActivity focus) {
        return focus.settingsStore;
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any early finish below, so onDestroy always has a matching
        // registration to remove.
        BroadcastHelper
                .getInstance(this)
                .registerReceiver(
                        resultReceiver,
                        new IntentFilter(
                                "com.zalrenex.maas360.android.control.ui.ACTION_EMAIL_RESULT_BUNDLE"));
        addLayout(LayoutIds.change_password_layout);
        // The logo, header and action bar are hidden so that only the password form is visible.
        findViewById(ViewIds3.enrollment_maas_logo_image_view).setVisibility(View.GONE);
        findViewById(ViewIds3.txt_header).setVisibility(View.GONE);
        setActionBarVisible(false);
        passwordView = (TextView) findViewById(ViewIds3.txt_chage_password_field);

        usernameView = (TextView) findViewById(ViewIds3.txt_user_name);
        domainView = (TextView) findViewById(ViewIds3.txt_domain);

        ControlApplication application = (ControlApplication) getApplication();
        PreferenceStore2 preferenceStore = application.getAccountService()
                .getPreferenceStore();

        SettingsExtension emailConfig = application.getProfileProvider()
                .getEmailSettings();

        // Without email settings the activity finishes at once. The rest of setup is skipped, so
        // saveButton and passwordToggle stay null for this instance.
        if (emailConfig == null) {
            Logger3.error(TAG,
                    "Email Config is null, finishing the activity");
            finish();
        } else {

            // The email flow shows the email icon and optional branded header and sub-header, and
            // hides the username and domain rows.
            if (getIntent().hasExtra("from_email")) {
                ImageView imageView = (ImageView) findViewById(ViewIds3.email_icon);
                imageView.setVisibility(View.VISIBLE);
                String header = emailConfig.getHeader();
                // The sub-header text is looked up by this key and set only when it is non-empty.
                String subHeader = ContainerItem.getLauncherBackgroundType("androidMailConfigChangePasswordSetMessage");
                if (!TextUtils.isEmpty(header)) {
                    TextView headerTextView = (TextView) findViewById(ViewIds3.txt_brandable_header);
                    headerTextView.setText(header);
                }
                if (subHeader != null && !subHeader.isEmpty()) {
                    TextView subHeaderTextView = (TextView) findViewById(ViewIds3.txt_sub_header);
                    subHeaderTextView.setText(subHeader);
                }
                usernameView.setVisibility(View.GONE);
                domainView.setVisibility(View.GONE);
            }
            String userName = DeviceUtils.getUsername();
            String domain = DeviceUtils.getDomain();

            // A previously stored password decides the hint and passwordNotSet below.
            String password = preferenceStore.getString("Password");
            certPolicy = emailConfig.getCertificateMode();
            // Username and domain are filled from the device and locked against editing;
            // onAcceptSecondary still writes them back to preferences.
            usernameView.setText(userName);
            usernameView.setEnabled(false);
            usernameView.setClickable(false);
            usernameView.setFocusable(false);
            usernameView.setFocusableInTouchMode(false);

            domainView.setText(domain);
            domainView.setEnabled(false);
            domainView.setClickable(false);
            domainView.setFocusable(false);
            domainView.setFocusableInTouchMode(false);

            // With a stored password, the hint tells the user that leaving the field blank keeps
            // it. onAcceptSecondary skips an empty field, so the stored value survives.
            if (DeviceUtils.isNotEmpty(password)) {
                passwordView.setHint(StringResources4.retain_password);
                passwordNotSet = true;
            }

            /*
             * Setup password visibility toggle
             */
            passwordToggle = (ImageView) findViewById(ViewIds3.img_toggle_Password);
            passwordToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the field first, because updatePasswordVisibility reads it to pick the
                    // icon.
                    passwordVisible = !passwordVisible;
                    updatePasswordVisibility(passwordVisible);
                }
            });

            saveButton = (Button) findViewById(ViewIds3.btn_save_password);
            // Attaches ChangePasswordClickListener to the save button. Subclasses can override
            // this to wire the button differently.
            canFinish();
            // Restored only after passwordToggle is assigned, because updatePasswordVisibility
            // dereferences it.
            if (savedInstanceState != null) {
                passwordVisible = savedInstanceState
                        .getBoolean("is_password_password");
                updatePasswordVisibility(passwordVisible);
            }
        }
    }

    protected void canFinish() {
        saveButton.setOnClickListener(new ChangePasswordClickListener(this));
    }

    /**
     * The icon follows the passwordVisible field while the input type follows the argument; every
     * caller passes the field, so the two agree. Example: true gives TYPE_CLASS_TEXT |
     * TYPE_TEXT_VARIATION_VISIBLE_PASSWORD and the hide icon.
     */
    private void updatePasswordVisibility(boolean shouldShowPassword) {
        // Guards against calls before the view is bound.
        if (passwordView != null) {
            passwordToggle
                    .setImageResource(passwordVisible ? 
                    		DrawableResources2.hide_password
                            : DrawableResources2.show_password);
            int type = InputType.TYPE_CLASS_TEXT;
            if (shouldShowPassword) {
                type |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            } else {
                type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
            passwordView.setInputType(type);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no result broadcast reaches a destroyed activity.
        BroadcastHelper.getInstance(this).unregisterReceiver(
                resultReceiver);
        super.onDestroy();
    }

    /**
     * Persists the form and hands off to the change-password service. The finally block closes the
     * screen even when saving or starting the service throws, and the exception is only logged at
     * debug level.
     */
    public void onAcceptSecondary() {
        try {
            PreferenceStore2 preferenceStore = ((ControlApplication) getApplication())
                    .getAccountService().getPreferenceStore();
            // An empty username or domain leaves the stored preference unchanged instead of
            // blanking it.
            if (!usernameView.getText().toString().equals("")) {
                preferenceStore.updateString("Username", usernameView
                        .getText().toString());
            }

            if (!domainView.getText().toString().equals("")) {
                preferenceStore.updateString("Domain", domainView
                        .getText().toString());
            }

            // A blank password field keeps the stored password, matching the retain-password hint
            // set in onCreate.
            if (DeviceUtils.isNotEmpty(passwordView.getText().toString())) {
                preferenceStore.updateString("Password", passwordView
                        .getText().toString());
            }
            // Starts the service only after the preferences above are written, so the service can
            // read the new values.
            sendChangePasswordIntent();
        } catch (Exception ex) {
            Logger3.debug(TAG, ex);
        } finally {
            finish();
        }
    }

    /**
     * Sends CHANGE_PASSWORD_INTENT to EmailClientsIntentHandler, flagged with whether this is a
     * first-time password, via IntentLauncher.startServiceSafely.
     */
    protected void sendChangePasswordIntent() {
        Intent changePasswordIntent = new Intent(getApplicationContext(),
                EmailClientsIntentHandler.class);
        changePasswordIntent.setAction("CHANGE_PASSWORD_INTENT");
        changePasswordIntent.putExtra("IS_FIRST_TIME_PASSWORD",
                !passwordNotSet);
        IntentLauncher.startServiceSafely(getApplication(), changePasswordIntent);
    }

    private void updateMaas360Account(Map<String, String> map) {
        // Only the "Password" entry of the map is used; it is parsed into the UserAuth request.
        String password = map.get("Password");
        Logger3.info(TAG,
                "webservice call For update Maas360 Account");
        ComponentFactory focus = ContainerContext.getInstance()
                .getReportHandler();
        UserAuth requestBrand = new RequestBuilder<UserAuth>()
                .parse(password);
        // authenticate returns a ticket at once; the outcome arrives later through the
        // subscription below.
        Ticket ticket = focus.getRequestManager().authenticate(requestBrand);
        // The subscriber is an anonymous object whose @SubscribeForTicketEvents method receives
        // status changes for this ticket.
        focus.getTicketEventManager().subscribe(ticket, new Object() {
            @SubscribeForTicketEvents
            public void subscribeForTicketEvent(Ticket ticket,
                    TicketStatus status) {
                // Only FINISHED is handled; every other status is ignored.
                if (status == TicketStatus.FINISHED) {
                    // A finished ticket whose result is missing from the store is reported as a
                    // connection failure in the else branch.
                    TicketResult result = focus.getTicketResultStore().getResult(ticket);
                    if (result != null) {
                        UserAuth requestBrand = (UserAuth) result.getResource();

                        // Success needs both a resource of the expected type and
                        // isRequestSuccessful.
                        if (requestBrand != null
                                && requestBrand.isRequestSuccessful()) {
                            Logger3.info(
                                    TAG,
                                    "webservice call For updating MaaS360 account successfull");
                            // Dialog removal and the toast are posted to uiHandler, while
                            // onAcceptSecondary below is called directly from the subscriber,
                            // without going through uiHandler.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null
                                            && progressDialog.isShowing()) {
                                        removeDialog(1);
                                    }
                                    // Show MaaS360 account update toast
                                    Toast toast = Toast
                                            .makeText(
                                                    application
                                                            .getApplicationContext(),
                                                    StringResources4.password_updated_successfully,
                                                    Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            });
                            onAcceptSecondary();
                        } else {
                            Logger3.error(
                                    TAG,
                                    "password authentication failed while updating Maas360 account");
                            // HTTP status, error code and description are logged only when a
                            // resource came back.
                            if (requestBrand != null) {
                                Logger3.error(
                                        TAG,
                                        "HttpStatus:"
                                                + requestBrand
                                                        .getHttpStatusCode());
                                Logger3.error(TAG,
                                        "ErrorCode:"
                                                + requestBrand.getErrorCode());
                                Logger3.error(TAG, "Error Description:",
                                        requestBrand.getErrorDescription());
                            }

                            // The message string is resolved before posting, so the Runnable only
                            // displays it.
                            final String errorMsg = getString(StringResources4.auth_failed_enter_valid_password);
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorMessage(errorMsg);
                                }
                            });
                        }
                    } else {
                        Logger3.error(
                                TAG,
                                " No result for ticket in TicketResultDatastore for User Authentication resource");
                        // Distinct from the bad-password message, so the user can tell a missing
                        // result from rejected credentials.
                        final String errorMsg = getString(StringResources4.unable_to_connect_to_server_for_password_authentication);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorMessage(errorMsg);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onResponse(final String xml) {
        // Checks only for a non-null dialog, not whether it is showing, before removing id 1.
        if (progressDialog != null) {
            removeDialog(1);
        }

        // Valid XML means accept: the dialog is removed on the UI thread and the form is saved.
        // Otherwise invalid_credentials is shown.
        if (isValidXmlResponse(xml)) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        removeDialog(1);
                    }
                }
            });
            onAcceptSecondary();
        } else {
            final String errorMsg = getString(StringResources4.invalid_credentials);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showErrorMessage(errorMsg);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh handler bound to this instance is created on each resume, replacing the previous
        // one.
        uiHandler = new AuthenticationUiHandler(this);
    }

    /**
     * Handles message 1 as success and message 2 as failure, with the failure reason in the
     * "ErrorCode" data entry.
     */
    public static class AuthenticationUiHandler extends UIHandler {

        final ChangePasswordActivity activity4;

        public AuthenticationUiHandler(final ChangePasswordActivity authActivity) {
            super(AuthenticationUiHandler.class.getName());
            this.activity4 = authActivity;
        }

        @Override
        public void processMessage(Message msg) {
            // Stays 0 when the message has no data, which in case 2 falls through to
            // unknown_error.
            int errorCode = 0;
            Bundle data = msg.getData();
            if (data != null) {
                errorCode = data.getInt("ErrorCode");
            }
            Logger3.debug(getClass().getName(),
                    "Received message here " + msg.what);
            // Any what other than 1 or 2 is only logged.
            switch (msg.what) {
                case 1:
                    if (activity4.progressDialog != null
                            && activity4.progressDialog.isShowing()) {
                        activity4.removeDialog(1);
                    }
                    // onAcceptSecondary already finishes in its finally block; finish is then
                    // called again here.
                    activity4.onAcceptSecondary();
                    activity4.finish();
                    break;
                case 2:
                    if (activity4.progressDialog != null
                            && activity4.progressDialog.isShowing()) {
                        activity4.removeDialog(1);
                    }
                    // The code picks the message: 999 and 1998 give unknown_error, 2 gives
                    // invalid_credentials, 1997 invalid_server_response, 2001 invalid_server_url,
                    // 2002 no_connectivity_for_enrollment, and anything else unknown_error.
                    if (errorCode == 999
                            || errorCode == 1998) {
                        activity4.showErrorMessage(activity4
                                .getString(StringResources4.unknown_error));
                    } else if (errorCode == 2) {
                        activity4.showErrorMessage(activity4
                                .getString(StringResources4.invalid_credentials));
                    } else if (errorCode == 1997) {
                        activity4.showErrorMessage(activity4
                                .getString(StringResources4.invalid_server_response));
                    } else if (errorCode == 2001) {
                        activity4.showErrorMessage(activity4
                                .getString(StringResources4.invalid_server_url));
                    } else if (errorCode == 2002) {
                        activity4.showErrorMessage(activity4
                                .getString(StringResources4.no_connectivity_for_enrollment));
                    } else {
                        activity4.showErrorMessage(activity4
                                .getString(StringResources4.unknown_error));
                    }
                    break;
            }
        }
    }

    /**
     * Shows an information dialog for the given message resource. Pressing OK dismisses it and
     * calls onAcceptSecondary, so the form is saved and the screen closes even after an error.
     */
    public void showErrorDialog(int dialogErrorMessage) {
        if (progressDialog != null && progressDialog.isShowing()) {
            removeDialog(1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getApplicationContext());
        builder = new AlertDialog.Builder(this);
        builder.setTitle(StringResources4.information);
        builder.setMessage(dialogErrorMessage);
        builder.setPositiveButton(getString(StringResources4.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onAcceptSecondary();
                    }
                });

        AlertDialog alert12 = builder.create();
        alert12.show();
    }

    @Override
    public void showInfo(final String xml) {
        // Posted to uiHandler so callers off the main thread can report text; it is shown as an
        // error message.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showErrorMessage(xml);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen; the item is still passed to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Any response that parses as XML counts as valid.
    private static boolean isValidXmlResponse(String xmlResponse) {
        // Parsing and the child lookups must complete without the three caught exceptions.
        // NodeList.item returns null for an out-of-range index, so a root with fewer than two
        // children still counts as valid.
        try {
            Document document = XmlDocumentBase.parseXML(xmlResponse);
            Node docEle = document.getFirstChild();
            NodeList nodeList = docEle.getChildNodes();
            nodeList.item(0);
            nodeList.item(1);
            return true;
        } catch (IOException e) {
            // Each parser failure is logged with its type and then yields false.
            Logger3.logException(TAG, e, "IOException");
        } catch (SAXException e) {
            Logger3.logException(TAG, e, "SAXException");
        } catch (ParserConfigurationException e) {
            Logger3.logException(TAG, e, "ParserConfigurationException");
        }

        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate under the same key.
        outState.putBoolean("is_password_password", passwordVisible);
    }

    /**
     * Builds a cancelable Accept/Reject dialog. The message gets a common-name explanation when
     * cert is set, or a hostname explanation when only reason is set; with neither, the base text
     * stays as is.
     */
    final void showCertificateDialog(String cert, String reason,
            String dialogMessage, String title) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        if (cert != null) {
            dialogMessage += "\n\n"
                    + getResources().getString(
                            StringResources4.cert_verification_error_cn);
        } else if (reason != null) {
            dialogMessage += "\n\n"
                    + getResources().getString(
                            StringResources4.cert_verification_error_hostname);
        }
        dialog.setCancelable(true).setMessage(dialogMessage).setTitle(title);

        dialog.setPositiveButton(
                getResources().getString(StringResources4.accept),
                new AcceptCertButtonClickListener(cert, reason));

        dialog.setNegativeButton(
                getResources().getString(StringResources4.reject),
                new RejectCertButtonClickListener());

        // The shown dialog is kept in alertDialog, which showMessageDialog also overwrites.
        alertDialog = dialog.show();
    }

    /**
     * Informational dialog whose single button only dismisses; nothing is saved or retried and the
     * activity stays open.
     */
    private void showMessageDialog(String dialogMessage, String title,
            String buttonTitle) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(true).setMessage(dialogMessage).setTitle(title);

        dialog.setPositiveButton(buttonTitle,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        alertDialog = dialog.show();
    }

    /**
     * Carries the rejected certificate or hostname reason from the failed check into the Accept
     * button.
     */
    final class AcceptCertButtonClickListener implements
            android.content.DialogInterface.OnClickListener {
        private String cert;
        private String reason;

        public AcceptCertButtonClickListener(String cert, String reason) {
            this.cert = cert;
            this.reason = reason;
        }

        @Override
        public void onClick(final DialogInterface dialog, int which) {
            Logger3.info(TAG,
                    "Accept cert Button clicked");
            dialog.dismiss();
            PreferenceStore2 preferenceStore = ((ControlApplication) getApplication())
                    .getAccountService().getPreferenceStore();
            // The same preference keys as the ACCEPT_ALL branch, so a manual accept and an
            // automatic accept leave the same stored state.
            if (cert != null) {
                preferenceStore.updateString(
                        "email_accepted_untrusted_cert", cert);
            } else if (reason != null) {
                preferenceStore.updateString(
                        "email_accpted_unverified_hostname",
                        reason);
            }
            // The credential check is retried with the current password field, exactly as the
            // automatic ACCEPT_ALL path does.
            showProgressDialog(
                    getString(StringResources4.authenticating), false, null);
            EmailCredentialsCheckTask task = new EmailCredentialsCheckTask(null);
            task.execute(getApplicationContext(), passwordView.getText()
                    .toString());
        }
    }

    /**
     * Declining the certificate shows the same untrusted-certificate message as the REJECT_ALL
     * policy; no credentials are saved.
     */
    final class RejectCertButtonClickListener implements
            android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, int which) {
            Logger3.info(TAG,
                    "Reject cert Button clicked");
            dialog.dismiss();
            showMessageDialog(getResources().getString(
                    StringResources4.account_setup_failed_dlg_certificate_message),
                    getResources().getString(
                            StringResources4.account_setup_cert_untrusted_error_msg),
                    getResources().getString(StringResources4.ok));
        }
    }
}
