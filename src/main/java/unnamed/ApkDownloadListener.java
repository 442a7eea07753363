/*
 * Handles the callbacks for one file download registered with the shared DownloadManagerService.
 * Completion, failure, an HTTP status change, an error, cancellation and onResumed each unregister
 * the listener and then remove the download. On completion the file is first checked against an
 * expected SHA-1 value, turned into a decrypted_ copy in destDir, and gunzipped to
 * destDir/fileName. The outcome goes to the optional Handler as a message: what 0 means failure,
 * and what 1 means success with the final path in obj. The remaining callbacks only log or do
 * nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.io.File;

public class ApkDownloadListener implements DownloadListener2 {

    private static final String logTag = ApkDownloadListener.class.getSimpleName();
    private String fileName;
    /**
     * Expected digest, compared null-safely against the SHA-1 string that FileDigests computes for
     * the downloaded file.
     */
    private String crc;
    /**
     * Its bytes, from String.getBytes in the platform default charset, are the key passed to
     * FileCrypto for the conversion step.
     */
    private String key;
    /**
     * Holds both the decrypted_ intermediate file and the final unzipped file.
     */
    private String destDir;
	private File downloadFile;
    /**
     * May be null; then the outcome of processing is only logged and no caller hears of it.
     */
    private Handler handler;
    private DownloadManagerService downloadManager;

    public ApkDownloadListener(String fileName, String crc, String key, String destDir, File downloadFile, Handler handler) {
        this.fileName = fileName;
        this.crc = crc;
        this.key = key;
        this.destDir = destDir;
        this.downloadFile = downloadFile;
        this.handler = handler;
        // The singleton is fetched once here, so every callback cleans up through the same
        // manager.
        downloadManager = DownloadManagerService.getInstance();
    }

    @Override
    public void onResumed(long downloadId) {
        Logger3.info(logTag, "Unable to save download file. Storage access error.");
        // Every cleanup path unregisters this listener before removing the download, so no further
        // callbacks for this id should reach it.
        downloadManager.removeListener(downloadId);
        downloadManager.remove(downloadId);
    }

    @Override
    public void onPostProcessing(long downloadId) {

    }

    @Override
    public void onProgress(long downloadId, long bytesRead) {
        Logger3.info(logTag, "Retrying download for - ", fileName);
    }

    @Override
    public void onRemoved(long downloadId) {
        Logger3.info(logTag, "Download resume failed for - ", fileName);
    }

    @Override
    public void onSized(long downloadId, long totalBytes, long averageSpeed) {

    }

    @Override
    public void onWaiting(long downloadId) {
        Logger3.info(logTag, "Download pending for file - ", fileName);
    }

    @Override
    public void onPaused(long downloadId) {

    }

    @Override
    public void onStatusChanged(long downloadId, int statusCode, String responseMessage) {
        // Any status change passed here is treated as terminal: it is logged as an HTTP error and
        // the download is dropped.
        Logger3.info(logTag, "Http error for - " + fileName + " Error code - " + statusCode + " Error message - " + responseMessage);
        downloadManager.removeListener(downloadId);
        downloadManager.remove(downloadId);
    }

    @Override
    public void onFailed(long downloadId) {
        Logger3.info(logTag, "Download failed for - ", fileName);
        downloadManager.removeListener(downloadId);
        downloadManager.remove(downloadId);
    }

    @Override
    public void onError(long downloadId, Exception e) {
        Logger3.error(logTag, e, "Download exception for - " + fileName + " . Exception - ");
        downloadManager.removeListener(downloadId);
        downloadManager.remove(downloadId);
    }

    @Override
    public void onComplete(long downloadId) {
        Logger3.info(logTag, "Download complete for file - ", fileName);
        // Processing runs synchronously on the callback thread, so the handler message is sent
        // before the download is unregistered and removed.
        processDownloadedFile(downloadFile, fileName, crc, key);
        downloadManager.removeListener(downloadId);
        downloadManager.remove(downloadId);
    }

    @Override
    public void onCancelled(long downloadId) {
        downloadManager.removeListener(downloadId);
        downloadManager.remove(downloadId);
    }
    
    /*
     * Verifies the crc of the downloaded apk file and if success, decrypts the file.
     * Decrypted file will still be a gzip file and will be unzipped.
     */
    private void processDownloadedFile(File downloadFile, String fileName, String crc, String key) {
        // Stays null on every failure path and is set only after the decrypted file exists; the
        // success message reads it.
        File noSearchDownloadFile = null;
        Logger3.info(logTag, "Processing file - ", fileName);
        try {
            // A missing file is reported the same way as a digest mismatch, with what 0, so
            // receivers cannot tell the two apart.
            if (!downloadFile.exists()) {
                Logger3.warn(logTag, "Error. Image file does not exist for processing. Image file - " + downloadFile.getName());
                if (handler != null) {
                    Message crcErr = handler.obtainMessage();
                    crcErr.what = 0;
                    handler.sendMessage(crcErr);
                }
                return;
            }
            String calculatedCrc = FileDigests.sha1(downloadFile);
            // A null computed digest matches only a null expected value; any other difference
            // counts as a bad download.
            boolean badDownload = !DeviceUtils.equalsNullSafe(calculatedCrc, crc);
            if (badDownload) {
                Logger3.warn(logTag, "CRC mismatch for file - " + downloadFile + ". Actual CRC - " + crc + ". Downloaded file CRC - "
                        + calculatedCrc);
                if (handler != null) {
                    Message crcErr = handler.obtainMessage();
                    crcErr.what = 0;
                    handler.sendMessage(crcErr);
                }
                return;
            }
            File decryptedFile = new File(destDir, "decrypted_" + fileName);
            // Success is judged only by whether the output file exists afterward, not by a return
            // value.
            FileCrypto.encryptFile(key.getBytes(), downloadFile, decryptedFile, false, decryptedFile.getAbsolutePath());
            if (!decryptedFile.exists()) {
                Logger3.warn(logTag, "Unable to decrypt downloaded file - ", downloadFile.getName());
                if (handler != null) {
                    Message crcErr = handler.obtainMessage();
                    crcErr.what = 0;
                    handler.sendMessage(crcErr);
                }
                return;
            }
            // The original is deleted only once the decrypted copy exists, so a later unzip
            // failure leaves only the decrypted_ intermediate on disk.
            downloadFile.delete();
            noSearchDownloadFile = new File(destDir, fileName);
            FileCrypto.gunzipFile(decryptedFile, noSearchDownloadFile);
            if (!noSearchDownloadFile.exists()) {
                Logger3.warn(logTag, "Cannot unzip file - ", noSearchDownloadFile.getName());
                if (handler != null) {
                    Message unzipErr = handler.obtainMessage();
                    unzipErr.what = 0;
                    handler.sendMessage(unzipErr);
                }
                return;
            }
            decryptedFile.delete();
        } catch (Exception exp) {
            // Any exception from hashing, decryption or unzipping ends here, and the method always
            // sends what 0 and returns, so the success message below is never sent.
            Logger3.error(logTag, exp);
            noSearchDownloadFile = null;
            // processing failed, so report an error instead of success
            if (noSearchDownloadFile == null) {
                if (handler != null) {
                    Message processErr = handler.obtainMessage();
                    processErr.what = 0;
                    handler.sendMessage(processErr);
                }
                return;
            }
        }
        // Reached only when every step succeeded, so noSearchDownloadFile is non-null here.
        Logger3.info(logTag, "Processing complete for file - ", fileName);
        if (handler != null) {
            Message successMsg = handler.obtainMessage();
            successMsg.what = 1;
            successMsg.obj = noSearchDownloadFile.getPath();
            handler.sendMessage(successMsg);
        }
    }
}
