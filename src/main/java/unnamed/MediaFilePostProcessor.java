/*
 * Moves a downloaded media file to the path held in the AppStoreItem's bundleId, either checking
 * its SHA-1 and passing it through FileCrypto first, or copying it unchanged. The local branch is
 * taken when isFree holds a value and sourceUrl is "local". In that branch isFree is the expected
 * checksum, versionName supplies the key bytes and iconUri the last argument. On either branch the
 * result is whether the target's parent directory could be set to mode 775 and the file to 604.
 */
package unnamed;

import com.zalrenex.maas360.android.control.Dao.provider.OldCorporateMediaProvider;

import java.io.File;

public class MediaFilePostProcessor implements ConnectionCheck {
    private final String downloadPath;
    private final AppStoreItem config;
    private final String TAG;

    public MediaFilePostProcessor(AppStoreItem config, String downloadPath) {
        this.downloadPath = downloadPath;
        this.config = config;
        this.TAG = MediaFilePostProcessor.class.getSimpleName();
    }

    @Override
    public boolean process() {
        boolean status = false;
        // A null item returns false before timing starts, so nothing is logged.
        if (null == config) return status;
        long startProcessing = System.currentTimeMillis();
        try {
            File srcFile = new File(downloadPath);
            if (!srcFile.exists()) {
                Logger3.error(TAG, "Downloaded file doesn't exist at path: ", downloadPath);
                return false;
            }
            // bundleId is used directly as the target file path, and bundleId + "_dec" as the
            // temporary path.
            File configFile = new File(config.bundleId);
            boolean localSource = DeviceUtils.isNotEmpty(config.isFree) && DeviceUtils.isNotEmpty(config.sourceUrl) && (config.sourceUrl.equalsIgnoreCase("local"));
            // The copy branch drops the old file at once, while the local branch keeps it until
            // FileCrypto output exists, so a checksum mismatch leaves the previous file untouched.
            if (!localSource && configFile.exists()) {
                configFile.delete();
            }
            if (localSource) {
                String sha = FileDigests.sha1(srcFile);
                if (sha.equals(config.isFree)) {
                    Logger3.debug(TAG, "encrypted file so have to decrypt");
                    String filePath = config.bundleId + "_dec";
                    File decryptedfile = new File(filePath);
                    // The flag is true only for an item that is not an enterprise app and whose
                    // processing mode is not WHILE_DOWNLOADING.
                    FileCrypto.encryptFile(
                            config.versionName.getBytes(),
                            srcFile,
                            decryptedfile,
                            !config.isEnterpriseApp() && config.getProcessingMode() != ProcessingMode.WHILE_DOWNLOADING,
                            config.iconUri.toString());
                    if (decryptedfile.exists()) {
                        if (configFile.exists()) {
                            configFile.delete();
                        }
                        decryptedfile.renameTo(configFile);
                        // The && short-circuits: if the directory mode change returns false, the
                        // file mode is not attempted and status is false.
                        status = (OldCorporateMediaProvider.changeMode("775", configFile.getParent())) && OldCorporateMediaProvider.changeMode("604", config.bundleId);
                        if (status) {
                            ContainerContext containerContext = ContainerContext.getInstance();
                            containerContext.getIntentHandler().registerDocument(DocumentSource.DOWNLOAD_MANAGER, downloadPath);
                            srcFile.delete();
                        }
                    } else {
                        status = false;
                    }
                } else {
                    Logger3.info(TAG, "Encrypted sha didn't  match for downloaded file " + downloadPath);
                    status = false;
                }
            } else {
                Logger3.debug(TAG, "Custom URL - so no need to decrypt");
                // This branch deletes the source straight after copying and does not register the
                // document with the intent handler.
                FileUtils3.copyFile(srcFile, configFile);
                srcFile.delete();
                status = (OldCorporateMediaProvider.changeMode("775", configFile.getParent())) && OldCorporateMediaProvider.changeMode("604", config.bundleId);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
            status = false;
        }
        long endProcessing = System.currentTimeMillis();
        // Logged by storeId.
        Logger3.debug(TAG, "Postprocess of " + config.storeId + " took " + (endProcessing - startProcessing) + " msec");
        return status;
    }
}
