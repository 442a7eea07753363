package com.zalrenex.maas360.android.control.receivers;

import android.content.Context;
import android.content.Intent;

import unnamed.DeviceUtils;
import unnamed.Logger3;
import unnamed.SubscriberBroadcastReceiver;

/**
 * Receiver for listening to basic phone related events. Basically it acts as
 * transmitter for the intents caught.
 *
 */
public class PhoneStateReceiver extends SubscriberBroadcastReceiver {
    private static final String tag = DeviceUtils.getSimpleClassName(PhoneStateReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger3.info(tag, "Received ", intent.getAction());
        dispatchIntent(context, intent);
    }

}
