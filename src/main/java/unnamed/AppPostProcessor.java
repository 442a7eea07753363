/*
 * Finishes a downloaded app file. The target is the app's order key when set, otherwise
 * files/apps/<localId>/<localId>.apk. An encrypted local-source download has its SHA-1 checked and
 * is decrypted into place; any other download is copied directly. Afterwards it sets file
 * permissions, deletes the temporary download and stores the final path as the app's value in the
 * database. process returns true only when setting permissions succeeded, so a null app, a missing
 * download, a checksum mismatch or any exception yields false.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Post processing of downloaded files. Currently, it will perform following operations if required
 * 1. decrypt the file
 * 2. move the file into target directory (files/apps/localId/localId.apk)
 * 3. update app value in table
 *
 */
public class AppPostProcessor implements ConnectionCheck {

    private final AppRecord app;
    private final String filePath;
    private static final String LOG_TAG = AppPostProcessor.class.getSimpleName();
    private Context context;
    public AppPostProcessor(Context ctx,AppRecord app, String outFilePath) {
        this.context = ctx;
        this.app = app;
        this.filePath = outFilePath;
    }

    @Override
    public boolean process() {
        boolean isAvailable = false;


        // With a null app, no file work happens and the method returns false.
        if(app!=null) {
            long startTime = System.currentTimeMillis();

            try {

                File tempFile = new File(filePath);
                if (tempFile.exists()) {
                    File finalFile = null;
                    // check whether there is already existing file
                    if(!TextUtils.isEmpty(app.getOrderKey())) {
                    	// A non-empty order key is used as the target path; any file already
                    	// there is replaced only by a decrypted or copied new one.
                    	finalFile = new File(app.getOrderKey());
                    } else {
                    	finalFile = createTargetFile();
                    }

                    // Decryption applies only when the app has an encrypted checksum and its
                    // source is "local", compared case-insensitively. Every other combination
                    // takes the copy path.
                    boolean isEncryptURL = (!TextUtils.isEmpty(app.getSha1ChecksumEnc()) && !TextUtils
                            .isEmpty(app.getSource2()) && app.getSource2().equalsIgnoreCase(
                            "local")) ? true : false;

                    String outStr = finalFile.getAbsolutePath();
                    if (isEncryptURL) {
                        // The hash is taken over the still-encrypted download and must match the
                        // stored value exactly, because String.equals is case-sensitive.
                        String checksumTempFile = FileDigests.sha1(tempFile);
                        // file will be decrypted then
                        if (checksumTempFile.equals(app.getSha1ChecksumEnc())) {
                            Logger3.debug(LOG_TAG, "encrypted file so have to decrypt");
                            // decrypt
                            File newDecryptFile = new File(outStr + "_dec");
                            FileCrypto.encryptFile(app.getCategory().getBytes(), tempFile, newDecryptFile, false, null);
                            if (newDecryptFile.exists()) {
                                finalFile.delete();
                                newDecryptFile.renameTo(finalFile);
                                isAvailable = FilePermissions.setFilePermissions(
                                        "604",
                                        outStr);
                                // The encrypted download is removed from the download manager and
                                // from disk only once permissions were set; otherwise it stays at
                                // filePath.
                                if(isAvailable) {
                                    //Delete encrypted file
                                    ContainerContext.getInstance().getIntentHandler().removeFile(DocumentSource.DOWNLOAD_MANAGER,filePath);
                                    tempFile.delete();
                                }
                            }
                            if (isAvailable) {
                                AppDatabaseManager.getInstance().getAppDao().setAppValue(app.getServerId(),outStr);
                            }
                        } else {
                            // Checksum mismatch, so the status stays false

                            Logger3.info(LOG_TAG,
                                    "Encrypted sha didn't  match for downloaded file ", filePath,
                                    " ", app.getName(), " ", app.getSha1ChecksumEnc(), " ",
                                    checksumTempFile);
                        }
                    } else {
                        Logger3.debug(LOG_TAG, "Custom URL - so no need to decrypt");
                        // The database value is written even if setting permissions fails, unlike
                        // the decrypt path, which writes it only on success.
                        FileUtils3.copyFile(tempFile, finalFile);
                        tempFile.delete();
                        isAvailable = FilePermissions.setFilePermissions(
                                "604",
                                outStr);
                        AppDatabaseManager.getInstance().getAppDao().setAppValue(app.getServerId(),outStr);
                    }
                } else {
                    Logger3.error(LOG_TAG, "Downloaded file doesn't exist at path: ", filePath);
                    return isAvailable;
                }

            } catch (Exception ex) {
                // Any exception, from hashing, copying or renaming, makes the result false.
                // Database writes already done are not undone.
                Logger3.error(LOG_TAG, ex);
                isAvailable = false;
            }
            Logger3.debug(LOG_TAG, "Postprocess of ", app.getServerId(), " took " +
                    (System.currentTimeMillis() - startTime), " msec");

        }
        return isAvailable;
    }

    /**
     * Create directory to store app under files/apps/localId/localId.apk
     */
    private File createTargetFile(){
        // Each directory is created and given 775 only when it is absent, so existing directories
        // keep their current permissions.
        File mainDir = new File(context.getFilesDir()+"/apps");
        if (!mainDir.exists()) {

            mainDir.mkdirs();

            FilePermissions.setFilePermissions(
                    "775", mainDir.toString());

        }
        File dir = new File(context.getFilesDir()+"/apps/" + app.getLocalId());
        if (!dir.exists()) {

            dir.mkdirs();

            // Changing read write permissions of apps
            // directory
            FilePermissions.setFilePermissions(
                    "775", dir.toString());

        }
        // Only the path is built here; the file itself is produced later by the copy or rename in
        // process.
        return new File(dir.getAbsolutePath()+"/"+app.getLocalId()+".apk");
    }
}
