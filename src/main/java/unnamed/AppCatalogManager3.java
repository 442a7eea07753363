/*
 * Runs an app catalog on the device: it queues and prompts app installs, tracks catalog browsing
 * sessions, keeps stored app records in step with package add and remove events, and posts catalog
 * notifications. An install request either goes to a device-manager service or joins installQueue.
 * processInstallQueue takes one queued item per call, but only while the device is unlocked and no
 * call is active, and launches the install prompt for it. onInstallPromptDone then clears the
 * placeholder apk and moves on to the next item. Sessions are kept as a status preference; pausing
 * schedules a delayed end intent, which starting or pausing again cancels first.
 * showAppNotifications turns tagged catalog records into either one detailed notice or one summary
 * per kind, and notifyAppStatus may download an icon before the detailed notice is built.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.Dao.provider.OldCorporateMediaProvider;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.control.fragment.ui.OldAppDescFragment;
import com.zalrenex.maas360.android.control.fragment.ui.OldAppDescFragment$AppDesFragmentHandler;
import com.zalrenex.maas360.android.control.fragment.ui.OldAppTabsFragment;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceManagerIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.OldCorporateStoreIntentHandler;
import com.zalrenex.maas360.android.control.ui.AppInstallPromptActivity;
import com.zalrenex.maas360.android.control.ui.UIHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The application context used by every method is not declared in this class. The annotation turns
 * off lint's InlinedApi check for the platform constants used below.
 */
@SuppressLint("InlinedApi")
public class AppCatalogManager3 extends PendingRetryScheduler implements ComponentLauncher {

    static final String TAG = DeviceUtils.prefixWithClassName("AppStore", AppCatalogManager3.class);
    /**
     * FIFO of records waiting for an install prompt. enqueueInstall adds to it and
     * processInstallQueue polls one entry per call. ConcurrentLinkedQueue rejects null with a
     * NullPointerException, so an id with no stored record never gets in.
     */
    private ConcurrentLinkedQueue<AppStoreItem> installQueue = new ConcurrentLinkedQueue<>();
    /**
     * Store id of the app whose install prompt was last launched. onInstallPromptDone resets it to
     * an empty string, and processInstallQueue clears any leftover value before it launches the
     * next prompt.
     */
    private String pendingAppId = null;
    /**
     * The most recent icon download, kept so the next notifyAppStatus call for the same app can
     * cancel it.
     */
    private  ImageDownloadRequest downloadTask;

    /**
     * Routes unlock broadcasts and phone-state broadcasts to the store intent handler. These two
     * events match the two conditions processInstallQueue checks before it shows a prompt: an
     * unlocked keyguard and an idle call state.
     */
    public AppCatalogManager3() {
        SubscriberBroadcastReceiver.addSubscriber(
                Intent.ACTION_USER_PRESENT, OldCorporateStoreIntentHandler.class);
        SubscriberBroadcastReceiver.addSubscriber("android.intent.action.PHONE_STATE",
                OldCorporateStoreIntentHandler.class);
    }

    /**
     * Does nothing unless the intent carries a non-empty media id and INSTANT_INSTALL is true, and
     * does nothing if the repository has no record for that id. The record's bundleId is used as
     * the apk location and its packageName as the package to install.
     */
    @Override
    public void handleInstantInstall(Intent i) {
        String mediaId = i.getStringExtra("extra_media_id");
        boolean instantInstall = i.getBooleanExtra("INSTANT_INSTALL", false);
        boolean isInstallFromUI = i.getBooleanExtra("apps.install.isInstallFromUI", false);
        if (DeviceUtils.isNotEmpty(mediaId) && instantInstall == true) {
            ItemRepository repository = application.getDaoManager().getItemRepository();
            AppStoreItem apkData = repository.getApp(mediaId);
            if (apkData == null) {
                Logger3.warn(TAG, "No app found for instant install media id ", mediaId);
                return;
            }
            String internalPackageName = apkData.packageName;
            String apkPath = apkData.bundleId;
            // The device-manager path needs both a device manager and a non-empty
            // INSTALL_PACKAGE_INTENT setting. If either is missing, the install goes through this
            // class's own prompt queue.
            if (DeviceUtils.isDeviceManagerAvailable()
                    && DeviceUtils.isNotEmpty(application.getSettingValue("INSTALL_PACKAGE_INTENT"))) {
                Logger3.info(TAG, "Device Manager is Configured for Instant Install app " + apkData.title);
                Intent intent =
                        new Intent(application, DeviceManagerIntentHandler.class);
                intent.setAction("INSTALL_PACKAGE_INTENT");
                Bundle intentExtra = new Bundle();
                intentExtra.putString("INSTALL_PACKAGE_URI", apkPath);
                intentExtra.putString("INSTALL_PACKAGE_NAME", internalPackageName);
                intentExtra.putString(
                        "INSTALL_PACKAGE_ID", mediaId);
                intentExtra.putString("INSTALL_PACKAGE_DISPLAY_NAME", apkData.title);
                intentExtra.putBoolean("IS_KNOX_APP", apkData.isRequired);
                intentExtra.putBoolean(
                        "apps.install.isInstallFromUI", isInstallFromUI);
                // The device-manager handler gets the whole request in one bundle under
                // ACTION_BUNDLE, with the try count starting at 1 and the UI-origin flag passed
                // through unchanged.
                intentExtra.putInt("INSTALL_PACKAGE_TRY_COUNT", 1);
                intent.putExtra("ACTION_BUNDLE", intentExtra);
                // The record is saved with status 4 before the service starts. processInstallQueue
                // sets the same status when it launches its own prompt.
                apkData.status = 4;
                repository.updateApp(apkData);
                IntentLauncher.startServiceSafely(application, intent);
            } else {
                Logger3.info(TAG, "MaaS360 will take care of Installing instant Install app "
                        + apkData.title);
                enqueueInstall(mediaId);
            }
        }
    }

