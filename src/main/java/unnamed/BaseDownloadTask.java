package unnamed;

import android.os.AsyncTask;
import android.util.Pair;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Brings the downloaded files of one kind (pinning certificates, trusted certificates) in line
 * with the files a policy lists. Each file is recorded under its alias (its checksum) and
 * downloaded to [files dir]/getFolderName()/getPrefixedFolderName(alias); missing, failed and
 * cancelled downloads are scheduled again, running ones get a listener, and files the policy no
 * longer lists are removed, after which onDownloadFinished() tells the users of the files. The
 * download is tagged with getName(), which picks the post-processor that re-encrypts the file.
 */
public abstract class BaseDownloadTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = BaseDownloadTask.class.getSimpleName();

    private final List<PinnedCertificate> certificates;

    protected BaseDownloadTask(List<? extends PinnedCertificate> certificates) {
        this.certificates = certificates != null
                ? new ArrayList<PinnedCertificate>(certificates) : new ArrayList<PinnedCertificate>();
    }

    /** The folder under the app's files directory that holds the downloaded files. */
    public abstract String getFolderName();

    /** The name of the downloaded file of the given alias. */
    public abstract String getPrefixedFolderName(String alias);

    /** The kind of the files, as the download is tagged with it. */
    public abstract String getName();

    /** Where the download records of these files are kept. */
    public abstract SettingType getType();

    public abstract DownloadListener2 createListener(String alias);

    /** Called when files were removed because the policy no longer lists them. */
    public abstract void onDownloadFinished();

    @Override
    protected Void doInBackground(Void... params) {
        SettingsStore store = ControlApplication.getInstance().getAccountService().getSettingsStore();
        DownloadManagerService downloads = DownloadManagerService.getInstance();
        Set<String> aliases = new HashSet<String>();
        Logger3.info(TAG, "CP : ", getName(), " files in policy: ", String.valueOf(certificates.size()));

        for (PinnedCertificate certificate : certificates) {
            String alias = certificate.getAlias();
            aliases.add(alias);
            long recordId = store.getRecordId(getType(), alias);
            DownloadInfo info = recordId == -1L ? null : downloads.queryDownload(recordId);
            if (info == null || info.getState() == DownloadState.FAILED
                    || info.getState() == DownloadState.USER_CANCELLED) {
                if (info != null) {
                    downloads.remove(recordId);
                }
                scheduleDownload(store, certificate);
            } else if (info.getState() == DownloadState.COMPLETE) {
                File file = new File(info.getFilePath());
                if (!file.exists()) {
                    Logger3.info(TAG, "CP : Downloaded file missing, downloading again: ", alias);
                    downloads.remove(recordId);
                    scheduleDownload(store, certificate);
                }
            } else {
                downloads.addListener(recordId, createListener(alias));
            }
        }

        boolean removed = false;
        for (Pair<String, Long> record : store.getRecordVersions(getType())) {
            if (!aliases.contains(record.first)) {
                Logger3.info(TAG, "CP : Removing file no longer in policy: ", record.first);
                downloads.remove(record.second);
                store.deleteRecord(getType(), record.first);
                new File(getFolder(), getPrefixedFolderName(record.first)).delete();
                removed = true;
            }
        }
        if (removed) {
            onDownloadFinished();
        }
        return null;
    }

    private File getFolder() {
        return new File(ControlApplication.getInstance().getFilesDir().getAbsolutePath(), getFolderName());
    }

    private void scheduleDownload(SettingsStore store, PinnedCertificate certificate) {
        String alias = certificate.getAlias();
        File folder = getFolder();
        folder.mkdirs();
        String fileName = getPrefixedFolderName(alias);
        File file = new File(folder, fileName);
        file.delete();
        Logger3.info(TAG, "CP : Scheduling download of ", fileName);
        long downloadId = DownloadManagerService.getInstance().enqueue(certificate.getUrl(),
                file.getAbsolutePath(), fileName, false, false, false, false, getName(), -1,
                new HttpUrlConnectionImpl(), alias, false);
        DownloadManagerService.getInstance().addListener(downloadId, createListener(alias));
        store.saveRecord(getType(), alias, certificate.getUrl(), downloadId);
    }
}
