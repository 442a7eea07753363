/*
 * Receiver that starts a new thread running EmailRetryBroadcastReceiver$1 only for the SCHEDULE
 * action, so retry scheduling happens off the thread calling onReceive. Any other action, or none,
 * is only logged.
 */
package com.zalrenex.maas360.android.control.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger3;

public class EmailRetryBroadcastReceiver extends BroadcastReceiver {

    public static final String tag = EmailRetryBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null action is logged as "None" instead of putting null into the log array.
        Logger3.debug(tag, new String[]{"Received action:", (intent.getAction() == null ? "None" : intent.getAction())});

        if (intent.getAction() != null) {
            if ("com.zalrenex.maas360.android.control.receivers.EmailRetryBroadcastReceiver.SCHEDULE".equals(intent.getAction())) {
                Thread scheduleAccount = new Thread(new EmailRetryBroadcastReceiver$1(this, context));
                scheduleAccount.start();
            }
        }
    }
}
