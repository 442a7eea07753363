/*
 * Shows the detail screen for one app-catalog entry, looked up by its app id, and drives that
 * entry's download and install. onCreate reads the id from the arguments or from saved state, and
 * onViewCreated binds the views. On each resume, refresh rebuilds the text, icon, screenshots,
 * rating and action button from the catalog record. A tap on the action button goes through
 * handleAction, which opens the app, shows a dialog or starts a download through
 * AppManifestSyncService with this fragment as the DownloadListener2. Download callbacks post
 * their UI changes through the handler created in onViewCreated, so the view work runs on the main
 * thread.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.AppCatalogIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.OldCorporateStoreIntentHandler;
import com.zalrenex.maas360.android.control.ui.UIHandler;

import java.io.File;
import java.util.Date;

import unnamed.AppDescDialogFragment;
import unnamed.AppIconDownloadListener;
import unnamed.AppStoreItem;
import unnamed.KnoxContainerState;
import unnamed.AppCatalogUtils;
import unnamed.DownloadInfo;
import unnamed.DownloadListener2;
import unnamed.DownloadManager;
import unnamed.DownloadManagerService;
import unnamed.DownloadState;
import unnamed.ViewIds3;
import unnamed.ImageDownloadRequest;
import unnamed.IntentLauncher;
import unnamed.PolicyController;
import unnamed.LayoutRes;
import unnamed.AppManifestSyncService;
import unnamed.Logger3;
import unnamed.ResourceIds;
import unnamed.ScreenshotDownloadListener;
import unnamed.StringRes;
import unnamed.DeviceUtils;
import unnamed.WebClipShortcutHelper;

/**
 * Description UI to show AppMedia.
 */
@SuppressLint("InlinedApi")
public class OldAppDescFragment extends Fragment implements DownloadListener2 {

	/**
	 * Log tag built from the "AppStoreUI" prefix and this class; getLogTag exposes it to code
	 * outside the class.
	 */
	private static final String TAG = DeviceUtils.prefixWithClassName("AppStoreUI", OldAppDescFragment.class);

	private ImageView appIcon;
	private TextView actionButton = null;
	private ImageButton backButton;

	private TextView titleText;
	private TextView nameText;
	private TextView categoryText;
	private TextView versionText;
	private TextView sizeText;
	private TextView descriptionText;

	private TextView dateText;

	private TextView typeText;
	/**
	 * Catalog record for appId. It is fetched again in onCreateView, refresh, refreshDetails,
	 * handleAction and notifyDownloadComplete, so other methods see the latest stored state.
	 */
	private AppStoreItem appMedia;

	private Handler handler;
	private ControlApplication controlApp;
	private ImageView[] snapshots;
	/**
	 * The one image request this fragment tracks, shared by loadIcon and loadSnapshots. Before a
	 * new request is enqueued, the previous one is removed if it is still pending.
	 */
	ImageDownloadRequest downloadRequest;
	private ImageView[] ratingStars;
    private ViewGroup progressHolder;

	private String appId;
	private LinearLayout rootLayout;
	private LinearLayout ratingLayout;
	private LinearLayout metaDataLayout;

	public Activity activity;

	private DownloadManagerService downloadManager = DownloadManagerService.getInstance();
	/**
	 * Id whose listener is currently registered with downloadManager; -1 means none is registered.
	 * It is volatile and written only in the synchronized registerDownloadListener and
	 * releaseDownload, so onDestroy reads it once into a local variable.
	 */
	private volatile long downloadId = -1L;

	/**
	 * Set from outside through setDownloading. handleAction retries a failed or cancelled download
	 * only while this is false.
	 */
	private boolean downloading = false;
	/**
	 * When true, onResume skips the normal flow and asks the store handler to install at once.
	 * onActivityResult clears it after the installation result arrives.
	 */
	private boolean promptForInstall = false;
	private boolean authRequired = false;
	private UIHandler uiHandler;
	
	/**
	 * Read from the "AUTO_INSTALL" argument. onResume uses it to start a download without a tap,
	 * and onComplete clears it after it asks for the install once.
	 */
	private boolean autoInstall = false;

	/**
	 * appId comes from the arguments first. On recreation, the "APP_ID" value saved by
	 * onSaveInstanceState overrides it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();

		controlApp = ControlApplication.getInstance();

		readArguments(getArguments());
		if (savedInstanceState != null) {
			appId = savedInstanceState.getString("APP_ID");
		}
	}

	/**
	 * Copies the app id and the two install flags from the arguments. With no arguments, the
	 * fields keep their defaults (null id, false flags) and a warning is logged.
	 */
	private void readArguments(Bundle arguments) {
		if (arguments != null) {
			appId = arguments.getString("intent_app_id");
			promptForInstall = arguments.getBoolean("extra_prompt_for_installation", false);
			autoInstall = arguments.getBoolean("AUTO_INSTALL",false);
		} else {
			Logger3.warn(TAG, "EnterpriseAppDes: No bundle found while initializing.");
		}
	}

