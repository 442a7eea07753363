/*
 * Kiosk-mode handling for the Lenovo kiosk package: it decides whether kiosk mode is really in
 * effect, applies the policy's device passcode, and keeps the auto-launch app, the kiosk app and
 * this application up to date. isKioskEnabled needs an enabled policy, the kiosk package
 * installed, its accessibility service on, and the package set as the default home app.
 * onKioskConfigChanged is the main entry point: it reads the primary policy state, runs a one-time
 * forced status upload, optionally enables the launcher and applies the passcode, then compares
 * installed versions with catalog entries and starts downloads. The reboot and upload steps are
 * coordinated through boolean preferences.
 */
package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.AppCatalogSecureDBIntentHandler;

import java.util.List;

public class LenovoKioskModeManager extends KioskModeManager {

    private static String TAG = LenovoKioskModeManager.class.getSimpleName();

    @Override
    public boolean isKioskEnabled() {
        // Stays false unless every check passes; the checks run in the order installed,
        // accessibility service, default home app, so only the first failure is logged.
        boolean isKioskEnabled = false;

        KioskPolicy kioskPolicy = getKioskPolicy();

        if ((kioskPolicy == null) || !kioskPolicy.enabled) {
            return isKioskEnabled;
        }

        if (DeviceUtils.isAppInstalled("com.zalrenex.maas360.android.kiosk.lenovo")) {
            if (KioskHelper.isAccessibilityServiceEnabled(application, "com.zalrenex.maas360.android.kiosk.lenovo/com.zalrenex.maas360.android.kiosk.lenovo.KioskAccessibilityService")) {
                if (KioskHelper.isDefaultHomeApp(application, "com.zalrenex.maas360.android.kiosk.lenovo")) {
                    Logger3.info(TAG, "Kiosk mode is enabled on device");
                    isKioskEnabled = true;
                } else {
                    Logger3.info(TAG, "Kiosk application is not selected as default launcher");
                }
            } else {
                Logger3.info(TAG, "Kiosk application accessibility service is disabled");
            }
        } else {
            Logger3.info(TAG, "Lenovo Kiosk application is not installed");
        }

        return isKioskEnabled;
    }

    /**
     * Reads the current policy from getKioskPolicy, not the argument, and only applies that
     * policy's device passcode; nothing here installs or downloads an APK.
     */
    public void installOrDownloadKioskApk(final KioskPolicy kioskPolicy) {
        KioskPolicy currentKioskPolicy = getKioskPolicy();
        if ((currentKioskPolicy == null)) {
            Logger3.info(TAG, "Kiosk policy is null, so skipping evaluation of device passcode");
            return;
        }

        if (!currentKioskPolicy.enabled) {
            Logger3.info(TAG, "Kiosk mode is disabled in policy, so skipping evaluation of device passcode");

            return;
        }

        if (TextUtils.isEmpty(currentKioskPolicy.devicePasscode)) {
            Logger3.info(TAG, "device passcode is empty, so skipping evaluation of device passcode");
            return;
        }

        final String previousDevicePasscode = DeviceUtils.getStringPreference("kiosk.previousDevicePasscode");

        // The last successfully applied passcode is kept in a preference, so an unchanged passcode
        // is not reset again on every config change, and a passcode whose reset failed is tried
        // again next time.
        if (currentKioskPolicy.devicePasscode.equals(previousDevicePasscode)) {
            return;
        }

        getBrandableItemPath(currentKioskPolicy.devicePasscode);
    }

