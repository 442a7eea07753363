/*
 * Drives the download of a fixed set of app packages recorded in the settings store. Once every
 * package has finished, it marks the migration step done and notifies the user and other
 * components. startMigration walks the entries in order through checkAppDownload, which starts,
 * resumes or re-attaches to each download. startDownload enqueues a new download and saves its id
 * back into the store so later passes can query it. setAllowMobileData must be called before
 * startMigration for its network constraints to apply.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.util.Map;

public class SamsungMigrationManager
{
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile SamsungMigrationManager instance = null;
	private static final String logTag = SamsungMigrationManager.class.getSimpleName();
	private final ControlApplication app = ControlApplication.getInstance();
	private static final Object lock = new Object();
	/**
	 * Read by startMigration; defaults to false, which restricts downloads to Wi-Fi and disallows
	 * roaming.
	 */
	private boolean allowMobileData;

	public static SamsungMigrationManager getInstance()
	{
		if (instance == null)
		{
			synchronized (lock)
			{
				// Checked again inside the lock because another thread may have created the
				// instance between the first check and taking the lock.
				if (instance == null)
				{
					instance = new SamsungMigrationManager();
				}
			}
		}
		return instance;
	}

	private SamsungMigrationManager()
	{
	}

	public void setAllowMobileData(boolean allowMobileData)
	{
		this.allowMobileData = allowMobileData;
	}

	public void startMigration()
	{
		// Both constraints are the inverse of allowMobileData, so they are either both on or both
		// off.
		boolean wifiOnly = allowMobileData ? false : true;
		boolean disallowOnRoaming = allowMobileData ? false : true;

		SettingsStore store = app.getAccountService().getClipboardService();
		Map<String, CdnAppEntry> cache = store.getRecordMap(SettingType.SM_CDN_APPS);
		// All apps must be downloaded first to consider download completed.

		boolean allDownloadsCompleted = checkAppDownload(wifiOnly, disallowOnRoaming,cache.get("ControlAgentMigration"));
		// Each later entry is examined only while every earlier one is complete, so at most one
		// download is started, resumed or re-attached per call; an entry missing from the map
		// counts as complete.
		if(allDownloadsCompleted)
		{
		    allDownloadsCompleted = checkAppDownload(wifiOnly, disallowOnRoaming,cache.get("SamsungMigration"));
		}
		if(allDownloadsCompleted)
		{
		    allDownloadsCompleted = checkAppDownload(wifiOnly, disallowOnRoaming,cache.get("ControlAgent"));
		}
		if(allDownloadsCompleted)
		{
		    allDownloadsCompleted = checkAppDownload(wifiOnly, disallowOnRoaming,cache.get("DocsApp"));
		}
		if(allDownloadsCompleted)
		{
		    allDownloadsCompleted = checkAppDownload(wifiOnly, disallowOnRoaming,cache.get("PIMApp"));
		}
		if (allDownloadsCompleted)
		{
			// Reached only when all five entries report complete or are absent.
			SamsungMigration.updateMigrationStatus(3, true);
			SamsungMigration.reportStatusToServer("download completed");
			MigrationManager.getInstance().removeDownloadNotification();
			MigrationManager.getInstance().showUpgradeNotification();
			MigrationManager.getInstance().showMigrationUiOnce();
			Intent intent = new Intent("com.zalrenex.samsungmigration.AVAILABLE");
			app.sendBroadcast(intent);
		}

	}

	private boolean checkAppDownload(boolean wifiOnly, boolean disallowOnRoaming, final CdnAppEntry appEntry)
	{
		// Stays true only for a null entry or a COMPLETE download; every other path sets it to
		// false.
		boolean downloadStatus = true;
		if (appEntry != null)
		{
            DownloadManagerService downloadService = DownloadManagerService.getInstance();
			// only a completed download counts as done
			downloadStatus = false;

			// An id of -1 means no download has been recorded for this entry yet.
			if (appEntry.getDownloadId() == -1)
			{
				// create new download record
				startDownload(wifiOnly, disallowOnRoaming, appEntry);
			}
			else
			{
				DownloadInfo downloadInfo = downloadService.queryDownload(appEntry
						.getDownloadId());
				// Startable downloads go through startDownload again, which enqueues a new
				// download and stores its new id for the entry.
				if (downloadInfo.isStartable())
				{
					startDownload(wifiOnly, disallowOnRoaming, appEntry);
				}
				else if (downloadInfo.getState() == DownloadState.USER_PAUSED)
				{
					// resume the download by registering listener and restarting
					// download now.

					Logger3.warn(logTag, "Resuming download for apk file ", appEntry.getAppName());
					// resume the download to complete subject to user permission
					downloadService.addListener(downloadInfo.getId(), new CdnDownloadListener(appEntry.getAppName()));

					// The stored network constraints are rewritten before resuming, so a paused
					// download follows the current allowMobileData setting.
					ContentValues values = new ContentValues();
					values.put("WIFI_ONLY", wifiOnly);
					values.put("DISALLOW_ON_ROAMING",
							disallowOnRoaming);
					downloadService.updateRow(values, downloadInfo.getId());
					downloadService.resume(downloadInfo.getId());

				}
				else if (downloadInfo.getState() == DownloadState.COMPLETE)
				{
					Logger3.info(logTag, "Download Completed for ", appEntry.getAppName(), " checking next");
					downloadStatus = true;
				}
				else if (downloadInfo.getState() == DownloadState.ONGOING
				        || downloadInfo.getState() == DownloadState.WAITING
				        || downloadInfo.getState() == DownloadState.WAITING_FOR_NETWORK)
				{
					Logger3.warn(logTag, "Registering Listener for apk file ", appEntry.getAppName());
					// register the listener and continue the download
					downloadService.addListener(downloadInfo.getId(), new CdnDownloadListener(appEntry.getAppName()));
					// The record is only updated when its constraints differ from the current
					// ones.
					if (downloadInfo.isWifiOnly() != wifiOnly
					        || downloadInfo.isDisallowOnRoaming() != disallowOnRoaming)
					{
						downloadService.updateRecord(downloadInfo, wifiOnly,
								disallowOnRoaming);				}
				}
			}
		}
		// A download in any state not handled above, and not startable, returns false with no
		// action taken.
		return downloadStatus;
	}

	private void startDownload(boolean wifiOnly, boolean disallowOnRoaming,
			final CdnAppEntry appEntry)
	{
		Logger3.info(logTag, "Starting Download for ", appEntry.getAppName());
		PreferenceStore2 session = app.getAccountService().getSession();
		// The counter moves on every call; when it holds the marker value it becomes 0, otherwise
		// it increments, so a stored 2 becomes 3.
		int attempts = session.getInt("SM_CRC_CHECK_FAILED_ATTEMPT");
		if(attempts == -1111111111)
		{
		    attempts = 0; // First attempt
		}
		else
		{
		    attempts = attempts + 1;
		}
		session.putInt("SM_CRC_CHECK_FAILED_ATTEMPT", attempts);
		DownloadManagerService downloadService = DownloadManagerService.getInstance();
		SettingsStore store = app.getAccountService().getClipboardService();
		// The target is cdnAppsDir/<appName>.apk under the app's files directory, built by
		// getApkFile.
		String apkPath = getApkFile(app, appEntry.getAppName()).getAbsolutePath();
		// The returned download id is saved against the app name so the next checkAppDownload pass
		// can query its state, and the listener is registered before the download is started.
		String appName = appEntry.getAppName();

		// start download subject to user permission
		long downloadId = downloadService.enqueue(appEntry.getUrl(), apkPath,
				appName, false, wifiOnly, disallowOnRoaming, false,
				"SMMigrationTagDM",
				-1, new HttpUrlConnectionImpl(), null, true);

		// save records
		store.saveRecord(SettingType.SM_CDN_APPS,appName, appEntry.getUrl(), downloadId);

		// register listener
		downloadService.addListener(downloadId,
				new CdnDownloadListener(appName));

		// start this download.
		downloadService.startDownload(downloadId);

	}

	public File getApkFile(Context context, String fileName)
	{
		File cdnAppsDir = new File(context.getFilesDir(),
				"cdnAppsDir");
		// Only builds the path; neither the directory nor the file is created here.
		return new File(cdnAppsDir, fileName + ".apk");
	}
	
	public boolean grantFilePermissions()
	{
		Logger3.info(logTag, "Giving permissions to files");
		File cdnAppsDir = new File(app.getFilesDir(),
				"cdnAppsDir");
		// The directory gets mode 775 and each file inside it gets mode 604.
		FilePermissions.setFilePermissions("775", cdnAppsDir.getAbsolutePath());
		File[] fileNames = cdnAppsDir.listFiles();
		boolean permissionSuccess = true;
		for(File apkFileName : fileNames)
		{
			// Calling setFilePermissions before the && makes sure every file is processed even
			// after a failure; the result is true only if every call succeeds.
			permissionSuccess = FilePermissions.setFilePermissions("604", apkFileName.getAbsolutePath()) && permissionSuccess;
		}
		return permissionSuccess;
	}
}
