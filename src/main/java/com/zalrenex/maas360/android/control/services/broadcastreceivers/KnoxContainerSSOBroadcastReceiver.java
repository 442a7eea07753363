/*
 * Tracks single sign-on setup for containers this agent owns. On setup success it records a
 * preference flag and tells KnoxContainerIntentHandler that configuration is complete; on
 * disconnect it clears the flag and cancels the SSO alarm. Broadcasts are ignored unless the agent
 * is registered and ContainerManagerHelper owns the container id.
 */
package com.zalrenex.maas360.android.control.services.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.knox.KnoxSSOManager;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;

import unnamed.ContainerManagerHelper;
import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.Logger3;

public class KnoxContainerSSOBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = KnoxContainerSSOBroadcastReceiver.class
            .getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            String action = intent.getAction();
            Logger3.info(TAG, "Received intent : ", action);

            if (!isAgentRegistered()) {
                Logger3.info(TAG,
                        "Agent is not registered, so ignoring intent");
            } else {
                // A missing id reads as -1; unlike KnoxContainerBroadcastReceiver there is no
                // fallback to a stored container id or in-progress exemption, so only the
                // ownership check decides.
                int containerId = intent.getIntExtra("containerid", -1);
                if (!ContainerManagerHelper.getInstance().ownsContainer(
                        containerId)) {
                    Logger3.info(TAG,
                            "Container is not created by MaaS agent ignoring intent : ",
                            action);

                } else {
                    ControlApplication controlApplication = ControlApplication
                            .getInstance();
                    if ("sso.enterprise.container.setup.success"
                            .equals(action)) {

                        // The flag is saved before the handler is started, so it is already true
                        // when the configurationComplete command is sent.
                        DeviceUtils.saveBooleanPreference(
                                "knox.sso.isKnoxSSOConfigured",
                                true);

                        Intent i = new Intent(controlApplication,
                                KnoxContainerIntentHandler.class);
                        i.setAction("knox.sso.configurationComplete");
                        IntentLauncher
                                .startServiceSafely(controlApplication, i);

                    } else if ("sso.enterprise.container.disconnected"
                            .equals(action)) {
                        // Disconnect only clears the flag and the alarm, with no command sent to
                        // the handler; other actions from owned containers do nothing.
                        DeviceUtils
                        .saveBooleanPreference(
                                "knox.sso.isKnoxSSOConfigured",
                                false);
                        
                        new KnoxSSOManager().cancelSSOAlarm();
                        
                    }
                }
            }
        }
    }

    /**
     * Same registration check as KnoxContainerBroadcastReceiver, through the application's status
     * service.
     */
    private boolean isAgentRegistered() {
        return ControlApplication.getInstance().getStatusService()
                .isRegistered();
    }
}