    private void getBrandableItemPath(final String devicePasscode) {
        // A false result means the passcode was rejected; it is only logged, with the quality
        // value from getIntFor(null), and nothing is saved.
        if (!((DeviceAdminManager) application.getBroadcaster()).resetPassword(devicePasscode, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY)) {
            final DeviceAdminManager deviceAdminManager = (DeviceAdminManager) application.getBroadcaster();
            Logger3.warn(TAG, "Reset password doesn't match required criteria ");
            Logger3.warn(TAG, "Currnt Pwd Quality after setting:" + deviceAdminManager.getIntFor(null));
        } else {
            DeviceUtils.saveStringPreference("kiosk.previousDevicePasscode", devicePasscode);
            // The reboot flags are set only on the first successful reset, because
            // isInitialRebootTriggered blocks repeats; loadWebAppShortcuts later waits for
            // rebootDevice to be false and consumes isForceUploadKioskStateRequired.
            if (!DeviceUtils.getBooleanPreference("kiosk.isInitialRebootTriggered")) {
                Logger3.info(TAG, "Starting intial device reboot");
                DeviceUtils.saveBooleanPreference("kiosk.isInitialRebootTriggered", true);
                DeviceUtils.saveBooleanPreference("kiosk.rebootDevice", true);
                DeviceUtils.saveBooleanPreference("kiosk.isForceUploadKioskStateRequired", true);
            }
        }
    }

    @Override
    public void onKioskConfigChanged(final boolean shouldStartAuoLaunch) {
        DevicePolicies policySet = application.getDeviceRegistry().getPrimaryState();
        if ((policySet == null) || policySet.getKioskModePolicy() == null || !policySet.getKioskModePolicy().enabled) {
            Logger3.info(TAG, "Kiosk mode not enabled. Skip downloading kiosk user app");
        } else {

            String searchispsKey = policySet.getKioskModePolicy().autoLaunchAppId;

            if (TextUtils.isEmpty(searchispsKey)) {
                Logger3.info(TAG, "No auto launch app configured");
            } else {
                // The auto-launch app is looked up in the catalog by its package id, and the
                // branch below proceeds if it is either in the catalog or already installed.
                List<AppInfo> autoLaunchApps = (List<AppInfo>) AppCatalogRouter.getInstance().getAppsByCategory(searchispsKey);

                if (autoLaunchApps.isEmpty() && !DeviceUtils.isAppInstalled(searchispsKey)) {
                    // auto launch app is not relevant. so skipping evaluation of it.
                    Logger3.info(TAG, "Kiosk auto launch app not available");
                } else {

                    List<AppInfo> kioskApps = (List<AppInfo>) AppCatalogRouter.getInstance().getAppsByCategory("com.zalrenex.maas360.android.kiosk.lenovo");
                    List<AppInfo> maas360Apps = (List<AppInfo>) AppCatalogRouter.getInstance().getAppsByCategory(application.getPackageName());

                    loadWebAppShortcuts();
                    // A call with false skips enabling the launcher, applying the passcode and the
                    // final launch, and only refreshes apps and the post-reboot upload.
                    if (shouldStartAuoLaunch) {
                        KioskHelper.enableKioskLauncher(application);
                        installOrDownloadKioskApk(policySet.getKioskModePolicy());
                    }
                    updateAppIfNeeded(autoLaunchApps, searchispsKey);
                    if (!kioskApps.isEmpty()) {

                        // The kiosk app is updated only when it is already installed, while the
                        // auto-launch app and this application are evaluated either way.
                        if (ControlApplication.getInstance().getAccountProvider().isInstalled("com.zalrenex.maas360.android.kiosk.lenovo")) {
                            updateAppIfNeeded(kioskApps, "com.zalrenex.maas360.android.kiosk.lenovo");
                        }
                    }
                    if (!maas360Apps.isEmpty()) {
                        updateAppIfNeeded(maas360Apps, application.getPackageName());
                    }
                    // Launching needs both the kiosk package and the auto-launch package to be
                    // installed at this moment.
                    if ((ControlApplication.getInstance().getAccountProvider().isInstalled("com.zalrenex.maas360.android.kiosk.lenovo") &&
                            ControlApplication.getInstance().getAccountProvider().isInstalled(searchispsKey)) && shouldStartAuoLaunch) {
                        KioskHelper.launchKioskApp();
                    }
                }

            }

        }
    }

