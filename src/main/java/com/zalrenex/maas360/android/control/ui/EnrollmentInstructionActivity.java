/*
 * Runs the enrollment start screen. It collects an email address and a corporate identifier, plus
 * an activation URL when the on-premises resource flag is set. It validates them, then sends the
 * auth-type request through BulkEnrollmentHelper, or asks for phone-state permission first. Fields
 * are filled from a shortcut URI, from the QR scanner result, or from values saved to the
 * "enrollment_details" preferences on each onStop. The corpIdFromShortcut and
 * activationUrlFromShortcut flags are shared by the text watchers, saved state and
 * updateFieldStyles, and they decide whether a field is drawn grey and italic. onResume installs
 * an EnrollmentInstructionHandler on the application, and processMessage on that handler dismisses
 * progress, shows errors or launches the next screen.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.app.AlertDialog;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.permission.support.AppPermissionActivity;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

import unnamed.ControlBaseActivity;
import unnamed.BoolResourceIds;
import unnamed.ContainerItem;
import unnamed.BulkEnrollmentHelper;
import unnamed.ColorResources;
import unnamed.ViewIds3;
import unnamed.IntentLauncher;
import unnamed.LayoutRes;
import unnamed.LogReportDialog;
import unnamed.MdmActionHandler;
import unnamed.Logger3;
import unnamed.PermissionManager;
import unnamed.PhoneStatePermissionCallback;
import unnamed.PreferenceStore2;
import unnamed.StringRes;
import unnamed.DeviceUtils;

/**
 * This class will show the enrollment instruction screen. It also takes
 * corporate identifier, email address from user.
 */
public class EnrollmentInstructionActivity extends ControlBaseActivity implements View.OnLongClickListener {

