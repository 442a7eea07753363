/*
 * Builds and sends the configuration that a separate kiosk launcher app needs, and manages getting
 * that app's APK onto the device. createKioskHomeIntent gathers policy flags, app, web-app and
 * bookmark shortcuts, wallpaper and branding file paths into one explicit intent aimed at the
 * kiosk app's intent handler. sendWallpaperToKiosk and sendKioskBasicInfo send narrower intents to
 * that same component. APK handling compares the saved file's CRC with the policy, then installs
 * it or enqueues a download, with timer retries whose delay grows with retryCount. loadShortcuts
 * writes the shared whitelistContainsBookmarks flag that createKioskHomeIntent reads afterwards,
 * so shortcuts must be loaded before that flag goes into the bundle.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.BookmarkSettings;
import com.zalrenex.maas360.android.control.ui.model.ShortcutApplicationInfo;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply activation, enable state and installation, and provide application and
 * receiver; the shared methods dereference application without a null check.
 */
public abstract class KioskHomeManager{
    protected  ControlApplication application; 
    
    /**
     * Holds the last sender thread started; startSendingKioskData starts a new one only when this
     * is null or no longer alive, so a second call while it runs does nothing.
     */
    private KioskDataSenderThread dataSenderThread;
    
    /**
     * Multiplier for the retry delay; scheduleDownloadRetry increments it before each schedule,
     * and within this class only setRetryCount lowers it.
     */
    private int retryCount = 0;
    
    /**
     * Written by loadShortcuts and sent by createKioskHomeIntent as doesWhitelistContainBookmarks;
     * true only when mode "2" produced at least one web-app or bookmark shortcut.
     */
    private boolean whitelistContainsBookmarks = false;
    
    /**
     * Within this class it is written only by setWaitingToDisable.
     */
    public boolean uploadPending = false;
    
    /**
     * One retry timer at a time; scheduleDownloadRetry cancels the previous timer before creating
     * a new one, so a retry still pending is dropped when another is scheduled.
     */
    private Timer downloadTimer;
    
    /**
     * The most recently created retry task; its run method reads this field to cancel itself.
     */
    TimerTask downloadTask;
    
    /**
     * Registered for two local broadcast actions by registerReceivers and removed by
     * unregisterReceivers.
     */
    protected BroadcastReceiver receiver; 
    
    static String logTag = KioskHomeManager.class.getSimpleName();
    
    public abstract void onKioskActivated();
    
    public abstract void onKioskDeactivated();
    
    public abstract void setKioskModeActive(boolean isKioskActive);
    
    public abstract boolean isKioskEnabled();
    
    /**
     * Its result is what installOrDownloadKioskApk returns when a valid saved APK is present.
     */
    public abstract boolean installKioskApk();
    
    /**
     * When the kiosk app is already installed, ensureKioskApkReady treats true here as a need to
     * install a newer APK.
     */
    protected abstract boolean isKioskApkAvailable();
    
    /**
     * Returns null instead of throwing when any step fails, so callers must check the result. A
     * null kioskPolicy fails in isPowerOffButtonEnabled and also ends in the catch.
     */
    protected Intent createKioskHomeIntent(KioskPolicy kioskPolicy){
        Intent kioskIntent = null;
        try{
            boolean isSecureBrowserEnabled = application.getProfileProvider().getAccountInfo().isSecureBrowserEnabled();
            boolean powerOffButton = isPowerOffButtonEnabled(kioskPolicy);
            boolean systemUiButton = isSystemUiButtonEnabled(kioskPolicy);    
            // Must run before the doesWhitelistContainBookmarks key is written below, because
            // loadShortcuts is what sets whitelistContainsBookmarks.
            ArrayList<ShortcutApplicationInfo> allowedApps = loadShortcuts(kioskPolicy);
            BookmarkSettings bookMarkSettings =  application.getDeviceRegistry().getPrimaryState().getBookmarkSettings();
            
            /**wallpaper**/
            String wallPaperPath = getWallpaperPath();
            String kioskWallpaperCRC = DeviceUtils.getStringPreference("WALLPAPER_CRC");
            /**brandable logo**/
            String brandableLogoPath = getBrandableItemPath("brandedAndroidLauncherLogo");
            String brandableLogoLastUpdatedTime = getBrandableItemUrl("brandedAndroidLauncherLogo");
            /**brandable background**/
            String brandableBackgroundPath = getBrandableItemPath("brandedAndroidLauncherBackground");
            String brandableBackgroundtLastUpdatedTime = getBrandableItemUrl("brandedAndroidLauncherBackground");
            String brandableBackgroundType = ContainerItem.getLauncherBackgroundType("brandedAndroidLauncherBackgroundType");
            // Calling equalsIgnoreCase on the literal means a null or missing background type
            // gives false rather than an exception.
            boolean isStretch = "stretch".equalsIgnoreCase(brandableBackgroundType); 
    
            String secureBrowserBundleID = KnownPackageIds.secureBrowserPackageId;
            
            kioskIntent = new Intent("com.zalrenex.maas360.android.control.samsung.kiosk.KIOSK_HOME_SCREEN_SHORTCUTS");
            // An explicit component makes the intent reach only the kiosk app's handler class.
            kioskIntent.setComponent(new ComponentName(KnownPackageIds.kioskPackageName, "com.zalrenex.maas360.android.kiosk.intenthandlers.KioskIntentHandler"));
            Bundle bundle = new Bundle();
            bundle.putString("package_name", application.getPackageName());
            bundle.putParcelableArrayList("allowed_apps", allowedApps);
            bundle.putBoolean("isSecureBrowserEnabled",isSecureBrowserEnabled);
            bundle.putString("secureBrowserPackageId",secureBrowserBundleID);
            bundle.putBoolean("powerOffButton",powerOffButton);
            bundle.putBoolean("systemUiButton", systemUiButton);
            bundle.putBoolean("doesWhitelistContainBookmarks", whitelistContainsBookmarks);
            bundle.putSerializable("bookMarkSettings",bookMarkSettings);
            bundle.putBoolean("kioskAdminBypass", kioskPolicy.adminBypass);
            bundle.putString("kiosk.kioskModeType", kioskPolicy.kioskModeType);
            
            // The wallpaper path and its CRC are added together only when getWallpaperPath
            // resolved an acceptable file; otherwise neither key is present.
            if(!TextUtils.isEmpty(wallPaperPath)){
                bundle.putString("kiosk_wallpaper", wallPaperPath);
                bundle.putString("kioskWallpaperCRC", kioskWallpaperCRC);
            }
            
            // Background path, update time and stretch flag travel under the brandableLauncherIcon
            // keys and are added only when the background file exists.
            if(!TextUtils.isEmpty(brandableBackgroundPath)){
                bundle.putString("brandableLauncherIcon",brandableBackgroundPath);
                bundle.putString("brandableLauncherIconUpdatedTime",brandableBackgroundtLastUpdatedTime);
                bundle.putBoolean("brandableLauncherIconIsStrech", isStretch);
            }
            
            // The logo keys are added only when the logo file exists on disk.
            if(!TextUtils.isEmpty(brandableLogoPath)){
                bundle.putString("logoIcon", brandableLogoPath);
                bundle.putString("logoLastUpdatedTime",brandableLogoLastUpdatedTime);
            }
            
            // Runs last; every key it writes carries the kiosk. prefix, so none of it overwrites
            // the keys set above.
            putKioskExtras(bundle);

            kioskIntent.putExtras(bundle);
        }catch (Exception ex) {
            // Any exception from policy, account or file access lands here and turns the whole
            // result into null.
            Logger3.warn(logTag, ex,"Exception while sending data to Kiosk application ");
            kioskIntent = null;
        }
        
        return kioskIntent;
    }
    
