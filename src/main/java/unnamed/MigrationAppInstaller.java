/*
 * Coordinates switching between paired builds of the managing app by way of the enterprise device
 * manager's application policy. It resolves the counterpart package, schedules its migration
 * activity, disables unblocked SDK apps, and installs outdated Docs and PIM apps from APK files
 * under the app's files directory. installDocsAndPimApps chains the version checks,
 * installApplication and handleDummyCallAndWait, and stops at the first failed step. Every method
 * is static and none of them shares mutable state.
 */
package unnamed;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.File;
import java.util.List;

public class MigrationAppInstaller {

    private static final String TAG = MigrationAppInstaller.class.getSimpleName();

    /**
     * Builds <filesDir>/cdnAppsDir/<appDocName>.apk. For example, "DocsApp" resolves to
     * .../cdnAppsDir/DocsApp.apk. The method does not check that the file exists.
     */
    public static String getApkPath(ControlApplication app, String appDocName) {
        File cdnDir = new File(app.getFilesDir(), "cdnAppsDir");
        File apkFile = new File(cdnDir, appDocName + ".apk");
        return apkFile.getAbsolutePath();
    }

    public static void scheduleMigrationActivity(ControlApplication app) {
        Intent intent = new Intent();
        final String pkg = getCorrespondingPackage(app);
        intent.setComponent(new ComponentName(pkg,
                "com.zalrenex.maas360.android.migration.ui.ElmMigrationActivity"));
        // The launch is timed 10000 ms ahead on the elapsed-realtime clock, which keeps counting
        // during sleep and ignores wall-clock changes.
        long timeToFire = SystemClock.elapsedRealtime() + 10000L;
        IntentLauncher.rescheduleIntent(ControlApplication.getInstance(), timeToFire, intent, 3);
        Logger3.info(TAG, new String[]{" intent scheduled to start dummy app at " + System.currentTimeMillis()});
    }

    /**
     * SAMSUNG and STANDARD map to each other, and SAMSUNG_OP and STANDARD_OP map to each other.
     * Any other package is logged as an error and yields null.
     */
    public static String getCorrespondingPackage(ControlApplication app) {
        String otherPackageName = null;
        String pkg = app.getPackageName();
        if (pkg.equals(AppControlType.SAMSUNG.getPackageName())) {
            otherPackageName = AppControlType.STANDARD.getPackageName();
        } else if (pkg.equals(AppControlType.SAMSUNG_OP.getPackageName())) {
            otherPackageName = AppControlType.STANDARD_OP.getPackageName();
        } else if (pkg.equals(AppControlType.STANDARD.getPackageName())) {
            otherPackageName = AppControlType.SAMSUNG.getPackageName();
        } else if (pkg.equals(AppControlType.STANDARD_OP.getPackageName())) {
            otherPackageName = AppControlType.SAMSUNG_OP.getPackageName();
        } else {
            Logger3.error(TAG, "Corresponding Other App Package name not found ",
                    pkg);
        }
        return otherPackageName;
    }

    /**
     * Disables all the unblocked SDK apps.
     *
     * @param app the application instance
     * @return true if all unblocked SDK apps were disabled false otherwise
     */
    public static boolean disableAllSdkApps(ControlApplication app) {
        Logger3.info(TAG, new String[]{"Disabling all SDK Apps"});
        Logger3.info(TAG, "Disabling all SDK Apps");
        List<String> allUnblockedPackages = SamsungMigration.getUnblockedApps();
        EnterpriseDeviceManager edm = new EnterpriseDeviceManager(app);
        ApplicationPolicy appPolicy = edm.getApplicationPolicy();
        // The result starts true, so a null or empty package list returns true without calling the
        // policy.
        boolean allAppsDisabled = true;
        //Disable all the apps if non-empty
        if (allUnblockedPackages != null && allUnblockedPackages.size() > 0) {
            for (String pkg : allUnblockedPackages) {
                // After the first failed disable call the flag stays false. Later packages are
                // then not attempted, yet each is still logged as unsuccessful. For a list [a, b]
                // where a fails, b is skipped and the method returns false.
                if (allAppsDisabled) {
                    allAppsDisabled = allAppsDisabled && appPolicy.setDisableApplication(pkg);
                }
                if (allAppsDisabled) {
                    Logger3.info(TAG, "Disabling of ", pkg, " has been successful");
                } else {
                    Logger3.warn(TAG, "Disabling of ", pkg, " has been unsuccessful");
                }
            }
        }
        return allAppsDisabled;
    }

