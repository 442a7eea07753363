/*
 * Collects the secure email password and contact-export choices on a form driven by the email
 * policy, stores them, and starts the email configuration service through
 * EmailClientsIntentHandler. The save button checks the input, then calls saveConfiguration, which
 * hands off to launchEmailConfiguration to start the service and show a progress dialog. The
 * outcome comes back as a local COMMAND_COMPLETE_INTENT broadcast. On success the activity
 * finishes. On failure handleConfigurationError picks a message, a password prompt, a certificate
 * dialog or a scheduled retry. progressDialog, activeDialog and configurationInProgress are shared
 * by all dialog paths, and the flag is saved across recreation.
 */
package com.zalrenex.maas360.android.control.ui;

import android.support.v7.app.AlertDialog;
import android.support.v4.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.EmailClientsIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.EmailConfigurationRetryHandler;

import unnamed.CredentialType2;
import unnamed.ContainerItem;
import unnamed.ClipboardGuardActivity;
import unnamed.ConsentMode;
import unnamed.ContainerContext;
import unnamed.ControlAction;
import unnamed.SettingsExtension;
import unnamed.EmailRetryConfiguration;
import unnamed.ViewIds3;
import unnamed.IntentLauncher;
import unnamed.KeyValueSerializer;
import unnamed.LayoutRes;
import unnamed.Logger3;
import unnamed.NotificationHelper;
import unnamed.PolicyUiController;
import unnamed.PreferenceStorage;
import unnamed.PreferenceStore2;
import unnamed.ProgressDialogFactory;
import unnamed.ResourceIds;
import unnamed.SecureEmailHelper;
import unnamed.StringRes;
import unnamed.DeviceUtils;
import unnamed.ThemeRes;

@SuppressLint("InlinedApi")
public class SecureEmailCredsNewActivity extends ClipboardGuardActivity {
	 /**
	  * Shown only when the policy has no email address; the save button rejects an empty value
	  * here.
	  */
	 TextView userNameView;
	 EditText passwordField;
	 /**
	  * Single progress dialog shared by every configuration path; a showing one is dismissed
	  * before a new one is created, and onDestroy dismisses it.
	  */
	 Dialog progressDialog;	
	 Button saveButton;
	 /**
	  * True while a configuration progress dialog is up; saved in onSaveInstanceState so a
	  * recreated activity can show the dialog again.
	  */
	 boolean configurationInProgress = false;
	 CheckBox exportGoogleCheck;
	 ImageView togglePasswordView;
	private TextView emailView;
	private CheckBox exportNativeCheck;
	private TextView certNoteView;
	private View advancedSettingsLayout ;
	/**
	 * Holds only the most recently created alert dialog, so that onDestroy can dismiss it.
	 */
	private Dialog activeDialog;	
	/**
	 * From the policy; when true, native contact export is saved as false whatever the checkbox
	 * shows.
	 */
	private boolean advancedSettingsHidden=false;
	/**
	 * Decides how certificate errors (codes 10 and 18) are handled in handleConfigurationError.
	 */
	private ConsentMode untrustedCertPolicy;
	/**
	 * Policy gate for Google export: it controls whether that checkbox is shown and whether its
	 * checked state is saved.
	 */
	boolean googleExportAllowed = true;
	/**
	 * Visibility state of the main password field; the prompt dialog keeps its own flag below, so
	 * the two toggles do not affect each other.
	 */
	boolean passwordVisible=false;
	boolean dialogPasswordVisible = false;
	
	static final String TAG = SecureEmailCredsNewActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		// Cancels the notification posted under tag "MDM" and id 33 before the form is shown.
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationHelper.cancel(notificationManager, "MDM", 33);
		
