package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.Event;

/**
 * Listener for downloads of workplace apps pinning certificate files
 */
public class PinningCertDownloadListener implements DownloadListener2 {
    private static final ControlApplication application = ControlApplication.getInstance();
    private static final String TAG = PinningCertDownloadListener.class.getSimpleName();
    /**
     * Used only in log messages.
     */
    private final String certName;

    public PinningCertDownloadListener(final String certName) {
        this.certName = certName;
    }

    @Override
    public void onWaiting(long id) {
    }

    @Override
    public void onProgress(long id, long progress) {
    }

    @Override
    public void onPaused(long id) {
    }

    @Override
    public void onResumed(long id) {
    }

    @Override
    public void onSized(long id, long progress, long total) {
    }

    @Override
    public void onComplete(long id) {
        Logger3.info(TAG, "Completed download of workplace apps pinning certificate file for ", certName);
        // The broadcast is sent on every completion callback, whatever the download's final state.
        DownloadManagerService.getInstance().removeListener(id);

        // An exception while building or sending the broadcast is logged and not rethrown.
        try {
            final Intent thirdPartyCertPinningChangeIntent = BroadcastIntents.createEventIntent(Event.THIRD_PARTY_CERT_PINNING_INFO_CHANGE);
            application.sendBroadcast(thirdPartyCertPinningChangeIntent);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception in notifying download complete");
        }
    }

    @Override
    public void onCancelled(long id) {
    }

    @Override
    public void onStatusChanged(long id, int status, String resultText) {
    }

    @Override
    public void onFailed(long id) {
        Logger3.info(TAG, "Download of workplace apps pinning certificate file failed for ", certName);
    }

    @Override
    public void onError(long id, Exception e) {
    }

    @Override
    public void onProcessingDone(long id) {
    }

    @Override
    public void onPostProcessing(long id) {
    }
}