    private void loadWebAppShortcuts() {
        // Runs only when the initial reboot was triggered and the rebootDevice flag has since been
        // cleared; deleting the required flag afterwards stops the upload from repeating on later
        // config changes.
        if (DeviceUtils.getBooleanPreference("kiosk.isForceUploadKioskStateRequired") &&
                DeviceUtils.getBooleanPreference("kiosk.isInitialRebootTriggered") &&
                !DeviceUtils.getBooleanPreference("kiosk.rebootDevice")) {
            DeviceUtils.deletePreference("kiosk.forceUploadKioskUploadedEnabledStatus");
            Logger3.info(TAG, "Started service to force upload Kiosk mode enabled status after reboot");
            forceUploadEnabledStatus(true);
            DeviceUtils.deletePreference("kiosk.isForceUploadKioskStateRequired");
        }
    }

    private void updateAppIfNeeded(List<AppInfo> autoLaunchAppInfo, String packageName) {

        Logger3.info(TAG, "Started evaluating app download for : ", packageName);
        try {
            // Only the first catalog entry is compared. Example: installed versionCode 5 against
            // catalog versionCode 7 takes the update path, while an equal or lower catalog
            // version, or an empty list, falls through to the debug log.
            PackageInfo existingAppInfo =
                    ControlApplication.getInstance().getAccountProvider().requirePackageInfo(packageName);
            if ((existingAppInfo != null) && !autoLaunchAppInfo.isEmpty() &&
                    (existingAppInfo.versionCode < autoLaunchAppInfo.get(0).getVersionCode())) {
                Logger3.info(TAG, packageName, " new  app available");
                DownloadManagerService manager = DownloadManagerService.getInstance();
                // A positive id means a download was recorded before. A stale one (unknown, not
                // started, cancelled or failed) is removed first, then its status is read again,
                // and a COMPLETE download launches the kiosk app instead of downloading again.
                if (autoLaunchAppInfo.get(0).getDownloadId() > 0) {
                    // If failed previously due to some error clear the previous failed download.
                    if (isDownloadStale(autoLaunchAppInfo.get(0).getDownloadId())) {
                        Logger3.info(TAG, "Clearing stale failed download");
                        manager.remove(autoLaunchAppInfo.get(0).getDownloadId());
                    }
                    if (manager.getStatus(autoLaunchAppInfo.get(0).getDownloadId()) == DownloadState.COMPLETE) {
                        KioskHelper.launchKioskApp();
                    } else {
                        Logger3.info(TAG, "Start downloading :", packageName);
                        AppCatalogSecureDBIntentHandler.startCorporateMediaDownload(
                                application, autoLaunchAppInfo.get(0).getServerId(), 2);
                    }
                } else {
                    Logger3.info(TAG, "Start downloading :", packageName);
                    AppCatalogSecureDBIntentHandler.startCorporateMediaDownload(
                            application, autoLaunchAppInfo.get(0).getServerId(), 2);
                }
            } else {
                Logger3.debug(
                        TAG, "Skip download as no existing app found to update "
                                + packageName + (existingAppInfo != null ? existingAppInfo.versionCode : "")
                                + " : " + (autoLaunchAppInfo.isEmpty() ? "" : autoLaunchAppInfo.get(0).getVersionCode()));
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed at all is treated as needing a download of the first
            // catalog entry.
            Logger3.info(TAG, e, "No existing app found to update");
            AppCatalogSecureDBIntentHandler.startCorporateMediaDownload(
                    application, autoLaunchAppInfo.get(0).getServerId(), 2);
        }
    }

    private boolean isDownloadStale(long downloadId) {

        // -1 marks a file that was never downloaded and counts as stale; otherwise a null status,
        // NOT_STARTED, USER_CANCELLED or FAILED is stale, and any other state, including COMPLETE,
        // is not.
        if (downloadId == -1L) {
            // This files has not been downloaded yet.
            return true;
        } else {
            DownloadManagerService manager = DownloadManagerService.getInstance();
            DownloadState downloadStatus = manager.getStatus(downloadId);
            if ((downloadStatus == null) ||
                    downloadStatus == DownloadState.NOT_STARTED ||
                    downloadStatus == DownloadState.USER_CANCELLED ||
                    downloadStatus == DownloadState.FAILED) {
                return true;
            } else {
                return false;
            }
        }

    }
}
