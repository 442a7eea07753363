/*
 * Each method fetches the application policy anew from the one manager given to the constructor,
 * makes a single SDK call with the arguments passed through, and catches every exception around
 * it. No state is kept besides that manager, so methods can be called in any order. Several names
 * share one SDK call: the block, disable and enable variants, and both uninstall methods.
 */
package unnamed;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for the application policy of the enterprise device manager. Each change answers false
 * when the SDK refuses it or throws; the exception is logged. Lists answer empty on failure.
 */
public class ApplicationPolicyHelper {

    /**
     * Log tag shared by every catch block, so all failures here are logged under the same class
     * name.
     */
    private static final String TAG = DeviceUtils.getSimpleClassName(ApplicationPolicyHelper.class);

    /**
     * The only state; it is never replaced, and each method asks it for the policy object on each
     * call rather than caching one.
     */
    private final EnterpriseDeviceManager enterpriseDeviceManager;

    public ApplicationPolicyHelper(EnterpriseDeviceManager enterpriseDeviceManager) {
        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    /**
     * Makes the same setDisableApplication call as disableApp and disableApplication, so any of
     * the three gives the same result for a package.
     */
    public boolean blockApp(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().setDisableApplication(packageName);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean disableApp(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().setDisableApplication(packageName);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean disableApplication(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().setDisableApplication(packageName);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /**
     * Makes the same setEnableApplication call as enableApp and enableApplication; true only when
     * the SDK reports success.
     */
    public boolean unblockApp(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().setEnableApplication(packageName);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean enableApp(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().setEnableApplication(packageName);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean enableApplication(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().setEnableApplication(packageName);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /**
     * Adds the package to the SDK's black list, which getBlockedApps reads back; this is a
     * separate list from the one setDisableApplication changes.
     */
    public boolean blacklistApp(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().addAppToBlackList(packageName);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean removeBlacklistApp(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().removeAppFromBlackList(packageName);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /**
     * The path and the SD card flag are passed to the SDK unchanged, and its boolean answer is
     * returned.
     */
    public boolean installPackage(String apkPath, boolean installOnSdCard) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().installApplication(apkPath, installOnSdCard);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /**
     * Passes false as the second argument, as uninstallPackage does, so the two methods behave the
     * same.
     */
    public boolean uninstallApplication(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().uninstallApplication(packageName, false);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean uninstallPackage(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().uninstallApplication(packageName, false);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean disableUninstall(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().setApplicationUninstallationDisabled(packageName);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /**
     * Goes through enableUninstallation, which ignores the SDK's answer, so this returns true
     * whenever the SDK call does not throw; only a thrown exception reaches the catch and gives
     * false.
     */
    public boolean enableUninstall(String packageName) {
        try {
            return enableUninstallation(packageName);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /**
     * This method and the other block and unblock pairs below use one SDK setter each, passing
     * true to block or lock and false to undo it.
     */
    public boolean blockPackageCacheClear(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().setPackageCacheClearBlocked(packageName, true);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean unblockPackageCacheClear(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().setPackageCacheClearBlocked(packageName, false);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean blockPackageDataClear(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().setPackageDataClearBlocked(packageName, true);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean unblockPackageDataClear(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().setPackageDataClearBlocked(packageName, false);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean blockPackageStop(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().setPackageStopBlocked(packageName, true);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean unblockPackageStop(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().setPackageStopBlocked(packageName, false);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean lockPackage(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().setPackageLocked(packageName, true);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean unlockPackage(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().setPackageLocked(packageName, false);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /**
     * Sends the whole list in one SDK call, so a single boolean stands for all of the packages.
     */
    public boolean enableAdminPackages(List<String> packages) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().enableAdminPackages(packages);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    public boolean disableAdminPackage(String packageName) {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().disableAdminPackage(packageName);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return false;
        }
    }

    /**
     * On success the list comes straight from the SDK and is not copied. On failure the caller
     * gets a new empty list on each call.
     */
    public List<String> getAdminPackages() {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().getAdminPackages();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return new ArrayList<String>();
        }
    }

    /**
     * Reads the list that blacklistApp adds to and removeBlacklistApp takes from, not the disabled
     * applications.
     */
    public List<String> getBlockedApps() {
        try {
            return enterpriseDeviceManager.getApplicationPolicy().getApplicationBlackList();
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return new ArrayList<String>();
        }
    }

    public ArrayList<String> getDisabledApps() {
        try {
            // The SDK's result is copied into a new ArrayList so the declared return type holds.
            // If the SDK returns null, the copy constructor throws a NullPointerException, which
            // the catch turns into an empty list.
            return new ArrayList<String>(enterpriseDeviceManager.getApplicationPolicy().getDisabledApplications());
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
            return new ArrayList<String>();
        }
    }

    /**
     * Has no try block of its own: exceptions go up to enableUninstall, which logs them and
     * returns false.
     */
    private boolean enableUninstallation(String packageName) {
        enterpriseDeviceManager.getApplicationPolicy().setApplicationUninstallationEnabled(packageName);
        // Always true once the call above has returned, whatever the SDK did.
        return true;
    }

    /** Starts the given activity of the package in a new task. */
    public void launchApp(String packageName, String className) {
        // Any failure is caught and only logged, for example no activity with that class name, and
        // launchApp returns nothing, so a caller cannot tell whether the screen opened.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(packageName, className);
            // NEW_TASK lets startActivity run from a context that is not an activity, which would
            // otherwise throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ControlApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception: ");
        }
    }
}
