/*
 * Watchdog device admin receiver gated by the device admin policy from the registry's primary
 * state. If that policy exists and enableWatchDogDeviceAdmin is false, every intent is ignored.
 * Otherwise a disable request gets a warning message placed in the result extras, and every other
 * action is dispatched to subscribers.
 */
package com.zalrenex.maas360.android.control.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.DeviceStatus;
import unnamed.DeviceUtils;
import unnamed.Logger3;
import unnamed.DevicePolicies;
import unnamed.StringResources4;
import unnamed.SubscriberBroadcastReceiver;

public class Maas360WatchDogDeviceAdminReceiver extends
        SubscriberBroadcastReceiver {

    public static final String tag = DeviceUtils
            .getSimpleClassName(Maas360WatchDogDeviceAdminReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger3.debug(tag, new String[]{intent.getAction()});        
        ControlApplication application = (ControlApplication) context
                .getApplicationContext();
        DevicePolicies policySet = application
                .getDeviceRegistry().getPrimaryState();

        // A missing policy set or admin policy counts as enabled, so processing continues.
        if (policySet != null) {
            DeviceStatus deviceAdminPolicy = policySet
                    .getDeviceAdminPolicy();

            if (deviceAdminPolicy != null) {
                if (!deviceAdminPolicy.enableWatchDogDeviceAdmin) {
                    Logger3.info(tag, new String[]{"Disabled by policy"});
                    return;
                }
            }
        }

        if (intent.getAction().equals(
                DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)) {
            // The default warning is the msg_on_remove_mdm_def resource formatted with the app
            // name. A non-empty policy disableWarningMessage replaces it below.
            String disableWarningMessage = String.format(application.getString(StringResources4.msg_on_remove_mdm_def), application.getString(StringResources4.app_name));
            
            if (policySet != null) {
                DeviceStatus deviceAdminPolicy = policySet
                        .getDeviceAdminPolicy();
                if (deviceAdminPolicy != null) {
                    if (DeviceUtils
                            .isNotEmpty(deviceAdminPolicy.disableWarningMessage)) {
                        disableWarningMessage = deviceAdminPolicy.disableWarningMessage;
                    }
                }
            }

            if (disableWarningMessage != null) {
                // getResultExtras(true) creates the result bundle if none exists. The framework
                // reads the DISABLE_WARNING entry from that bundle to warn the user before
                // deactivation.
                getResultExtras(true).putCharSequence(
                        "android.app.extra.DISABLE_WARNING",
                        disableWarningMessage);
            }
        } else {
            dispatchIntent(context, intent);
        }
    }
}