    /**
     * For viewer, editor, browser and email, the enabled flag and package id are written only when
     * the account enables the feature. Each installed check runs regardless, because the final
     * app-store decision needs all of them.
     */
    private void putKioskExtras(final Bundle bundle) {
        boolean isWiped = ContainerContext.getInstance().getSelectiveWipeApplied();
        
        FeatureManager profileProvider = application.getProfileProvider();
        
        // Secure viewer holder.
        boolean isSecureViewerAllowed = profileProvider.getAccountInfo().isSecureViewerEnabled();
        boolean installedSecureViewerApp = MaaS360AppUtils.isSecureViewerInstalled(application, application.getPackageName());
        // Only true is ever written, so an absent key is how the receiver sees a disabled feature.
        if (isSecureViewerAllowed) {
            bundle.putBoolean("kiosk.isSecureViewerEnabled", isSecureViewerAllowed);
            String secureViewerBundleId = MaaS360AppUtils.getSecureViewerPackage(application.getPackageName());
            bundle.putString("kiosk.secureViewerBundleId", secureViewerBundleId);
        }
        
        // Secure Editor holder.
        boolean isSecureEditorAllowed = profileProvider.getAccountInfo().isSecureEditorEnabled();
        boolean installedSecureEditorApp = MaaS360AppUtils.isSecureEditorInstalled(application, application.getPackageName());
        if (isSecureEditorAllowed) {
            bundle.putBoolean("kiosk.isSecureEditorEnabled", isSecureEditorAllowed);
            String secureEditorBundleId = MaaS360AppUtils.getSecureEditorPackage(application.getPackageName());
            bundle.putString("kiosk.secureEditorBundleId", secureEditorBundleId);
        }
        
        // Secure Browser.
        boolean isSecureBrowserEnabled = profileProvider.getAccountInfo().isSecureBrowserEnabled();
        boolean hasSecureBrowserApp = MaaS360AppUtils.isSecureBrowserInstalled(application, application.getPackageName());
        if (isSecureBrowserEnabled) {
            bundle.putBoolean("kiosk.isSecureBrowserEnabled",isSecureBrowserEnabled);            
            String secureBrowserBundleId = MaaS360AppUtils.getSecureBrowserPackage(application.getPackageName());
            bundle.putString("kiosk.secureBrowserBundleId", secureBrowserBundleId);
        }
        
        // Secure Email.
        boolean isSecureEmailEnabled = profileProvider.getAccountInfo().isSecureEmailEnabled();
        boolean installedMaaS360PimApp = MaaS360AppUtils.isPimInstalled(application, application.getPackageName());
        if (isSecureEmailEnabled) {
            bundle.putBoolean("kiosk.isSecureEmailEnabled", isSecureEmailEnabled);
            String secureEmailBundleId = MaaS360AppUtils.getPimPackage(application.getPackageName());
            bundle.putString("kiosk.secureEmailBundleId", secureEmailBundleId);
        }
        
        // MaaS360 Docs.
        boolean installedDocsApp = MaaS360AppUtils.isDocsInstalled(application, application.getPackageName());
        // The docs package id is written unconditionally; no account flag gates it.
        String docsBundleId = MaaS360AppUtils.getDocsPackage(application.getPackageName());
        bundle.putString("kiosk.docsAppBundleId", docsBundleId);
        
        // Samsung Remote Control.
        PackageInfo remoteControlPkgInfo = findInstalledPackage("com.zalrenex.maas360.android.samsungRemoteControl");
        // Present only when findInstalledPackage found the package, which returns null when it is
        // not installed.
        boolean isRemoteControlAvailable = remoteControlPkgInfo != null;
        if (isRemoteControlAvailable) {
            bundle.putBoolean("kiosk.isRemoteControlAvailable", isRemoteControlAvailable);
            bundle.putString("kiosk.remoteControlBundleId", "com.zalrenex.maas360.android.samsungRemoteControl");
        }
        
        // If selective wipe is not applied and any enabled app is not installed yet, allow the Play Store
        if (!isWiped &&
                 ((isSecureViewerAllowed && !installedSecureViewerApp)
                 || (isSecureEditorAllowed && !installedSecureEditorApp)
                 || (isSecureBrowserEnabled && !hasSecureBrowserApp)
                 || (isSecureEmailEnabled && !installedMaaS360PimApp)
                 || (!installedDocsApp))) {
                bundle.putBoolean("kiosk.isPlayStoreAllowed", true);
         }
    }
    
