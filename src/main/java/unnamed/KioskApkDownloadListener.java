/*
 * Reacts to the lifecycle events of a single kiosk APK download: it verifies and installs the file
 * when the download completes, and asks the kiosk manager to retry on most failures. onComplete
 * clears the retry count and the in-progress preference, checks the current policy, confirms that
 * the saved file exists and matches the policy CRC, then records that CRC and installs the APK.
 * The failure, cancel, removal, HTTP-error and exception callbacks detach this listener and call
 * scheduleDownloadRetry, while a pause is answered with a resume. The two helpers differ:
 * cancelDownloadRequest detaches the listener and also removes the download, while
 * removeDownloadRecord only detaches it.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;

public class KioskApkDownloadListener implements DownloadListener2 {

    private static String TAG = KioskApkDownloadListener.class.getSimpleName();

    /**
     * Both fields are read once at construction, so every callback uses whichever container policy
     * the application returned when this listener was created.
     */
    private ControlApplication application = ControlApplication.getInstance();

    private KioskHomeManager kioskManager = application.getContainerPolicy();

    @Override
    public void onComplete(long downloadId) {
        Logger3.info(TAG, "Downloading Kiosk apk completed : " + downloadId);
        // Reset before any validation, so a completed transfer clears the count even if the file
        // is then rejected and a new retry is scheduled.
        kioskManager.setRetryCount(0);
        DeviceUtils.deletePreference("kiosk.isKioskApkDownloadInProgress");

        KioskPolicy kioskPolicy = kioskManager.getKioskPolicy();

        if ((kioskPolicy == null) || kioskPolicy.apkCrc == null) {
            Logger3.info(TAG, "Kiosk mode policy is null, so not processing downloaded file");
            cancelDownloadRequest(downloadId);
            return;
        }

        // skip processing of kiosk apk if it is disabled
        if (!kioskPolicy.enabled) {
            Logger3.info(TAG, "Kiosk mode is disabled in the policy, so not processing downloaded file");
            cancelDownloadRequest(downloadId);
            return;
        }

        // The file comes from the fixed saved-kiosk path, not from anything tied to downloadId, so
        // the checks cover whatever that path currently holds.
        File apkFile = new File(KioskHelper.getSavedKioskApkPath());
        if (!apkFile.exists()) {
            Logger3.info(TAG, "Downloaded kiosk file does not exists so downloading again");
            cancelDownloadRequest(downloadId);
            kioskManager.scheduleDownloadRetry();
            return;
        }

        if (!KioskHelper.verifyKioskApkCrc(apkFile, kioskPolicy.apkCrc)) {
            Logger3.info(TAG, "Kiosk file crc is not matching with the kiosk crc in the policy");
            cancelDownloadRequest(downloadId);
            kioskManager.scheduleDownloadRetry();
            return;
        }

        // Only the listener is detached here, and the download entry stays in the service; the
        // rejection paths above remove it instead.
        removeDownloadRecord(downloadId);

        // Stored before installation, so the CRC is recorded even if installKioskApk returns
        // false, while onKioskActivated runs only on a true result.
        DeviceUtils.saveStringPreference("kiosk.downloadedKisokAPkCRC", kioskPolicy.apkCrc);

        if (kioskManager.installKioskApk()) {
            kioskManager.onKioskActivated();
        }
    }

    private void cancelDownloadRequest(long downloadId) {
        DownloadManagerService downloadManagerService = DownloadManagerService.getInstance();
        downloadManagerService.removeListener(downloadId);
        downloadManagerService.remove(downloadId);
        Logger3.info(TAG, "Download request canceled for download id : " + downloadId);
    }

    @Override
    public void onSized(long downloadId, long downloadedBytes, long totalBytes) {
    }

    @Override
    public void onProgress(long downloadId, long progressBytes) {
    }

    @Override
    public void onFailed(long downloadId) {
        Logger3.warn(TAG, "Download failed : " + downloadId);
        removeDownloadRecord(downloadId);
        kioskManager.scheduleDownloadRetry();
    }

    /**
     * A paused download is resumed.
     */
    @Override
    public void onPaused(long downloadId) {
        DownloadManagerService downloadManagerService = DownloadManagerService.getInstance();
        Logger3.warn(TAG, "Download paused : " + downloadId);
        // No retry is scheduled here; the same download id is handed back to the service so it can
        // continue.
        downloadManagerService.resume(downloadId);
    }

    @Override
    public void onCancelled(long downloadId) {
        Logger3.info(TAG, "Download canceled : " + downloadId);
        removeDownloadRecord(downloadId);
        kioskManager.scheduleDownloadRetry();
    }

    /**
     * Called when resuming the download fails.
     */
    @Override
    public void onRemoved(long downloadId) {
        Logger3.warn(TAG, "Download resume failed : " + downloadId);
        removeDownloadRecord(downloadId);
        kioskManager.scheduleDownloadRetry();
    }

    /**
     * Called when an http error occurs.
     */
    @Override
    public void onStatusChanged(long downloadId, int statusCode, String message) {
        Logger3.warn(TAG, "Download http error : " + statusCode + "   " + message + " for download id : " + downloadId);
        removeDownloadRecord(downloadId);
        kioskManager.scheduleDownloadRetry();
    }

    /**
     * Called when an exception occurs during the download.
     */
    @Override
    public void onError(long downloadId, Exception e) {
        Logger3.warn(TAG, "Download Exception : " + e + " for download id : " + downloadId);
        removeDownloadRecord(downloadId);
        kioskManager.scheduleDownloadRetry();
    }

    @Override
    public void onWaiting(long downloadId) {
        Logger3.info(TAG, "Downloading Kiosk apk enqueued : " + downloadId);
    }

    /**
     * Called on a storage error while downloading the apk.
     */
    @Override
    public void onResumed(long downloadId) {
        Logger3.warn(TAG, "Download Storage Error : " + downloadId);
    }

    @Override
    public void onPostProcessing(long downloadId) {
        // DO NOTHING
    }

    private void removeDownloadRecord(long downloadId) {
        DownloadManagerService downloadManagerService = DownloadManagerService.getInstance();
        downloadManagerService.removeListener(downloadId);
    }

}
