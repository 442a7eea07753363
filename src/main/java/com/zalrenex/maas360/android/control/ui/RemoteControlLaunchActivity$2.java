/*
 * Cancel button: withdraws the notification, reports the declined install through
 * reportInstallCancelled, and closes this screen.
 */
package com.zalrenex.maas360.android.control.ui;

import android.view.View;

class RemoteControlLaunchActivity$2 implements View.OnClickListener {

	final RemoteControlLaunchActivity activity;

	RemoteControlLaunchActivity$2(final RemoteControlLaunchActivity remoteControlLaunchActivity) {
		super();
		this.activity = remoteControlLaunchActivity;
	}

	@Override
	public void onClick(final View view) {
		this.activity.showNotification();
		this.activity.reportInstallCancelled();
		this.activity.finish();
	}
}
