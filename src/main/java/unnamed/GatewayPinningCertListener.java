/*
 * Download listener for one gateway pinning certificate URL that acts only on completion and
 * failure. On completion it unregisters itself from DownloadManagerService by id, refreshes
 * certificate pinning and reconnects the gateway; a failure is only logged. Every other callback
 * is deliberately empty.
 */
package unnamed;

import android.content.Intent;

/**
 * @category Gateway pinning certificate download listener 
 * used to do special handling when download completes
 */
public class GatewayPinningCertListener implements DownloadListener2 {
    private static final String TAG = GatewayPinningCertListener.class.getSimpleName();
    
    private final String certUrl;
    
    public GatewayPinningCertListener(String certUrl) {
        this.certUrl = certUrl;
    }

    @Override
    public void onWaiting(long id) {
        // NA
    }

    @Override
    public void onPaused(long id) {
        // NA
    }

    @Override
    public void onComplete(long id) {
        Logger3.info(TAG, "Completed download of gateway pinning certificate file for ", certUrl);
        // The listener is unregistered before the refresh, so it is removed even if the refresh or
        // reconnect throws.
        DownloadManagerService.getInstance().removeListener(id);
        try {
            // Pinning is refreshed before the reconnect so the new connection uses the downloaded
            // certificates. Exceptions are logged here and do not propagate to the download
            // service.
            CertPinningHelper.getInstance().refresh();
            GatewayConnectionManager.getInstance().reconnectDirect(new Intent());
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception in notifying download complete");
        }
    }

    @Override
    public void onCancelled(long id) {
        // NA
    }

    @Override
    public void onFailed(long id) {
        Logger3.info(TAG, "Download of gateway pinning certificate file failed for ",
                certUrl);
    }

    @Override
    public void onSized(long id, long sizeInBytes, long availableCapacity) {
        // NA
    }

    @Override
    public void onRemoved(long id) {
        // NA
    }

    @Override
    public void onStatusChanged(long id, int status, String message) {
        // NA
    }

    @Override
    public void onError(long id, Exception ex) {
        // NA
    }

    @Override
    public void onProgress(long id, long downloadProgressInBytes) {
        // NA
    }

    @Override
    public void onPostProcessing(long id) {
        // NA
    }

    @Override
    public void onResumed(long id) {
        // NA
    }

}
