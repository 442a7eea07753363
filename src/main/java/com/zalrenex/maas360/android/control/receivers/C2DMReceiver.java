/*
 * Handles C2DM broadcasts. Every intent is first passed to the subscriber chain. A RECEIVE message
 * is then retargeted at ActionIntentHandler as a push-notification intent of type TYPE_C2DM and
 * started as a service.
 */
package com.zalrenex.maas360.android.control.receivers;

import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;

import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.SubscriberBroadcastReceiver;

public class C2DMReceiver extends SubscriberBroadcastReceiver {

    public static final String tag = C2DMReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger3.info(tag,"C2DM : Google server is talking to the device: ", intent.getAction());

        //Let other subscribers get the event.
        dispatchIntent(context, intent);


        // dispatchIntent runs before this same intent object has its action, target class and
        // extras overwritten below.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {

            intent.setAction("RECEIVED_PUSH_NOTIFICATION_INTENT");

            intent.setClass(ControlApplication.getInstance().getApplicationContext(),
                    ActionIntentHandler.class);
            intent.putExtra("PUSH_NOTIFICATION_TYPE",
                    "TYPE_C2DM");

            IntentLauncher.startServiceSafely(
                    ControlApplication.getInstance(), intent);
        }
    }

}
