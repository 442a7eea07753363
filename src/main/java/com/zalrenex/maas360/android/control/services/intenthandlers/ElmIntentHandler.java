/*
 * Handles actions for ELM, a feature gated by isElmSafeDevice, by routing them to the
 * ServiceListener that ControlApplication returns from getComplianceService. Each intent first
 * passes two guards: the device must report ELM support and that service must exist, otherwise the
 * intent is logged and dropped. onInitialize subscribes to three control broadcasts and
 * onUninitialize removes the same three, so the two lists must be kept in step. Results of a key
 * update reach the service only while getElmState reports REQUESTING_ELM_KEY, so key broadcasts
 * that arrive in any other state are ignored.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.SamsungELMActivationActivity;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DeviceUtils;
import unnamed.ElmKeyState;
import unnamed.Logger3;
import unnamed.ServiceListener;
import unnamed.SubscriberBroadcastReceiver;

/**
 * ELM related intent handler
 *
 * 
 */
public class ElmIntentHandler extends AgentIntentService {

    private static final String TAG = DeviceUtils.getSimpleClassName(ElmIntentHandler.class);

    public ElmIntentHandler() {
        // The no-argument constructor uses AgentState.NONE, and the two-argument constructor lets
        // a subclass choose its own name and state.
        this("ElmIntentHandler", AgentState.NONE);
        Logger3.debug(TAG, "ElmIntentHandler constructor");
    }

    public ElmIntentHandler(String name, AgentState state) {
        super(name, state);
    }

    @Override
    protected void onInitialize() {
        Logger3.debug(TAG, "Initializing ELM intent handler");
        // These are the three actions added here; onUninitialize must remove exactly the same set.
        SubscriberBroadcastReceiver.addSubscriber("com.zalrenex.maas360.control.KEYS_UPDATED_SUCCESSFUL",
                ElmIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber("com.zalrenex.maas360.control.KEYS_UPDATE_FAILED", ElmIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber("com.zalrenex.maas360.control.DEVICE_ACTIVATED", ElmIntentHandler.class);
    }

    @Override
    protected void onUninitialize() {
        Logger3.debug(TAG, "Uninitializing ELM intent handler");
        SubscriberBroadcastReceiver.removeSubscriber("com.zalrenex.maas360.control.KEYS_UPDATED_SUCCESSFUL",
                ElmIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber("com.zalrenex.maas360.control.KEYS_UPDATE_FAILED", ElmIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber("com.zalrenex.maas360.control.DEVICE_ACTIVATED", ElmIntentHandler.class);
    }

    @Override
    protected void onAppReset() {
    }

    @Override
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        ControlApplication controlApp = ControlApplication.getInstance();
        Logger3.info(TAG, "Received Actoin : ", action);

        // The device-support check runs before the service lookup, so unsupported devices never
        // touch the compliance service.
        if (!controlApp.isElmSafeDevice()) {
            Logger3.info(TAG, "Device doesn't support ELM, skipping intent : ", action);
            return;
        }

        ServiceListener complianceService = controlApp.getComplianceService();
        if (complianceService == null) {
            Logger3.info(TAG, "ELM manager service is null, skipping intent : ", action);
            return;
        }
        
        if ("ACTIVATE_ELM".equals(action)) {
            complianceService.activateElm(false, false);
        } else if ("com.zalrenex.maas360.control.DEVICE_ACTIVATED".equals(action)) {
            // DEVICE_ACTIVATED opens SamsungELMActivationActivity with its start action; the
            // new-task flag is needed because the application context is not an activity.
            Intent startIntent = new Intent(controlApp, SamsungELMActivationActivity.class);
            startIntent.setAction("elmActivation.startELMActivation");
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            controlApp.startActivity(startIntent);
        } else if ("ELM_ACTIVATION_RESULT".equals(action)) {
            // The whole result intent is passed through for the service to read.
            complianceService.onActivationResult(intent);
        } else if ("com.zalrenex.maas360.control.KEYS_UPDATED_SUCCESSFUL".equals(action)) {
            ElmKeyState elmKeyState = controlApp.getElmState();
            // Calling equals on the constant returns false for a null state, so a missing state is
            // treated the same as any state other than REQUESTING_ELM_KEY.
            if (ElmKeyState.REQUESTING_ELM_KEY.equals(elmKeyState)) {
                complianceService.onLicenseKeysReceived();
            }
        } else if ("com.zalrenex.maas360.control.KEYS_UPDATE_FAILED".equals(action)) {
            ElmKeyState elmKeyState = controlApp.getElmState();
            if (ElmKeyState.REQUESTING_ELM_KEY.equals(elmKeyState)) {
                complianceService.onKeyRequestFailed();
            }
        } else if ("REQUEST_KEYS".equals(action)) {
            complianceService.requestElmKey();
        } else if ("elmActivation.PROMPT_ELM_LICENSE".equals(action)) {
            String licenseKey = intent.getStringExtra("elmActivation.ELM_LICENSE_KEY");
            // A null key, including a missing extra, is logged and never passed to
            // promptEnterpriseLicense.
            if (licenseKey == null) {
                Logger3.info(TAG, "ELM License key is null, so not prompting license");
            } else {
                complianceService.promptEnterpriseLicense(licenseKey, false);
            }
        }
    }
}