	/**
	 * Only inflates the layout and loads the record here. The views are looked up in
	 * onViewCreated, and the record may be null if the catalog has no entry for appId, which
	 * refresh handles.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootLayout = (LinearLayout) inflater.inflate(LayoutRes.e_app_description, null);

		appMedia = controlApp.getAccountService().getCatalog().getAppRecord(appId);

		uiHandler = new OldAppDescFragment$AppDesFragmentHandler(this);
		return rootLayout;
	}

	/**
	 * Binds every view field. These must be set before refresh runs in onResume, because each
	 * show/reset method writes to them.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		appIcon = (ImageView) rootLayout.findViewById(ViewIds3.eAppIcon);
		actionButton = (TextView) rootLayout.findViewById(ViewIds3.eAppBut);
		backButton = (ImageButton) rootLayout.findViewById(ViewIds3.eAppBack);
		nameText = (TextView) rootLayout.findViewById(ViewIds3.eAppName);
		titleText = (TextView) rootLayout.findViewById(ViewIds3.eTitleAppName);
		categoryText = (TextView) rootLayout.findViewById(ViewIds3.appCat);

		versionText = (TextView) rootLayout.findViewById(ViewIds3.vNo);
		sizeText = (TextView) rootLayout.findViewById(ViewIds3.appSize);
		dateText = (TextView) rootLayout.findViewById(ViewIds3.relDate);
		descriptionText = (TextView) rootLayout.findViewById(ViewIds3.appDes);

		typeText = (TextView) rootLayout.findViewById(ViewIds3.appType);
		snapshots = new ImageView[4];
		snapshots[0] = (ImageView) rootLayout.findViewById(ViewIds3.app_snap1);
		snapshots[1] = (ImageView) rootLayout.findViewById(ViewIds3.app_snap2);
		snapshots[2] = (ImageView) rootLayout.findViewById(ViewIds3.app_snap3);
		snapshots[3] = (ImageView) rootLayout.findViewById(ViewIds3.app_snap4);

		ratingStars = new ImageView[5];
		ratingStars[0] = (ImageView) rootLayout.findViewById(ViewIds3.rating_star_1);
		ratingStars[1] = (ImageView) rootLayout.findViewById(ViewIds3.rating_star_2);
		ratingStars[2] = (ImageView) rootLayout.findViewById(ViewIds3.rating_star_3);
		ratingStars[3] = (ImageView) rootLayout.findViewById(ViewIds3.rating_star_4);
		ratingStars[4] = (ImageView) rootLayout.findViewById(ViewIds3.rating_star_5);

		ratingLayout = (LinearLayout) rootLayout.findViewById(ViewIds3.rating_layout);
		metaDataLayout = (LinearLayout) rootLayout.findViewById(ViewIds3.meta_data);

		progressHolder = (ViewGroup) rootLayout.findViewById(ViewIds3.lyt_progressbar_holder);

		handler = new Handler();

		// Back goes to a fresh OldAppTabsFragment when hosted in OldAppCatalogActivity. Any other
		// host simply removes this fragment.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				if(getActivity() instanceof OldAppCatalogActivity){
					OldAppTabsFragment newFragment = new OldAppTabsFragment();
					ft.replace(ViewIds3.maas_holder_frame, newFragment);
				}else{
					ft.remove(OldAppDescFragment.this);
				}
				ft.commit();
			}
		});

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is set only by showOpenButton, so a null action means "download or
				// install" and "ACTION_OPEN_APP" means launch.
				String action = (v.getTag(ViewIds3.eAppBut) != null) ? v.getTag(ViewIds3.eAppBut).toString() :null;
				handleAction(action);
			}
		});
	}

	/**
	 * Re-reads the record and fills every section. A missing record only logs a warning and leaves
	 * the views as they were.
	 */
	public void refresh(){
		appMedia = controlApp.getAccountService().getCatalog().getAppRecord(appId);
		if (appMedia != null) {
			Logger3.debug(TAG, "Enterprise detailed View for ", appMedia.title, " initialized.");

			titleText.setText(appMedia.title);
			nameText.setText(appMedia.title);

			// Web clips get the reduced install layout; for them, refreshDetails below changes
			// nothing because it handles only enterprise apps.
			if (appMedia.isWebClip()) {
				showInstallable();
			}

			refreshDetails();

			long rDate = appMedia.fileSize;

			if (rDate > 0) {
				java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(activity);
				String reformattedStr = df.format(new Date(rDate));
				dateText.setText(": " + reformattedStr);
			}

			long size = appMedia.createdTime;

			if (size > 0) {
				String formattedSize = Formatter.formatFileSize(controlApp, size);
				sizeText.setText(": " + formattedSize);
			} else {
				sizeText.setText(": ");
			}

			if (appMedia.appType.equals("ANDROID_ENTERPRISE_APP")) {
				typeText.setText(getString(StringRes.enterprise_application));

				String appmeta = appMedia.getAppManifest().versionName;

				Logger3.debug(TAG, "Version name :", appmeta);

				// With an empty or null version name, the whole version row is detached from its
				// parent instead of being left blank.
				if (appmeta == null || appmeta.equals("")) {
					View pubLay = rootLayout.findViewById(ViewIds3.pubLay);
					if (pubLay != null) {
						// Remove this layout if there is no version name.
						((ViewGroup) pubLay.getParent()).removeView(pubLay);
					}
				} else {
					int appVerCode = appMedia.getAppManifest().versionCode;
					versionText.setText(": " + getString(StringRes.version) + appmeta + " (" + appVerCode + ")");
				}
			}

			// The category field is rendered as HTML into the description view. LinkMovementMethod
			// makes any links in it tappable.
			if (DeviceUtils.isNotEmpty(appMedia.category)) {
				Spannable formattedHtml = DeviceUtils.htmlToSpannable(appMedia.category);
				descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
				descriptionText.setText(formattedHtml);
			}

			loadIcon();
		} else {
			Logger3.warn(TAG, "Corp Media object null in Enterprise App Des View");
		}
	}

	/**
	 * Layout for web clips: the screenshot area is removed, the metadata block is hidden, the
	 * rating shows, and the button reads install.
	 */
	private void showInstallable() {
		resetDetailsLayout();
		metaDataLayout.setVisibility(View.GONE);
		showRating(ratingStars, appMedia);
		actionButton.setText(StringRes.install);
		categoryText.setText(appMedia.mediaName);
	}

