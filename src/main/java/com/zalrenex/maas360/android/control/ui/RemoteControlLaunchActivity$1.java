/*
 * Continue button: opens the catalog entry, download or store page for the remote control app
 * through startRemoteControlApp, then closes this screen.
 */
package com.zalrenex.maas360.android.control.ui;

import android.view.View;

class RemoteControlLaunchActivity$1 implements View.OnClickListener {

	final RemoteControlLaunchActivity activity;

	RemoteControlLaunchActivity$1(final RemoteControlLaunchActivity remoteControlLaunchActivity) {
		super();
		this.activity = remoteControlLaunchActivity;
	}

	@Override
	public void onClick(final View view) {
		this.activity.startRemoteControlApp();
		this.activity.finish();
	}
}