    /**
     * When the kiosk app is missing, the result is the install-or-download outcome. When it is
     * installed and isKioskApkAvailable is true, an upgrade is attempted but true is returned
     * whatever its outcome. Otherwise nothing is done and true is returned.
     */
    protected boolean ensureKioskApkReady(KioskPolicy kioskPolicy) {
        boolean success = true;
        
        if(!KioskHelper.isKioskInstalled(application)) {
            success = installOrDownloadKioskApk(kioskPolicy);    
        } else if (isKioskApkAvailable()){
            //This case is triggered when kiosk apk is already installed
            Logger3.info(logTag, "Kiosk application needs to be upgraded");
            //Kiosk needs an upgrade, so install or download the latest apk
            installOrDownloadKioskApk(kioskPolicy);
        } 
        
        return success;
    }
    
    /**
     * Installs only when the saved APK's CRC matches the policy; otherwise it starts a download
     * and returns false.
     */
    private boolean installOrDownloadKioskApk(KioskPolicy kioskPolicy) {
        boolean success = false;
        
        if(!isKioskApkValid(kioskPolicy)) {
            Logger3.info(logTag, "Latest Kiosk apk is not available on the device, starting download...");
            startKioskApkDownload();
        } else {
            Logger3.info(logTag, "Latest apk is available, installing the kiosk apk");
            success = installKioskApk();
        }
        
        return success;
    }
    
    
    private boolean isSystemUiButtonEnabled(KioskPolicy kioskPolicy) {
        
        // The system UI button is offered unless the policy hides the system bar.
        return !kioskPolicy.hideSystemBar;
    }

    private boolean isPowerOffButtonEnabled(KioskPolicy kioskPolicy) {
        List<Integer> functionalKeys = kioskPolicy.blockHwKeys;
        
        // The power button is shown unless the policy disables KEYCODE_POWER. A null list means no
        // keys are disabled.
        return functionalKeys == null ? true : !functionalKeys.contains(KeyEvent.KEYCODE_POWER);
    }
    
    /**
     * Sends only wallpaper and background data, under a refresh action, to the same handler; logo
     * data is not included.
     */
    protected void sendWallpaperToKiosk(){
        // With kiosk mode off nothing is built or sent.
        if(!isKioskEnabled()){
            Logger3.info(logTag, "Kiosk mode is not enabled, so not sending data to Kisok app");
        }else{
            //getting CRC and wallpaper path
            try{
                String wallPaperPath = getWallpaperPath();
                String kioskWallpaperCRC = DeviceUtils.getStringPreference("WALLPAPER_CRC");
                //brandable
                String brandableBackgroundPath = getBrandableItemPath("brandedAndroidLauncherBackground");
                String brandableBackgroundtLastUpdatedTime = getBrandableItemUrl("brandedAndroidLauncherBackground");
                String brandableBackgroundType = ContainerItem.getLauncherBackgroundType("brandedAndroidLauncherBackgroundType");
                boolean isStretch = "stretch".equalsIgnoreCase(brandableBackgroundType);               
                
                
                Intent wallPaperIntent =  new Intent("com.zalrenex.maas360.android.control.samsung.kiosk.KIOSK_REFRESH_WALLPAPER");
                wallPaperIntent.setComponent(new ComponentName(KnownPackageIds.kioskPackageName, "com.zalrenex.maas360.android.kiosk.intenthandlers.KioskIntentHandler"));
                Bundle bundle = new Bundle();
                
                if(!TextUtils.isEmpty(wallPaperPath)){
                    bundle.putString("kiosk_wallpaper", wallPaperPath);
                    bundle.putString("kioskWallpaperCRC", kioskWallpaperCRC);
                }
                
                if(!TextUtils.isEmpty(brandableBackgroundPath)){
                    bundle.putString("brandableLauncherIcon",brandableBackgroundPath);
                    bundle.putString("brandableLauncherIconUpdatedTime",brandableBackgroundtLastUpdatedTime);
                    bundle.putBoolean("brandableLauncherIconIsStrech", isStretch);
                }
                
                wallPaperIntent.putExtras(bundle);
                // Delivered as a service start on the kiosk app's handler component.
                IntentLauncher.startServiceSafely(application,wallPaperIntent);
                Logger3.info(logTag, "Started  service in Kiosk application to send the wallpaper data");
            }catch (Exception ex) {
                // Failures are logged only; no retry follows.
                Logger3.warn(logTag, ex,"Exception while sending wallpaper to kiosk app ");
            }
        }
    }
    
    /**
     * Walks primary state, wallpaper policy, profile and name; a null or empty value at any step
     * returns null. The file is filesDir/Wallpapers/ plus name plus extension, with no dot
     * inserted, so name lobby with extension .jpg gives Wallpapers/lobby.jpg.
     */
    private String getWallpaperPath() {
        String wallPaperPath = null;
        DevicePolicies devicePolicies = application.getDeviceRegistry().getPrimaryState();
        if (devicePolicies == null) {
            Logger3.info(logTag, "Device policies are null,so not able to get wallpaper");
        } else {
            WallpaperPolicy policy = devicePolicies.getWallpaperPolicy();
            if (policy == null) {
                Logger3.info(logTag, "Wallpaper policy is null,so not able to get wallpaper");
            } else {
                WallpaperProfile wallpaperProfile = policy.getProfile();
                if (wallpaperProfile == null) {
                    Logger3.info(logTag, "WallpaperProfile in the policy is null,so not able to get wallpaper");
                } else {
                    String wallpaperName = wallpaperProfile.name; 
                    if (TextUtils.isEmpty(wallpaperName)) {
                        Logger3.info(logTag, "Wallpaper name is not available in the policy,so not able to get wallpaper");
                    } else {
                        String destDirPath = application.getFilesDir() + File.separator + "Wallpapers" + File.separator;
                        final File file = new File(destDirPath, wallpaperProfile.name + wallpaperProfile.extension);
                        // The path is handed over only when the policy's isImageAcceptable check
                        // passes for this file.
                        if(!policy.isImageAcceptable(file)){
                            Logger3.info(logTag, "Image file size is big,so skip applying wallpaper in Kiosk mode");
                        }else{
                            // As a Unix mode, 705 gives other users read and execute, which the
                            // kiosk app, running as a separate app, needs to reach the directory
                            // and read the file whose path it receives.
                            FilePermissions.setFilePermissions("705", destDirPath);
                            FilePermissions.setFilePermissions("705", file.getPath());
                            wallPaperPath = file.getAbsolutePath();
                        }
                    }
                }
            }
        }
        
       return wallPaperPath;
    }
    
