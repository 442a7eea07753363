/*
 * Keeps the container home screen in step with the app catalog and with distributed apps, writing
 * ContainerItem rows through the ContainerDao singleton built from the ContainerContext's context.
 * The catalog row is addressed by the key "container_apps" with the type "container_mdm", and
 * updateAppCatalogStatus, updateBadgeCount and the removal path all use that same pair.
 * Distributed apps are keyed by the app's server id, with the container user id as the type.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.File;

public class AppCatalogContainer {
    private static final String LOG_TAG = AppCatalogContainer.class.getSimpleName();

    /**
     * This method will update the app catalog status in the container.
     *
     * @param isKnoxCompliancePassed
     * @param isUpdateBadge
     * @return true if the app catalog is enabled
     */
    public static Boolean updateAppCatalogStatus(boolean isKnoxCompliancePassed, boolean isUpdateBadge) {
        // Returns false before any DAO work, so the catalog row is neither added nor removed while
        // DeviceUtils.isEnrollmentPending reports true.
        if (DeviceUtils.isEnrollmentPending()) {
            Logger3.info(LOG_TAG, new String[]{ "App catalog is not available for native DPC device, so skip evaluating App catalog status" });
            return false;
        }
        // Starts as true and only changes at the assignment below. If getting the context, the DAO
        // or the settings throws first, the catch logs the exception and true is returned.
        boolean isAppCatalogEnabled = true;
        try {
            Context context = ContainerContext.getInstance().getContext();
            ContainerDao instance = ContainerDao.getInstance(context);
            AppSettings appSettings = ContainerContext.getInstance().getStatusHandler();
            // Both conditions must hold: when compliance has failed, the catalog is removed even
            // if its settings enable it.
            isAppCatalogEnabled = isKnoxCompliancePassed && appSettings.getAppCatalogSettings().isEnabled();
            if (isAppCatalogEnabled) {
                ContainerItem brandingConfig = new ContainerItem("container_apps",
                        "container_mdm",
                        context.getResources().getString(StringIds.container_title_application_catalog),
                        "", "", DeviceUtils.getSessionState(), 0, 1, 0, 0,
                        7);
                // Receives the new item together with its key and type before the badge reset and
                // insert2, so those later steps act on the item as copyExistingConfig leaves it.
                instance.copyExistingConfig("container_apps", "container_mdm", brandingConfig);
                if (isUpdateBadge) {
                    // Runs after the copy step, so the empty badge text is what insert2 stores
                    // when isUpdateBadge is set.
                    brandingConfig.setBadgeText("");
                }
                instance.insert2(brandingConfig);
                Logger3.info(LOG_TAG, new String[]{ "App Catalog is added to Container" });
            } else {
                // remove
                DeviceUtils.removeHomeShortcut("container_apps");
                instance.deleteByKeyAndType("container_apps", "container_mdm");
                Logger3.info(LOG_TAG, new String[]{ "App Catalog is removed from Container" });
                // setupNotificationChannels cancels the APP_CATALOG notifications with ids 4 and
                // 10 once the catalog row is deleted.
                AppCatalogUtils.setupNotificationChannels(context
                        .getApplicationContext());
            }
        } catch (Exception e) {
            Logger3.warn(LOG_TAG, e, "Exception while evaluating app catalog status");
        }

        // An exception thrown after the flag was computed still returns that flag, even if the
        // container change was not completed.
        return isAppCatalogEnabled;
    }

    /**
     * This method will update the badge count.
     *
     * @param count
     */
    public static void updateBadgeCount(int count) {
        Context context = ContainerContext.getInstance().getContext();
        ContentValues cv = new ContentValues();
        // The count is stored as text, so 3 becomes "3". Nothing here checks that the catalog row
        // exists.
        cv.put("_badgeText", String.valueOf(count));
        ContainerDao.getInstance(context).updateByKeyAndType(
                "container_apps", "container_mdm", cv);
    }

    /**
     * This method will add MaaS distributed apps to home screen in the container.
     *
     * @param appInfo
     * @param containerUserId
     * @return true if the app is a MaaS360 app and was not added
     */
    public static boolean addDistributedApp(AppInfo appInfo, String containerUserId) {
        boolean isMaaSApp = true;
        Context context = ContainerContext.getInstance().getContext();
        // Packages that isMaaS360Package accepts, given the agent's own package name, are skipped
        // and true is returned. Any other app gets a row, and the method returns false. Exceptions
        // in this path propagate to the caller.
        if (!MaaS360AppUtils.isMaaS360Package(appInfo.getPackageName2(),
                context.getPackageName())) {
            ContainerDao cm = ContainerDao.getInstance(context);
            File iconFile = appInfo.getStorageFile(context);
            ContainerItem config = new ContainerItem(appInfo.getServerId(),
                    containerUserId, appInfo.getName(), iconFile.getAbsolutePath(), "",
                    DeviceUtils.getSessionState(), 0, 1, 0, 0,
                    10000);
            cm.copyExistingConfig(appInfo.getServerId(),
                    containerUserId, config);
            cm.insert2(config);
            Logger3.info(LOG_TAG, "MaaS Distributed App - ",
                    appInfo.getName(),
                    " is added to Container");
            isMaaSApp = false;
        }
        return isMaaSApp;
    }

    /**
     * This method will be used to remove MaaS distributed app from home screen of the container.
     *
     * @param appInfo
     * @param dysImeId
     */
    public static void removeDistributedApp(AppInfo appInfo, String dysImeId) {
        ContainerDao dsyInstance = null;
        try {
            Context context = ContainerContext.getInstance().getContext();

            dsyInstance = ContainerDao.getInstance(context);
            // Deletes by the server id and dysImeId, the pair addDistributedApp stored with its
            // containerUserId. Failures are logged and not rethrown.
            dsyInstance.deleteByKeyAndType(appInfo.getServerId(),
                    dysImeId);
            Logger3.info(LOG_TAG, "MaaS Distributed App - ",
                    appInfo.getName(),
                    " is removed from Container");
        } catch (Exception e) {
            Logger3.warn(LOG_TAG, e, "Exception while removing apps from installed list");
        }
    }
}
