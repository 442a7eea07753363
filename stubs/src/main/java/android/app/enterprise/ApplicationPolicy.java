package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor enterprise SDK's ApplicationPolicy (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 */
public class ApplicationPolicy {
    /** Installation and uninstallation are allowed for every application. */
    public static final int APPLICATION_INSTALLATION_MODE_ALLOW = 1;

    /**
     * Always gives the allow mode here, whatever the device is set to, while the SDK's version
     * reports the installation mode an administrator has actually set.
     */
    public int getApplicationInstallationMode() {
        return APPLICATION_INSTALLATION_MODE_ALLOW;
    }

    /**
     * Always gives the allow mode here, while the SDK's version reports the uninstallation mode
     * currently in force.
     */
    public int getApplicationUninstallationMode() {
        return APPLICATION_INSTALLATION_MODE_ALLOW;
    }

    public boolean setApplicationInstallationMode(int mode) {
        throw Licence.refused("setApplicationInstallationMode");
    }

    public boolean setApplicationUninstallationMode(int mode) {
        throw Licence.refused("setApplicationUninstallationMode");
    }

    public boolean installApplication(String apkPath, boolean installOnSdCard) {
        throw Licence.refused("installApplication");
    }

    public boolean uninstallApplication(String packageName, boolean keepData) {
        throw Licence.refused("uninstallApplication");
    }

    public boolean wipeApplicationData(String packageName) {
        throw Licence.refused("wipeApplicationData");
    }

    public void setApplicationUninstallationEnabled(String packageName) {
        throw Licence.refused("setApplicationUninstallationEnabled");
    }

    public boolean setDisableApplication(String packageName) {
        throw Licence.refused("setDisableApplication");
    }

    public boolean setEnableApplication(String packageName) {
        throw Licence.refused("setEnableApplication");
    }

    public boolean addPackagesToNotificationBlackList(List<String> packages) {
        throw Licence.refused("addPackagesToNotificationBlackList");
    }

    public boolean removePackagesFromNotificationBlackList(List<String> packages) {
        throw Licence.refused("removePackagesFromNotificationBlackList");
    }

    public boolean addPackagesToWidgetBlackList(List<String> packages) {
        throw Licence.refused("addPackagesToWidgetBlackList");
    }

    public boolean removePackagesFromWidgetBlackList(List<String> packages) {
        throw Licence.refused("removePackagesFromWidgetBlackList");
    }

    public List<String> getAppPackageNamesAllBlackLists() {
        throw Licence.refused("getAppPackageNamesAllBlackLists");
    }

    /**
     * Gives a new empty list on every call here, while the SDK's version lists the packages an
     * administrator has put on the blacklist.
     */
    public List<String> getApplicationBlackList() {
        return new ArrayList<String>();
    }

    public List<String> getDisabledApplications() {
        return new ArrayList<String>();
    }

    public List<String> getAdminPackages() {
        return new ArrayList<String>();
    }

    public boolean addAppToBlackList(String packageName) {
        throw Licence.refused("addAppToBlackList");
    }

    public boolean removeAppFromBlackList(String packageName) {
        throw Licence.refused("removeAppFromBlackList");
    }

    public boolean setApplicationUninstallationDisabled(String packageName) {
        throw Licence.refused("setApplicationUninstallationDisabled");
    }

    public boolean enableAdminPackages(List<String> packages) {
        throw Licence.refused("enableAdminPackages");
    }

    public boolean disableAdminPackage(String packageName) {
        throw Licence.refused("disableAdminPackage");
    }

    public boolean setPackageCacheClearBlocked(String packageName, boolean blocked) {
        throw Licence.refused("setPackageCacheClearBlocked");
    }

    public boolean setPackageDataClearBlocked(String packageName, boolean blocked) {
        throw Licence.refused("setPackageDataClearBlocked");
    }

    public boolean setPackageStopBlocked(String packageName, boolean blocked) {
        throw Licence.refused("setPackageStopBlocked");
    }

    public boolean setPackageLocked(String packageName, boolean locked) {
        throw Licence.refused("setPackageLocked");
    }
}
