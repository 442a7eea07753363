/*
 * Queues and starts downloads of corporate apps through one shared lazily created instance, and
 * reacts to intents and session events. An incoming intent triggers a catalog sync using a marker
 * extra and the stored sync timestamp. enqueueDownload picks a local path, credentials and an HTTP
 * connection for the app, registers the download, records its id, attaches the listener and starts
 * it. downloadPending filters app records by status, a profile check and device state, then
 * enqueues each app that passes. Session start and session end both run this pass over every
 * record from the database.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class CorporateAppDownloader implements AppSessionListener {
    private static final String TAG = CorporateAppDownloader.class.getSimpleName();

    /**
     * Volatile, so the double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    private static volatile CorporateAppDownloader instance = null;
    private static final Object lock = new Object();

    public static CorporateAppDownloader getInstance() {
        // The unlocked check skips locking once the instance exists. The second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CorporateAppDownloader();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleIntent(Intent i) {
        Bundle extras = i.getExtras();
        // The intent must carry extras, because getExtras returns null when there are none and
        // this call would then throw.
        String marker = extras.getString("apps.marker");
        SettingsDao appSettingsDao = AppDatabaseManager.getInstance().getSettingsDao();
        String syncTS = appSettingsDao.get("syncTS");
        AppCatalogManager.getInstance().syncAppList(syncTS, marker);
    }

    private CorporateAppDownloader() {
    }

    /**
     * Unlike getInstance, this never creates the instance. It throws until getInstance has run at
     * least once.
     */
    public static CorporateAppDownloader requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppCatalogSecureDbService is not initialized. getInstance can't be called before initializing AppCatalogSecureDbService");
        }
        return instance;
    }

    @Override
    public long enqueueDownload(AppInfo app, DownloadListener2 listener) {
        // Only corporate apps may be queued. Any other app is logged and rejected with an
        // unchecked exception before anything is enqueued.
        if (!app.isCorporate()) {
            Logger3.error(TAG, "Not a Corporate App, cannot proceed");
            throw new RuntimeException("Not a Corporate App, cannot proceed");
        }
        File baseDir = ContainerContext.getInstance().getNotifHandler().getDownloadDir();
        // The file is named after the local id, so an app with local id 42 downloads to a file
        // named 42 inside the download directory.
        String localPath = new File(baseDir, String.valueOf(app.getLocalId())).getAbsolutePath();
        KeyValueStore2 store = ContainerContext.getInstance().getReasonHandler();
        String baseAuth;
        String secretAuth;
        // Pinned apps read the parent credential keys, and all other apps read the plain ones.
        if (app.isPinned()) {
            baseAuth = store.get("corpMedia.parent.CdnCreds.Name");
            secretAuth = store.get("corpMedia.parent.CdnCreds.Password");
        } else {
            baseAuth = store.get("corpMedia.CdnCreds.Name");
            secretAuth = store.get("corpMedia.CdnCreds.Password");
        }
        HttpConnection connection;
        // The credentials are used only when the category is non-empty. Otherwise the connection
        // is built without them.
        if (!TextUtils.isEmpty(app.getCategory())) {
            connection = new ApacheHttpFetcher(baseAuth, secretAuth);
        } else {
            connection = new HttpUrlConnectionImpl();
        }
        DownloadManagerService downloader = DownloadManagerService.getInstance();
        long id = downloader.enqueue(
                app.getUrl(),
                localPath,
                app.getName(),
                false,
                "WIFI".equals(app.getPackageName()),
                !"ALL".equals(app.getPackageName()),
                true,
                "CorporateMedia-Apps",
                R.mipmap.others,
                connection,
                app.getServerId(),
                true
        );
        // The new download id is stored before the listener is attached. The download is then
        // started, and the caller receives its id.
        AppDatabaseManager.getInstance().getAppDao().setLastUpdateTime(app.getServerId(), id);
        downloader.addListener(id, listener);
        downloader.startDownload(id);
        return id;
    }

    @Override
    public void onSessionStart() {
        downloadPending((List<AppInfo>) null);
    }

    public void downloadPending(List<AppInfo> appRecords) {
        // The pass runs only when auto-upgrade of corporate apps is off, or when Wi-Fi is
        // connected.
        if (!AppCatalogUtils.isAutoUpgradeCorpApps() || AppCatalogUtils.isWifiConnected()) {
            // A null list means every record is loaded from the database, which is what the
            // session callbacks pass.
            if (appRecords == null) {
                appRecords =  AppDatabaseManager.getInstance().getAppDao().getAppCategories();
            }
            AppSettings scheduler = ContainerContext.getInstance().getStatusHandler();
            boolean isBypassHoldMode = scheduler.getHoldModeState().isBypassed();
            boolean isConnected = scheduler.getNetworkState().isConnected();
            SettingsStore2 settings = ContainerContext.getInstance().getDeviceHandler();
            boolean isActive =  settings.isLocked();
            // Nothing is queued unless the network is connected and hold mode is bypassed.
            if (isConnected && isBypassHoldMode) {
                for (AppInfo app : appRecords) {

                    // The badge count is compared with InstallState ordinals, so stored values
                    // must follow the enum's declaration order.
                    int appStatus = app.getBadgeCount();
                    // An app qualifies when an update is pending, or when it is not installed and
                    // hidden. Because of short-circuiting, applyProfile is called only for apps
                    // whose status passes.
                    if (((appStatus == InstallState.UPDATE_PENDING.ordinal()) ||
                            (appStatus == InstallState.FREE_NOT_INSTALLED.ordinal() && app.isHidden()))
                            && settings.applyProfile(app, AppCatalogUtils.isAutoUpgradeCorpApps())) {
                        // Knox apps need both isLocked and isActive to be true, and are skipped
                        // with a log otherwise.
                        if (app.isInstallInKnox()) {
                            if (isActive && settings.isActive()) {
                                Logger3.info(TAG, "About to Download Knox App: ", app.getName());
                                enqueueDownload(app, new InstallPromptListener(app.getServerId(), app.getName()));
                            } else {
                                Logger3.info(TAG, "Skipping download of the Knox app : " + app.getName());
                            }
                        } else {
                            Logger3.info(TAG, "About to Download App: ", app.getName());
                            enqueueDownload(app, new InstallPromptListener(app.getServerId(), app.getName()));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSessionEnd() {
        // Ending a session reruns the same pending-download pass as starting one.
        onSessionStart();
    }
}
