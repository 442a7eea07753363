/*
 * Saves bulk-enrollment data delivered by intent. handleIntent logs every action, and for
 * "umc.bulkEnrollment.saveData" it hands the intent's extras to the application's data policy. The
 * lifecycle hooks are empty.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.Logger3;

public class UMCBulkEnrollmentIntentHalndler extends AgentIntentService {

    private static final String TAG = UMCBulkEnrollmentIntentHalndler.class
            .getSimpleName();

    public UMCBulkEnrollmentIntentHalndler() {
        super("UMC Bulk Enrollement", AgentState.NONE);
    }

    /**
     * Lets a caller pick the service name and the agent state it registers with.
     */
    public UMCBulkEnrollmentIntentHalndler(String name, AgentState state) {
        super(name, state);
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
        Logger3.info(TAG, "Received Action : ", action);
        if ("umc.bulkEnrollment.saveData".equals(action)) {
            ControlApplication application = ControlApplication.getInstance();
            // The whole extras bundle is passed on, and Intent.getExtras returns null when the
            // sender attached none.
            application.getDataPolicy().saveBulkEnrollmentData(
                    intent.getExtras());
        }

    }

}
