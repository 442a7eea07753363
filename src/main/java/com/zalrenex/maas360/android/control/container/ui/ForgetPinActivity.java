/*
 * Runs the screen for resetting the container PIN or passcode: it hosts a ForgetPinFragment whose
 * submitPassword the enter button triggers, and it offers an underlined forgot-password link.
 * After the user confirms, the link creates a reset ticket and subscribes this activity to that
 * ticket's events. The ticket's progress and result are shown through a progress dialog and
 * toasts. The shared authState, which holds the pending-confirmation flag and the outstanding
 * ticket, is saved and restored with the instance state, so a dialog or subscription resumes after
 * recreation. Back either returns to the caller or reopens the authentication screen, forwarding
 * the target intent.
 */
package com.zalrenex.maas360.android.control.container.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.device.ResetPassword;

import unnamed.ComponentFactory;
import unnamed.ContainerAuthManager;
import unnamed.ContainerContext;
import unnamed.ContainerItem;
import unnamed.ContainerPrefKeys;
import unnamed.EnrollmentHelper;
import unnamed.ForgetPinFragment;
import unnamed.LaunchMode;
import unnamed.Logger3;
import unnamed.PasscodeType;
import unnamed.PinChangeState;
import unnamed.StringResources;
import unnamed.TicketResult;
import unnamed.TicketStatus;
import unnamed.ViewIds2;
import unnamed.LayoutResources3;

public class ForgetPinActivity extends Activity implements View.OnClickListener {

	private static final String TAG = ForgetPinActivity.class.getSimpleName();
	/**
	 * Static, so every instance shares it; starts as opaque white and is overwritten in each
	 * onCreate with the branded launcher font color.
	 */
	private static int textColor = Color.argb(255, 255, 255, 255);
	private Button enterButton;
	private Button backButton;
	private RelativeLayout authPanel;
	private TextView forgotPasswordText;
	/**
	 * Taken from the SHOW_LOCAL_USER_UI extra, defaulting to true; it is passed to the fragment
	 * and decides whether the forgot-password link is shown.
	 */
	private boolean showLocalUserUi;
	/** Intent that should launch after successful authentication */
	private Intent targetIntent;
	/** Mode in which the target intent is launched */
	private LaunchMode launchMode;
	/**
	 * Set when the activity is launched from the settings; back then returns
	 * to the caller
	 */
	private String launchedFromSetting;
	private ForgetPinFragment contentFragment = null;
	/**
	 * Every lifecycle callback below reads this; it carries forgotPasswordRequest and the reset
	 * ticket across recreation.
	 */
	PinChangeState authState = null;
	/**
	 * Created lazily by showProgress and then reused; dismissProgress only hides it.
	 */
	private ProgressDialog progressDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EnrollmentHelper.enableSecureWindow(this);
		// Restored first so that the later onResume can reopen the confirmation dialog or
		// resubscribe to a ticket saved before recreation.
		authState = PinChangeState.restoreState(savedInstanceState);
		setContentView(LayoutResources3.activity_forgot_pin);
		// Looking the fragment up by tag reuses the one the FragmentManager re-added after
		// recreation, so a second copy is only added when none exists.
		contentFragment = (ForgetPinFragment) getFragmentManager()
				.findFragmentByTag("contentFragment");
		authPanel = (RelativeLayout) findViewById(ViewIds2.acitvity_auth_panel);
		ContainerItem.applyLauncherBackground(authPanel);
		// Every text color set later in onCreate and onPostResume uses this value.
		textColor = EnrollmentHelper.parseFontColor(
				ContainerItem.getLauncherBackgroundType(
						"brandedAndroidLauncherFontColor"));

	
		showLocalUserUi = getIntent().getBooleanExtra("SHOW_LOCAL_USER_UI",
				true);

		if (contentFragment == null) {
			contentFragment = new ForgetPinFragment();
			Bundle args = new Bundle();
			args.putBoolean("SHOW_LOCAL_USER_UI", showLocalUserUi);
			contentFragment.setArguments(args);
			getFragmentManager()
					.beginTransaction()
					.replace(ViewIds2.activity_forgot_pin_content_frame,
							contentFragment, "contentFragment").commit();
		}

		enterButton = (Button) findViewById(ViewIds2.activity_forgot_pin_button_enter);
		enterButton.setTextColor(textColor);

		backButton = (Button) findViewById(ViewIds2.activity_forgot_pin_button_back);
		backButton.setTextColor(textColor);
		// getExtras returns null when the activity was started without extras, and targetIntent
		// and launchedFromSetting then stay null.
		if (getIntent().getExtras() != null) {
			targetIntent = (Intent) getIntent().getExtras().get("targetIntent");
			launchedFromSetting = getIntent().getStringExtra(
					"LAUNCHED_FROM_SETTING");
		}
		launchMode = LaunchMode.ACTIVITY;
		// valueOf throws IllegalArgumentException if the extra is not the exact name of a
		// LaunchMode constant.
		String m = getIntent().getStringExtra("targetLaunchMode");
		if (m != null)
			launchMode = LaunchMode.valueOf(m);

