package unnamed;

/**
 * Reacts only to completion and failure of a trusted-certificate download. Every other callback is
 * deliberately empty.
 */
public class SmimeCertDownloadListener implements DownloadListener2 {
    private static final String TAG = SmimeCertDownloadListener.class.getSimpleName();
    private final String certName;

    public SmimeCertDownloadListener(String certName) {
        this.certName = certName;
    }

    @Override
    public void onWaiting(long downloadId) {
    }

    @Override
    public void onPaused(long downloadId) {
    }

    @Override
    public void onComplete(long downloadId) {
        Logger3.info(TAG, "Completed download of smime trusted certificate file for ", certName);
        // Unregisters itself after completion, then re-applies the secure email policies so the new
        // file is taken into account.
        DownloadManagerService.getInstance().removeListener(downloadId);
        SmimeTrustedCertCache.applySecureEmailPolicies();
    }

    @Override
    public void onCancelled(long downloadId) {
    }

    @Override
    public void onFailed(long downloadId) {
        // On failure the listener is not removed here and the policies are not re-applied.
        Logger3.info(TAG, "Download of smime trusted certificate file failed for ", certName);
    }

    @Override
    public void onSized(long downloadId, long size, long oldSize) {
    }

    @Override
    public void onRemoved(long downloadId) {
    }

    @Override
    public void onStatusChanged(long downloadId, int status, String message) {
    }

    @Override
    public void onError(long downloadId, Exception e) {
    }

    @Override
    public void onProgress(long downloadId, long currentBytes) {
    }

    @Override
    public void onPostProcessing(long downloadId) {
    }

    @Override
    public void onResumed(long downloadId) {
    }

}