	static final String LOG_TAG = DeviceUtils.getSimpleClassName(EnrollmentInstructionActivity.class);
	/**
	 * Request code for the QR scanner; onActivityResult matches it here, while the permission
	 * request uses the literal 2.
	 */
	private static int CAPTURE_REQUEST_CODE = 1; // Request code of the QR code scanner
	Button continueButton, sendLogsButton;
	EditText emailField, corporateIdField, activationUrlField;
	private LinearLayout enrollmentStepsLayout;
	private LinearLayout permissionRequestLayout;
	/**
	 * Refreshed on every onResume; Continue sends directly when true and goes through the
	 * permission screen otherwise.
	 */
	boolean hasPhonePermission;
	/**
	 * Set only for on-premises builds on a valid Continue; otherwise stays null and is passed as
	 * null to both send paths.
	 */
	String activationUrl = null;
	/**
	 * One counter shared by the logo tap listener and handleCheatCode, so taps on both areas add
	 * up; onResume resets it to zero.
	 */
	int debugTapCount = 0;
	/**
	 * True only while the corporate id text came from a shortcut or scan and has not been edited;
	 * any text change clears it.
	 */
	boolean corpIdFromShortcut = false;
	boolean activationUrlFromShortcut = false;
	private final Pattern emailPattern = Pattern
	        .compile("[a-zA-Z0-9\\+\\.\\_\\%\\'\\-\\+\\!\\#\\$\\&\\*\\/\\=\\?\\^\\`\\{\\|\\}\\~]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
	                + "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	private ImageView logoImageView;
	/**
	 * Read from a build resource in onCreate before any callback that unboxes it (onBackPressed,
	 * onStop).
	 */
	Boolean isOnPremCustomer;
	/**
	 * Built by createCancelListener on each accepted Continue click, before the permission screen
	 * can be started, so the result for request 2 finds it set.
	 */
	DialogInterface.OnCancelListener cancelListener;

	public EnrollmentInstructionActivity() {
		Logger3.debug(LOG_TAG, "Constructing the Activity");
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning false lets the platform go on to show the context menu registered on the
		// corporate id field.
		return false;
	}

	@Override
	protected boolean canUseClipboard() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// On-premises builds reopen the scanner instead of leaving; the scan comes back through
		// onActivityResult with CAPTURE_REQUEST_CODE.
		if (isOnPremCustomer) {
			Intent intent = new Intent();
			intent.setClassName(getApplicationContext().getPackageName(), "com.google.zxing.client.android.CaptureActivity");
			startActivityForResult(intent, CAPTURE_REQUEST_CODE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Persists whatever is typed each time the screen stops; restoreEnrollmentDetails reads it
		// back at the end of onCreate.
		saveEnrollmentDetails();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerForContextMenu on the same field in onCreate.
		unregisterForContextMenu(findViewById(ViewIds3.txt_corporate_id));
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Lists one item per key parsed from the configured server list; every item has id 0, so
		// onContextItemSelected tells them apart only by title.
		contextMenu.clear();
		contextMenu
		        .setHeaderTitle(String.format(ControlApplication.getInstance().getString(StringRes.maasroot_menu_title),
		                ControlApplication.getInstance().getString(StringRes.maasroot_label)));
		for (final String key : DeviceUtils.parseKeys(((ControlApplication) getApplication()).getDeviceRegistry()
		        .getConfiguration().getValue("UPDATE_PLC", "ALL_MAAS_AUTH_SERVICES_SERVERS"))) {
			contextMenu.add(0, 0, 0, key);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String corpId = item.getTitle().toString();
		Logger3.warn(LOG_TAG, corpId);
		// Wraps the chosen key, e.g. "qa" becomes "##qa#"; this is not a lone "#", so the watcher
		// does not reopen the menu, and the cursor then moves to the end.
		corporateIdField.setText("##" + corpId + "#");
		corporateIdField.setSelection(corporateIdField.getText().length());
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the flags are saved; the EditText texts come back through the view hierarchy state
		// restored by the framework.
		outState.putBoolean("bundle.loadCorpIdFromSavedInstance", corpIdFromShortcut);
		outState.putBoolean("bundle.loadActUrlFromSavedInstance", activationUrlFromShortcut);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addLayout(LayoutRes.enrollment_instructions_layout);
		setActionBarVisible(false);
		// Controls the activation URL field, the scanner on start and on back, URL validation on
		// Continue, and whether the URL is saved and restored.
		isOnPremCustomer = getResources().getBoolean(BoolResourceIds.isOnPremCustomer);
		activationUrlField = (EditText) findViewById(ViewIds3.txt_activation_url);
		if (isOnPremCustomer) {
			activationUrlField.setVisibility(View.VISIBLE);
		}
		PreferenceStore2 prf = ControlApplication.getInstance().getAccountService().getPreferenceStore();
		// Marks the stored enrollment mode as regular every time this screen is created.
		prf.updateString("enrollment.mode", "enrollment.regular");

		// initialize fields
		logoImageView = (ImageView) findViewById(ViewIds3.enrollment_maas_logo_image_view);
		logoImageView.setVisibility(View.VISIBLE);
		continueButton = (Button) findViewById(ViewIds3.btn_continue_to_enrollment);
		sendLogsButton = (Button) findViewById(ViewIds3.send_logs);
		emailField = (EditText) findViewById(ViewIds3.txt_corporate_email_address);
		corporateIdField = (EditText) findViewById(ViewIds3.txt_corporate_id);
		enrollmentStepsLayout = (LinearLayout) findViewById(ViewIds3.enrollment_steps);
		permissionRequestLayout = (LinearLayout) findViewById(ViewIds3.permission_request_layout);
		TextView permissionText = (TextView) findViewById(ViewIds3.permission_request_text);
		permissionText.setText(Html.fromHtml("<b>" + getString(StringRes.permission_request_text_1) + " </b>"
		        + getString(StringRes.permission_request_text_2) + "<b> " + getString(StringRes.btn_text_continue) + " </b>"
		        + getString(StringRes.permission_request_text_3)));

		// Applies branding header, instructions and logo once the views are bound; the handler
		// reruns it on message 0.
		onAcceptSecondary();
		registerForContextMenu(corporateIdField);
		corporateIdField.setOnLongClickListener(this);
		// Any edit drops the shortcut styling; typing just "#" into the field opens the server
		// menu.
		corporateIdField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				corpIdFromShortcut = false;
				updateFieldStyles();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// The isFinishing guard keeps the menu from opening while the screen is closing.
				if (text.equals("#") && !isFinishing()) {
					openContextMenu(corporateIdField);
				}
			}
		});

		activationUrlField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				activationUrlFromShortcut = false;
				updateFieldStyles();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		sendLogsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkEmailSetup(EnrollmentInstructionActivity.this);
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {
			private String emailInput;
			private String corporateIdInput;
			private String activationUrlInput;

			@Override
			public void onClick(View v) {
				// Close Keyboard
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				activationUrlInput = activationUrlField.getText().toString();
				// Only the email is trimmed here; the corporate id is trimmed before
				// applyCorpIdentity and the URL before buildInstanceCentralUrl.
				emailInput = emailField.getText().toString().trim();
				corporateIdInput = corporateIdField.getText().toString();
				Logger3.debug(LOG_TAG, "Start button clicked");

				// Checks run in order: email, empty corporate id, activation URL for on-premises
				// builds, then the helper's corporate identity. The first failure shows a dialog
				// and nothing is sent.
				if (emailInput.equals("") || !isValidEmail(emailInput)) {
					AlertDialog.Builder alert = new AlertDialog.Builder(EnrollmentInstructionActivity.this);
					alert.setMessage(StringRes.enter_valid_email_address);
					alert.setPositiveButton(getString(StringRes.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							EnrollmentInstructionActivity.this.removeDialog(1);
						}
					});
					alert.create().show();
				} else if (DeviceUtils.isNullOrEmpty(corporateIdInput)) {
					showInvalidCorpIdDialog();
				} else {
					if (isOnPremCustomer) {
						if (!DeviceUtils.isNullOrEmpty(activationUrlInput) && !activationUrlInput.contains("http")) {
							activationUrlInput = "http://" + activationUrlInput;
						}
						if (DeviceUtils.isNullOrEmpty(activationUrlInput) || !isValidActivationUrl(activationUrlInput)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(EnrollmentInstructionActivity.this);
							builder.setMessage(StringRes.enter_valid_activation_url);
							builder.setPositiveButton(getString(StringRes.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
							return;
						}
						// The trimmed input is turned into the instance URL that is sent with the
						// request.
						activationUrl = BulkEnrollmentHelper.buildInstanceCentralUrl(activationUrlInput.trim());
					}
					createCancelListener();
					String progressMsg = getResources().getString(StringRes.Processing);
					Logger3.debug(LOG_TAG, "Trying to showprogress");
					// An empty result from applyCorpIdentity is treated like an empty field and
					// shows the same dialog.
					String corpIdentity = BulkEnrollmentHelper.applyCorpIdentity(corporateIdInput.trim());
					if (TextUtils.isEmpty(corpIdentity)) {
						showInvalidCorpIdDialog();
					} else {
						// With permission, a cancellable progress dialog is shown and the request
						// sent. Without it, the three values travel in
						// PhoneStatePermissionCallback, and the outcome returns as request code 2.
						if (hasPhonePermission) {
							showProgressDialog(progressMsg, true, cancelListener);
							BulkEnrollmentHelper.sendAuthTypeRequest(emailInput.toLowerCase().trim(),
							        corpIdentity, activationUrl);
						} else {
							Logger3.debug(LOG_TAG, "Calling handlePermission");
							startPermissionRequest(emailInput.toLowerCase().trim(), corpIdentity,
							        activationUrl);
						}
					}
				}
			}

			// Shared by the empty-field case and the case where the helper rejects the identifier.
			private void showInvalidCorpIdDialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(EnrollmentInstructionActivity.this);
				builder.setMessage(StringRes.enter_valid_corp_id);
				builder.setPositiveButton(getString(StringRes.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

		// Logo taps count regardless of the email text. On the tenth tap the counter resets and
		// the corporate id preference in the "corporateId" file is toggled: cleared if set,
		// otherwise set to the trimmed field text. Branding is then reloaded.
		logoImageView.setOnClickListener(new View.OnClickListener() {
			private String corpId;

			@Override
			public void onClick(View v) {
				debugTapCount++;
				if (debugTapCount >= 10) {
					debugTapCount = 0;
					corpId = corporateIdField.getText().toString();
					SharedPreferences prefs = application.getSharedPreferences("corporateId", MODE_PRIVATE);
					String existingCorpId = prefs.getString("enrollment.corpIdFromGoogleCampaign", "");
					android.content.SharedPreferences.Editor edit = prefs.edit();
					if (!TextUtils.isEmpty(existingCorpId)) {
						// Putting null into SharedPreferences removes the key, so the next tenth
						// tap takes the set branch.
						edit.putString("enrollment.corpIdFromGoogleCampaign", null);
						Toast.makeText(ControlApplication.getInstance(), StringRes.branding_disable_enrollment,
						        Toast.LENGTH_LONG).show();
					} else {
						edit.putString("enrollment.corpIdFromGoogleCampaign", corpId.trim());
						Toast.makeText(ControlApplication.getInstance(), StringRes.branding_enable_enrollment,
						        Toast.LENGTH_LONG).show();
					}
					application.getAuthService().reloadBranding();
					edit.commit();
				}
			}
		});

		// Taps on the steps area feed the same counter through handleCheatCode.
		enrollmentStepsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleCheatCode();
			}

		});

		// The shortcut arrives as an Intent nested inside this activity's extras, not as this
		// activity's own data.
		Intent shortcutIntent = null;
		if (getIntent() != null && getIntent().getExtras() != null)
			shortcutIntent = ((Intent) getIntent().getExtras().getParcelable("ACTION_ENROLLMENT_INSTRUCTION_EXTRA"));

		boolean shortcutEnrollment = false;

		if ((shortcutIntent != null)) {
			Uri data = shortcutIntent.getData();

			if (data != null) {
				if ("launch".equals(data.getHost()) && "maas360".equals(data.getScheme())) {
					Logger3.info(LOG_TAG, "Enrollment shortcut uri " + data);
					String corpId = data.getQueryParameter("corpId");
					String actUrl = data.getQueryParameter("actUrl");
					String email = data.getQueryParameter("corpEmail");
					if (null != corpId) {
						corporateIdField.setText(corpId);

						corporateIdField.setTypeface(null, Typeface.ITALIC);
						corporateIdField.setTextColor(getResources().getColor(ColorResources.PALE_GREY));
						// Set after setText, because setText fires the watcher, which clears the
						// flag.
						corpIdFromShortcut = true;
					}
					if (null != actUrl) {
						activationUrlField.setText(actUrl);

						activationUrlField.setTypeface(null, Typeface.ITALIC);
						activationUrlField.setTextColor(getResources().getColor(ColorResources.PALE_GREY));
						activationUrlFromShortcut = true;
					}
					if (null != email) {
						emailField.setText(email);
					}

					// Set for any accepted URI, even one without parameters, and it keeps the
					// scanner from opening below.
					shortcutEnrollment = true;
				}
			}
		}

		// Asks for device admin cleanup whenever the data policy does not yet report it as done.
		if (!this.application.getDataPolicy().isCleanupDone()) {
			launchDeviceAdminCleanup();
		}

		boolean donotOpenQRCodeScanner = getIntent().getBooleanExtra("enrollmentInstruction.DoNotOpenQRCodeScannerFlag", false);
		// The scanner opens only for on-premises builds on first creation (not after recreation),
		// without a shortcut, and unless the caller passed the opt-out extra.
		if (!donotOpenQRCodeScanner && isOnPremCustomer && (savedInstanceState == null) && !shortcutEnrollment) {
			Intent intent = new Intent();
			intent.setClassName(getApplicationContext().getPackageName(), "com.google.zxing.client.android.CaptureActivity");
			startActivityForResult(intent, CAPTURE_REQUEST_CODE);
		}
		// Runs last, so a non-empty saved value replaces text set above, and the text watcher
		// clears the matching shortcut flag.
		restoreEnrollmentDetails();
	}

	/**
	 * Fills the header and instruction text from branding when it is enabled, falling back to the
	 * string resource for the header only. The description is split on "|": the first token is
	 * HTML instruction text and the rest become list rows, e.g. "Intro|A|B" shows "Intro" and a
	 * two-row list with the steps layout hidden. With no description, visibility is left
	 * unchanged.
	 */
	final void onAcceptSecondary() {
		String instruction = null;
		String corpIdTitle = null;

		final boolean brandingEnabled = this.application.getAuthService().isBrandingEnabled();

		if (brandingEnabled) {
			corpIdTitle = ContainerItem.getLauncherBackgroundType("corpIdentifierTitle");
		}
		if (TextUtils.isEmpty(corpIdTitle)) {
			corpIdTitle = getString(StringRes.enter_corporate_id);
		}
		setHeaderText(corpIdTitle);
		TextView instructionText = (TextView) findViewById(ViewIds3.branding_description);
		if (brandingEnabled) {
			instruction = ContainerItem.getLauncherBackgroundType("corpIdentifierDescription");
		}

		if (!TextUtils.isEmpty(instruction)) {
			final String[] tokens = instruction.split("\\|");
			final ListView corpAfterListView = (ListView) findViewById(ViewIds3.enrollmentStepsList);

			corpAfterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
					handleCheatCode();
				}
			});
			instructionText.setText(Html.fromHtml(tokens[0]));

