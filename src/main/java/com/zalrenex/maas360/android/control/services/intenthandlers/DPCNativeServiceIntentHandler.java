/*
 * Routes native DPC provisioning actions to the sync scheduler, seen as a ProvisioningListener,
 * and package-removed broadcasts to the alert service, seen as a StatusListener. Static helpers
 * either start this service with an action or return an intent for the caller to deliver, sharing
 * the action strings with handleIntent. Package broadcasts are subscribed in onInitialize only
 * when enrollment is pending and provisioning is configured, and package-added only when the app
 * is also selectively wiped. Every action is dropped unless enrollment is pending or app setup is
 * done.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.EnrollmentHelper;
import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.DeviceUtils;
import unnamed.SubscriberBroadcastReceiver;
import unnamed.Logger3;
import unnamed.ProvisioningListener;
import unnamed.StatusListener;

public class DPCNativeServiceIntentHandler extends AgentIntentService {

    private static final String logTag = DPCNativeServiceIntentHandler.class.getSimpleName();

    public DPCNativeServiceIntentHandler() {
        // Gated on AgentState.NONE, the least restrictive state among the sibling handlers shown.
        this("DPCNativeServiceIntentHandler", AgentState.NONE);
        Logger3.debug(logTag, "DPCNativeServiceIntentHandler constructor");
    }

    public DPCNativeServiceIntentHandler(final String serviceName,
                final AgentState minServiceAgentStates) {
        super(serviceName, minServiceAgentStates);
    }

    @Override
    protected void onInitialize() {
        Logger3.debug(logTag, "DPCNativeServiceIntentHandler initialize");
        ControlApplication ctrlApp = ControlApplication.getInstance();
        ProvisioningListener provisioningListener = ctrlApp.getSyncScheduler();
        // Outside a pending, configured enrollment, no package broadcast reaches this service.
        if (EnrollmentHelper.isEnrollmentPending() && provisioningListener.isConfigured()) {
            if (ctrlApp.isSelectiveWiped()) {
                // Package-added is wanted only after a selective wipe; package-removed is
                // subscribed in both cases.
                SubscriberBroadcastReceiver.addSubscriber(Intent.ACTION_PACKAGE_ADDED, DPCNativeServiceIntentHandler.class);
            }
            SubscriberBroadcastReceiver.addSubscriber(Intent.ACTION_PACKAGE_REMOVED, DPCNativeServiceIntentHandler.class);
        }
    }

    @Override
    protected void onUninitialize() {
        Logger3.debug(logTag, "DPCNativeServiceIntentHandler uninitialize");
        // Both removals run whether or not onInitialize subscribed them.
        SubscriberBroadcastReceiver.removeSubscriber(Intent.ACTION_PACKAGE_ADDED, DPCNativeServiceIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber(Intent.ACTION_PACKAGE_REMOVED, DPCNativeServiceIntentHandler.class);
    }

    @Override
    protected void onAppReset() {
        // An app reset drops both package subscriptions by reusing onUninitialize.
        onUninitialize();
    }

    @Override
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Logged before the guard, so skipped actions still show here.
        Logger3.info(logTag, "Received Action : ", action);
        ControlApplication ctrlApp = ControlApplication.getInstance();
        // Same condition as the secure DB handler: pending enrollment or finished app setup lets
        // the action through.
        if (!EnrollmentHelper.isEnrollmentPending() && !EnrollmentHelper.isAppSetupDone()) {
            Logger3.info(logTag, "Skipping action: " + action
                    + " as device doesn't support Native DPC and Avenger");
            return;
        }
        ProvisioningListener provisioningListener = ctrlApp.getSyncScheduler();
        StatusListener statusListener = ctrlApp.getAlertService();
        if("dpc.native.verifyGoogleUser".equals(action)) {
            provisioningListener.verifyGoogleUser();
        } else  if("dpc.native.isVerifyGoogleUserFailed".equals(action)) {
            provisioningListener.onCreateGoogleAccountRequestFailed();
        } else  if("dpc.native.isVerifyGoogleUserSuccess".equals(action)) {
            provisioningListener.onVerifyGoogleUserResult(intent);
        } else if("dpc.native.createGoogleAccount".equals(action)) {
            provisioningListener.createGoogleAccount(intent);
        } else if("dpc.native.isCreateGoogleAccountSuccess".equals(action)) {
            provisioningListener.onCreateGoogleAccountResult(intent);
        } else if("dpc.native.isCreateGoogleAccountFailed".equals(action)) {
            provisioningListener.onCreateGoogleAccountFailed(intent);
        } else if ("com.zalrenex.maas360.android.dpc.checkActivesyncStatusIntent".equals(action)) {
            // This action only switches the sync scheduler on with setEnabled(true).
            provisioningListener.setEnabled(true);
        } else if ("com.zalrenex.maas360.android.dpc.startEmailConfiguration".equals(action)) {
            provisioningListener.showEmailCredentials();
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // Only reaches here while the selective-wipe subscription from onInitialize is active.
            provisioningListener.onPackageAdded(intent);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // Package removals go to the alert service, not to the provisioning listener.
            statusListener.handlePackageIntent(intent);
        }
    }

    /**
     * This helper and the other send helpers start the service at once; the create helpers only
     * build the intent.
     */
    public static void sendVerifyGoogleUser() {
        Context context = ControlApplication.getInstance();
        Intent intent = new Intent(context, DPCNativeServiceIntentHandler.class);
        intent.setAction("dpc.native.verifyGoogleUser");
        context.startService(intent);
    }

    /**
     * Returns the intent unstarted; the caller may attach extras that onVerifyGoogleUserResult
     * reads.
     */
    public static Intent createVerifyGoogleUserSuccessIntent() {
        ControlApplication app = ControlApplication.getInstance();
        Intent intent = new Intent(app, DPCNativeServiceIntentHandler.class);
        intent.setAction("dpc.native.isVerifyGoogleUserSuccess");
        return intent;
    }

    public static void sendVerifyGoogleUserFailed() {
        Context context = ControlApplication.getInstance();
        Intent intent = new Intent(context, DPCNativeServiceIntentHandler.class);
        intent.setAction("dpc.native.isVerifyGoogleUserFailed");
        context.startService(intent);
    }

    /**
     * The returned intent is what createGoogleAccount later receives, so extras added by the
     * caller travel with it.
     */
    public static Intent createCreateGoogleAccountIntent() {
        ControlApplication app = ControlApplication.getInstance();
        Intent intent = new Intent(app, DPCNativeServiceIntentHandler.class);
        intent.setAction("dpc.native.createGoogleAccount");
        return intent;
    }

    public static Intent createCreateGoogleAccountSuccessIntent() {
        ControlApplication app = ControlApplication.getInstance();
        Intent intent = new Intent(app, DPCNativeServiceIntentHandler.class);
        intent.setAction("dpc.native.isCreateGoogleAccountSuccess");
        return intent;
    }

    /**
     * Same action as createCreateGoogleAccountFailedIntent, but started immediately with no
     * extras.
     */
    public static void sendCreateGoogleAccountFailed() {
        Context context = ControlApplication.getInstance();
        Intent intent = new Intent(context, DPCNativeServiceIntentHandler.class);
        intent.setAction("dpc.native.isCreateGoogleAccountFailed");
        context.startService(intent);
    }
    
    /**
     * Builds the failure intent without starting it, so the caller can add extras before delivery.
     */
    public static Intent createCreateGoogleAccountFailedIntent() {
        ControlApplication app = ControlApplication.getInstance();
        Intent intent = new Intent(app, DPCNativeServiceIntentHandler.class);
        intent.setAction("dpc.native.isCreateGoogleAccountFailed");
        return intent;
    }
    
    public static Intent createStartEmailConfigurationIntent() {
        ControlApplication app = ControlApplication.getInstance();
        Intent intent = new Intent(app, DPCNativeServiceIntentHandler.class);
        intent.setAction("com.zalrenex.maas360.android.dpc.startEmailConfiguration");
        return intent;
    }
}
