/*
 * Turns a license-status broadcast into an ELM_ACTIVATION_RESULT command for ElmIntentHandler,
 * with a user-facing text chosen by error code, and shows a matching toast. It handles one status
 * broadcast and then unregisters itself from the application context, so it has to be registered
 * again before it can handle another result.
 */
package com.zalrenex.maas360.android.control.services.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ElmIntentHandler;

import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.StringResources4;

/**
 * 
 * ELM Broadcast Receiver. Registered dynamically to capture both
 * activation/Validation result.
 */

public class ELMBroadCastReceiver extends BroadcastReceiver {
    private static final String TAG = ELMBroadCastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final ControlApplication controlApplication = ControlApplication
                .getInstance();
        // Any other action is ignored and leaves the receiver registered.
        String action = intent.getAction();
        Logger3.info(TAG, "Received Intent : ", action);
        if ("edm.intent.action.license.status".equals(action)) {
            // A missing error code reads as -1, which no case matches, so it is reported as a
            // generic activation failure.
            int errorCode = intent.getIntExtra(
                    "edm.intent.extra.license.errorcode", -1);
            Logger3.info(TAG, "Enterprise license error code : " + errorCode);
            Intent i = new Intent(controlApplication, ElmIntentHandler.class);
            i.setAction("ELM_ACTIVATION_RESULT");
            // Only code 0 sets ELM_ACTIVATION_STATUS to true; every other branch leaves that extra
            // out of the command.
            switch (errorCode) {
            case 0:
                i.putExtra("ELM_ACTIVATION_STATUS", true);
                i.putExtra(
                        "ELM_ACTIVATION_STATUS_TEXT",
                        controlApplication
                                .getString(StringResources4.elm_activated));
                // makeText with a resource id loads the string itself, the same text put in the
                // extra above.
                Toast.makeText(context, StringResources4.elm_activated,
                        Toast.LENGTH_SHORT).show();
                Logger3.info(TAG, "ELM Activated");
                break;
            // 501 and 502 share the network-error text; 201, 202 and 203 below share the
            // invalid-key text.
            case 501:
            case 502:
                i.putExtra(
                        "ELM_ACTIVATION_STATUS_TEXT",
                        controlApplication
                                .getString(StringResources4.elm_activation_failure_network_error));
                Toast.makeText(context,
                        StringResources4.elm_activation_failure_network_error,
                        Toast.LENGTH_SHORT).show();
                Logger3.warn(TAG,
                        "ELM Activation failed due to Network Disconnected");
                break;
            case 201:
            case 202:
            case 203:
                i.putExtra(
                        "ELM_ACTIVATION_STATUS_TEXT",
                        controlApplication
                                .getString(StringResources4.elm_activation_failure_invalid_license_key));
                Toast.makeText(context,
                        StringResources4.elm_activation_failure_invalid_license_key,
                        Toast.LENGTH_SHORT).show();
                Logger3.warn(TAG,
                        "ELM Activation failed due to Invalid License Key");
                break;

            case 601:
                // The stored agreement count gates a retry: below 3 (for example 2) the command
                // action becomes ACTIVATE_ELM with no text, asking the handler to start activation
                // again; at 3 or more the cancellation is reported with a toast. This receiver
                // only reads the count and never changes it.
                final int agreementCount = DeviceUtils.getIntPreference(
                        "elmAgreementCount");
                if (agreementCount < 3) {
                    i.setAction("ACTIVATE_ELM");
                    Logger3.info(TAG,
                            "ELM Cancelled : " + agreementCount);
                } else {
                    i.putExtra(
                            "ELM_ACTIVATION_STATUS_TEXT",
                            controlApplication
                                    .getString(StringResources4.elm_cancelled));
                    Toast.makeText(context, StringResources4.elm_cancelled,
                            Toast.LENGTH_SHORT).show();
                    Logger3.warn(TAG,
                            "ELM Rejected. Unenrolling device");
                }
                break;

            default:
                i.putExtra(
                        "ELM_ACTIVATION_STATUS_TEXT",
                        controlApplication
                                .getString(StringResources4.elm_activation_failure));
                Toast.makeText(context, StringResources4.elm_activation_failure,
                        Toast.LENGTH_SHORT).show();
                Logger3.warn(TAG, "ELM license validation failed : " + errorCode);
                break;
            }
            // The command is sent before unregistering, so a failure to unregister does not stop
            // the result from being delivered.
            IntentLauncher.startServiceSafely(controlApplication, i);
            try {
                // Unregistering from the application context ends the one-shot handling; the catch
                // logs failures such as the receiver not being registered there.
                controlApplication.unregisterReceiver(this);
            } catch (Exception e) {
                Logger3.error(TAG, e,
                        "Exception while unregistering ELM receiver");
            }
        }
    }
}
