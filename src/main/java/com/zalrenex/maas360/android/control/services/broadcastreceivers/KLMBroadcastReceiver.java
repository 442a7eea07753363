/*
 * Converts a license-status broadcast into a KNOX_LICENSE_KEY_VALIDATION_RESULT command for
 * KnoxContainerIntentHandler, attaching a result text chosen by error code and, for some codes,
 * showing a toast. Like the ELM receiver, it handles one matching broadcast and then unregisters
 * itself from the application context. Any other action is ignored and the receiver stays
 * registered.
 */
package com.zalrenex.maas360.android.control.services.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;

import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.StringResources4;

/**
 * Knox License Activation/Validation Result broadcast received. Registered
 * dynamically to receive license activation/Validation intent.
 */

public class KLMBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = KLMBroadcastReceiver.class
            .getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final ControlApplication controlApplication = ControlApplication
                .getInstance();
        String action = intent.getAction();
        Logger3.info(TAG, "Received Intent : ", action);
        if ("edm.intent.action.knox_license.status".equals(action)) {
            Intent i = new Intent(controlApplication, KnoxContainerIntentHandler.class);
            i.setAction("KNOX_LICENSE_KEY_VALIDATION_RESULT");

            // A missing error code reads as -1 and falls to the default branch.
            int errorCode = intent.getIntExtra(
                    "edm.intent.extra.knox_license.errorcode", -1);
            Logger3.info(TAG, "Knox license error code : " + errorCode);
            // Only code 0 sets KNOX_LICENSE_KEY_VALIDATION_STATUS to true; all other codes send
            // just the text, so the status extra is absent.
            switch (errorCode) {

            // Success shows no toast; only the cancel, license and network branches do.
            case 0:
                i.putExtra("VALIDATION_RESULT_TEXT",
                        controlApplication
                                .getString(StringResources4.klm_validated));
                i.putExtra("KNOX_LICENSE_KEY_VALIDATION_STATUS", true);
                Logger3.info(TAG, "Knox license validated");
                break;
            // 601 is reported as a cancellation with no retry, unlike the ELM receiver, which may
            // retry on the same code.
            case 601:
                i.putExtra("VALIDATION_RESULT_TEXT",
                        controlApplication
                                .getString(StringResources4.klm_cancelled));
                Toast.makeText(context, StringResources4.klm_cancelled,
                        Toast.LENGTH_SHORT).show();
                Logger3.info(TAG, "User disagrees Knox license");
                break;
            // Codes 201, 203 and 700 to 702 all map to the invalid-key text; 202 is not among them
            // and goes to the default branch.
            case 201:
            case 203:
            case 700:
            case 701:
            case 702:
                i.putExtra(
                        "VALIDATION_RESULT_TEXT",
                        controlApplication
                                .getString(StringResources4.klm_activation_failure_invalid_license_key));
                Toast.makeText(context,
                        StringResources4.klm_activation_failure_invalid_license_key,
                        Toast.LENGTH_SHORT).show();
                Logger3.warn(TAG,
                        "Knox license validation failed due to License issue : "
                                + errorCode);
                break;
            // 301, 401, 501 and 502 map to the network-error text.
            case 301:
            case 401:
            case 501:
            case 502:
                i.putExtra(
                        "VALIDATION_RESULT_TEXT",
                        controlApplication
                                .getString(StringResources4.klm_activation_failure_network_error));
                Toast.makeText(context,
                        StringResources4.klm_activation_failure_network_error,
                        Toast.LENGTH_SHORT).show();
                Logger3.warn(TAG,
                        "Knox license validation failed due to network issue : "
                                + errorCode);
                break;
            // Unlisted codes get the generic failure text with no toast shown.
            default:
                i.putExtra(
                        "VALIDATION_RESULT_TEXT",
                        controlApplication
                                .getString(StringResources4.klm_activation_failed));
                Logger3.warn(TAG,
                        "Knox license validation failed : " + errorCode);
                break;
            }
            // Sent before unregistering so the result reaches the handler even if unregistering
            // fails; the catch only logs.
            IntentLauncher.startServiceSafely(controlApplication, i);
            try {
                controlApplication.unregisterReceiver(this);
            } catch (Exception e) {
                Logger3.error(TAG, e,
                        "Exception while unregistering");
            }
        }
    }
}
