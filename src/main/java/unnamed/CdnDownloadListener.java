/*
 * Watches one migration APK download, identified by app name, and acts only on the size and
 * completion events. When the size is known it shows the download notification and reports the
 * start to the server unless a session flag says that was already done. On completion it digests
 * the APK on disk and compares the result with the expected value stored in the session. A match,
 * no expected value, or a mismatch under the attempt limit hands control back to
 * SamsungMigrationManager.startMigration; a missing file or too many mismatches stops the
 * migration. The failed-attempt counter it keeps in the session is the same key that
 * SamsungMigrationManager.startDownload increments.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CdnDownloadListener implements DownloadListener2
{
	private String appName;
	/**
	 * Maps each known app name to the session key that holds that app's expected checksum, not to
	 * the checksum itself.
	 */
	private static final Map<String,String> expectedCrcs = new HashMap<String,String>();
	private static final String logTag;
	
	static
	{
		expectedCrcs.put("ControlAgentMigration", "STANDARDDUMMYCRC");
		expectedCrcs.put("SamsungMigration", "SAMSUMGDUMMYCRC");
		expectedCrcs.put("ControlAgent", "ANDROIDGENERICAPPCRC");
		expectedCrcs.put("PIMApp", "ANDROIDPIMAPPCRC");
		expectedCrcs.put("DocsApp", "ANDROIDDOCSAPPCRC");
		logTag = CdnDownloadListener.class.getSimpleName();
	}
	
	public CdnDownloadListener(String appName)
	{
		this.appName = appName;
	}
	
	@Override
	public void onWaiting(long downloadId)
	{
	}

	@Override
	public void onPaused(long downloadId)
	{
	}

	@Override
	public void onComplete(long downloadId)
	{
		// startMigration checks every app again, so after a good download it moves on to the next
		// app or finishes the migration.
		if (!shouldAbortMigration())
		{
			SamsungMigrationManager.getInstance().startMigration();
		}
		else
		{
			// Abort path: the file is missing, or handleCrcMismatch has counted too many
			// mismatches.
			Logger3.error(logTag, " Aborting!!! Download attempts exceeded for app for CRC match. ",appName);
			MigrationManager.getInstance().removeDownloadNotification();
			SamsungMigration.reportStatusToServer("Migration stopped because of crc mismatch for app " + appName);
			// Status -1000 is written only on this abort path.
			SamsungMigration.updateMigrationStatus(-1000, true);
		}
	}

	@Override
	public void onCancelled(long downloadId)
	{
		
	}

	@Override
	public void onFailed(long downloadId)
	{
		
	}

	@Override
	public void onSized(long downloadId, long totalSize, long totalFiles)
	{
		MigrationManager.getInstance().showDownloadNotification();
		// Called on every onSized event; the session flag inside keeps the server report from
		// repeating once it is set.
		markDownloadInitiated();
	}

	private void markDownloadInitiated()
	{
		final PreferenceStore2 session = ControlApplication.getInstance().getAccountService().getSession();
		// The flag lives in the session, so once it is set later downloads and other apps skip the
		// report. It is set only after reportStatusToServer returns.
		boolean isUpdated = session.getBoolean("SM_DOWNLOAD_INITIATED_UPDATED",false);
		if(!isUpdated)
		{
			// The report and the flag update run on a new thread, not on the thread that delivered
			// onSized.
			new Thread()
			{
				@Override
				public void run()
				{
					SamsungMigration.reportStatusToServer("download initiated");
					session.updateBoolean("SM_DOWNLOAD_INITIATED_UPDATED", true);
				}
				
			}.start();
		}
		
	}
	
	@Override
	public void onRemoved(long downloadId)
	{
		
	}

	@Override
	public void onStatusChanged(long downloadId, int status, String cause)
	{
		
	}

	@Override
	public void onError(long downloadId, Exception error)
	{
		
	}

	@Override
	public void onProgress(long downloadId, long currentBytes)
	{
		
	}

	@Override
	public void onPostProcessing(long downloadId)
	{
		
	}

	@Override
	public void onResumed(long downloadId)
	{
		
	}

	private boolean shouldAbortMigration()
	{
		PreferenceStore2 session = ControlApplication.getInstance().getAccountService().getSession();
		String apkPath = MigrationAppInstaller.getApkPath(ControlApplication.getInstance(), appName);
		File f = new File(apkPath);
		// The expected value is read only when the file exists; a missing file skips the check and
		// aborts below.
		if (f.exists())
		{
			// The app name selects the session key, and the session returns the expected value
			// stored under it.
			String receivedCrc = session.getString(expectedCrcs.get(appName));
			String calculatedCrc = FileDigests.md5OfPath(apkPath);
			// True only when the digests differ and handleCrcMismatch reports that the attempt
			// limit is reached.
			return verifyCrc(calculatedCrc, receivedCrc, appName);
		}
		
		//File might not have been downloaded. So return true!
		return true;
	}
	
	/**
	 * Returns false on a match and when no expected value is stored. Both of those cases remove
	 * the failed-attempt key, so later mismatches start counting again.
	 */
	private boolean verifyCrc(String calculatedCrc, String receivedCrc, String appName)
	{
	    boolean result = false;
	    Logger3.debug(logTag, "ReceivedCRC: ", receivedCrc, " Calculated CRC: ", calculatedCrc);
	    PreferenceStore2 session = ControlApplication.getInstance().getAccountService().getSession();
		if (receivedCrc != null && !receivedCrc.isEmpty())
        {
            // On a mismatch the result comes entirely from handleCrcMismatch.
            if (!CharCodeDecoder.areEqual(receivedCrc, calculatedCrc))
            {
                // Something went wrong
                Logger3.error(logTag, "CRC mismatch for appName: ", appName);
                result = handleCrcMismatch(appName);
            }
            else
            {
                // All is well!
                session.removeKey("SM_CRC_CHECK_FAILED_ATTEMPT");
            }
        }
		else
		{
		    // No CRC received, skip the CRC check this time
		    session.removeKey("SM_CRC_CHECK_FAILED_ATTEMPT");
		}

	    return result;
	}
	
    /**
     * Deletes the bad APK, removes its download and stores the record again with id -1.
     * SamsungMigrationManager.checkAppDownload then enqueues a fresh download for this app.
     */
    private boolean handleCrcMismatch(String appName)
    {
        boolean stopMigrationDueToRepeatedFailures = false;
        Logger3.error(logTag, "Deleting download file for ", appName);
        String location = MigrationAppInstaller.getApkPath(ControlApplication.getInstance(), appName);
        File f = new File(location);
        if (f.exists())
        {
            f.delete();
        }
        DownloadManagerService downloadService = DownloadManagerService.getInstance();
        ControlApplication app = ControlApplication.getInstance();
        SettingsStore records = app.getAccountService().getClipboardService();
        PreferenceStore2 session = app.getAccountService().getSession();
        // The entry is read before deleteRecord because its download id and URL are needed after
        // the record is gone.
        CdnAppEntry appEntry = records.getRecord(SettingType.SM_CDN_APPS, appName);
        records.deleteRecord(SettingType.SM_CDN_APPS, appName);
        downloadService.remove(appEntry.getDownloadId());
        records.saveRecord(SettingType.SM_CDN_APPS, appName, appEntry.getUrl(), -1L);
        
        // If getInt returns -1111111111 the count becomes 0; otherwise it goes up by one. Example:
        // with the key at 0, a mismatch stores 1 and migration continues. The re-download in
        // startDownload stores 2, and the next mismatch stores 3 and returns true.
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
        if(attempts >= 2)
        {
            Logger3.error(logTag, "Abort!!. Max attempts exceeded for ", appName);
            stopMigrationDueToRepeatedFailures = true;
        }
        
        return stopMigrationDueToRepeatedFailures;
    }
}
