/*
 * Watches the download of one named config file and acts on only two callbacks. On completion it
 * unregisters itself from DownloadManagerService by download id and broadcasts an
 * APP_CONFIG_UPDATE event carrying the config name. On failure it only logs. Every other callback
 * is an empty method, so progress, pause, cancel, error and removal produce no action.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.Event;

/**
 * Listens to events of the download of the config file and acts on the event.
 *
 */
public class ConfigDownloadListener implements DownloadListener2 {

    /**
     * Fetched once when the class is initialized and shared by every listener instance.
     */
    private static final ControlApplication app = ControlApplication.getInstance(); 
    private static final String TAG = ConfigDownloadListener.class.getSimpleName();
    
    private final String configName;
    
    /**
     * Constructor.
     * @param configName Name of the config whose download needs to be monitored.
     */
    public ConfigDownloadListener(String configName) {
        this.configName = configName;
    }
    
    @Override
    public void onComplete(long downloadId) {
        Logger3.info(TAG, "Completed download of config file for ", configName);
        // The listener is removed by download id before the update event is broadcast.
        DownloadManagerService.getInstance().removeListener(downloadId);
        app.sendBroadcast(BroadcastIntents.createEventIntent(
                Event.APP_CONFIG_UPDATE, configName));
    }

    @Override
    public void onFailed(long downloadId) {
        Logger3.info(TAG, "Download of config file for ", configName, " failed.");
    }

    @Override
    public void onProgress(long downloadId, long progress) {
    }

    @Override
    public void onStatusChanged(long downloadId, int status, String statusMsg) {
    }

    @Override
    public void onSized(long downloadId, long size, long checkSum) {
    }

    @Override
    public void onCancelled(long downloadId) {       
    }

    @Override
    public void onError(long downloadId, Exception exception) {       
    }

    @Override
    public void onPaused(long downloadId) {        
    }

    @Override
    public void onResumed(long downloadId) {        
    }

    @Override
    public void onPostProcessing(long downloadId) {       
    }

    @Override
    public void onRemoved(long downloadId) {        
    }

    @Override
    public void onWaiting(long downloadId) {        
    }
    
}
