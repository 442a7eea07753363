/*
 * Fetches an app's download URL through a web-service ticket, downloads the APK to a temp file,
 * and keeps the installed copy under cdnApps in the app's files folder. requestAppDownload only
 * subscribes a listener to the ticket. downloadApk enqueues and starts the download with an
 * AppDownloadListener. The last two methods find and delete the stored APK by package name.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.application.AgentURL;

import java.io.File;

public class CdnAppInstaller {
	

	static final String TAG = CdnAppInstaller.class.getSimpleName();
	
	public static void requestAppDownload(Intent intent) {
		ControlApplication application = ControlApplication.getInstance();
		PreferenceStore2 session = application.getAccountService().getSession();
		AgentURL agentURL = new AgentURL();
		// The request carries the account billing id from the session and, as its bundle id, the
		// package name from the intent.
		agentURL.setBillingId(session.getString("BILLING_ID"));
		String packageName = intent.getStringExtra("appPackageName");
		agentURL.setBundleId(packageName);
		String name = intent.getStringExtra("appDisplayName");
		
		RequestBuilder<AgentURL> requestBuilder = new RequestBuilder<AgentURL>();
		AgentURL entity = requestBuilder.build(agentURL);
		Ticket ticket = application.getRepository().getWebServices().createTicket(entity);
		application.getRepository().getTicketNotifier().subscribe(ticket, new AppUrlTicketListener(application, name, packageName));
	}
	
	static void downloadApk(String url, String appDisplayName, String appPackageName) {
		ControlApplication application = ControlApplication.getInstance();
		// The temp path is keyed by package name, e.g. <filesDir>/temp/com.example.app.apk, and
		// AppDownloadListener copies from it on completion.
		String destination = application.getFilesDir() + "/temp/" + appPackageName + ".apk"; 
		DownloadManagerService downloadManager = DownloadManagerService.getInstance();
		boolean requiresCredentials = false;
		boolean downloadExternally = false;
		boolean editable = false;
		boolean encrypt = false; 
		
		
		long id = downloadManager.enqueue(url, destination, appDisplayName, requiresCredentials, editable,
							encrypt, downloadExternally, null, 0, new HttpUrlConnectionImpl(), null, true);
		DownloadState downloadState = downloadManager.getStatus(id);
		// NOT_STARTED shows a starting toast and continues. ONGOING or WAITING shows an
		// in-progress toast and returns without adding a second listener. Any other state falls
		// through silently to the listener and start.
		if(downloadState == DownloadState.NOT_STARTED) {
			DeviceUtils.showShortToast(application.getString(StringResources4.app_download_starting, appDisplayName));
		}else if(downloadState == DownloadState.ONGOING || downloadState == DownloadState.WAITING) {
			DeviceUtils.showShortToast(application.getString(StringResources4.app_download_in_progress, appDisplayName));
			return;
		}
		
		// The listener is attached before startDownload, so it is in place for the download's
		// callbacks.
		downloadManager.addListener(id, new AppDownloadListener(application, downloadManager, appDisplayName, appPackageName, destination));
		downloadManager.startDownload(id);
	}
	
	public static void deleteCdnApk(String packageName) {
		File file = getCdnApkFile(packageName);
		if(file.exists()) {
			file.delete();
			Logger3.info(TAG, "CDN APK File found and deleted for package ", packageName );
		}
	}
	
	/**
	 * Same path that AppDownloadListener writes to; the file may not exist.
	 */
	public static File getCdnApkFile(String packageName) {
		ControlApplication application = ControlApplication.getInstance();
		File cdnDir = new File(application.getFilesDir() + File.separator + "cdnApps");
		return new File(cdnDir, packageName + ".apk");
	}
}
