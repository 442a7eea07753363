/*
 * Routes app catalog work to one of two back ends: a database-backed app store, or a legacy
 * corporate store reached through the account service. Almost every public method first asks
 * isMigrationDone, which combines the profile's enterprise flag with the MIGRATION_STATE session
 * value, and then calls the matching back end. Nothing is cached, so each call re-reads both
 * inputs, and a state change takes effect on the very next call. Package broadcasts, install
 * results, lookups, lists, catalog flags, helper choice and navigation intents all follow this
 * split, while refresh always goes to the database store.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.android.appcatalog.ui.activities.AppDetailActivity;
import com.zalrenex.maas360.android.appcatalog.ui.activities.AppListActivity;
import com.zalrenex.maas360.android.appcatalog.ui.activities.HomeAppCatalogActivity;
import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.OldAppCatalogActivity;
import com.zalrenex.maas360.android.control.services.intenthandlers.OldCorporateStoreIntentHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Shared through getInstance; the private constructor keeps other code from making more instances.
 */
public class AppCatalogRouter {

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static AppCatalogRouter instance = null;
    private static final String TAG = AppCatalogRouter.class.getSimpleName();
    /**
     * Read once, when the class initializes, and used only by isMigrationDone and
     * getCatalogHelper; every other method calls ControlApplication.getInstance() again at call
     * time.
     */
    private static final ControlApplication application = ControlApplication.getInstance();

    /**
     * Private Constructor.
     */
    private AppCatalogRouter() {
    }

    /**
     * @return the instance of this class
     */
    public static AppCatalogRouter getInstance() {
        if (null == instance) {
            instance = new AppCatalogRouter();
        }
        return instance;
    }

    /**
     * @return true : if customer has New App Catalog experience.
     */
    public boolean isMigrationDone() {
        boolean isEnterprise = application.getProfileProvider().getProfile().isEnterprise();
        // Enterprise profiles count as migrated unless the state is exactly 1, and other profiles
        // count as migrated only when the state is exactly 2. For example, enterprise with state 0
        // gives true, enterprise with 1 gives false, non-enterprise with 2 gives true, and
        // non-enterprise with 0 gives false.
        boolean isMigrationDone = (isEnterprise && getMigrationState() != 1)
                || (!isEnterprise && getMigrationState() == 2);
        return isMigrationDone;
    }

    /**
     * Parses the MIGRATION_STATE text from the active sessions into an int. A missing, empty or
     * unparsable value all come out as 0, so callers cannot tell "unset" from "bad value".
     */
    public int getMigrationState() {
        int migrationState = 0;
        try {
            String migrationStateStr = AppDatabaseManager.getInstance().getActiveSessions().getValue("MIGRATION_STATE");
            // TextUtils.isEmpty is true for both null and "", so either one leaves the state at 0
            // without trying to parse.
            if (!TextUtils.isEmpty(migrationStateStr)) {
                migrationState = Integer.valueOf(migrationStateStr);
            }
        } catch (Exception e) {
            // Any failure here, such as a non-numeric value throwing NumberFormatException, is
            // logged, and the method then returns the default 0.
            Logger3.error(TAG, e.toString());
        }
        return migrationState;
    }

    /**
     * Handles a package-added broadcast for the active catalog.
     *
     * @param intent the package-added broadcast
     */
    public void onPackageAdded(Intent intent) {
        ControlApplication controlApplication = ControlApplication.getInstance();
        Logger3.debug(TAG, "APPRESULT : package added intent");
        // The new path identifies the app by the package name taken from the intent data. The
        // legacy path uses EXTRA_UID instead, which arrives as -1 when the extra is absent.
        if (isMigrationDone()) {
            String appPackageName = getPackageNameFromIntent(intent);
            PackageEventHandler.getInstance().onPackageAdded(appPackageName);
        } else {
            //not migrated
            int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
            controlApplication.getHealthMonitor().onPackageAdded(uid);
        }
    }

