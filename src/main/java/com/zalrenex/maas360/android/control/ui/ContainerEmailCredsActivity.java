/*
 * Shows a credentials screen for a container email account and saves what the user enters.
 * handleIntent fills the username and domain from the primary policy state and locks them. If the
 * container is locked or inactive, it blocks setup with a dialog instead. canFinish writes the
 * domain, password and username into the account preference store, then calls onAcceptSecondary.
 * That call turns on auto-retry in the device registry, hides the soft keyboard and closes the
 * screen.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.DeviceUtils;
import unnamed.EmailConfigActivity;
import unnamed.KnoxContainerState;
import unnamed.KnoxEmailPolicy;
import unnamed.Logger3;
import unnamed.PolicyUiController;
import unnamed.DevicePolicies;
import unnamed.PreferenceStore2;
import unnamed.StringResources;

public class ContainerEmailCredsActivity extends EmailConfigActivity {

	final static String TAG = DeviceUtils.getSimpleClassName(ContainerEmailCredsActivity.class);

	@Override
	protected void handleIntent(Intent intent) {

		setHeaderBarText(getString(StringResources.configure_generic_email));
		setHeaderText(getString(StringResources.header_text_configure_secure_email_credentials));

		ControlApplication application = ControlApplication.getInstance();
		DevicePolicies policySet = null;
		KnoxEmailPolicy knoxEmailPolicy;
		String username = null;
		String domain = null;

		// With no primary state the username and domain fields stay empty and editable, so the
		// user must type them.
		policySet = application.getDeviceRegistry().getPrimaryState();
		if (policySet != null) {
			knoxEmailPolicy = policySet.getKnoxActiveSyncPolicy();
			username = knoxEmailPolicy.account.username;
			domain = knoxEmailPolicy.account.domain;
			usernameField.setText(username);
			domainField.setText(domain);
			usernameField.setEnabled(false);
			domainField.setEnabled(false);
		}

		// The domain field is hidden whenever it ends up empty, whether the policy gave no domain
		// or there was no policy state at all.
		if (TextUtils.isEmpty(domainField.getText())) {
			domainField.setVisibility(View.GONE);
		}


		KnoxContainerState containerState = application.getDeviceProfile();
		// A locked container gets a dialog with only OK, which closes the screen without saving
		// anything.
		if (KnoxContainerState.CONTAINER_LOCKED.equals(containerState)) {
			Logger3.debug(TAG, "Container is locked, so not configuring account");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringResources.knox_container);
			builder.setMessage(StringResources.knox_container_locked);
			builder.setPositiveButton(getString(StringResources.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			// Making the dialog non-cancelable stops the back key from dismissing it, so the user
			// must press one of its buttons.
			alert.setCancelable(false);
		} else if (KnoxContainerState.CONTAINER_INACTIVE.equals(containerState)) {
			Logger3.debug(TAG, "Container is not active, so not configuring account");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringResources.knox_container);
			builder.setMessage(StringResources.knox_exchange_account_configure_error);
			builder.setPositiveButton(getString(StringResources.continue_text), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						Intent intentActivate = ControlApplication.getInstance().getPackageManager()
								.getLaunchIntentForPackage("com.sec.knox.app.container");
						// The launch intent is null when the container package has no launchable
						// activity, and then only finish runs.
						if (intentActivate != null) {
							ContainerEmailCredsActivity.this.application.startActivity(intentActivate);
						}
						finish();
					} catch (Exception e) {
						// If starting the app throws, finish is skipped and the dialog has already
						// closed, so the user stays on this screen.
						Logger3.warn(TAG, e, "Unable to start Knox app : ");
					}

				}
			});
			builder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss(); 
					finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			alert.setCancelable(false);
		}
	}

	@Override
	protected void canFinish() {
		PreferenceStore2 accountService = ((ControlApplication) getApplication()).getAccountService().getPreferenceStore();
		String activeSyncPassword = passwordField.getText().toString();
		String domain = domainField.getText().toString().trim();
		String username = usernameField.getText().toString().trim();

		// The domain is always written, even when empty. Password and username are written only
		// when non-empty, so a blank field keeps the stored value. The password is not trimmed,
		// unlike the other two fields.
		accountService.updateString("knox.activeSync.CONTAINER_EMAIL_DOMAIN", domain);

		if (!TextUtils.isEmpty(activeSyncPassword)) {
			accountService.updateString("knox.activeSync.CONTAINER_EMAIL_PASSWORD", activeSyncPassword);
		}

		if (!TextUtils.isEmpty(username)) {
			accountService.updateString("knox.activeSync.CONTAINER_EMAIL_USERNAME", username);
		}
		// onAcceptSecondary already finishes when the registry exists; this finish also covers the
		// case where it is null.
		onAcceptSecondary();
		finish();
	}

	@Override
	protected void onAcceptSecondary() {
		PolicyUiController controller = ControlApplication.getInstance().getDeviceRegistry();
		// With no registry, auto-retry is not set and the keyboard stays open.
		if (controller != null) {
			controller.setAutoRetry(true);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
		}
	}

}