    public static boolean handleDummyCallAndWait(boolean callDocsApp,
            boolean callExportRestrictionApply) {
        boolean error = false;

        if (callDocsApp) {
            Bundle bundle = new Bundle();
            AppCommandSender.sendDocsCommand("dummy_call", bundle);
        }
        boolean callExportRestriction = false;
        // Export-restriction policies are applied only when the caller requests it and the
        // installed PIM version code is at least 535000.
        if (callExportRestrictionApply && isPimVersionAtLeastRequired(
                ControlApplication.getInstance())) {
            callExportRestriction = true;
        }
        if (callExportRestriction) {
            ExportRestrictionManager exportRestrictionManager = ControlApplication.getInstance()
                    .getModuleCore().getSecureEmail();
            // A missing manager skips applyPolicies(), but the 5 s wait below still runs.
            if (exportRestrictionManager != null) {
                exportRestrictionManager.applyPolicies();
            }
        }

        // The calling thread is blocked for 5000 ms after either the docs command or the policy
        // application. An interrupt during the sleep makes the method return false.
        if (callDocsApp || callExportRestriction) {
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                error = true;
                Logger3.warn(TAG, e, "Exception occurred while making thread sleep");
            }
        }

        return !error;
    }

    public static boolean installApplication(ControlApplication app, String apkPath) {
        EnterpriseDeviceManager edm2 = new EnterpriseDeviceManager(app);
        ApplicationPolicy appPolicy = edm2.getApplicationPolicy();
        boolean res = false;
        try {
            // A false return and a caught SecurityException both leave res false, so callers see a
            // single failure signal.
            res = appPolicy.installApplication(apkPath, false);
            if (!res) {
                Logger3.error(TAG, "Install Application package Failed ",
                        apkPath);
                Logger3.info(TAG, "Install Application package Failed " +
                        apkPath);
            } else {
                Logger3.info(TAG, new String[]{"Install Application package Succeeded"});
            }
        } catch (SecurityException e) {
            Logger3.warn(TAG, e,
                    "SecurityException: while installing app ", apkPath);
            Logger3.info(TAG, "SecurityException: while installing app " + apkPath);
        }
        return res;
    }

    public static boolean installDocsAndPimApps(ControlApplication app) {
        boolean success = false;
        boolean initiateDummyCall = false;
        // Because this value is always true, the export-restriction step here depends only on the
        // PIM version check.
        boolean callExportRestrictionApply = true;

        // An up-to-date or unknown Docs version counts as success without installing anything. The
        // dummy docs command is sent only after an actual Docs install.
        if (isDocsAppOutdated(app)) {
            Logger3.info(TAG, new String[]{" Installing docs app "});
            Logger3.info(TAG, " Installing docs app ");
            success = installApplication(app, getApkPath(app, "DocsApp"));
            initiateDummyCall = true;
        } else {
            success = true;
        }

        // The PIM install runs only when the Docs step succeeded. A failed Docs install therefore
        // skips both the PIM install and the wait, and the method returns false.
        if (isPimAppOutdated(app) && success) {
            Logger3.info(TAG, new String[]{" Installing pim app "});
            Logger3.info(TAG, " Installing pim app ");
            if (success) {
                success = installApplication(app, getApkPath(app, "PIMApp"));
            }
        }
        // The wait runs even when nothing was installed, because export restrictions may still
        // apply.
        if (success) {
            success = handleDummyCallAndWait(initiateDummyCall, callExportRestrictionApply);
        }
        return success;
    }

    /**
     * Checks whether docs app is outdated by checking if its version is known and lower than
     * 525000
     *
     * @param app the application instance
     * @return true if the docs app is an outdated version false otherwise
     */
    public static boolean isDocsAppOutdated(ControlApplication app) {
        int versionCode = MaaS360AppUtils
                .getDocsVersionCode(app, app.getPackageName());
        Logger3.info(TAG, new String[]{"Docs app version is " + versionCode});
        // A version code of -1 is treated as unknown and never counts as outdated. For example,
        // 524999 returns true and 525000 returns false.
        return versionCode != -1 &&
                versionCode < 525000;
    }

    /**
     * Checks whether pim app is outdated by checking if its version is known and lower than
     * 525000
     *
     * @param app the application instance
     * @return true if the pim app is an outdated version false otherwise
     */
    public static boolean isPimAppOutdated(ControlApplication app) {
        int versionCode = MaaS360AppUtils
                .getPimVersionCode(app, app.getPackageName());
        Logger3.info(TAG, new String[]{"Pim app version is " + versionCode});
        return versionCode != -1 &&
                versionCode < 525000;
    }

    /**
     * Tells how much battery is present
     *
     * @param context Current Context
     * @return Returns the battery percentage remaining
     */
    public static float getBatteryLevel(ControlApplication context) {
        // Passing a null receiver returns the current sticky battery broadcast without registering
        // anything.
        Intent batteryIntent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The level is scaled to a percentage. For example, level 45 with scale 50 gives 90.0.
        return ((float) level / (float) scale) * 100;
    }

    /**
     * An unknown version (-1) fails this check, so export restrictions are not applied.
     */
    private static boolean isPimVersionAtLeastRequired(ControlApplication application) {
        return MaaS360AppUtils
                .getPimVersionCode(application, application.getPackageName()) >=
                535000;
    }

}