	/**
	 * Parses shortDescription as a float and rounds it to a count of blue stars, capped at the
	 * array length; for example "4.6" gives 5 stars and "2.4" gives 2. An empty or unparsable
	 * value hides the whole rating row.
	 */
	private void showRating(ImageView[] appRatings, AppStoreItem media) {
		boolean ratingRelevant = true;
		ratingLayout.setVisibility(View.VISIBLE);
		if (DeviceUtils.isNotEmpty(media.shortDescription)) {
			try {
				float mediaRating = Float.parseFloat(media.shortDescription);
				int appRating = Math.round(mediaRating);
				try {
					for (int idx = 0; idx < appRating && idx < appRatings.length; idx++) {
						appRatings[idx].setBackgroundResource(ResourceIds.img_ratings_star_blue);
					}
				} catch (Exception e) {
					// The rating stays visible if only setting the stars fails.
					Logger3.error(TAG, "Error in parsing appRating for corp media:", media.title);
				}
			} catch (Exception e) {
				Logger3.error(TAG, "Error in parsing appRating for corp media:", media.title);
				ratingRelevant = false;
			}
		} else {
			ratingRelevant = false;
		}
		// Hiding comes last so the row stays visible when a value was parsed, even if painting the
		// stars failed.
		if (!ratingRelevant) {
			ratingLayout.setVisibility(View.GONE);
		}
	}

    /**
     * Inflates the progress layout into progressHolder the first time it is needed. It then shows
     * a spinning bar and hides the percentage text.
     */
    private void showIndeterminateProgress() {
        if (rootLayout.findViewById(ViewIds3.progress_file_download) == null) {
            LayoutInflater.from(activity).inflate(LayoutRes.file_download_progress_layout, progressHolder, true);
        }
        ProgressBar progressBar = (ProgressBar)progressHolder.findViewById(ViewIds3.progress_file_download);
        TextView progressTextView = (TextView)progressHolder.findViewById(ViewIds3.txt_download_progress);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        progressTextView.setVisibility(View.INVISIBLE);
    }

	/**
	 * Shows a determinate bar. The fraction is truncated, so 42.9 shows as 42 on the bar and "42%"
	 * in the text.
	 */
	private void showDownloadProgress(float progress) {
		if (rootLayout.findViewById(ViewIds3.progress_file_download) == null) {
			LayoutInflater.from(activity).inflate(LayoutRes.file_download_progress_layout, progressHolder, true);
		}
		ProgressBar progressBar = (ProgressBar)progressHolder.findViewById(ViewIds3.progress_file_download);
		TextView progressTextView = (TextView)progressHolder.findViewById(ViewIds3.txt_download_progress);

		progressBar.setVisibility(View.VISIBLE);
		progressBar.setIndeterminate(false);
		progressBar.setProgress((int)progress);
		progressTextView.setVisibility(View.VISIBLE);
		progressTextView.setText(String.valueOf((int)progress) + "%");
	}

	/**
	 * Removes all inflated progress views. The next show call inflates them again, because it
	 * checks for the progress bar id first.
	 */
	private void hideProgress() {
		if (rootLayout.findViewById(ViewIds3.progress_file_download) != null) {
			progressHolder.removeAllViews();
		}
	}

	/**
	 * Used after a download completes and when a web clip or a new download reaches the install
	 * step.
	 */
	final void resetToInstall() {
		actionButton.setText(StringRes.install);
		actionButton.setEnabled(true);
		hideProgress();
	}

	/**
	 * Chosen by updateDownloadState instead of install when a completed download belongs to an app
	 * whose install status is 2.
	 */
	private void resetToUpdate() {
		actionButton.setText(StringRes.update);
		actionButton.setEnabled(true);
		hideProgress();
	}

    /**
     * The only place that tags the button with "ACTION_OPEN_APP", which switches handleAction to
     * the launch path.
     */
    private void showOpenButton() {
		actionButton.setText(StringRes.open);
		actionButton.setEnabled(true);
		actionButton.setTag(ViewIds3.eAppBut, "ACTION_OPEN_APP");
		hideProgress();
    }

    /**
     * Shown for install status 3: the button reads download but cannot be tapped.
     */
    private void showDownloadDisabled() {
        actionButton.setText(StringRes.download);
        actionButton.setEnabled(false);
        hideProgress();
    }

	/**
	 * Default button state, also reached through onFailed, onCancelled, onRemoved and onResumed.
	 */
	final void resetToDownload() {
		actionButton.setText(StringRes.download);
		actionButton.setEnabled(true);
		hideProgress();
	}

	/**
	 * Clears the app's fragment handler only when its name matches
	 * OldAppTabsFragment.AppFragmentHandler. It also drops the icon bitmap and ends the catalog
	 * session that onResume started.
	 */
	@Override
	public void onPause() {
		super.onPause();
		UIHandler uiHandler = controlApp.getFragmentHandler();
		if (uiHandler != null) {
			if (uiHandler.getName2().equalsIgnoreCase(OldAppTabsFragment.AppFragmentHandler.class.getName())) {
				controlApp.setFragmentHandler(null);
			}
		}
		appIcon.setImageBitmap(null);
		Intent intent = new Intent(activity, OldCorporateStoreIntentHandler.class);
		intent.setAction("pause_catalog_session");
		intent.putExtra("APPLICATION_CATALOG_SESSION_ACTIVITY_EXTRA", OldAppDescFragment.class.getName());
		IntentLauncher.startServiceSafely(activity, intent);
	}