    public void onPackageRemoved(Intent intent) {
        ControlApplication controlApplication = ControlApplication.getInstance();
        boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // When EXTRA_REPLACING is set, the removal belongs to an update of the same package, so
        // neither back end is told about it.
        if (!isReplacing) {
            if (isMigrationDone()) {
                String appPackageName = getPackageNameFromIntent(intent);
                PackageEventHandler.getInstance().onPackageRemoved(appPackageName);
            } else {
                //not migrated
                int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
                controlApplication.getHealthMonitor().onPackageRemoved(intent, uid);
            }
        } else {
            Logger3.debug(TAG, "Ignoring packageRemoved callback as it is a replacing callback");
        }
    }

    /**
     * Returns null for a null intent or an intent without data, and that null is passed on
     * unchanged to PackageEventHandler.
     */
    private static String getPackageNameFromIntent(Intent intent) {
        String packageName = null;
        if (null != intent) {
            Uri packageURI = intent.getData();
            if (null != packageURI) {
                // For a data URI "package:com.example.app", the scheme-specific part is
                // "com.example.app".
                packageName = packageURI.getSchemeSpecificPart();
            }
        }
        return packageName;
    }

    /**
     * The new path hands the install result straight to AppCatalogManager2. The legacy path
     * delivers the same four values through a service intent.
     */
    public void sendInstallationResult(String filePath, String packageName,
                                       String appCatalogServerId, boolean isSilent) {
        if (isMigrationDone()) {
            AppCatalogManager2.getInstance().removeApkFile(filePath, appCatalogServerId, packageName, isSilent);
        } else {
            //not migrated
            ControlApplication context = ControlApplication.getInstance();
            // The action and extra keys are plain strings, so whatever handles this intent must
            // use exactly these spellings.
            Intent installResultIntent = new Intent(context, OldCorporateStoreIntentHandler.class);
            installResultIntent.putExtra("APK_PATH", filePath);
            installResultIntent.putExtra("APP_CATALOG_SERVER_ID", appCatalogServerId);
            installResultIntent.putExtra("IS_QUICK_RESULT", isSilent);
            installResultIntent.putExtra("APP_PACKAGE_NAME", packageName);
            installResultIntent.setAction("instant_installation_result");
            IntentLauncher.startServiceSafely(context, installResultIntent);
        }
    }

    /**
     * Wraps the record found under appKey in a post-processor that suits its store. It returns
     * null, after logging, when the chosen store has no such entry, so callers must check for
     * null.
     */
    public ConnectionCheck getAppItem(String appKey, String notificationString) {
        ConnectionCheck appItem = null;
        ControlApplication controlApplication = ControlApplication.getInstance();
        if (isMigrationDone()) {
            AppRecord nativeRes = AppDatabaseManager.getInstance().getAppStore().getAppById(appKey);
            if (null == nativeRes) {
                Logger3.error(TAG, "Got null app for tag ", appKey);
            } else {
                appItem = new AppPostProcessor(controlApplication, nativeRes, notificationString);
            }
        } else {
            AppStoreItem appRecord = controlApplication.getAccountService().getCorporateStore().getMediaById(appKey);
            if (null == appRecord) {
                Logger3.error(TAG, "Got null corporate media for tag ", appKey);
            } else {
                appItem = new MediaFilePostProcessor(appRecord, notificationString);
            }
        }
        return appItem;
    }

    /**
     * Returns the chosen store's list as it comes; getAppsChangedSince treats a null result as no
     * apps.
     */
    public List<? extends AppInfo> getAllApps() {
        List<? extends AppInfo> allApps = null;
        if (isMigrationDone()) {
            allApps = AppDatabaseManager.getInstance().getAppStore().getAllApps();
        } else {
            allApps = ControlApplication.getInstance().getAccountService().getCorporateStore().getAllMedia();
        }
        return allApps;
    }