    /**
     * Returns an absolute path only when branding settings hold a configured path and that file
     * exists; otherwise null.
     */
    private String getBrandableItemPath(String brandableItem){
        String brandableItemPath = null;
        String brandableItemSaveFilePath = application.getAccountService().getBrandingSettings().getItemFilePath(brandableItem);
        if(TextUtils.isEmpty(brandableItemSaveFilePath)){
            Logger3.info(logTag, "Brandable item is not configured ", brandableItem);
        }else{
            String destDirPath = application.getFilesDir() + File.separator + "Brandable";
            final File file = new File(brandableItemSaveFilePath);
            if (!file.exists()) {
                Logger3.info(logTag, "Brandable item is not yet downloaded ", brandableItem);
            } else {
                // Permissions are set on the Brandable directory under the files dir and on the
                // saved file itself, so the kiosk app can read it.
                FilePermissions.setFilePermissions("705", destDirPath);
                FilePermissions.setFilePermissions("705", brandableItemSaveFilePath);
                brandableItemPath = file.getAbsolutePath();
            }
        }
        
        return brandableItemPath;
    }
    
    private String getBrandableItemUrl(String brandableItem) {
        // Returns the item's last-updated time string from branding settings, which callers send
        // next to the file path.
        return application.getAccountService().getBrandingSettings().getItemLastUpdatedTime(brandableItem);
    }
    
    /**
     * Null when the primary state is null or when it holds no kiosk policy.
     */
    public KioskPolicy getKioskPolicy() {
        DevicePolicies devicePolicies = application.getDeviceRegistry().getPrimaryState();
        KioskPolicy kioskPolicy = null;
        if (devicePolicies == null) {
            Logger3.info(logTag, "Device policies are null");
        } else {
            kioskPolicy = devicePolicies.getKioskModePolicy();
        }
        
        return kioskPolicy;
    }
    
