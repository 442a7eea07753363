/*
 * Collects a username and password and sends them to ActionIntentHandler as a configure request.
 * onCreate resolves the username and wires the show-password box and the cancel and save buttons
 * to listener classes that call back into this activity. The save listener validates the input and
 * reports errors through showErrorDialog, then calls canFinish, which sends both values and closes
 * the screen. The resolved username survives recreation through onSaveInstanceState.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;

import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.LayoutIds;
import unnamed.PreferenceStore2;
import unnamed.StringResources4;
import unnamed.ViewIds3;

public class ObraLixVpnCredsActivityForWork extends ControlBaseActivity {
	
	protected EditText passwordView;
	protected TextView userNameView;
	protected CheckBox showPasswordCheckBox;
	protected Button saveButton;
	protected Button cancelButton;
	protected String username;
	/**
	 * Last dialog opened by showErrorDialog, kept so onDestroy can dismiss it; each new dialog
	 * replaces the reference.
	 */
	private Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Saved state wins over the intent, so after recreation the already-resolved name is
		// reused and passes through the placeholder checks unchanged.
		if (savedInstanceState != null) {
			username  = savedInstanceState.getString("username");
		} else {
			username = getIntent().getStringExtra("username");
		}
		addLayout(LayoutIds.configure_pulse_secure_client_creds_layout);
		setActionBarVisible(false);
		findViewById(ViewIds3.enrollment_maas_logo_image_view)
				.setVisibility(View.VISIBLE);
		setHeaderText(getString(StringResources4.pulse_secure_credentials_header));
		passwordView = (EditText)findViewById(ViewIds3.txt_chage_password_field);
		userNameView = (TextView) findViewById(ViewIds3.txt_user_name);
		
		PreferenceStore2 preferences = ControlApplication.getInstance().getAccountService().getPreferenceStore();
		
		// "%email%" stands for the account's e-mail address; a missing or undefined name falls back to the device user
		if (!TextUtils.isEmpty(username) && username.equalsIgnoreCase("%email%")) {
			username = preferences.getString("EmailAddress"); 
		} else if (TextUtils.isEmpty(username) || username.equalsIgnoreCase("undefined")) {
			username = DeviceUtils.getUsername();
		}
		
		userNameView.setText(username);
		showPasswordCheckBox = (CheckBox) findViewById(ViewIds3.chk_box_show_password_change);
		showPasswordCheckBox.setOnCheckedChangeListener(new ObraLixVpnCredsActivityForWork$1(this));
		
		cancelButton = (Button) findViewById(ViewIds3.btn_cancel);
		cancelButton.setOnClickListener(new ObraLixVpnCredsActivityForWork$2(this));
		
		saveButton = (Button) findViewById(ViewIds3.btn_save_config);
		saveButton.setOnClickListener(new ObraLixVpnCredsActivityForWork$3(this));
	}	
	
	/**
	 * Rebuilds the input type as plain or masked text, then moves the cursor after the last
	 * character, e.g. to 8 for an 8-character password. Does nothing until onCreate has set
	 * passwordView.
	 */
	void setPasswordVisible(boolean visible) {
		if (passwordView != null) {
			int inputType = InputType.TYPE_CLASS_TEXT
					| (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							: InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordView.setInputType(inputType);
			int position = passwordView.getText().length();
			passwordView.setSelection(position);
		}
	}
	
	/**
	 * Takes a string resource id and shows it in a titled dialog built on this activity, with an
	 * OK button that only dismisses it.
	 */
	void showErrorDialog(int message) {
		new AlertDialog.Builder(getApplicationContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringResources4.information);
		builder.setMessage(message);
		builder.setPositiveButton(StringResources4.ok,
				new ObraLixVpnCredsActivityForWork$4(this));
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Reads both values from the views at tap time and starts ActionIntentHandler through
	 * IntentLauncher.startServiceSafely; the screen closes right after, without waiting for a
	 * result.
	 */
	protected void canFinish() {
		String username = userNameView.getText().toString();
		String userPassword = passwordView.getText().toString();

		Intent intent = new Intent(this, ActionIntentHandler.class);
		intent.setAction("PULSE_SECURE_CLIENT_FOR_WORK_CONFIGURE");
		intent.putExtra("username", username); 
		intent.putExtra("userPassword", userPassword); 
		IntentLauncher.startServiceSafely(this, intent);
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("username", username);
	}

}
