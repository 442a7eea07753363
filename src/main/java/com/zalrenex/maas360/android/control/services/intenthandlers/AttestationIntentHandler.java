/*
 * Forwards attestation start and blob-result intents to the AttestationListener returned by
 * ControlApplication.getCompanyPolicy(), after a check on activation and compliance state.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.AttestationListener;
import unnamed.DeviceUtils;
import unnamed.Logger3;

/**
 * Handles attestation intents.
 */
public class AttestationIntentHandler extends AgentIntentService{
    
    private static final String logTag = DeviceUtils.getSimpleClassName(AttestationIntentHandler.class);
    
    /**
     * The no-argument constructor fixes the name and AgentState.ACTIVE; the two-argument one lets
     * a caller choose both.
     */
    public AttestationIntentHandler() {
        this("AttestationIntentHandler",AgentState.ACTIVE); 
        Logger3.debug(logTag,"AttestationIntentHandler constructor");
    }

    public AttestationIntentHandler(String name, AgentState targetState) {
        super(name, targetState);        
    }
    
    @Override
    protected void onInitialize() {
        Logger3.debug(logTag,"Initializing Attestation intent handler");
    }

    @Override
    protected void onUninitialize() {
        Logger3.debug(logTag,"Uninitializing Attestation intent handler");  
    }

    @Override
    protected void onAppReset() {
    }

    @Override
    protected void handleIntent(Intent intent) {
        final String action = intent.getAction();
        ControlApplication app = ControlApplication.getInstance();
        
        Logger3.info(logTag, "Received Action : ",action);
        
        // The intent is skipped only when the app is not activated but is compliant. For example,
        // an activated app proceeds whatever its compliance, and an app that is neither activated
        // nor compliant also proceeds.
        if(!app.isActivated() && app.isCompliant()){
            Logger3.info(logTag, "Device doesn't support Attestation, skipping intent : ",action);    
        }else{
            
            AttestationListener attestService = app.getCompanyPolicy();
            // A null listener skips the intent, and actions other than the two known ones pass
            // every check and then do nothing.
            if(attestService == null){
                Logger3.info(logTag, "Attestation service is null, skipping intent : ",action);    
            } else{
                if ("ATTESTATION_START".equals(action)) {
                    attestService.startAttestation();
                }else if("ATTESTATION_VALIDATE_BLOB".equals(action)){
                    attestService.handleBlobResult(intent);
                }
            }
        }
    }   
}
