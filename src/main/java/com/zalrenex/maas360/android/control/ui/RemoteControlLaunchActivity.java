/*
 * Hands a remote-control session off to a separately installed helper app, or helps the user
 * install it. onCreate reads the helper package name from the account preference store and wires
 * the continue and cancel buttons to listeners defined in companion classes. Every onResume checks
 * whether that package is installed. If it is, an intent carrying the stored server URL,
 * SessionId, CSN and BILLING_ID is sent to the helper and the activity finishes. Otherwise the
 * install prompt is shown, and the install path runs through the app catalog, an on-prem download
 * service or the Play Store.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;

import unnamed.AppCatalogRouter;
import unnamed.AppInfo;
import unnamed.BoolResourceIds;
import unnamed.DeviceStatus;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.NotificationHelper;
import unnamed.DevicePolicies;
import unnamed.PreferenceStore2;
import unnamed.SessionCancelTask;
import unnamed.StringResources4;
import unnamed.ViewIds3;

public class RemoteControlLaunchActivity extends Activity {
	/**
	 * Intent parameter to indicate request for Control or ViewOnly. Default is
	 * ViewOnly
	 */
	public static final String IS_REQUEST_FOR_CONTROL = "remoteControl";
	
	private static final String TAG = RemoteControlLaunchActivity.class.getSimpleName();
	private static final ControlApplication application = ControlApplication.getInstance();
	private final String samsungLaunchAction = "com.zalrenex.maas360.android.samsungRemoteControl.LAUNCH";
	private final String launchAction = "com.zalrenex.maas360.android.remoteControl.LAUNCH";
	private Button continueButton;
	private Button cancelButton;
	private boolean isRequestForControl;
	private TextView installAppView;
	/**
	 * Empty until onCreate fills it. Every launch, install and market intent in this class uses
	 * it.
	 */
	private String remoteControlPackage = "" ;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.remote_control_launch_activity);

		continueButton = (Button) findViewById(ViewIds3.continue_session_button);
		cancelButton = (Button) findViewById(ViewIds3.cancel_session_button);
		installAppView = (TextView) findViewById(ViewIds3.install_app_view);

		// A missing extra yields false, so the request is treated as view-only.
		isRequestForControl = getIntent().getBooleanExtra(IS_REQUEST_FOR_CONTROL, false);
		
		//get the remote control app package
		PreferenceStore2 preferenceStore = application.getAccountService()
				.getPreferenceStore();
		remoteControlPackage = preferenceStore.getString("RemoteControlPackage");

		// TextUtils.isEmpty is true for both null and "", so either case falls back to the legacy
		// package name.
		if (TextUtils.isEmpty(remoteControlPackage)) {
			remoteControlPackage = "com.zalrenex.maas360.android.samsungRemoteControl";
		}
		
		continueButton.setOnClickListener(new RemoteControlLaunchActivity$1(this));
		cancelButton.setOnClickListener(new RemoteControlLaunchActivity$2(this));
	}

	/**
	 * Passes the manager, tag "MDM" and id 9876 to NotificationHelper.cancel. It is called after a
	 * launch and when the Play Store cannot be opened.
	 */
	final void showNotification() {
		NotificationManager manager = (NotificationManager) getSystemService("notification");
		NotificationHelper.cancel(manager,
				"MDM",
				9876);
	}
	
	/**
	 * Picks one of three install routes. If the catalog knows the package, the app-detail screen
	 * opens. If not, on-prem builds request a download service, and all others open the Play
	 * Store.
	 */
	final void startRemoteControlApp() {
		ControlApplication context = ControlApplication.getInstance();
		
		AppInfo mdm360AppInfo = AppCatalogRouter.getInstance().getMediaByIdentifier(remoteControlPackage);	
		if(mdm360AppInfo != null){
			// Only the catalog server id is used, and it becomes the intent_app_id that
			// DelegatorActivity navigates to.
			String [] packageNames = {mdm360AppInfo.getServerId()};
			Bundle b = new Bundle();
    		b.putString("container_key", "container_apps");
    		b.putBoolean("NAVIGATE_TO_APP_DETAIL", true);
    		b.putString("intent_app_id", packageNames[0]);
			
    		Intent directIntent = new Intent(context, DelegatorActivity.class);
    		directIntent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
    		directIntent.putExtra("EXTRA_FRAGMENT_BUNDLE", b);
    		startActivity(directIntent);
		} else {
			// The isOnPremCustomer bool resource decides between the download service and the Play
			// Store.
			if(context.getResources().getBoolean(BoolResourceIds.isOnPremCustomer)){
				Intent downloadAppIntent = new Intent(context, ActionIntentHandler.class);
				downloadAppIntent.setAction("DOWNLOAD_CDN_SB_APP_INTENT");
				downloadAppIntent.putExtra("appPackageName", remoteControlPackage);
				downloadAppIntent.putExtra("appDisplayName", "Remote Control");
				context.startService(downloadAppIntent);
				return;
			} else {
				openPlayStore();
			}
		}
	}

	private void openPlayStore() {
		// startActivity throws ActivityNotFoundException when nothing handles the market: URI. The
		// catch then shows the error dialog and cancels the notification.
		try {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + this.remoteControlPackage));
			startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			Logger3.info(TAG, new String[] { "Play store unavailable" });
			showMarketDisabledDialog();
			showNotification();
		}
	}

	/**
	 * Treats a NameNotFoundException from requirePackageInfo as "not installed". Any other outcome
	 * counts as installed.
	 */
	private boolean isRemoteControlInstalled() {
		try {
			ControlApplication.getInstance().getAccountProvider().requirePackageInfo(this.remoteControlPackage);
		} catch (PackageManager.NameNotFoundException nameNotFoundException) {
			return false;
		}
		return true;
	}

	/**
	 * Reads the same four preference values the launch intent uses. They are passed to
	 * SessionCancelTask in the order billing id, CSN, session id, server URL, and the task
	 * receives them positionally, so this order matters.
	 */
	final void reportInstallCancelled() {
		Logger3.info(TAG, new String[] { "User cancelled remote control app install" });
		PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
		String remoteControlURL = preferenceStore
				.getString("RemoteControlServerUrl");
		String accessToken = preferenceStore.getString("SessionId");
		String csn = preferenceStore.getString("CSN");
		String billingId = preferenceStore.getString("BILLING_ID");
		Logger3.debug(TAG, new String[] { "User cancelled remote control app install URL: "
				+ remoteControlURL });
		SessionCancelTask sessionCancelTask = new SessionCancelTask();
		String[] params = { billingId, csn, accessToken, remoteControlURL };
		sessionCancelTask.execute(params);
	}

	private void showMarketDisabledDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(StringResources4.error);
		dialog.setMessage(getString(StringResources4.market_disabled));
		// Not cancelable, so the user can only leave through the OK button, whose listener is
		// given this dialog.
		dialog.setCancelable(false);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringResources4.ok),
				new RemoteControlLaunchActivity$3(this, dialog));
		dialog.show();
	}

	/**
	 * doNotPrompt stays false unless both the primary policy state and its device-admin policy are
	 * present.
	 */
	private void launchRemoteControlIntent() {
		boolean doNotPrompt = false;
		DevicePolicies policySet = application.getDeviceRegistry().getPrimaryState();
		DeviceStatus deviceAdminPolicy;
		if (policySet != null) {
			deviceAdminPolicy = policySet.getDeviceAdminPolicy();
		} else {
			deviceAdminPolicy = null;
		}
		if (deviceAdminPolicy != null) {
			doNotPrompt = deviceAdminPolicy.doNotPromptUserForRemoteControl;
		}
        Intent newIntent = new Intent();
        PreferenceStore2 preferenceStore = application.getAccountService()
				.getPreferenceStore();
        newIntent.putExtra("rdcServerUrl", preferenceStore
				.getString("RemoteControlServerUrl"));
        newIntent.putExtra("temporaryAccessToken",
        		preferenceStore.getString("SessionId"));
        newIntent.putExtra("deviceCsn",
        		preferenceStore
				.getString("CSN"));
        newIntent.putExtra("corporationId",
        		preferenceStore.getString(
        				"BILLING_ID"));
        newIntent.putExtra("doNotPromptUserForRC", doNotPrompt);
		// The legacy package gets an implicit activity intent with the Samsung action. Any other
		// package gets an explicit broadcast to its StartRCIntentReceiver. That broadcast uses the
		// Samsung action for control and the generic launch action for view-only, so the action is
		// what tells the receiver which mode was asked for.
		if (remoteControlPackage.equals("com.zalrenex.maas360.android.samsungRemoteControl")) {
			Logger3.info(TAG, new String[] { "Launching legacy remote control app" });
			newIntent.setAction(samsungLaunchAction);
			startActivity(newIntent);
		} else {
			if (isRequestForControl) {
				Logger3.info(TAG, new String[] { "Launching new remote control app for control" });
				newIntent.setAction(samsungLaunchAction);
				ComponentName component = new ComponentName(remoteControlPackage,
						"com.zalrenex.remotecontrol.receivers.StartRCIntentReceiver");
				newIntent.setComponent(component);
				sendBroadcast(newIntent);
			} else {
				Logger3.info(TAG, new String[] { "Launching new remote control app for viewing" });
				newIntent.setAction(launchAction);
				ComponentName component = new ComponentName(remoteControlPackage,
						"com.zalrenex.remotecontrol.receivers.StartRCIntentReceiver");
				newIntent.setComponent(component);
				sendBroadcast(newIntent);
			}
		}
		// Runs on every branch: the notification is cancelled and the activity closes once the
		// helper has been asked to start.
		showNotification();
		finish();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// This check runs on each resume, not only in onCreate. Coming back from the catalog,
		// download or Play Store flow therefore launches the helper as soon as it is installed.
		if (isRemoteControlInstalled()) {
			// launching remote control view or control intent
			launchRemoteControlIntent();
			finish();
		} else {
			installAppView.setVisibility(View.VISIBLE);
		}
	}
}
