package com.zalrenex.maas360.android.control.receivers;

import android.content.Context;
import android.content.Intent;

import unnamed.SubscriberBroadcastReceiver;

/**
 * Receiver for extracting broadcast intents coming from UMS.
 * Mainly config updates.
 */
public class UMSReceiver extends SubscriberBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        dispatchIntent(context, intent);
    }
}