		setButtonListeners();
		// The stored passcode encoding decides the label: NUM_FOUR_DIGIT or NUM_ANY_LENGTH gives
		// the PIN wording, and any other type gives the passcode wording.
		PasscodeType passcodeType = ContainerContext.getInstance()
				.getStatusHandler().getEncryptionSettings()
				.getPasscodeType(ContainerContext
						.getInstance()
						.getAuthHandler()
						.getString(ContainerPrefKeys.passcodeMetaEncoding));
		if (passcodeType == PasscodeType.NUM_FOUR_DIGIT
				|| passcodeType == PasscodeType.NUM_ANY_LENGTH) {
			enterButton.setText(StringResources.reset_pin);
		} else {
			enterButton.setText(StringResources.reset_passcode);
		}

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// This runs on every resume, so the color, the click listener and the visibility are
		// reapplied each time.
		forgotPasswordText = (TextView) findViewById(ViewIds2.forgot_password_txt);
		forgotPasswordText.setTextColor(textColor);
		if (showLocalUserUi) {
			// Wrapping the message in u tags makes Html.fromHtml render it underlined.
			String abc = "<u>"
					+ getString(StringResources.forgot_password_ui_message)
					+ "</u>";
			forgotPasswordText.setText(Html.fromHtml(abc));
			forgotPasswordText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Set before the dialog opens, so if the activity is recreated while the
					// dialog is up, the saved flag makes checkPendingReset show it again.
					authState.forgotPasswordRequest = true;
					showConfirmDialog();

				}
			});
		} else {
			forgotPasswordText.setVisibility(View.INVISIBLE);
		}
	}

	protected void showConfirmDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				ForgetPinActivity.this);
		alert.setMessage(getResources().getString(
				StringResources.forgot_password_confirm_message));
		alert.setTitle(getResources().getString(
				StringResources.forgot_password_confirm));
		alert.setPositiveButton(StringResources.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// The flag is cleared on both buttons so the dialog is not reopened on the
						// next resume; only OK goes on to request the reset.
						authState.forgotPasswordRequest = false;
						requestPasswordReset();
					}
				});
		alert.setNegativeButton(StringResources.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						authState.forgotPasswordRequest = false;
					}
				});
		// Not cancelable, so the dialog can only close through a button, and each button clears
		// the flag.
		alert.setCancelable(false);
		alert.create().show();

	}

	@Override
	protected void onPause() {
		// Events stop reaching the paused activity; checkPendingReset subscribes again on resume
		// if the ticket has no stored result yet.
		if (authState.ticket != null) {
			ContainerContext.getInstance().getReportHandler().getTicketEventManager()
					.unsubscribe(authState.ticket, this);
		}
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		checkPendingReset();

	}

	/**
	 * A pending confirmation takes precedence over a ticket. For a ticket, the code resubscribes
	 * and shows progress only when the result store has no result yet; if a result already exists,
	 * nothing happens and the ticket stays set.
	 */
	private void checkPendingReset() {
		if (authState.forgotPasswordRequest) {
			showConfirmDialog();
		} else if (authState.ticket != null) {
			ComponentFactory componentFactory = ContainerContext.getInstance()
					.getReportHandler();
			TicketResult ticketResult = (TicketResult) componentFactory
					.getTicketResultStore().getResult(authState.ticket);
			if (ticketResult == null) {
				componentFactory.getTicketEventManager().subscribe(authState.ticket, this);
				showProgress();
			}

		}

	}

	final void showProgress() {
		// The dialog is built only once; later calls only reshow it if it is hidden.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(ForgetPinActivity.this,
					getString(StringResources.processing),
					(getString(StringResources.please_wait)));
			progressDialog.setCancelable(true);
			// Cancelling abandons the reset: the activity unsubscribes and the ticket is cleared,
			// so a later resume neither resubscribes nor shows progress.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					if (authState.ticket != null) {
						ContainerContext.getInstance().getReportHandler()
								.getTicketEventManager()
								.unsubscribe(authState.ticket, ForgetPinActivity.this);
						
					}
					authState.ticket = null;

				}
			});
		} else if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/** Sets the listeners of the buttons. */
	private void setButtonListeners() {
		enterButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Gets the target Intent
	 * 
	 * @return An intent specifying the activity to be launch after
	 *         authentication is complete. If null, no target is set
	 */
	protected Intent getTargetIntent() {
		return targetIntent;
	}

	/**
	 * Returns the mode in which the target intent should be launched
	 * 
	 * @return The mode of the target intent
	 */
	protected LaunchMode getLaunchMode() {
		return launchMode;
	}

	/**
	 * Calls the corresponding function to handle the click of the buttons.
	 * 
	 * @param view
	 *            The button that was clicked.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The enter and back buttons share this listener and are told apart by view id; any other
		// id is ignored.
		if (id == ViewIds2.activity_forgot_pin_button_enter) {
			onEnterClicked();
		} else if (id == ViewIds2.activity_forgot_pin_button_back) {
			onBackPressed();
		}
	}

	/** Passes the click of the enter button on to the content fragment. */
	private void onEnterClicked() {
		contentFragment.submitPassword();
	}

	@Override
	public void onBackPressed() {
		// When launched from settings, the default back finishes to the caller. Otherwise the
		// authentication activity is started with the target intent and mode forwarded, and this
		// one is finished.
		if (launchedFromSetting != null) {
			super.onBackPressed();
		} else {
			Intent starter = new Intent(this,
					ContainerAuthenticationActivity.class);
			LaunchMode launchMode = getLaunchMode();
			if (launchMode != null) {
				starter.putExtra("targetIntent", getTargetIntent());
				starter.putExtra("targetLaunchMode", launchMode.toString());
			}
			startActivity(starter);
			finish();
		}
	}

	public void requestPasswordReset() {

		Logger3.debug(TAG, "clicked on forgot password");
		// Without a network connection, only a toast is shown and no ticket is created, so
		// authState.ticket keeps its earlier value.
		if (!EnrollmentHelper.hasActiveNetwork()) {
			Toast.makeText(this, StringResources.no_network_connectivity,
					Toast.LENGTH_LONG).show();
		} else {
			// The ticket is stored in authState before the subscription, so onPause, onResume and
			// the cancel handler can find it.
			authState.ticket = ContainerContext.getInstance()
					.getAuthHandler().createTicket();
			ComponentFactory factoryHandler = ContainerContext.getInstance()
					.getReportHandler();
			factoryHandler.getTicketEventManager()
					.subscribe(authState.ticket,
							this);
		}

	}

	/**
	 * UI work is posted with runOnUiThread so it runs on the main thread whichever thread delivers
	 * the event; statuses other than IN_PROGRESS and FINISHED are ignored.
	 */
	@SubscribeForTicketEvents
	public void subscribeForTicketEvent(final Ticket ticket,
			TicketStatus ticketStatus) {
		Logger3.debug(TAG, "forgotPasswordHandler: subscribeEventHandler");
		if (ticketStatus == TicketStatus.IN_PROGRESS) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgress();
				}
			});
		} else if (ticketStatus == TicketStatus.FINISHED) {
			TicketResult result = (TicketResult) ContainerContext.getInstance()
					.getReportHandler().getTicketResultStore().getResult(ticket);

			// A missing result and a result without a resource both lead to the failure toast in
			// the last branch.
			ResetPassword resourceStatus = result != null ? (ResetPassword) result
					.getResource() : null;
			if (resourceStatus != null) {
				if (resourceStatus.isResetPasswordSuccessful()) {
					Logger3.debug(TAG,
							"forgotPasswordHandler: password reset successful");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									ForgetPinActivity.this,
									StringResources.password_reset_succesful,
									Toast.LENGTH_LONG).show();
							dismissProgress();
							// Clearing the ticket after it finishes keeps checkPendingReset from
							// subscribing again on the next resume.
							authState.ticket = null;
						}
					});
				} else {
					Logger3.debug(TAG,
							"forgotPasswordHandler: password reset failed");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									ForgetPinActivity.this,
									StringResources.password_reset_failed,
									Toast.LENGTH_LONG).show();
							dismissProgress();
							authState.ticket = null;
						}
					});
				}
			} else {
				Logger3.debug(TAG,
						"forgotPasswordHandler: No result for ticket in TicketResultDatastore");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ForgetPinActivity.this,
								StringResources.password_reset_failed,
								Toast.LENGTH_LONG).show();
						dismissProgress();
						authState.ticket = null;
					}
				});
			}
		}
	}

	/**
	 * The dialog instance is kept, so showProgress can show it again later.
	 */
	protected void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The flag and the ticket are written to the bundle so the next onCreate can restore them.
		authState.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Before starting registration, this removes the failed-attempt count, clears the PIN,
	 * schedules temp-file cleanup with argument 1000L, resets the lockout and removes the stored
	 * passcode encoding. It then starts the registration activity with the target intent, its mode
	 * and DISABLE_SLIDER_CAPTCHA set to 1, and finishes this activity.
	 */
	public void navigateToRegister() {
		ContainerContext.getInstance().getAuthHandler()
		.remove(ContainerPrefKeys.failedAttempts);
		ContainerAuthManager.clearPin();
		ContainerAuthManager.scheduleTempFileCleanup(1000L);
		ContainerAuthManager.resetLockout();
		ContainerContext.getInstance().getAuthHandler()
		.remove(ContainerPrefKeys.passcodeMetaEncoding);
		Intent starter = new Intent(this, RegisterContainerAuthenticationActivity.class);
		LaunchMode launchMode = getLaunchMode();
		if (launchMode != null) {
			starter.putExtra("targetIntent", getTargetIntent());
			starter.putExtra("targetLaunchMode", launchMode.toString());
		}
		starter.putExtra("DISABLE_SLIDER_CAPTCHA", 1);
		startActivity(starter);
		finish();
	}

}
