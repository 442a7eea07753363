/*
 * Background task that, for one app bundle, starts or continues the download-and-install flow for
 * each corporate app in it that is not yet installed. doInBackground loads the bundle's items and
 * skips all per-app work when there is no connection. Otherwise it hands each qualifying app to
 * handleDownloadState, which branches on that app's download state. Once the bundle detail is
 * found, listeners get a type-5 progress notification whether or not the loop ran; a null bundle
 * detail ends the task with no notification.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.List;

public class BundleSyncTask extends AsyncTask<Void, Object, Void> {

	private static final String TAG = BundleSyncTask.class
			.getSimpleName();

	private String bundleId;

	public BundleSyncTask(String bundleId) {
		this.bundleId = bundleId;
	}

	@Override
	protected Void doInBackground(Void... params) {

		AppCursorSection result;

		result = AppCatalogRepository.getInstance()
				.getBundleDetail(bundleId);

		if (result != null) {

			List<CatalogItem> appRecords = result.getItems();

			// Checked once for the whole bundle rather than once per app.
			boolean isConnected = RatingFormatter.checkConnection(true);
			if (isConnected) {

				for (CatalogItem appInBundle : appRecords) {

					// Null entries are skipped, and each item's full AppRecord is looked up by its
					// app id.
					if (appInBundle != null) {

						AppRecord appRecord = AppCatalogRepository
								.getInstance().getAppMetadata(
										appInBundle.getAppId());

						if (isCorporate(appRecord) && needsInstall(appRecord)) {
							handleDownloadState(appRecord);
						}
					}
				}
			}

			// Sent whether or not the loop ran, as long as the bundle detail was found.
			ProgressRouter.getInstance().notifyListener(null, 5);
		}

		return null;
	}

	/**
	 * Ready states enqueue a new download and keep its id, so it can be cancelled later. A
	 * finished download goes straight to the install service. A user-paused download is resumed.
	 * Any other state is only logged.
	 */
	private void handleDownloadState(AppRecord hasAppRecord) {

		AppRecord appRecord = hasAppRecord;

		DownloadState downloadState = appRecord.getDownloadState();
		// The record decides which states count as ready, so the same state value may branch
		// differently depending on the app.
		if (appRecord.canStartDownload(downloadState)) {

			long downloadId = CorporateAppDownloader.requireInstance()
					.enqueueDownload(appRecord,
							new InstallPromptListener(appRecord.getAppId(),
									appRecord.getAppName()));

			// Store the Download ID
			appRecord.setDownloadId(downloadId);

		} else if (downloadState == DownloadState.COMPLETE) {

			Intent startScriptIntent = AppCatalogUtils.getInstallIntent(
					appRecord, true);

			Context context = ContainerContext.getInstance().getContext();

			IntentLauncher.startServiceSafely(context, startScriptIntent);

		} else if (downloadState == DownloadState.USER_PAUSED) {
			DownloadManagerService.getInstance().resume(appRecord.getDownloadId());
		} else {
			Logger3.info(TAG, "App "+appRecord.getAppName() +" Download state : "+downloadState);
		}

	}

	private  boolean isCorporate(AppRecord appRecord) {
		return appRecord.getSource() == AppSource.CORPORATE;
	}

	/**
	 * Any install state other than INSTALLED or HIGHER_VERSION_INSTALLED, including null, counts
	 * as needing install.
	 */
	private  boolean needsInstall(AppRecord appRecord) {
		InstallState state = appRecord.getInstallState();
		if ((state == InstallState.INSTALLED)
				|| (state == InstallState.HIGHER_VERSION_INSTALLED)) {
			return false;
		} else {
			return true;
		}
	}
}
