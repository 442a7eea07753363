/*
 * Checks a downloaded app-configuration file against the SHA-1 recorded in its DPCAppConfiguration
 * and passes it through FileCrypto with that configuration's key into a temporary file in the
 * app's dpc_app_configs directory. It then renames that file to the checksum name. process returns
 * true only when the rename succeeds, and only then is the download path registered with the
 * intent handler and the downloaded file deleted. A checksum mismatch or any exception yields
 * false, and the elapsed time is logged on every path except the early return for a missing
 * source.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfiguration;

import java.io.File;

public class DpcConfigPostProcessor implements ConnectionCheck {
    private static final String TAG = DpcConfigPostProcessor.class.getSimpleName();
    private final String downloadPath;
    private DPCAppConfiguration config;

    public DpcConfigPostProcessor(DPCAppConfiguration config, String downloadPath) {
        this.downloadPath = downloadPath;
        this.config = config;
    }

    @Override
    public boolean process() {
        // Stays false unless the rename on the success path returns true.
        boolean status = false;
    
        long startProcessing = System.currentTimeMillis();
        try {
            
            File srcFile = new File(downloadPath);
            if (!srcFile.exists()) {
                Logger3.error(TAG, "Downloaded file doesn't exist at path: ", downloadPath);
                return false;
            }
            
            ControlApplication application = ControlApplication.getInstance();
            // Lives under the app's internal files directory and is created on first use; mkdirs
            // also creates any missing parents.
            File customConfigDir = new File(application.getFilesDir(), "dpc_app_configs");
            if(!customConfigDir.exists()) {
                customConfigDir.mkdirs();
            }
            
            // The stored file is named by the encrypted checksum, so each distinct checksum maps
            // to exactly one file in the directory.
            File configFile = new File(customConfigDir,config.getSha1ChecksumEnc());
            // The old file is removed before the checksum is compared, so a mismatch leaves
            // nothing stored under this name.
            if(configFile.exists()) {
                configFile.delete();
            }
            String sha = FileDigests.sha1(srcFile);
            // The digest of the downloaded bytes as they are must equal the recorded encrypted
            // checksum; String.equals is case-sensitive, so the hex case must match too.
            if (sha.equals(config.getSha1ChecksumEnc())) {
               Logger3.debug(TAG, "encrypted file so have to decrypt");
    
               // The _dec suffix keeps the FileCrypto output apart from the final name until the
               // output is known to exist.
               File decryptedfile =  new File(customConfigDir,config.getSha1ChecksumEnc()+"_dec");
               FileCrypto.encryptFile(config.getEncKey().getBytes(), srcFile, decryptedfile, true, config.getSha1ChecksumEnc());
               
               if(decryptedfile.exists()) {
                   // renameTo reports failure by returning false rather than throwing, and status
                   // carries that result.
                   status = decryptedfile.renameTo(configFile);
                   if (status) {
                       ContainerContext containerContext = ContainerContext.getInstance();
                       // Registration and deletion happen only after a successful rename, so a
                       // failed rename leaves the downloaded file in place.
                       containerContext.getIntentHandler().registerDocument(DocumentSource.DOWNLOAD_MANAGER, downloadPath);
                       srcFile.delete();
                   }
               } else {
                   status = false;
               }
            } else {
                Logger3.info(TAG, "Encrypted sha didn't match for downloaded file ", downloadPath);
                status = false;
            }
            
        } catch (Exception e) {
            Logger3.error(TAG,e);
            status = false;
        }
        
        Logger3.debug(TAG, "Post process of ", config.getBundleId(), " took ",
                String.valueOf(System.currentTimeMillis() - startProcessing), " ms");
        return status;
    }
}
