/*
 * Handles app catalog intents through the AppCatalogRouter singleton and the AppSessionListener it
 * supplies: fetching apps from the web service, queuing a corporate media download, and the two
 * instant-download checks, which map to session start and session end. startCorporateMediaDownload
 * builds the download intent that handleIntent later reads, and createListener turns its
 * listener-type extra into a DownloadListener2. While a catalog migration is in progress, every
 * action except the app fetch is skipped.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.AppCatalogRouter;
import unnamed.AppInfo;
import unnamed.AppSessionListener;
import unnamed.DownloadListener2;
import unnamed.EnrollmentHelper;
import unnamed.KioskDownloadLogger;
import unnamed.Logger3;

public class AppCatalogSecureDBIntentHandler extends AgentIntentService {

    private static final String logTag = AppCatalogSecureDBIntentHandler.class.getSimpleName();

    public AppCatalogSecureDBIntentHandler() {
        super("AppCatalogSecureDBIntentHandler", AgentState.SECURE_DB_READY);
        Logger3.debug(logTag, " intent handler");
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
        final String intentAction = intent.getAction();
        if (intentAction == null) {
            Logger3.warn(logTag, "Received intent without any action:"+intent);
            return;
        }
        Logger3.info(logTag, "Received intent : ", intentAction);
        final AppSessionListener appSessionListener = AppCatalogRouter.getInstance().getCatalogHelper();
        final int migrationState = AppCatalogRouter.getInstance().getMigrationState();
        // Migration state values 1 and 2 both count as in progress, and any other value lets every
        // action run. The log below only notes the skip; the branches themselves test the flag.
        final boolean isMigrationInProgress = migrationState == 2
                || migrationState == 1;
        if (isMigrationInProgress) {
            Logger3.info(logTag, "not executing action for intent due to migration ");
        }
        // The app fetch has no migration test, so it runs even during a migration.
        if ("GET_APPS_BY_WEBSERVICE_ACTION".equals(intentAction) ) {
            fetchAppsByWebService(appSessionListener,intent);
        } else if ("DOWNLOAD_CORPORATE_MEDIA_ACTION".equals(intentAction) && !isMigrationInProgress) {
            final String appId = intent.getStringExtra("APP_ID");
            final int listenerType = intent.getIntExtra("EXTRA_LISTENER_TYPE", 0);
            // An empty or missing APP_ID throws IllegalStateException, which nothing in this
            // method catches, while an id the router does not know is only logged.
            if (TextUtils.isEmpty(appId)) {
                throw new IllegalStateException("App ID not specified for Downloading Corporate Media");
            }
            final AppInfo appInfo = AppCatalogRouter.getInstance().getMediaById(appId);
            if (appInfo != null) {
                // The listener may be null, for type 0 or an unknown type, and enqueueDownload
                // receives it as is.
                appSessionListener.enqueueDownload(appInfo,createListener(listenerType,appInfo));
            } else {
                Logger3.error(logTag, "App not found for Downloading app for AppID: " + appId);
            }
        } else if ("CHECK_INSTANT_DOWNLOAD_ACTION".equals(intentAction) && !isMigrationInProgress){
            appSessionListener.onSessionStart();
        } else if ("CHECK_KNOX_INSTANT_DOWNLOAD_ACTION".equals(intentAction) && !isMigrationInProgress){
            appSessionListener.onSessionEnd();
        }
    }

    /**
     * The checks run in order: a selectively wiped device skips the fetch first, then a pending
     * enrollment does; only when neither applies is the intent handed to the session listener.
     */
    private void fetchAppsByWebService(final AppSessionListener appSessionListener, final Intent intent) {
        if(ControlApplication.getInstance().isSelectiveWiped()) {
            Logger3.info(logTag, "ACW: Returning as device is in selective wipe state");
        } else if (EnrollmentHelper.isEnrollmentPending()) {
            Logger3.info(logTag, "Skipping webservice call to get Apps, as it is a Native DPC device");
        } else {
            appSessionListener.handleIntent(intent);
        }
    }

    /**
     * Maps the listener-type extra: 0 gives no listener, 1 a view model the router creates for
     * this app, 2 a KioskDownloadLogger, and any other value logs a warning and also returns null.
     */
    private DownloadListener2 createListener(final int type, final AppInfo appInfo) {
        DownloadListener2 downloadListener = null;
        switch (type) {
            case 0:
                break;
            case 1:
                downloadListener = AppCatalogRouter.getInstance().createViewModel(appInfo);
                break;
            case 2:
                downloadListener = new KioskDownloadLogger();
                break;
            default:
                Logger3.warn(logTag, "Unknown Listener Type: " + type + " Returning null");
        }
        return downloadListener;
    }

    /**
     * Send intent to start Media download.
     *
     * @param context context used to start the service
     * @param appId id of the app to download
     * @param listenerType
     *            0:no listener, 1: Corporate App view update, 2:KIOSK view update
     */
    public static void startCorporateMediaDownload(final Context context, final String appId,
            final int listenerType) {
        // handleIntent reads these two extras, and an intent built elsewhere without
        // EXTRA_LISTENER_TYPE falls back to type 0, no listener.
        Intent service = new Intent(context, AppCatalogSecureDBIntentHandler.class);
        service.setAction("DOWNLOAD_CORPORATE_MEDIA_ACTION");
        service.putExtra("APP_ID", appId);
        service.putExtra("EXTRA_LISTENER_TYPE", listenerType);
        context.startService(service);
    }
}
