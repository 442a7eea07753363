/*
 * Broadcast receiver that logs the incoming action and hands the whole intent, unchanged, to
 * BroadcastEventHandler.sendBroadcastEvent together with the fixed source string
 * "actionPackageEventReceiver".
 */
package com.zalrenex.maas360.android.control.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.services.intenthandlers.BroadcastEventHandler;

import unnamed.Logger3;

public class ActionPackageEventReceiver extends BroadcastReceiver {
    private static final String tag = ActionPackageEventReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger3.info(tag,"Received intent : ",intent.getAction());
        BroadcastEventHandler.sendBroadcastEvent(context, intent, "actionPackageEventReceiver");
    }
}
