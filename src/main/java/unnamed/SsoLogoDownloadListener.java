/*
 * Handles the lifecycle events of one SSO logo download. On completion, processLogoFile compares
 * the file's SHA-1 digest with the expected value. It then passes the file and key to FileCrypto
 * into an intermediate file and gunzips that into the SSO logo folder. onComplete then removes the
 * download record and starts KnoxContainerIntentHandler with a completion action. Failure-type
 * callbacks log and remove the download; the other callbacks only log or do nothing.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.knox.KnoxSSOManager;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;

import java.io.File;

public class SsoLogoDownloadListener implements DownloadListener2 {

    private static String TAG = SsoLogoDownloadListener.class.getSimpleName();

    /**
     * Digest string from the policy, compared for equality with FileDigests.sha1 of the downloaded
     * file.
     */
    private String expectedCrc;

    /**
     * Its bytes, in the platform default charset, are the key passed to FileCrypto.
     */
    private String decryptionKey;

    private DownloadManagerService downloadManager;

    public SsoLogoDownloadListener(String crc, String decryptKey) {
        this.downloadManager = DownloadManagerService.getInstance();
        this.expectedCrc = crc;
        this.decryptionKey = decryptKey;
    }

    @Override
    public void onWaiting(long downloadId) {
        Logger3.info(TAG, "SSO logo download enqueued : " + downloadId);
    }

    @Override
    public void onPaused(long downloadId) {
        Logger3.info(TAG, "SSO logo download paused : " + downloadId);

    }

    @Override
    public void onComplete(long downloadId) {
        Logger3.info(TAG, "SSO logo download completed : " + downloadId);
        // Runs before remove, so queryDownload can still find the record for this id. The intent
        // below is sent whether or not a logo file came out of processing.
        processLogoFile(downloadId);
        downloadManager.remove(downloadId);
        ControlApplication controlApplication = ControlApplication.getInstance();
        Intent intent = new Intent(controlApplication, KnoxContainerIntentHandler.class);
        intent.setAction("knox.sso.logoDownloadComplete");
        IntentLauncher.startServiceSafely(controlApplication, intent);
    }

    @Override
    public void onSized(long downloadId, long downloadedBytes, long totalBytes) {

    }

    @Override
    public void onPostProcessing(long downloadId) {

    }

    @Override
    public void onCancelled(long downloadId) {

        Logger3.warn(TAG, "SSO logo download cancelled : " + downloadId);
    }

    @Override
    public void onRemoved(long downloadId) {
        Logger3.warn(TAG, "SSO logo download resume failed : " + downloadId);
        downloadManager.remove(downloadId);
    }

    @Override
    public void onStatusChanged(long downloadId, int status, String reason) {
        Logger3.warn(TAG, "SSO logo download Http error : " + downloadId, "  error code : " + status);
        downloadManager.remove(downloadId);
    }

    @Override
    public void onError(long downloadId, Exception exception) {
        Logger3.warn(TAG, "SSO logo download Exception : " + exception + " for download id : " + downloadId);
        downloadManager.remove(downloadId);
    }

    @Override
    public void onFailed(long downloadId) {
        Logger3.warn(TAG, "SSO logo download failed : " + downloadId);
        downloadManager.remove(downloadId);
    }


    @Override
    public void onResumed(long downloadId) {
        Logger3.warn(TAG, "SSO logo Storage Error while downloading: " + downloadId);
        downloadManager.remove(downloadId);
    }

    @Override
    public void onProgress(long downloadId, long downloadedBytes) {
        Logger3.info(TAG, "Retrying SSO logo : " + downloadId, "  " + downloadedBytes);
    }

    public void processLogoFile(long downloadId) {
        DownloadInfo info = downloadManager.queryDownload(downloadId);
        String downloadedFile = info.getFilePath();

        try {
            File inputFile = new File(downloadedFile);
            // A missing file ends processing with only an info log; onComplete still removes the
            // download and sends the intent.
            if (!inputFile.exists()) {
                Logger3.info(TAG, "Downloaded SSO logo image file is not available, so not able to process file");
                return;
            }
            String fileCrc = FileDigests.sha1(inputFile);

            // An empty digest or a mismatch skips all file handling, so no logo file is written
            // for this download.
            if (!TextUtils.isEmpty(fileCrc) && fileCrc.equals(expectedCrc)) {

                String fileName = info.getDisplayName();
                File decryptedFile = new File(KnoxSSOManager.ssoLogoImagePath, "decrypted_" + fileName);

                // The output goes to decrypted_ plus the display name in the logo folder; whether
                // that file exists afterwards is the only success check.
                FileCrypto.encryptFile(decryptionKey.getBytes(), inputFile, decryptedFile, false, decryptedFile.getAbsolutePath());

                if (!decryptedFile.exists()) {
                    Logger3.info(TAG, "Unable to decrypt downloaded SSO logo file");

                } else {
                    File gunzipedFile = new File(KnoxSSOManager.ssoLogoImagePath, fileName);
                    FileCrypto.gunzipFile(decryptedFile, gunzipedFile);
                    // The intermediate file is deleted as soon as the gunzip call returns,
                    // whatever its outcome.
                    decryptedFile.delete();

                    if (!gunzipedFile.exists()) {
                        Logger3.info(TAG, "Unable to unzip decrypted SSO logo file");
                    }
                }

            } else {
                Logger3.info(TAG, "Downloaded logo file crc is not matching with crc as per the policy, so skipping proceesing logo file");
                Logger3.info(TAG, "CRC as per the policy : ", expectedCrc, " downloaded file crc : ", fileCrc);
            }

        } catch (Exception e) {
            // Any exception, including one from a null key, is logged and swallowed here, so
            // onComplete still goes on to remove the download and send the intent.
            Logger3.error(TAG, e, "Exception while processing SSO logo image file");
        }

    }


}
