/*
 * Routes the Avenger configuration actions to the DeviceSettings object held by
 * ControlApplication, and offers static helpers that either start this same service with one of
 * those actions or return an intent carrying it for the caller to deliver. The helpers and
 * handleIntent share the action strings, so a renamed action must change in both places.
 * Package-added broadcasts arrive only between registerPackageAdded and unregisterPackageAdded,
 * which subscribe and unsubscribe this class through SubscriberBroadcastReceiver. An action that
 * matches no branch, null included, is ignored without logging beyond the received line.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentState;
import unnamed.AgentIntentService;
import unnamed.DeviceSettings;
import unnamed.SubscriberBroadcastReceiver;
import unnamed.Logger3;
import unnamed.StringRes;

public class DPCAvengerServiceIntentHandler extends AgentIntentService {

    private static final String logTag = DPCAvengerServiceIntentHandler.class.getSimpleName();

    public DPCAvengerServiceIntentHandler() {
        // Default constructor used when the platform creates the service; it fixes the service
        // name and gates the base service on AgentState.ACTIVE.
        this("DPCAvengerServiceIntentHandler", AgentState.ACTIVE);
        Logger3.debug(logTag, "DPCAvengerServiceIntentHandler constructor");
    }
    
    public DPCAvengerServiceIntentHandler(final String serviceName,
                final AgentState minServiceAgentStates) {
        // Passes the name and the AgentState argument to AgentIntentService unchanged.
        super(serviceName, minServiceAgentStates);
    }

    @Override
    protected void onInitialize() {
        Logger3.debug(logTag, "DPCAvengerServiceIntentHandler initialize");
    }

    @Override
    protected void onUninitialize() {
        Logger3.debug(logTag, "DPCAvengerServiceIntentHandler uninitialize");
    }

    @Override
    protected void onAppReset() {
        // App reset does only what uninitialize does, which here is logging; no subscription is
        // dropped, so the package-added subscription stays until unregisterPackageAdded is called.
        onUninitialize();
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Each comparison below calls equals on the constant string, so a null action matches no
        // branch and the method ends after logging.
        String action = intent.getAction();
        Logger3.info(logTag, "Received intent : ", action);

        // Fetched before the branching, so it is read even for an action that matches nothing.
        final DeviceSettings deviceSettings = ControlApplication.getInstance().getDeviceSettings();

        if("com.zalrenex.maas360.android.dpc.avenger.START_CONFIGURATION".equals(action)) {
            deviceSettings.startConfiguration();
            
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // Only reaches here while registerPackageAdded has subscribed this class to the
            // package-added broadcast.
            deviceSettings.onPackageAdded(intent);
            
        } else if ("com.zalrenex.maas360.android.dpc.avenger.CONFIGURATION_COMPLETED".equals(action)) {
            deviceSettings.onConfigurationSuccess();
            
        } else if ("com.zalrenex.maas360.android.dpc.avenger.ACTION_BIND_COMPLETED".equals(action)) {
            deviceSettings.onAvengerServiceConnected();
            
        } else if ("com.zalrenex.maas360.android.dpc.avenger.ACTION_AVENGER_WIPED".equals(action)) {
            deviceSettings.clearConfigurationAndDeregister();
        } else if ("com.zalrenex.maas360.android.dpc.avenger.workAccountConfigurationCompleted".equals(action)) {            
            deviceSettings.onWorkAccountConfigured();
            
        } else if ("com.zalrenex.maas360.android.dpc.avenger.configurationFailed".equals(action)) {
            // When the intent carries no error code extra, -1 is passed on; the intent from
            // createConfigurationFailedIntent sets no extra, so it yields -1 unless the caller
            // adds one.
            deviceSettings.onConfigurationFailed(intent.getIntExtra(
                    "com.zalrenex.maas360.android.dpc.avenger.errorCode", -1));
        } else if ("com.zalrenex.maas360.android.dpc.avenger.userCancelledAvengerInstall".equals(action)) {
            Logger3.info(logTag, "Changing enrollment state to 18"
                    + " as user cancelled to install Avenger app from Play Store");
            // Sets the enrollment state to "18" before showing the failure text, so the state
            // already reflects the cancel when the message appears.
            ControlApplication.getInstance().getSyncScheduler().setEnrollmentState("18");            
            deviceSettings.showConfigurationFailed(ControlApplication.getInstance().getString(
                    StringRes.dpc_user_cancelled_avenger_install));
        }
    }
    
    public static void unregisterPackageAdded() {
        // Undoes registerPackageAdded; after this, package-added broadcasts no longer reach
        // handleIntent here.
        SubscriberBroadcastReceiver.removeSubscriber(Intent.ACTION_PACKAGE_ADDED, DPCAvengerServiceIntentHandler.class);
    }
    
    public static void registerPackageAdded() {
        SubscriberBroadcastReceiver.addSubscriber(Intent.ACTION_PACKAGE_ADDED, DPCAvengerServiceIntentHandler.class);
    }
    
    /**
     * Returns the intent without starting anything; the caller chooses how and when it is
     * delivered.
     */
    public static Intent createStartConfigurationIntent() {
        ControlApplication app = ControlApplication.getInstance();
        Intent intent = new Intent(app, DPCAvengerServiceIntentHandler.class);
        intent.setAction("com.zalrenex.maas360.android.dpc.avenger.START_CONFIGURATION");
        return intent;
    }
    
    /**
     * Unlike the create helpers, this and the following send helpers start the service at once
     * with the application context.
     */
    public static void sendBindCompleted() {
        Context context = ControlApplication.getInstance();
        Intent intent = new Intent(context, DPCAvengerServiceIntentHandler.class);
        intent.setAction("com.zalrenex.maas360.android.dpc.avenger.ACTION_BIND_COMPLETED");
        context.startService(intent);
    }
    
    public static void sendWorkAccountConfigurationCompleted() {
        Context context = ControlApplication.getInstance();
        Intent intent = new Intent(context, DPCAvengerServiceIntentHandler.class);
        intent.setAction("com.zalrenex.maas360.android.dpc.avenger.workAccountConfigurationCompleted");
        context.startService(intent);
    }
    
    public static void sendConfigurationCompleted() {
        Context context = ControlApplication.getInstance();
        Intent intent = new Intent(context, DPCAvengerServiceIntentHandler.class);
        intent.setAction("com.zalrenex.maas360.android.dpc.avenger.CONFIGURATION_COMPLETED");
        context.startService(intent);
    }
    
    public static void sendAvengerWiped() {
        Context context = ControlApplication.getInstance();
        Intent intent = new Intent(context, DPCAvengerServiceIntentHandler.class);
        intent.setAction("com.zalrenex.maas360.android.dpc.avenger.ACTION_AVENGER_WIPED");
        context.startService(intent);
    }
    
    /**
     * Builds the intent with no error code extra, so handleIntent reports -1 unless the caller
     * puts one under the errorCode key first.
     */
    public static Intent createConfigurationFailedIntent() {
        ControlApplication app = ControlApplication.getInstance();
        Intent intent = new Intent(app, DPCAvengerServiceIntentHandler.class);
        intent.setAction("com.zalrenex.maas360.android.dpc.avenger.configurationFailed");
        return intent;
    }
}
