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
 * This class displays the corporate email credential information screen for Generic email.
 */
public class GenericEmailConfigureEmailCredsActivity extends EmailConfigActivity {

    /**
     * Sets up the credential screen from the CREDS_TO_USE extra. Domain is hidden on every path;
     * username is hidden only for PROMPT_USER_FOR_EMAIL_CRED and shown for any other non-null
     * value.
     */
    @Override
    protected void handleIntent(Intent intent) {
        setHeaderText(getString(StringResources4.enter_corporate_credentials));
        domainField.setVisibility(View.GONE);
        String credentialToUse = intent.getStringExtra("CREDS_TO_USE");
        // With no extra, username visibility is left as the layout or base class set it.
        if(credentialToUse != null) {
            if("PROMPT_USER_FOR_EMAIL_CRED".equals(credentialToUse)) {
                usernameField.setVisibility(View.GONE);
                domainField.setVisibility(View.GONE);
            }else {
                usernameField.setVisibility(View.VISIBLE);
            }
        }else {
            domainField.setVisibility(View.GONE);
        }
        /**
         * Password field will be always shown.
         */
        EditText passwordField = (EditText) findViewById(ViewIds3.txt_chage_password_field);
        // Clearing first means a reopened screen never shows a password typed earlier.
        passwordField.setText("");
        passwordField.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onAcceptSecondary() {
        Intent callbackIntent = new Intent(getApplicationContext(), EmailClientsIntentHandler.class);
        /**
         * This is being set so that the intent handler knows that this is intent is coming for
         * generic workflow.
         */
        callbackIntent.putExtra("EXTRA_MAIL_CONFIG_WORKFLOW", "GENERIC");
        
        // The handler service tells this callback apart by this action together with the workflow
        // extra above.
        callbackIntent.setAction("EMAIL_CREDS_CONFIGURED");
        IntentLauncher.startServiceSafely(getApplication(),callbackIntent);
    }
}
