/*
 * Shows a dialog that asks for the corporate password, takes the user name and domain from
 * DeviceUtils, and authenticates the user. When the device is offline it checks against a
 * previously stored encrypted password, and when online it sends a MixedAuth web-service request.
 * Callers read the outcome after dismissal from shared state: the static flags cancelled,
 * backPressed and errorShown, the instance authenticated flag, and the error bundle. Every UI
 * change after a click is posted to the Handler created in onCreate, so MixedAuthTicketListener
 * can call dismissAsync and showError from its callback. onCreate must therefore run before any
 * click or post.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.MixedAuth;

/**
 * Displays dialog and implements logic for authentication
 */
public class CredentialsDialog extends Dialog implements View.OnClickListener {

	/**
	 * Also used as the log tag by MixedAuthTicketListener and ShowProgressRunnable.
	 */
	static String TAG = CredentialsDialog.class.getSimpleName();

	/**
	 * Static, so it is shared by every instance and reset only in onCreate; the cancel button sets
	 * it.
	 */
	public static boolean cancelled;

	/**
	 * Static like cancelled; onBackPressed sets it so callers can tell a back dismissal apart from
	 * cancel, success or error.
	 */
	public static boolean backPressed;

	/**
	 * Set by ErrorRunnable just before both dialogs are dismissed after a failure.
	 */
	public static boolean errorShown;

	// Fields for input or output

	Context context;

	/**
	 * Becomes true only after a local password match or a successful MixedAuth response; it is
	 * package-visible so MixedAuthTicketListener can set it.
	 */
	boolean authenticated = false;

	/**
	 * Set by showError and never cleared in this class, so hasError stays true for the rest of
	 * this instance's life.
	 */
	private boolean errorFlag = false;

	/**
	 * Holds ERROR_MESSAGE and ERROR_TYPE; null until showError runs. Codes used here: 101 missing
	 * input, 102 invalid credentials, 103 no offline comparison possible.
	 */
	private Bundle errorBundle;

	// Various input fields with needs to be referenced by handlers

	EditText passwordField;

	private TextView messageView;

	private CheckBox showPasswordBox;

	private Button okButton;

	private Button cancelButton;

	/**
	 * Created or replaced by ShowProgressRunnable and closed by dismissAll; null until a progress
	 * message has been posted.
	 */
	ProgressDialog progressDialog;

	private String userName;

	private String domain;

	private ControlApplication app;

	/**
	 * Static, so each onCreate replaces the handler that all instances post to; Handler() binds to
	 * the looper of the thread running onCreate.
	 */
	private static Handler handler;

	public CredentialsDialog(Context context) {
		super(context);
		this.context = context;
		this.app = ControlApplication.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the static result flags so an earlier dialog's outcome does not carry over into
		// this one.
		cancelled = false;
		backPressed = false;
		errorShown = false;
		// Must exist before any click, because dismissAsync, showError and showProgress all post
		// to it.
		handler = new Handler();
		initViews();
	}

	private void initViews() {

		// Inflate view

		setTitle(StringResources4.enter_credentials);

		// The layout has to be set before the findViewById calls below, or they return null.
		setContentView(LayoutIds.appstore_authenticate_layout);

		// Get references

		messageView = (TextView) this.findViewById(ViewIds3.txt_enter_ad_auth_password_msg);

		passwordField = (EditText) this.findViewById(ViewIds3.txt_corporate_password);

		showPasswordBox = (CheckBox) this.findViewById(ViewIds3.chk_box_show_password_change);

		okButton = (Button) this.findViewById(ViewIds3.btn_password_ok);

		cancelButton = (Button) this.findViewById(ViewIds3.btn_password_cancel);

		// Initialize text elements

		messageView.setText(StringResources4.enter_corporate_credentials);

		// Add listeners

		cancelButton.setOnClickListener(this);

		okButton.setOnClickListener(this);

		showPasswordBox.setOnCheckedChangeListener(new ShowPasswordListener(this));

	}

	@Override
	public void onBackPressed() {
		CredentialsDialog.backPressed = true;
		dismiss();
	}

	@Override
	public void onClick(View view) {
		// Only the cancel and OK buttons get this listener, so any other id is treated as OK.
		if (view.getId() == ViewIds3.btn_password_cancel) {
			authenticated = false;
			cancelled = true;
			dismiss();
		} else {
			// Only the password is typed; the user name and domain come from the device.
			userName = DeviceUtils.getUsername();
			domain = DeviceUtils.getDomain();
			String password = passwordField.getEditableText().toString();

			// All three values must be non-empty. For example, a typed password with an empty
			// device user name fails here and reports error 101.
			boolean inputPresent = validateInputs(userName, domain, password);
			if (!inputPresent) {
				Logger3.debug(TAG, "User Authentication - Validation failed");
				// showError also dismisses the dialog, so the user cannot retry in this instance.
				showError(context.getString(StringResources4.enter_all_fields), 101);
			} else {

				// The spinner stays up until dismissAll runs on success or error.
				showProgress(context.getString(StringResources4.authenticating), true);

				authenticate(userName, domain, password);
			}
		}
	}

	private void authenticate(String userName, String domain, String password) {
		// The state store's online flag picks the path: a local comparison offline, a web-service
		// request online.
		if (!app.getStateStore().isOnline()) {
			authenticateLocally(password);
		} else {
			authenticateMixed(userName, domain, password);
		}
	}