		ContainerContext context = ContainerContext.getInstance();
		// If email is already configured, the form is not built; the activity finishes and opens
		// SplashActivity instead.
		if(context.getStatusHandler().getEmailState().isConfigured()){
			Logger3.info(TAG, "Email is already configured, launching secure email creds activity, possibly this is launched from recents..finishing now");
			finish();
			startActivity(new Intent(this, SplashActivity.class));
		}
		else{
			// Any exception while building the form is logged and the activity finishes, so no
			// partly built screen is left open.
			try {
				setContentView(LayoutRes.configure_email_creds_layout_new);
				togglePasswordView = (ImageView) findViewById(ViewIds3.img_toggle_Password);
				togglePasswordView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap flips the flag, switches the field's input type and swaps the
						// eye icon to match.
						passwordVisible = !passwordVisible;
						setPasswordVisibility(passwordField, passwordVisible);
						togglePasswordView.setImageResource(passwordVisible?ResourceIds.hide_password : ResourceIds.show_password);					
					}
				});			
				
				passwordField = (EditText) findViewById(ViewIds3.txt_chage_password_field);				
				userNameView = (TextView) findViewById(ViewIds3.txt_user_name);
				emailView = (TextView) findViewById(ViewIds3.txt_email);
				certNoteView = (TextView) findViewById(ViewIds3.txt_cert_note_field);
				ControlApplication application = (ControlApplication)getApplication();
				PreferenceStorage prefStorage = application.getDataStore().getKeyValueStore();			
				final SettingsExtension emailPolicy = application.getProfileProvider().getEmailPolicy();
				// Exactly one of the email and user-name views is visible: the email when the
				// policy supplies an address, otherwise the user name.
				if(TextUtils.isEmpty(emailPolicy.getEmailAddress())){
					emailView.setVisibility(View.GONE);
					userNameView.setVisibility(View.VISIBLE);
				}else{
					userNameView.setVisibility(View.GONE);
					emailView.setVisibility(View.VISIBLE);					
				}
				String userName = emailPolicy.getUserName();

				// Both stored password entries are cleared up front. saveConfiguration writes them
				// again, and restoreSavedConfiguration (called last in onCreate) may re-store
				// "secure_email_password" from a retry configuration.
				prefStorage.removeString("secure_email_password");
				prefStorage.removeString("SEPFAD");
				
				untrustedCertPolicy = emailPolicy.getUntrustedCertPolicy();
	
				PreferenceStore2 prefFacility = application.getAccountService().getPreferenceStore();
				String upn = prefFacility.getString("policy.email.upn");				
				if (!TextUtils.isEmpty(userName) && upn != null && userName.contains("%upn%")) {
					userName = userName.replace("%upn%", upn);
				}
				emailView.setText(emailPolicy.getEmailAddress());
				userNameView.setText(userName);
				// The user name comes only from policy and cannot be edited here.
				userNameView.setEnabled(false);
				
				// An optional server-supplied message overrides the description text; a null or
				// empty value keeps the layout's default.
				String androidMailConfigPasswordSetMessage = ContainerItem.getLauncherBackgroundType("androidMailConfigPasswordSetMessage");
				if (androidMailConfigPasswordSetMessage != null && !androidMailConfigPasswordSetMessage.isEmpty()) {
					((TextView) findViewById(ViewIds3.txt_email_desc)).setText(androidMailConfigPasswordSetMessage);
				}
						
				
				advancedSettingsLayout = findViewById(ViewIds3.advance_settings_layout);				
				exportNativeCheck = (CheckBox) findViewById(ViewIds3.export_contacts_to_native);
				exportGoogleCheck = (CheckBox) findViewById(ViewIds3.export_contacts_to_google);
								
				advancedSettingsHidden = emailPolicy.isAdvancedSettingsHidden();
				googleExportAllowed = emailPolicy.isGoogleExportAllowed();
				
				// When advanced settings are visible, native export starts checked. Because
				// setChecked(true) runs before the listener is attached, the Google checkbox
				// visibility is set directly here from googleExportAllowed.
				if(advancedSettingsHidden){
					advancedSettingsLayout.setVisibility(View.GONE);
				}else{
					advancedSettingsLayout.setVisibility(View.VISIBLE);
					exportNativeCheck.setVisibility(View.VISIBLE);
					exportNativeCheck.setChecked(true);
					if(googleExportAllowed){
						exportGoogleCheck.setVisibility(View.VISIBLE);		
					}else{
						exportGoogleCheck.setVisibility(View.GONE);		
					}
				}
				exportNativeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// In the UI, Google export is offered only while native export is checked
						// and policy allows it; unchecking native also unchecks Google.
						if(isChecked && googleExportAllowed){
							exportGoogleCheck.setVisibility(View.VISIBLE);
						}
						else{
							exportGoogleCheck.setVisibility(View.GONE);
							exportGoogleCheck.setChecked(false);
						}
						
					}
				});
				exportGoogleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Only checking the box shows the warning; the warning's Cancel unchecks
						// it again, and that unchecking does nothing here.
						if(isChecked){
							showExportContactsWarning();
						}
					}
				});
				
				
				// For certificate-based email no password is needed, so the field and toggle are
				// hidden and an HTML note is shown instead.
				if (!requiresPassword()) {
					togglePasswordView.setVisibility(View.GONE);
					passwordField.setVisibility(View.GONE);
					certNoteView.setVisibility(View.VISIBLE);					
					certNoteView.setText(Html.fromHtml(getString(StringRes.cert_based_secure_email_config)));	

				}  else if (SecureEmailHelper.hasStoredCredentials() && SecureEmailHelper.isSecureEmailSetUp()) {
					// With stored credentials and secure email already set up, the field is
					// hidden; saveConfiguration then reads the stored password because the field
					// is GONE.
					togglePasswordView.setVisibility(View.GONE);
					passwordField.setVisibility(View.GONE);
				}
				
				
				
			
			saveButton = (Button) findViewById(ViewIds3.btn_save_password);
			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks run in this order and stop at the first failure: server address,
					// password (only when required and nothing is stored), user name, then
					// network.
					if(TextUtils.isEmpty(emailPolicy.getServerAddress())){
						showErrorDialog(StringRes.invalid_mail_configuration);
					} 
					else if (passwordField.getText().toString()
						.equals("")
						&& DeviceUtils.isNullOrEmpty("")
					&& requiresPassword()
					&& !SecureEmailHelper.hasStoredCredentials()) {						
						showErrorDialog(StringRes.enter_valid_password);
					}else if(userNameView.getText().toString().equals("")){
						showErrorDialog(StringRes.enter_valid_username);
					}
					
					 else if (!application.getStateStore().isNetworkAvailable()) {
						showErrorDialog(StringRes.connection_not_available);
					} else {
						saveConfiguration(passwordField);
					}
				}
			});		
		
				// Registered only on this path, so only a fully built form receives results;
				// onDestroy unregisters it.
				LocalBroadcastManager.getInstance(this).registerReceiver(commandCompleteReceiver, new IntentFilter("COMMAND_COMPLETE_INTENT"));
				
				if(savedInstanceState != null) {
					// Dialogs do not survive recreation, so a configuration that was running
					// before is shown again with a fresh progress dialog; the result still arrives
					// through the receiver.
					if(savedInstanceState.getBoolean("CONFIGURATION_IN_PROGRESS")) {
						String strTitle = getResources().getString(StringRes.configuring_mail);
						String strMessage = getResources().getString(StringRes.please_wait);						
						
						if(progressDialog!=null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						
						progressDialog = ProgressDialogFactory.createProgressDialog(this, strTitle, strMessage, false).create();
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
						configurationInProgress = true;
					}
				}
				// Runs last because it uses saveButton and passwordField, and it may start
				// configuration at once.
				restoreSavedConfiguration(prefStorage);
			} catch (Exception e) {
				Logger3.warn(TAG, e, "Exception occurred in SecureEmailCredsActivity.onCreate, aborting");
				finish();
			}
		}
	}
	
	/*
	 * Show warning message when user selects the checkbox for export to google.
	 * 
	 * */
	final void showExportContactsWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The themed builder is the one used for the dialog.
		builder = new AlertDialog.Builder(this, theme());
		builder.setTitle(StringRes.warning)
				.setMessage(StringRes.export_contacts_to_google_pop_up_message)
				.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel reverts the opt-in; OK leaves the Google checkbox checked.
						exportGoogleCheck.setChecked(false);
						dialog.dismiss();
					}
				});
		activeDialog = builder.create();
		// Tapping outside cancels the dialog, which the cancel listener treats the same as the
		// Cancel button.
		activeDialog.setCanceledOnTouchOutside(true);
		activeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				exportGoogleCheck.setChecked(false);
			}
		});
		activeDialog.show();

	}
	
	
	

	private void restoreSavedConfiguration(PreferenceStorage prefStorage) {
		// A retry configuration saved by scheduleEmailRetry means a previous attempt was denied.
		// Its getConfigName() value is treated as the password and fed back in, so setup resumes
		// without user input.
		Logger3.info(TAG, "Checking to see if there is any email configuration saved, so that we can proceed automatically");
		ControlApplication application = (ControlApplication) getApplication();
		PreferenceStore2 prefFacility = application.getAccountService().getPreferenceStore();
		  String serializedConfig =  prefFacility.getString("SecureEmail.RetryConfig");
		  if (TextUtils.isEmpty(serializedConfig)) {
			Logger3.info(TAG, "email retry configuration is not present, showing email screen");
		} else {
			KeyValueSerializer serializer = new KeyValueSerializer();
			EmailRetryConfiguration retryConfig = serializer.deserialize(
					serializedConfig, EmailRetryConfiguration.class);
			Logger3.info(TAG, "email retry configuration is present:"
					+ retryConfig, " retrying now");
			prefStorage.putString(
					"secure_email_password",
					retryConfig.getConfigName());
			// On devices that are not managed, the password is also copied into the DLP policy's
			// secureEmailConfig, the same as in saveConfiguration.
			if(!ContainerContext.getInstance().getStatusHandler().getEnrollmentInfo().isDeviceManaged())
				ControlApplication.instance.getDeviceRegistry().getPrimaryState().getDlpPolicy().secureEmailConfig.password = retryConfig.getConfigName();
			// Save is disabled while resuming; launchEmailConfiguration re-enables it at its end,
			// while showSetupFailedDialog leaves re-enabling to its edit button.
			saveButton.setEnabled(false);
			passwordField.setText(retryConfig.getConfigName());
			// If a background retry is already running, a new request is not started; a progress
			// dialog with an edit-details escape is shown instead.
			if(EmailConfigurationRetryHandler.isRetrying) {
				Logger3.info(TAG, "background validation is in progress");
				showSetupFailedDialog();
			} else {
				launchEmailConfiguration();
				Logger3.info(TAG, "background validation is not in progress");
			}
			
		}
	}
	
	
	/**
	 * Switches between visible-password and hidden-password text types. A null field is ignored,
	 * and the cursor is moved back to the end of the text after the type change.
	 */
	private void setPasswordVisibility(EditText editText, boolean visible){
		if(editText==null){
			return;
		}
		if(visible){
			editText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
		}else{
			editText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
		}					
		editText.setSelection(editText.getText().length());

	}

	/**
	 * Single-button information dialog used for every input check; it replaces the activeDialog
	 * reference.
	 */
	void showErrorDialog(int mesg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
		builder = new AlertDialog.Builder(this, theme());		
		builder.setTitle(getString(StringRes.information))
				.setMessage(mesg)
				.setPositiveButton(getString(StringRes.ok),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		activeDialog = builder.create();
		activeDialog.show();
		
	}

	private void saveConfiguration(EditText passwordField) {
		// The enabled state of the save button guards against double taps, since this is disabled
		// on entry and re-enabled only when launchEmailConfiguration completes.
		if(!saveButton.isEnabled()){
			Logger3.debug(TAG, "Configuration in progress. Ignoring dubious tap");
			return;
		}
		
		saveButton.setEnabled(false);
	
		ControlApplication application = (ControlApplication)getApplication();
		
		PreferenceStorage prefStorage = application.getDataStore().getKeyValueStore();
		
		String password;
		// The parameter shadows the field. When called from showPasswordPrompt, the visibility
		// check applies to the visible dialog input, so the typed text is used. The stored
		// password is used only for the hidden main field.
		if(SecureEmailHelper.hasStoredCredentials() && SecureEmailHelper.isSecureEmailSetUp() && passwordField.getVisibility() == View.GONE) {
			password = SecureEmailHelper.loadCredentials().getPassword();
		} else {
			password = passwordField.getText().toString();
		}
		
		// An empty password, such as in certificate-based setup, is not stored, and the
		// preferences cleared in onCreate stay empty.
		if (DeviceUtils.isNotEmpty(password)) {
			prefStorage.putString(
					"secure_email_password",
					password);
			prefStorage.putString("SEPFAD",password);
			if(!ContainerContext.getInstance().getStatusHandler().getEnrollmentInfo().isDeviceManaged())
				ControlApplication.instance.getDeviceRegistry().getPrimaryState().getDlpPolicy().secureEmailConfig.password = password;
		}
		boolean exportContactsToNative = false;
		boolean exportContactsToGoogle = false;
		// Example: advanced settings hidden, Google allowed but unchecked gives native false and
		// Google false. Google is saved true only if allowed and checked, whatever the native box
		// shows.
		if(!advancedSettingsHidden &&  exportNativeCheck.isChecked()){
			exportContactsToNative = true;
		}
		if(googleExportAllowed && exportGoogleCheck.isChecked()){
			exportContactsToGoogle = true;
		}
		
		PreferenceStore2 prefFacility = application.getAccountService().getPreferenceStore();		
		prefFacility.updateBoolean("user_export_contacts_to_native", exportContactsToNative);
		prefFacility.updateBoolean("user_export_contacts_to_google", exportContactsToGoogle);	
		// Battery saver and automatic attachment download are always switched on for this setup.
		prefFacility.updateBoolean("user_battery_saver", true);		
		prefFacility.updateBoolean("user_auto_download_attachments", true);
		
		launchEmailConfiguration();
		
	}
	
	private void launchEmailConfiguration(){
		ControlApplication application = (ControlApplication)getApplication();	
		PolicyUiController pm = application.getDeviceRegistry();
		// Any request the device registry has pending is aborted before the configuration service
		// is started.
		if (pm != null) {
			pm.abortRequest();
		}
		Intent intent = new Intent(application, EmailClientsIntentHandler.class);
		intent.setAction("SECURE_EMAIL_CONFIGURATION_INTENT");
	
		IntentLauncher.startServiceSafely(this, intent);
		
		// The keyboard is hidden only when a focused view with a window exists, so the progress
		// dialog is not covered.
		if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		showConfiguringDialog();
		// Save is re-enabled here, while the progress dialog (not cancelable by outside taps)
		// blocks the form until a result arrives.
		saveButton.setEnabled(true);

	}
	
	private void showConfiguringDialog() {
		String strTitle = getResources().getString(StringRes.configuring_mail);
		String strMessage = getResources().getString(StringRes.please_wait);	
		
		// Any showing progress dialog is dismissed first so only one is on screen; the flag lets a
		// recreated activity restore it.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}		
		progressDialog = ProgressDialogFactory.createProgressDialog(this, strTitle, strMessage, false).create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		configurationInProgress = true;
	}
	
	private void showSetupFailedDialog() {
		String strTitle = getResources().getString(
				StringRes.configuring_mail);
		String strMessage = getResources()
				.getString(StringRes.please_wait);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		AlertDialog.Builder builder = ProgressDialogFactory
				.createProgressDialog(this, strTitle,
						strMessage, false)
				.setPositiveButton(getString(
						StringRes.account_setup_failed_dlg_edit_details_action),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// The edit button ends the waiting state, returns control of the
								// form to the user and calls wipeSecureEmail, which the log
								// describes as clearing the email retry.
								configurationInProgress = false;
								progressDialog.dismiss();
								saveButton.setEnabled(true);
								Logger3.info(TAG, "User tapped edit during auto configuration, clearing email retry");
								SecureEmailHelper.wipeSecureEmail();
							}
						});
		progressDialog = builder.create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// Set to true, so a recreation brings back a plain progress dialog, without the edit
		// button.
		configurationInProgress = true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up button simply closes the screen; the result is still passed on to the superclass.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to decide whether to show the progress dialog again.
		outState.putBoolean("CONFIGURATION_IN_PROGRESS", configurationInProgress);		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dialogs still showing are dismissed so they do not outlive the activity window; the
		// receiver is unregistered to match its registration in onCreate.
		if(activeDialog!=null)
			activeDialog.dismiss();
		if(progressDialog!=null){
			progressDialog.dismiss();
			configurationInProgress = false;
		}
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(commandCompleteReceiver);
	}	
	

	private BroadcastReceiver commandCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only results of CONFIGURE_SECURE_EMAIL matter; the "Command" extra must name a
			// ControlAction constant for valueOf to resolve it.
			if(intent != null && "COMMAND_COMPLETE_INTENT".equals(intent.getAction())) {
				Bundle data = intent.getExtras();
				if(ControlAction.valueOf(data.getString("Command")) == ControlAction.CONFIGURE_SECURE_EMAIL) {
					// Success finishes the activity. Failure passes the "CommandErrorCode" extra,
					// defaulting to 0, together with the whole bundle to handleConfigurationError.
					if (data.getBoolean("CommandStatus") == true) { 
						finish();
					} else {
						int error = data.getInt("CommandErrorCode", 0);
						handleConfigurationError(error, data);
					}
				}
			}	
		}
	};
	
	/**
	 * Handles non success case of Email configuration failure.
	 * If the configuration failure is due to certificate verification,
	 * acts on the untrusted certificate policy, which may show a dialog
	 * and wait for user input to take a decision to proceed or not.
	 */
	private void handleConfigurationError(int errorCode, Bundle data) {
		Logger3.info(TAG, "showEmailConfigurationErrorDialog: error code is " + errorCode);
		// Defaults apply to any code not listed below, including the fallback 0: the server
		// message with an edit-details button.
		int message = StringRes.account_setup_failed_dlg_server_message;
		String title = getResources().getString(StringRes.account_setup_failed_dlg_title);
		String action = getResources().getString(StringRes.account_setup_failed_dlg_edit_details_action);
		String cn = null;
		String untrustedHostName = null;
		boolean shouldRetry = false;
		String userEnteredPasswordForRetry = null;
		// Authentication access denied
		boolean authAccessDenied = false;
		
		switch (errorCode) {
			case 5:
			case 11:
				// For codes 5 and 11, stored credentials lead to a new password prompt instead of
				// an error message.
				if(SecureEmailHelper.hasStoredCredentials()) {
					showPasswordPrompt();
					return;
				} else {
					message = StringRes.account_setup_failed_dlg_auth_message;
				}
				break;
			case 1:
				message = StringRes.account_setup_failed_with_ioerror;
				// Only this code changes the button text, to a try-again action.
				action = getResources().getString(StringRes.account_setup_failed_dlg_try_again_action);
				break;
			case 2:
				message = StringRes.account_setup_failed_tls_required;
				break;
			case 3:
				message = StringRes.account_setup_failed_auth_required;
				break;
			case 4:
				message = StringRes.account_setup_failed_security;
				break;
			case 10:
				message = StringRes.account_setup_failed_dlg_certificate_message;
				// For code 10 the extra is read as a certificate CN; for code 18 it is read as a
				// host name. Either one sends flow into the certificate-policy branch below.
				cn = (String) data.getSerializable("CommandErrorException");
				break;
			case 9:
				message = StringRes.account_setup_failed_protocol_unsupported;
				break;
			case 18:
				message = StringRes.account_setup_failed_dlg_certificate_message;
				untrustedHostName = (String) data.getSerializable("CommandErrorException");
				break;
			case 16:
				message = StringRes.account_setup_failed_certificate_required;
				break;
			case 17: 
				message = StringRes.account_setup_failed_certificate_inaccessible;
				break;	
			case 100:
				message = StringRes.email_configuration_binding_failure;
				break;	
			case 19:
				message = StringRes.ssl_connection_required;
				break;
			case 20:
				// Code 20 prompts for a password only in certificate-based setup; when a password
				// is already required it shows the auth message.
				if (!requiresPassword()) {
					showPasswordPrompt();
					return;
				} else {
					message = StringRes.account_setup_failed_dlg_auth_message;
				}
				break;
			case 13:
				message = StringRes.account_setup_failed_check_credentials_message;
				// Code 13 wipes secure email data before the check-credentials message is shown.
				SecureEmailHelper.wipeSecureEmail();
				break;
			case 14:
				authAccessDenied = true;
				// Code 14 reads the server, entered password and retry flag from the extra bundle.
				// Without that bundle the host name stays null, and the plain message path is
				// taken.
				Bundle extras = data.getBundle("CommandDataExtra");
				if(extras != null ){
					untrustedHostName = extras.getString("server");
					userEnteredPasswordForRetry = extras.getString("password");
					shouldRetry = extras.getBoolean("should_retry");
				}
				message = StringRes.account_setup_failed_access_denied;
				break;
		}
		
		String errorMessage = getResources().getString(message);
		
		// The CN is checked before the host name, so at most one of them is recorded as accepted.
		if ((cn != null || untrustedHostName != null) && !authAccessDenied) {
			final String cn_final = cn;
			final String untrustedHostName_final = untrustedHostName;

			// ACCEPT_ALL records the certificate or host name and resubmits at once without
			// asking. PROMPT asks the user, and REJECT_ALL shows the error. If the policy matches
			// none of these three, no dialog is shown.
			if(untrustedCertPolicy==ConsentMode.ACCEPT_ALL){
				ControlApplication application = (ControlApplication)getApplication();
				PreferenceStore2 prefFacility = application.getAccountService().getPreferenceStore();
				if (cn_final != null)
					prefFacility.updateString("email_accepted_untrusted_cert", cn_final);
				else if (untrustedHostName_final != null)
				    prefFacility.updateString("email_accpted_unverified_hostname", untrustedHostName_final);
				if(progressDialog==null) {
					String strTitle = getResources().getString(StringRes.configuring_mail);
					String strMessage = getResources().getString(StringRes.please_wait);	
					
					if(progressDialog!=null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}		
					
					progressDialog = ProgressDialogFactory.createProgressDialog(this, strTitle, strMessage, false).create();
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				} else {
					progressDialog.show();
					configurationInProgress = true;
				}
				// Resubmits with the current password source; the next result again arrives
				// through commandCompleteReceiver.
				submitConfiguration();
			} else if(untrustedCertPolicy==ConsentMode.PROMPT){
				if(progressDialog != null) {
					progressDialog.dismiss();
					configurationInProgress = false;
				}
				showCertificateDialog(cn, untrustedHostName, errorMessage, title);
			} else if(untrustedCertPolicy==ConsentMode.REJECT_ALL){
				showMessage(errorMessage, title, action);			    
			}	
		}		
		else if (!TextUtils.isEmpty(untrustedHostName) && authAccessDenied) {
				Logger3.info(TAG, "Received access denied");
				// The control service is told about the denial before choosing whether to retry.
				ControlApplication.getInstance().getControlService().onEmailAccessDenied();
				if (shouldRetry) {
					Logger3.info(TAG,
							"Should retry registration automatically");
					String dialogMsg = getResources().getString(StringRes.account_setup_failed_access_denied_google);
					// Example: code 14 with a server and should_retry true shows the Google
					// access-denied text with OK. Tapping it finishes the activity, and the retry
					// is scheduled in the background.
					showMessageDialog(dialogMsg, title,  getResources().getString(StringRes.ok), true);
					scheduleEmailRetry(
							userEnteredPasswordForRetry);
				} else {
					Logger3.debug(TAG,
							"Will not retry registration automatically");
					showMessage(errorMessage, title, action);
				}
		} else {
			showMessage(errorMessage, title, action);
		}
	}

	
	/**
	 * Schedules the email retries for the case of access denied.
	 */
	private void scheduleEmailRetry(String userEnteredPassword) {
		// Stores the retry configuration under "SecureEmail.RetryConfig", the key
		// restoreSavedConfiguration reads on the next launch, after wiping secure email data. A
		// broadcast then asks the retry receiver to schedule the attempt.
		ControlApplication application = (ControlApplication)getApplication();
		PreferenceStore2 prefFacility = application.getAccountService().getPreferenceStore();
		SecureEmailHelper.wipeSecureEmail();
		EmailRetryConfiguration retryConfig = new EmailRetryConfiguration();
		retryConfig.initialize(userEnteredPassword);

		KeyValueSerializer serializer = new KeyValueSerializer();
		String serializedConfig = serializer.serialize(retryConfig);
		prefFacility.updateString("SecureEmail.RetryConfig",
				serializedConfig);
		
		Logger3.info(TAG,
				"Sending command to schedule email retry with config:"
						+ retryConfig.toString());
		Intent intent = new Intent(
				"com.zalrenex.maas360.android.control.receivers.EmailRetryBroadcastReceiver.SCHEDULE");
		application.sendBroadcast(intent);
	}

	
	/**
	 * Submits the email configuration to the service
	 */
	final void submitConfiguration() {
		// Same password choice and storage as saveConfiguration, but it always reads the
		// activity's own field, skips the export preferences and the save-button guard, and only
		// restarts the service.
		ControlApplication application = (ControlApplication)getApplication();
		PreferenceStorage prefStorage = application.getDataStore().getKeyValueStore();
		
		String password;
		if(SecureEmailHelper.hasStoredCredentials() && SecureEmailHelper.isSecureEmailSetUp() && passwordField.getVisibility() == View.GONE) {
			password = SecureEmailHelper.loadCredentials().getPassword();
		} else {
			password = passwordField.getText().toString();
		}
		
		if (DeviceUtils.isNotEmpty(password)) {
			prefStorage.putString(
					"secure_email_password",
					password);
			prefStorage.putString("SEPFAD",password);
			if(!ContainerContext.getInstance().getStatusHandler().getEnrollmentInfo().isDeviceManaged())
				ControlApplication.instance.getDeviceRegistry().getPrimaryState().getDlpPolicy().secureEmailConfig.password = password;
		}
		
		
		Intent intent = new Intent(application, EmailClientsIntentHandler.class);
		intent.setAction("SECURE_EMAIL_CONFIGURATION_INTENT");
		IntentLauncher.startServiceSafely(this, intent);
	}
	
	final boolean requiresPassword() {
		// Returns false only on a managed device whose email policy uses CERTIFICATE credentials
		// with a non-empty idCertMail; an unmanaged device always needs a password.
		boolean useCertsForEmail = false;
		if(ContainerContext.getInstance().getStatusHandler().getEnrollmentInfo().isDeviceManaged()) {
			SettingsExtension certificatePolicy = ContainerContext.getInstance().getStatusHandler().getEmailPolicy();
			if(certificatePolicy != null && certificatePolicy.getCredentialType().equals(CredentialType2.CERTIFICATE)){
				useCertsForEmail = DeviceUtils.isNotEmpty(certificatePolicy.getIdCertMail());
			}
		}
		return (!useCertsForEmail);
	}
	
	private void showCertificateDialog(String cn, String hostName, String message, String title) {
		String cn_final = cn;
		String untrustedHostName_final = hostName;
		// The waiting state ends while the user decides, so a recreation does not show the
		// progress dialog again.
		if (progressDialog!=null) {
			progressDialog.dismiss();
			configurationInProgress = false;
		}	
		AlertDialog.Builder builder = new AlertDialog.Builder(this, theme());
		if(cn != null) {
			// The extra explanation matches whichever value caused the failure, the CN first,
			// otherwise the host name.
			message += "\n\n" + getResources().getString(StringRes.cert_verification_error_cn);
		} else if(hostName != null) {
			message += "\n\n" + getResources().getString(StringRes.cert_verification_error_hostname);
		}
		builder.setCancelable(true)
			   .setMessage(message)
			   .setTitle(title)
			   .setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setPositiveButton(getResources().getString(StringRes.accept), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Logger3.debug("DialogContextActivity", "Accept cert Button clicked");
				dialog.dismiss();
				// Accepting shows a progress dialog again, records the accepted CN or host name,
				// and resubmits configuration.
				if(progressDialog == null) {
					String strTitle = getResources().getString(StringRes.configuring_mail);
					String strMessage = getResources().getString(StringRes.please_wait);	
					
					progressDialog = ProgressDialogFactory.createProgressDialog(SecureEmailCredsNewActivity.this, strTitle, strMessage, false).create();
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				} else {
					progressDialog.show();
				}
				ControlApplication application = (ControlApplication)getApplication();
				PreferenceStore2 prefFacility = application.getAccountService().getPreferenceStore();
				if (cn_final != null)
					prefFacility.updateString("email_accepted_untrusted_cert", cn_final);
				else if (untrustedHostName_final != null)
				    prefFacility.updateString("email_accpted_unverified_hostname", untrustedHostName_final);
				submitConfiguration();									
			}
	    });
		builder.setNegativeButton(getResources().getString(StringRes.reject), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Logger3.debug("DialogContextActivity", "Reject cert Button clicked");
				dialog.dismiss();

				// Rejecting ends this attempt with an untrusted-certificate message and an OK
				// button that only dismisses it.
				showMessage(getResources().getString(StringRes.account_setup_failed_dlg_certificate_message), getResources().getString(StringRes.account_setup_cert_untrusted_error_msg), getResources().getString(StringRes.ok));
			}
	    });	

		activeDialog = builder.show();
	}
	
	private void showMessage(String message, String title, String action) {
		// Plain error path: the button only dismisses the dialog and leaves the form open for
		// edits.
		boolean finishOnClick = false;
		showMessageDialog(message, title, action, finishOnClick);
	}
	
	private void showMessageDialog(String message, String title,
			String action, boolean finishOnClick) {
		if (progressDialog != null) {
			// Any progress dialog is cancelled and the flag cleared before the result is shown, so
			// a recreation does not restore the wait.
			progressDialog.cancel();
		}
		
		configurationInProgress = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this, theme());
		builder.setCancelable(true)
			   .setMessage(message)
			   .setTitle(title)
			   .setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setPositiveButton(action, new DialogInterface.OnClickListener() {
			/**
			 * finishOnClick - if true  the activity is finished else the
			 *                 dialog is dismissed
			 */
			public void onClick(DialogInterface dialog, int whichButton) {
				Logger3.debug("DialogContextActivity", "Button clicked");
				// finishOnClick is true only for the automatic-retry case in
				// handleConfigurationError.
				if (!finishOnClick) {
					dialog.dismiss();
				} else {
					finish();
				}
			}
		});
		activeDialog = builder.show();
	}

	
	/**
	 * Shows a dialog asking the user to enter the secure email password again.
	 * 
	 */
	private void showPasswordPrompt() {
		// Re-entry of the password after an authentication failure. It uses its own inflated input
		// and toggle, and a valid entry goes through saveConfiguration with that input.
		if (progressDialog != null) {
			progressDialog.cancel();
		}		
		configurationInProgress = false;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this, theme());
		final ControlApplication application = (ControlApplication)getApplication();		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View secureEmailPasswordLayout = layoutInflater.inflate(LayoutRes.configure_email_password_layout_new, null);		
		final EditText passwordInput = (EditText) secureEmailPasswordLayout .findViewById(ViewIds3.txt_chage_password_field);	
		final ImageView toggleButton = (ImageView) secureEmailPasswordLayout .findViewById(ViewIds3.img_toggle_Password);
		toggleButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialogPasswordVisible = !dialogPasswordVisible;
				setPasswordVisibility(passwordInput, dialogPasswordVisible);
				toggleButton.setImageResource(dialogPasswordVisible?ResourceIds.hide_password : ResourceIds.show_password);								
			}
		});		
		builder.setView(secureEmailPasswordLayout);
		builder.setCancelable(true)
			   .setTitle(StringRes.enter_email_password)
			   .setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setPositiveButton(StringRes.configure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Logger3.debug("DialogContextActivity", "Button clicked");
				// Empty input and missing network are rejected with the same error dialogs as the
				// main save button.
				if(TextUtils.isEmpty(passwordInput.getText())) {
					showErrorDialog(StringRes.enter_valid_password);
				} else if (!application.getStateStore().isNetworkAvailable()) {
						showErrorDialog(StringRes.connection_not_available);
				} else {
					dialog.dismiss();
					// Uses the normal save path so export choices and the double-tap guard still
					// apply.
					saveConfiguration(passwordInput);
				}
			}
		});
		builder.setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Logger3.debug("DialogContextActivity", "Button clicked");
				dialog.dismiss();
			}
		});
		activeDialog = builder.show();
	}
	
	private int theme() {
		// Every alert dialog in this activity is built with this theme.
		return ThemeRes.AlertDialogTheme;
	}
}