	/**
	 * Unregisters the listener for any download still tracked, so the download manager keeps no
	 * callbacks into a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		long currentId = downloadId;
		if (currentId != -1) {
			releaseDownload(currentId);
		}
		super.onDestroy();
	}

	/**
	 * For enterprise apps, appMedia.screenshotUrl holds screenshot URLs separated by "||". For example,
	 * "a||b" fills two slots and hides slots 2 and 3.
	 */
	private void loadSnapshots() {
		boolean hasSnapshots = false;
		if (appMedia.isEnterpriseApp()) {
			String appIds = appMedia.screenshotUrl;
			String[] snapshotUrls = null;
			if (appIds != null) {
				// "||" must be escaped because split takes a regular expression.
				snapshotUrls = appIds.split("\\|\\|");
			}

			if (snapshotUrls != null && snapshotUrls.length > 0) {
				// Stops at the first empty URL or when the four image slots are full. Each slot
				// caches its screenshot in the cache dir under the store id and slot index.
				for (int idx = 0; idx < snapshotUrls.length && DeviceUtils.isNotEmpty(snapshotUrls[idx])
						&& idx < snapshots.length; idx++) {
					File screenshotFile = new File(activity.getCacheDir(), "screen_shots_" + appMedia.storeId + "_"
							+ String.valueOf(idx));
					// A cached file is used only when it exists and is under 524288 bytes.
					// Otherwise it is downloaded again, with the same byte limit passed to the
					// listener.
					if (!screenshotFile.exists() || screenshotFile.length() >= 524288L) {
						if (downloadRequest != null) {
							DownloadManager.getInstance().removePending(downloadRequest);
						}
						downloadRequest = controlApp.getHealthMonitor().createDownloadTask(snapshotUrls[idx],
								new ScreenshotDownloadListener(this, idx, screenshotFile,
										524288, null), screenshotFile.toString(), idx);
						DownloadManager.getInstance().enqueue(downloadRequest);
					} else {
						Bitmap bmp = BitmapFactory.decodeFile(screenshotFile.getAbsolutePath());
						snapshots[idx].setImageBitmap(bmp);
					}
					hasSnapshots = true;
				}
				for (int idx = snapshotUrls.length; idx < snapshots.length; idx++) {
					snapshots[idx].setVisibility(View.GONE);
				}
			}
			// With no screenshot at all, the image area is removed and the details take the full
			// space.
			if (!hasSnapshots) {
				resetDetailsLayout();
			}
		}
	}

	/**
	 * Makes the details block fill its parent and detaches the screenshot area. It is shared by
	 * web clips and by enterprise apps without screenshots.
	 */
	private void resetDetailsLayout() {
		ViewGroup layout = (ViewGroup) rootLayout.findViewById(ViewIds3.lyt_details);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		View imgLayout = rootLayout.findViewById(ViewIds3.imgLayout);
		if (imgLayout != null) {
			((ViewGroup) imgLayout.getParent()).removeView(imgLayout);
		}
	}

	/**
	 * Enterprise apps use the cached icon file when it is under 786432 bytes and decodes.
	 * Otherwise they show a placeholder and download the thumbnail into that same file. Web clips
	 * use the file only if it exists and never download it.
	 */
	private void loadIcon() {
		File appMediaFile = appMedia.getStorageFile(activity.getApplication());

		if (appMedia.isEnterpriseApp()) {
			if (appMediaFile.exists() && appMediaFile.length() < 786432) {
				Bitmap appIconBmp = BitmapFactory.decodeFile(appMediaFile.getAbsolutePath());
				if (appIconBmp != null) {
					// Scales to a fixed 144 by 144 pixels without filtering, whatever the source
					// size.
					appIconBmp = Bitmap.createScaledBitmap(appIconBmp, 144, 144, false);
					appIcon.setImageBitmap(appIconBmp);
				}
			} else {

				if (appMedia.isEnterpriseApp()) {
					appIcon.setImageResource(ResourceIds.ent_app);
				} else {
					appIcon.setImageResource(ResourceIds.market);
				}

				// Without a thumbnail URL, the placeholder stays in place.
				if (DeviceUtils.isNotEmpty(appMedia.thumbnailUrl)) {
					if (downloadRequest != null) {
						DownloadManager.getInstance().removePending(downloadRequest);
					}
					downloadRequest = controlApp.getHealthMonitor().createDownloadTask(appMedia.thumbnailUrl,
							new AppIconDownloadListener(this, appMediaFile, null), appMediaFile.toString(),
							appMedia.mediaId);
					DownloadManager.getInstance().enqueue(downloadRequest);
				}
			}
		} else if (appMedia.isWebClip()) {
			if(appMediaFile.exists()){
				Bitmap appIconBmp = BitmapFactory.decodeFile(appMediaFile.getAbsolutePath());
				appIcon.setImageBitmap(appIconBmp);
			}else{
				appIcon.setImageResource(ResourceIds.app_type_ios_web_clip);
			}
		}
	}

	/**
	 * Registers this fragment's UI handler with the app, then rebuilds the screen before any
	 * automatic action, so appMedia is fresh when it is checked.
	 */
	@Override
	public void onResume() {
		super.onResume();
		controlApp.setFragmentHandler(uiHandler);
		Logger3.debug(TAG, "EnterpriseAppDes :onResume ");

		refresh();

		// In prompt mode, this path replaces auto-install, auth retry and the catalog-session
		// start.
		if (promptForInstall) {
			notifyDownloadComplete();
		} else {
			AppCatalogUtils.setupNotificationChannels(activity.getApplication());

			// Auto-install is attempted only if the record was found, because installIfReady reads
			// appMedia directly.
			if (autoInstall && appMedia != null){
				authRequired = false;
				installIfReady();
			}
			if (authRequired && isAuthValid()) {
				authRequired = false;
				installIfReady();
			}

			// Pairs with the "pause_catalog_session" intent sent in onPause; both pass this class
			// name as the session extra.
			Intent intent = new Intent(activity, OldCorporateStoreIntentHandler.class);
			intent.setAction("start_catalog_session");
			intent.putExtra("APPLICATION_CATALOG_SESSION_ACTIVITY_EXTRA", OldAppDescFragment.class.getName());
			IntentLauncher.startServiceSafely(activity, intent);
		}
	}

