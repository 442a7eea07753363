/*
 * Asks for a device name and stores it under bulk.enrollment.customDisplayName, then finishes with
 * RESULT_OK. Save stores the typed text; Back derives a name instead. onResume registers a UI
 * handler on the application that is bound to this instance.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.regex.Pattern;

import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.StringResources4;
import unnamed.ViewIds3;

public class PromptDeviceNameActivity extends ControlBaseActivity {
	static final String logTag10 = PromptDeviceNameActivity.class.getSimpleName();

	TextView deviceNameView;

	private Button saveButton;
	
	private Button sendLogsButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addLayout(LayoutIds.prompt_device_name_activity);
		setActionBarVisible(false);
		setHeaderText(getString(StringResources4.device_name));
		
		findViewById(ViewIds3.header_view).setVisibility(View.INVISIBLE);
		findViewById(ViewIds3.enrollment_maas_logo_image_view).setVisibility(View.VISIBLE);

		deviceNameView = (TextView)findViewById(ViewIds3.txt_prompt_device_name);

		saveButton = (Button)findViewById(ViewIds3.btn_save_device_name);
		
		sendLogsButton = (Button)findViewById(ViewIds3.send_logs);

		// Stores the field's text without validation, so an empty field saves an empty string.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
						InputMethodManager.HIDE_NOT_ALWAYS);

				ControlApplication.getInstance().getAccountService().getPreferenceStore().
					updateString("bulk.enrollment.customDisplayName", deviceNameView.getText().toString());
				
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		
		sendLogsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkEmailSetup(PromptDeviceNameActivity.this);
			}
		});
	}
	
	/**
	 * Back does not cancel: it always saves a derived name and returns RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		onAcceptSecondary();
	}

	private void onAcceptSecondary() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
				InputMethodManager.HIDE_NOT_ALWAYS);
		
		String devicename = null;
		String primaryaccountname = DeviceUtils.getGoogleAccountName();
		
		Logger3.info(logTag10, "Primary google account ",primaryaccountname);
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		if(!TextUtils.isEmpty(primaryaccountname)&&emailPattern.matcher(primaryaccountname).matches()) {
			devicename = primaryaccountname.split("@")[0];
		}		

		ControlApplication.getInstance().getAccountService().getPreferenceStore().
			updateString("bulk.enrollment.customDisplayName", TextUtils.isEmpty(devicename)?DeviceUtils.getCsn():devicename);

		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new handler is registered on each resume, so the application always holds one bound to
		// the current instance.
		uiHandler = new PromptDeviceNameActivity$PromptDeviceNameUIHandler(this);
		((ControlApplication)getApplication()).setUiHandler(uiHandler);
	}


}
