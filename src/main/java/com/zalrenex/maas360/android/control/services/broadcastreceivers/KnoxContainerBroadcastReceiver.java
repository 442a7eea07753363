/*
 * Handles container lifecycle broadcasts for devices whose identity compares below the 2.0 SDK
 * version, forwarding each recognized event to KnoxContainerIntentHandler as a command intent. A
 * broadcast passes three gates in order: the agent must be registered, the version must be below
 * 2.0, and isContainerRelevant must accept the container id and action. Creation success, creation
 * failure, removal progress, removal and lock each map to one handler action; any other action
 * that passes the gates is dropped.
 */
package com.zalrenex.maas360.android.control.services.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;

import unnamed.ContainerManagerHelper;
import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.KnoxSdkVersion;
import unnamed.Logger3;

public class KnoxContainerBroadcastReceiver extends BroadcastReceiver {
    private static String TAG = KnoxContainerBroadcastReceiver.class
            .getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application instance is the context for every handler intent, not the receiver's own
        // context.
        final ControlApplication controlApplication = ControlApplication
                .getInstance();
        if (intent != null) {
            String action = intent.getAction();
            Logger3.info(TAG, "Received intent : ", action);
            // Registration is checked before the version; a compareVersions result of 0 or more,
            // meaning the identity is at or above 2.0, also ends handling here.
            if (!isAgentRegistered()) {
                Logger3.info(TAG,
                        "Agent is not registered, so ignoring intent");
            } else if (DeviceUtils.compareVersions(
                    controlApplication.getDeviceIdentity(),
                    KnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_2_0.version) >= 0) {
                Logger3.info(
                        TAG,
                        "Ignoring intent as this receiver captures intents only for Knox versions below 2.0");
            } else {

                // A missing container id reads as -1 and then has to pass isContainerRelevant like
                // any other id.
                int containerId = intent.getIntExtra("containerid", -1);

                if (!isContainerRelevant(action, containerId)) {
                    Logger3.info(TAG,
                            "Container is not created by MaaS agent ignoring intent : ",
                            action);
                } else {
                    // Both the non-active creation and setup-success actions count as success;
                    // only this branch passes the container id on to the handler.
                    if ("enterprise.container.created.nonactive"
                            .equals(action)
                            || "enterprise.container.setup.success"
                                    .equals(action)) {
                        Logger3.info(TAG, "Container creation success: "
                                + containerId);
                        // Each branch builds a fresh intent for the handler and starts it through
                        // IntentLauncher.startServiceSafely.
                        Intent i = new Intent(controlApplication,
                                KnoxContainerIntentHandler.class);
                        i.setAction("KNOX_CONTAINER_CREATION_RESULT");
                        i.putExtra("KNOX_CONTAINER_CREATION_STATUS", true);
                        i.putExtra("KNOX_CONTAINER_CREATION_CONTAINER_ID", containerId);

                        IntentLauncher.startServiceSafely(controlApplication, i);
                        Logger3.debug(TAG,
                                "Starting service to send container creation result");
                    }

                    else if ("enterprise.container.cancelled".equals(action)
                            || "enterprise.container.setup.failure"
                                    .equals(action)) {
                        // Failure sends status false without a container id.
                        Logger3.info(TAG, "Container creation failure : ",
                                action);
                        Intent i = new Intent(controlApplication,
                                KnoxContainerIntentHandler.class);
                        i.setAction("KNOX_CONTAINER_CREATION_RESULT");
                        i.putExtra("KNOX_CONTAINER_CREATION_STATUS", false);
                        IntentLauncher.startServiceSafely(controlApplication, i);
                        Logger3.debug(TAG,
                                "Starting service to send container creation result");
                    }

                    else if ("enterprise.container.remove.progress"
                            .equals(action)) {
                        // Removal progress, removal and lock send a bare action with no extras.
                        Logger3.info(TAG, "Started removing container : ",
                                action);
                        Intent i = new Intent(controlApplication,
                                KnoxContainerIntentHandler.class);
                        i.setAction("KNOX_CONTAINER_REMOVE_PROGRESS");
                        IntentLauncher.startServiceSafely(controlApplication, i);
                        Logger3.debug(TAG,
                                "Starting service to send container creation result");
                    }

                    else if ("enterprise.container.uninstalled".equals(action)) {
                        Logger3.info(TAG, "Successfully deleted container : ",
                                action);
                        Intent i = new Intent(controlApplication,
                                KnoxContainerIntentHandler.class);
                        i.setAction("KNOX_CONTAINER_REMOVAL_RESULT");
                        IntentLauncher.startServiceSafely(controlApplication, i);
                        Logger3.debug(TAG,
                                "Starting service to send container creation result");
                    } else if ("enterprise.container.locked".equals(action)) {
                        Logger3.info(TAG, "Container locked by admin : ",
                                action);
                        Intent i = new Intent(controlApplication,
                                KnoxContainerIntentHandler.class);
                        i.setAction("LOCK_CONTAINER_CALLBACK");
                        IntentLauncher.startServiceSafely(controlApplication, i);
                        Logger3.debug(TAG,
                                "Starting service to send container creation result");
                    }
                }
            }
        }
    }

    /**
     * Checks whether the intent concerns a container owned by this agent, or
     * is a cancel/removal action received while container creation is in
     * progress.
     */
    private boolean isContainerRelevant(String action, int containerId) {
        // The tests run in order: the helper's ownership check, equality with the id in the
        // knox.container.CONTAINER_ID preference, then the in-progress exemption. setup.failure is
        // not exempt, so a setup.failure for an unrecognized id 7 is dropped, while a cancelled
        // action for id 7 during creation passes.
        return ContainerManagerHelper.getInstance()
                .ownsContainer(containerId)
                || containerId == DeviceUtils
                        .getIntPreference("knox.container.CONTAINER_ID")
                || (("enterprise.container.cancelled"
                        .equals(action)
                        || "enterprise.container.uninstalled"
                                .equals(action)
                        || "enterprise.container.remove.progress"
                                .equals(action)) && isContainerCreationInProgress());
    }

    /**
     * Registration status comes from the application's status service, the same check the SSO
     * receiver makes.
     */
    private boolean isAgentRegistered() {
        return ControlApplication.getInstance().getStatusService()
                .isRegistered();
    }

    /**
     * Reads the knox.container.IS_CONTAINER_CREATION_IN_PROGRESS preference; only the three exempt
     * actions in isContainerRelevant consult it.
     */
    private boolean isContainerCreationInProgress() {
        return DeviceUtils
                .getBooleanPreference("knox.container.IS_CONTAINER_CREATION_IN_PROGRESS");
    }
}
