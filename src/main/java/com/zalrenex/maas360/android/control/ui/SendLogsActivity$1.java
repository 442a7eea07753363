/*
 * Finishes the logs activity when a logs.sendLogsComplete broadcast arrives; a null intent or any
 * other action is ignored.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SendLogsActivity$1 extends BroadcastReceiver {

	final SendLogsActivity activity;

	SendLogsActivity$1(final SendLogsActivity logsActivity) {
		super();
		this.activity = logsActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent != null
				&& "logs.sendLogsComplete".equals(intent.getAction())) {
			this.activity.finish();
		}
	}
}