	/**
	 * Compares the hex-encrypted typed password with the value saved under AUTH_DIALOG_PASSWORD
	 * after the last successful online login. A match requires encryptHex to give the same output
	 * for the same input. If nothing has been saved yet, error 103 is reported because there is
	 * nothing to compare offline.
	 */
	private void authenticateLocally(String password) {
		try {

			String encPassword = CryptoUtils3.encryptHex(password);
		
			PreferenceStorage tokenStore = this.app.getDataStore().getKeyValueStore();
			String savedPassword = tokenStore.getString("AUTH_DIALOG_PASSWORD");
			
			if(!TextUtils.isEmpty(encPassword) && !TextUtils.isEmpty(savedPassword)){
				if(savedPassword.equals(encPassword)){
					// Dismissal is only posted, so when called on the handler's thread the flag
					// set on the next line is already true before the dialog closes.
					dismissAsync();
					this.authenticated = true;
				}else{
					showError(context.getString(StringResources4.invalid_credentials), 102);
				}
			}else{
				showError(context.getString(StringResources4.connection_not_available), 103);
			}

		} catch (Exception e) {
			// Any exception from encryption or the store is reported as invalid credentials (102).
			Logger3.error(TAG, e, "Problem while encrypting Password ");
			showError(context.getString(StringResources4.invalid_credentials), 102);
		}
	}

	/**
	 * Builds the MixedAuth request, submits it and returns at once without waiting; the result
	 * arrives later in MixedAuthTicketListener.
	 */
	private void authenticateMixed(String userName, String domain, String password) {
		PreferenceStorage tokenStore = ControlApplication.getInstance().getDataStore().getKeyValueStore();
		PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
		ComponentFactory componentFactory = ContainerContext.getInstance().getReportHandler();
		MixedAuth mixedAuth = new MixedAuth();
		String billingId = preferenceStore.getString("BILLING_ID");
		// An empty domain falls back to the stored Domain preference; if that is empty too, an
		// empty string is sent.
		if (TextUtils.isEmpty(domain)) {
			domain = preferenceStore.getString("Domain");
		}

		mixedAuth.setAppAccessKey("YOUR_APP_ACCESS_KEY");
		mixedAuth.setAppId("YOUR_APP_ID");
		mixedAuth.setAppVersion("1.0");
		mixedAuth.setBillingId(billingId);
		mixedAuth.setUserName(userName);
		mixedAuth.setPassword(password);
		mixedAuth.setDomain(TextUtils.isEmpty(domain) ? "" : domain);
		mixedAuth.setPlatformID("5");
		mixedAuth.setAuthDataStorageManager(componentFactory.getAuthDataStorage());

		ComponentFactory factory = ContainerContext.getInstance().getReportHandler();
		WebServiceClient2 authService = factory.getWebServicesClient();
		// submitDirect returns a ticket straight away, and the ticket's events come through the
		// event bus subscribed to below.
		Ticket authTicket = authService.submitDirect(mixedAuth);

		TicketEventBus ticketPollingService = factory.getTicketEventBus();

		// The listener keeps the password and store so it can save the encrypted password on
		// success for later offline checks.
		ticketPollingService
				.subscribe(authTicket, new MixedAuthTicketListener(this, factory, password, tokenStore));
	}

	/**
	 * Dismiss the progress dialog and login dialogs from the UI Thread
	 */
	public void dismissAsync() {

		// Posting lets callers on any thread close the dialogs; DismissRunnable calls dismissAll
		// on the handler's thread.
		handler.post(new DismissRunnable(this));

	}

	/**
	 * Stores the error details and dismisses the dialogs from the UI Thread
	 */
	public void showError(String errorMessage, int errorCode) {

		// The flag and bundle are set right away, before the post, so they can already be read
		// when the dismissal happens.
		this.errorFlag = true;

		this.errorBundle = new Bundle();
		errorBundle.putString("ERROR_MESSAGE", errorMessage);
		errorBundle.putInt("ERROR_TYPE", errorCode);
		// ErrorRunnable sets errorShown and then closes both dialogs.
		handler.post(new ErrorRunnable(this));

	}

	public Bundle getErrorBundle() {
		return errorBundle;
	}

	protected void showProgress(String message, boolean cancelable) {
		// The cancelable value goes to the progress dialog's setCancelable; onClick passes true.
		handler.post(new ShowProgressRunnable(this, message, cancelable));

	}

	private boolean validateInputs(String userName, String domain, String password) {

		// TextUtils.isEmpty treats null and "" the same, so both count as missing.
		return !TextUtils.isEmpty(password) && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(userName);
	}

	/**
	 * Meaningful only after dismissal: it stays false while a request is pending.
	 */
	public boolean isAuthenticated() {
		return authenticated;
	}

	public boolean hasError() {
		return this.errorFlag;
	}

	/**
	 * Dismisses all related dialogs
	 */
	public void dismissAll() {
		// Exceptions from dismissing are logged and swallowed so a posted runnable never throws
		// out of the handler.
		try {

			// The progress dialog is a separate window, so it is closed first and does not outlive
			// the credentials dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			dismiss();

		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while dismissing dialog");
		}
	}

}
