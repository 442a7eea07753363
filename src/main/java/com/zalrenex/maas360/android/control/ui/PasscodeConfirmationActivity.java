/*
 * Shows a yes/no passcode confirmation screen with the action bar and root layout hidden. Both
 * buttons only call finish without setting a result, so a caller waiting for a result gets
 * RESULT_CANCELED either way.
 */
package com.zalrenex.maas360.android.control.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import unnamed.ControlBaseActivity;
import unnamed.LayoutIds;
import unnamed.StringResources4;
import unnamed.ViewIds3;

public class PasscodeConfirmationActivity extends ControlBaseActivity {

	Button yesButton;
	Button noButton;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addLayout(LayoutIds.passcode_confirmation_activity);
		setHeaderText(getString(StringResources4.passcode_confirmation_header));
		setActionBarVisible(false);

		View rootLinearLayout = findViewById(ViewIds3.root_linear_layout);
		rootLinearLayout.setVisibility(View.GONE);
		
		yesButton = (Button)findViewById(ViewIds3.btn_passcode_yes);
		noButton = (Button)findViewById(ViewIds3.btn_passcode_no);
		
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				finish();
			}
		});
		
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
