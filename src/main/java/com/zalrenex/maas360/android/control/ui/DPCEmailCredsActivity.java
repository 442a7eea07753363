/*
 * Fills an email-credentials form from the ActiveSync settings in the primary device state's
 * Android-for-Work policy, then saves the entered password and hands off email setup to a
 * background service. handleIntent prefills and locks the username and domain, so the user can
 * only supply a password, and drops the password entirely for certificate authentication.
 * canFinish stores a non-empty password under a fixed preference key and notifies the control
 * service. It then calls onAcceptSecondary, which starts the configureEmail action on whichever
 * handler matches the enrollment state, hides the keyboard and closes the screen.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCAvengerSecureDBIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCNativeSecureDBIntentHandler;

import unnamed.AuthType;
import unnamed.CorporatePolicy;
import unnamed.EmailConfigActivity;
import unnamed.EnrollmentHelper;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.DevicePolicies;
import unnamed.PreferenceStore2;
import unnamed.SecureEmailAccount;
import unnamed.StringResources4;
import unnamed.ViewIds3;

/**
 * Class implements email configuration activity for MaaS360 AndroidForWork.
 * 
 *
 */
public class DPCEmailCredsActivity extends EmailConfigActivity {

	private static final String TAG25 = DPCEmailCredsActivity.class
			.getSimpleName();

	@Override
	protected void handleIntent(Intent intent) {
		
		setHeaderBarText(getString(StringResources4.configure_generic_email));
		setHeaderText(getString(StringResources4.header_text_configure_secure_email_credentials));
		
		DevicePolicies deviceRegistry = ControlApplication.getInstance()
				.getDeviceRegistry().getPrimaryState();
		// Each of the three lookups stops at the first null, after the headers are already set, so
		// the form is left without prefilled values.
		if (deviceRegistry == null) {
			Logger3
					.info(TAG25,
							"Device policies are null, not able to configure mail");
			return;
		}
		CorporatePolicy dpcPolicy = deviceRegistry.getAndroidWorkPolicy();
		if (dpcPolicy == null) {
			Logger3.info(TAG25,
					"DPC policy is null, not able to configure mail");
			return;
		}

		SecureEmailAccount activeSyncConfiguration = dpcPolicy
				.getActiveSyncConfig();
		if (activeSyncConfiguration == null) {
			Logger3
					.info(TAG25,
							"ActiveSyncConfiguration is null, not able to configure mail");
			return;
		}

		// The email address fills the username field and the domain name fills the domain field.
		String emailAccount = activeSyncConfiguration.domainName;
		String emailAddress = activeSyncConfiguration.emailAddress;

		usernameField.setText(emailAddress);
		domainField.setText(emailAccount);

		// Both fields are disabled because their values come from policy; only the password
		// remains editable.
		usernameField.setEnabled(false);
		domainField.setEnabled(false);
		
		// Certificate authentication needs no password, so the field and its show-password
		// checkbox are hidden and passwordRequired is cleared.
		if (AuthType.ID_CERTIFICATE.equals(activeSyncConfiguration.authType)){
			setHeaderText(getString(StringResources4.confirm_corporate_credentials));
			passwordField.setVisibility(View.GONE);
			passwordRequired = false;
			((LinearLayout) findViewById(ViewIds3.chk_box_show_password_holder))
					.setVisibility(View.GONE);
		} else{
			passwordField.setEnabled(true);
		}
		// A policy with no domain, whether null or empty, hides the domain field rather than
		// showing it blank.
		if (TextUtils.isEmpty(domainField.getText())) {
			domainField.setVisibility(View.GONE);
		}
	}

	@Override
	protected void canFinish() {
		ControlApplication controlApplication = (ControlApplication) getApplication();
		PreferenceStore2 preferenceStore = controlApplication
				.getAccountService().getPreferenceStore();

		String password = passwordField.getText().toString();

		// An empty password is not written, so any value stored earlier under this key is kept.
		if (!TextUtils.isEmpty(password)) {
			preferenceStore.updateString("dpc.activesync.emailPassword",
					password);
		}
		// The password is stored before the control service is notified.
		controlApplication.getControlService()
				.onEmailCredentialsSaved();
		onAcceptSecondary();
		finish();
	}

	@Override
	protected void onAcceptSecondary() {

		// A pending enrollment uses the native handler and a completed app setup uses the other
		// one. If neither holds, no intent is sent, but the keyboard is still hidden and the
		// screen finished.
		if (EnrollmentHelper.isEnrollmentPending()) {
			Intent intentSaveCE = new Intent(getApplicationContext(),
					DPCNativeSecureDBIntentHandler.class);
			intentSaveCE
					.setAction("com.zalrenex.maas360.android.dpc.configureEmail");
			IntentLauncher.startServiceSafely(getApplicationContext(),
					intentSaveCE);
		} else if(EnrollmentHelper.isAppSetupDone()) {
			Intent intentSaveCE = new Intent(getApplicationContext(),
					DPCAvengerSecureDBIntentHandler.class);
			intentSaveCE
					.setAction("com.zalrenex.maas360.android.dpc.configureEmail");
			IntentLauncher.startServiceSafely(getApplicationContext(),
					intentSaveCE);
		}
		// Without a focused view there is no window token, so the keyboard is left as is.
		View focusedView = getCurrentFocus();
		if (focusedView != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focusedView.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		finish();
	}
}
