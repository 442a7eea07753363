/*
 * OK handler for the market-disabled dialog: it dismisses the AlertDialog passed to its
 * constructor, which is the dialog the button belongs to, and ignores the button index.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

class RemoteControlLaunchActivity$3 implements DialogInterface.OnClickListener {

	final RemoteControlLaunchActivity activity;
	final AlertDialog dialog;

	RemoteControlLaunchActivity$3(final RemoteControlLaunchActivity remoteControlLaunchActivity, final AlertDialog dialog) {
		super();
		this.activity = remoteControlLaunchActivity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int n) {
		this.dialog.dismiss();
	}
}
