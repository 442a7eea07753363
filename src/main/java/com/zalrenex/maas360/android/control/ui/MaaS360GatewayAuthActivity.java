/*
 * Collects gateway credentials by filling the inherited AuthenticateActivity settings from intent
 * extras before the base onCreate runs. Entered credentials are handed to GatewayConnectionManager
 * along with the gateway GUID and requesting package, both read from the same intent. Cancelling,
 * or losing window focus before OK or cancel was pressed, broadcasts a CANCELLED state for that
 * gateway and package.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo.GatewayState;

import unnamed.AuthenticateActivity;
import unnamed.GatewayConnectionManager;
import unnamed.StringRes;

/**
 * Prompts the user for gateway credentials
 */
public class MaaS360GatewayAuthActivity extends AuthenticateActivity {    

    
    /**
     * Both come from the launching intent and identify the gateway and calling app in every call
     * to GatewayConnectionManager.
     */
    private String gatewayGuid;
    private String appPackageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        this.gatewayGuid = intent.getStringExtra("GATEWAY_GUID_EXTRA");
        this.appPackageName = intent.getStringExtra("APP_PACKAGE_NAME_EXTRA");
        // Defaults apply when an extra is absent: email hidden but read-only, username and domain
        // shown, credential caching off.
        this.emailVisible = intent.getBooleanExtra("SHOW_EMAIL_FIELD", false);
        this.usernameVisible = intent.getBooleanExtra("SHOW_USERNAME_FIELD", true);
        this.domainVisible = intent.getBooleanExtra("SHOW_DOMAIN_FIELD", true);
        this.emailReadOnly = intent.getBooleanExtra("DISABLE_EMAIL_FIELD", true);
        this.emailText = intent.getStringExtra("EMAIL_TO_PREPOPULATE");
        this.usernameText = intent.getStringExtra("USERNAME_TO_PREPOPULATE");
        this.domainText = intent.getStringExtra("DOMAIN_TO_PREPOPULATE");
        this.cacheCredentialsByDefault = intent.getBooleanExtra("CACHE_CREDENTIALS_ENABLED", false);
        this.cacheCredentialsHidden = intent.getBooleanExtra("CACHE_CREDENTIALS_ALWAYS_ENABLED", false);
        this.promptText = getString(StringRes.enter_meg_credentials);
        
        // NOTE_TEXT holds a string resource id; a value of 0, a negative value or a missing extra
        // leaves no note.
        if(intent.getIntExtra("NOTE_TEXT", 0) > 0) {
            this.noteText = getString(intent.getIntExtra("NOTE_TEXT", 0));
        } else {
            this.noteText = null;
        }
        
        // Called last so the base class sees every field set above.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCredentialsEntered(String email, String username, String password, boolean cacheCredentials) {
        GatewayConnectionManager.getInstance().authenticate(this.gatewayGuid, email, username, password, this.appPackageName, cacheCredentials);
    }

    @Override
    public void onCancelled() {
        GatewayConnectionManager.getInstance().sendStatusBroadcast(GatewayState.CANCELLED, this.gatewayGuid, this.appPackageName, false, false);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus counts as a cancel only when neither OK nor cancel was pressed.
        if(!hasFocus && !okPressed && !cancelled) {
            onCancelled();
        }
    }
    
}
