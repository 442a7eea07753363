/*
 * Verifies one downloaded config file for a package against the entry held in the profile
 * provider's app config store, then replaces the file with its decoded contents. process looks up
 * the entry by package name, compares the file's SHA-1 with the entry's, decrypts the bytes with
 * the entry's key through AesUtil, gunzips them and streams the result back onto the same path
 * through an EncryptingOutputStream. It returns false at the first step that fails and true only
 * after the rewrite completes.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;

/**
 * Verifies a downloaded app config against the policy entry and rewrites it in place. process
 * returns true only if every step succeeds.
 */
public class AppConfigProcessor implements ConnectionCheck  {

    private static final String TAG = AppConfigProcessor.class.getSimpleName();
    
    /**
     * Key into the config map; both fields are fixed at construction, so one instance handles one
     * package and one file.
     */
    private final String appPackageName;
    private final String configFilePath;
    
    public AppConfigProcessor(String appPackageName, String configFilePath) {
        this.appPackageName = appPackageName;
        this.configFilePath = configFilePath;
    }
    
    @Override
    public boolean process() {
        Logger3.info(TAG, "Processing app config for ", appPackageName);
        Map<?, ?> configMap = 
                ControlApplication.getInstance().
                    getProfileProvider().getAppConfigStore().getConfigMap();
        // The lookup and cast run outside the try block below, so only failures from reading the
        // file onwards are turned into a false result by the catch.
        ConfigFile configFile = (ConfigFile) configMap.get(appPackageName);
        if (configFile == null) {
            Logger3.warn(TAG, "No app config for ", appPackageName, " in policy");
            return false;
        }

        File file = new File(configFilePath);
        String downloadedFileSha1 = FileDigests.sha1(file);
        String expectedSha1 = configFile.getSha1();
        // Exact string equality, so the digest text from FileDigests.sha1 and the value stored in
        // the entry must use the same format and letter case.
        if (!expectedSha1.equals(downloadedFileSha1)) {
            Logger3.warn(TAG, "App config for ", appPackageName, " SHA1 mismatch");
            return false;
        }
        
        try {
            byte[] encryptedConfigBytes = FileUtils3.readBytes(file); 
            // The key string is turned into bytes with the platform default charset before
            // decryption.
            byte[] decryptedConfigBytes = AesUtil.decrypt(
                    encryptedConfigBytes, configFile.getKey().getBytes(), null);
            byte[] configBytes = DeviceUtils.gunzipBytes(decryptedConfigBytes);
            
            ByteArrayInputStream bais = new ByteArrayInputStream(configBytes);
            
            // Write the processed config back over the downloaded file.
            EncryptingOutputStream eos = new EncryptingOutputStream(
                    file, true, file.getAbsolutePath(), DocumentSource.APP_CONFIG);
            // The whole file is already in memory as configBytes, so the same path can be written
            // while copying; both streams are closed in finally, and a copy failure then reaches
            // the outer catch and yields false.
            try {
                StreamUtils2.copyStream(bais, eos);
            } finally {
                StreamUtils2.closeStream(bais);
                StreamUtils2.closeStream(eos);
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception in processing app config file for ", appPackageName);
            return false;
        }
        
        Logger3.info(TAG, "Processed app config for ", appPackageName);
        
        return true;
    }
}