    /**
     * The apps whose install state changed after the given time (milliseconds as text); every app
     * when the time is empty or not a number.
     */
    public List<? extends AppInfo> getAppsChangedSince(String timestamp) {
        // 0 is the fallback for a null, empty or non-numeric timestamp, so every app with a
        // positive modified time is returned.
        long since = 0;
        try {
            if (!TextUtils.isEmpty(timestamp)) {
                since = Long.parseLong(timestamp);
            }
        } catch (NumberFormatException e) {
            Logger3.error(TAG, e.toString());
        }
        List<AppInfo> changedApps = new ArrayList<AppInfo>();
        List<? extends AppInfo> allApps = getAllApps();
        if (allApps != null) {
            for (AppInfo app : allApps) {
                // The comparison is strict: with since = 1500, an app modified at 1501 is kept and
                // one modified at exactly 1500 is left out.
                if (app.getModifiedTime() > since) {
                    changedApps.add(app);
                }
            }
        }
        return changedApps;
    }

    /**
     * Like the accessors that follow, this picks the store per call and returns its result
     * unchanged, with no copy made and no null replaced here.
     */
    public List<? extends AppInfo> getRecommendedApps() {
        List<? extends AppInfo> featuredApps = null;
        if (isMigrationDone()) {
            featuredApps = AppDatabaseManager.getInstance().getAppStore().getRecommendedApps();
        } else {
            featuredApps = ControlApplication.getInstance().getAccountService().getCorporateStore().getRecommendedMedia();
        }
        return featuredApps;
    }

    public List<? extends AppInfo> getFeaturedApps() {
        List<? extends AppInfo> featuredApps = null;
        if (isMigrationDone()) {
            featuredApps = AppDatabaseManager.getInstance().getAppStore().getInstalledApps();
        } else {
            featuredApps = ControlApplication.getInstance().getAccountService().getCorporateStore().getFeaturedMedia();
        }
        return featuredApps;
    }

    public List<? extends AppInfo> getPendingApps() {
        List<? extends AppInfo> pendingApps = null;
        if (isMigrationDone()) {
            pendingApps = AppDatabaseManager.getInstance().getAppStore().getPendingApps();
        } else {
            pendingApps = ControlApplication.getInstance().getAccountService().getCorporateStore().getPendingMedia();
        }
        return pendingApps;
    }

    public List<? extends AppInfo> getUpdatableApps() {
        List<? extends AppInfo> updatableApps = null;
        if (isMigrationDone()) {
            updatableApps = AppDatabaseManager.getInstance().getAppStore().getPaidApps();
        } else {
            updatableApps = ControlApplication.getInstance().getAccountService().getCorporateStore().getUpdatableMedia();
        }
        return updatableApps;
    }

    public List<? extends AppInfo> getHiddenApps() {
        List<? extends AppInfo> hiddenApps = null;
        if (isMigrationDone()) {
            hiddenApps = AppDatabaseManager.getInstance().getAppStore().getHiddenApps();
        } else {
            hiddenApps = ControlApplication.getInstance().getAccountService().getCorporateStore().getHiddenMedia();
        }
        return hiddenApps;
    }

    public List<? extends AppInfo> getAppsByCategory(String categoryId) {
        List<? extends AppInfo> appsByCategory = null;
        if (isMigrationDone()) {
            appsByCategory = AppDatabaseManager.getInstance().getAppStore().getAppsByCategory(categoryId);
        } else {
            appsByCategory = ControlApplication.getInstance().getAccountService().getCorporateStore().getMediaByCategory(categoryId);
        }
        return appsByCategory;
    }


    /**
     * getCatalogApps turns this set into a list and uses an empty list when the set is null.
     */
    public Set<String> getAppIdentifiers() {
        Set<String> appIdentifiers = null;
        if (isMigrationDone()) {
            appIdentifiers = AppDatabaseManager.getInstance().getAppStore().getAppIdentifiers();
        } else {
            appIdentifiers = ControlApplication.getInstance().getAccountService().getCorporateStore().getMediaIdentifiers();
        }
        return appIdentifiers;
    }

    public List<? extends AppInfo> getCorporateApps(){
        List<? extends AppInfo> corporateApps = null;
        if (isMigrationDone()) {
            corporateApps = AppDatabaseManager.getInstance().getAppStore().getCorporateApps();
        } else {
            corporateApps = ControlApplication.getInstance().getAccountService().getCorporateStore().getCorporateMedia();
        }

        return corporateApps;
    }

