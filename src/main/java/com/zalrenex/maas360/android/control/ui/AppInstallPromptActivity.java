/*
 * Hands a downloaded APK file, named by intent extras, to the system package installer, and shows
 * a dialog first when installation from unknown sources is off. onCreate reads the extras and
 * either shows that dialog or calls canFinish, which launches the installer with request code 1.
 * onAcceptSecondary registers a content observer on the unknown-sources setting and opens a
 * settings screen. onUnknownSourcesChanged re-runs the check through recheckInstallPermission. The
 * installer result goes to AppCatalogRouter when a catalog server id was given, otherwise it can
 * trigger deletion of the APK, and then the activity finishes.
 */
package com.zalrenex.maas360.android.control.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.File;

import unnamed.AppCatalogRouter;
import unnamed.ControlBaseActivity;
import unnamed.Logger3;
import unnamed.UnknownSourcesDialog;
import unnamed.UnknownSourcesObserver2;
import unnamed.ViewIds3;

@SuppressLint("InlinedApi")
public class AppInstallPromptActivity extends ControlBaseActivity {

	private String apkPath = "";
	private String appCatalogServerId = "";
	private String appPackageName = "";
	/**
	 * Set just before the installer launches; isImmediateResult measures elapsed time from it, so
	 * it stays 0 until canFinish starts an install.
	 */
	private long installStartTime = 0;

	private ControlApplication app = ControlApplication.getInstance();

	/**
	 * Created in onCreate, registered only in onAcceptSecondary, and unregistered in both
	 * recheckInstallPermission and onDestroy.
	 */
	private UnknownSourcesObserver2 contentObserver;

	private static final String TAG = AppInstallPromptActivity.class
			.getSimpleName();

	/**
	 * Static entry point that re-runs the unknown-sources check on the given activity.
	 */
	public static void onUnknownSourcesChanged(AppInstallPromptActivity obj) {
		obj.recheckInstallPermission();
	}

	public static String getTag() {
		return TAG;
	}