	/**
	 * Starts a download only for relevant apps whose status is not 4. The install status must be
	 * 2, or 0 with an install pending; the && binds tighter than the ||, so a pending install
	 * counts only with status 0.
	 */
	private void installIfReady() {
		int installStatus = appMedia.getInstallStatus();
		boolean isRelevant = appMedia.isRelevantForDevice();
		if (appMedia.status != 4 &&  isRelevant &&
				(installStatus == 2 || installStatus == 0 && appMedia.isInstallPending())) {
			startDownload();
		}
	}

	/**
	 * Reloads the record, then asks OldCorporateStoreIntentHandler to install appId at once,
	 * flagged as started from the UI.
	 */
	private void notifyDownloadComplete() {
		appMedia = controlApp.getAccountService().getCatalog().getAppRecord(appId);
		Intent downloadCompleteIntent = new Intent("download_complete");
		downloadCompleteIntent.setComponent(new ComponentName(controlApp, OldCorporateStoreIntentHandler.class));
		downloadCompleteIntent.putExtra("extra_media_id", appId);
		downloadCompleteIntent.putExtra("INSTANT_INSTALL", true);
		downloadCompleteIntent.putExtra("apps.install.isInstallFromUI", true);
		IntentLauncher.startServiceSafely(controlApp, downloadCompleteIntent);
	}

	/**
	 * Request 1 forwards an installation result to the store handler. Request 3 is an
	 * authentication result: success saves the auth time and starts the download, failure shows a
	 * toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case 1: // installation result
			Intent install = new Intent(activity, OldCorporateStoreIntentHandler.class);
			install.setAction("installation_result");
			install.putExtra("intent_app_id", appMedia.storeId);
			IntentLauncher.startServiceSafely(activity, install);
			if (promptForInstall) {
				Logger3.info(TAG, "ResultCode - ", String.valueOf(resultCode));
				promptForInstall = false;
			}
			break;
		case 3: // authentication result
			if (resultCode == Activity.RESULT_OK) {
				saveAuthTime();
				startDownload();
			} else {
				Toast.makeText(getActivity(), StringRes.auth_failed, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Returns the stored connectivity flag and shows a long toast when it is false, so callers
	 * only need to skip their work.
	 */
	private boolean checkConnection() {
		boolean connection = false;

		ControlApplication controlApp = ControlApplication.getInstance();
		connection = controlApp.getStateStore().isConnectionAvailable();
		if (!connection) {
            Toast.makeText(controlApp, controlApp.getResources().getString(StringRes.connection_not_available,
					new Object[0]), Toast.LENGTH_LONG).show();
		}
		return connection;
	}

	/**
	 * Without a connection, nothing happens beyond the toast. If enqueueing throws, the failure
	 * goes through onError with id 0, and the waiting state is not shown.
	 */
	private void startDownload() {
		if (checkConnection()) {
			try {
				AppManifestSyncService.getInstance().enqueueDownload(appMedia, this);
			} catch (Exception e) {
				onError(0, e);
				return;
			}
			showWaitingState();
		}
	}

	/**
	 * Resume, pause and delete all act on the download id stored in the record, not on the id this
	 * fragment has registered.
	 */
	final void resumeDownload() {
		if (checkConnection()) {
			downloadManager.resume(appMedia.downloadId);
			showWaitingState();
		}
	}

	final void pauseDownload() {
		downloadManager.pause(appMedia.downloadId);
		showPausedState();
	}

	/**
	 * After cancelling, the button and progress are rebuilt from the manager's new status.
	 */
	private void deleteDownload() {
		downloadManager.cancel(appMedia.downloadId);
		updateDownloadState();
	}


	/**
	 * Reports CONTAINER_DOESNT_EXIST unless the app is both activated and online; only then is the
	 * device profile asked.
	 */
	private KnoxContainerState getKnoxContainerState() {
		KnoxContainerState knoxContainerState = KnoxContainerState.CONTAINER_DOESNT_EXIST;
		if(controlApp.isActivated() && controlApp.isOnline()){
			knoxContainerState = controlApp.getDeviceProfile();
		}
		return knoxContainerState;
	}

