/*
 * Download task for workplace apps pinning certificates. The certificate list is read from the
 * profile's certificate policy once, at construction, and handed to BaseDownloadTask. Files go
 * under the WPC folder and each alias gets a PinningCertDownloadListener. Finishing a download, or
 * deleting files, broadcasts a pinning info change event.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.Event;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkplaceAppsCertDownloadTask extends BaseDownloadTask {
    private static final String TAG = WorkplaceAppsCertDownloadTask.class.getSimpleName();

    /**
     * Static, so ControlApplication.getInstance is read when the class is initialized, before any
     * constructor runs.
     */
    private static final ControlApplication application = ControlApplication.getInstance();

    public WorkplaceAppsCertDownloadTask() {
        super(getPolicyCertificates());
        Logger3.info(TAG, "CP : Initializing download task");
    }

    @Override
    public String getFolderName() {
        return "WPC";
    }

    @Override
    public String getPrefixedFolderName(String alias) {
    	return "WPC_" + alias;
    }

    @Override
    public String getName() {
        return "WorkplaceAppsPinningCertificate";
    }

    @Override
    public SettingType getType() {
        return SettingType.WORKPLACE_APPS_PINNED_CERTIFICATE;
    }

    @Override
    public DownloadListener2 createListener(String alias) {
        return new PinningCertDownloadListener(alias);
    }

    @Override
    public void onDownloadFinished() {
        Intent intent = BroadcastIntents.create(Event.THIRD_PARTY_CERT_PINNING_INFO_CHANGE);
        application.sendBroadcast(intent);
    }

    public void deleteDownloadedFiles() {
        Logger3.info(TAG, "CP : Deleting all downloaded files");
        File folder = new File(application.getFilesDir().getAbsolutePath(), "WPC");
        // The change event is sent only when deleteRecursively reports a positive count.
        int fileDeleted = FileUtils2.deleteRecursively(folder);
        if (fileDeleted > 0) {
            onDownloadFinished();
        }
    }

    private static List<PinnedCertificate> getPolicyCertificates() {
        List<PinnedCertificate> certs = new ArrayList<PinnedCertificate>();
        List<DualValueEntry> entries = application.getProfileProvider().getCertificatePolicy().getEntries();
        // A null entry list gives an empty certificate list instead of an error.
        if (entries != null) {
            for (DualValueEntry entry : entries) {
                certs.add(entry);
            }
        }
        return certs;
    }
}
