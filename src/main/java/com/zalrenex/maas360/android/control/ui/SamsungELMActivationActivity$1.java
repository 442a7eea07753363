/*
 * Handles messages posted to the application's primary handler while the license screen is open. A
 * message whose what is 1 carries a Boolean: false broadcasts elmActivation.elmActivated addressed
 * to ControlAgentIntentHandler through DeviceUtils, and either value then closes the activity.
 * Other message codes are ignored.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;

import unnamed.DeviceUtils;

class SamsungELMActivationActivity$1 extends Handler {

	final SamsungELMActivationActivity activity;

	SamsungELMActivationActivity$1(final SamsungELMActivationActivity samsungELMActivationActivity) {
		super();
		this.activity = samsungELMActivationActivity;
	}

	@Override
	public void handleMessage(final Message message) {
		switch (message.what) {
		case 1: {
			if (!(Boolean) message.obj) {
				final Intent intent = new Intent("elmActivation.elmActivated");
				intent.setComponent(new ComponentName(this.activity.application,
						ControlAgentIntentHandler.class));
				DeviceUtils.broadcastIntentToSubscribers(
						this.activity.application, intent);
			}
			this.activity.finish();
		}
		}
		
	}
}
