/*
 * Runs in the background to bring the device's workplace app signing certificates in line with the
 * list in the policy. Each certificate is keyed by its CRC identifier. For each one, the task
 * looks up the saved download record and then either schedules a fresh download, attaches a
 * listener to a download that is still pending, or keeps a completed one whose certificate is
 * already stored. It then removes the records, downloads and stored certificates for identifiers
 * that are no longer in the policy. The settings store links each identifier to a download id:
 * scheduleDownload writes that link and the next run reads it back.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Pair;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingRequestTask extends AsyncTask<Void,Void,Void> {

	private static final String TAG = PendingRequestTask.class.getSimpleName();
	private static final ControlApplication application = ControlApplication.getInstance();


	@Override
	protected Void doInBackground(Void... params) {
		Logger3.info(TAG, "Started download task for workplace app signing certs.");
		List<ResourceEntry>	resources =  application.getProfileProvider().getWorkplaceAppStore().getSigningCerts();

		// Collects the identifiers present in the policy so that the cleanup pass can tell which
		// saved records are stale. If two entries share an identifier, the later one wins.
		Map<String, ResourceEntry> resourceEntryMap = new HashMap<String, ResourceEntry>();
		// When the policy has no certificate list, nothing is scheduled and the cleanup pass is
		// skipped as well, so existing records stay in place.
		if(resources == null) {
			Logger3.info(TAG,"No certs configured in policy.");
		} else {
			Logger3.info(TAG,"Number certs in policy: "+resources.size());
			SettingsStore settingsStore = application.getAccountService().getSettingsStore();
			for (ResourceEntry resource : resources) {
				boolean shouldScheduleDownload = false;
				String crcIdentifier = resource.getCrcIdentifier();
				resourceEntryMap.put(crcIdentifier, resource);
				long downloadRecordId = settingsStore.getRecordId(SettingType.WORKPLACE_CERT, crcIdentifier);
				DownloadInfo downloadEntry = null;
				// A record id of -1 means nothing was saved for this identifier, so there is no
				// download to query.
				if(downloadRecordId == -1) {
					shouldScheduleDownload = true;
				} else {
					downloadEntry = DownloadManagerService.getInstance().queryDownload(downloadRecordId);
				}

				// A download the manager no longer knows (null), or one that failed or was
				// cancelled by the user, is downloaded again.
				if(downloadEntry == null || downloadEntry.getState() == DownloadState.FAILED || downloadEntry.getState() == DownloadState.USER_CANCELLED) {
					shouldScheduleDownload = true;
				} else if( downloadEntry.getState() == DownloadState.COMPLETE) {
					Logger3.info(TAG, "Workplace cert download for "+crcIdentifier+" already completed. Check if db entry exists and crc matches.");
					// A completed download is not enough on its own: the certificate must also be
					// in the cert store. Otherwise the finished download is removed and fetched
					// again.
					if(application.getDataStore().getWorkplaceCertStore().hasCert(crcIdentifier)) {

					} else {
						Logger3.info(TAG, "Entry does not exists or crc mismatch. Deleting from DownloadManager and scheduling for download");
						DownloadManagerService.getInstance().remove(downloadRecordId);
						shouldScheduleDownload = true;
					}
				} else {
					// Any other state is left to run, and a new listener is attached so the
					// certificate is stored when the download completes.
					if(downloadEntry != null) {
						DownloadManagerService.getInstance().addListener(downloadRecordId, new WorkplaceCertDownloadListener(crcIdentifier, resource));
					}
				}
				if(shouldScheduleDownload) {
					scheduleDownload(crcIdentifier);
				}
			}

			// Each pair holds an identifier and the download id saved for it.
			List<Pair<String, Long>> allRecordVersions = settingsStore.getRecordVersions(SettingType.WORKPLACE_CERT);

			for (Pair<String, Long> recordVersion : allRecordVersions) {
				if (!resourceEntryMap.containsKey(recordVersion.first)) {
					// need to delete this record
					DownloadManagerService.getInstance().remove(recordVersion.second);
					settingsStore.deleteRecord(SettingType.WORKPLACE_CERT, recordVersion.first);
					Logger3.info(TAG, "Deleting entry for  : "+recordVersion.first);
					application.getDataStore().getWorkplaceCertStore().removeCert(recordVersion.first);
				}
			}
		}

		return null;
	}

	/**
	 * Searches a fresh copy of the policy list for the identifier. It returns silently if the list
	 * or the identifier is null, and logs an error if no entry matches.
	 */
	private void scheduleDownload(String crcIdentifier) {

		List<ResourceEntry>	resources =  application.getProfileProvider().getWorkplaceAppStore().getSigningCerts();

		if (resources == null || crcIdentifier == null) {
			return;
		}

		ResourceEntry resource = null;

		for (ResourceEntry resourceTmp : resources) {
			if (crcIdentifier.equals(resourceTmp.getCrcIdentifier())) {
				resource = resourceTmp;
				break;
			}
		}

		if(resource == null) {
			Logger3.error(TAG, "No workplace cert found in policy for ", crcIdentifier);
			return;
		}

		Logger3.info(TAG, "Scheduling download for "+crcIdentifier);
		// Files go into a workplaceAppCertFiles folder under the app's files directory, created if
		// needed. For example, identifier abc is saved as workplaceCerts_abc.
		File destinationPath = new File(application.getFilesDir().getAbsolutePath(),
				"workplaceAppCertFiles");
		destinationPath.mkdirs();
		String filename =  "workplaceCerts_" +crcIdentifier;
		File file = new File(destinationPath, filename);
		// Deletes any leftover file from an earlier attempt so the new download writes to an empty
		// path.
		file.delete();
		long id = DownloadManagerService.getInstance().enqueue(
				resource.getUrl(), file.getAbsolutePath(), filename,
				false, false, false, false,
				SettingType.WORKPLACE_CERT.name(),
				-1, new HttpUrlConnectionImpl(), null, false);

		DownloadManagerService.getInstance().addListener(id,
				new WorkplaceCertDownloadListener(crcIdentifier, resource));

		// Saving the download id under the identifier lets the next run find this download instead
		// of scheduling another.
		application.getAccountService().getSettingsStore().saveRecord(SettingType.WORKPLACE_CERT, crcIdentifier, resource.getUrl(), id);
		Logger3.info(TAG, "Queued download for "+crcIdentifier);
		// Started right after being queued, with its listener and record already in place.
		DownloadManagerService.getInstance().startDownload(id);
	}

}
