/*
 * Drives the data-usage work of CertificateService from intents. onInitialize initializes the
 * service. Only when the service reports enabled does it create a missing schedule, resume the
 * service and subscribe to connectivity-change and app-reset broadcasts. Teardown uninitializes
 * the service and removes both subscriptions. handleIntent always passes a manifest-available
 * notice through, then routes the update, collect, upload, day-change and connectivity actions
 * only while the service is enabled.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.SubscriberBroadcastReceiver;
import unnamed.Logger3;
import unnamed.DeviceUtils;
import unnamed.CertificateService;

/**
 * Class which subscribes to TEM Intents. It is enabled during
 * initialisation and disabled during uninitialize.
 */
public class TEMIntentHandler extends AgentIntentService {

    private static final String LOG_TAG = DeviceUtils
            .getSimpleClassName(TEMIntentHandler.class);

    public TEMIntentHandler() {
        // Unlike SamsungIntentHandler, this handler passes AgentState.ACTIVE.
        super("TEM Service", AgentState.ACTIVE);
    }

    @Override
    protected void onInitialize() {
        final CertificateService temManager = ((ControlApplication) getApplication())
                .getCertificateService();
        Logger3.debug(LOG_TAG, "Received TEM Initialize event");
        temManager.initialize();
        if (temManager.isEnabled()) {
            // A schedule is only created when none exists, so re-initialization keeps the existing
            // one.
            if (!temManager.hasSchedule()) {
                temManager.schedule(false, 0L, 0L);
            }
            
            temManager.resume();

            // Subscriptions are added only in the enabled case, but onUninitialize removes them
            // unconditionally.
            SubscriberBroadcastReceiver.addSubscriber(
                    "android.net.conn.CONNECTIVITY_CHANGE",
                    TEMIntentHandler.class);
            SubscriberBroadcastReceiver.addSubscriber("APP_RESET",
                    TEMIntentHandler.class);

        }
    }

    @Override
    protected void onUninitialize() {
        final CertificateService temManager = ((ControlApplication) getApplication())
                .getCertificateService();
        Logger3.debug(LOG_TAG, "Received TEM Uninitialize event");
        // Even with a null service, the two subscriptions below are still removed.
        if (temManager != null) {
            temManager.uninitialize();
        }
        SubscriberBroadcastReceiver.removeSubscriber(
                "android.net.conn.CONNECTIVITY_CHANGE", TEMIntentHandler.class);
        SubscriberBroadcastReceiver.removeSubscriber("APP_RESET",
                TEMIntentHandler.class);
    }

    @Override
    protected void onAppReset() {
        onUninitialize();
    }

    @Override
    protected void handleIntent(Intent intent) {

        Logger3.info(LOG_TAG, "Received intent ", intent.getAction());
        final ControlApplication application = ((ControlApplication) getApplication());
        final CertificateService temManager = application.getCertificateService();
        // This check runs before and apart from the enabled test, so the notice reaches the
        // service even when it is disabled.
        if ("MANIFEST_AVAILABLE_INTENT".equals(intent.getAction())) {
            temManager.onManifestAvailable();
        }
        if (temManager.isEnabled()) {
            if ("TEM_UPDATE_DATA_USAGE_INTENT".equals(intent.getAction())) {
                temManager.updateDataUsage(intent.getAction());
            } else if ("TEM_COLLECT_DATA_USAGE_INTENT"
                    .equals(intent.getAction())) {
                // Collection first runs the same update step as the update action, then collects.
                // The day-change branch likewise updates before calling onDayChanged.
                temManager.updateDataUsage(intent.getAction());
                temManager.collectDataUsage();
            } else if ("TEM_UPLOAD_DATA_USAGE_INTENT".equals(intent.getAction())) {	
            	//Device usage is not uploaded while roaming.
            	if(!application.getStateStore().isRoaming()){
            		temManager.uploadDataUsage();
            	}
            	else {
            		Logger3.debug(LOG_TAG, "Roaming enabled. Hence not uploaded regular TEM Device Usage msg.");
            	}
            } else if ("POSTPONE_TEM_UPLOAD_DATA_INTENT".equals(intent.getAction())) {
                // The postponed upload skips the roaming check and always uploads.
                temManager.uploadDataUsage();
           } else if ("GMT_DAY_CHANGE_EVENT".equals(intent.getAction())) {
                temManager.updateDataUsage(intent.getAction());
                temManager.onDayChanged();
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent
                    .getAction())) {
                // The whole intent is handed over, not just its action string.
                temManager.onConnectivityChanged(intent);
            }
        } else {
            Logger3.debug(LOG_TAG, "TEM Service not enabled for Device");
        }
    }
}
