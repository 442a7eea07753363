/*
 * Configures the base download task for the gateway pinning certificates listed in the corporate
 * policy. Files are kept in a GPC folder under the app files directory, and each URL gets a
 * GatewayPinningCertListener. Finishing downloads or deleting files refreshes certificate pinning
 * and reconnects the gateway.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;

/**
 * @category Download Task for gateway pinning certificate files
 * 
 * Directory Path :
 * 
 *  [ControlApplication.getFilesDir()]/GPC
 */
public class GatewayPinningCertTask extends BaseDownloadTask {
    private static final String TAG = GatewayPinningCertTask.class.getSimpleName();
    /**
     * Captured when the class loads, so the application instance must exist before this class is
     * first used.
     */
    private static final ControlApplication controlApp = ControlApplication.getInstance();

    public GatewayPinningCertTask() {
        super(controlApp.getProfileProvider().getCorporatePolicy().getGatewayPinnedCertificates());
        Logger3.info(TAG, "CP : Initializing download task");
    }
    
    @Override
    public String getFolderName() {
        return "GPC";
    }
    
    @Override
    public String getPrefixedFolderName(String docName) {
        // For example, a document named root.cer becomes GPC_root.cer.
        return "GPC_" + docName;
    }
    
    @Override
    public String getName() {
        return "GatewayPinningCertificate";
    }
    
    @Override
    public SettingType getType() {
        return SettingType.GATEWAY_PINNED_CERTIFICATE;
    }
    
    @Override
    public DownloadListener2 createListener(String docUrl) {
        return new GatewayPinningCertListener(docUrl);
    }
    
    /**
     * Refreshes certificate pinning and reconnects the gateway with the new set of certificates.
     */
    @Override
    public void onDownloadFinished() {
        // Pinning must be refreshed before the reconnect so the gateway session picks up the
        // current certificate set.
        CertPinningHelper.getInstance().refresh();
        GatewayConnectionManager.getInstance().reconnectDirect(new Intent());
    }
    
    /**
     * Deletes all downloaded certificates of this DownloadType
     */
    public void deleteAllFiles() {
        Logger3.info(TAG, "CP : Deleting all downloaded files");
        // Pinning is refreshed only when files were removed; when the count is 0, for an empty or
        // missing folder, the gateway connection is left alone.
        int deletedCount = FileUtils2.deleteRecursively(new File(
                controlApp.getFilesDir().getAbsolutePath(), "GPC"));
        if (deletedCount > 0) {
            onDownloadFinished();
        }
    }
}
