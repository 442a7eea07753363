/*
 * Routes email actions, which require the SECURE_DB_READY agent state, to methods on the
 * CertManager from requireInstance; some calls pass the whole intent through, and others take no
 * arguments or one flag. An intent with a null action is rejected before that lookup. The
 * policy-upgrade action instead reads whether the email policy is enforced and hands that value to
 * the control service. EmailConfigurationRetryHandler starts this service with
 * SECURE_EMAIL_CONFIGURATION_INTENT when it retries.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.ContainerContext;
import unnamed.CertManager;
import unnamed.Logger3;

/**
 * Handles email specific intents
 *
 * 
 */
public class EmailClientsIntentHandler extends AgentIntentService {
    
    private static final String TAG = EmailClientsIntentHandler.class.getSimpleName();

    public EmailClientsIntentHandler() {
        super("Email Configuration", AgentState.SECURE_DB_READY);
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
        // Rejecting a null action here means CertManager.requireInstance is never reached for such
        // intents.
        if (action == null) {
            Logger3.error(TAG, "Received intent without any action:" + intent);
            return;
        }
        Logger3.info(TAG, "Received intent : ", action);
        // The instance is fetched for every named action, including the policy-upgrade one that
        // does not use it.
        CertManager emailConfigService =
                CertManager.requireInstance();
        if ("SECURE_EMAIL_CONFIGURATION_INTENT".equals(action)) {
            emailConfigService.configureSecureEmail();
        } else if ("CHANGE_PASSWORD_INTENT".equals(action)) {
            emailConfigService.onAccountUpdate(intent);
        } else if ("EMAIL_CREDS_CONFIGURED".equals(action)) {
            emailConfigService.handleWorkflow(intent);
        } else if ("CONFIGURE_TOUCHDOWN_SMIME_INTENT".equals(action)) {
            emailConfigService.configureSmimeCert();
        } else if ("POSTPONE_NATIVE_EMAIL_OPERATION_INTENT".equals(action)) {
            emailConfigService.onPostponeTimer(intent);
        } else if ("CONFIGURE_NATIVE_EMAIL_ACCOUNT_INTENT".equals(action)) {
            emailConfigService.configureEmailAccount();
        } else if ("EMAIL_CLIENT_AVAILABLE_INTENT".equals(action)) {
            boolean promptForCredentials =
                    intent.getBooleanExtra("PROMPT_FOR_CREDENTIALS", false);
            emailConfigService.onEmailClientAvailable(promptForCredentials);
        } else if ("SECURE_EMAIL_POLICY_UPDATE_ON_UPGRADE".equals(action)) {
            // The enforcement flag is read from the container's status handler at the moment the
            // intent arrives and copied into the control service.
            final boolean policyEnforced = ContainerContext.getInstance().getStatusHandler()
                    .getEmailPolicy().isEnforced();
            ControlApplication.getInstance().getControlService().setSecureEmailPolicy(policyEnforced);
        }
    }
}
