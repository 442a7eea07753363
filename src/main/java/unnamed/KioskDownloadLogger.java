/*
 * Download listener that only logs each event, except on completion, where it launches the kiosk
 * app. Unlike the kiosk APK download listener, it schedules no retries and never detaches itself
 * or removes the download.
 */
package unnamed;

public class KioskDownloadLogger implements DownloadListener2 {

    private static final String TAG = KioskDownloadLogger.class.getSimpleName();

    @Override
    public void onComplete(long downloadId) {
        Logger3.info(TAG, "Launching kiosk app after downloading");
        // The launch happens on any completion; the downloaded file is not checked here.
        KioskHelper.launchKioskApp();
    }

    @Override
    public void onSized(long downloadId, long downloadedBytes, long totalBytes) {
        // Sizes are logged at debug level, while the other events log at info.
        Logger3.debug(TAG, "Download Progress downloadedBytes: " + downloadedBytes + " totalBytes: " + totalBytes);
    }

    @Override
    public void onProgress(long downloadId, long progressBytes) {
    }

    @Override
    public void onFailed(long downloadId) {
        Logger3.info(TAG, "Download failed : " + downloadId);
    }

    @Override
    public void onPaused(long downloadId) {
        Logger3.info(TAG, "Download paused : " + downloadId);
    }

    @Override
    public void onCancelled(long downloadId) {
        Logger3.info(TAG, "Download canceled : " + downloadId);
    }

    /**
     * Called when resuming the download fails.
     */
    @Override
    public void onRemoved(long downloadId) {
        Logger3.info(TAG, "Download resume failed : " + downloadId);
    }

    /**
     * Called when an http error occurs.
     */
    @Override
    public void onStatusChanged(long downloadId, int statusCode, String message) {
        Logger3.info(TAG, "Download http error : " + statusCode + "   " + message + " for download id : " + downloadId);
    }

    /**
     * Called when an exception occurs during the download.
     */
    @Override
    public void onError(long downloadId, Exception e) {
        Logger3.info(TAG, "Download Exception : " + e + " for download id : " + downloadId);
    }

    @Override
    public void onWaiting(long downloadId) {
        Logger3.info(TAG, "Downloading Kiosk apk pending : " + downloadId);
    }

    /**
     * Called on a storage error while downloading the apk.
     */
    @Override
    public void onResumed(long downloadId) {
        Logger3.info(TAG, "Download Storage Error : " + downloadId);
    }

    @Override
    public void onPostProcessing(long downloadId) {
        // DO NOTHING
    }
}
