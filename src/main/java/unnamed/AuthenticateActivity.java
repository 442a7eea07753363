/*
 * Shows a credential prompt that collects a username, password, optional domain and optional
 * email, and hands them to a subclass through onCredentialsEntered. Callers configure it through
 * the public fields: visibility flags, prefilled text, prompt and note text, read-only email and
 * the cache-checkbox mode. onCreate reads these fields once, so they must be set before it runs.
 * OK validates the input, calls the callback and finishes; Cancel and Back call onCancelled. The
 * cache checkbox state is mirrored into cacheChecked, which the OK handler reads at click time.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AuthenticateActivity extends Activity {

	private View rootView;
	private Context context;
	private TextView promptView;
	private EditText emailField;
	EditText passwordField, usernameField, domainField;
	/**
	 * These flags are read only in onCreate; false sets the matching field to GONE, so it also
	 * takes no layout space.
	 */
	public boolean usernameVisible;
	public boolean domainVisible;
	public boolean emailVisible;

	public String usernameText;
	public String domainText;
	public String emailText;
	public String promptText;
	/**
	 * When true the email field is disabled, so any prefilled emailText stays visible but cannot
	 * be edited.
	 */
	public boolean emailReadOnly;

	private CheckBox showPasswordCheckBox;

	private Button okButton, cancelButton;

	public boolean okPressed;
	public boolean cancelled;
	public boolean cacheCredentialsByDefault;

	/**
	 * Takes precedence over cacheCredentialsByDefault: caching is forced on and the checkbox row
	 * is hidden, so the user cannot turn it off.
	 */
	public boolean cacheCredentialsHidden;
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = this.getLayoutInflater().inflate(
				LayoutIds.abstract_authenticate_layout, null);
		setContentView(rootView);
		// Outside touches do not finish the activity, so they cannot close it without going
		// through the OK or Cancel handlers.
		setFinishOnTouchOutside(false);

		// This context is used only by onPause to hide the soft keyboard.
		context = ContainerContext.getInstance().getContext();
		promptView = (TextView) findViewById(ViewIds3.abstract_auth_txt_enter_cred);
		// A null or empty prompt keeps the default text from the layout; the prefill checks below
		// follow the same rule.
		if (!TextUtils.isEmpty(promptText)) {
			promptView.setText(promptText);
		}
		emailField = (EditText) findViewById(ViewIds3.abstract_auth_email);
		passwordField = (EditText) findViewById(ViewIds3.abstract_auth_password);
		usernameField = (EditText) findViewById(ViewIds3.abstract_auth_username);
		domainField = (EditText) findViewById(ViewIds3.abstract_auth_domain);

		if (!emailVisible) {
			emailField.setVisibility(View.GONE);
		}
		if (!usernameVisible) {
			usernameField.setVisibility(View.GONE);
		}
		if (!domainVisible) {
			domainField.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(emailText)) {
			emailField.setText(emailText);
		}
		if (!TextUtils.isEmpty(domainText)) {
			domainField.setText(domainText);
		}
		if (!TextUtils.isEmpty(usernameText)) {
			usernameField.setText(usernameText);
		}

		if (emailReadOnly) {
			emailField.setEnabled(false);
		}

		okButton = (Button) findViewById(ViewIds3.abstract_auth_btn_ok);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptiness is checked before trimming, so a whitespace-only username passes and is
				// handed on as an empty string. Domain is never checked and may be empty.
				if (usernameField.getText().toString().equals("")) {
					showErrorDialog(StringResources4.enter_valid_username);
				} else if (passwordField.getText().toString().equals("")) {
					showErrorDialog(StringResources4.enter_valid_password);
				} else {
					// Username and domain are trimmed, but the password is passed exactly as
					// typed, including leading or trailing spaces.
					final String username = usernameField.getText().toString()
							.trim();
					final String domain = domainField.getText().toString()
							.trim();
					final String password = passwordField.getText().toString();

					final boolean cacheCrdentials;
				
					cacheCrdentials = cacheChecked;
				
					// The callback runs before okPressed is set and before finish, so okPressed
					// still reads false during the call.
					onCredentialsEntered(username, domain, password, cacheCrdentials);
					okPressed = true;
					finish();
				}
			}
		});

		cancelButton = (Button) findViewById(ViewIds3.abstract_auth_btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onCancelled();
				cancelled = true;
				finish();
			}
		});

		showPasswordCheckBox = (CheckBox) findViewById(ViewIds3.abstract_auth_chk_box_show_password_change);

		showPasswordCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						DeviceUtils.setPasswordVisibility(passwordField,
								isChecked);
					}
				});

		cacheHolder = (LinearLayout) findViewById(ViewIds3.abstract_auth_cache_credentials_holder);
		cacheCheckBox = (CheckBox) findViewById(ViewIds3.abstract_auth_chk_box_cache_credentials_change);

		// Three modes: hidden means always cache with no checkbox; by default means checked and
		// visible, so the user can opt out; otherwise the row is hidden and cacheChecked keeps its
		// default false.
		if (cacheCredentialsHidden) {
			cacheCheckBox.setChecked(true);
			cacheChecked = true;
			cacheHolder.setVisibility(View.GONE);
		} else if (cacheCredentialsByDefault) {

			cacheCheckBox.setChecked(true);
			cacheChecked = true;
		} else {
			cacheHolder.setVisibility(View.GONE);
		}

		// Registered after the setChecked calls above, so those calls never reach this listener;
		// that is why cacheChecked is assigned directly there.
		cacheCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						cacheChecked = isChecked;

					}
				});

		noteView = (TextView) findViewById(ViewIds3.abstract_auth_note);

		if (TextUtils.isEmpty(noteText)) {
			noteView.setVisibility(View.GONE);
		} else {
			noteView.setText(noteText);
		}
	}

	@Override
	public void onBackPressed() {
		// Back reports cancellation through onCancelled but leaves the cancelled field unchanged;
		// only the Cancel button sets it.
		onCancelled();
		super.onBackPressed();
	}

	public abstract void onCredentialsEntered(String username, String domain,
			String password, boolean cacheCredentials);

	public abstract void onCancelled();

	public String noteText;

	private LinearLayout cacheHolder;
	private CheckBox cacheCheckBox;
	private TextView noteView;

	boolean cacheChecked;

	/**
	 * message is a string resource id. The single OK button only dismisses the dialog, so the form
	 * stays open for correction.
	 */
	void showErrorDialog(int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringResources4.error);
		builder.setMessage(message);
		builder.setPositiveButton(getString(StringResources4.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onPause() {
		// The keyboard is hidden before the activity pauses, so it does not remain on screen over
		// whatever comes next.
		DeviceUtils.hideKeyboard(context, rootView);
		super.onPause();
	}
}
