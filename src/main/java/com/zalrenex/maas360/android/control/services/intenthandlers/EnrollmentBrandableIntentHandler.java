/*
 * Starts a branding download through the auth service when it receives
 * branding.startEnrollmentBrandableItems, passing the InstanceCentralUrl and CorporateId extras.
 * Any other action is only logged, and the handler requires only the AgentState.NONE state.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.Logger3;

/**
 * Enrollment Brandable related requests received are handled by this
 *
 *
 */
public class EnrollmentBrandableIntentHandler extends AgentIntentService {

    private static final String TAG = EnrollmentBrandableIntentHandler.class.getSimpleName();

    public EnrollmentBrandableIntentHandler() {
        // NONE is the agent state given to the base service, while most other handlers in this
        // package pass ACTIVE or SECURE_DB_READY.
        super("Enrollment Brandable", AgentState.NONE);
    }
    
    @Override
    protected void onInitialize() {
    }

    @Override
    protected void onUninitialize() {
    }

    @Override
    protected void onAppReset() {
    }

    @Override
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        ControlApplication controlApp = ControlApplication.getInstance();
        Logger3.info(TAG, "Received Action : ", action);
        
        if ("branding.startEnrollmentBrandableItems".equals(action)) {
            // getStringExtra returns null for an absent extra, and both values are passed to
            // startBrandableDownload without a check.
            String instanceCentralUrl = intent.getStringExtra("InstanceCentralUrl");
            String corporateID = intent.getStringExtra("CorporateId");
            controlApp.getAuthService().startBrandableDownload(instanceCentralUrl, corporateID);
        }
    }
}
