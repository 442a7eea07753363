/*
 * Reacts to package added, removed and upgraded events by refreshing the install state of every
 * stored app record found for that id. Each record gets fresh install info, an updated status
 * bitmask and a database update. The handler then adjusts container registrations, removes
 * finished corporate downloads, and notifies ProgressRouter with type 0, which reaches whatever
 * listener is registered. Upgrades reuse the added path.
 */
package unnamed;

import java.io.File;
import java.util.List;

public class PackageEventHandler {

    private static final String TAG = PackageEventHandler.class.getSimpleName();
    private static PackageEventHandler instance;

    private PackageEventHandler() {
    }

    /**
     * The instance is created on the first call.
     */
    public static PackageEventHandler getInstance() {
        if(instance == null) {
            instance = new PackageEventHandler();
        }
        return instance;
    }

    /**
     * A null list from the DAO means nothing is updated. Each record's last install time is set
     * from the info's bytesDownloaded value.
     */
    public void onPackageAdded(String appId) {
        Logger3.info(TAG, "Received package added for: ", appId);

        AppDao appDao = AppDatabaseManager.getInstance().getAppDao();
        List<AppRecord> records = appDao.getAppsByCategory(appId);
        if (records != null) {
            for (AppRecord record : records) {
                AppStatusInfo status = AppCatalogUtils.getInstallInfo(record);
                record.setStatus(status.getStatus());
                record.setLastInstallTime(status.getBytesDownloaded());
                // Uses removeFlag with flag value 1, while onPackageRemoved makes the matching
                // addFlag call with the same value.
                int updatedBitMask =
                        BitUtils.removeFlag(record.getStatusBitMask(), 1);

                appDao.updateInstallStatus(record.getServerId(), status, updatedBitMask);
                onStatusChanged(status.getStatus(), record);
                if (record.isCorporate()) {
                    // The record's order key is used as the file path to delete.
                    cleanupDownload(record.getOrderKey(), record.getServerId(), record.getDownloadMgrId());
                }
                // Type 0 makes ProgressRouter call any registered listener, whatever its type.
                ProgressRouter.getInstance().notifyListener(record.getServerId(), 0);
            }
        }
    }

    /**
     * Mirrors onPackageAdded, but it also drops each record's distributed workplace entry and
     * skips download cleanup.
     */
    public void onPackageRemoved(String pkgName) {
        Logger3.info(TAG, "Received package removed for: ", pkgName);

        AppDao appDao = AppDatabaseManager.getInstance().getAppDao();
        List<AppRecord> records = appDao.getAppsByCategory(pkgName);
        if (records != null) {
            for (AppRecord record : records) {
                AppStatusInfo status = AppCatalogUtils.getInstallInfo(record);

                record.setStatus(status.getStatus());
                record.setLastInstallTime(status.getBytesDownloaded());
                int updatedBitMask =
                        BitUtils.addFlag(record.getStatusBitMask(), 1);

                appDao.updateInstallStatus(record.getServerId(), status, updatedBitMask);
                getInstance().clearContainerEntry(record);
                ProgressRouter.getInstance().notifyListener(record.getServerId(), 0);
            }
        }
    }

    public void onAppUpgraded(String packageName) {
        Logger3.info(TAG, "Informing AppCatalog of Maas app upgrade");
        onPackageAdded(packageName);
    }

    /**
     * filePath must be non-null because it goes to the File constructor. The download manager
     * entry is removed, and the stored id reset to -1, only for a non-null appId and a manager id
     * above 0, so -1 or 0 skips both.
     */
    public void cleanupDownload(String filePath, String appId, long mgrId) {
        Logger3.info(TAG, "Removing downloaded file ", filePath, " AppID: ", appId);
        File oldDownload = new File(filePath);
        if (oldDownload.exists()) {
            oldDownload.delete();
        }
        if (appId != null) {
            Logger3.info(TAG, "Deleting download manager entry for appId ", appId);
            if(mgrId> 0) {
                DownloadManagerService.getInstance().remove(mgrId);
                AppDatabaseManager.getInstance().getAppDao().setLastUpdateTime(appId, -1);
            }
        } else {
            Logger3.error(TAG, "App ID is null. Cannot delete download manager entry");
        }
    }

    /**
     * Like cleanupDownload, but it reads the manager id from the stored app row. A missing row, or
     * an id of 0 or less, skips removal.
     */
    public void removeAppEntry(String filePath, String appId ) {
        Logger3.info(TAG, "Removing AppID: ", appId);
        File oldDownload = new File(filePath);
        if (oldDownload.exists()) {
            oldDownload.delete();
        }
        if (appId != null) {
            Logger3.info(TAG, "Deleting download manager entry for appId ", appId);
            AppDao appDBService = AppDatabaseManager.getInstance().getAppDao();
            AppRecord appElem = appDBService.getApp(appId);
            if(appElem != null && appElem.getDownloadMgrId()> 0) {
                DownloadManagerService.getInstance().remove(appElem.getDownloadMgrId());
                appDBService.setLastUpdateTime(appId, -1);
            }
        } else {
            Logger3.error(TAG, "App ID is null. Cannot delete download manager entry");
        }
    }

    /**
     * Acts only on INSTALLED workplace or wrapped apps. It deletes the container_sdk_app entry
     * keyed by package name, then registers the app as a distributed workplace app.
     */
    public void onStatusChanged(InstallState appStatus, AppRecord appRecord) {
        if ((appStatus == InstallState.INSTALLED) && (appRecord.isWorkplaceApp() || appRecord.isWrappedApp())) {
            ContainerDao.getInstance(ContainerContext.getInstance().getContext()).deleteByKeyAndType(appRecord.getPackageName2(), "container_sdk_app");
            AppCatalogContainer.addDistributedApp(appRecord, "container_maas_distributed__workplace_app");
        }
    }

    public void clearContainerEntry(AppRecord appRecord) {
        AppCatalogContainer.removeDistributedApp(appRecord, "container_maas_distributed__workplace_app");
    }
}
