/*
 * Handles two DPC actions for a service gated on AgentState.SECURE_DB_READY. The email action
 * hands the user certificate, looked up by alias, to the sync scheduler's ActiveSync handling. The
 * VPN action stops the alert service. Both are skipped unless enrollment is pending or app setup
 * is done, and a missing action is logged as an error.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;

import unnamed.EnrollmentHelper;
import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.CorporatePolicy;
import unnamed.DevicePolicies;
import unnamed.DeviceUtils;
import unnamed.Logger3;

/**
 * Intent handler for dpc secure db broadcasts. 
 */
public class DPCNativeSecureDBIntentHandler extends AgentIntentService {
    
    /**
     * Tag for logger
     */
    private static final String logTag = DPCNativeSecureDBIntentHandler.class.getSimpleName();

    public DPCNativeSecureDBIntentHandler() {
        // SECURE_DB_READY is passed as the base service's AgentState, unlike the ACTIVE and NONE
        // used by the sibling handlers.
        super("DPCNativeSecureDBIntentHandler", AgentState.SECURE_DB_READY);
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

        // Returns before the guard, so no enrollment state is read for an intent without action.
        if (action == null) {
            Logger3.error(logTag, "Received intent without any action:" + intent);
            return;
        } else {
            Logger3.info(logTag, "Received intent : ", action);

            // Proceeds when either enrollment is pending or app setup is done; both false ends the
            // intent here.
            if (!EnrollmentHelper.isEnrollmentPending() && !EnrollmentHelper.isAppSetupDone()) {
                Logger3.info(logTag, "Skipping action: " + action
                        + " as device doesn't support Native DPC and Avenger");
                return;
            }
        }

        ControlApplication ctrlApp = ControlApplication.getInstance();
        if ("com.zalrenex.maas360.android.dpc.configureEmail".equals(action)) {
            // The certificate may be null when any lookup step finds nothing; handleActiveSync
            // receives it as is.
            ctrlApp.getSyncScheduler().handleActiveSync(true, getUserCert(ctrlApp));
        } else if ("com.zalrenex.maas360.android.dpc.enforceVPN".equals(action)) {
            ctrlApp.getAlertService().stop();
        }
    }

    /**
     * Walks primary device state, then Android Work policy, then the ActiveSync config display
     * name, then the certificate store; a null state, a null policy or a null name leaves the
     * result null.
     */
    private UserCert getUserCert(ControlApplication ctrlApp) {
        UserCert userCert = null;
        DevicePolicies policies = ctrlApp.getDeviceRegistry().getPrimaryState();
        
        CorporatePolicy awPolicy = null;
        if (policies != null) {
            awPolicy = policies.getAndroidWorkPolicy();
        }
        
        String certId = null;
        if (awPolicy != null) {
            // The display name doubles as the certificate alias in the store lookup below.
            certId = awPolicy.getActiveSyncConfig().displayName;
        } 
        if(certId != null) {
            userCert = ctrlApp.getDataStore().getUserCertStore().getCertByAlias(certId);
        }   
        return userCert;
    }
}
