/*
 * Forwards each change of the show-password check box to setPasswordVisible, so checking it shows
 * the password text and unchecking masks it again.
 */
package com.zalrenex.maas360.android.control.ui;

import android.widget.CompoundButton;

class ObraLixVpnCredsActivityForWork$1 implements CompoundButton.OnCheckedChangeListener {

	final ObraLixVpnCredsActivityForWork activity;

	ObraLixVpnCredsActivityForWork$1(final ObraLixVpnCredsActivityForWork obraLixVpnConfigActivity) {
		super();
		this.activity = obraLixVpnConfigActivity;
	}

	@Override
	public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
		this.activity.setPasswordVisible(b);
	}
}
