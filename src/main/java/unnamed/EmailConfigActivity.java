/*
 * Abstract screen for entering email credentials: it fills the username and domain from the
 * preference store, then on Save checks the fields and writes them back. onCreate binds the views
 * and calls the subclass's handleIntent before the buttons are looked up. Save leads to one of
 * three outcomes: an info dialog for missing input, a confirmation dialog, or a direct call to
 * canFinish. canFinish saves the values, calls the subclass's onAcceptSecondary, then closes the
 * screen.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * Subclasses supply handleIntent and onAcceptSecondary. handleIntent runs during onCreate after
 * the text fields are bound and filled, but before saveButton, cancelButton and
 * showPasswordCheckBox are assigned, so those are still null at that point.
 */
public abstract class EmailConfigActivity extends ControlBaseActivity {

    public EditText emailField;
    public EditText passwordField;
    public TextView usernameField;
    public TextView domainField;
    public VpnConfigHandler emailConfig;
    protected Button cancelButton;
    protected CheckBox showPasswordCheckBox;
    /**
     * Subclasses can set this to false to let Save go ahead with an empty password field.
     */
    public boolean passwordRequired = true;
    protected Button saveButton;
    /**
     * Holds the EXTRA_MAIL_CONFIG_WORKFLOW string extra of the launching intent, or null when that
     * extra is absent.
     */
    protected String workflowExtra;

    /**
     * TYPE_CLASS_TEXT is OR-ed in because a variation flag alone names no input class. The
     * selection is then put after the last character, e.g. at position 3 for "abc".
     */
    private void setPasswordVisible(boolean visible) {
        if (passwordField != null) {
            int type = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            if (!visible) {
                type = InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
            type |= InputType.TYPE_CLASS_TEXT;
            passwordField.setInputType(type);
            int pos = passwordField.getText().length();
            passwordField.setSelection(pos);
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayout(LayoutIds.configure_email_creds_layout);
        setActionBarVisible(false);
        emailField = (EditText) findViewById(ViewIds3.txt_email);
        passwordField = (EditText) findViewById(ViewIds3.txt_chage_password_field);
        usernameField = (TextView) findViewById(ViewIds3.txt_user_name);
        domainField = (TextView) findViewById(ViewIds3.txt_domain);
        workflowExtra = getIntent()
                .getStringExtra("EXTRA_MAIL_CONFIG_WORKFLOW");

        // emailConfig can be null; in that case Save skips the confirmation dialog and calls
        // canFinish directly.
        emailConfig = ControlApplication.getInstance().getModuleCore().getEmailClient();
        PreferenceStore2 store = ((ControlApplication) getApplication()).getAccountService().getPreferenceStore();
        String userName = store.getString("email_username");
        String domain = store.getString("email_domain");
        usernameField.setText(userName);
        domainField.setText(domain);

        // The subclass gets the launching intent here, after the username and domain have been
        // filled from the store, so it can overwrite them.
        handleIntent(getIntent());
        saveButton = (Button) findViewById(ViewIds3.btn_save_password);
        cancelButton = (Button) findViewById(ViewIds3.btn_cancel);
        showPasswordCheckBox = (CheckBox) findViewById(ViewIds3.chk_box_show_password_change);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPasswordVisible(isChecked);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order: empty password only when passwordRequired, then empty
                // username. The password is checked and stored as typed.
                if (passwordRequired && passwordField.getText().toString().equals("")) {
                    showInfoMessage(StringResources4.enter_valid_password);
                } else if (usernameField.getText().toString().equals("")) {
                    showInfoMessage(StringResources4.enter_valid_username);
                } else if (emailConfig != null && !(emailConfig instanceof TouchdownClient)
                        && !(emailConfig instanceof MotorolaEmailHandler)) {
                    showConfirmMessage(StringResources4.email_config_msg);
                } else {
                    canFinish();
                }
            }
        });
    }

    void showInfoMessage(int messageId) {
        new AlertDialog.Builder(getApplicationContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(StringResources4.information));
        builder.setMessage(messageId);
        builder.setPositiveButton(getString(StringResources4.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    void showConfirmMessage(int messageId) {
        new AlertDialog.Builder(getApplicationContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringResources4.information);
        builder.setMessage(messageId);
        // Values are saved only when OK is pressed. Closing the dialog any other way leaves the
        // screen open with nothing written.
        builder.setPositiveButton(getString(StringResources4.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                canFinish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    protected void canFinish() {
        PreferenceStore2 store = ((ControlApplication) getApplication()).getAccountService()
                .getPreferenceStore();
        // A username of "  bob " is stored as "bob", while a password of " pw" keeps its leading
        // space.
        String userName = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        String domain = domainField.getText().toString().trim();
        String emailAddr = emailField.getText().toString().trim();
        // Domain and address are always written, even when empty; password (as typed) and
        // username (trimmed) only overwrite stored values when non-empty, so an empty field keeps
        // the previous value.
        store.updateString("email_domain", domain);
        store.updateString("configuration_email_address", emailAddr);

        if (DeviceUtils.isNotEmpty(password)) {
            store.updateString("email_password", password);
        }

        if (DeviceUtils.isNotEmpty(userName)) {
            store.updateString("email_username", userName);
        }
        // The subclass hook runs after the store has been written and before finish, so it can
        // read the new values.
        onAcceptSecondary();
        finish();
    }

    protected abstract void handleIntent(Intent intent);

    protected abstract void onAcceptSecondary();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home action closes the screen, but the item is still passed to the superclass, whose
        // return value is used.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
