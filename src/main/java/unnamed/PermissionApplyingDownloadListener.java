/*
 * Download listener that reacts only to completion; every other callback is empty. On completion
 * it detaches itself from the download manager and deletes the manager's copy of the file. Then,
 * on an AsyncTask, it looks up the stored app configuration by download id and asks the sync
 * scheduler to apply it.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfiguration;

import java.io.File;

public class PermissionApplyingDownloadListener implements DownloadListener2 {

    private final static String TAG = PermissionApplyingDownloadListener.class.getSimpleName();

    /**
     * Captured once when the listener is created; used both to detach the listener and to find the
     * downloaded file.
     */
    private DownloadManagerService downloadManager = DownloadManagerService.getInstance();

    @Override
    public void onWaiting(long downloadId) {
        // no-op
    }
    
    @Override
    public void onPaused(long downloadId) {
        // no-op
    }

    @Override
    public void onResumed(long downloadId) {
        // no-op
    }
    
    @Override
    public void onSized(long downloadId, long bytesCompleted, long bytesTotal) {
        // no-op
    }

    @Override
    public void onProgress(long downloadId, long speedInBps) {
        // no-op
    }

    @Override
    public void onComplete(long downloadId) {
        // The listener is removed first, before the file lookup that may throw.
        downloadManager.removeListener(downloadId);
        try {
            DownloadInfo downloadInfo = downloadManager.queryDownload(downloadId);
            // A failed query or a bad path is logged and does not stop the apply step below.
            File file = new File(downloadInfo.getFilePath());
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Error deleting download manager copy");
        }
        
        Logger3.debug(TAG, "Download complete. Applying the permissions");
        applyFilePermissions(downloadId);
    }
    

    private void applyFilePermissions(final long downloadId) {
        // Configuration lookup and apply run off the calling thread; the download id is passed as
        // the task's single argument and read back as downloadManagerId[0].
        AsyncTask task = new AsyncTask<Long, Void, Void>() {

            @Override
            protected Void doInBackground(Long... downloadManagerId) {
                ControlApplication application = ControlApplication.getInstance();
                DPCAppConfiguration config = application.getAccountService().getAppConfigStore()
                        .getAppConfiguration(downloadManagerId[0].longValue());
                application.getSyncScheduler().applyConfiguration(config);
                return null;
            }
        };

        task.execute(Long.valueOf(downloadId));
    }

    @Override
    public void onPostProcessing(long downloadId) {
        // no-op
    }
    
    @Override
    public void onFailed(long downloadId) {
        // no-op
    }

    @Override
    public void onCancelled(long downloadId) {
        // no-op
    }

    @Override
    public void onStatusChanged(long downloadId, int newStatus, String statusString) {
        // no-op
    }

    @Override
    public void onRemoved(long downloadId) {
        // no-op
    }

    @Override
    public void onError(long downloadId, Exception error) {
        // no-op
    }

}
