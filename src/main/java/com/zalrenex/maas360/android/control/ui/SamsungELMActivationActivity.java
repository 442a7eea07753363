/*
 * Drives enterprise license activation from a progress screen. onCreate registers the handler as
 * the application's primary handler, so results posted there close the screen, then routes the
 * launching intent through canFinish; onNewIntent routes later intents the same way through
 * handleIntent. A prompt intent with a key leads to a warning or a re-sent prompt, a prompt
 * without a key just closes, and any other intent asks ElmIntentHandler to activate. The license
 * key sits in a static field shared with the static start method.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.services.intenthandlers.ElmIntentHandler;

import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.MessageDialogFragment;
import unnamed.StringResources4;
import unnamed.ViewIds3;

public class SamsungELMActivationActivity extends ControlBaseActivity {

	/**
	 * Created in the constructor, so it binds to the thread that builds the activity; it is
	 * registered with the application in onCreate and cleared in onDestroy.
	 */
	private final Handler handler;
	private static final String TAG = ElmIntentHandler.class.getSimpleName();
	/**
	 * Static, so it outlives the instance: start() sends whatever key the last prompt intent
	 * carried, or null if none has.
	 */
	private static String elmLicenseKey;

	public SamsungELMActivationActivity() {
		super();
		handler = new SamsungELMActivationActivity$1(this);
	}

	/**
	 * Sends the intent that prompts for the ELM license.
	 * @param context
	 */
	public static void start(Context context) {
		sendLicenseIntent(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addLayout(LayoutIds.device_registration_pending_layout);
		final TextView progressTextView = (TextView) findViewById(ViewIds3.txt_configure);
		progressTextView.setText(application
				.getString(StringResources4.validating_enterprise_license));
		application.setPrimaryHandler(handler);
		canFinish();
	}

	public void canFinish() {
		Intent elmActivationIntent = getIntent();
		if (elmActivationIntent == null) {
			Logger3.info(TAG, new String[] { "Intent is null, so skip starting service to activate ELM license" });
			finish();
		} else if ("elmActivation.PROMPT_ELM_LICENSE".equalsIgnoreCase(elmActivationIntent
				.getAction())) {
			elmLicenseKey = elmActivationIntent.getStringExtra("elmActivation.ELM_LICENSE_KEY");
			// A prompt with no key ends here; only a non-null key reaches the warning step.
			if (elmLicenseKey == null) {
				Logger3.info(TAG, new String[] { "ELM License key is null, so starting service to prompt ELM license" });

				finish();
			} else {
				showLicenseWarning();
			}
		} else {
			onAcceptSecondary();
		}
	}

	/**
	 * Same routing as canFinish, applied to an intent delivered to the running instance.
	 */
	public void handleIntent(Intent paramIntent) {
		if (paramIntent == null) {
			Logger3.info(TAG, new String[] { "Intent is null, so skip starting service to activate ELM license" });
			finish();
		} else if ("elmActivation.PROMPT_ELM_LICENSE".equalsIgnoreCase(paramIntent
				.getAction())) {
			elmLicenseKey = paramIntent.getStringExtra("elmActivation.ELM_LICENSE_KEY");
			if (elmLicenseKey == null) {
				Logger3.info(TAG, new String[] { "ELM License key is null, so starting service to prompt ELM license" });
				finish();
			} else {
				showLicenseWarning();
			}
		} else {
			onAcceptSecondary();
		}
	}

	private void onAcceptSecondary() {
		Intent activationIntent = new Intent(application, ElmIntentHandler.class);
		activationIntent.setAction("ACTIVATE_ELM");
		IntentLauncher.startServiceSafely(this, activationIntent);
	}

	// warns on the first and second agreement, otherwise prompts for the license directly
	private void showLicenseWarning() {
		// The dialog is made non-cancelable so it cannot be dismissed with back; e.g. a count of 2
		// shows elm_cancel_warn_two, while 0 or 3 goes straight to sendLicenseIntent.
		int count = DeviceUtils.getIntPreference("elmAgreementCount");
		if (count == 1 || count == 2) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			DialogFragment messageDialogFragment = new MessageDialogFragment();

			Bundle bundle = new Bundle();
			if (count == 1) {
				bundle.putString("message", getString(StringResources4.elm_cancel_warn_one));
			} else {
				bundle.putString("message", getString(StringResources4.elm_cancel_warn_two));
			}
			messageDialogFragment.setArguments(bundle);
			messageDialogFragment.setCancelable(false);
			messageDialogFragment.show(fragmentTransaction, "elmWarnDialog");
		} else {
			sendLicenseIntent(this);
		}
	}

	/**
	 * Static so that start() can call it without an instance; it reads the static key, so the
	 * extra may be null.
	 */
	private static void sendLicenseIntent(Context paramContext) {

		Intent activationIntent = new Intent(paramContext, ElmIntentHandler.class);
		activationIntent.setAction("elmActivation.PROMPT_ELM_LICENSE");
		activationIntent.putExtra("elmActivation.ELM_LICENSE_KEY", elmLicenseKey);
		IntentLauncher.startServiceSafely(paramContext, activationIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the primary handler so later messages no longer reach this destroyed activity.
		application.setPrimaryHandler(null);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	

}
