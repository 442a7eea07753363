/*
 * Handles download callbacks for one certificate file, whose name from the constructor is used
 * only in log lines. Only completion and failure do any work. On completion the listener
 * unregisters itself from DownloadManagerService by download id and then broadcasts a
 * PIM_APP_CONFIG_UPDATE event to the PIM app. On failure it only logs. Every other callback is
 * deliberately left empty.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.Event;

public class EmailCertificateDownloadListener implements DownloadListener2
{
    /**
     * The static tag used for logging.
     */
    private static final String TAG = EmailCertificateDownloadListener.class.getSimpleName();

    /**
     * The downloading file name
     */
    private final String certFileName;

    /**
     * Constructor for this email certificate download listener.
     * @param certFileName The file name for the certificate
     */
    public EmailCertificateDownloadListener(String certFileName)
    {
        this.certFileName = certFileName;
    }

    @Override
    public void onWaiting(final long downloadId)
    {
    }

    @Override
    public void onPaused(final long downloadId)
    {
    }

    @Override
    public void onComplete(final long downloadId)
    {
        Logger3.info(TAG, "Completed download of email pinning certificate file for ", certFileName);
        // The listener is removed before the broadcast is attempted, so the removal still happens
        // even if building or sending the event throws below.
        DownloadManagerService.getInstance().removeListener(downloadId);

        // Notify about the config change
        try
        {
            // Any exception from creating or sending the event is caught and logged as a warning,
            // so it never propagates back into the download service's callback.
            final Intent intent = BroadcastIntents.createEventIntent(Event.PIM_APP_CONFIG_UPDATE);
            AppCommandSender.broadcastToPimApp(ControlApplication.getInstance(), intent);
        }
        catch(Exception ex)
        {
            Logger3.warn(TAG, ex, "Exception in notifying download complete");
        }
    }

    @Override
    public void onCancelled(final long downloadId)
    {
    }

    @Override
    public void onFailed(final long downloadId)
    {
        // Unlike onComplete, a failed download neither removes this listener nor notifies the PIM
        // app.
        Logger3.info(TAG, "Download of email pinning certificate file failed for ", certFileName);
    }

    @Override
    public void onSized(final long downloadId, final long fileSize, final long totalSize)
    {
    }

    @Override
    public void onRemoved(long downloadId)
    {
    }

    @Override
    public void onStatusChanged(long downloadId, int downloadStatus, String filePath)
    {
    }

    @Override
    public void onError(long downloadId, Exception exception)
    {
    }

    @Override
    public void onProgress(long downloadId, long downloadProgress)
    {
    }

    @Override
    public void onPostProcessing(long downloadId)
    {
    }

    @Override
    public void onResumed(long downloadId)
    {
    }
}
