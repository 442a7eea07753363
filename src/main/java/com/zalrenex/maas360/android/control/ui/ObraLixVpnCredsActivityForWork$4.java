/*
 * Dismisses the error dialog built by showErrorDialog when its OK button is pressed; the index of
 * the pressed button is ignored.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.DialogInterface;

class ObraLixVpnCredsActivityForWork$4 implements DialogInterface.OnClickListener {

	final ObraLixVpnCredsActivityForWork activity;

	ObraLixVpnCredsActivityForWork$4(final ObraLixVpnCredsActivityForWork obraLixVpnConfigActivity) {
		super();
		this.activity = obraLixVpnConfigActivity;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int n) {
		dialogInterface.dismiss();
	}
}
