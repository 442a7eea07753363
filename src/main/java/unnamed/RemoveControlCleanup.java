/*
 * On removal of control, walks the apps the catalog router lists and, for each installed app other
 * than the running one, builds an uninstall command carrying its package name and a remove-data
 * flag. Each command is passed to the subclass's checkPermission, and a false result is only
 * logged.
 */
package unnamed;

import android.os.Bundle;

public abstract class RemoveControlCleanup extends PendingRetryScheduler
{
    private static final String logTag = RemoveControlCleanup.class.getSimpleName();

    /**
     * A false return is logged as a failed uninstall, and the loop moves on to the next app.
     */
    public abstract boolean checkPermission(ControlCommand controlCommand);

    public void uninstallAppStoreApps() {
        Logger3.info(logTag, "Clean up on Remove Control: Uninstalling AppStore apps.");
        for (final AppInfo appInfo : AppCatalogRouter.getInstance().getAllApps()) {
            // Comparison ignores case, so the running app is skipped even when the catalog's
            // casing differs.
            if (application.getPackageName().equalsIgnoreCase(appInfo.getPackageName2())) {
                Logger3.warn(logTag, "Do not uninstall self");
            }
            else {
                if (!AppCatalogUtils.isAppInstalled(appInfo.getPackageName2())) {
                    continue;
                }
                final Bundle bundle = new Bundle();
                bundle.putString("UNINSTALL_PACKAGE_NAME", appInfo.getPackageName2());
                bundle.putBoolean("UNINSTALL_PACKAGE_REMOVE_DATA", true);
                final ControlCommand controlCommand = new ControlCommand();
                controlCommand.action = ControlAction.UNINSTALL_APP;
                controlCommand.extras = bundle;
                if (!this.checkPermission(controlCommand)) {
                    Logger3.info(RemoveControlCleanup.logTag, "Failed to execute Uninstall operation.");
                }
            }
        }
    }
}