    public List<? extends AppInfo> getAppsByTag(String tag){
        List<? extends AppInfo> appsByTag = null;
        if (isMigrationDone()) {
            appsByTag = AppDatabaseManager.getInstance().getAppStore().getAppsByTag(tag);
        } else {
            appsByTag = ControlApplication.getInstance().getAccountService().getCorporateStore().getMediaByTag(tag);
        }
        return appsByTag;
    }


    /**
     * @param serverId
     * @return AppInfo for given serverId
     */
    public AppInfo getMediaById(String serverId){
        // Looks up by server id in either store, using the same app-store lookup that getAppItem
        // uses on the new path.
        AppInfo media = null;
        if (isMigrationDone()) {
            media = AppDatabaseManager.getInstance().getAppStore().getAppById(serverId);
        } else {
            media = ControlApplication.getInstance().getAccountService().getCorporateStore().getMediaById(serverId);
        }
        return media;
    }

    /**
     * @param appBundleId
     * @return AppInfo for given bundle ID
     */
    public AppInfo getMediaByIdentifier(String appBundleId){
        AppInfo media = null;
        if (isMigrationDone()) {
            media = AppDatabaseManager.getInstance().getAppStore().getAppByIdentifier(appBundleId);
        } else {
            media = ControlApplication.getInstance().getAccountService().getCorporateStore().getMediaByIdentifier(appBundleId);
        }
        return media;
    }

    public String getAppName(String appBundleId){
        String name = null;
        if (isMigrationDone()) {
            name = AppDatabaseManager.getInstance().getAppStore().getAppName(appBundleId);
        } else {
            name = ControlApplication.getInstance().getAccountService().getCorporateStore().getMediaName(appBundleId);
        }
        return name;
    }

    /**
     * @return false when the device details require it and catalog refresh is not supported,
     *         otherwise whether the catalog is enabled.
     */
    public boolean needsRefresh() {
        AppSettings appSettings = ContainerContext.getInstance().getAppSettings();
        // An MDM-managed device whose product details do not support catalog refresh gets false at
        // once, without the catalog being consulted.
        if (appSettings.getDeviceInfo().isMdmManaged() && !appSettings.getProductDetails().supportsCatalogRefresh()) {
            return false;
        }
        return isCatalogEnabled();
    }

    public boolean isCatalogEnabled() {
        // isCatalogEnabled is used by needsRefresh, so a change to either back end's flag changes
        // refresh decisions too.
        return isMigrationDone() ?
                AppDatabaseManager.getInstance().getAppStore().isCatalogEnabled() :
                ControlApplication.getInstance().getAccountService().getCorporateStore().isCatalogEnabled();
    }

    public boolean isCatalogAvailable() {
        return isMigrationDone() ?
                AppDatabaseManager.getInstance().getAppStore().isCatalogEnabled() :
                ControlApplication.getInstance().getAccountService().getCorporateStore().isCatalogAvailable();
    }

    public boolean isInventoryEnabled(){
        return isMigrationDone() ? AppDatabaseManager.getInstance().getAppStore().isInventoryEnabled() : ControlApplication.getInstance().getAccountService().getCorporateStore().isInventoryEnabled();
    }

    public void resetStore() {
        ControlApplication controlApplication = ControlApplication.getInstance();
        if (isMigrationDone()) {
            // The new path resets the whole catalog through the database manager and needs the
            // application as its context.
            AppDatabaseManager.getInstance().resetCatalog(controlApplication);
        } else {
            ControlApplication.instance.getAccountService().getCorporateStore().resetStore();
        }
    }

    /**
     * Both paths key the cleanup on the package name together with the version name.
     */
    public void onAppStatusChanged(String packageName, String versionName) {
        if (isMigrationDone()) {
            PackageEventHandler.getInstance().removeAppEntry(packageName, versionName);
        } else {
            ControlApplication.getInstance().getHealthMonitor().deleteDownloadedFile(packageName, versionName);
        }
    }

