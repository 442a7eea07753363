package com.zalrenex.maas360.android.control.ui;

import android.content.Intent;

import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;

import unnamed.IntentLauncher;

/**
 * Screen for entering the password of the device's F5 Edge Client profiles. The user name comes
 * in under "userName"; the credentials go to the F5 handler with F5_EDGE_CLIENT_CONFIGURE, which
 * reads "userName" and "userPassword".
 */
public class F5VpnCredsActivity extends F5VpnCredsActivityForWork {

	@Override
	protected void canFinish() {
		Intent intent = new Intent(this, ActionIntentHandler.class);
		intent.setAction("F5_EDGE_CLIENT_CONFIGURE");
		intent.putExtra("userName", userNameView.getText().toString());
		intent.putExtra("userPassword", passwordView.getText().toString());
		IntentLauncher.startServiceSafely(this, intent);
		finish();
	}
}
