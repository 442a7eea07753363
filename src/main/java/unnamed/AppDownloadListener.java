/*
 * Reacts to download manager callbacks for one APK download. Failures show a toast naming the app
 * and drop the download. On completion the temp APK is copied into the app's cdnApps folder, its
 * file modes are opened up, and it is handed to an installer: a device-manager service when device
 * admin is active and an install intent property is set, and an on-screen install prompt
 * otherwise.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceManagerIntentHandler;
import com.zalrenex.maas360.android.control.ui.AppInstallPromptActivity;

import java.io.File;
import java.io.IOException;

/**
 * Each instance is bound to one download: the app name for messages, the package name for the
 * saved file name, and the temp path the manager wrote to.
 */
final class AppDownloadListener implements DownloadListener2 {
	final ControlApplication application;
	final DownloadManagerService downloadManager;
	final String appName;
	final String packageName;
	final String apkPath;
	AppDownloadListener(ControlApplication application, DownloadManagerService downloadManager, String appName, String packageName, String apkPath){
		this.application = application;
		this.downloadManager = downloadManager;
		this.appName = appName;
		this.packageName = packageName;
		this.apkPath = apkPath;
	}
	
	@Override
	public void onSized(long id, long size, long lastModifiedTime) {
		
	}
	
	@Override
	public void onStatusChanged(long id, int httpCode, String httpStatusMessage) {
		// HTTP status errors end in the same toast and removal as onFailed.
		String msg = "Download Http Error due to "+ httpStatusMessage + " with error code" + httpCode;
		Logger3.error(CdnAppInstaller.TAG, msg);
		onFailed(id);
	}
	
	@Override
	public void onResumed(long id) {
		DeviceUtils.showShortToast(application.getString(StringResources4.download_storage_access_error));
		downloadManager.remove(id);
	}
	
	@Override
	public void onProgress(long id, long bytesDownloaded) {
		DeviceUtils.showShortToast(application.getString(StringResources4.download_retrying, appName));
	}
	
	@Override
	public void onError(long id, Exception exception) {
		// Any exception is logged and then handled like a failed download.
		Logger3.error(CdnAppInstaller.TAG, exception);
		onFailed(id);
	}
	
	@Override
	public void onRemoved(long id) {
		
	}
	
	@Override
	public void onPostProcessing(long id) {
		
	}
	
	@Override
	public void onWaiting(long id) {
		
	}
	
	@Override
	public void onPaused(long id) {
		
	}
	
	@Override
	public void onFailed(long id) {
		DeviceUtils.showShortToast(application.getString(StringResources4.download_failed, appName));
		// Drops the download entry from the manager after the user has been told.
		downloadManager.remove(id);
	}
	
	@Override
	public void onCancelled(long id) {
		
	}
	
	@Override
	public void onComplete(long id) {
		File filePath;
		try {
			// The target matches CdnAppInstaller.getCdnApkFile; e.g. package com.example.app lands
			// at <filesDir>/cdnApps/com.example.app.apk, so later lookups and deletes find it.
			File cdnDir = new File(application.getFilesDir() + File.separator + "cdnApps");
			if(!cdnDir.exists()) {
				cdnDir.mkdir();
			}
			filePath = new File(cdnDir, packageName + ".apk");
			FileUtils3.copyFile(new File(apkPath), filePath);
			// The download entry is removed only after the copy succeeds; on an IOException
			// onFailed removes it instead.
			downloadManager.remove(id);
		} catch (IOException e) {
			Logger3.error(CdnAppInstaller.TAG, e);
			onFailed(id);
			// Returning here is required: filePath is assigned only when the copy succeeds, and
			// the install steps below must not run after a failed copy.
			return;
		}
		
		// Set mode 705 on the directory and 604 on the APK
		FilePermissions.setFilePermissions("705", filePath.getParent());
		FilePermissions.setFilePermissions("604", filePath.getAbsolutePath());

		// Install APK
		if(DeviceUtils.isDeviceAdminActive() && DeviceUtils.isNotEmpty(application.getStringProperty("INSTALL_PACKAGE_INTENT"))) {
			// The silent path needs both an active device admin and a non-empty
			// INSTALL_PACKAGE_INTENT property; the service gets the local path, package, display
			// name and a first try count of 1.
			Logger3.info(CdnAppInstaller.TAG, "Device Manager is Configured for Installing apps. Silently installing " + appName);
			Intent installPackageIntent = new Intent(application, DeviceManagerIntentHandler.class);
			installPackageIntent.setAction("INSTALL_PACKAGE_INTENT");
			Bundle actionBundle = new Bundle();
			actionBundle.putString("INSTALL_PACKAGE_URI", filePath.getAbsolutePath());
			actionBundle.putString("INSTALL_PACKAGE_NAME", packageName);
			actionBundle.putString("INSTALL_PACKAGE_DISPLAY_NAME", appName);
			actionBundle.putInt("INSTALL_PACKAGE_TRY_COUNT", 1);
			installPackageIntent.putExtra("ACTION_BUNDLE", actionBundle);
			IntentLauncher.startServiceSafely(application, installPackageIntent);
		} else {
			Logger3.info(CdnAppInstaller.TAG, "Prompting user to install ", appName);
			Intent installIntent = new Intent(application, AppInstallPromptActivity.class);
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an activity; EXCLUDE_FROM_RECENTS keeps the prompt out of the
			// recents list.
			installIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.putExtra("APK_PATH", filePath.getAbsolutePath());
			installIntent.putExtra("APP_PACKAGE_NAME", packageName);
			application.startActivity(installIntent);
		}
	}
}
