/*
 * Closes the credentials screen when cancel is tapped; nothing typed is sent anywhere.
 */
package com.zalrenex.maas360.android.control.ui;

import android.view.View;

class ObraLixVpnCredsActivityForWork$2 implements View.OnClickListener {

	final ObraLixVpnCredsActivityForWork activity;

	ObraLixVpnCredsActivityForWork$2(final ObraLixVpnCredsActivityForWork obraLixVpnConfigActivity) {
		super();
		this.activity = obraLixVpnConfigActivity;
	}

	@Override
	public void onClick(final View view) {
		this.activity.finish();
	}
}
