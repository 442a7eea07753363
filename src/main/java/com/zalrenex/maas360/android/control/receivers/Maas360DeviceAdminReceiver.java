/*
 * Device admin receiver that reacts to the admin lifecycle callbacks. Enabling hands the intent to
 * DeviceUtils.handleElmEnrollment. Disabling starts ControlAgentIntentHandler with the
 * admin-disabled action. The disable-request and password callbacks rebroadcast the intent to
 * subscribers. onReceive also watches for login-account changes and, when the app is device owner,
 * starts a timer evaluation through ActionIntentHandler.
 */
package com.zalrenex.maas360.android.control.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;

import unnamed.DeviceUtils;
import unnamed.Logger3;

/**
 * Receives event messages from maas360 device admin which is active.
 */
public class Maas360DeviceAdminReceiver extends DeviceAdminReceiver {


    private static final String tag =
                    Maas360DeviceAdminReceiver.class.getSimpleName();

    @Override
    public void onEnabled(Context context, Intent intent) {
        Logger3.info(tag, "Device admin enabled");
        DeviceUtils.handleElmEnrollment(intent, 1);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        Logger3.info(tag, "Device admin disabled");
        Intent intent1 = new Intent(context, ControlAgentIntentHandler.class);
        // The service intent reuses the framework's admin-disabled action string, so
        // ControlAgentIntentHandler receives it under that action.
        intent1.setAction(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);
        context.startService(intent1);
        DeviceUtils.broadcastIntentToSubscribers(context, intent);
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        DeviceUtils.broadcastIntentToSubscribers(context, intent);
        ControlApplication controlApplication = (ControlApplication) context
                .getApplicationContext();
        // The framework shows the returned registry summary to the user as the warning when they
        // ask to deactivate this admin.
        return controlApplication.getDeviceRegistry().getSummary();
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        DeviceUtils.broadcastIntentToSubscribers(context, intent);
    }

    @Override
    public void onPasswordExpiring(Context context, Intent intent) {
        DeviceUtils.broadcastIntentToSubscribers(context, intent);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive must run first, because it routes the standard device-admin actions to
        // onEnabled, onDisabled and the other callbacks above. The account check below only adds
        // to that.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Logger3.info(tag, "Received action : ",action);
        // Because of short-circuit evaluation, isDeviceOwner is consulted only when the action is
        // LOGIN_ACCOUNTS_CHANGED.
        if ("android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(action) && DeviceUtils.isDeviceOwner()) {
            triggerTimerEvaluation();
        }
    }
    private void triggerTimerEvaluation() {
        Intent intent = new Intent("TIMER_EVALUATION_INTENT");
        intent.setClass(ControlApplication.getInstance(),
                ActionIntentHandler.class);
        ControlApplication.getInstance().startService(intent);

    }
}