	public void canFinish() {

		File ff = new File(apkPath);
		Logger3.debug(TAG, "file exists " + ff.exists());
		// length() is 0 for a missing file as well as an empty one, so either case finishes
		// without launching the installer.
		if (ff.length() > 0) {
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			Uri apkURI = Uri.fromFile(ff);
			Logger3.debug(TAG, "", apkURI.getPath());
			installIntent.setDataAndType(apkURI,
					"application/vnd.android.package-archive");
			installStartTime = System.currentTimeMillis();
			// Request code 1 must match the only case handled in onActivityResult.
			startActivityForResult(installIntent, 1);
		} else {
			Logger3.warn(TAG, "File size is zero so not trying install");
			finish();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void onAcceptSecondary() {
		ControlApplication app = ControlApplication.getInstance();
		String action = Settings.ACTION_APPLICATION_SETTINGS;
		// The feature flag switches the target from application settings to security settings.
		if (app.getFeatureService().evaluateFeature("unknownSourceSetting")) {
		    action = Settings.ACTION_SECURITY_SETTINGS;
		}
		// Reads the Global setting URI on API 17 to 19 and the Secure one on every other level.
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? Settings.Global
				.getUriFor(Settings.Global.INSTALL_NON_MARKET_APPS)
				: Settings.Secure
						.getUriFor(Settings.Secure.INSTALL_NON_MARKET_APPS);

		// Registered before leaving for settings so that a change to the setting triggers the
		// re-check on return; descendant URIs are not observed.
		app.getContentResolver().registerContentObserver(uri, false,
				contentObserver);

		Intent intent = new Intent(action);
		startActivity(intent);
	}

	private void recheckInstallPermission() {
		// Unregistering first means each settings visit leads to at most one re-check.
		app.getContentResolver().unregisterContentObserver(contentObserver);
		if (isUnknownSourcesDisabled()) {
			showInstallDialog();
		} else {
			canFinish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent returnIntent) {
		super.onActivityResult(requestCode, resultCode, returnIntent);
		boolean isImmediateActivityResult = isImmediateResult();
		Logger3.info(TAG, "Activity Result received with requestCode: "
				+ requestCode + " resultCode: " + resultCode
				+ " isQuickResult: "
				+ isImmediateActivityResult);
		// requestCode indicates who is calling us
		switch (requestCode) {
		case 1:
			// With a catalog server id the router receives the result; without one the file is
			// cleaned up here.
			if (!TextUtils.isEmpty(appCatalogServerId)) {
				AppCatalogRouter.getInstance().sendInstallationResult(apkPath,
						appPackageName, appCatalogServerId,
						isImmediateActivityResult);
			} else {
				removeApkFile(apkPath, appPackageName,
						isImmediateActivityResult);
			}
			finish();
			break;
		}
	}

	private boolean isImmediateResult() {
		boolean isImmediateResult = false;

		// Example: a result 800 ms after launch counts as immediate, as does exactly 1000 ms; a
		// result after 1500 ms does not.
		if (System.currentTimeMillis() - this.installStartTime <= 1000L) {
			Logger3.info(TAG,
					"Immediate Result received. Should not remove apk.");
			isImmediateResult = true;
		}

		return isImmediateResult;
	}

	/**
	 * verifies whether unknown source installation is disabled.
	 * 
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private boolean isUnknownSourcesDisabled() {
		boolean isUnknownSourcesDisabled = false;

		try {
			int isEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.Global
					.getInt(ControlApplication.getInstance()
							.getContentResolver(),
							Settings.Global.INSTALL_NON_MARKET_APPS)
					: Settings.Secure
							.getInt(ControlApplication.getInstance()
									.getContentResolver(),
									Settings.Secure.INSTALL_NON_MARKET_APPS);
			// Any value other than 1 counts as disabled. A missing setting leaves false, so the
			// install goes ahead.
			isUnknownSourcesDisabled = (isEnabled != 1);

		} catch (Settings.SettingNotFoundException e) {
			// no op as default value is false,(in case of exception we don't
			// know about unknown source setting, so don't disable any setting)
		}

		return isUnknownSourcesDisabled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Handler mainHandler = new Handler(app.getMainLooper());
		// The observer receives this activity and a handler on the application's main looper.
		contentObserver = new UnknownSourcesObserver2(this, mainHandler);
		apkPath = getIntent().getStringExtra(
				"APK_PATH");
		appCatalogServerId = getIntent().getStringExtra(
				"APP_CATALOG_SERVER_ID");
		appPackageName = getIntent().getStringExtra(
				"APP_PACKAGE_NAME");
		TextView txt_header = (TextView) findViewById(ViewIds3.txt_header);
		if (txt_header != null) {
			txt_header.setVisibility(View.GONE);
		}
		Logger3.info(TAG, "Following app need to be prompted to Install: ",
				apkPath);
		if (isUnknownSourcesDisabled()) {
			showInstallDialog();
		} else {
			Logger3.debug(TAG, "Install Prompt will be shown.");
			canFinish();
		}
	}

	@Override
	protected void onDestroy() {
		// Also unregistered here in case the setting never changed while the observer was
		// registered.
		app.getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroy();
	}

	private void removeApkFile(String sourceFileLocation,
			String packageName, boolean QuickResult) {
		// a quick result means the installer did not run, so the file is kept
		if (!TextUtils.isEmpty(sourceFileLocation) && !QuickResult) {
			// The file is deleted only when the package is not installed afterwards; otherwise it
			// is left in place.
			if (!MaaS360AppUtils.isPackageInstalled(app,
					packageName)) {
				Logger3.info(TAG, "Removing file ", sourceFileLocation);
				File sourceFile = new File(sourceFileLocation);
				if (sourceFile.exists()) {
					sourceFile.delete();
				}
			} else {
				Logger3.info(TAG,
						"Package Added Intent will take care of Removing the File ",
						sourceFileLocation);
			}
		}
	}

	private void showInstallDialog() {
		// A new transaction is used for each call, so every call shows another dialog instance
		// tagged "MyDialog".
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Create and show the dialog.
		DialogFragment newFragment = new UnknownSourcesDialog();
		Bundle args = new Bundle();
		args.putInt("NUM", 2);
		newFragment.setArguments(args);
		newFragment.show(ft, "MyDialog");
	}
}
