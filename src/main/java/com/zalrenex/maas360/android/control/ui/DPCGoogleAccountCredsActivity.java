/*
 * Asks for the password of the email account taken from stored preferences and hands off to work
 * profile setup. The continue button checks that a password was typed and shows an error dialog if
 * not. On success it stores the password, starts DPCConfigureWorkProfileActivity, sets the
 * enrollment state to 17 and finishes. The checkbox toggles whether the password is shown in plain
 * text.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.StringResources4;
import unnamed.ViewIds3;

/**
 * Gathers the email password used to configure the Google account
 * and then starts work profile configuration.
 */
public class DPCGoogleAccountCredsActivity extends ControlBaseActivity {
    static String TAG = DPCGoogleAccountCredsActivity.class.getSimpleName();
    ControlApplication app = ControlApplication.getInstance();
    private EditText emailField;
    EditText passwordField;
    private CheckBox showPasswordCheckBox;
    private Button continueButton;

    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dpc_google_account_creds);
        emailField = (EditText)findViewById(ViewIds3.txt_email_id);        
        passwordField = (EditText)findViewById(ViewIds3.txt_password);
        showPasswordCheckBox = (CheckBox)findViewById(ViewIds3.chk_box_show_password_change);
        continueButton = (Button)findViewById(ViewIds3.btn_continue);
        
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPasswordVisible(isChecked);
            }
        });
        
        continueButton.setOnClickListener(new View.OnClickListener() {
        
            @Override
            public void onClick(View v) {
                // Nothing is saved or started without a password, and after dismissing the error
                // the user stays on this screen.
                if(onAcceptSecondary()){
                    // The password is stored as typed, without trimming.
                    DeviceUtils.saveStringPreference(
                            "dpc.activesync.emailPassword",
                            passwordField.getText().toString());
                    Intent deviceInitiatedActivityIntent = new Intent(app, DPCConfigureWorkProfileActivity.class);
                    
                    startActivity(deviceInitiatedActivityIntent);
                    
                    Logger3.info(TAG, "Changing enrollment state to 17");
                    // State 17 is set only after the work profile screen has been started, and it
                    // is the same value the Google user check sets when an account exists.
                    app.getSyncScheduler().setEnrollmentState("17");

                    finish();
                }
            }
        });
        
        // The email field is only prefilled from the stored address; this class never reads its
        // value back.
        emailField.setText(DeviceUtils.getStringPreference("EmailAddress"));
    }

    /**
     * Returns false and shows a dialog when the password is empty; input of spaces only counts as
     * present because TextUtils.isEmpty checks length alone.
     */
    final boolean onAcceptSecondary() {
		boolean canAccept = true;

		if (TextUtils.isEmpty(passwordField.getText())) {
			showErrorMessage(getString(StringResources4.enter_valid_password));
			canAccept = false;
		} 
		return canAccept;
	}

	@Override
	public void showErrorMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The neutral OK button only dismisses the dialog, so the activity stays where it was.
		builder.setMessage(message).setNeutralButton(StringResources4.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).show();
	}    

    private void setPasswordVisible(boolean visible) {
        if (passwordField != null) {
            // Combines TYPE_CLASS_TEXT with either the visible or the masked password variation,
            // then puts the cursor at the end, so a password of 8 characters gets setSelection(8).
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
                    (visible?InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:InputType.TYPE_TEXT_VARIATION_PASSWORD));
            int length = passwordField.getText().length();
            passwordField.setSelection(length);
        }
    }

   
}
