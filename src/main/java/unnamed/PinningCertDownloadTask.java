/*
 * Download task for the proxy pinned certificate setting, built from the certificate settings
 * profile. It names its storage folder and itself, and supplies a PinningCertDownloadListener for
 * each download. Once downloads finish, it refreshes certificate pinning and notifies apps and
 * gateway connections. deleteDownloadedFiles removes the folder and repeats that notification only
 * when deleteRecursively returns a positive value.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.Event;

import java.io.File;

public class PinningCertDownloadTask extends BaseDownloadTask {

    private static final String tag = PinningCertDownloadTask.class.getSimpleName();
    /**
     * Resolved at class initialisation; the constructor relies on it to read the certificate
     * settings profile before the super call.
     */
    private static final ControlApplication app = ControlApplication.getInstance();

    public PinningCertDownloadTask() {
        super(app.getProfileProvider().getCertificateSettings().getProfile());
        Logger3.info(tag, "CP : Initializing download task");
    }

    @Override
    public String getFolderName() {
        return "PPC";
    }

    @Override
    public String getPrefixedFolderName(String prefix) {
        // For example, the prefix "x" gives "PPC_x".
        return getFolderName() + "_" + prefix ;
    }

    @Override
    public String getName() {
        return "MaasPinningCertificate";
    }

    @Override
    public SettingType getType() {
        return SettingType.PROXY_PINNED_CERTIFICATE;
    }

    /**
     * A new listener is created for each name, and that name is carried only into its log
     * messages.
     */
    @Override
    public DownloadListener2 createListener(String name) {
        return new PinningCertDownloadListener(name);
    }

    @Override
    public void onDownloadFinished() {
        CertPinningHelper.getInstance().refresh();

        Intent broadcastIntent = BroadcastIntents.buildAppIntent(Event.FIRST_PARTY_APP_CONTEXT_CHANGE);
        AppCommandSender.broadcastToAllApps(app, broadcastIntent);

        if (app.getProfileProvider().getPolicyState().isEnabled()) {
            GatewayConnectionManager.getInstance().reconnectDirect(new Intent());
            GatewayConnectionManager.getInstance().reconnectRelay(new Intent());
        }

        if (app.getProfileProvider().getCertPinningPolicy().isEnabled()) {
            app.sendBroadcast(BroadcastIntents.createEventIntent(Event.THIRD_PARTY_CERT_PINNING_INFO_CHANGE));
        }
    }

    public void deleteDownloadedFiles(){
        Logger3.info(tag, "CP : Deleting all downloaded files");
        // The folder is getFolderName() under the app's files directory; only a positive return
        // triggers onDownloadFinished, so pinning is refreshed and apps are notified after a
        // deletion, but not when the return is zero or negative.
        if (FileUtils2.deleteRecursively(new File(app.getFilesDir().getAbsolutePath() , getFolderName())) > 0) {
            onDownloadFinished();
        }
    }
}
