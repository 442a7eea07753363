/*
 * Reconciles the app configurations listed in the current policy with the downloads recorded in
 * the settings store, on a background thread. For each policy entry it looks up the stored
 * download record id and asks DownloadManagerService about it. It then either reattaches a
 * ConfigDownloadListener to a running or valid completed download, or schedules a fresh one.
 * Records whose community id is no longer in policy are removed from the download manager and the
 * store, and an APP_CONFIG_UPDATE event is broadcast for each. Downloaded files live under the
 * app's files directory in "appConfigs", named from the community id and version.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Pair;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.Event;

import java.io.File;
import java.util.List;
import java.util.Map;

public class AppConfigDownloadTask extends AsyncTask<Void, Void, Void>
{
    private static final String LOG_TAG = AppConfigDownloadTask.class.getSimpleName();
    /**
     * Held statically so the static deleteAllAppConfigs can reach the files directory without an
     * instance.
     */
    private static final ControlApplication app = ControlApplication.getInstance();
    
    @Override
    protected Void doInBackground(Void... params)
    {
        SettingsStore store = app.getAccountService().getSettingsStore();
          
        Map<String, ConfigFile> configsInPolicy = app.getProfileProvider().getAppConfigProvider().getConfigFiles();
        
        Logger3.info(LOG_TAG, "Size of appConfig map " + configsInPolicy.size());

        // Check for appConfigs which are downloaded or schedule for download if required.
        for (String community_id : configsInPolicy.keySet())
        {
            // A stored id of -1 means no record exists for this community id, so a download is
            // scheduled without querying the manager.
            final long myRecordId = store.getRecordId(SettingType.APP_CONFIG, community_id);
            DownloadInfo info = null;
            if(myRecordId == -1)
            {
                scheduleDownload(community_id);
                continue;
            }
            else
            {
                info = DownloadManagerService.getInstance().queryDownload(myRecordId);
            }
            String version = configsInPolicy.get(community_id).getVersion();
            // A missing manager entry, a failure or a user cancel all restart the download;
            // scheduleDownload saves the new record id over the old one.
            if(info == null || info.getState() == DownloadState.FAILED || info.getState() == DownloadState.USER_CANCELLED)
            {
                scheduleDownload(community_id);
            }
            else if(info.getState() == DownloadState.COMPLETE)
            {
                Logger3.info(LOG_TAG, "App config download for " + community_id
                        + " already completed. Check if file exists");
                // A completed file is kept only if its name matches the current policy version.
                // For example, with id "abc", stored file "appConfig_abc_1" and policy version
                // "2", the expected name is "appConfig_abc_2", so the old entry is removed and
                // downloaded again.
                String fileName = buildFileName(community_id, version);
                File file = new File(info.getFilePath());
                if(file.getName().equals(fileName)
                        && file.exists())
                {
                    DownloadManagerService.getInstance().addListener(myRecordId,
                            new ConfigDownloadListener(community_id));
                }
                else
                {
                    Logger3.info(LOG_TAG,
                            "File does not exist or CRC check failed. Deleting from DownloadManager and scheduling for download");
                    DownloadManagerService.getInstance().remove(myRecordId);
                    scheduleDownload(community_id);
                }
            }
            else
            {
                // Any other state, such as a download still running, just gets a listener attached
                // for this community id.
                if(info != null)
                {
                    DownloadManagerService.getInstance().addListener(myRecordId,
                            new ConfigDownloadListener(community_id));
                }
            }
        }

        // Check for appConfigs which are not present in policy.
        // Delete them from storage and send notification so that other apps
        // can delete
        final List<Pair<String, Long>> downloadedConfigs = store
                .getRecordVersions(SettingType.APP_CONFIG);
        // Each pair holds a community id and the download record id stored for it.
        for (Pair<String, Long> downloadedConfig : downloadedConfigs)
        {
            if(!configsInPolicy.containsKey(downloadedConfig.first))
            {
                // Removal from the download manager, deletion of the record and the broadcast
                // happen in that order for each config dropped from policy.
                DownloadManagerService.getInstance().remove(downloadedConfig.second);
                // Delete config info from SettingsStore
                store.deleteRecord(SettingType.APP_CONFIG, downloadedConfig.first);
                app.sendBroadcast(BroadcastIntents.createEventIntent(Event.APP_CONFIG_UPDATE,
                        downloadedConfig.first));

            }
        }
        return null;
    }

    /**
     * Reads the config from the policy again. If the id is absent, it returns before anything is
     * enqueued or saved.
     */
    private void scheduleDownload(String community_id)
    {
        ConfigFile theConfig = app.getProfileProvider().getAppConfigProvider().getConfigFiles()
                .get(community_id);
        if(theConfig == null)
        {
            Logger3.error(LOG_TAG, "No config found in policy for ", community_id);
            return;
        }
        File configDirectory = new File(app.getFilesDir().getAbsolutePath(),
                "appConfigs");
        configDirectory.mkdirs();
        String fileName = buildFileName(community_id, theConfig.getVersion());
        File file = new File(configDirectory, fileName);
        // Any file already at the target path is deleted before the new download is enqueued.
        file.delete();
        // The returned record id ties together the listener, the stored record and the start call
        // below.
        final long myRecordId = DownloadManagerService.getInstance()
                .enqueue(theConfig.getUrl(), file.getAbsolutePath(), fileName, false, false, false, false,
                        "AppConfig", -1, new HttpUrlConnectionImpl(),
                        community_id, false);
        DownloadManagerService.getInstance().addListener(myRecordId,
                new ConfigDownloadListener(community_id));
        // Saving the URL and record id under APP_CONFIG lets the next run find this download
        // through getRecordId.
        app.getAccountService().getSettingsStore()
                .saveRecord(SettingType.APP_CONFIG, community_id, theConfig.getUrl(), myRecordId);
        // The download is started right after enqueueing, once its listener and record are already
        // in place.
        DownloadManagerService.getInstance().startDownload(myRecordId);
    }

    /**
     * Delete all app config files from the storage.
     */
    public static void deleteAllAppConfigs()
    {
        Logger3.info(LOG_TAG, "Deleting all downloaded files");
        final File downloadedAppConfigsFolder = new File(app.getFilesDir().getAbsolutePath(),
                "appConfigs");
        // Removes the same "appConfigs" folder that scheduleDownload writes into, together with
        // its contents.
        FileUtils2.deleteRecursively(downloadedAppConfigsFolder);
    }
    
    /**
     * For example, id "abc" and version "3" give "appConfig_abc_3".
     */
    private String buildFileName(String community_id, String version) 
    {
        return "appConfig_" + community_id + "_" + version;
    }

}