    /**
     * Only NameNotFoundException is caught; callers read a null result as not installed.
     */
    private PackageInfo findInstalledPackage(String packageId) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = application.getAccountProvider().requirePackageInfo(packageId);
        } catch (PackageManager.NameNotFoundException e) {
            Logger3.info(logTag, "Package - "+packageId+" is not found on the device, So not creating the shortcut ");
        }
        return packageInfo;
    }
    
    /**
     * Mode "1" uses the single autoLaunchAppId, mode "2" the allowedAppIds list; any other mode
     * leaves the list null. Every early return yields an empty list, never null.
     */
    private List<ShortcutApplicationInfo> loadAppShortcuts(KioskPolicy kioskPolicy) {
        List<ShortcutApplicationInfo> shortCuts = new ArrayList<ShortcutApplicationInfo>();
        //find the allowed packages from the policy
        String kioskModeType = kioskPolicy.kioskModeType;
        List<String> packageNames = null;
        
        if (TextUtils.isEmpty(kioskModeType)) {
            Logger3.info(logTag, "Kiosk Mode type not Selected.");
            return shortCuts;
        } else if (kioskModeType.equals("1")) {
            String singleAppPkgName = kioskPolicy.autoLaunchAppId;
            if (TextUtils.isEmpty(singleAppPkgName)) {
                return shortCuts;
            }

            // A one-element list lets the single-app mode share the loop below with mode "2".
            packageNames = new ArrayList<String>();
            packageNames.add(singleAppPkgName);
        } else if (kioskModeType.equals("2")) {
            packageNames = kioskPolicy.allowedAppIds;
        }
        
        if (packageNames == null) {
            Logger3.info(logTag, "No allowed apps for Kiosk Mode type ", kioskModeType);
            return shortCuts;
        }
        
        PackageManager packageManager = application.getPackageManager();
        // Packages that are not installed are skipped, so the result can be shorter than the
        // policy list.
        for (String packageName : packageNames) {
            PackageInfo packageInfo = findInstalledPackage(packageName);
            
            if (packageInfo != null) {
                ShortcutApplicationInfo item = new ShortcutApplicationInfo();
                // PackageManager returns null for a package with no launcher activity, and the
                // item is added with that null intent.
                item.setIntent(packageManager.getLaunchIntentForPackage(packageName));
                item.setTitle((packageInfo.applicationInfo.loadLabel(packageManager)).toString());
                item.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));
                item.setType(ShortcutType.APP);
                item.setPackageName(packageName);
                shortCuts.add(item);
            }else{
                Logger3.info(logTag,packageName," is not added in the list since app is not installed");
            }
            
        }
      
        return shortCuts;
    }
    
    /**
     * Method to load webapps shortcuts
     * */
    private List<ShortcutApplicationInfo> loadWebAppShortcuts() {
        
        // Only when the app catalog is enabled; queries the container provider for enabled rows of
        // the distributed web clip type. Rows that fail to load come back null and are skipped,
        // and an exception returns the items gathered so far.
        List<ShortcutApplicationInfo> listWebApps = new ArrayList<ShortcutApplicationInfo>();
                    
        if (!ContainerContext.getInstance().getStatusHandler().getAppCatalogSettings().isEnabled()) {
            Logger3.info(logTag,"App catalog is disabled, so skip allowing web apps");
            return listWebApps;
        }
       
        Uri contentUri = ContainerProvider.CONTENT_URI;
        String columns[] = WebAppColumns.projection;
        String selection = "_isEnabled=? AND _type=?";
        String selectionArgs[] = new String[] { "1", "container_maas_distributed_web_clip" };
       
        Cursor webAppsCursor = null;
        try {
            webAppsCursor = application.getContentResolver().query(contentUri, columns, selection, selectionArgs, null);
            // An empty cursor also takes this early return; the finally block still closes it.
            if (webAppsCursor == null || webAppsCursor.getCount() == 0) {
                Logger3.info(logTag,"Web apps not available");
                return listWebApps;
            }
            ShortcutApplicationInfo item;
            
            while(webAppsCursor.moveToNext()){
                item = loadWebAppInfo(webAppsCursor);
                if(item!=null){
                    listWebApps.add(item);
                }
            }            
            
        } catch (Exception e) {
            Logger3.error(logTag, e, "Exception while getting allowed Web Apps");
          
        } finally {
            // Closing in finally also covers the early return above and the exception path.
            if (webAppsCursor != null)
                webAppsCursor.close();
        }
        
        return listWebApps;       
    }
    
    /**
     * Column 1 of the projection holds the media id used to look up the app info, so this depends
     * on the column order of WebAppColumns.projection.
     */
    private ShortcutApplicationInfo loadWebAppInfo(Cursor c){
        ShortcutApplicationInfo webAppshortcutItem = null;
        try {
            AppInfo appInfo = AppCatalogRouter.getInstance().getMediaById(c.getString(1)); 
            webAppshortcutItem = new ShortcutApplicationInfo();

            Intent intent = getWebShortcutIntent(appInfo.getUrl(),appInfo.isDefault());
            webAppshortcutItem.setIntent(intent);
       
            webAppshortcutItem.setTitle(appInfo.getName());
            // Starts with the default icon and replaces it only when the stored file exists and
            // decodes to a bitmap.
            Drawable icon = application.getResources().getDrawable(ResourceIds.dynamic_icon_default);
       
            File storageFile = appInfo.getStorageFile(application);
            if(storageFile.exists()){
                Bitmap bm = BitmapFactory.decodeFile(storageFile.getAbsolutePath());
                if(bm!=null)
                    icon = new BitmapDrawable(application.getResources(),bm);
            }
            webAppshortcutItem.setIcon(icon);
            webAppshortcutItem.setType(ShortcutType.APP);
        } catch (Exception ex) {
            Logger3.warn(logTag, ex,"Exception in loading webapp from Container Cursor ");
        }
        
        return webAppshortcutItem;
    }
    
    
    /**
     * Gets the WebShortcut launch intent.
     *
     * @return the web shorcut intent
     */
    private Intent getWebShortcutIntent(String url,boolean isFullScreenMode) {
        Intent launchIntent = null;
        try {
            ControlApplication mgr = ControlApplication.getInstance();
            FeatureManager profileProvider = mgr.getProfileProvider();

            // Browser-scheme urls and full-screen entries both fall through to the browser path.
            if (!isBrowserShortcut(url) && !isFullScreenMode) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }

            boolean isSecureBrowser = profileProvider.getAccountInfo().isSecureBrowserEnabled();
            if (!isSecureBrowser) {
                return null;
            }

            String packageId = KnownPackageIds.secureBrowserPackageId;
            try {
                PackageManager pakMgr = mgr.getPackageManager();
                launchIntent = pakMgr.getLaunchIntentForPackage(packageId);
                launchIntent.setAction(Intent.ACTION_VIEW);
                launchIntent.setData(Uri.parse(url));
                launchIntent.putExtra("BROWSER_FULLSCREEN_MODE", isFullScreenMode);
            } catch (Exception e) {
                Logger3.verbose(logTag, null, "Package not found. Will prompt to download.");
            }
        } catch (Exception e) {
            Logger3.error(logTag, e, "Error in getting webshortcut launch intent");
        }
        return launchIntent;
    }

    /**
     * Checks if is browser shortcut.
     *
     * @param shortcut the shortcut
     * @return true, if is browser shortcut
     */
    private boolean isBrowserShortcut(String shortcut) {
        // Null-safe; the prefix match is case-sensitive.
        return shortcut != null && shortcut.startsWith("maas360browser");
    }
    
    /**
     * Column 3 holds the bookmark name, used both as the key into the bookmark profiles and as the
     * title; column 4 holds the icon file path. A name with no profile makes the showOnHomepage
     * read throw, which is caught and returns null, so that bookmark is skipped.
     */
    private ShortcutApplicationInfo loadBookmarkInfo(Cursor c,BookmarkSettings bookMarkSettings){
        ShortcutApplicationInfo webAppshortcutItem = null;
        try {
            BookmarkSettings.BookmarkProfile bookmarkProfile = bookMarkSettings.getBookmarkProfiles().get(c.getString(3));
        
            if (bookMarkSettings == null) {
                webAppshortcutItem = null;
            } else if (!bookmarkProfile.showOnHomepage) {
                webAppshortcutItem = null;
            }else{
                webAppshortcutItem = new ShortcutApplicationInfo();
                
                webAppshortcutItem.setTitle(c.getString(3));
                Drawable icon = application.getResources().getDrawable(ResourceIds.dynamic_icon_default);
                // decodeFile returns null for a missing or unreadable file, which keeps the
                // default icon.
                Bitmap bm = BitmapFactory.decodeFile(c.getString(4));

                if(bm!=null){
                    icon = new BitmapDrawable(application.getResources(),bm);
                }
                   
                webAppshortcutItem.setIcon(icon);
                
                webAppshortcutItem.setType(ShortcutType.BOOKMARK);

            }
        } catch (Exception ex) {
            Logger3.warn(logTag, ex,"Exception in loading Bookmark from Container Cursor ");
        }
        
        return webAppshortcutItem;
    }
    
    /**
     * Method to load bookmark shortcuts
     * */
    
    private List<ShortcutApplicationInfo> loadBookmarkShortcuts() {
        List<ShortcutApplicationInfo> listOfShortcutItems = null;

        DevicePolicies devicePolicies = application.getDeviceRegistry().getPrimaryState();
        Cursor bookCurcor = null;
        
        if (devicePolicies == null) {
            Logger3.info(logTag,"Device policies are null, unable to get bookmarks");            
            return listOfShortcutItems;
        } else {
           BookmarkSettings bookmarkSettings = devicePolicies.getBookmarkSettings();
            if (bookmarkSettings == null) {
                Logger3.info(logTag,"BookmarkSettings is null, unable to get bookmarks");
                return listOfShortcutItems;
            } else {                
                listOfShortcutItems = new ArrayList<ShortcutApplicationInfo>();
                // A single empty Intent is created here and the same instance is given to every
                // bookmark item.
                Intent appLuanchInentent = new Intent();
                
                Uri contentUri = ContainerProvider.CONTENT_URI;
                String columns[] = WebAppColumns.projection;
                String selection = "_isEnabled=? AND _type==?";
                String selectionArgs[] = new String[] { "1", "container_web_shorcut" };
               
                try{
                    bookCurcor =  application.getContentResolver().query(contentUri, columns, selection, selectionArgs, null);
                    
                    // A null cursor returns the still-empty list.
                    if(bookCurcor == null){
                        Logger3.info(logTag,"No Bookmarks available for Kiosk Home");
                        return listOfShortcutItems;
                    }
                    
                    ShortcutApplicationInfo shortcutAppItem;
                    
                    while(bookCurcor.moveToNext()){                        
                        // Items loadBookmarkInfo rejects come back null and are not added.
                        shortcutAppItem = loadBookmarkInfo(bookCurcor, bookmarkSettings);
                        if(shortcutAppItem != null){
                            
                            shortcutAppItem.setIntent(appLuanchInentent);                            
                            listOfShortcutItems.add(shortcutAppItem);
                        }                            
                    }
                    
                } catch(Exception ex){
                    Logger3.error(logTag,ex, "Error while getting bookmarks");
                }finally {
                    if (bookCurcor != null)
                        bookCurcor.close();

                }
                               
            }
        }
        return listOfShortcutItems;
    }

    /**
     * Apps come first, then, only in mode "2", web apps and bookmarks; the list is then sorted by
     * the shortcuts' own ordering, so insertion order does not survive. Example: mode "1" yields
     * at most the auto-launch app and leaves the flag false.
     */
    public ArrayList<ShortcutApplicationInfo> loadShortcuts(KioskPolicy kioskPolicy){
        
        ArrayList<ShortcutApplicationInfo> listOfShortcutItems = new ArrayList<ShortcutApplicationInfo>();
        
        Logger3.debug(logTag, "load all the shortcuts to show on the Kiosk Home UI");
        /**Load Apps**/        
        List<ShortcutApplicationInfo> listOfAppShortcutItems = loadAppShortcuts(kioskPolicy);
        if(listOfAppShortcutItems != null && listOfAppShortcutItems.size() > 0 ){
            listOfShortcutItems.addAll(listOfAppShortcutItems);            
        }
        
        // Calling equals on the literal keeps a null mode on the else branch instead of throwing.
        if("2".equals(kioskPolicy.kioskModeType)){
            /**
             * Load web apps
             */
            List<ShortcutApplicationInfo> listOfWebappAppShortcutItems = loadWebAppShortcuts();
            if(listOfWebappAppShortcutItems != null && listOfWebappAppShortcutItems.size() > 0 ){
                listOfShortcutItems.addAll(listOfWebappAppShortcutItems);            
            }        
        
            /** Load Bookmarks**/
            List<ShortcutApplicationInfo> listOfBookmarkShortcuts = loadBookmarkShortcuts();
            if(listOfBookmarkShortcuts != null && listOfBookmarkShortcuts.size() > 0 ){
                listOfShortcutItems.addAll(listOfBookmarkShortcuts);            
            }
        
            // Web apps count toward the flag as well, so a mode "2" policy with web apps and no
            // bookmarks still sets it true.
            if( (listOfBookmarkShortcuts != null && listOfBookmarkShortcuts.size() > 0) || 
                    (listOfWebappAppShortcutItems != null && listOfWebappAppShortcutItems.size() > 0) ){
                whitelistContainsBookmarks = true;
            }else{
                Logger3.info(logTag,"No bookamrks are available");
                whitelistContainsBookmarks = false;
            }
        }else{
            Logger3.info(logTag,"Device is in Auto launch app mode, so not adding bookmarks to the Kiosk launcher");
            whitelistContainsBookmarks = false;
        }

        // Collections.sort needs ShortcutApplicationInfo to be Comparable; items with equal keys
        // keep their relative order because the sort is stable.
        Collections.sort(listOfShortcutItems);  
        return listOfShortcutItems;
    }
    
    /**
     * Synchronized on this manager so a retry timer thread and a direct caller cannot enqueue
     * downloads at the same time. Nothing is enqueued without a valid policy and a non-empty APK
     * path.
     */
    protected synchronized void startKioskApkDownload() {
        KioskPolicy policy = getKioskPolicy();
        
        if(policy==null){
            Logger3.info(logTag, "Kiosk mode policy is null, so not able to download Kiosk apk");
        } else if(!KioskHelper.isPolicyValid(policy)) {
            Logger3.debug(logTag, "Kiosk mode configuration is not relevant, so not able to download Kiosk apk");
        } else{
            DownloadManagerService downloadMgr = DownloadManagerService.getInstance();
            DownloadListener2 dl = new KioskApkDownloadListener();
            HttpUrlConnectionImpl dc = new HttpUrlConnectionImpl();
            // The download url is built from the policy's apkUrl and the file goes to
            // KioskHelper's kiosk APK path.
            String uriStr = ServerRequests.buildDownloadUrl(application, policy.apkUrl);
            
            String apkPath = KioskHelper.getKioskApkPath(application);
            
            if(TextUtils.isEmpty(apkPath)) {
                Logger3.info(logTag, "Kiosk apk path is null, so not downloading apk file");
            } else {              
                long keyDId = downloadMgr.enqueue(uriStr, apkPath, "Kiosk", 
                        false, false, false, false, "Kiosk", 0, dc, null, true);
                // The listener is attached before startDownload, so it is in place when the
                // download begins.
                downloadMgr.addListener(keyDId, dl);
                downloadMgr.startDownload(keyDId);
                
                Logger3.info(logTag, "enqueued download request and download id is : "+keyDId);
            }
        }
    }
    
    
    /**
     * Method to schedule download of kiosk apk.
     */
    void scheduleDownloadRetry() {
        // Example: the first call waits 60000 ms, the third 180000 ms; the delay keeps growing
        // until setRetryCount lowers retryCount.
        downloadTask = new TimerTask() {

            @Override
            public void run() {
               startKioskApkDownload();
               // Once the download has been started, the task cancels itself so it does not run
               // again.
               downloadTask.cancel();
            }
        };
        retryCount++;

        // Cancelling the old timer discards any retry that has not fired yet.
        if (downloadTimer != null) {
            downloadTimer.cancel();
            downloadTimer = null;
        }
        downloadTimer = new Timer();
        // Each retry waits one more minute than the previous one
        downloadTimer.schedule(downloadTask, retryCount * 60000L);

        Logger3.info(logTag, "Scheduled a download after " + retryCount * 60000L, " milli seconds");

    }
    
    /**
     * Lets callers reset the backoff; setting 0 makes the next scheduled retry wait one minute.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
    
    
    /**
     * Copies the CRC recorded for the downloaded APK into KIOSK_APP_CRC; with no recorded CRC the
     * stored value is left unchanged.
     */
    public void saveKioskApkCrc() {
        String kioskApkCrc = DeviceUtils.getStringPreference("kiosk.downloadedKisokAPkCRC");
        
        if(kioskApkCrc != null) {
            DeviceUtils.saveStringPreference("KIOSK_APP_CRC", kioskApkCrc);
        }
    }
    
    /**
     * Sends data only when KioskHelper reports the kiosk app as outdated, the policy is present
     * and valid, kiosk mode is enabled and no earlier sender thread is still alive.
     */
    public void startSendingKioskData() {
        
        if (!KioskHelper.isKioskOutdated()) {
            Logger3.info(logTag, "Latest Kiosk discovered not sending data");
        } else {
            KioskPolicy policy = getKioskPolicy();

            if (policy == null) {
                Logger3.info(logTag, "Kiosk mode policy is null, so not able to send data");
            } else if (!KioskHelper.isPolicyValid(policy)) {
                Logger3.info(logTag, "Kiosk mode is not relevant, so not able to send data");
            } else {
                if (isKioskEnabled() && (dataSenderThread == null || !dataSenderThread.isAlive())) {
                    Logger3.info(logTag, "Starting a thread to send data to Kiosk application");
                    // The thread gets this manager and the policy that was just checked.
                    dataSenderThread = new KioskDataSenderThread(this, policy);
                    dataSenderThread.start();
                }
            }
        }
    }
    
    /**
     * Reads the whole saved APK, computes its CRC32 string and compares it, ignoring case, with
     * the policy's apkCrc, which must be non-null. A missing file or a failed read gives false,
     * since equalsIgnoreCase(null) is false.
     */
    protected boolean isKioskApkValid(KioskPolicy kioskPolicy) {
        boolean isValidKioskApk = false;
        File file = new File(KioskHelper.getSavedKioskApkPath());
        
        if(file.exists()) {
            byte kioskApkBytes[] = null;
            try {
                kioskApkBytes = FileUtils3.readFileBytes(file);
            } catch (IOException e) {
                Logger3.warn(logTag, e,"Exception while reading kiosk apk file : ");
            }
            
            String downloadedKioskCRC = null;
            if(kioskApkBytes != null)
                downloadedKioskCRC = DeviceUtils.crc32String(kioskApkBytes);
            
            if(kioskPolicy.apkCrc.equalsIgnoreCase(downloadedKioskCRC)) {
                isValidKioskApk = true;
            }
        }
        
        return isValidKioskApk;
    }
    
    /**
     * A null policy is reported as kiosk enabled; isKioskEnabledInPolicy is sent true only when
     * the migration check also passes.
     */
    public void sendKioskBasicInfo() {
        boolean isDedicatedDevice = application.isEnrolled();
        boolean isKioskEnabledInPolicy = true;
        KioskPolicy kioskModePolicy = getKioskPolicy();
        if(kioskModePolicy != null) {
            isKioskEnabledInPolicy = kioskModePolicy.enabled;
        } else {
            Logger3.info(logTag, "Kiosk policy is null, so sending as Kiosk enabled");
        }
        
        Intent dedicatedDeviceIntent = new Intent("com.zalrenex.maas360.android.control.kiosk.kioskBasicInfoResponse");
        dedicatedDeviceIntent.setComponent(new ComponentName(KnownPackageIds.kioskPackageName, "com.zalrenex.maas360.android.kiosk.intenthandlers.KioskIntentHandler"));
        
        // Kiosk may only be enabled once migration has reached one of these states
        boolean isMigrationDone = true;
        int miglationstatus = SamsungMigration.getMigrationStatus();
        // Example: a policy-enabled device with status 6 sends true; any status outside these
        // three values sends false regardless of the policy.
        if(7 == miglationstatus 
                || 6 == miglationstatus 
                || -1111111111 == miglationstatus){
            isMigrationDone = true;
        }else{
            Logger3.warn(logTag, "skipping enabling kiosk since migration is in progress");
            isMigrationDone = false;
        }
        
        Bundle bundle = new Bundle();
        // The enrollment state from application.isEnrolled is sent under the isSafeKioskMode key.
        bundle.putBoolean("kiosk.isSafeKioskMode", isDedicatedDevice);
        bundle.putBoolean("kiosk.isKioskEnabledInPolicy", isMigrationDone && isKioskEnabledInPolicy);
        bundle.putString("package_name", application.getPackageName());
        dedicatedDeviceIntent.putExtras(bundle);
        IntentLauncher.startServiceSafely(application,dedicatedDeviceIntent);
    }
    
    /**
     * Both actions go to the same receiver through LocalBroadcastManager, so only broadcasts sent
     * inside this app's process reach it.
     */
    protected void registerReceivers(){
        
        Logger3.debug(logTag, "Regsitering for intent action to receive wallpaper change and application installed and uninstalled");

         IntentFilter kioskHomeRefreshFilter = new IntentFilter(
                 "KIOSK_HOME_SCREEN_REFRESH_ACTION");
         
         IntentFilter kioskWallpaperRefreshFilter = new IntentFilter(
                 "KIOSK_WALLPAPER_REFRESH_ACTION");
         //Register the receiver here
         LocalBroadcastManager.getInstance(application).registerReceiver(receiver, kioskHomeRefreshFilter);
         LocalBroadcastManager.getInstance(application).registerReceiver(receiver,kioskWallpaperRefreshFilter);
         
    }
    
    /**
     * One unregisterReceiver call removes every filter registered for this receiver, including
     * both added in registerReceivers.
     */
    protected void unregisterReceivers(){
        Logger3.debug(logTag, "Unregistering receiver");
        //UnRegister the receiver here
        LocalBroadcastManager.getInstance(application).unregisterReceiver(receiver);
       
    }
    
    
    /**
     * After deletion isKioskApkValid returns false, so the next install attempt starts a download
     * instead.
     */
    public void deleteKioskApk() {
        File kioskApkFile = new File(KioskHelper.getSavedKioskApkPath());
        if(kioskApkFile.exists()) {
            boolean isApkDeleted = kioskApkFile.delete();
            if(isApkDeleted) {
                Logger3.info(logTag, "Kiosk apk file deleted");
            } else {
                Logger3.info(logTag, "Failed to delete kiosk apk");
            }
        } else {
            Logger3.info(logTag, "Kiosk apk file is not available");
        }
    }
    
    /**
     * Set while an admin-approved disable of kiosk mode is pending; while it is set a reported
     * deactivation does not uninstall the kiosk app.
     */
    public void setWaitingToDisable(boolean waitingToDisable) {
        uploadPending = waitingToDisable;
    }

    public void onKioskConfigChanged(final boolean isKioskConfigChanged) {
        // Does nothing by default; subclasses may override
    }
     
    public Action getKioskActivationAction(){
        // Returns the executing action of type 27, or null.
        return getActionByType(27);
    }

    
    public Action getKioskDeactivationAction(){
        // Returns the executing action of type 29, or null.
        return getActionByType(29);
    }

    public  Action getKioskPolicyAction(){
        // Returns the executing action of type 30, or null.
        return getActionByType(30);
    }

    /**
     * Returns the first action of this type whose target equals "EXECUTING", in the order the
     * action manager lists them, or null when none matches.
     */
    public Action getActionByType(int actionType){
        
        List<Action> actions = ControlApplication.getInstance().getAccountService()
                .getActionManager()
                .getActionsByType(actionType);
        
        for(Action action : actions){
            if(action.getTarget().equals("EXECUTING")){
                return action;
            }
        }
        
        return null;
    }
    
    /**
     * Re-inserts the action with its id and value, the new status and the current GMT time, then
     * reports the status through the clock. An unknown actionId makes the lookup null and the call
     * throw.
     */
    public void updateDisableActionStatus(String status,String actionId){
        ActionManager actionManager = application.getAccountService().getActionManager();
        Action de_AuthAction = actionManager.getActionById(actionId);
        
        String updateTime = DeviceUtils.currentGmtTimeString();
        actionManager.insertAction(de_AuthAction.getId(), de_AuthAction.getValue(), status, updateTime);
        
        application.getClock().updateActionStatus(actionId, status,null);
        Logger3.info(logTag,"Updated Disable Kiosk mode action status:" + status + " Action Id:" + actionId + " actionType :"
                + de_AuthAction.getType());
    }
    
    /**
     * Runs once per enabled period: the preference is set after the upload starts, so later calls
     * skip until forceUploadDisabledStatus deletes it. Example: enable uploads and sets the flag,
     * a second enable does nothing, disable uploads and clears it, and the next enable uploads
     * again.
     */
    public void forceUploadEnabledStatus(boolean isContainerCreated){
        if(!DeviceUtils.getBooleanPreference("kiosk.forceUploadKioskUploadedEnabledStatus") && isKioskEnabled()){
                
            // When the container exists, the ServicesEnabled attribute is uploaded before the
            // report upload starts.
            if(isContainerCreated){
                uploadServicesEnabledStatus();
            }
            
            application.getReportService().startUploadService(true);
            Logger3.info(logTag,"Started service to force upload Kiosk mode enabled status"); 
            DeviceUtils.saveBooleanPreference("kiosk.forceUploadKioskUploadedEnabledStatus", true);
                
        }else{
            Logger3.info(logTag,"Kiosk mode enabled, not uploading data");
        }
    }
    
    public void forceUploadDisabledStatus(boolean isContainerCreated){
        // Uploads only when an enabled status was previously force-uploaded, and deletes the flag
        // so the next enable uploads again.
        if(DeviceUtils.getBooleanPreference("kiosk.forceUploadKioskUploadedEnabledStatus")){
            if(isContainerCreated){
                uploadServicesEnabledStatus();
            }
            
            application.getReportService().startUploadService(true);
            Logger3.info(logTag,"Started service to force upload Kiosk mode disabled status"); 
            DeviceUtils.deletePreference("kiosk.forceUploadKioskUploadedEnabledStatus");
        } else {
            Logger3.info(logTag,"Kiosk mode disabled, not uploading data");
        }
    }
    
    /**
     * Uploads only the ServicesEnabled attribute.
     */
    private void uploadServicesEnabledStatus() {
        Set<String> featureSet = new HashSet<String>();
        featureSet.add("ServicesEnabled");
        application.getAccountService().getAttributeUploader().uploadAttributes(featureSet);
    }
    

    /**
     * Delegates to the subclass's isKioskEnabled.
     */
    public boolean isKioskModeEnabled() {
        return isKioskEnabled();
    }
}
