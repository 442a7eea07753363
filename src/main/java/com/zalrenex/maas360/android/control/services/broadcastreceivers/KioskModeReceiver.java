/*
 * Reacts to kiosk-mode enable, disable and unexpected-behavior result broadcasts by updating
 * KioskHomeManager, obtained from the application's container policy. A successful disable records
 * COMPLETE against the stored activation action, may mark the kiosk deactivated, and broadcasts
 * kiosk_disabled, which KioskMigrationReceiver picks up.
 */
package com.zalrenex.maas360.android.control.services.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;

import unnamed.DeviceUtils;
import unnamed.KioskHomeManager;
import unnamed.Logger3;

public class KioskModeReceiver extends BroadcastReceiver {

    private static final String TAG = KioskModeReceiver.class.getSimpleName();
    /**
     * Read once when the receiver object is constructed, not on each broadcast.
     */
    private ControlApplication controlApplication = ControlApplication.getInstance();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A missing result reads as -2000, which counts as failure in both branches: the disable
        // branch records ERROR and the enable branch does nothing.
        final int errorCode = intent.getIntExtra("edm.intent.extra.kiosk.mode.result", -2000);
        String status = "";
        Logger3.info(TAG, "Received action : ",action, " error code : "+ errorCode);
        KioskHomeManager kioskHomeManager = controlApplication.getContainerPolicy();

        // Actions are compared ignoring case.
        if ("edm.intent.action.disable.kiosk.mode.result".equalsIgnoreCase(action)) {
            Action kioskActivationAction = kioskHomeManager.getKioskActivationAction();
            /*
             * Set success only in case of success code.
             * Else fail the action.
             */
            if (errorCode != 0) {
                status = "ERROR";
            } else {
                status =  "COMPLETE";
                checkAndUpdateDeactivationStatus(kioskHomeManager);
            }
            
            // forceUploadDisabledStatus still runs for both outcomes, whether or not an activation
            // action is stored.
            if (kioskActivationAction != null) {
                kioskHomeManager.updateDisableActionStatus(status, 
                        kioskActivationAction.getId());
            }
            kioskHomeManager.forceUploadDisabledStatus(false);
        } else if ("edm.intent.action.enable.kiosk.mode.result".equalsIgnoreCase(action)) {
            // Both 0 and -1 count as a successful enable.
            if (errorCode == 0 || errorCode == -1) {
                Logger3.info(TAG, "Kiosk mode enabled successfully");
                kioskHomeManager.startSendingKioskData(); 
            }
        } else if ("edm.intent.action.unexpected.kiosk.behavior".equalsIgnoreCase(action)) {
            Logger3.info(TAG, "Kiosk mode unexpected behavior");
        }
    }

    /**
     * Handles a successful kiosk mode deactivation and broadcasts that kiosk
     * mode was disabled.
     * @param kioskHomeManager
     */
    private void checkAndUpdateDeactivationStatus(KioskHomeManager kioskHomeManager) {
        // onKioskDeactivated runs only when the ADMIN_DSABLED_KIOSK preference is false and no
        // upload is pending; the kiosk_disabled broadcast is sent in every case.
        if (!DeviceUtils.getBooleanPreference("ADMIN_DSABLED_KIOSK")
                && !kioskHomeManager.uploadPending) {
            Logger3.info(TAG, "Kiosk application uninstalled.");
            kioskHomeManager.onKioskDeactivated();
        }
        Logger3.info(TAG, "Kiosk mode disabled successfully");
        Intent kioskDisabledIntent = new Intent("com.zalrenex.maas360.android.control.services.broadcastreceivers.kiosk_disabled");
        controlApplication.sendBroadcast(kioskDisabledIntent);
    }
}