    /**
     * Returns false only when the id has no record: getApp returns null, adding null to the queue
     * throws NullPointerException, and that exception is caught here. A null thrown while
     * processing the queue is logged but still returns true, because the item is already queued by
     * then.
     */
    public boolean enqueueInstall(String mediaId) {
        boolean status = true;
        try {
            Logger3.debug(TAG, "Adding Media ID  to Installation queue: ", mediaId);
            ItemRepository repository = application.getDaoManager().getItemRepository();
            AppStoreItem installItem = repository.getApp(mediaId);
            installQueue.add(installItem);
        } catch (NullPointerException e) {
            status = false;
            Logger3.warn(TAG, "Null operation object");
            return status;
        }
        // The new item is processed at once if the device is unlocked and no call is active.
        // Otherwise it waits in the queue for a later call.
        try {
            processInstallQueue();
        } catch (NullPointerException e) {
            Logger3.warn(TAG, "Null operation object");
        }
        return status;
    }

    /**
     * Synchronized so that only one thread at a time polls the queue and launches a prompt.
     * Because Java monitors are reentrant, the nested call through onInstallPromptDone when a path
     * is empty does not deadlock.
     */
    @Override
    public synchronized void processInstallQueue() {
        boolean isDeviceLocked = isDeviceLocked();
        boolean isPhoneIdle = isPhoneIdle();
        Logger3.debug(
                TAG,
                "Processing InstallPromptQueue : isDeviceLocked" + isDeviceLocked
                        + " isPhone in idle state" + isPhoneIdle);
        // The install prompt is only shown while the device is unlocked and no call is active
        if (!isDeviceLocked && isPhoneIdle) {
            // A non-empty value means the last prompt never reported back through
            // onInstallPromptDone. The value is dropped and the next item is processed anyway, so
            // the queue does not stall waiting for that prompt.
            if (DeviceUtils.isNotEmpty(pendingAppId)) {
                pendingAppId = "";
                Logger3.debug(TAG,
                        "Queue is not empty,purging the top object to process the next one.");
            }
            AppStoreItem installItem = installQueue.poll();
            if (installItem == null) {
                Logger3.debug(TAG, "Installation queue is empty");
            } else {
                String installationPath = installItem.bundleId;
                // The prompt is only launched for an item with an apk path. That path, the store
                // id and the package name all go back to onInstallPromptDone through the prompt's
                // result intent.
                if (DeviceUtils.isNotEmpty(installationPath)) {
                    installItem.status = 4;
                    ItemRepository repository = application.getDaoManager().getItemRepository();
                    repository.updateApp(installItem);
                    Intent promptIntent = new Intent(application, AppInstallPromptActivity.class);
                    // NEW_TASK is needed because the prompt starts from the application context,
                    // not from an activity. EXCLUDE_FROM_RECENTS keeps the prompt out of the
                    // recent-tasks list.
                    promptIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    promptIntent.putExtra("APK_PATH", installationPath);
                    promptIntent.putExtra("APP_CATALOG_SERVER_ID",
                            installItem.storeId);
                    promptIntent.putExtra("APP_PACKAGE_NAME",
                            installItem.packageName);
                    // Remembered until the prompt reports back through onInstallPromptDone.
                    pendingAppId = installItem.storeId;
                    application.startActivity(promptIntent);
                    Logger3.debug(TAG, "Enqueuing another Install request", pendingAppId);
                } else {
                    Logger3.warn(TAG, "Installation Path is empty");
                    // An item without a path is dropped. Calling onInstallPromptDone with null
                    // skips the file cleanup and recurses into processInstallQueue, so the next
                    // queued item is tried straight away.
                    onInstallPromptDone(null);
                }
            }
        }
    }

    /**
     * Always resets pendingAppId and then processes the next queued item, whatever the result. A
     * null intent skips all file handling.
     */
    @Override
    public void onInstallPromptDone(Intent intent) {
        pendingAppId = "";
        if (intent != null) {
            String apkPath = intent.getStringExtra("APK_PATH");
            String appId =
                    intent.getStringExtra("APP_CATALOG_SERVER_ID");
            boolean isQuickAppResult =
                    intent.getBooleanExtra("IS_QUICK_RESULT", false);
            // Quick results and results without an apk path leave the file alone. For a package
            // that did not get installed, the apk is replaced by an empty placeholder at once. For
            // an installed one, onPackageAdded does the same for enterprise apps.
            if(DeviceUtils.isNotEmpty(apkPath) && !isQuickAppResult){
                String intentPkgName = intent.getStringExtra("APP_PACKAGE_NAME");
                if(!DeviceUtils.isAppInstalled(intentPkgName)){
                    Logger3.info(TAG,"About to delete file :",apkPath);
                    deleteDownloadedFile(apkPath, appId);
                }else{
                    Logger3.info(TAG,"Package Added Intent will take care of Removing the File");
                }

            }
        }
        // This call is what drains the queue one prompt after another. Each finished prompt pulls
        // the next item, if the device is still unlocked and idle.
        processInstallQueue();
    }

    /**
     * Ringing and off-hook both count as not idle and hold back the install prompt.
     */
    boolean isPhoneIdle() {
        final int EXPECTED_STATE = TelephonyManager.CALL_STATE_IDLE;
        TelephonyManager mgr = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneState = mgr.getCallState();
        Logger3.info(TAG, "Phone state " + phoneState);
        return phoneState == EXPECTED_STATE;
    }

