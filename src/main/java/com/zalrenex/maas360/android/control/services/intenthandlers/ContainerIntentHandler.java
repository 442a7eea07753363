/*
 * Re-evaluates policy when a new-policy broadcast arrives and starts a selective wipe when a
 * wrong-PIN wipe intent arrives. onInitialize subscribes this class to the new-policy action
 * through SubscriberBroadcastReceiver, and onUninitialize removes that subscription. onAppReset
 * reuses the uninitialize path, so the subscription stays dropped until onInitialize runs again.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DeviceUtils;
import unnamed.LifecycleListener;
import unnamed.Logger3;
import unnamed.SubscriberBroadcastReceiver;

public class ContainerIntentHandler extends AgentIntentService {
    private static final String TAG = DeviceUtils.getSimpleClassName(ContainerIntentHandler.class);

    public ContainerIntentHandler() {
        super("Container Service", AgentState.ACTIVE);
        Logger3.debug(TAG, "Notification intent handler");
    }

    @Override
    protected void onInitialize() {
        // Only the new-policy action is registered here, although handleIntent also responds to
        // the wrong-PIN wipe action.
        SubscriberBroadcastReceiver.addSubscriber("com.zalrenex.maas360.control.NEW_POLICY_AVAILABLE",
                ContainerIntentHandler.class);

    }

    @Override
    protected void onUninitialize() {
        SubscriberBroadcastReceiver.removeSubscriber("com.zalrenex.maas360.control.NEW_POLICY_AVAILABLE",
                ContainerIntentHandler.class);
    }

    @Override
    protected void onAppReset() {
        onUninitialize();
    }

    @Override
    protected void handleIntent(Intent intent) {
        Logger3.info(TAG, "Received intent:", intent.getAction());
        // The policy evaluator is fetched before the action is checked, so it is looked up even
        // when the wipe branch runs.
        LifecycleListener lifecycleManager = ControlApplication.getInstance().getPolicyEvaluator();
        if ("com.zalrenex.maas360.control.NEW_POLICY_AVAILABLE".equals(intent.getAction())) {
            lifecycleManager.evaluate();
        } else if ("com.zalrenex.maas360.WRONG_PIN_WIPE_INTENT".equals(intent.getAction())) {
            // Passes the WRONG_PIN reason so the wipe records why it was triggered; any other
            // action falls through both branches and is ignored.
            ControlApplication.getInstance().getControlService().selectiveWipe(true, true, SelectiveWipeReasons.WRONG_PIN);
        }
    }
}
