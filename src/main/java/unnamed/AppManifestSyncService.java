/*
 * Keeps the local app catalog in line with the server's app manifest. handleIntent sends a
 * manifest request, and when its ticket finishes, processActionRequests turns each action's
 * parameter map into an AppStoreItem via buildAppInfo. It then inserts new items, merges changed
 * ones with their stored copies, removes stored items the manifest no longer lists, and fires
 * follow-up intents and notifications. A failed request schedules a retry that carries the same
 * marker, and a success resets the retry counter. onSessionStart and onSessionEnd scan enabled
 * items and pass qualifying ones to enqueueDownload, which uses the CDN credentials that
 * saveCorpMediaCredentials stored from the manifest.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.AppCatalogSecureDBIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceAttributeIntentHandler;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.apps.ACManifest;
import com.zalrenex.maas360.android.webservices.resources.v10.apps.ActionReq;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton. It must be created through getInstance(ComponentLauncher) before the
 * no-argument getInstance or any listener callback can reach it.
 */
public class AppManifestSyncService extends PendingRetryScheduler implements AppSessionListener {
    static final String TAG = AppCatalogManager3.class.getSimpleName();
    private final static Object LOCK = new Object();
    /**
     * Volatile so the double-checked locking below never hands another thread a reference before
     * the constructor has finished.
     */
    private static volatile AppManifestSyncService instance;

