package com.zalrenex.maas360.android.control.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.R;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;

import unnamed.IntentLauncher;

/**
 * Screen for entering the F5 Edge Client work VPN password. It is the Pulse Secure screen with the
 * F5 header; the user name comes in and the credentials go out under "userName", as the F5
 * profile handler reads them.
 */
public class F5VpnCredsActivityForWork extends ObraLixVpnCredsActivityForWork {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState == null && !getIntent().hasExtra("username")) {
			getIntent().putExtra("username", getIntent().getStringExtra("userName"));
		}
		super.onCreate(savedInstanceState);
		setHeaderText(getString(R.string.f5_credentials_header));
	}

	@Override
	protected void canFinish() {
		Intent intent = new Intent(this, ActionIntentHandler.class);
		intent.setAction("F5_EDGE_CLIENT_FOR_WORK_CONFIGURE");
		intent.putExtra("userName", userNameView.getText().toString());
		intent.putExtra("userPassword", passwordView.getText().toString());
		IntentLauncher.startServiceSafely(this, intent);
		finish();
	}
}
