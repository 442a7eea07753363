package com.zalrenex.maas360.android.control.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalrenex.maas360.android.control.services.intenthandlers.EmailClientsIntentHandler;

import unnamed.EmailConfigActivity;
import unnamed.IntentLauncher;
import unnamed.StringRes;
import unnamed.ViewIds3;

/**
 * Asks for the password of the Exchange ActiveSync account whose username and domain the policy
 * or the enrollment gives. CertManager starts it when the email client is available and
 * credentials are required; the new password goes back to EmailClientsIntentHandler as the
 * Exchange workflow.
 */
public class EmailChangePasswordActivity extends EmailConfigActivity {

    @Override
    protected void handleIntent(Intent intent) {
        setHeaderText(getString(StringRes.enter_email_password));
        usernameField.setEnabled(false);
        domainField.setEnabled(false);
        if (domainField.getText().length() == 0) {
            domainField.setVisibility(View.GONE);
        }
        EditText passwordField = (EditText) findViewById(ViewIds3.txt_chage_password_field);
        passwordField.setText("");
        passwordField.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onAcceptSecondary() {
        Intent callbackIntent = new Intent(getApplicationContext(), EmailClientsIntentHandler.class);
        callbackIntent.putExtra("EXTRA_MAIL_CONFIG_WORKFLOW", "EXCHANGE");
        callbackIntent.setAction("EMAIL_CREDS_CONFIGURED");
        IntentLauncher.startServiceSafely(getApplication(), callbackIntent);
    }
}