    /**
     * Double-checked creation. Only the first call's launcher is kept; later calls return the
     * existing instance and ignore their argument.
     */
    public static AppManifestSyncService getInstance(ComponentLauncher componentLauncher) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AppManifestSyncService(componentLauncher);
                }
            }
        }
        return instance;
    }

    /**
     * Throws instead of creating, because no launcher is available here; callers must have run the
     * one-argument overload first.
     */
    public static AppManifestSyncService getInstance() {
        if (instance == null) {
            throw new IllegalStateException("OldCorporateStoreSecureDbService is not initialized. getInstance can't be called before initializing OldCorporateStoreSecureDbService");
        }
        return instance;
    }

    /**
     * Shared download service used to drop stale downloads during manifest merges and to queue new
     * ones in enqueueDownload.
     */
    private DownloadManagerService downloadManager;
    /**
     * Receives app tags, UI data-change signals and app notifications produced while the manifest
     * is processed.
     */
    private ComponentLauncher notifier;

    private AppManifestSyncService(ComponentLauncher componentLauncher) {
        this.notifier = componentLauncher;
        downloadManager = DownloadManagerService.getInstance();
    }

    /**
     * Sends the manifest request asynchronously and reacts only once its ticket reaches FINISHED.
     * Other ticket statuses are ignored, so a request that never finishes neither updates data nor
     * schedules a retry.
     */
    @Override
    public void handleIntent(Intent intent) {
        Logger3.debug(TAG, "webservice call to get the App Manifest");
        ComponentFactory componentFactory = ContainerContext.getInstance().getReportHandler();
        final PreferenceStore2 preferenceStore2 = ControlApplication.getInstance().getDatabaseManager().getPreferenceStore();
        String billingId = preferenceStore2.getString("BILLING_ID");
        // The marker comes from the triggering intent's extras, so the intent must carry extras.
        // The same value is passed back into retries so a retried request stores the same marker.
        final String marker = intent.getExtras().getString("apps.marker");
        ACManifest acManifest = new ACManifest();
        acManifest.setBillingId(billingId);
        acManifest = (ACManifest) new RequestBuilder<>().build(acManifest);
        Ticket ticket = componentFactory.getRequestClient().send(acManifest);
        // The anonymous subscriber captures marker and preferenceStore2, so it can finish the work
        // after handleIntent has returned.
        componentFactory.getTicketEventBus().subscribe(ticket, new Object() {
            @SubscribeForTicketEvents
            public void subscribeForTicketEvent(Ticket ticket, TicketStatus ticketStatus) {
                if (ticketStatus == TicketStatus.FINISHED) {
                    TicketResult ticketResult = componentFactory.getTicketResultStore().getResult(ticket);
                    if (ticketResult != null) {
                        ACManifest acManifest = (ACManifest) ticketResult.getResource();
                        // Success needs both a resource on the ticket result and a successful
                        // request flag. Either failure path, as well as a missing ticket result,
                        // ends in scheduleManifestRetry with the same marker.
                        if (acManifest != null && acManifest.isRequestSuccessful()) {
                            processActionRequests(acManifest.getActions().getActionReqList());
                            // The marker is saved only after the actions were processed and only
                            // when the feature flag is on. A retry triggered by a failure
                            // therefore still has the previous stored marker.
                            if (ContainerContext.getInstance().getStatusHandler().getFeatureFlags().isEnabled()) {
                                // Update marker in db if it is not empty
                                if (!TextUtils.isEmpty(marker)) {
                                    preferenceStore2.updateString("apps.marker", marker);
                                    Logger3.info(TAG, "app marker updated in db");
                                }
                            }
                            // When the router reports migration state 2, a successful manifest
                            // sync finishes that migration: the stored state is set to 0 and the
                            // router is refreshed so it picks up the new value.
                            if (AppCatalogRouter.getInstance().getMigrationState() == 2) {
                                AppDatabaseManager.getInstance().getSettingsDao()
                                        .updateString("MIGRATION_STATE", String.valueOf(0));
                                AppCatalogRouter.getInstance().refresh();
                                Logger3.info(TAG, "Migration completed form new to old appcatalog");
                            }
                            // Resets the counter that scheduleManifestRetry hands to scheduleRetry
                            // under the same key, so the next failure starts counting from zero.
                            preferenceStore2.putInt("AppManifestRetryAttempt", 0);
                        } else {
                            Logger3.error(TAG, "Request for app manifest did not succeed");
                            if (acManifest != null) {
                                Logger3.error(TAG, "HttpStatus:" + acManifest.getHttpStatusCode());
                                Logger3.error(TAG, "ErrorCode:" + acManifest.getErrorCode());
                                Logger3.error(TAG, "Error Description:" + acManifest.getErrorDescription());
                            }
                            scheduleManifestRetry(marker);
                        }
                    } else {
                        Logger3.error(TAG, "callWebServiceForAppManifest: No result for ticket in TicketResultDatastore");
                        scheduleManifestRetry(marker);
                    }
                }
            }
        });
    }

    /**
     * Delegates to the shared retry scheduler with the action and handler that re-enter this sync.
     * The marker goes as the single extra, so the retried intent satisfies handleIntent's read of
     * "apps.marker".
     */
    public void scheduleManifestRetry(String marker) {
        super.scheduleRetry(120, 2,
                "GET_APPS_BY_WEBSERVICE_ACTION", "AppManifestRetryAttempt", AppCatalogSecureDBIntentHandler.class,
                Collections.singletonMap("apps.marker", marker));
    }

    /**
     * This method is called to process the action requests and add it appropriately to the associated apps
     *
     * @param actionRequests : the list of action requests
     */
    public void processActionRequests(List<ActionReq> actionRequests) {
        // Works in three phases. First it snapshots every stored enterprise, app store and web
        // clip item. Then it inserts or merges each manifest action. Finally it deletes stored
        // items the manifest no longer mentions. The boolean flags collected on the way decide
        // which follow-up intents are sent.
        ItemRepository dao = application.getDatabaseManager().getItemRepository();
        boolean deviceOutOfSync = false;
        boolean newCorporateAppsAvaialable = false;
        boolean newWorkStoreApps = false;
        boolean updateCorporateApps = false;
        boolean newEnterpriseApps = false;
        boolean packageInstallRelatedChange = false;
        boolean kioskWebClipchanged = false;

        List<AppStoreItem> corporateApps = dao.getItemsByKey("ANDROID_ENTERPRISE_APP");
        List<AppStoreItem> workStoreApps = dao.getItemsByKey("ANDROID_APPSTORE_APP");
        List<AppStoreItem> kioskWebApps = dao.getItemsByKey("IOS_WEB_CLIP");

        List<AppStoreItem> existingApps = new ArrayList<AppStoreItem>();
        existingApps.addAll(corporateApps);
        existingApps.addAll(kioskWebApps);
        existingApps.addAll(workStoreApps);
        // Every stored id starts as false and is flipped to true when the manifest matches it. Ids
        // still false after the loop are removed below. New items are never added here, so they
        // cannot be removed in this pass.
        Map<String, Boolean> existingAppIdMap = new HashMap<String, Boolean>();
        for (AppStoreItem existingApp : existingApps) {
            existingAppIdMap.put(existingApp.storeId, false);
        }
        String cdnUserName = null;
        String cdnPassword = null;
        if (actionRequests != null) {
            Logger3.info(TAG, "Apps Info Received: Size of ActionRequest list for apps :" + actionRequests.size());
            for (ActionReq actionRequest : actionRequests) {
                ActionRequestData actionData = ActionRequestData.fromActionRequest(actionRequest);
                Map<String, String> actionParams = actionData.actionParams;
                String requestId = actionData.requestId;
                String publishTime = actionData.publishDate;
                AppStoreItem itemInserted = buildAppInfo(actionParams, publishTime);
                if (itemInserted != null) {
                    // Both values are taken from the same action until both are non-empty. For
                    // example, if action one has a Username but no Password, action two replaces
                    // both. This runs before the empty-id check, so a skipped item can still
                    // supply the credentials.
                    if (TextUtils.isEmpty(cdnPassword) || TextUtils.isEmpty(cdnUserName)) {
                        cdnUserName = actionParams.get("Username");
                        cdnPassword = actionParams.get("Password");
                    }

                    AppStoreItem existingItem = dao.getItem2(itemInserted.storeId);
                    if (DeviceUtils.isNullOrEmpty(itemInserted.storeId)) {
                        Logger3.warn(TAG, "Empty application id");
                        continue;
                    }
                    // The action's request id becomes the item's manifest id list. For existing
                    // items this value can be widened into a comma-separated list further down.
                    itemInserted.manifestUrl = requestId;
                    String requestUrlToAdd = actionData.requestId;
                    if (existingItem == null) {
                        // New items start with lastModified 0, while updated ones get the current
                        // time below. That lets later code tell fresh inserts from changes.
                        itemInserted.lastModified = 0;
                        itemInserted.manifestUrl = requestId;
                        Logger3.info(TAG, "Inserting app with action id " + itemInserted.manifestUrl + " and appId " + itemInserted.storeId + " and name " + itemInserted.title);

                        dao.addItem(itemInserted);
                        notifier.addAppTag(itemInserted.storeId, new AppTag("TAG_NOTIFICATION", "SYSTEM"));

                        if (itemInserted.isAppStoreApp()) {
                            newWorkStoreApps = true;
                        } else if (itemInserted.isEnterpriseApp()) {
                            newEnterpriseApps = true;
                        }
                        // A web clip gets a shortcut on insert only if it is mandatory. Existing
                        // web clips get one only when their publish time changes (updateWebClip).
                        if (itemInserted.appType.equalsIgnoreCase("IOS_WEB_CLIP")) {
                            if (itemInserted.isMandatory()) {
                                WebClipShortcutHelper.addWebClip(itemInserted);
                            }
                        }

                    } else {
                        boolean updateForThisApp = false;
                        // Carries the stored mediaId forward. It also clears cached image and
                        // screenshot files whose URLs changed, before the stored record is
                        // touched.
                        itemInserted.mediaId = existingItem.mediaId;
                        deleteChangedImage(itemInserted, existingItem);
                        deleteChangedScreenshots(itemInserted, existingItem);
                        boolean shouldNotifyTheApp = false;
                        boolean updateWebClip = false;
                        boolean corporateUpdateForThisApp = false;

                        // For enterprise apps a changed Sha1Checksum means a new binary. With
                        // equal hashes, the stored status and download id are kept, and only a
                        // publish time that differs or is 0 counts as an update.
                        if (itemInserted.isEnterpriseApp()) {
                            if (!DeviceUtils.equalsNullSafe(itemInserted.hash,
                                    existingItem.hash)) {
                                shouldNotifyTheApp = true;
                                updateForThisApp = true;

                                // When the new manifest has a higher versionCode and a non-empty
                                // file exists at the stored bundleId path, the old file is deleted
                                // and the item is locked. That lock later forces removal of its
                                // download.
                                if (existingItem.getAppManifest() != null && itemInserted.getAppManifest() != null
                                        && existingItem.getAppManifest().versionCode < itemInserted.getAppManifest().versionCode) {
                                    File existingFile = new File(existingItem.bundleId);
                                    if ((existingFile != null) && existingFile.exists() && existingFile.length() > 0) {
                                        itemInserted.isLocked = true;
                                        existingFile.delete();
                                    }
                                }
                                itemInserted.downloadId = existingItem.downloadId;
                                if (existingItem.downloadId > 0) {
                                    downloadManager.remove(existingItem.downloadId);
                                }
                                updateCorporateApps = true;
                                corporateUpdateForThisApp = true;
                            } else {
                                Logger3.info(TAG, "There is no change in the sha of pushed app " + itemInserted.title);
                                itemInserted.status = existingItem.status;
                                itemInserted.downloadId = existingItem.downloadId;
                                if (itemInserted.fileSize == 0 || itemInserted.fileSize != existingItem.fileSize) {
                                    Logger3.info(TAG, "Publish Time Changed. Hence updated marked for app with name" + itemInserted.title);
                                    updateForThisApp = true;
                                    shouldNotifyTheApp = true;
                                    updateCorporateApps = true;
                                    corporateUpdateForThisApp = true;
                                }
                            }
                        } else if (itemInserted.isAppStoreApp()) {
                            // fileSize holds the publish time in milliseconds (set in
                            // buildAppInfo). A value of 0 means it was missing or unparsable, and
                            // that is treated as a change.
                            if (itemInserted.fileSize == 0 || itemInserted.fileSize != existingItem.fileSize) {
                                Logger3.info(TAG, "Publish Time Changed. Hence updated marked for app with name " + itemInserted.title);
                                updateForThisApp = true;
                                newCorporateAppsAvaialable = true;
                                shouldNotifyTheApp = true;

                            }

                        } else if (itemInserted.isWebClip()) {
                            if (itemInserted.fileSize == 0 || itemInserted.fileSize != existingItem.fileSize) {
                                Logger3.info(TAG, "Publish Time Changed. Hence updated marked for webclip with name " + itemInserted.title);
                                updateForThisApp = true;
                                updateWebClip = true;
                                shouldNotifyTheApp = true;
                                kioskWebClipchanged = true;
                            }
                        }
                        itemInserted.mediaName = existingItem.mediaName;
                        // Keeps a comma-separated list of every action id that delivered this app.
                        // For example, stored "a1,a2" with request "a3" becomes "a1,a2,a3", while
                        // request "a2" leaves it unchanged. Matching is by whole token, so "a"
                        // does not match "a1". Any addition marks the device out of sync.
                        if (DeviceUtils.isNullOrEmpty(existingItem.manifestUrl)) {
                            deviceOutOfSync = true;
                            updateForThisApp = true;
                            itemInserted.manifestUrl = requestUrlToAdd;
                        } else if (!Arrays.asList(existingItem.manifestUrl.split(",")).contains(requestUrlToAdd)) {
                            deviceOutOfSync = true;
                            Logger3.debug(TAG, "Adding to existing actionId ", requestUrlToAdd);
                            updateForThisApp = true;
                            itemInserted.manifestUrl = existingItem.manifestUrl + "," + requestUrlToAdd;
                        }
                        // An unchanged item keeps its stored lastModified, so only a real change
                        // moves the timestamp.
                        if (updateForThisApp) {
                            itemInserted.lastModified = System.currentTimeMillis();
                            Logger3.info(TAG, "Updating app with request " + itemInserted.manifestUrl + " ,appId " + itemInserted.storeId + " and name " + itemInserted.title + " with last modified time: " + itemInserted.lastModified);
                        } else {
                            itemInserted.lastModified = existingItem.lastModified;
                        }
                        if (shouldNotifyTheApp) {
                            notifier.addAppTag(itemInserted.storeId, new AppTag("TAG_NEW", "SYSTEM"));
                            notifier.addAppTag(itemInserted.storeId, new AppTag("TAG_NOTIFICATION", "SYSTEM"));
                        }
                        if (corporateUpdateForThisApp) {
                            // After an enterprise update, a download with an id other than -1 is
                            // removed unless it is still pending. A locked item, whose old file
                            // was deleted above, loses its download even when pending.
                            if (itemInserted.downloadId != -1 && (!itemInserted.isPendingDownload() || itemInserted.isLocked)) {
                                downloadManager.remove(itemInserted.downloadId);
                            }
                        }
                        dao.deleteItem(itemInserted);
                        // Marks the id as present in the manifest so the removal loop below keeps
                        // it.
                        existingAppIdMap.put(itemInserted.storeId, true);
                        if (updateWebClip) {
                            WebClipShortcutHelper.addWebClip(itemInserted);
                        }
                    }
                }
            }
        } else {
            Logger3.warn(TAG, "Apps Info Received: No ActionRequests received for apps : ");
        }
        PolicyStore ps = application.getClock();
        Map<String, String> mediaNamesToRemove = new HashMap<String, String>();
        boolean appsRemoved = false;
        // Only ids still false were stored before but not matched by any manifest action. Web
        // clips also lose their shortcut and flag the kiosk. Other items count as removed apps.
        for (String appId : existingAppIdMap.keySet()) {
            Boolean value = existingAppIdMap.get(appId);
            if (value != null && !value) {
                Logger3.info(TAG, "Removing existing app with appId " + appId + " since it is deleted from manifest");

                AppStoreItem itemToRemove = dao.getItem2(appId);
                if (itemToRemove.isWebClip()) {
                    WebClipShortcutHelper.deleteWebClip(itemToRemove);
                    dao.removeByKey(itemToRemove.storeId);
                    kioskWebClipchanged = true;
                } else {
                    dao.removeByKey(appId);
                    appsRemoved = true;
                    Logger3.info(TAG, " media name " + itemToRemove.title + " remove on stop destribution " + itemToRemove.hiddenFlag);
                    // For items whose RemoveOnStopDist value is "1" and whose install status is
                    // not 0, the package name and title are collected and written to the policy
                    // store in a single putAll below.
                    if (itemToRemove.hiddenFlag != null && itemToRemove.hiddenFlag.equals("1") && itemToRemove.getInstallStatus() != 0) {
                        mediaNamesToRemove.put(itemToRemove.packageName, itemToRemove.title);
                    }
                }
            }
        }
        KioskHomeManager kioskHomeManager = application.getKioskHomeManager();
        // Kiosk updates happen only if a web clip was added, changed or removed and kiosk mode is
        // on. An outdated kiosk gets a full home-screen refresh broadcast; otherwise the kiosk's
        // own intent handler is started.
        if (kioskWebClipchanged && kioskHomeManager.isKioskEnabled()) {
            if (KioskHelper.isKioskOutdated()){
                BroadcastHelper.getInstance(application).sendBroadcast(new Intent("KIOSK_HOME_SCREEN_REFRESH_ACTION"));
            }else {
                Intent webClipAppChangeIntent = new Intent("com.zalrenex.maas360.android.control.samsung.kiosk.KIOSK_WEB_APPS_CHANGED");
                webClipAppChangeIntent.setComponent(new ComponentName(KnownPackageIds.kioskPackageName, "com.zalrenex.maas360.android.kiosk.intenthandlers.KioskIntentHandler"));
                IntentLauncher.startServiceSafely(application, webClipAppChangeIntent);
                Logger3.info(TAG, "On App Catalog Changes sending Intent to Kiosk Service");
            }
        }
        if (mediaNamesToRemove.size() > 0) {
            ps.putAll(mediaNamesToRemove);
        }
        boolean evaluteAppCatalog = ChangeNotifier.evaluateAppCatalog();
        Logger3.info(TAG, "evaluating app catalog and seeing whether to show notifications or not : " + evaluteAppCatalog);

        // Any new or updated enterprise or app store item counts as an install-related change.
        // Removals alone do not count.
        packageInstallRelatedChange = updateCorporateApps || newCorporateAppsAvaialable || newEnterpriseApps || newWorkStoreApps;
        if (packageInstallRelatedChange) {
            // No apps were stored before this manifest: collect security info with high priority
            if (existingApps == null || existingApps.isEmpty()) {
                Logger3.debug(TAG, "Apps available for first time - Collecting Security Info");
                Intent intent = new Intent(application, DeviceAttributeIntentHandler.class);
                intent.setAction("SECURITY_INFO_INTENT");
                intent.putExtra("high_priority_security_info", true);
                IntentLauncher.startServiceSafely(application, intent);
            }
        }

        // Runs even when no actions arrived. In that case both values are null and are stored only
        // if nothing is stored yet.
        saveCorpMediaCredentials(cdnUserName, cdnPassword);
        existingAppIdMap.clear();
        if (evaluteAppCatalog) {
            notifier.notifyUiAppDataChanged();
        }
        // Forces an upload of app store results when install-related items changed or when a new
        // action id was recorded for an existing app.
        if (packageInstallRelatedChange || deviceOutOfSync) {
            Logger3.debug(TAG, "Collecting app store results after manifest updates " + packageInstallRelatedChange + " " + deviceOutOfSync);
            Intent intent = new Intent(application, DeviceAttributeIntentHandler.class);
            intent.setAction("APP_STORE_RESULTS_INTENT");
            intent.putExtra("FORCE_PAYLOAD_UPLOAD", true);
            IntentLauncher.startServiceSafely(application, intent);
        }
        // Install-related changes or removals announce new apps, show notifications and call
        // onSessionStart to queue any downloads the new state requires.
        if (packageInstallRelatedChange || appsRemoved) {
            Intent intent = new Intent(application, ActionIntentHandler.class);
            intent.setAction("NEW_APPS_AVAILABLE_INTENT");
            intent.putExtra("APP_ITEMS_CHANGED_EXTRA", packageInstallRelatedChange);
            IntentLauncher.startServiceSafely(application, intent);
            notifier.showAppNotifications();
            onSessionStart();
        }
    }

    /**
     * @param actionParams actionParams has all the params that webservice
     *                     returns in a map
     * @return Returns the app info associated with an application
     */
    private AppStoreItem buildAppInfo(Map<String, String> actionParams, String publishTime) {
        // Maps the raw action parameters onto AppStoreItem fields one to one. Many keys land in
        // fields with unrelated names (for example "ScreenshotsURL" goes to appId and
        // "RemoveOnStopDist" goes to hiddenFlag), and the merge code relies on those mappings.
        // Returns null only when actionParams is null.
        String value;
        AppStoreItem item = null;
        if (actionParams != null) {
            item = new AppStoreItem();
            item.manifestText = actionParams.get("appManifest");
            item.isPublic = actionParams.get("AuthType");
            value = actionParams.get("IsAuthRequired");
            // Flag values count as true unless they are null, empty or exactly "0". So "1" and
            // "true" give true, while "0" and a missing key give false.
            item.enabled = !(DeviceUtils.isNullOrEmpty(value) || value.equals("0"));// enabled
            item.category = actionParams.get("Description");
            item.title = actionParams.get("Name");
            item.isFree = actionParams.get("Sha1ChecksumEnc");
            item.appType = actionParams.get("Type");
            item.sourceUrl = actionParams.get("Source");
            item.channelId = actionParams.get("filename");
            value = actionParams.get("FileSize");
            // Long.valueOf throws NumberFormatException out of this method if FileSize is present
            // but not numeric.
            if (DeviceUtils.isNotEmpty(value)) {
                item.createdTime = Long.valueOf(value);
            }
            item.storeId = actionParams.get("packageId");
            item.downloadUrl = actionParams.get("imgName");
            // The thumbnail URL is kept only when an image name is present. Otherwise it becomes
            // "", which makes deleteChangedImage skip the item.
            if (DeviceUtils.isNotEmpty(item.downloadUrl)) {
                item.thumbnailUrl = actionParams.get("ImageUrl");
            } else {
                item.thumbnailUrl = "";
            }
            // The publish time is parsed with the default time zone into epoch milliseconds and
            // stored in fileSize. On a parse failure the error is logged and fileSize keeps its
            // constructed value, which the merge code compares as is.
            if (publishTime != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                try {
                    item.fileSize = sdf.parse(publishTime).getTime();
                } catch (ParseException e) {
                    Logger3.error(TAG, e);
                }
            }
            item.hash = actionParams.get("Sha1Checksum");
            item.description = actionParams.get("Url");
            item.versionName = actionParams.get("EncKey");
            item.packageName = actionParams.get("marketAppId");
            // For enterprise apps the package name comes from the parsed manifest text when that
            // manifest is available, replacing the marketAppId value.
            if ("ANDROID_ENTERPRISE_APP".equals(item.appType)) {
                if (item.getAppManifest() != null) {
                    item.packageName = item.getAppManifest().packageName;
                }
            }
            item.appId = actionParams.get("ScreenshotsURL");
            item.categoryName = actionParams.get("Category");
            item.iconUrlLarge = actionParams.get("AppPrice");
            item.shortDescription = actionParams.get("AppRating");
            item.bannerUrl = actionParams.get("EnforceEnteriseAuth");
            item.categoryTags = actionParams.get("categories");
            item.preInstalled = actionParams.get("InstantInstall");
            item.screenshotUrl = actionParams.get("InstantInstallTransport");
            item.rating = actionParams.get("AuthOnUse");
            item.featuredFlag = actionParams.get("BlockWhenOOC");
            item.publisher = actionParams.get("RemoveOnMDMRemove");
            item.contentType = actionParams.get("RemoveOnSelWipe");
            item.hiddenFlag = actionParams.get("RemoveOnStopDist");
            item.processingMode = ProcessingMode.NONE;
            value = actionParams.get("InstallInKnox");
            item.isRequired = !(TextUtils.isEmpty(value) || value.equals("0"));//isRequired
            value = actionParams.get("RemoveOnSignOut");
            item.isUpdateAvailable = !(TextUtils.isEmpty(value) || value.equals("0"));
        }
        return item;
    }

    /**
     * Deletes the cached image only when both old and new thumbnail URLs are non-empty and differ.
     * A URL that appears or disappears leaves the file in place.
     */
    private void deleteChangedImage(AppStoreItem updatedApp, AppStoreItem existingApp) {
        if (DeviceUtils.isNotEmpty(updatedApp.thumbnailUrl) && DeviceUtils.isNotEmpty(existingApp.thumbnailUrl)
                && !updatedApp.thumbnailUrl.equals(existingApp.thumbnailUrl)) {
            File imageFile = updatedApp.getStorageFile(application);
            Logger3.info(TAG, "Imgae Url changed for app with id " + updatedApp.storeId + " and name " + updatedApp.title);
            if (imageFile.exists()) {
                imageFile.delete();
            }
        }
    }

    /**
     * Screenshot URLs are joined with "||" and cached as screen_shots_<storeId>_<index>. For
     * "u1||u2" both _0 and _1 are deleted. For "u1||||u3" the split gives an empty middle entry,
     * the loop stops there, and only _0 is deleted.
     */
    private void deleteChangedScreenshots(AppStoreItem updatedApp, AppStoreItem existingApp) {
        if ((DeviceUtils.isNotEmpty(updatedApp.appId) && DeviceUtils.isNotEmpty(existingApp.appId))
                && !updatedApp.appId.equals(existingApp.appId)) {
            Logger3.info(TAG, "ScreenShotUrl changed for app with id " + updatedApp.storeId + " and name " + updatedApp.title);
            String[] screenShotArray = null;
            String screenShotString = existingApp.appId;
            if (screenShotString != null) {
                screenShotArray = screenShotString.split("\\|\\|");
            }
            if (screenShotArray != null && screenShotArray.length > 0) {
                for (int i = 0; i < screenShotArray.length && DeviceUtils.isNotEmpty(screenShotArray[i]); i++) {
                    File file = new File(application.getCacheDir(), "screen_shots_" + updatedApp.storeId + "_" + String.valueOf(i));
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Stores credentials only while either stored value is empty, and then overwrites both, even
     * with null or empty input. Once both are non-empty, later manifests never change them.
     */
    public void saveCorpMediaCredentials(String cdnUserName, String cdnPassword) {
        PreferenceStorage kvs = application.getSecureStorage().getKeyValueStore();
        String currentCDNPassword = kvs.getString("corpMedia.CdnCreds.Password");
        String currentCDNName = kvs.getString("corpMedia.CdnCreds.Name");
        if (TextUtils.isEmpty(currentCDNName) || TextUtils.isEmpty(currentCDNPassword)) {
            kvs.putString("corpMedia.CdnCreds.Name", cdnUserName);
            kvs.putString("corpMedia.CdnCreds.Password", cdnPassword);
            Logger3.warn(TAG, "Corp Media Credentials Updated from Apps Response");
            if(TextUtils.isEmpty(cdnPassword) || TextUtils.isEmpty(cdnUserName)){
              Logger3.warn(TAG, "Empty Corp Media credentials received in webservice response.");
            }
        }
    }

    /**
     * Corporate items only; anything else throws. The file goes to the storage directory, named
     * after the item's local id. An item with a category is fetched with the stored CDN
     * credentials; one without a category uses a plain connection with no credentials.
     */
    @Override
    public long enqueueDownload(AppInfo item, DownloadListener2 downloadListener) {
        ItemRepository dao = application.getDatabaseManager().getItemRepository();

        if (!item.isCorporate()) {
            Logger3.error(TAG, "Could not determine type of corporate media, cannot proceed");
            throw new RuntimeException("Could not determine type of corporate media, cannot proceed");
        }

        File file = ContainerContext.getInstance().getNotifHandler().getStorageDir();
        String inputAbsolutePath = new File(file, String.valueOf(item.getLocalId())).getAbsolutePath();
        PreferenceStorage kvs = application.getSecureStorage().getKeyValueStore();
        String username = kvs.getString("corpMedia.CdnCreds.Name");
        String password = kvs.getString("corpMedia.CdnCreds.Password");
        HttpConnection httpFetcher;
        if (TextUtils.isEmpty(item.getCategory())) {
            httpFetcher = new HttpUrlConnectionImpl();
        } else {
            httpFetcher = new ApacheHttpFetcher(username, password);
        }
        // The package name field drives two flags: "WIFI" makes the first true, and any value
        // other than "ALL" makes the second true.
        long id = downloadManager.enqueue(item.getUrl(), inputAbsolutePath, item.getName(), false,
                "WIFI".equals(item.getPackageName()),
                !"ALL".equals(item.getPackageName()), true,
                "CorporateMedia-Apps", ResourceIds.others, httpFetcher, item.getServerId(), true);
        // The listener is attached before starting, and the item is linked to the new download id.
        dao.setRange(id, item.getLocalId());
        downloadManager.addListener(id, downloadListener);
        downloadManager.startDownload(id);

        return id;
    }

    /**
     * Queues downloads for enabled items that are relevant to the device, not in status 4,
     * downloadable, and either at install status 2 or at 0 with a pending download. Required items
     * are skipped unless the device is activated, online and its container is active.
     */
    @Override
    public void onSessionStart() {
        boolean corpEnabled = ContainerContext.getInstance().getStatusHandler().getFeatureFlags().isEnabled();
        boolean currentAppMediaEnabled = application.getServiceRegistry().getFeatureConfig().isEnabled();
        boolean isRegistered = application.isActivated() && application.isOnline();
        KnoxContainerState containerState = application.getContainerState();
        if (currentAppMediaEnabled && corpEnabled) {
            ItemRepository dao = application.getDatabaseManager().getItemRepository();
            for (AppStoreItem item : dao.getAllEnabled()) {
                int status = item.getInstallStatus();
                boolean isAppProced = item.isRelevantForDevice();
                if (item.status != 4 && isAppProced
                        && (status == 2 || (status == 0 && item.isPendingDownload()))
                        && AppCatalogManager2.getInstance().isDownloadable(item, false)) {
                    if (item.isRequired) {
                        if (!isRegistered || !KnoxContainerState.CONTAINER_ACTIVE.equals(containerState)) {
                            Logger3.info(TAG, "Skipping download of the Knox app : " + item.title);
                            continue;
                        }
                        Logger3.info(TAG, "About to Download Knox App: ", item.title);
                        enqueueDownload(item, new AppInstallDownloadListener(item));
                    } else {
                        Logger3.info(TAG, "About to Download App: ", item.title);
                        enqueueDownload(item, new AppInstallDownloadListener(item));
                    }
                }
            }
        }
    }

    /**
     * Same checks as onSessionStart but limited to required items and without the device relevance
     * test. The log line is written before the registration and container check, so an item that
     * is later skipped still logs the download message.
     */
    @Override
    public void onSessionEnd() {
        boolean corpEnabled = ContainerContext.getInstance().getStatusHandler().getFeatureFlags().isEnabled();
        boolean currentAppMediaEnabled = application.getServiceRegistry().getFeatureConfig().isEnabled();
        boolean isRegistered = application.isActivated() && application.isOnline();
        KnoxContainerState containerState = application.getContainerState();
        if (currentAppMediaEnabled && corpEnabled) {
            ItemRepository dao = application.getDatabaseManager().getItemRepository();
            for (AppStoreItem item : dao.getAllEnabled()) {
                if (item.isRequired) {
                    int status = item.getInstallStatus();
                    if (item.status != 4
                            && (status == 2 || (status == 0 && item.isPendingDownload()))
                            && AppCatalogManager2.getInstance().isDownloadable(item, false)) {
                        Logger3.info(TAG, "About to Download Knox App: ", item.title);
                        if (isRegistered && KnoxContainerState.CONTAINER_ACTIVE.equals(containerState)) {
                            enqueueDownload(item, new AppInstallDownloadListener(item));
                        }
                    }
                }
            }
        }
    }
}
