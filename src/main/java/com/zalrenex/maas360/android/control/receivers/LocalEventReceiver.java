/*
 * Subscriber receiver that logs each incoming action under the fixed tag "LocalEventReceiver" and
 * forwards the intent unchanged through dispatchIntent.
 */
package com.zalrenex.maas360.android.control.receivers;

import android.content.Context;
import android.content.Intent;

import unnamed.Logger3;
import unnamed.SubscriberBroadcastReceiver;

public class LocalEventReceiver extends SubscriberBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger3.info("LocalEventReceiver",
                "Received Intent : ", intent.getAction());
        dispatchIntent(context, intent);
    }
}
