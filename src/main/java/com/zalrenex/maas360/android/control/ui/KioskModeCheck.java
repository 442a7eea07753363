/*
 * Reports to its caller, through a result code and without UI, whether kiosk mode can be treated
 * as disabled, then closes at once.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.Activity;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;

import unnamed.KioskPolicy;
import unnamed.DeviceUtils;
import unnamed.KioskHomeManager;
import unnamed.Logger3;

public class KioskModeCheck extends Activity {

    private static String TAG = DeviceUtils.getSimpleClassName(KioskModeCheck.class);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KioskHomeManager containerPolicy = ControlApplication.getInstance()
                .getContainerPolicy();
        KioskPolicy kioskPolicy = containerPolicy.getKioskPolicy();
        // An active registration status, a missing policy or a disabled policy all give result 6
        // with the disabled status uploaded.
        if (isRegistrationActive() || kioskPolicy ==null || !kioskPolicy.enabled) { //if no kiosk policy, send success
            setResult(6);
            containerPolicy.forceUploadDisabledStatus(false);
            Logger3.info(TAG, "Kiosk disabling success");
        } else {
            // With kiosk still enforced, a pending activation action also gives 6 and is marked
            // COMPLETE by its id; without one the result is 7.
            Action action = containerPolicy.getKioskActivationAction();
            if (action != null) {
                setResult(6);
                containerPolicy.forceUploadDisabledStatus(false);
                containerPolicy.updateDisableActionStatus("COMPLETE",action.getActionId());
                Logger3.info(TAG, "Disabled Kiosk mode action triggered");
            } else {
                Logger3.info(TAG, "Kiosk disabling failed");
                setResult(7);
            }
        }
        finish();
    }

    /**
     * True only for a non-empty status equal to "5", "6" or "7".
     */
    private boolean isRegistrationActive() {
        String status = ControlApplication.getInstance().getStatusService()
                .getRegistrationStatus();
        Logger3.debug(TAG, "Registration Status : ", status);
        return DeviceUtils.isNotEmpty(status) && (status.equals("7")
                || status.equals("6") || status.equals("5"));
    }
}
