/*
 * Starts the migration when the kiosk_disabled broadcast arrives, which KioskModeReceiver sends
 * after a successful kiosk deactivation; the request passes SamsungMigration.isUserInitiated() and
 * true. Other actions are ignored.
 */
package com.zalrenex.maas360.android.control.services.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger3;
import unnamed.SamsungMigration;

public class KioskMigrationReceiver extends BroadcastReceiver {

    private static final String TAG = KioskMigrationReceiver.class
            .getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent
                .getAction()
                .equals("com.zalrenex.maas360.android.control.services.broadcastreceivers.kiosk_disabled")) {
            Logger3.info(TAG, "starting migration");
            SamsungMigration.requestMigration(
                    SamsungMigration.isUserInitiated(), true);
        } 

    }

}
