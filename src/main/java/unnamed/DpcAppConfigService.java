/*
 * Singleton that keeps the device's per-app DPC configurations in step with the portal. An intent
 * submits a web-service fetch whose ticket is watched by ConfigFetchCallback. A good response
 * reaches processConfigResponse, which stores the CDN credentials and base URL and matches the
 * portal list against the stored configs by bundle id. It saves the new and changed entries, drops
 * the removed ones, then queues downloads. fetchConfigs replays only the download step from stored
 * values, and failures feed scheduleRetry. initialize must run before getInstance.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCAppConfigurationIntentHandler;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfigStates;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfiguration;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfigurationResource;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DpcAppConfigService extends PendingRetryScheduler implements ActionCallback {
    static final String TAG =
            DpcAppConfigService.class.getSimpleName();

    /**
     * volatile so the double-checked locking in initialize publishes a fully built instance to
     * other threads.
     */
    private static volatile DpcAppConfigService instance;
    /**
     * Captured once when the singleton is built.
     */
    private ControlApplication controlApplication = ControlApplication.getInstance();

    private DpcAppConfigService() {

    }

    /**
     * Never creates the instance; it throws IllegalStateException until initialize has run.
     */
    public static DpcAppConfigService getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DPCAppConfigurationService is not initialized. " +
                    "getInstance can't be called before initializing DPCAppConfigurationService");
        }
        return instance;
    }

    public static void initialize() {
        if (instance == null) {
            synchronized (DpcAppConfigService.class) {
                // The second check inside the lock stops two racing threads from each building an
                // instance, so repeated initialize calls are harmless.
                if (instance == null) {
                    instance = new DpcAppConfigService();
                }
            }
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        fetchNewConfiguration(intent);
    }

    @Override
    public void fetchConfigs() {
        // Credentials come from the data store's key-value store and the base URL from the account
        // preference store, matching where storeCdnCredentials and processConfigResponse write
        // them.
        PreferenceStorage kv = controlApplication.getDataStore().getKeyValueStore();
        String username = kv.getString("dpcAppConfig.CdnCreds.Name");
        String password = kv.getString("dpcAppConfig.CdnCreds.Password");
        PreferenceStore2 prefs = controlApplication.getAccountService().getPreferenceStore();
        String cdnBaseUrl = prefs.getString("dpc.appconfig.cdnBaseUrl");
        downloadConfigs(cdnBaseUrl, username, password);
    }

    @Override
    public void cleanUpStaleConfigs() {
        AppConfigStore configStore = controlApplication.getAccountService().getAppConfigStore();
        ProvisioningListener cs = controlApplication.getSyncScheduler();
        ConfigCleanupTask task = new ConfigCleanupTask(this, configStore, cs);
        // Cleanup runs off the calling thread on the shared AsyncTask pool, so calls made close
        // together can overlap.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //===========================================================================
    // DPC App Configs Fetch and Store
    //===========================================================================

    /**
     * Schedules downloads of new and outdated configs and retries the ones
     * that failed because the secure database was not ready
     */
    private void downloadConfigs(String cdnBaseUrl, String cdnUsername, String cdnPassword) {
        AppConfigStore configStore = controlApplication.getAccountService().getAppConfigStore();
        ProvisioningListener cs = controlApplication.getSyncScheduler();

        // Order: configs in NEW_CONFIG, then REQUIRES_UPDATE, are downloaded here, while
        // FAILED_SECURE_DB_NOT_READY ones are handed to the sync scheduler's retryConfig instead.
        List<DPCAppConfiguration> configs = configStore.getConfigsByState(DPCAppConfigStates.NEW_CONFIG);
        downloadNewConfigs(cdnBaseUrl, cdnUsername, cdnPassword, configs);

        configs = configStore.getConfigsByState(DPCAppConfigStates.REQUIRES_UPDATE);
        downloadNewConfigs(cdnBaseUrl, cdnUsername, cdnPassword, configs);

        configs = configStore.getConfigsByState(DPCAppConfigStates.FAILED_SECURE_DB_NOT_READY);
        for (DPCAppConfiguration cfg : configs) {
            cs.retryConfig(cfg);
        }
    }

    private void fetchNewConfiguration(Intent intent) {
        ComponentFactory reportHandler = ContainerContext.getInstance().getReportHandler();
        PreferenceStore2 prefs = controlApplication.getAccountService().getPreferenceStore();
        final String billingid = prefs.getString("BILLING_ID");

        // The marker is not used in the request itself; it rides along in the callback and is
        // saved only after a successful response is processed.
        String appMarker = intent.getExtras().getString("apps_conf.marker");

        DPCAppConfigurationResource appConfigResource = new DPCAppConfigurationResource();
        appConfigResource.setBillingId(billingid);
        // The builder's returned object replaces the local one, so the submitted request is the
        // built one, not the bare resource.
        appConfigResource = new RequestBuilder<DPCAppConfigurationResource>()
                .build(appConfigResource);

        final Ticket ticket = reportHandler.getRequestService().submitRequest(appConfigResource);
        TicketEventBus subscriber = reportHandler.getTicketEventBus();

        // Subscribing after submission means the callback may see an already-finished ticket, and
        // from here on it owns success handling and retries.
        subscriber.subscribe(ticket, new ConfigFetchCallback(this, reportHandler, prefs, appMarker));
    }

    void scheduleRetry(String appMarker) {
        final Map<String, String> extras = Collections.singletonMap("apps_conf.marker",
                appMarker);
        // The retry re-sends the same action to DPCAppConfigurationIntentHandler with the marker
        // as an extra. "DPCAppConfigRetryAttempt" is the same preference that
        // processConfigResponse resets to 0 after a success.
        scheduleRetry(120, 2, "GET_DPC_APP_CONFIGURATIONS_BY_WEBSERVICE_ACTION",
                "DPCAppConfigRetryAttempt", DPCAppConfigurationIntentHandler.class, extras);
    }

    void processConfigResponse(DPCAppConfigurationResource appConfigResponse) {
        String cdnUsername = appConfigResponse.getUserName();
        String cdnPassword = appConfigResponse.getPassword();
        // storeCdnCredentials writes only when a stored value is empty, but the downloads below
        // use the response's credentials directly either way.
        storeCdnCredentials(cdnUsername, cdnPassword);
        String cdnBaseUrl = appConfigResponse.getCdnBaseUrl();
        PreferenceStore2 prefs = controlApplication.getAccountService().getPreferenceStore();
        // The base URL is always overwritten with whatever the response carries.
        prefs.updateString("dpc.appconfig.cdnBaseUrl", cdnBaseUrl);

        List<DPCAppConfiguration> newConfigs = new LinkedList<DPCAppConfiguration>();
        List<DPCAppConfiguration> updateConfigs = new LinkedList<DPCAppConfiguration>();
        List<DPCAppConfiguration> portalConfigs = appConfigResponse
                .getAppConfigurationsList();
        Logger3.info(DpcAppConfigService.TAG, "Getting configs from portal");
        AppConfigStore configStore = controlApplication.getAccountService().getAppConfigStore();
        // This map is changed in place: categorizeConfigs removes each bundle id it matches, so
        // what remains afterwards is the set of device configs the portal no longer lists.
        Map<String, DPCAppConfiguration> deviceConfigs = configStore.getConfigMap();
        Logger3.info(DpcAppConfigService.TAG, "Getting configs from device");

        // Example: device {A, B} and portal {A, C} put A in the update list and C in the new list,
        // and leave B in the map. B is then removed and deleted, so these calls must stay in this
        // order.
        categorizeConfigs(portalConfigs, deviceConfigs, newConfigs, updateConfigs);
        removeDeletedConfigs(deviceConfigs);

        // The configs are persisted with their states before downloadConfigs, which finds them
        // again by NEW_CONFIG and REQUIRES_UPDATE.
        configStore.saveConfigs(newConfigs);
        configStore.updateConfigs(updateConfigs);
        configStore.deleteConfigs(deviceConfigs.values());

        downloadConfigs(cdnBaseUrl, cdnUsername, cdnPassword);

        // Resets the retry counter used by scheduleRetry once a response has been fully processed.
        prefs.putInt("DPCAppConfigRetryAttempt", 0);
    }

    /**
     * For each leftover entry, notifies the sync scheduler of the removal, reusing one empty
     * Bundle, and deletes the stored file named by its encrypted checksum.
     */
    private void removeDeletedConfigs(Map<String, DPCAppConfiguration> newDeviceConfigs) {
        Logger3.debug(TAG, "Processing deleted items");
        Bundle addInfo = new Bundle();
        ProvisioningListener cs = controlApplication.getSyncScheduler();
        File configDir = new File(controlApplication.getFilesDir(), "dpc_app_configs");
        for (Map.Entry<String, DPCAppConfiguration> e : newDeviceConfigs.entrySet()) {
            cs.removeConfig(e.getKey(), addInfo);
            DPCAppConfiguration config = e.getValue();
            File f = new File(configDir, config.getSha1ChecksumEnc());
            if (f.exists()) {
                // No need to delete if File does not exists
                f.delete();
            }
        }
    }

    private void categorizeConfigs(
            List<DPCAppConfiguration> newPortalConfigs,
            Map<String, DPCAppConfiguration> deviceConfigMap,
            List<DPCAppConfiguration> newConfigs,
            List<DPCAppConfiguration> configsForUpdate) {
        Logger3.debug(TAG, "Processing New and updated items");
        for (DPCAppConfiguration pConfig : newPortalConfigs) {
            // remove both finds the device copy and marks the bundle id as still present on the
            // portal.
            DPCAppConfiguration deviceConfig = deviceConfigMap.remove(pConfig.getBundleId());
            if (deviceConfig != null) {
                String deviceConfigEncSha1 = deviceConfig.getSha1ChecksumEnc();

                // Only a non-null device checksum that differs triggers REQUIRES_UPDATE. Device
                // "x" against portal "y" updates, while a device checksum of null counts as
                // UP_TO_DATE.
                if ((deviceConfigEncSha1 != null &&
                        !deviceConfigEncSha1.equals(pConfig.getSha1ChecksumEnc()))) {
                    pConfig.setDpcAppConfigState(DPCAppConfigStates.REQUIRES_UPDATE);
                    Logger3.debug(TAG, "Config for app ", pConfig.getAppName(), " updated");
                } else {
                    pConfig.setDpcAppConfigState(DPCAppConfigStates.UP_TO_DATE);
                }
                // keep the id of the config already on the device
                pConfig.setId(deviceConfig.getId());
                // Matched configs go to the update list even when unchanged, so their stored state
                // is refreshed to UP_TO_DATE as well.
                configsForUpdate.add(pConfig);
            } else {
                Logger3.debug(TAG, "Found config for new app: ", pConfig.getAppName());
                pConfig.setDpcAppConfigState(DPCAppConfigStates.NEW_CONFIG);
                newConfigs.add(pConfig);
            }
        }
    }

    /**
     * Queues one download per config into the notification handler's cache directory, records each
     * download id on its config, and then persists the whole batch.
     */
    private void downloadNewConfigs(
            String cdnBaseUrl,
            String username, String password,
            List<DPCAppConfiguration> configs) {
        Logger3.info(TAG, "Initiating the dpc app configs downloads");

        AppConfigStore configStore = controlApplication.getAccountService().getAppConfigStore();
        File configDir = new File(controlApplication.getFilesDir(), "dpc_app_configs");
        // Ensures the permanent config directory exists, though the download targets below are in
        // the cache directory.
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        File downloadDir = ContainerContext.getInstance().getNotifHandler().getCacheDir();
        for (DPCAppConfiguration config : configs) {
            // Plain concatenation, so a base of "cdn/" and a path of "a.cfg" give "cdn/a.cfg"; any
            // separator must already be in one part.
            String downloadUrl = cdnBaseUrl + config.getCdnUrl();
            // String.valueOf turns a null checksum into the file name "null" instead of throwing.
            String filePath = new File(downloadDir, String.valueOf(config.getSha1ChecksumEnc())).getAbsolutePath();
            // Each download gets its own fetcher carrying the CDN credentials passed in.
            ApacheHttpFetcher fetcher = new ApacheHttpFetcher(username, password);
            DownloadManagerService downloadManager = DownloadManagerService.getInstance();

            long downloadId = downloadManager.enqueue(downloadUrl, filePath, config.getAppName(),
                    false, false, false, false, "DPCAppConfigs", 0, fetcher, config.getBundleId(),
                    true);
            Logger3.debug(TAG, "Download id of ", config.getBundleId(), " is ",
                    String.valueOf(downloadId));
            config.setDownloadId(downloadId);

            // Register a download listener, then start the download
            downloadManager.addListener(downloadId, new PermissionApplyingDownloadListener());
            downloadManager.startDownload(downloadId);
        }
        // Saves the download ids for the whole batch at once; an empty list still reaches
        // updateConfigs.
        configStore.updateConfigs(configs);
    }

    /**
     * Writes both values when either stored value is empty; a stored name with an empty password
     * gets both overwritten, while two non-empty stored values are kept.
     */
    public void storeCdnCredentials(String username, String password) {
        PreferenceStorage kv = controlApplication.getDataStore()
                .getKeyValueStore();
        if (TextUtils.isEmpty(kv.getString("dpcAppConfig.CdnCreds.Name")) ||
                TextUtils.isEmpty(kv.getString("dpcAppConfig.CdnCreds.Password"))) {
            kv.putString("dpcAppConfig.CdnCreds.Name", username);
            kv.putString("dpcAppConfig.CdnCreds.Password", password);
            Logger3.warn(TAG, "App Config Credentials Updated from Apps Response");
        }
    }
}