	/**
	 * Reloads the record by store id before deciding, so the choice uses the current download and
	 * install state.
	 */
	private void handleAction(String action) {
		appMedia = controlApp.getAccountService().getCatalog().getAppRecord(appMedia.storeId);

		// Web clips only add a shortcut; apps that are neither web clips nor enterprise apps get
		// no action.
		if(appMedia.isWebClip()){
			WebClipShortcutHelper.addWebClip(appMedia);
		}else{
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			if (appMedia.isEnterpriseApp()) {
				if (action != null && action.equals("ACTION_OPEN_APP")) {
					// Apps that are not required launch through their launch intent when there is
					// one. Required apps are opened inside the Knox container instead.
					if(!appMedia.isRequired){
						Intent launchIntent = appMedia.getLaunchIntent();
						if (launchIntent != null) {
							startActivity(launchIntent);
						}
					}else{
						String packageName = appMedia.packageName;

							// Offline, the container app is not opened, and only a log line
							// records it.
							if(!controlApp.isOnline()){
								Logger3.info(TAG, "Knox container not available to open Knox app : ", packageName);
							}else{
								KnoxContainerState containerState = controlApp.getDeviceProfile();
									if (KnoxContainerState.CONTAINER_LOCKED.equals(containerState)){
										AppDescDialogFragment newFragment = new AppDescDialogFragment(this, 7);
										newFragment.show(ft, "MyDialog");
									}else if(KnoxContainerState.CONTAINER_INACTIVE.equals(containerState)){
										AppDescDialogFragment newFragment = new AppDescDialogFragment(this, 9);
										newFragment.show(ft, "MyDialog");
									}else{
										PolicyController knoxMgr = controlApp.getModeProvider();
										if(knoxMgr == null){
											Logger3.info(TAG,"Unable to open Knox app " + packageName + "knoxManagerService is null");
										}else{
											if(!knoxMgr.startContainerApp(packageName)){
												AppDescDialogFragment newFragment = new AppDescDialogFragment(this, 10);
												newFragment.show(ft, "MyDialog");
											}
										}
									}
							}
					}
				} else {
					// Status falls back to FAILED when there is no download id but the record
					// status is 9, and to NOT_STARTED when there is no download id or the manager
					// returns null.
					DownloadState status = DownloadState.NOT_STARTED;
					long downloadId = appMedia.getDownloadId();
					if(downloadId != -1){
						status = downloadManager.getStatus(downloadId);
					}else if(appMedia.status == 9){
						status = DownloadState.FAILED;
					}
					
					if (status == null) {
						status = DownloadState.NOT_STARTED;
					}
					// Required apps cannot start a download while the container is inactive or
					// locked; a dialog explains this and the method returns.
					if(appMedia.isRequired){
						KnoxContainerState knoxState = getKnoxContainerState();
						if(KnoxContainerState.CONTAINER_INACTIVE.equals(knoxState)){
							AppDescDialogFragment newFragment = new AppDescDialogFragment(this, 6);
							newFragment.show(ft, "MyDialog");
							return;
						}else if(KnoxContainerState.CONTAINER_LOCKED.equals(knoxState)){
							AppDescDialogFragment newFragment = new AppDescDialogFragment(this, 7);
							newFragment.show(ft, "MyDialog");
							return;
						}
					}
					// Failed or cancelled downloads are retried only when not already downloading.
					// An expired auth session first shows dialog 2.
					if ((status == DownloadState.FAILED || status == DownloadState.USER_CANCELLED) && !downloading) {
						if (!isAuthValid()) {
							AppDescDialogFragment newFragment = new AppDescDialogFragment(this, 2);
							newFragment.show(ft, "MyDialog");
						} else {
							startDownload();
						}
					} else if (status == DownloadState.ONGOING || status == DownloadState.USER_PAUSED
							|| status == DownloadState.WAITING || status == DownloadState.WAITING_FOR_NETWORK) {
						AppDescDialogFragment newFragment = new AppDescDialogFragment(this, 1);
						newFragment.show(ft, "MyDialog");
					} else {
						// In any other state, a non-empty file at bundleId goes straight to
						// install. Otherwise the old download entry is dropped and a new download
						// starts.
						File appMediaFile = new File(appMedia.bundleId);
						if (appMediaFile.exists() && appMediaFile.length() > 0) {
							notifyDownloadComplete();
						} else {
							if (downloadId != -1) {
								downloadManager.remove(downloadId);
							}
							startDownload();
						}
					}
				}
			}
		}
	}

	/**
	 * Only APP_ID is read back, in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isDownloading", downloading);
		outState.putString("APP_ID", appId);
		super.onSaveInstanceState(outState);
	}

	 /**
	  * Auth is enforced unless bannerUrl is null or "0". The session is valid while the seconds
	  * since the stored time are at most the policy interval; for example, with interval "300", a
	  * login 120 s ago is valid and one 400 s ago is not. A missing time or any parse error counts
	  * as invalid.
	  */
	 private boolean isAuthValid() {
		 if (appMedia.bannerUrl == null || appMedia.bannerUrl.equals("0")) {
			 	Logger3.debug(TAG, "Not enforcing authentication as EnforceAuth is not 1");
				return true;
			}
			
		 	ControlApplication app = (ControlApplication) activity.getApplication();
	        String cTime = app.getAccountService().getSettings().getSetting("AppCatalogAuthenticationTime");
	        Logger3.debug(TAG, "SESSION : last authenticated", cTime);
	        long createTime = 0;
	        boolean isValid = false;
	        if (cTime != null && !cTime.equals("")) {
	            try {
	                createTime = Long.parseLong(cTime.trim());
	                String intervalString = app.getDeviceRegistry().getPolicies().getPolicyValue("APP_CATALOG_POLICY", "APP_CATALOG_AUTHENTICATION_INTERVAL");
	                Logger3.debug(TAG, "SESSION : authentication interval", intervalString);
	                long timeBalanceInSecs = Long.parseLong(intervalString);
	                if (createTime > 0 && ((System.currentTimeMillis() - createTime) / 1000) <= timeBalanceInSecs) {
	                    isValid = true;
	                }
	            } catch (Exception e) {
	
	            }
	        }
			return isValid;
	 }    
	 
	 /**
	  * Stores the current time in milliseconds as the session start. It also schedules
	  * "delete_catalog_auth_session" after the policy interval converted to milliseconds, so an
	  * interval of 300 schedules it 300000 ms ahead.
	  */
	 private void saveAuthTime() {
	        ControlApplication app = (ControlApplication) activity.getApplication();
	        app.getAccountService().getSettings().setSetting("AppCatalogAuthenticationTime", "" + System.currentTimeMillis());
			String intervalString = app.getDeviceRegistry().getPolicies().getPolicyValue("APP_CATALOG_POLICY", "APP_CATALOG_AUTHENTICATION_INTERVAL");
	        Logger3.debug(TAG, "SESSION : authentication interval", intervalString);
			// The interval is in seconds; convert it to milliseconds.
			long timeBalanceInSecs = Long.parseLong(intervalString);
	        IntentLauncher.scheduleOneShot(app, timeBalanceInSecs*1000,
					"delete_catalog_auth_session", AppCatalogIntentHandler.class);
	    }

