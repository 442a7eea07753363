package com.zalrenex.maas360.android.control.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.R;
import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;

import unnamed.IntentLauncher;

/**
 * Screen for entering the Aruba VIA credentials of one profile. The profile comes in as
 * "ARUBA_CONFIG"; the Aruba connector sends groupPassword as the user and proxyPassword as the
 * password, so the entered values go there before the profile is handed to ARUBA_VIA_CONFIGURE.
 */
public class ArubaViaCredActivity extends ObraLixVpnCredsActivityForWork {

	private Maas360VpnConfig config;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		config = getIntent().getParcelableExtra("ARUBA_CONFIG");
		if (savedInstanceState == null && !getIntent().hasExtra("username") && config != null) {
			getIntent().putExtra("username", config.groupPassword);
		}
		super.onCreate(savedInstanceState);
		setHeaderText(getString(R.string.aruba_via_credentials_header));
	}

	@Override
	protected void canFinish() {
		if (config != null) {
			config.groupPassword = userNameView.getText().toString();
			config.proxyPassword = passwordView.getText().toString();
			Intent intent = new Intent(this, ActionIntentHandler.class);
			intent.setAction("ARUBA_VIA_CONFIGURE");
			intent.putExtra("ARUBA_CONFIG", config);
			IntentLauncher.startServiceSafely(this, intent);
		}
		finish();
	}
}