			if (tokens.length == 1) {
				// Only a header is present: the steps layout is shown and the list is hidden
				enrollmentStepsLayout.setVisibility(View.VISIBLE);
				corpAfterListView.setVisibility(View.GONE);
			} else if (tokens.length >= 2) {
				final String[] stepsList = ArrayUtils.remove(tokens, 0);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				        stepsList);
				corpAfterListView.setAdapter(adapter);
				// Height is set by hand for two or more rows: rows times (first row height plus
				// divider), e.g. 3 rows of 48 px with a 1 px divider gives 147 px. A single row
				// keeps the layout height.
				if (stepsList.length >= 2) {
					View tmp = adapter.getView(0, null, corpAfterListView);
					// Calculating list height manually from the height of the first item
					tmp.measure(0, 0);
					android.view.ViewGroup.LayoutParams params = corpAfterListView.getLayoutParams();
					params.height = stepsList.length * (tmp.getMeasuredHeight() + corpAfterListView.getDividerHeight());
					corpAfterListView.setLayoutParams(params);
					corpAfterListView.requestLayout();
				}
				// If multiple steps present, instructions are hidden and steps are
				// displayed in a list
				enrollmentStepsLayout.setVisibility(View.GONE);
				corpAfterListView.setVisibility(View.VISIBLE);
			}
		}

		// Set logo from branding config
		if (brandingEnabled) {
			Bitmap brandingLogo = null;

			// The default logo stays when no branded bitmap is found.
			brandingLogo = ContainerItem.lookupBitmap("brandedAndroidLauncherLogo");

			if (null != brandingLogo) {
				BitmapDrawable brandingLogoDrawable = new BitmapDrawable(getResources(), brandingLogo);
				logoImageView.setImageDrawable(brandingLogoDrawable);
			}
		}
	}

	final void createCancelListener() {
		// Cancelling the progress dialog sends the cancel action to ControlAgentIntentHandler and
		// dismisses the dialog only when it is indeterminate.
		cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

				Intent cancelIntent = new Intent(getApplicationContext(), ControlAgentIntentHandler.class);
				cancelIntent.setAction("GET_AUTH_TYPE_COMPLETE_CANCEL_INTENT");
				IntentLauncher.startServiceSafely(EnrollmentInstructionActivity.this, cancelIntent);

				if (EnrollmentInstructionActivity.this.progressDialog != null
				        && EnrollmentInstructionActivity.this.progressDialog.isIndeterminate()) {
					EnrollmentInstructionActivity.this.removeDialog(1);
					EnrollmentInstructionActivity.this.progressDialog.dismiss();
				}
			}
		};
	}

	/**
	 * Opens the permission screen for READ_PHONE_STATE with request code 2; the callback holds the
	 * values needed to send the request later.
	 */
	private void startPermissionRequest(String emailInput, String corporateIdInput, String activationUrl) {
		Intent intent = PermissionManager.createRequestIntent(this.application, AppPermissionActivity.class,
		        1, "android.permission.READ_PHONE_STATE",
		        new PhoneStatePermissionCallback(emailInput, corporateIdInput, activationUrl));
		intent.putExtra("firstTimeRationale", true);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		debugTapCount = 0;
		// A new handler bound to this instance is installed on every resume, so messages reach the
		// visible screen.
		this.uiHandler = new EnrollmentInstructionHandler(this);
		((ControlApplication) getApplication()).setUiHandler(uiHandler);
		hasPhonePermission = PermissionManager.hasPermission(ControlApplication.getInstance(),
		        "android.permission.READ_PHONE_STATE");
		// The permission banner is hidden once granted; nothing here shows it again.
		if (hasPhonePermission) {
			permissionRequestLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		if (state != null) {
			// Read after super, because super restores the field texts, and their watchers clear
			// both flags; updateFieldStyles then reapplies the saved styling.
			activationUrlFromShortcut = state.getBoolean("bundle.loadActUrlFromSavedInstance", false);
			corpIdFromShortcut = state.getBoolean("bundle.loadCorpIdFromSavedInstance", false);
			updateFieldStyles();
		}
	}

	/**
	 * Grey italic for text that came from a shortcut or scan, black normal otherwise, decided per
	 * field.
	 */
	final void updateFieldStyles() {
		if (activationUrlFromShortcut) {
			activationUrlField.setTypeface(null, Typeface.ITALIC);
			activationUrlField.setTextColor(getResources().getColor(ColorResources.PALE_GREY));
		} else {
			activationUrlField.setTypeface(null, Typeface.NORMAL);
			activationUrlField.setTextColor(getResources().getColor(ColorResources.BLACK));
		}

		if (corpIdFromShortcut) {
			corporateIdField.setTypeface(null, Typeface.ITALIC);
			corporateIdField.setTextColor(getResources().getColor(ColorResources.PALE_GREY));
		} else {
			corporateIdField.setTypeface(null, Typeface.NORMAL);
			corporateIdField.setTextColor(getResources().getColor(ColorResources.BLACK));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if ((CAPTURE_REQUEST_CODE == requestCode) && (resultCode == RESULT_OK)) {
			if (intent == null) {
				// An OK result with no intent leaves through the superclass, skipping the
				// on-premises override that would reopen the scanner.
				super.onBackPressed();
			} else {
				String corpId;
				final String instanceUrl;
				String subStr = intent.getData() != null ? intent.getData().getPath() : null;
				String fullUri = intent.getData() != null ? intent.getData().toString() : "";
				int index = subStr != null ? fullUri.lastIndexOf(subStr) : -1;
				if (index != -1) {
					instanceUrl = fullUri.subSequence(0, index).toString();
					activationUrlField.setText(instanceUrl);

					activationUrlFromShortcut = true;
					// An empty path matches at the end of the URI, so the whole URI becomes the
					// instance URL and only styles are updated.
					if (subStr != null && subStr.length() >= 1) {
						corpId = subStr.substring(1);
						int end = corpId.indexOf("/");
						if (end != -1) {
							corpId = corpId.substring(0, end);
						}
						corporateIdField.setText(corpId);

						corpIdFromShortcut = true;
						emailField.requestFocus();

						updateFieldStyles();

						if (!TextUtils.isEmpty(corpId) && !TextUtils.isEmpty(instanceUrl)) {
							Logger3.info(LOG_TAG, "Activation url is available, started in progress activity");
							Intent startInProgresstActivity = new Intent(EnrollmentInstructionActivity.this,
							        EnrollmentBrandableProgressActivity.class);
							startInProgresstActivity.putExtra("CorporateId", corpId);
							startInProgresstActivity.putExtra("InstanceCentralUrl", instanceUrl);
							EnrollmentInstructionActivity.this.startActivity(startInProgresstActivity);
						}
					} else {
						updateFieldStyles();
					}
				}
			}
		} else if (2 == requestCode && resultCode == RESULT_OK) {
			// Request 2: the "permission" extra decides whether to show progress or close this
			// screen.
			if (intent.getBooleanExtra("permission", false)) {
				String progressMsg = getResources().getString(StringRes.Processing);
				showProgressDialog(progressMsg, true, cancelListener);
			} else {
				finish();
			}
		}
	}

	/**
	 * Validate the email address
	 * 
	 * @param emailAddress
	 *            The entered email address
	 * @return True if valid else false
	 */
	private boolean isValidEmail(String emailAddress) {
		// matches() requires the whole string to fit the pattern, not a substring.
		final Matcher matcher = emailPattern.matcher(emailAddress);
		return matcher.matches();
	}

	/**
	 * Any exception from the URL constructor, such as an unknown protocol, is logged and yields
	 * false.
	 */
	final boolean isValidActivationUrl(String instanceUrl) {
		try {
			new URL(instanceUrl);
		} catch (Exception e) {
			Logger3.error(LOG_TAG, "Entered Activation URL is malformed");
			return false;
		}
		return true;
	}

	private void launchDeviceAdminCleanup() {
		// Looks up a receiver class registered under the property value. If one is found, it
		// starts it with the enable-and-remove action; otherwise it sends the generic cleanup
		// action to ControlAgentIntentHandler.
		Class<?> deviceAdminReceiver = (Class<?>) application.getClock().getComponentClasses()
		        .get(ControlApplication.getInstance().getStringProperty("com.zalrenex.maas360.android.control.enableAndRemoveDeviceAdmins"));
		if (deviceAdminReceiver != null) {
			Intent enableDVMAndRemoveMAgentAdminIntent = new Intent(application, deviceAdminReceiver);
			enableDVMAndRemoveMAgentAdminIntent.setAction("com.zalrenex.maas360.android.control.enableAndRemoveDeviceAdmins");
			IntentLauncher.startServiceSafely(application, enableDVMAndRemoveMAgentAdminIntent);
		} else {
			Intent cleanupIntent = new Intent(getApplicationContext(), ControlAgentIntentHandler.class);
			cleanupIntent.setAction("ACTION_CLEANUP_EXISTING_MAAS_DEVICE_ADMIN");
			IntentLauncher.startServiceSafely(this, cleanupIntent);
		}
	}

	@Override
	public void checkEmailSetup(Context context) {
		String email = null;
		if (emailField != null) {
			email = emailField.getText().toString().trim();
		}
		String corpId = null;
		if (corporateIdField != null) {
			corpId = corporateIdField.getText().toString();
		}
		StringBuffer data = new StringBuffer();
		if (!TextUtils.isEmpty(corpId)) {
			data.append("\nCorporate Identifier: ").append(corpId);
		}
		if (!TextUtils.isEmpty(email)) {
			data.append("\nEmail Address: ").append(email);
		}
		LogReportDialog dialog = new LogReportDialog(data.toString());
		FragmentManager fm = getFragmentManager();
		dialog.show(fm, "LOG_DETAIL_DIALOG");
	}
	/**
	 * Only non-empty values are written, so clearing a field leaves the previously saved value in
	 * place; the activation URL is saved only for on-premises builds.
	 */
	private void saveEnrollmentDetails() {
		SharedPreferences sharedPref = EnrollmentInstructionActivity.this.getSharedPreferences(
				"enrollment_details", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		String tempString = "" ;
		if(emailField !=null) {
			tempString = emailField.getText().toString();
			if(!TextUtils.isEmpty(tempString)) {
				editor.putString("corporate_email_address", tempString);
			}
		}
		if(corporateIdField !=null) {
			tempString = corporateIdField.getText().toString();
			if(!TextUtils.isEmpty(tempString)) {
				editor.putString("corporate_identifier", tempString);
			}
		}
		if(isOnPremCustomer && activationUrlField !=null) {
			tempString = activationUrlField.getText().toString();
			if(!TextUtils.isEmpty(tempString)) {
				editor.putString("activation_url",tempString);
			}
		}
		editor.commit();
	}

	/**
	 * Empty or missing saved values leave the field untouched and are only logged.
	 */
	private void restoreEnrollmentDetails() {
		SharedPreferences sharedPref = EnrollmentInstructionActivity.this.getSharedPreferences(
				"enrollment_details", Context.MODE_PRIVATE);
		String tempString;
		if(emailField != null) {
			tempString = sharedPref.getString("corporate_email_address","");
			if(!TextUtils.isEmpty(tempString)) {
				emailField.setText(tempString);
			} else {
				Logger3.info(LOG_TAG, "Corporate email is not available in preferences");
			}
		}
		if(corporateIdField != null) {
			tempString = sharedPref.getString("corporate_identifier","");
			if(!TextUtils.isEmpty(tempString)) {
				corporateIdField.setText(tempString);
			} else {
				Logger3.info(LOG_TAG, "Corporate identifier is not available in preferences");
			}
		}
		if(isOnPremCustomer && activationUrlField != null) {
			tempString = sharedPref.getString("activation_url","");
			if(!TextUtils.isEmpty(tempString)) {
				activationUrlField.setText(tempString);
			} else {
				Logger3.info(LOG_TAG, "Activation URL is not available in preferences");
			}
		}
	}
	/**
	 * The shared counter advances only while the email field reads "debug" or "rmmdm" (any case);
	 * any other tap resets it. At ten, "debug" turns file logging on unless the stored
	 * "writeLogsToFile" is 1, in which case it turns it off. "rmmdm" removes device admins.
	 */
	final void handleCheatCode() {
		if ("debug".equalsIgnoreCase(emailField.getText().toString()) || "rmmdm".equalsIgnoreCase(emailField.getText().toString())) {
			debugTapCount++;
			if (debugTapCount >= 10) {
				debugTapCount = 0;
				ControlApplication controlApplication = ControlApplication.getInstance();
				PreferenceStore2 prefs = controlApplication.getAccountService().getPreferenceStore();
				if ("debug".equalsIgnoreCase(emailField.getText().toString())) {
					boolean writeToFile = prefs.getInt("writeLogsToFile") != 1;
					MdmActionHandler.setDebugLogging(writeToFile);
					if (writeToFile) {
						Toast.makeText(ControlApplication.getInstance(), StringRes.enable_debug_msg,
						        Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ControlApplication.getInstance(), StringRes.disable_debug_msg,
						        Toast.LENGTH_LONG).show();
					}
				} else if ("rmmdm".equalsIgnoreCase(emailField.getText().toString())) {

					Logger3.debug(LOG_TAG, "Device admin removed using cheat code.");
					controlApplication.getProfileRepository().removeDeviceAdmins();
					Toast.makeText(ControlApplication.getInstance(), StringRes.removing_mdm_control,
					        Toast.LENGTH_LONG).show();
				}
			}
		} else {
			debugTapCount = 0;
		}
	}

	/**
	 * Routes messages from the application's UI handler to this screen; each message first
	 * dismisses an indeterminate progress dialog.
	 */
	public static class EnrollmentInstructionHandler extends UIHandler {

		final EnrollmentInstructionActivity activity;

		public EnrollmentInstructionHandler(EnrollmentInstructionActivity enrollmentInstructionActivity) {
			super(EnrollmentInstructionHandler.class.getName());
			activity = enrollmentInstructionActivity;
		}

		@Override
		public void processMessage(Message message) {
			if (activity.progressDialog != null && activity.progressDialog.isIndeterminate()) {
				activity.progressDialog.dismiss();
				activity.removeDialog(1);
			}
			switch (message.what) {
				case 7: {
					// Message 7: the Continue button opens the add-account settings, falls back to
					// general settings if that start throws, and then closes this screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					String errorMsg = String.format(activity.getString(StringRes.google_account_not_configured),
							activity.getString(StringRes.appname_label_for_upload),
							activity.getString(StringRes.device_account_type));
					builder.setMessage(errorMsg);
					builder.setTitle(String.format(activity.getString(StringRes.title_google_account_not_configured),
							activity.getString(StringRes.device_account_type)));
					builder.setPositiveButton(activity.getString(StringRes.btn_text_continue),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										activity.startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT));
									} catch (Exception e) {
										activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
									}
									activity.finish();
								}
							});
					builder.create().show();
					break;
				}
				case 0:
					activity.onAcceptSecondary();
					break;
				// Each of these cases passes a fixed code to launchForCode, e.g. message 4 passes
				// 16; the screen stays open.
				case 4:
					activity.launchForCode(16);
					break;
				case 5:
					activity.launchForCode(17);
					break;
				case 6:
					activity.launchForCode(18);
					break;
				case 8:
					activity.launchForCode(20);
					break;
				case 9:
					activity.launchForCode(21);
					break;
				case 10:
					activity.launchForCode(22);
					break;
				case 20:
					activity.launchForCode(25);
					break;
				case 21:
					activity.launchForCode(26);
					break;
				case 22: {
					Toast.makeText(activity.application, activity.getString(StringRes.cleanup_deviceadmin), Toast.LENGTH_SHORT).show();
					break;
				}
				case 24:
					// Message 24 launches code 6 and then closes this screen.
					activity.launchForCode(6);
					activity.finish();
					break;
				case 25: {
					Bundle bundle = message.getData();
					// A missing bundle or missing "ErrorCode" key leaves 0, which falls through to
					// the unknown error message.
					int errCode = 0;
					if (bundle != null) {
						errCode = bundle.getInt("ErrorCode");
					}
					if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
						activity.removeDialog(1);
					}
					if (errCode == 999) {// General Error
						activity.showErrorMessage(activity.getString(StringRes.unknown_error));
					} else if (errCode == 3) {
						// Error 3 launches code 10 and closes this screen; the other known codes
						// only show a message.
						activity.launchForCode(10);
						activity.finish();
					} else if (errCode == 2) {// invalid credentials
						activity.showErrorMessage(activity.getString(StringRes.invalid_credentials));
					} else if (errCode == 2001) {// invalid url
						activity.showErrorMessage(activity.getString(StringRes.invalid_server_url));
					} else if (errCode == 2002) { // No connectivity
						activity.showErrorMessage(activity.getString(StringRes.no_connectivity_for_enrollment));
					} else if (errCode == 4) { // Invalid email address
						activity.showErrorMessage(activity.getString(StringRes.invalid_email));
					} else if (errCode == 2015) { // Invalid Device Type
						// The device type and corporate id messages have the app name formatted
						// into them.
						String maasRootName = activity.getString(StringRes.app_name);
						String info = activity.getString(StringRes.invalid_device_type);
						String errorMsg = String.format(info, maasRootName);
						activity.showErrorMessage(errorMsg);
					} else if (errCode == 2004) { // Invalid CorpID
						String maasRootName = activity.getString(StringRes.app_name);
						String info = activity.getString(StringRes.invalid_corp_identifier);
						String errorMsg = String.format(info, maasRootName);
						activity.showErrorMessage(errorMsg);
					} else {
						activity.showErrorMessage(activity.getString(StringRes.unknown_error));
					}
					break;
				}
				default:
					break;
			}
		}

	}
}