	/**
	 * For enterprise apps, fills in the category, screenshots, rating and button. Install status 1
	 * shows open, 3 shows a disabled download button, and any other status defers to the download
	 * state.
	 */
	private void refreshDetails() {

		appMedia = controlApp.getAccountService().getCatalog().getAppRecord(appMedia.storeId);
		String category = appMedia.mediaName;

		if (appMedia.isEnterpriseApp()) {

			// Only an empty category becomes "Others"; a null category is left as it is.
			if (category != null && category.equals("")) {
				category = "Others";
			}
			categoryText.setText(": " + category);
			loadSnapshots();
			showRating(ratingStars, appMedia);
			int installStatus = appMedia.getInstallStatus();
			if (installStatus == 1) {
                showOpenButton();
			} else if (installStatus == 3) {
                showDownloadDisabled();
            } else {
				updateDownloadState();
			}
		}
	}

	/**
	 * Maps the manager's status for the record's download id to the button and progress UI. With
	 * no id, or a null status, the result is the plain download button.
	 */
	private void updateDownloadState() {
		DownloadState status = DownloadState.NOT_STARTED;
		long downloadId = appMedia.getDownloadId();
		if (downloadId != -1 && downloadManager != null) {
			status = downloadManager.getStatus(downloadId);
		}

		if (status == null) {
			status = DownloadState.NOT_STARTED;
		}
		// A completed download releases its listener, and the button reads update or install
		// depending on whether the install status is 2.
		if (status == DownloadState.COMPLETE) {
			releaseDownload(downloadId);
			if(appMedia.getInstallStatus() == 2){
				resetToUpdate();
			}else{
				resetToInstall();
			}
		} else if (status == DownloadState.USER_PAUSED) {
			showPausedState();
			DownloadInfo downloadEntry = downloadManager.queryDownload(appMedia.downloadId);
			// Progress is the percent of bytes done; for example, 2500000 of 10000000 bytes gives
			// 25.0.
			float progress = downloadEntry.getCompletedBytes() * 100.0f / downloadEntry.getTotalBytes();
			showDownloadingState(progress);
		} else if (status == DownloadState.ONGOING) {
			DownloadInfo downloadEntry = downloadManager.queryDownload(appMedia.downloadId);
			float progress = downloadEntry.getCompletedBytes() * 100.0f / downloadEntry.getTotalBytes();
			showDownloadingState(progress);
		} else if (status == DownloadState.WAITING || status == DownloadState.WAITING_FOR_NETWORK) {
			showWaitingState();
		} else if (status == DownloadState.POST_DOWNLOAD_PROCESSING) {
			showProcessingState();
		} else {
			resetToDownload();
		}
	}