    /**
     * Treats a missing KeyguardManager as unlocked. Otherwise the device counts as locked whenever
     * the keyguard restricts input.
     */
    private boolean isDeviceLocked() {
        KeyguardManager keyguardManager =
                (KeyguardManager) application.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode()) {
            Logger3.info(TAG, "Device in locked state");
            return true;
        } else {
            Logger3.info(TAG, "Device not in locked state");
            return false;
        }
    }

    /**
     * Only removes the stored record under the intent's intent_app_id. The installed package
     * itself is not touched.
     */
    @Override
    public void uninstallApp(Intent i) {
        ItemRepository repository = application.getDaoManager().getItemRepository();
        repository.deleteApp(i.getStringExtra("intent_app_id"));
    }

    /**
     * Any end scheduled by an earlier pause is cancelled first, so a session that resumes within
     * the grace interval is not reset. Then the status is stored as SESSION_STARTED, and the
     * action handler is told that secure settings changed.
     */
    @Override
    public void startSession(Intent i) {
        Logger3.debug(TAG, "SESSION : start");
        cancelSessionEnd();
        PreferenceStore2 prefs = application.getDaoManager().getPreferenceRepository();
        prefs.putString("AppCatalogSessionStatus", "SESSION_STARTED");
        Intent intent = new Intent(application, ActionIntentHandler.class);
        intent.setAction("SECURE_SETTINGS_CHANGE_INTENT");
        IntentLauncher.startServiceSafely(application, intent);
    }

    /**
     * Acts only when the ending screen is one of the two catalog fragments; any other name, or no
     * name, is ignored. While a stored install is still pending, the end is put off by pausing
     * again, which schedules a new end.
     */
    @Override
    public void endSession(Intent i) {
        String activityName =
                i.getStringExtra("APPLICATION_CATALOG_SESSION_ACTIVITY_EXTRA");
        if (activityName != null
                && (activityName.equals(OldAppDescFragment.class.getName()) || activityName
                .equals(OldAppTabsFragment.class.getName()))) {
            ItemRepository repository = application.getDaoManager().getItemRepository();
            // This check means the session status becomes SESSION_RESET only after no install is
            // pending in the repository.
            if (repository.hasPendingInstallation()) {
                pauseSession(i);
                Logger3.debug(TAG, "SESSION : Not ending session since installation is pending ");
            } else {
                Logger3.debug(TAG, "SESSION : end ");
                PreferenceStore2 prefs = application.getDaoManager().getPreferenceRepository();
                prefs.putString("AppCatalogSessionStatus", "SESSION_RESET");
                Intent intent = new Intent(application, ActionIntentHandler.class);
                intent.setAction("SECURE_SETTINGS_CHANGE_INTENT");
                IntentLauncher.startServiceSafely(application, intent);
            }
        }
    }

    /**
     * Marks the session paused, then replaces any scheduled end with a new one. Cancelling first
     * means repeated pauses leave one end timer rather than several.
     */
    @Override
    public void pauseSession(Intent i) {
        Logger3.debug(TAG, "SESSION : pause");
        String activityName =
                i.getStringExtra("APPLICATION_CATALOG_SESSION_ACTIVITY_EXTRA");
        PreferenceStore2 prefs = application.getDaoManager().getPreferenceRepository();
        prefs.putString("AppCatalogSessionStatus", "SESSION_PAUSED");
        cancelSessionEnd();
        scheduleSessionEnd(activityName);
    }

    /**
     * Reads the grace interval from policy as seconds. For example, a value of 300 gives 300 ×
     * 1000 = 300000 ms, so the end intent fires five minutes from now. A missing or non-numeric
     * value makes Long.parseLong throw NumberFormatException, and nothing is scheduled.
     */
    private void scheduleSessionEnd(String activityName) {
        PolicyConfig config = application.getPolicyManager().getConfig();
        long policyInterval =
                Long.parseLong(config.getPolicyValue(
                        "APP_CATALOG_POLICY",
                        "APP_CATALOG_GRACE_INTERVAL"));
        long triggerTime = System.currentTimeMillis() + (policyInterval * 1000);
        Intent intent = new Intent(application, OldCorporateStoreIntentHandler.class);
        intent.setAction("end_catalog_session");
        intent.putExtra("APPLICATION_CATALOG_SESSION_ACTIVITY_EXTRA",
                activityName);
        IntentLauncher.scheduleIntentUpdate(application, triggerTime, intent, 0);

    }

    /**
     * Builds an intent with the same component and action as scheduleSessionEnd. The activity-name
     * extra is left out because pending-intent matching ignores extras. Request code 0 matches the
     * 0 that scheduleSessionEnd passes.
     */
    private void cancelSessionEnd() {
        Intent intent = new Intent(application, OldCorporateStoreIntentHandler.class);
        intent.setAction("end_catalog_session");
        PendingIntent pendingIntent =
                PendingIntentFactory2.getService(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        IntentLauncher.cancelIntent(application, pendingIntent);
    }

    /**
     * Acts only on a real uid: -1 is ignored, and so is a uid for which the package manager
     * returns no packages. Each record for the package is marked status 8 and timestamped, and the
     * UI is notified once per record.
     */
    @Override
    public void onPackageAdded(int uid) {

        if (uid != -1) {
            String[] pkgName = application.getPackageManager().getPackagesForUid(uid);
            if (pkgName != null && pkgName.length > 0) {
                // Only the first package listed for the uid is handled. Any other packages sharing
                // the uid are not matched against records.
                String appPkgName = pkgName[0];
                Logger3.info(TAG, "Received package added for  :", appPkgName);
                ItemRepository repository = application.getDaoManager().getItemRepository();
                List<AppStoreItem> list = repository.getAppsByPackage(appPkgName);

                for (AppStoreItem listItem : list) {
                    Logger3.debug(TAG, "Setting app status to installed for ", appPkgName);
                    listItem.status = 8;
                    listItem.updatedAt = System.currentTimeMillis();
                    repository.updateApp(listItem);
                    // An installed enterprise app no longer needs its downloaded apk. The apk is
                    // swapped for an empty placeholder, and its download-manager entry is removed.
                    if (listItem.isEnterpriseApp()) {
                        Logger3.info(TAG, "Removing the apk after installation complete");
                        deleteDownloadedFile(listItem.bundleId, listItem.storeId);
                    }
                    notifyUiAppDataChanged();
                }
            }
        }
    }

    /**
     * With no package name in the intent, every stored app is checked, not just the removed one.
     * Only app-store and enterprise records can change, and only those with status 8 whose install
     * status is not 1 are moved to status 9.
     */
    @Override
    public void onPackageRemoved(Intent intent, int uid) {
        String appPkgName = getPackageNameFromIntent(intent);
        ItemRepository repository = application.getDaoManager().getItemRepository();
        List<AppStoreItem> apkDataList = null;

        if (TextUtils.isEmpty(appPkgName)) {
            apkDataList = repository.getAllApps();
        } else {
            apkDataList = repository.getAppsByPackage(appPkgName);
        }
        for (AppStoreItem apkData : apkDataList) {
            if (apkData.appType.equals("ANDROID_APPSTORE_APP")
                    || apkData.appType.equals("ANDROID_ENTERPRISE_APP")) {

                int packageStatus = apkData.getInstallStatus();
                // Records that never reached status 8 are skipped, and so are those whose install
                // status reads 1. Only records that went through onPackageAdded can be marked
                // removed here.
                if (apkData.status != 8 ||
                        packageStatus == 1) {
                    continue;
                }
                Logger3.debug(TAG, "Setting app status to removed for app:", apkData.title);
                apkData.status = 9;
                apkData.updatedAt = System.currentTimeMillis();
                repository.updateApp(apkData);
                notifyUiAppDataChanged();

            }
        }
    }

    /**
     * Package broadcasts carry a URI such as package:com.example.app, and its scheme-specific
     * part, com.example.app, is the package name. Returns null when the intent or its data is
     * null.
     */
    private String getPackageNameFromIntent(Intent intent) {
        String appPkgName = null;
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                appPkgName = data.getSchemeSpecificPart();
            }
            Logger3.info(TAG, "Package installed/removed : ", appPkgName);
        } else {
            Logger3.info(TAG, "Package installed/removed intent data is null");
        }
        return appPkgName;
    }

    /**
     * Moves a record from status 1 back to 0 and updates its timestamp. Records with any other
     * status are left as they are.
     */
    @Override
    public void resetPendingStatus(Intent intent) {

        String appId = intent.getStringExtra("appID");
        ItemRepository repository = application.getDaoManager().getItemRepository();
        AppStoreItem appstoreItem = repository.getApp(appId);
        if (appstoreItem.status == 1) {
            appstoreItem.status = 0;
            appstoreItem.updatedAt = System.currentTimeMillis();
            repository.updateApp(appstoreItem);
        }
    }

    /**
     * Attaches the tag to the stored app through the repository.
     */
    @Override
    public void addAppTag(String appId, AppTag tag) {
        ItemRepository repository = application.getDaoManager().getItemRepository();
        repository.addTag(appId, tag);
    }

    /**
     * clearNotificationTags uses this with the TAG_NOTIFICATION/SYSTEM tag once a notice has been
     * decided for an app.
     */
    @Override
    public void removeAppTag(String appId, AppTag tag) {
        ItemRepository repository = application.getDaoManager().getItemRepository();
        repository.removeTag(appId, tag);
    }

    /**
     * The apk path must not be null, because a File is built from it. A null appId is allowed: it
     * only skips the download-manager cleanup, and it is logged as NULL.
     */
    @Override
    public void deleteDownloadedFile(String apkPath, String appId) {

        String appIdText = "NULL";
        if (appId != null) {
            appIdText = appId;
        }
        Logger3.info(TAG, "Removing file ", apkPath,
                " AppID: ", appIdText);
        File file = new File(apkPath);
        if (file.exists()) {
            file.delete();
        }
        // Leave an empty file in place of the apk and set its permission
        try {
            file.createNewFile();
            FilePermissions.setFilePermissions("604", file.toString());
        } catch (IOException e) {
            Logger3.error(TAG, e, "Error changing file permission of downloaded file.");
        }

        if (appId != null) {
            Logger3.info(TAG, "Deleting download manager entry for appId ", appIdText);
            ItemRepository repository = application.getDaoManager().getItemRepository();
            AppStoreItem appStoreItem = repository.getApp(appId);
            // A downloadId of -1 means there is no download-manager entry. Setting it back to -1
            // after removal means a repeated call for the same app does not try to remove the
            // entry again.
            if (appStoreItem != null && appStoreItem.downloadId != -1) {
                DownloadManagerService.getInstance().remove(appStoreItem.downloadId);
                appStoreItem.downloadId = -1;
                repository.updateApp(appStoreItem);
                notifyUiAppDeleted();
            }
        } else {
            Logger3.warn(TAG, "App ID is null. Cannot delete download manager entry");
        }
    }

    /**
     * Sends message 1 only when the current UI handler belongs to the app description fragment.
     * With no handler, or any other handler, nothing is sent.
     */
    private void notifyUiAppDeleted() {
        UIHandler handler = application.getUiHandler();
        if (handler != null
                && handler.getName2().equals(
                OldAppDescFragment$AppDesFragmentHandler.class.getName())) {
            Logger3.debug(TAG, "Sending message to UI Frag Handler since app has been deleted");
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Same pattern as notifyUiAppDeleted, but it targets the app tabs fragment handler.
     * onPackageAdded and onPackageRemoved call it once for each record they change.
     */
    @Override
    public void notifyUiAppDataChanged() {
        UIHandler handler = application.getUiHandler();
        if (handler != null
                && handler.getName2().equals(
                OldAppTabsFragment.AppFragmentHandler.class.getName())) {
            Logger3.debug(TAG, "Sending message to UI Frag Handler since app data has changed");
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }




    /**
     * Turns catalog records tagged TAG_NOTIFICATION into notices. Each record goes into either the
     * update list or the new-app list, and each list produces nothing, a detailed notice (one
     * item) or a summary notice (two or more). It may then refresh kiosk web apps, and finally
     * untags every record it classified.
     */
    @Override
    public void showAppNotifications() {
        boolean isDeviceActivated = application.getStateManager().getActivationState().isActivated();
        ItemRepository repository = application.getDaoManager().getItemRepository();
        List<AppStoreItem> allApps = repository.getAllApps();
        List<String> taggedAppIds = repository.getAppIdsWithTag("TAG_NOTIFICATION");
        List<AppStoreItem> notificationApps = new ArrayList<>();
        List<String> taggedAppsToClear = new ArrayList<>();
        // With no tagged ids, nothing is shown and no tags are cleared.
        if (taggedAppIds == null || taggedAppIds.isEmpty()) {
            Logger3.debug(TAG, "No new apps available. Hence avoiding notification");
        } else {
            List<AppStoreItem> newAppList = new ArrayList<>();
            List<AppStoreItem> normalUpdateList = new ArrayList<>();
            boolean isKioskOutdated = false;

            // Keeps the order of getAllApps. Tagged ids that match no stored record are ignored.
            for (AppStoreItem apkData : allApps) {
                if (taggedAppIds.contains(apkData.storeId)) {
                    notificationApps.add(apkData);
                }
            }
            // Required apps are announced only when this flag is true, which needs both the
            // availability check and the enabled check to pass. Otherwise a required app is
            // neither announced nor untagged, so it stays tagged and is looked at again on the
            // next call.
            boolean mdmInstallTimeExpired = application.isKnoxAvailable() && application.isKnoxEnabled();
            for (AppStoreItem apkData : notificationApps) {
                // Non-market apps with install status 2 count as updates; everything else counts
                // as new. showAppNotificationWithIcon uses the same test to choose between an
                // update notice and a new-app notice.
                if ((!apkData.isMarketApp() && apkData.getInstallStatus() == 2)) {
                    if (apkData.isRequired) {
                        if (mdmInstallTimeExpired) {
                            normalUpdateList.add(apkData);
                            taggedAppsToClear.add(apkData.storeId);
                        }
                    } else {
                        normalUpdateList.add(apkData);
                        taggedAppsToClear.add(apkData.storeId);
                    }
                } else {
                    if (apkData.isRequired) {
                        if (mdmInstallTimeExpired) {
                            newAppList.add(apkData);
                            taggedAppsToClear.add(apkData.storeId);
                        }
                    } else {
                        newAppList.add(apkData);
                        taggedAppsToClear.add(apkData.storeId);
                        // Only a new, non-required web app marks the kiosk as outdated. Required
                        // web apps and updated apps do not.
                        if (apkData.isWebApp()) {
                            isKioskOutdated = true;
                        }
                    }
                }
            }

            // Nothing is posted on a device that is not activated. The tags collected above are
            // still cleared at the end, so those apps are not announced later either.
            if (newAppList.size() > 0 && isDeviceActivated) {
                if (newAppList.size() > 1) {
                    showNewAppsNotification(newAppList);
                } else {
                    notifyAppStatus(newAppList.get(0));
                }
            }

            if (normalUpdateList.size() > 0 && isDeviceActivated) {
                if (normalUpdateList.size() > 1) {
                    showUpdatesNotification(normalUpdateList);
                } else {
                    notifyAppStatus(normalUpdateList.get(0));
                }
            }


            // Runs only when a new web app was found and the kiosk is enabled. An outdated kiosk
            // gets a home-screen refresh broadcast; otherwise the kiosk package's intent handler
            // service is started with a web-apps-changed action.
            KioskHomeManager kioskHomeManager = application.getKioskHomeManager();
            if (isKioskOutdated && kioskHomeManager.isKioskEnabled()) {
                if (KioskHelper.isKioskOutdated()) {
                    BroadcastHelper helper = BroadcastHelper.getInstance(application);
                    Intent intent = new Intent("KIOSK_HOME_SCREEN_REFRESH_ACTION");
                    helper.sendBroadcast(intent);
                } else {
                    String kioskIntentFilter = "com.zalrenex.maas360.android.control.samsung.kiosk.KIOSK_WEB_APPS_CHANGED";
                    Intent kioskWebAppsChanged = new Intent(kioskIntentFilter);
                    kioskWebAppsChanged.setComponent(new ComponentName(KnownPackageIds.kioskPackageName, "com.zalrenex.maas360.android.kiosk.intenthandlers.KioskIntentHandler"));

                    IntentLauncher.startServiceSafely(application, kioskWebAppsChanged);
                    Logger3.info(TAG, "On App Catalog Changes sending Intent to Kiosk Service");
                }
            }


            // Clears the tags last, so only apps that were actually classified are untagged.
            clearNotificationTags(taggedAppsToClear);
        }
    }

    /**
     * Removes the notification tag from each id in turn. The AppTag is built with the same name
     * and SYSTEM source that addAppTag callers presumably used.
     */
    private void clearNotificationTags(List<String> taggedAppsToUpdate) {
        for (String id : taggedAppsToUpdate) {
            removeAppTag(id, new AppTag("TAG_NOTIFICATION", "SYSTEM"));
        }
    }

    /**
     * Posts the detailed new-app notice under tag APP_CATALOG and id 10. The content intent opens
     * the apps container, and goes straight to the app detail for enterprise and web apps. The
     * Install action opens the same place and also asks for auto-install on enterprise apps. Mark
     * as read sends the app id to the store handler.
     */
    public void showSingleAppNotification(AppStoreItem data, Bitmap bitmap) {
        NotificationManager notificationManager =
                (NotificationManager) application
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        BitmapDrawable drawable = (BitmapDrawable) application.getResources().getDrawable(
                BitmapResources2.notification_big_app_catalog);
        Bitmap largeIcon = drawable.getBitmap();
        Bitmap brandedLargeIcon =
                ContainerItem.lookupBitmap("brandedAndroidAppShortcutIcon");
        if (brandedLargeIcon != null) {
            largeIcon = brandedLargeIcon;
        }
        boolean navigateToDetail = false;
        boolean autoInstall = false;

        // Web apps open their detail page but are never auto-installed; only enterprise apps get
        // both flags.
        if (data.isEnterpriseApp()) {
            navigateToDetail = true;
            autoInstall = true;
        }

        if (data.isWebApp()) {
            navigateToDetail = true;
        }

        String[] appList = new String[1];
        appList[0] = data.storeId;
        Bundle bundle = new Bundle();
        bundle.putString("container_key",
                "container_apps");
        bundle.putBoolean("NAVIGATE_TO_APP_DETAIL", navigateToDetail);
        bundle.putString("intent_app_id", data.storeId);

        Intent intent = new Intent(application, DelegatorActivity.class);
        intent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
        intent.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ACTIVITY_CLEAR_TASK on the content intent clears the existing task before it opens.
        // The Install intent below leaves the task as it is and uses its own request code, 100, so
        // it stays a separate pending intent from this one.
        PendingIntent pendingIntent =
                PendingIntentFactory2.getActivity(application,
                        10, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bundle bundle1 = new Bundle();
        bundle1.putString("container_key",
                "container_apps");
        bundle1.putBoolean("NAVIGATE_TO_APP_DETAIL", navigateToDetail);
        bundle1.putBoolean("AUTO_INSTALL", autoInstall);
        bundle1.putString("intent_app_id", data.storeId);

        Intent intent1 = new Intent(application, DelegatorActivity.class);
        intent1.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
        intent1.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle1);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent1 =
                PendingIntentFactory2.getActivity(application,
                        100, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        Bundle bundle2 = new Bundle();
        bundle2.putStringArray("intent_app_id", appList);
        Intent intent2 = new Intent(application, OldCorporateStoreIntentHandler.class);
        intent2.setAction("ACTION_MEDIA_MARK_AS_READ");
        intent2.putExtra("RequestId", 10);
        intent2.putExtra("EXTRA_MARK_ALL_AS_READ", bundle2);
        // RequestId 10 matches the id this notice is posted under, which lets
        // markNotificationsRead cancel exactly this notice.
        PendingIntent pendingIntent2 =
                PendingIntentFactory2.getService(application,
                        10, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = application.getString(TextResources3.app) + " - " + data.title + " " + application.getString(TextResources3.distributed);

        // setLargeIcon is called twice and the builder keeps the last value. The icon shown is
        // therefore the bitmap passed in, not the branded or default icon chosen above.
        NotificationCompat.InboxStyle notificationBuilderWrapper = new NotificationCompat.InboxStyle(
                new NotificationCompat.Builder(application).setContentTitle(title)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(BitmapResources2.notification_small_app_catalog)
                        .setLargeIcon(largeIcon).setTicker(title).setLargeIcon(bitmap)
                        .addAction(BitmapResources2.install_app,
                                application.getString(TextResources3.install),
                                pendingIntent1)
                        .addAction(BitmapResources2.mark_as_read,
                                application.getString(TextResources3.mark_as_read), pendingIntent2));

        notificationBuilderWrapper.setBigContentTitle(data.title);

        String appType;
        // Enterprise apps are labelled private, web apps as web applications, and everything else
        // as a market application.
        if (data.appType.equals("ANDROID_ENTERPRISE_APP")) {
            appType = application.getString(TextResources3.private_apps);
        } else if (data.isWebApp()) {
            appType = application.getString(TextResources3.web_application);
        } else {
            appType = application.getString(TextResources3.market_application);
        }

        String category = data.category;
        // Concatenating the Spanned text drops its HTML markup and keeps the decoded text; for
        // example, Games &amp; Fun becomes Games & Fun. An empty category shows as Others.
        String content = appType + ": "
                + Html.fromHtml(TextUtils.isEmpty(category) ? "Others" : category);
        notificationBuilderWrapper.addLine(content);

        // The rating is shown as up to five stars
        StringBuffer wrappedContent = null;
        // The rating is rounded and capped at five stars. For example, 3.6 rounds to 4 and gives
        // ****, 2.5 rounds to 3, and 7 gives *****. A non-numeric rating is logged and the buffer
        // stays null. A rating of zero or below leaves it empty.
        if (DeviceUtils.isNotEmpty(data.rating)) {
            try {
                int rating = Math.round(Float.parseFloat(data.rating));
                wrappedContent = new StringBuffer();
                for (int i = 0; i < rating && i < 5; i++) {
                    wrappedContent.append("*");
                }
            } catch (Exception e) {
                Logger3.warn(TAG, "Error in parsing appRating for corp media:", data.title);
            }
        }

        // TextUtils.isEmpty is true for both a null buffer and an empty one, so a rating line is
        // added only when there is at least one star.
        if (!TextUtils.isEmpty(wrappedContent)) {
            notificationBuilderWrapper.addLine(wrappedContent);
        }

        android.app.Notification notification = notificationBuilderWrapper.build();
        // This assignment replaces any flags the builder set, leaving auto-cancel as the only one,
        // so tapping the notice dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationHelper.notify(notificationManager, "APP_CATALOG",
                10, notification);
    }

    /**
     * Posts one summary for several new apps under the same APP_CATALOG tag and id 10 as the
     * single new-app notice. Mark as read carries every listed store id.
     */
    public void showNewAppsNotification(List<AppStoreItem> newAppList) {

        NotificationManager notificationManager =
                (NotificationManager) application
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        BitmapDrawable drawable = (BitmapDrawable) application.getResources().getDrawable(
                BitmapResources2.notification_big_app_catalog);
        Bitmap largeIcon = drawable.getBitmap();
        Bitmap brandedLargeIcon =
                ContainerItem.lookupBitmap("brandedAndroidAppShortcutIcon");
        if (brandedLargeIcon != null) {
            largeIcon = brandedLargeIcon;
        }

        // The array keeps the list order and is passed whole, so one tap marks every listed app as
        // read.
        String[] appList = new String[newAppList.size()];
        for (int index = 0; index < newAppList.size(); index++) {
            appList[index] = newAppList.get(index).storeId;
        }

        Bundle bundle = new Bundle();
        bundle.putString("container_key",
                "container_apps");
        Intent intent = new Intent(application, DelegatorActivity.class);
        intent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
        intent.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent =
                PendingIntentFactory2.getActivity(application,
                        10, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bundle bundle2 = new Bundle();
        bundle2.putStringArray("intent_app_id", appList);
        Intent intent2 = new Intent(application, OldCorporateStoreIntentHandler.class);
        intent2.setAction("ACTION_MEDIA_MARK_AS_READ");
        intent2.putExtra("RequestId", 10);
        intent2.putExtra("EXTRA_MARK_ALL_AS_READ", bundle2);
        PendingIntent pendingIntent2 =
                PendingIntentFactory2.getService(application,
                        10, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        // The Install action reuses the content intent, which only opens the apps container. No
        // auto-install is requested for a group of apps.
        NotificationCompat.BigTextStyle notificationWrapper = new NotificationCompat.BigTextStyle(
                new NotificationCompat.Builder(application).setContentTitle(application.getString(TextResources3.new_apps_distributed))
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(BitmapResources2.notification_small_app_catalog)
                        .setLargeIcon(largeIcon).setTicker(application.getString(TextResources3.new_apps_distributed))
                        .addAction(BitmapResources2.install_app,
                                application.getString(TextResources3.install),
                                pendingIntent)
                        .addAction(BitmapResources2.mark_as_read,
                                application.getString(TextResources3.mark_as_read), pendingIntent2));

        int countOfNewApps = newAppList.size();
        // The body is the count followed by the localized text; for example, three apps gives 3
        // plus a space and the text.
        String wrappedContent = countOfNewApps + " "
                + application.getString(TextResources3.new_apps_distributed_text);

        android.app.Notification notification = notificationWrapper.bigText(wrappedContent).build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationHelper.notify(notificationManager, "APP_CATALOG",
                10, notification);

    }

    /**
     * Detailed update notice, posted under id 4 instead of 10. Its Update action asks for
     * auto-install only on enterprise apps. Unlike the new-app notice, it never jumps to a web
     * app's detail page, and it keeps the existing task when opened.
     */
    public void showSingleUpdateNotification(AppStoreItem data, Bitmap bitmap) {
        NotificationManager notificationManager =
                (NotificationManager) application
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        BitmapDrawable drawable = (BitmapDrawable) application.getResources().getDrawable(
                BitmapResources2.notification_big_app_catalog);
        Bitmap largeIcon = drawable.getBitmap();
        Bitmap brandedLargeIcon =
                ContainerItem.lookupBitmap("brandedAndroidAppShortcutIcon");
        if (brandedLargeIcon != null) {
            largeIcon = brandedLargeIcon;
        }

        boolean navigateToDetail = false;
        boolean autoInstall = false;

        if (data.isEnterpriseApp()) {
            navigateToDetail = true;
            autoInstall = true;
        }

        Bundle bundle = new Bundle();
        bundle.putString("container_key",
                "container_apps");
        bundle.putBoolean("NAVIGATE_TO_APP_DETAIL", navigateToDetail);
        bundle.putString("intent_app_id", data.storeId);
        Intent intent = new Intent(application, DelegatorActivity.class);
        intent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
        intent.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request codes here are 4 for the content intent, 101 for the Update action and 0 for
        // mark-as-read; RequestId 4 matches the notice id.
        PendingIntent pendingIntent =
                PendingIntentFactory2.getActivity(application,
                        4, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        String[] appList = new String[1];
        appList[0] = data.storeId;

        Bundle bundle1 = new Bundle();
        bundle1.putString("container_key",
                "container_apps");
        bundle1.putBoolean("NAVIGATE_TO_APP_DETAIL", navigateToDetail);
        bundle1.putBoolean("AUTO_INSTALL", autoInstall);
        bundle1.putString("intent_app_id", data.storeId);
        Intent intent1 = new Intent(application, DelegatorActivity.class);
        intent1.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
        intent1.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle1);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent1 =
                PendingIntentFactory2.getActivity(application,
                        101, intent1,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        Bundle bundle2 = new Bundle();
        bundle2.putStringArray("intent_app_id", appList);
        Intent intent2 = new Intent(application, OldCorporateStoreIntentHandler.class);
        intent2.setAction("ACTION_MEDIA_MARK_AS_READ");
        intent2.putExtra("RequestId",
                4);
        intent2.putExtra("EXTRA_MARK_ALL_AS_READ", bundle2);
        PendingIntent pendingIntent2 =
                PendingIntentFactory2.getService(application,
                        0, intent2,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        String title = application.getString(TextResources3.app) + " - " + data.title + " " + application.getString(TextResources3.update_available);

        NotificationCompat.InboxStyle notificationBuilderWrapper = new NotificationCompat.InboxStyle(
                new NotificationCompat.Builder(application).setContentTitle(title)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(BitmapResources2.notification_small_app_catalog)
                        .setLargeIcon(largeIcon).setTicker(title).setLargeIcon(bitmap)
                        .addAction(BitmapResources2.install_app,
                                application.getString(TextResources3.update),
                                pendingIntent1)
                        .addAction(BitmapResources2.mark_as_read,
                                application.getString(TextResources3.mark_as_read), pendingIntent2));

        notificationBuilderWrapper.setBigContentTitle(data.title);

        String appType;
        // There is no web-application label here; every non-enterprise app is shown as a market
        // application.
        if (data.appType.equals("ANDROID_ENTERPRISE_APP")) {
            appType = application.getString(TextResources3.private_apps);
        } else {
            appType = application.getString(TextResources3.market_application);
        }

        String category = data.category;
        String content = appType + ": "
                + Html.fromHtml(TextUtils.isEmpty(category) ? "Others" : category);
        notificationBuilderWrapper.addLine(content);

        StringBuilder wrappedContent = new StringBuilder();
        // Same five-star capping as in the new-app notice, but the builder starts out empty, and
        // the line is only added when the rating string is non-empty and at least one star
        // results.
        if (DeviceUtils.isNotEmpty(data.rating)) {
            try {
                int rating = Math.round(Float.parseFloat(data.rating));
                for (int i = 0; i < rating && i < 5; i++) {
                    wrappedContent.append("*");
                }
            } catch (Exception e) {
                Logger3.warn(TAG, "Error in parsing appRating for corp media:", data.title);
            }
            if (!TextUtils.isEmpty(wrappedContent)) {
                notificationBuilderWrapper.addLine(wrappedContent);
            }
        }

        android.app.Notification notification = notificationBuilderWrapper.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationHelper.notify(notificationManager, "APP_CATALOG",
                4, notification);
    }

    /**
     * Summary notice for several updates, posted under id 4. Its Update action reuses the content
     * intent, which opens the apps container, and mark-as-read carries every listed store id with
     * RequestId 4.
     */
    public void showUpdatesNotification(List<AppStoreItem> updateAppList) {
        NotificationManager notificationManager =
                (NotificationManager) application
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        BitmapDrawable drawable = (BitmapDrawable) application.getResources().getDrawable(
                BitmapResources2.notification_big_app_catalog);
        Bitmap largeIcon = drawable.getBitmap();
        Bitmap brandedLargeIcon =
                ContainerItem.lookupBitmap("brandedAndroidAppShortcutIcon");
        if (brandedLargeIcon != null) {
            largeIcon = brandedLargeIcon;
        }

        String[] appList = new String[updateAppList.size()];
        for (int index = 0; index < updateAppList.size(); index++) {
            appList[index] = updateAppList.get(index).storeId;
        }
        Bundle bundle = new Bundle();
        bundle.putString("container_key",
                "container_apps");
        Intent intent = new Intent(application, DelegatorActivity.class);
        intent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
        intent.putExtra("EXTRA_FRAGMENT_BUNDLE", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent =
                PendingIntentFactory2.getActivity(application,
                        4, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        Bundle bundle2 = new Bundle();
        bundle2.putStringArray("intent_app_id", appList);
        Intent intent2 = new Intent(application, OldCorporateStoreIntentHandler.class);
        intent2.setAction("ACTION_MEDIA_MARK_AS_READ");
        intent2.putExtra("RequestId",
                4);
        intent2.putExtra("EXTRA_MARK_ALL_AS_READ", bundle2);
        PendingIntent pendingIntent2 =
                PendingIntentFactory2.getService(application,
                        0, intent2,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle notificationWrapper = new NotificationCompat.BigTextStyle(
                new NotificationCompat.Builder(application).setContentTitle(
                        application.getString(TextResources3.apps_updates_available))
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(BitmapResources2.notification_small_app_catalog)
                        .setLargeIcon(largeIcon)
                        .setTicker(application.getString(TextResources3.apps_updates_available))
                        .addAction(BitmapResources2.install_app,
                                application.getString(TextResources3.update),
                                pendingIntent)
                        .addAction(BitmapResources2.mark_as_read,
                                application.getString(TextResources3.mark_as_read), pendingIntent2));

        // For example, two updates give 2 followed by the localized updates-available text.
        int countOfUpdates = updateAppList.size();
        String wrappedContent = countOfUpdates + " "
                + application.getString(TextResources3.apps_updates_available_text);

        android.app.Notification notification = notificationWrapper.bigText(wrappedContent).build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationHelper.notify(notificationManager, "APP_CATALOG",
                4, notification);
    }

    /**
     * Only enterprise, market and web apps get a notification. A cached icon file is decoded and
     * used; BitmapFactory.decodeFile returns null for a file it cannot decode. If the icon is
     * missing, the secure DB key is available and a thumbnail URL is set, the icon is downloaded
     * and AppIconLoadListener gets the app and target file. Without the key or the URL, the branded
     * or default catalog icon is used at once.
     */
    public void notifyAppStatus(AppStoreItem app) {
        if (app.isEnterpriseApp() || app.isMarketApp() || app.isWebApp()) {
            // The icon is looked for at the app's storage file location. If the file exists, it is
            // decoded straight away instead of being downloaded again.
            File storageFile = app.getStorageFile(application);
            if (!storageFile.exists() ) {
                if (SecureDbKeyManager.getInstance().isKeyAvailable()
                        && DeviceUtils.isNotEmpty(app.thumbnailUrl)) {
                    // A newer call for the same app cancels its earlier icon download that is
                    // still pending; another app's download goes on, so its notice is shown.
                    if (downloadTask != null && downloadTask.requestId == app.mediaId) {
                        DownloadManager.getInstance().removePending(downloadTask);
                    }
                    downloadTask = createDownloadTask(
                            app.thumbnailUrl,
                            new AppIconLoadListener(this, app, storageFile),
                            storageFile.toString(), app.mediaId);
                    DownloadManager.getInstance().enqueue(downloadTask);
                } else {
                    // No key or no thumbnail URL means no download. The notice is shown at once,
                    // with the branded shortcut icon if one exists and the built-in catalog icon
                    // otherwise.
                    BitmapDrawable drawable =
                            (BitmapDrawable) application.getResources().getDrawable(
                                    BitmapResources2.notification_big_app_catalog);
                    Bitmap largeIcon = drawable.getBitmap();
                    Bitmap brandedLargeIcon =
                            ContainerItem.lookupBitmap("brandedAndroidAppShortcutIcon");

                    if (brandedLargeIcon != null) {
                        largeIcon = brandedLargeIcon;
                    }
                    showAppNotificationWithIcon(app, largeIcon);
                }
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(storageFile.getAbsolutePath());
                showAppNotificationWithIcon(app, bitmap);
            }
        }
    }

    /**
     * Chooses the notice type with the same test that showAppNotifications uses: a non-market app
     * with install status 2 gets an update notice, and any other app gets a new-app notice.
     */
    public void showAppNotificationWithIcon(AppStoreItem data, Bitmap icon) {
        if (!data.isMarketApp() && data.getInstallStatus() == 2) {
            showSingleUpdateNotification(data, icon);
        } else {
            showSingleAppNotification(data, icon);
        }
    }

    /**
     * Builds an image download request bound to the application context. notifyAppStatus keeps the
     * result in downloadTask and enqueues it.
     */
    @Override
    public ImageDownloadRequest createDownloadTask(String url, HttpQueueListener listener,
                                                String storageFile, int requestId) {
        return new ImageDownloadRequest(application, url, listener, storageFile, requestId);
    }

    /**
     * Handles the mark-as-read intents built by the notice methods. It cancels the notice whose id
     * is in RequestId and then removes TAG_NEW from each listed app. The intent must carry the
     * EXTRA_MARK_ALL_AS_READ bundle.
     */
    @Override
    public void markNotificationsRead(Intent intent) {

        int requestId = intent.getIntExtra("RequestId", -1);
        NotificationManager notificationManager =
                (NotificationManager) application
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        // A missing RequestId defaults to -1, and in that case no notice is cancelled. The ids
        // sent are 10 for new-app notices and 4 for update notices.
        if (requestId != -1) {
            NotificationHelper.cancel(notificationManager, "APP_CATALOG",
                    requestId);
        }

        Bundle bundle = intent.getBundleExtra("EXTRA_MARK_ALL_AS_READ");

        // The id list is read as a string array, which is how every notice method stores it,
        // including single-app notices.
        if (bundle.containsKey("intent_app_id")) {

            String[] appList = bundle.getStringArray(
                    "intent_app_id");
            ItemRepository repository = application.getDaoManager().getItemRepository();
            if (appList != null) {
                // Removes TAG_NEW, not the TAG_NOTIFICATION tag that showAppNotifications clears,
                // so the two tags are tracked separately.
                for (String appId : appList) {
                    repository.removeTag(appId,
                            new AppTag("TAG_NEW"));
                }
            }
        }

    }
}
