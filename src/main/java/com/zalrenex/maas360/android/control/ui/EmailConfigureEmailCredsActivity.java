package com.zalrenex.maas360.android.control.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalrenex.maas360.android.control.services.intenthandlers.EmailClientsIntentHandler;

import unnamed.EmailConfigActivity;
import unnamed.IntentLauncher;
import unnamed.StringResources4;
import unnamed.ViewIds3;

/**
 * The corporate email credential screen for the Exchange ActiveSync account. CertManager starts it
 * when the credentials are missing, with CREDS_TO_USE telling which credentials the policy wants;
 * the saved values go back to EmailClientsIntentHandler as the Exchange workflow.
 */
public class EmailConfigureEmailCredsActivity extends EmailConfigActivity {

    @Override
    protected void handleIntent(Intent intent) {
        setHeaderText(getString(StringResources4.enter_corporate_credentials));
        String credentialToUse = intent.getStringExtra("CREDS_TO_USE");
        // The user enters the whole account when prompted; otherwise the stored username and
        // domain are shown and only the password is asked for.
        if ("PROMPT_USER_FOR_EMAIL_CRED".equals(credentialToUse)) {
            usernameField.setEnabled(true);
            domainField.setEnabled(true);
        } else {
            usernameField.setEnabled(false);
            domainField.setEnabled(false);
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