	/**
	 * Each state method first makes sure this fragment listens to the record's download, then
	 * inflates the progress layout if needed. While a download is active, the button reads cancel.
	 */
	final void showPausedState() {
		registerDownloadListener();
		actionButton.setText(StringRes.cancel);
		if (rootLayout.findViewById(ViewIds3.progress_file_download) == null) {
			LayoutInflater.from(activity).inflate(
                    LayoutRes.file_download_progress_layout,
					progressHolder, true);
		}
		ViewFlipper switch1 = (ViewFlipper) progressHolder.findViewById(
				ViewIds3.file_download_progress_layout_pause_resume_switch);
		// The flipper children used here are 0 for the pause control, 1 for the resume control and
		// 2 for the waiting indicator.
		switch1.setDisplayedChild(1);
		switch1.findViewById(ViewIds3.file_download_progress_layout_resume).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resumeDownload();
			}

		});

	}

	/**
	 * Shows the pause control, wires it to pauseDownload, then shows the numeric progress.
	 */
	private void showDownloadingState(float progress) {
		registerDownloadListener();
		actionButton.setText(StringRes.cancel);
		if (rootLayout.findViewById(ViewIds3.progress_file_download) == null) {
			LayoutInflater.from(activity).inflate(
                    LayoutRes.file_download_progress_layout,
					progressHolder, true);
		}
		ViewFlipper switch1 = (ViewFlipper) progressHolder.findViewById(
				ViewIds3.file_download_progress_layout_pause_resume_switch);
		switch1.setDisplayedChild(0);
		switch1.findViewById(ViewIds3.file_download_progress_layout_pause).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pauseDownload();
			}

		});
		showDownloadProgress(progress);
	}

	/**
	 * Shows the waiting indicator, whose tap explains the wait in a toast, and an indeterminate
	 * bar.
	 */
	final void showWaitingState() {
		registerDownloadListener();
		actionButton.setText(StringRes.cancel);
		if (rootLayout.findViewById(ViewIds3.progress_file_download) == null) {
			LayoutInflater.from(activity).inflate(
                    LayoutRes.file_download_progress_layout,
					progressHolder, true);
		}
		ViewFlipper switch1 = (ViewFlipper) progressHolder.findViewById(
				ViewIds3.file_download_progress_layout_pause_resume_switch);
		switch1.setDisplayedChild(2);
		switch1.findViewById(ViewIds3.file_download_progress_layout_waiting)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(controlApp,
								StringRes.waiting_for_download,
								Toast.LENGTH_SHORT).show();
					}
				});
        showIndeterminateProgress();
	}

    /**
     * Like the waiting state, but with the processing label and toast, for the step after bytes
     * are downloaded.
     */
    final void showProcessingState() {
        registerDownloadListener();
        actionButton.setText(StringRes.processing);
        if (rootLayout.findViewById(ViewIds3.progress_file_download) == null) {
			LayoutInflater.from(activity).inflate(
                    LayoutRes.file_download_progress_layout,
                    progressHolder, true);
		}
		ViewFlipper switch1 = (ViewFlipper) progressHolder.findViewById(
				ViewIds3.file_download_progress_layout_pause_resume_switch);
		switch1.setDisplayedChild(2);
        switch1.findViewById(ViewIds3.file_download_progress_layout_waiting)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(controlApp,
                                StringRes.Processing,
                                Toast.LENGTH_SHORT).show();
                    }
                });
        showIndeterminateProgress();
    }

	/**
	 * Every listener callback that touches views posts its work through handler, so the change
	 * runs on the thread that created the handler in onViewCreated.
	 */
	@Override
	public void onWaiting(long id) {
		handler.post(new Runnable() {
			public void run() {
				showWaitingState();
			}
		});
	}

	/**
	 * Shows a failure toast naming the app, then restores the download button. onError and
	 * onStatusChanged also end here.
	 */
	@Override
	public void onFailed(long id) {
		handler.post(new Runnable() {
			public void run() {
				ControlApplication controlApp = ControlApplication.getInstance();
                Toast.makeText(controlApp, controlApp.getResources().getString(
                        StringRes.download_failed, getMediaItem(OldAppDescFragment.this).title), Toast.LENGTH_SHORT).show();
				resetToDownload();
			}
		});
	}

	/**
	 * Shows the storage-access error toast and restores the download button.
	 */
	@Override
	public void onResumed(long id) {
		handler.post(new Runnable() {
			public void run() {
				ControlApplication controlApp = ControlApplication.getInstance();
                Toast.makeText(controlApp, controlApp.getResources().getString(
                        StringRes.download_storage_access_error), Toast.LENGTH_SHORT).show();
				resetToDownload();
			}
		});

	}

	/**
	 * The static accessors below give code outside this class access to its private state and to
	 * deleteDownload.
	 */
	public static AppStoreItem getMediaItem(OldAppDescFragment fragment) {
		return fragment.appMedia;
	}

	public static boolean setDownloading(OldAppDescFragment fragment, boolean downloading) {
		fragment.downloading = downloading;
		return downloading;
	}

	public static ImageView getAppIcon(OldAppDescFragment fragment) {
		return fragment.appIcon;
	}

	public static String getLogTag() {
		return TAG;
	}

	public static Handler getHandler(OldAppDescFragment fragment) {
		return fragment.handler;
	}

	public static ImageView[] getSnapshots(OldAppDescFragment fragment) {
		return fragment.snapshots;
	}

	public static void deleteDownloadOf(OldAppDescFragment fragment) {
		fragment.deleteDownload();
	}

	public static ControlApplication getControlApp(OldAppDescFragment fragment) {
		return fragment.controlApp;
	}

	/**
	 * Stops listening first. It then deletes the download manager's own copy of the file, and
	 * failure there is only logged. After that, it asks for the install when auto-install is set
	 * or the app is mandatory.
	 */
	@Override
	public void onComplete(long id) {
		releaseDownload(id);

		try {
			DownloadInfo downloadEntry = downloadManager.queryDownload(id);
			File downloadedFile = new File(downloadEntry.getFilePath());
			if(downloadedFile.exists()){
				downloadedFile.delete();
			}
		} catch (Exception e) {
			Logger3.warn(TAG, e, "Error deleting download manager copy");
		}

		// autoInstall is cleared here so a later completion does not ask for the install again
		// unless the app is mandatory.
		if(autoInstall || appMedia.isMandatory()) {
			Logger3.debug(TAG, "Download complete. Prompting user to install: ", appMedia.title);
			autoInstall = false;
			notifyDownloadComplete();
		}
		handler.post(new Runnable() {
			public void run() {
				resetToInstall();
			}
		});
	}

	@Override
	public void onPaused(long id) {
		handler.post(new Runnable() {
			public void run() {
				showPausedState();
			}
		});
	}

	/**
	 * Converts byte counts to a percentage for the bar; for example, 512 of 2048 bytes shows 25%.
	 */
	@Override
	public void onSized(long id, final long completed, final long total) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showDownloadingState(completed * 100.0f / total);
			}
		});
	}

	@Override
	public void onCancelled(long id) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				resetToDownload();
			}
		});
	}

	/**
	 * Logs the exception and then follows the same path as onFailed.
	 */
	@Override
	public void onError(long id, Exception e) {
		Logger3.error(TAG, e);
		onFailed(id);
	}

	/**
	 * The listener is released before the toast, so no further callbacks for this id reach the
	 * fragment.
	 */
	@Override
	public void onRemoved(long id) {
		releaseDownload(id);
		handler.post(new Runnable() {
			@Override
			public void run() {
				ControlApplication controlApp = ControlApplication.getInstance();
				Toast.makeText(controlApp,
                        controlApp.getResources().getString(
                                StringRes.download_resume_not_supported, getMediaItem(OldAppDescFragment.this).title),
						Toast.LENGTH_SHORT).show();
				resetToDownload();
			}
		});

	}

	@Override
	public void onStatusChanged(long id, int statusCode, String reason) {
		Logger3.error(TAG, "Download Http Error due to", reason, " with error code" + statusCode);
		onFailed(id);
	}

	@Override
	public void onProgress(long id, final long schedTime) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ControlApplication controlApp = ControlApplication.getInstance();
				String msg = controlApp.getResources().getString(StringRes.download_retrying,
						getMediaItem(OldAppDescFragment.this).title);
				// The retry delay is appended in seconds; for example, 30 adds " in 30s" to the
				// message.
				msg += " in " + schedTime + "s";
				Toast.makeText(controlApp, msg, Toast.LENGTH_SHORT).show();
				showWaitingState();
			}
		});
	}

	@Override
	public void onPostProcessing(long id) {
		handler.post(
				new Runnable() {
					public void run() {
						showProcessingState();
					}
				});
	}

	/**
	 * Registers only when the record's download id differs from the one already tracked, so
	 * repeated state updates add no duplicate listener for the same id.
	 */
	private synchronized void registerDownloadListener() {
		if (appMedia.downloadId != downloadId) {
			downloadId = appMedia.downloadId;
			downloadManager.addListener(downloadId, this);
		}
	}

	/**
	 * Resets the tracked id to -1, so the next registerDownloadListener call registers again even
	 * for the same download.
	 */
	private synchronized void releaseDownload(long id) {
		downloadManager.removeListener(id);
		downloadId = -1;
	}

}
