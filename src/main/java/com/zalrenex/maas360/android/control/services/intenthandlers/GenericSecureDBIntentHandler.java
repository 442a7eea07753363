/*
 * Dispatches actions that require the SECURE_DB_READY agent state, mostly to two services: user
 * custom attributes and certificates. Both service instances are obtained before the dispatch, for
 * every action that is not null. Workplace signing-cert download goes to the control service, and
 * the chat account sync goes to a static AppCommandSender call. An unknown action is logged as an
 * error.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.AppCommandSender;
import unnamed.CertsServiceImpl;
import unnamed.Logger3;
import unnamed.UserCustomAttributesService;

/**
 * Handler for generic requests which need the secure DB to be ready
 *
 *
 */
public class GenericSecureDBIntentHandler extends AgentIntentService {
    private static final String TAG = GenericSecureDBIntentHandler.class.getSimpleName();
    
    public GenericSecureDBIntentHandler() {
        super(GenericSecureDBIntentHandler.class.getSimpleName(), AgentState.SECURE_DB_READY);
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
        // A null action is rejected before either service instance is fetched.
        if (action == null) {
            Logger3.error(TAG, "Received intent without any action");
            return;
        }
        Logger3.info(TAG, "Received intent : ", action);
        
        // Both services are fetched whichever action arrived, so the lookups run even for actions
        // that use neither one.
        UserCustomAttributesService userAtttributeService = UserCustomAttributesService.getExistingInstance();
        CertsServiceImpl certsService = CertsServiceImpl.requireInstance();
        
        if ("FETCH_USER_CUSTOM_ATTRIBUTES".equals(action)) {
            userAtttributeService.fetchUserCustomAttributes(intent);
        } else if ("GET_ID_CERT_WS_INTENT".equals(action)) {
            certsService.enqueueCertRequest();
        } else if ("CERT_ID_RECEIVED_ACTION_INTENT".equals(action)) {
            // The certificate-data and cert-change actions pass the whole intent to the
            // certificate service for it to read.
            certsService.fetchCertData(intent);
        } else if ("PERSONA_IDCERTS_DOWNLOAD_INTENT".equals(action)) {
            certsService.downloadPersonaIdCert(false);
        } else if ("CERT_CHANGE_INTENT".equals(action)) {
            certsService.onUserCertUpdated(intent);
        } else if ("DELETE_ALL_USER_CUSTOM_ATTRIBUTES".equals(action)) {
            userAtttributeService.reloadSettings();
        } else if ("DOWNLOAD_WORKPLACE_APP_SIGNING_CERT".equals(action)) {
            ControlApplication.getInstance().getControlService().downloadSigningCert();
        } else if ("GET_WORKPLACE_ACCOUNT_INFO_FROM_CHAT".equals(action)) {
            // The chat account sync is a static call that uses no service instance.
            AppCommandSender.syncChatWorkplaceAccount();
        } else {
            // Unlike the other handlers in this package, an unknown action here is logged as an
            // error instead of being ignored.
            Logger3.error(TAG, "Received Unknown Action ", action);
        }
    }
}
