/*
 * Receives intents and maps each of four certificate-download actions to the matching download
 * call on the shared CertPinningManager2 singleton. It registers for no broadcasts itself, and its
 * initialize, uninitialize and reset hooks only log or do nothing, so all of its work happens in
 * handleIntent.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.CertPinningManager2;
import unnamed.DeviceUtils;
import unnamed.Logger3;

public class CertPinningIntentHandler extends AgentIntentService{

    private static final String TAG = DeviceUtils.getSimpleClassName(CertPinningIntentHandler.class);
    
    public CertPinningIntentHandler() {
        // Passes AgentState.ACTIVE to the base service, the same state that ContainerIntentHandler
        // passes.
        super("Certpinning Service", AgentState.ACTIVE);
        Logger3.debug(TAG, "Cert pinning intent handler");
    }

    @Override
    protected void onInitialize() {
        Logger3.debug(TAG, "Initializing Cert pinning intent handler");
    }

    @Override
    protected void onUninitialize() {
        Logger3.debug(TAG, "Initializing Cert pinning intent handler");
    }
    
    @Override
    protected void onAppReset() {
        
    }

    @Override
    protected void handleIntent(Intent intent) {
        
        String action = intent.getAction();
        Logger3.info(TAG, "Received Intent ", action);
        // Each literal is compared against the action, so a null action or any unrecognised action
        // matches no branch and is dropped after being logged.
        if ("GATEWAY_PINNING_CERTIFICATE_DOWNLOAD_INTENT".equals(action)) {
            CertPinningManager2.getInstance().downloadGatewayCertificates();
        } else if("WORKPLACE_APPS_PINNING_CERTIFICATE_DOWNLOAD_INTENT".equals(action)) {
            CertPinningManager2.getInstance().downloadWorkplaceAppsCertificates();
        } else if("MAAS_PINNING_CERTIFICATE_DOWNLOAD_INTENT".equals(action)) {
            // This is the only download call that takes an argument, and it passes false.
            CertPinningManager2.getInstance().downloadMaasCertificates(false);
        } else if("EMAIL_PINNING_CERTIFICATE_DOWNLOAD_INTENT".equals(action)) {
            CertPinningManager2.getInstance().downloadEmailCertificates();
        }
    }

}
