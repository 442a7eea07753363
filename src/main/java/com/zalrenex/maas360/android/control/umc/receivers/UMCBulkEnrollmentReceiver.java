/*
 * Listens for a broadcast and acts only when its action is the Knox LAUNCH_APP action. In that
 * case it forwards the broadcast's extras to UMCBulkEnrollmentIntentHalndler by starting it as a
 * service with action umc.bulkEnrollment.saveData; other actions are only logged.
 */
package com.zalrenex.maas360.android.control.umc.receivers;

import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.UMCBulkEnrollmentIntentHalndler;

import unnamed.Logger3;
import unnamed.SubscriberBroadcastReceiver;

public class UMCBulkEnrollmentReceiver extends SubscriberBroadcastReceiver {

    private static final String logTag = UMCBulkEnrollmentReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Logger3.info(logTag, "Received action : ", action);
        ControlApplication controlApplication = ControlApplication.getInstance();
        if ("com.sec.enterprise.knox.intent.action.LAUNCH_APP".equals(action)) {
            Intent umcIntent = new Intent();
            umcIntent.setAction("umc.bulkEnrollment.saveData");
            umcIntent.setClass(controlApplication, UMCBulkEnrollmentIntentHalndler.class);
            // Copies all extras of the received intent, so the handler service sees the same data
            // the broadcast carried.
            umcIntent.putExtras(intent);
            controlApplication.startService(umcIntent);
        }
    }

}
