package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.ConfigItemFactory;
import unnamed.HttpFetcherFactory;
import unnamed.DownloadManagerService;
import unnamed.SubscriberBroadcastReceiver;
import unnamed.Logger3;

/**
 * Service class which initializes the download manager, cleans it up on app reset
 * and can pause the download service.
 */
public class SyncIntentHandler extends AgentIntentService {

    /**
     * Default constructor used when the service is created without arguments.
     */
    public SyncIntentHandler() {
        this("SyncIntentHandler", AgentState.NONE);
    }

    public SyncIntentHandler(String debugName, AgentState agentState) {
        super(debugName, agentState);
    }

    @Override
    protected void onInitialize() {
        // Subscribing to APP_RESET is what makes onAppReset run and release the download manager.
        SubscriberBroadcastReceiver.addSubscriber("APP_RESET", SyncIntentHandler.class);

        /**
         * The download manager may have been cleaned up by an app reset; if so, initialize it again.
         */
        if (DownloadManagerService.getInstance() == null) {
            final String tag = "SyncIntentHandler";
            Logger3.debug(tag, "Initializing cleaned up download manager");
            DownloadManagerService.initialize(ControlApplication.getInstance(),
                    new HttpFetcherFactory(), new ConfigItemFactory());
        }
        // After the block above, an instance exists. The receiver is registered before start is
        // called.
        DownloadManagerService.getInstance().registerReceiver();
        DownloadManagerService.getInstance().start();
    }

    @Override
    protected void onUninitialize() {
        // do nothing
    }

    @Override
    protected void onAppReset() {
        final String tag = "SyncIntentHandler";
        Logger3.debug(tag, "App reset received, so will clean up download manager");
        // After this call getInstance returns null until onInitialize creates the manager again.
        DownloadManagerService.cleanUpInstance();
    }

    @Override
    protected void handleIntent(Intent intent) {
        //Do nothing.
    }

    /**
     * Request to pause services: stops the download service.
     */
    public static void pauseDownloadService(){
        // The download manager must be initialized before this call; it is not null-checked, so
        // calling it after a reset and before onInitialize throws.
        final String tag = "SyncIntentHandler";
        Logger3.info(tag, "Pause services requested, will be stopping download service");
        DownloadManagerService.getInstance().stopService(false);
    }
}