    public AppSessionListener getCatalogHelper() {
        boolean isEnterprise = application.getProfileProvider().getProfile().isEnterprise();
        int migrationState = getMigrationState();
        AppSessionListener catalogHelper = null;
        // Traced outcomes: state 1 or any enterprise profile gives CorporateAppDownloader; a
        // non-enterprise profile with state 2 gives AppManifestSyncService; a non-enterprise
        // profile with any other state reaches the innermost check, where isMigrationDone is false
        // and AppManifestSyncService is chosen.
        if (migrationState == 1
                || isEnterprise) {
            catalogHelper = CorporateAppDownloader.getInstance();
        } else {
            if (migrationState == 2) {
                catalogHelper = AppManifestSyncService.getInstance();
            } else {
                if (isMigrationDone()) {
                    catalogHelper = CorporateAppDownloader.getInstance();
                } else {
                    catalogHelper = AppManifestSyncService.getInstance();
                }
            }
        }
        return catalogHelper;
    }

    /**
     * Provides DownloadListener2 based on Catalog version.
     * @param appItem
     * @return
     */
    public DownloadListener2 createViewModel(AppInfo appItem) {
        DownloadListener2 viewModel = null;
        if (AppCatalogRouter.getInstance().isMigrationDone()) {
            // The new path needs only the app's id and version, so any AppInfo implementation
            // works there.
            viewModel = new InstallPromptListener(appItem.getAppId(), appItem.getAppVersion());
        } else {
            // On the legacy path appItem must be an AppStoreItem, because any other AppInfo throws
            // ClassCastException.
            viewModel = new AppInstallDownloadListener((AppStoreItem) appItem);
        }
        return viewModel;
    }

    public Intent createNavigationIntent(Context context, Bundle paramFragmentBundle) {
        if (AppCatalogRouter.getInstance().isMigrationDone()) {
            Intent intent;
            boolean navigateToAppDetail = false;
            String appId = null;
            if (paramFragmentBundle != null) {
                // The detail screen is chosen only when the flag is true and intent_app_id is
                // present. If the flag is set without an id, the code falls through to the home or
                // list screen below.
                navigateToAppDetail = paramFragmentBundle.getBoolean("NAVIGATE_TO_APP_DETAIL", false);
                if (navigateToAppDetail && paramFragmentBundle.containsKey("intent_app_id")) {
                    appId = paramFragmentBundle.getString("intent_app_id");
                    intent = AppDetailActivity.createIntent(context, AppCatalogRepository.getInstance().getAppSummary(appId));
                    // start the detail screen in a fresh task
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            }

            // In advance mode the home screen opens, and it gets the NAVIGATE_DIRECT action and
            // the bundle only when a bundle was given; otherwise a plain app list opens with the
            // apps title and 0.
            if (AppCatalogUtils.isAdvanceModeEnabled()) {
                intent = new Intent(context, HomeAppCatalogActivity.class);
                if (null != paramFragmentBundle) {
                    intent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
                    intent.putExtra("EXTRA_FRAGMENT_BUNDLE", paramFragmentBundle);
                }
            } else {
                intent = AppListActivity.createIntent(context, context.getResources().getString(R.string.title_apps), 0);
            }
            return intent;
        } else {
            // The legacy screen receives the bundle in the same way as the new home screen, using
            // the same action and extra key.
            Intent navigationIntent = new Intent(context, OldAppCatalogActivity.class);
            if (null != paramFragmentBundle) {
                navigationIntent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
                navigationIntent.putExtra("EXTRA_FRAGMENT_BUNDLE", paramFragmentBundle);
            }
            return navigationIntent;
        }
    }

    public void refresh(){
        // Goes to the database store whatever the migration state is.
        AppDatabaseManager.getInstance().refresh();
    }

    /**
     * @return the package names of the catalog's apps, from the store in use
     */
    public List<String> getCatalogApps() {
        Set<String> identifiers = getAppIdentifiers();
        // The list follows the set's iteration order, and a null set yields a new empty list
        // rather than null.
        return identifiers == null ? new ArrayList<String>() : new ArrayList<String>(identifiers);
    }
}
