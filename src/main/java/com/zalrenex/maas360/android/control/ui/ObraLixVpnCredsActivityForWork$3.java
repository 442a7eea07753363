/*
 * Validates the credentials form when save is tapped and calls canFinish only if every check
 * passes.
 */
package com.zalrenex.maas360.android.control.ui;

import android.view.View;

import unnamed.StringResources4;

class ObraLixVpnCredsActivityForWork$3 implements View.OnClickListener {

	final ObraLixVpnCredsActivityForWork activity;

	ObraLixVpnCredsActivityForWork$3(final ObraLixVpnCredsActivityForWork obraLixVpnConfigActivity) {
		super();
		this.activity = obraLixVpnConfigActivity;
	}

	@Override
	public void onClick(final View view) {
		// The checks run in a fixed order and stop at the first failure, so an empty password is
		// reported even when the username is also empty.
		if (this.activity.passwordView.getText().toString().equals("")) {
			this.activity.showErrorDialog(StringResources4.enter_valid_password);
		} else if (this.activity.userNameView.getText().toString().equals("")) {
			this.activity.showErrorDialog(StringResources4.enter_valid_username);
		} else if (!this.activity.application.getStateStore().isNetworkAvailable()) {
			this.activity.showErrorDialog(StringResources4.connection_not_available);
		} else {
			this.activity.canFinish();
		}
	}
}
