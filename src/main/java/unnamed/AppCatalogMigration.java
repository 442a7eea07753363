/*
 * Carries per-app local state from the legacy catalog into the current app table. The legacy
 * catalog is read through the device handler's profile list, and its apps are indexed by server
 * id. Each current app with a matching entry gets its status flags, timestamp, install status,
 * order key and display order set, and its status values are written back. Apps without a legacy
 * match are left untouched.
 */
package unnamed;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* <p> Migrates local app data from the old app catalog</p>
*/
public class AppCatalogMigration {
	
    private static final String LOG_TAG = AppCatalogMigration.class.getSimpleName();

    public static void migrateAppCatalog() {
        AppDao appDao = AppDatabaseManager.getInstance().getAppDao();
        Map<String, AppInfo> oldAppMap = loadLegacyApps();

        Logger3.info(LOG_TAG, "Apps in old app catalog during migration "
                + oldAppMap.size());
        Logger3.info(LOG_TAG, "Apps in old app catalog during migration "
                + oldAppMap.size());
        for (AppRecord app : appDao.getAllApps()) {
            AppInfo oldApp = oldAppMap.get(app.getServerId());
            if (oldApp != null) {
                copyLegacyFields(oldApp, app);
                ContentValues values = app.putStatusValues(new ContentValues());
                // The row is updated with whatever putStatusValues puts into a fresh
                // ContentValues, matched by server id.
                appDao.updateApp(values, app.getServerId());
                Logger3.info(LOG_TAG,
                        "Migration: LocalData updated for app with id  ",
                        app.getServerId());
            }
        }
    }

	/**
	 * Flag 4 is always set, and flags 2 and 1 follow the current record's locked and added state.
	 * From the legacy app, only the timestamp and the ordering fields are taken.
	 */
	private static void copyLegacyFields(AppInfo oldApp, AppRecord app) {
        int flags = 0;
        flags = BitUtils.addFlag(flags, 4);
		if (app.isLocked()) {
            flags = BitUtils.addFlag(flags, 2);
		}
		if (app.isAdded()) {
            flags = BitUtils.addFlag(flags, 1);
		}
        app.setStatusFlags(flags);
        // A negative timestamp counts as unset and is replaced by the legacy value; zero or
        // positive values are kept.
        if (app.getTimestamp() < 0) {
            app.setTimestamp(oldApp.getTimestamp());
		}
        // Install status and downloaded bytes are recomputed from the app itself rather than
        // copied from the legacy entry.
        AppStatusInfo statusInfo = AppCatalogUtils.getInstallInfo(app);
        app.setInstallStatus(statusInfo.getStatus());
        app.setBytesDownloaded(statusInfo.getBytesDownloaded());
        app.setOrderKey(oldApp.getOrderKey());
        app.setDisplayOrder(oldApp.getDisplayOrder());
	}

    /**
     * If two profiles share a server id, the later one in the list wins, because HashMap.put
     * replaces the earlier entry.
     */
    private static Map<String, AppInfo> loadLegacyApps() {
        SettingsStore2 handler = ContainerContext.getInstance().getDeviceHandler();
        Map<String, AppInfo> map = new HashMap<String, AppInfo>();
        List<? extends AppInfo> apps = handler.listProfiles();

        for (AppInfo app : apps) {
            map.put(app.getServerId(), app);
        }
        return map;
	}

    public static void refreshCatalogCache() {
        ContainerContext.getInstance().getDeviceHandler().refresh();
    }
}
