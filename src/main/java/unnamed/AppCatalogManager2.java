package unnamed;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalrenex.maas360.android.appcatalog.model.InstallAppModel;
import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.AppCatalogSecureDBIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceAttributeIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceManagerIntentHandler;
import com.zalrenex.maas360.android.control.ui.AppInstallPromptActivity;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This is used to manage the app catalog data. Any events impacting the app
 * catalog data and its controls goes through this class.
 * 
 * 
 */
public class AppCatalogManager2 implements SettingsStore2 {

    public static final String TAG = AppCatalogManager2.class.getSimpleName();

    private static AppCatalogManager2 instance;

    private AppCatalogManager2() {
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static AppCatalogManager2 getInstance() {
        if (instance == null) {
            instance = new AppCatalogManager2();
        }
        return instance;
    }

    /**
     * Uninstall the app by package name. If device admin is active and an
     * uninstall handler is configured, the uninstall is delegated to it;
     * otherwise the user is prompted for uninstalling the app.
     * 
     * @param uninstallIntent
     *            The action intent which initiated the uninstall action.
     */
    public void uninstallApp(Intent uninstallIntent) {
        String packageName = uninstallIntent.getStringExtra("APP_PACKAGE_NAME");
        // Null and empty names both stop here, before any intent is built.
        if (TextUtils.isEmpty(packageName)) {
            Logger3.error(TAG, "Package Name not received to uninstall.");
            return;
        }

        ControlApplication maasApp = ControlApplication.getInstance();
        // Delegation needs both an active device admin and a non-empty UNINSTALL_PACKAGE_INTENT
        // property. Otherwise the user is shown the system uninstall screen.
        if (DeviceUtils.isDeviceAdminActive() && DeviceUtils.isNotEmpty(maasApp
                .getStringProperty("UNINSTALL_PACKAGE_INTENT"))) {
            Logger3.info(TAG, "DM is configured for Uninstalling app ", packageName);
            // The property value is the key into the intent map that selects the handler class.
            Class handlerClass = (Class) maasApp.getClock().getIntentMap().get(
                    ControlApplication.getInstance().
                    getStringProperty("UNINSTALL_PACKAGE_INTENT"));

            Intent serviceIntent = new Intent(maasApp, handlerClass);
            serviceIntent.setAction("UNINSTALL_PACKAGE_INTENT");
            Bundle bundle = new Bundle();
            bundle.putString("UNINSTALL_PACKAGE_NAME", packageName);
            // Requests that the app's data is removed along with the package.
            bundle.putBoolean("UNINSTALL_PACKAGE_REMOVE_DATA", true);
            serviceIntent.putExtra("ACTION_BUNDLE", bundle);
            IntentLauncher.startServiceSafely(maasApp, serviceIntent);
        } else {
            Logger3.info(TAG, "Prompting to uninstall App ", packageName);
            // ACTION_DELETE expects a "package:<name>" URI, for example "package:com.example.app".
            Uri packageUri = Uri.fromParts("package", packageName, null);
            Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
            // NEW_TASK is required because this activity is started from an application context
            // rather than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            maasApp.startActivity(intent);
        }
    }

    /**
     * Install the app. If device admin is active and an install handler is
     * configured, the install is delegated to the Device Manager; otherwise
     * the user is prompted for install.
     * 
     * @param installIntent
     *            The action intent which initiated the install action
     */
    public void installApp(Intent installIntent) {
        ControlApplication maasApp = ControlApplication.getInstance();
        InstallAppModel appModel = installIntent
                .getParcelableExtra("INSTALL_APP_DATA");
        // Check if device admin is active.
        if (DeviceUtils.isDeviceAdminActive() && DeviceUtils.isNotEmpty(
                maasApp.getStringProperty("INSTALL_PACKAGE_INTENT"))) {
            Logger3.info(TAG, "Device Manager is Configured for Installing app ",
                    appModel.getDisplayName());
            // Delegate call to Device Manager using DeviceManagerIntentHandler
            Intent serviceIntent = new Intent(maasApp, DeviceManagerIntentHandler.class);
            serviceIntent.setAction("INSTALL_PACKAGE_INTENT");
            Bundle bundle = new Bundle();
            bundle.putString("INSTALL_PACKAGE_URI", appModel.getApkPath());
            bundle.putString("INSTALL_PACKAGE_NAME", appModel.getPackageName());
            bundle.putString("INSTALL_PACKAGE_ID", appModel.getAppId());
            bundle.putString("INSTALL_PACKAGE_DISPLAY_NAME", appModel.getDisplayName());
            bundle.putBoolean("IS_KNOX_APP", appModel.isKnoxApp());
            bundle.putBoolean("apps.install.isInstallFromUI", appModel.isInstallFromUI());
            // The first delegated attempt counts as 1.
            bundle.putInt("INSTALL_PACKAGE_TRY_COUNT", 1);
            serviceIntent.putExtra("ACTION_BUNDLE", bundle);
            IntentLauncher.startServiceSafely(maasApp, serviceIntent);
        } else {
            Logger3.info(TAG, "MaaS360 will take care of Installing instant Install app ",
                    appModel.getDisplayName());
            // The prompt appears only when the device is unlocked and no call is active. Otherwise
            // the request is dropped here without a retry.
            promptInstall(appModel);
        }
    }

    /**
     * This method is used to prompt the users for installing the app and to
     * start the activity which asks for the confirmation from the user.
     * 
     * @param appData
     *            The application data which is to be installed.
     */
    private void promptInstall(InstallAppModel appData) {
        ControlApplication maasApp = ControlApplication.getInstance();
        boolean isDeviceLocked = isDeviceLocked();
        boolean isPhoneIdle = isPhoneIdle();
        Logger3.debug(TAG, "Processing PromptToInstall : isDeviceLocked " + isDeviceLocked,
                " isPhoneInIdleState " + isPhoneIdle);

        if (!isDeviceLocked && isPhoneIdle) {
            if (!TextUtils.isEmpty(appData.getApkPath())) {
                Intent promptIntent = new Intent(maasApp, AppInstallPromptActivity.class);
                // EXCLUDE_FROM_RECENTS keeps the prompt out of the recent apps list.
                promptIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                promptIntent.putExtra("APK_PATH", appData.getApkPath());
                promptIntent.putExtra("APP_CATALOG_SERVER_ID", appData.getAppId());
                promptIntent.putExtra("APP_PACKAGE_NAME", appData.getPackageName());
                maasApp.startActivity(promptIntent);
            } else {
                // Without an APK path there is nothing to install, so only an error is logged.
                Logger3.error(TAG, "APK path not found while installing app !!!!!!!!!!!");
            }
        }
    }

    /**
     * method to find if phone is in call or active.
     * 
     * @return true if phone is inactive and false if phone is active or ringing
     */
    boolean isPhoneIdle() {
        TelephonyManager telephoneMgr = (TelephonyManager) ControlApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        int phoneState = telephoneMgr.getCallState();
        Logger3.debug(TAG, "Phone state " + phoneState);

        // check for call-state
        return phoneState == TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Checks if device is in locked state or now.
     * 
     * @return If device is locked then true else false
     */
    private boolean isDeviceLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) ControlApplication.getInstance()
                .getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service is treated as unlocked.
        if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) {
            Logger3.debug(TAG, "Device in locked state");
            return true;
        } else {
            Logger3.debug(TAG, "Device not in locked state");
            return false;
        }
    }

    /**
     * This will remove the APK file associated with the app.
     * 
     * @param apkPath
     *            Path of the APK file which will be deleted.
     * @param appGuid
     *            Unique ID of the app
     * @param packageName
     *            Package name of the app
     * @param isPackageBeingUpdated
     *            True if the package is being updated
     */
    public void removeApkFile(String apkPath, String appGuid, String packageName, boolean isPackageBeingUpdated) {
        // Nothing happens for an empty path or while the package is being updated. An installed
        // package leaves its file to the package-added handling; otherwise the entry is removed
        // now.
        if (!TextUtils.isEmpty(apkPath) && !isPackageBeingUpdated) {
            if (MaaS360AppUtils.isPackageInstalled(ControlApplication.getInstance(), packageName)) {
                Logger3.info(TAG, "Package Added Intent will " +
                        "take care of Removing the File");
            } else {
                PackageEventHandler.getInstance().removeAppEntry(apkPath, appGuid);
            }
        }
    }

    /**
     * Hands the given map of installed apps over to be saved.
     * 
     * @param appIds
     *            map of installed apps.
     */
    @Override
    public void saveValues(Map<String, String> appIds) {
        Logger3.info(TAG, new String[] {" removing number of installed apps " + appIds.size()});
        // The whole map is passed on, and its size is used only for the log line.
        ControlApplication.getInstance().getClock().saveProfileKeys(appIds);
    }

    /**
     * Refreshes the kiosk home screen when kiosk mode is enabled.
     */
    @Override
    public void clearProfiles() {
        ControlApplication maasApp = ControlApplication.getInstance();
        KioskHomeManager containerPolicy = maasApp.getContainerPolicy();
        if (containerPolicy.isKioskEnabled()) {
            Logger3.info(TAG, "Kiosk Mode enabled. Refreshing Kiosk Home Screen");
            // Refresh the home screen directly, otherwise notify the kiosk service.
            if (KioskHelper.isKioskOutdated()) {
                Intent kioskLoadIntent = new Intent("KIOSK_HOME_SCREEN_REFRESH_ACTION");
                BroadcastHelper.getInstance(maasApp).sendBroadcast(kioskLoadIntent);
            } else {
                Intent serviceIntent = new Intent("com.zalrenex.maas360.android.control.samsung.kiosk.KIOSK_WEB_APPS_CHANGED");
                serviceIntent.setComponent(new ComponentName(KnownPackageIds.kioskPackageName,
                        "com.zalrenex.maas360.android.kiosk.intenthandlers.KioskIntentHandler"));
                IntentLauncher.startServiceSafely(maasApp, serviceIntent);
                Logger3.info(TAG,
                        "On App Catalog Changes sending Intent to Kiosk Service");
            }
        }
    }

    /**
     * Requests a high priority security info update and adds the apps item to
     * the home screen.
     */
    @Override
    public void reset() {
        ControlApplication maasApp = ControlApplication.getInstance();

        Intent serviceIntent = new Intent(maasApp, DeviceAttributeIntentHandler.class);
        serviceIntent.setAction("SECURITY_INFO_INTENT");
        serviceIntent.putExtra("high_priority_security_info", true);
        IntentLauncher.startServiceSafely(maasApp, serviceIntent);
        // Adds the "container_apps" item to the home screen after requesting the update.
        ChangeNotifier.addItemToHome("container_apps");
    }

    /**
     * Requests a forced upload of the app store results.
     */
    @Override
    public void commit() {
        ControlApplication maasApp = ControlApplication.getInstance();
        Intent payloadIntent = new Intent(maasApp, DeviceAttributeIntentHandler.class);
        payloadIntent.setAction("APP_STORE_RESULTS_INTENT");
        // FORCE_PAYLOAD_UPLOAD asks for the upload to happen even if nothing changed.
        payloadIntent.putExtra("FORCE_PAYLOAD_UPLOAD", true);
        IntentLauncher.startServiceSafely(maasApp, payloadIntent);
    }

    /**
     * Returns the app with the given id.
     * 
     * @param profileId
     *            identifies the app to get
     * @return the identified app
     */
    @Override
    public AppInfo getProfile(String profileId) {
        return AppCatalogRouter.getInstance().getMediaById(profileId);
    }

    /**
     * This method tells whether the current network state of the device allows
     * for applying the profile passed in.
     * 
     * @param profile
     *            that is to be applied
     * @param isWifi
     *            indicates that the context for application is WiFi
     * @return true if the profile can be successfully applied in the context
     *         indicated
     */
    @Override
    public boolean applyProfile(AppInfo profile, boolean isWifi) {
        boolean isApplied = false;
        ControlApplication maasApp = ControlApplication.getInstance();
        // The profile's package name is read as a network condition. With isWifi true, even a
        // "WIFI_AND_IN_NETWORK" profile is judged on WiFi alone.
        if (isWifi || "WIFI".equals(profile.getPackageName())) {
            boolean isConnected = maasApp.getStateStore().isWifiConnected();
            if (isConnected) {
                return true;
            }
        } else if (("WIFI_AND_IN_NETWORK").equals(profile.getPackageName())) {
            NetworkInfoCollector networkCollector = new NetworkInfoCollector();
            boolean isConnected = maasApp.getStateStore().isNetworkConnected();
            // Needs a network connection and no roaming; connected while roaming gives false.
            if (isConnected && !networkCollector.isRoaming()) {
                return true;
            }
        } else {
            // Any other value needs only some network connection.
            isApplied = maasApp.getStateStore().isNetworkConnected();
        }
        return isApplied;
    }

    /**
     * Determines if Knox container is active.
     * 
     * @return true if the Knox container is active. Else false.
     */
    @Override
    public boolean isActive() {
        boolean isActive = false;
        ControlApplication maasApp = ControlApplication.getInstance();
        KnoxContainerState deviceProfile = maasApp.getDeviceProfile();
        // Comparing from the constant side means a null device profile gives false.
        if (KnoxContainerState.CONTAINER_ACTIVE.equals(deviceProfile)) {
            isActive = true;
        }

        return isActive;
    }

    /**
     * Determines if the Knox container is available.<br>
     * 
     * 
     * @return true if the Knox container is available.
     */
    @Override
    public boolean isLocked() {
        ControlApplication maasApp = ControlApplication.getInstance();
        return maasApp.isOnline();
    }

    /**
     * Notifies that new apps are available when the flag is set.<br>
     * 
     * @param isEnabled
     *            true if the app items changed.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        ControlApplication maasApp = ControlApplication.getInstance();
        // Passing false sends nothing.
        if (isEnabled) {
            Intent serviceIntent = new Intent(maasApp, ActionIntentHandler.class);
            serviceIntent.setAction("NEW_APPS_AVAILABLE_INTENT");
            serviceIntent.putExtra("APP_ITEMS_CHANGED_EXTRA", true);
            IntentLauncher.startServiceSafely(maasApp, serviceIntent);
        }
    }

    /**
     * Returns list of all apps in the old app catalog.
     */
    @Override
    public List<? extends AppInfo> listProfiles() {
        ItemRepository appTable = ControlApplication.getInstance()
                .getAccountService()
                .getCorporateStore();
        List<? extends AppInfo> allApps = appTable.getAllMedia();
        return allApps;
    }

    /**
     * Deletes the old app catalog data.
     */
    @Override
    public void refresh() {
        Logger3.warn(TAG, "Deleting old app catalog data");
        Logger3.info(TAG, "Deleting old app catalog data");
        ControlApplication.getInstance().getAccountService().getCorporateStore().resetStore();
    }

    /**
     * Check if the app with given package is available and return a
     * corresponding app availability code.
     * 
     * @return availability code.
     */

    @Override
    public int getIntValue(String packageName) {

        ControlApplication maasApp = ControlApplication.getInstance();
        // The default 12 is also the result when isLocked() is false or the mode provider is null.
        // The other paths give 7, 9, 10 or 11 by container state and app state.
        int retCode = 12;
        if (isLocked()) {
            KnoxContainerState deviceProfile = maasApp.getDeviceProfile();
            if (KnoxContainerState.CONTAINER_LOCKED.equals(deviceProfile)) {
                retCode = 7;
            } else if (KnoxContainerState.CONTAINER_INACTIVE.equals(deviceProfile)) {
                retCode = 9;
            } else {
                PolicyController knoxManagerService = maasApp.getModeProvider();
                if (knoxManagerService == null) {
                    retCode = 12;
                    Logger3.info(TAG,
                            "Unable to open Knox app " + packageName + "knoxManagerService is null");
                } else if (!knoxManagerService.isAppEnabled(packageName)) {
                    retCode = 10;
                } else {
                    retCode = 11;
                }
            }
        } else {
            Logger3.info(TAG, "Knox container not available to open Knox app : ", packageName);
        }

        return retCode;
    }

    /**
     * When auth response is received after we have displayed the new catalog,
     * we must decide whether to do a refresh or not. We will not do it if
     * neither the auth response nor the MigrationState has changed since it
     * was last stored.
     */
    public void refreshAppCatalog(boolean wasNewCatalogShown, boolean authResponseChanged) {
        ControlApplication maasApp = ControlApplication.getInstance();
        PreferenceStore2 prefStore = maasApp.getAccountService().getPreferenceStore();
        AccountPolicy accountPolicy = maasApp.getProfileProvider().getAccountPolicy();
        SettingsDao settingsDao = AppDatabaseManager.getInstance().getSettingsDao();
        Logger3.info(TAG, "Was new app catalog shown earlier " + wasNewCatalogShown);
        // With the account disabled, all catalog data is reset and no refresh is scheduled.
        if (accountPolicy.isAccountEnabled()) {
            boolean isMigrationStateChanged = false;
            boolean shouldCall = accountPolicy.isNewCatalogShown();
            // The migration state is written only when it changes: "1" when the new catalog is now
            // shown, which also clears syncTS, and "2" when switching back.
            if (shouldCall != wasNewCatalogShown) {
                if (shouldCall) {
                    settingsDao.replaceSetting("MIGRATION_STATE", String.valueOf(1));
                    settingsDao.clearSetting("syncTS");
                } else {
                    settingsDao.replaceSetting("MIGRATION_STATE", String.valueOf(2));
                }
                isMigrationStateChanged = true;
            }

            // Example: wasNewCatalogShown false and now shown gives state "1" and schedules a
            // fetch even when authResponseChanged is false.
            if (authResponseChanged || isMigrationStateChanged) {
                Logger3.info(TAG,
                        "Scheduling app update. AuthChanged "
                                + authResponseChanged,
                        " MigrationStateChanged " + isMigrationStateChanged);
                // The marker is read and then removed before scheduling, so it is used for one
                // fetch only. When absent, a null value goes into the map.
                String categoryId = prefStore
                        .getString("apps.marker");
                // Reset the marker so that it doesnt get used again.
                prefStore.removeKey("apps.marker");
                // A delay of 0L schedules the fetch to run at once.
                IntentLauncher.scheduleDelayedAction(maasApp, 0L,
                        "GET_APPS_BY_WEBSERVICE_ACTION",
                        AppCatalogSecureDBIntentHandler.class,
                        Collections.singletonMap("apps.marker", categoryId));
            }
        } else {
            Logger3.info(TAG,
                    "Deleting all App data. Skip App refresh on auth response change.");
            AppCatalogRouter.getInstance().resetStore();
        }
    }

    public void resetAuthTime() {
        ControlApplication maasApp = ControlApplication.getInstance();
        PreferenceStore2 prefStore = maasApp.getAccountService().getPreferenceStore();
        prefStore.removeKey("AppCatalogAuthenticationTime");
    }

    /**
     * Whether the app may be downloaded now: whether the network state allows it (see
     * applyProfile).
     */
    public boolean isDownloadable(AppInfo app, boolean isWifi) {
        return applyProfile(app, isWifi);
    }
}
