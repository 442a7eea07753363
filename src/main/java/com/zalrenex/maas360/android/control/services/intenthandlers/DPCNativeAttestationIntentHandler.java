/*
 * Drives native DPC attestation through delayed, self-addressed retries. A boot broadcast
 * schedules the start action after 900000 ms (15 minutes), and a connectivity broadcast schedules
 * it after 120000 ms (2 minutes) when a network is active. When the start action comes back to
 * this service, it hands the intent to DpcAttestationService if a network is active and drops the
 * connectivity subscription. Otherwise it subscribes to connectivity changes so the next change
 * schedules another try. The boot subscription exists only between onInitialize and
 * onUninitialize, and the validation action is forwarded straight to the attestation service.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.EnrollmentHelper;
import unnamed.ActionBuilder;
import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DeviceUtils;
import unnamed.DpcAttestationService;
import unnamed.IntentHandler;
import unnamed.SubscriberBroadcastReceiver;
import unnamed.Logger3;
import unnamed.RetryAction;
import unnamed.RetryConfig;
import unnamed.DeviceUtils;

/**
 * Intent Handler for handling intents specific to Native DPC feature. 
 */
public class DPCNativeAttestationIntentHandler extends AgentIntentService {
    
    /**
     * Tag for logger
     */
    private static final String logTag = DPCNativeAttestationIntentHandler.class.getSimpleName();

    public DPCNativeAttestationIntentHandler() {
        // The base service receives AgentState.ACTIVE along with the service name.
        super("DPCNativeAttestationIntentHandler", AgentState.ACTIVE);
        Logger3.debug(logTag, "DPCNativeAttestationIntentHandler intent handler");
    }

    @Override
    protected void onInitialize() {
        Logger3.debug(logTag, "DPCNativeAttestationIntentHandler initialize");
        // Subscribing here is what lets the boot branch in handleIntent ever run.
        SubscriberBroadcastReceiver.addSubscriber(Intent.ACTION_BOOT_COMPLETED, DPCNativeAttestationIntentHandler.class);
    }

    @Override
    protected void onUninitialize() {
        Logger3.debug(logTag, "DPCNativeAttestationIntentHandler uninitialize");
        SubscriberBroadcastReceiver.removeSubscriber(Intent.ACTION_BOOT_COMPLETED, DPCNativeAttestationIntentHandler.class);
    }

    @Override
    protected void onAppReset() {
    }

    @Override
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        
        // Needed because a switch on a null String throws NullPointerException.
        if(action == null) {
            Logger3.info(logTag, "Skipping as there is no action");
            return;
        }
        
        Logger3.info(logTag, "Received Action : ", action);
        
        // Work goes on only while enrollment is pending or the device is device or profile owner;
        // every other action is dropped here.
        if (!EnrollmentHelper.isEnrollmentPending() && !DeviceUtils.isDeviceOrProfileOwner()) {
            Logger3.info(logTag, "Skipping action: ", action, " as device doesn't support Native DPC");
            return;
        }
        
        // Obtained before the switch even for the two scheduling cases that do not use it.
        IntentHandler sendAttestRequestService = DpcAttestationService.getInstance();
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
                // 900000 ms is 15 minutes after boot.
                scheduleAttestation(900000);
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                // Reached only while handleConnectivityChange has left this class subscribed to
                // connectivity broadcasts.
                scheduleDelayedAttestation();
                break;
            // This is the action that scheduleAttestation's retry delivers back to this class.
            case "dpc.native.attestation.startAttestationProcess":
                handleConnectivityChange(sendAttestRequestService, intent);
                break;
            case "dpc.native.attestation.validateAttestationResponse":
                sendAttestRequestService.validateIntent(intent);
                break;
        }
    }

    /**
     * Triggers the attestation process if network is available. If network is not available,
     * then subscribes to network connectivity changes so that it retries attestation when
     * connectivity is back.
     * 
     * @param sendAttestationRequest {@link IntentHandler} implementation class of the send Attestation
     * request.
     * @param intent Action which triggered this method
     */
    private void handleConnectivityChange(IntentHandler sendAttestationRequest, Intent intent) {
        if (EnrollmentHelper.hasActiveNetwork()) {
            sendAttestationRequest.handleIntent(intent);
            // Removed after handing off so that later connectivity changes do not schedule another
            // attestation.
            SubscriberBroadcastReceiver.removeSubscriber(ConnectivityManager.CONNECTIVITY_ACTION,
                    DPCNativeAttestationIntentHandler.class);
        } else {
            // With no network, nothing is sent; the next connectivity broadcast reaches the
            // CONNECTIVITY_ACTION case above and reschedules.
            SubscriberBroadcastReceiver.addSubscriber(ConnectivityManager.CONNECTIVITY_ACTION,
                    DPCNativeAttestationIntentHandler.class);
        }
    }
    
    private void scheduleDelayedAttestation() {
        // Without an active network nothing is scheduled, but the subscription stays, so a later
        // connectivity broadcast tries again.
        if (EnrollmentHelper.hasActiveNetwork()) {
            scheduleAttestation(120000);
        }
    }
    
    /**
     * The delay is in milliseconds and is widened to long for the interval; for example 120000
     * gives a two-minute wait before the start action arrives.
     */
    private void scheduleAttestation(int delay) {
        Logger3.info(logTag, "Will start with attestation after a delay of ", String.valueOf(delay),
                " ms");
        ControlApplication ctrlApp = ControlApplication.getInstance();
        RetryConfig action = new ActionBuilder()
                .withAction("dpc.native.attestation.startAttestationProcess")
                .withServiceClass(DPCNativeAttestationIntentHandler.class)
                .withInterval((long) delay)
                .build();
        RetryAction retryAction = new RetryAction(action, ctrlApp, null);
        retryAction.execute();
    }
}
