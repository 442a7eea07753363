/*
 * Shows a message naming this app and, when onClick receives the accept view, opens the system
 * uninstall prompt for this app's own package; every click closes the screen.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import unnamed.ControlBaseActivity;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.StringResources4;
import unnamed.ViewIds3;

/**
 * Prompt user to uninstall personal version of AndroidForWork application
 *
 */
public class DPCUninstallPersonalAppActivity extends ControlBaseActivity implements View.OnClickListener{
	private static final String TAG = DPCUninstallPersonalAppActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.dpc_personal_cleanup);
		final TextView messageTextView = (TextView) findViewById(ViewIds3.text_data);
		// The localized message's format placeholder is filled with the app's name.
		String message = String.format(getString(StringResources4.afw_uninstall_personal_message),
								getString(StringResources4.app_name));
		messageTextView.setText(message);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == ViewIds3.accept){

	        // ACTION_DELETE with a package: URI asks the system to show its uninstall confirmation
	        // for that package, and NEW_TASK lets that prompt start in its own task.
	        Intent promptUninstall = new Intent(Intent.ACTION_DELETE);
	        promptUninstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        promptUninstall.setData(Uri.parse("package:" + getPackageName()));
			startActivity(promptUninstall);
			Logger3.info(TAG, "Prompted user to uninstall application");
		}
		// Runs for any clicked view, so declining also closes the screen.
		finish();		
	}
}
