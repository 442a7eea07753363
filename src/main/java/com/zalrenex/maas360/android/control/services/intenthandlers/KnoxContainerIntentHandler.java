/*
 * Runs as an agent intent service that turns Knox container broadcasts and commands into calls on
 * the policy controller returned by the application's getModeProvider. Four broadcast actions are
 * subscribed through SubscriberBroadcastReceiver when the service initializes, and dropped again
 * on uninitialize or app reset. Each intent in handleIntent must first pass an activation check
 * and a non-null controller check. A chain of string comparisons then picks at most one action;
 * unmatched actions do nothing. Commands that create or lock a container report success or failure
 * through reportResult, and a device shutdown reconciles a persisted creation status with the
 * actual container state.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DeviceUtils;
import unnamed.KnoxContainerState;
import unnamed.KnoxContainerStatus;
import unnamed.KnoxEmailPolicy;
import unnamed.Logger3;
import unnamed.PolicyController;
import unnamed.DevicePolicies;
import unnamed.StringResources4;
import unnamed.SubscriberBroadcastReceiver;

public class KnoxContainerIntentHandler extends AgentIntentService {

    private static final String logTag = KnoxContainerIntentHandler.class
            .getSimpleName();

    /**
     * The no-argument form fixes the service name and passes AgentState.ACTIVE to the superclass.
     */
    public KnoxContainerIntentHandler() {
        this("KnoxContainerIntentHandler", AgentState.ACTIVE);
        Logger3.debug(logTag, "KnoxContainerIntentHandler constructor");
    }

    /**
     * Lets a caller choose the service name and agent state handed to AgentIntentService.
     */
    public KnoxContainerIntentHandler(String serviceName, AgentState agentState) {
        super(serviceName, agentState);
    }

    @Override
    protected void onInitialize() {
        Logger3.debug(logTag, "Initializing KNOX container intent handler");
        // These four action strings are the only subscriptions made here. The same four are
        // removed in onUninitialize and matched near the end of handleIntent, so all three lists
        // must change together.
        SubscriberBroadcastReceiver.addSubscriber(
                "com.zalrenex.maas360.control.SELECTIVE_WIPE_APPLIED",
                KnoxContainerIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber(
                "com.zalrenex.maas360.control.REVOKE_SELECTIVE_WIPE",
                KnoxContainerIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber(
                "OOC.REFRESH_SETTINGS_ON_OOC_TO_IN_COMPLIANCE",
                KnoxContainerIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber(
                "OOC.REFRESH_SETTINGS_IN_COMPLIANCE_TO_OOC",
                KnoxContainerIntentHandler.class);
    }

    @Override
    protected void onUninitialize() {
        Logger3.debug(logTag, "Uninitializing KNOX container intent handler");
        SubscriberBroadcastReceiver.removeSubscriber(
                "com.zalrenex.maas360.control.SELECTIVE_WIPE_APPLIED",
                KnoxContainerIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber(
                "com.zalrenex.maas360.control.REVOKE_SELECTIVE_WIPE",
                KnoxContainerIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber(
                "OOC.REFRESH_SETTINGS_ON_OOC_TO_IN_COMPLIANCE",
                KnoxContainerIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber(
                "OOC.REFRESH_SETTINGS_IN_COMPLIANCE_TO_OOC",
                KnoxContainerIntentHandler.class);
    }

    @Override
    protected void onAppReset() {
        // A reset only removes the subscriptions; nothing here registers them again.
        onUninitialize();
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The action may be null. Every branch compares with constant.equals(action), so a null
        // action falls through all branches without an exception.
        String action = intent.getAction();
        ControlApplication application = ControlApplication.getInstance();
        Logger3.info(logTag, "Received Actoin : ", action);
        // This check runs before any dispatch, so an inactive application ignores every action,
        // shutdown included.
        if (!application.isActivated()) {
            Logger3.info(logTag,
                    "Device doesn't support knox, skipping intent : ", action);
            return;
        }
        PolicyController policyController = application.getModeProvider();
        // A null controller also ends handling for every action, since nearly all branches call
        // it.
        if (policyController == null) {
            Logger3.info(logTag,
                    "Knox manager service is null, skipping intent : ", action);
            return;
        }
        if ("ATTESTATION_DONE".equals(action)) {
            policyController.handleAttestationDone(intent);

        } else if ("ATTESTATION_START".equals(action)) {
            policyController.startAttestation();

        } else if ("VALIDATE_KNOX_LICENSE_KEY"
                .equals(action)) {
            policyController.validateLicenseKey();
        } else if ("KNOX_LICENSE_KEY_VALIDATION_RESULT"
                .equals(action)) {
            policyController.handleLicenseValidationResult(intent);
        } else if ("CREATE_KNOX_CONTAINER".equals(action)) {
            // The boolean from createContainer is acknowledged only when the intent carries an
            // ACTION_ID extra; otherwise the result is dropped.
            reportResult(intent, policyController.createContainer());
        } else if ("KNOX_CONTAINER_CREATION_RESULT"
                .equals(action)) {
            policyController.handleContainerCreationResult(intent);
        } else if ("KNOX_CONTAINER_REMOVE_PROGRESS"
                .equals(action)) {
            policyController.onContainerRemoveProgress();
        } else if ("KNOX_CONTAINER_REMOVAL_RESULT"
                .equals(action)) {
            policyController.onContainerRemovalResult();
        } else if ("LOCK_CONTAINER"
                .equals(action)) {
            // Locking follows the same pattern as creation. The separate LOCK_CONTAINER_CALLBACK
            // branch handles the later confirmation.
            reportResult(intent, policyController.lockContainer());
        } else if ("LOCK_CONTAINER_CALLBACK"
                .equals(action)) {
            Logger3.info(logTag, "Container locked successfully");
            policyController.onContainerLocked();
        } else if ("UNLOCK_CONTAINER"
                .equals(action)) {
            // The ACTION_ID, or null if the extra is absent, goes straight to the controller
            // rather than through reportResult.
            String actionId = intent
                    .getStringExtra("ACTION_ID");
            policyController.unlockContainer(actionId);
        } else if ("RESET_CONTAINER_PASSCODE".equals(action)) { 
            String actionId = intent
                    .getStringExtra("ACTION_ID");
            policyController.resetPasscode(actionId);
        } else if ("CONFIGURE_KNOX_CONTAINER_EMAIL".equals(action)) {
            // Email configuration is the only command that bypasses the controller. It reads the
            // Knox ActiveSync policy from the device registry instead.
            DevicePolicies policySet = application.getDeviceRegistry()
                    .getAndroidMdmTalratiaPolicy();
            if (policySet == null) {
                Logger3.info(logTag,
                        "Device policies doesn't exist, so skipping configuring account");
                return;
            }
            KnoxEmailPolicy policy = policySet.getKnoxActiveSyncPolicy();
            // A policy without an account is treated like a missing policy, and the method returns
            // without configuring anything.
            if (policy == null || policy.account == null) {
                Logger3.info(logTag,
                        "containerExchangeAccount policy doesn't exist, so skipping configuring account");
                return;
            }
            policy.configureEmail(false);
        } else if("EVALUATE_KNOX_CONTAINER_EMAIL_STATUS".equals(action)){
            policyController.evaluateContainerEmail();
        } else if ("CONTAINER_PACKAGE_UNINSTALL_FAILURE"
                .equals(action)) {
            String packageName = intent
                    .getStringExtra("CONTAINER_PACKAGE_NAME");
            // The four install and uninstall branches read the same CONTAINER_PACKAGE_NAME extra
            // and differ only in which setter runs and the success flag passed to it.
            policyController.setPackageUninstallResult(packageName, false);

        } else if ("CONTAINER_PACKAGE_UNINSTALL_SUCCESS"
                .equals(action)) {
            String packageName = intent
                    .getStringExtra("CONTAINER_PACKAGE_NAME");
            policyController.setPackageUninstallResult(packageName, true);

        } else if ("CONTAINER_PACKAGE_INSTALL_FAILURE"
                .equals(action)) {
            String packageName = intent
                    .getStringExtra("CONTAINER_PACKAGE_NAME");
            policyController.setPackageInstallResult(packageName, false);

        } else if ("CONTAINER_PACKAGE_INSTALL_SUCCESS"
                .equals(action)) {
            String packageName = intent
                    .getStringExtra("CONTAINER_PACKAGE_NAME");
            policyController.setPackageInstallResult(packageName, true);
        } else if ("EVALUATE_KNOX_LICENSE_KEY"
                .equals(action)) {
            policyController.evaluateLicenseKey();
        }else if (
                "START_KNOX_CONTAINER_APP"
                .equals(action)) {
            // This action reads its package from PACKAGE_NAME, not CONTAINER_PACKAGE_NAME.
            String packageName = intent.getStringExtra("PACKAGE_NAME");
            policyController.startContainerApp(packageName);
        } else if ("com.zalrenex.maas360.control.SELECTIVE_WIPE_APPLIED".equals(action)) {
            policyController.onSelectiveWipeApplied();
        } else if ("com.zalrenex.maas360.control.REVOKE_SELECTIVE_WIPE"
                .equals(action)) {
            policyController.revokeSelectiveWipe();
        } else if ("OOC.REFRESH_SETTINGS_IN_COMPLIANCE_TO_OOC"
                .equals(action)) {
            policyController.refreshSettingsInCompliance();
        } else if ("OOC.REFRESH_SETTINGS_ON_OOC_TO_IN_COMPLIANCE"
                .equals(action)) {
            policyController.refreshSettingsOutOfCompliance();
        } else if ("knox.sso.configurationComplete"
                .equals(action)) {
            policyController.onSsoConfigured();
        } else if("knox.sso.logoDownloadComplete".equals(action)) {
            policyController.onSsoLogoDownloaded();
        } else if ("knox.sso.clearSSOSession".equals(action)) {
            policyController.clearSsoSession();
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            // If the device shuts down while container creation is still in progress
            // and no container exists, mark the creation as failed.
            int containerCreationStatusDbValue = DeviceUtils.getIntPreference("knox.container.CONTAINER_CREATION_STATUS");
            // A negative stored value, for example -1, is mapped to NOT_RELEVANT's ordinal. A
            // stored 2 selects the third KnoxContainerStatus constant, so the preference must hold
            // a valid ordinal.
            int containerCreationStatusIndex = containerCreationStatusDbValue < 0 ? KnoxContainerStatus.NOT_RELEVANT.ordinal() : containerCreationStatusDbValue;
            KnoxContainerStatus knoxContainerStatus = KnoxContainerStatus.values()[containerCreationStatusIndex];
            KnoxContainerState containerState = application.getDeviceProfile();
            
            // Both conditions must hold before the status is rewritten. An in-progress status
            // while a container exists falls to the else branch.
            if (knoxContainerStatus.equals(KnoxContainerStatus.CONTAINER_CREATION_IN_PROGRESS) && containerState.equals(KnoxContainerState.CONTAINER_DOESNT_EXIST)) {
                Logger3.info(logTag, "Knox container is not available and db value is 'CONTAINER_CREATION_IN_PROGRESS', so setting container state to container creation failed");
                // The failure status carries a localized message loaded from the string resources.
                policyController.setContainerStatus(KnoxContainerStatus.CONTAINER_CREATION_FAILED, application.getString(StringResources4.knox_creation_failed));
            }else{
                // On any other shutdown the SSO session is cleared instead.
                policyController.clearSsoSession();
            }
        }
    }

    /**
     * A command the server sent (it carries the action id) reports its own result through the
     * action acknowledgement, as unlock and passcode reset do.
     */
    private static void reportResult(Intent intent, boolean succeeded) {
        // Commands without an ACTION_ID are not acknowledged.
        String actionId = intent.getStringExtra("ACTION_ID");
        if (actionId != null) {
            // Success is written as "COMPLETE" and failure as "ERROR", keyed by the action id,
            // with null as the third argument.
            ControlApplication.getInstance().getClock().updateValue(actionId, succeeded ? "COMPLETE" : "ERROR", null);
        }
    }
}
