/*
 * Runs the agent's app lifecycle: start-up, the choice of enrollment screen, the server steps for
 * auth type, authentication, certificates and EULA info, activation, shared-device sign-in and
 * sign-out, and teardown. Start-up goes from handleStateAndLaunchUI to
 * initializeOnSecureDbKeyAvailability and then to launchUi, where getLaunchActivityForStatus turns
 * the stored enrollment status into a message code for the UI handler. Requests are queued on
 * HttpRequestQueue with a ControlAgentCompletionIntent built on this object, and the on... methods
 * read RequestSuceeded, DATA and ErrorCode from the result intent. State lives in the account
 * preferences, the status service's enrollment status and the in-progress flags, which block
 * duplicate requests.
 */
package unnamed;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.bigfix.engine.ics.aidl.ICSResponse;
import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.provider.SettingsOutOfComplianceProvider;
import com.zalrenex.maas360.android.control.Dao.provider.SettingsTitleProvider;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.control.receivers.LocalEventReceiver;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;
import com.zalrenex.maas360.android.control.receivers.Maas360SecondaryDeviceAdminReceiver;
import com.zalrenex.maas360.android.control.services.DeviceAdminService;
import com.zalrenex.maas360.android.control.services.RemoveControlNotificationService;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ContainerIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCAvengerServiceIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCNativeAttestationIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCNativeServiceIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceAttributeIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceManagerIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ElmIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.EmailConfigurationRetryHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.LockServiceIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.NetworkIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.OldCorporateStoreIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PolicyIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ProximityIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.RegistrationIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.RulesIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.SamsungIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.SyncIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.TEMIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.TimebombIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.TalratiaIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.UploadIntentHandler;
import com.zalrenex.maas360.android.control.ui.BulkEnrollmentActivity;
import com.zalrenex.maas360.android.control.ui.DeviceActivationPendingActivity;
import com.zalrenex.maas360.android.control.ui.EULAActivity;
import com.zalrenex.maas360.android.control.ui.EnrollmentAuthActivity;
import com.zalrenex.maas360.android.control.ui.EnrollmentInstructionActivity;
import com.zalrenex.maas360.android.control.ui.SignInActivity;
import com.zalrenex.maas360.android.control.ui.SignOutActivity;
import com.zalrenex.maas360.android.control.ui.SplashActivity;
import com.zalrenex.maas360.android.control.ui.UIHandler;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.MixedAuth;
import com.zalrenex.maas360.android.webservices.resources.v10.brandable.BrandableProperties;
import com.zalrenex.maas360.android.webservices.resources.v10.device.DeviceCustomAttributeAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited application field and on the inherited package id fields that
 * checkBrowserSupport compares. It also uses the inherited scheduleRetry and the pending-intent
 * map (getPendingIntent, putPendingIntent, removePendingIntent), which several methods consult so
 * they do not schedule the same alarm twice.
 */
public class ControlAppController extends PendingRetryScheduler implements KnownPackageIds {

	static final String TAG = ControlAppController.class.getSimpleName();
	/**
	 * Kept so startInitialization can unregister the receiver from an earlier initialization
	 * before registering a new one. It is null until the first initialization.
	 */
	private DefaultSubscriberReceiver connectivityReceiver = null;
	/**
	 * Set by registerLocalEventReceivers and set back to null by onAppStop after unregistering, so
	 * each new registration first removes the previous one.
	 */
	private LocalEventReceiver localEventReceiver = null;
	/**
	 * Raised by handlePendingPinAction when the PIN screen cannot be started from the splash step,
	 * and read through isForcePromptPending. Because it is volatile, a write on one thread is seen
	 * by readers on another without locking.
	 */
	private volatile boolean forcePromptPending = false;
	/**
	 * Set true only by onGetAuthTypeComplete after a successful GET_AUTH_TYPE response, and
	 * sendAuthTypeMessage runs the package check only while it is true. No method here sets it
	 * back to false, so it stays true for the life of this object.
	 */
	private volatile boolean authTypeFetched = false;
	/**
	 * Cleared at the start of handleStateAndLaunchUI and in onAppStop, and true once
	 * initializeOnSecureDbKeyAvailability has run either of its branches. While it is true, a
	 * repeated initializeOnSecureDbKeyAvailability skips the one-time enrolled set-up block.
	 */
	private boolean appInitialized = false;
	/**
	 * Guards startAuthentication against a second authenticate request. It is set when a request
	 * starts and cleared when submission fails, when onAuthenticationComplete runs, and by
	 * cancelAuthentication.
	 */
	private boolean authInProgress = false;
	/**
	 * The same guard for the GET_AUTH_TYPE request of processSignInRequest. It is set only after
	 * the queue accepts the request, and cleared by onGetAuthTypeComplete, by cancelGetAuthType,
	 * or by any error code in processSignInRequest.
	 */
	private boolean authTypeRequestInProgress = false;


	/**
	 * Sends ON_INITIALIZE to the network handler and swaps in a fresh receiver for
	 * CONNECTIVITY_CHANGE broadcasts. It then has DataMigrator show an upgrade notification and
	 * restarts the buzz action when its flag is set. It runs on every
	 * initializeOnSecureDbKeyAvailability call, which is why the receiver is replaced rather than
	 * added.
	 */
	private void startInitialization() {
		Logger3.debug(TAG, "Initializing app");
		Context ctx = application.getApplicationContext();
		Intent netOnInit = new Intent(ctx, NetworkIntentHandler.class);
		netOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, netOnInit);

		// register connectivity change receiver
		if (connectivityReceiver != null) {
			// Without this step a second registration would leave two live receivers, and each
			// connectivity change would reach both.
			ctx.unregisterReceiver(connectivityReceiver);
		}
		connectivityReceiver = new DefaultSubscriberReceiver();
		ctx.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		DataMigrator.getInstance().showCiscoAnyConnectUpgradeNotification();
		startBuzzIfActive();
	}

	/**
	 * Reads the default handler present at call time and installs a wrapper that forwards each
	 * uncaught exception to it; when there was no earlier handler, the wrapper does nothing with
	 * the throwable. handleStateAndLaunchUI calls this on every start, so each call wraps the
	 * wrapper installed by the call before.
	 */
	private void installUncaughtExceptionHandler() {
		final Thread.UncaughtExceptionHandler exceptionHandler =
				Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// Hand the crash over to the previously installed handler
				if (exceptionHandler != null) {
					exceptionHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	/**
	 * Called from handleStateAndLaunchUI only when isDeactivated() is true. It touches the session
	 * store, clears the profile provider's cache, takes the device registry out of read-only mode
	 * and calls clearAll on the broadcaster. The value returned by getSessionStore is not used.
	 */
	private void cleanupOnAppStart() {
		application.getDeviceRegistry().getSessionStore();
		application.getProfileProvider().clearCache();
		application.getDeviceRegistry().setReadOnly(false);
		application.getBroadcaster().clearAll();
	}

	/**
	 * Only the stored value 1 for BUZZ_PHONE_ACTIVE sends START_BUZZ to the action handler. Any
	 * other value, including whatever getInt returns for a missing key, leaves it off.
	 */
	private void startBuzzIfActive() {
		if (1 == application.getAccountService().getPreferences().getInt("BUZZ_PHONE_ACTIVE")) {
			Intent buzzActivate = new Intent(application, ActionIntentHandler.class);
			buzzActivate.setAction("START_BUZZ");
			IntentLauncher.startServiceSafely(application, buzzActivate);
		}
	}

	/**
	 * Starts the registration handler on both paths. When isDeactivated() is true it also starts
	 * every core and regular handler through startIntentHandlers; otherwise only the ELM handler
	 * starts with it. The result is always true, and no caller here reads it.
	 */
	private boolean startRegistrationServices() {
		if (application.getStatusService().isDeactivated()) {
			startRegistrationHandler();
			startIntentHandlers();
		} else {
			startRegistrationHandler();
			startElmHandler();
		}
		return true;
	}

	/**
	 * Same shape as startRegistrationServices, but when isDeactivated() is true it starts the
	 * regular handlers without the core ones, which handleStateAndLaunchUI has already started on
	 * that status. initializeOnSecureDbKeyAvailability uses it once checkRegistrationStatus
	 * passes.
	 */
	private boolean startEnrolledServices() {
		if (application.getStatusService().isDeactivated()) {
			startRegistrationHandler();
			startRegularHandlers(application);
		} else {
			startRegistrationHandler();
			startElmHandler();
		}
		return true;
	}

	@Override
	public boolean isAppInitialized() {
		return appInitialized;
	}

	/**
	 * Reads the private shared-preferences file dpcPreference, not the account preference store. A
	 * missing key reads as false.
	 */
	private boolean isPersonalAppCleanupPending() {
		return application.getSharedPreferences("dpcPreference", Context.MODE_PRIVATE)
				.getBoolean("dpc.cleanupPersonalAppPending", false);
	}

	/**
	 * Maps an enrollment status string to the message code that launchUi sends to the splash
	 * handler. It starts at 5, which stays for a blank status or status 1 when no rule changes it,
	 * and returns -1 for any status no branch lists. Example: "11" yields 8 in MDM mode and 23
	 * otherwise, "6" and "7" both yield 14, and "3" and "4" both yield 23.
	 */
	private int getLaunchActivityForStatus(String enrollStatus) {
		int msgType = 5;
		Logger3.debug(TAG, "Enrollment status: ", enrollStatus);
		// null is tested first, so equals never runs on it, and null, "" and "0" share one branch.
		// In that branch a pending personal-app cleanup gives 32 and takes precedence over a bulk
		// enrollment config, which gives 102.
		if (enrollStatus == null || enrollStatus.equals("") || enrollStatus.equals("0")) {
			// Prompt user to uninstall
			if (isPersonalAppCleanupPending()) {
				Logger3.info(TAG, "Prompting user to uninstall personal app");
				msgType = 32;
			} else if (BulkEnrollmentHelper.getEnrollmentConfig() != null) {
				// This lookup also writes enrollment.mode = enrollment.bulk to the account
				// preferences, the same key that launchUi and handleActivation remove.
				application.getAccountService().getPreferences().updateString("enrollment.mode",
						"enrollment.bulk");
				msgType = 102;
			}
		} else if (enrollStatus.equals("1")) {
			// Status "1" gives 6 only when both AuthType and EmailAddress are stored and
			// non-empty. Otherwise a bulk config gives 102, without writing enrollment.mode as the
			// blank branch does, and with neither the default 5 stays.
			PreferenceStore2 prefs = application.getAccountService().getPreferences();
			String authType = prefs.getString("AuthType");
			String emailAddr = prefs.getString("EmailAddress");
			if (DeviceUtils.isNotEmpty(authType) && DeviceUtils.isNotEmpty(emailAddr)) {
				msgType = 6;
			} else if (BulkEnrollmentHelper.getEnrollmentConfig() != null) {
				msgType = 102;
			}
		} else if (enrollStatus.equals("2")) {
			Logger3.debug(TAG, "Launch EULA UI");
			msgType = 9;
		} else if (enrollStatus.equals("3")) {
			Logger3.debug(TAG, "Launch Activation Pending UI");
			msgType = 23;
		} else if (enrollStatus.equals("4")) {
			Logger3.debug(TAG, "Launch Persona Policy Downloading UI");
			msgType = 23;
		} else if (enrollStatus.equals("10")) {
			Logger3.debug(TAG, "Launch Usages Policy UI");
			msgType = 7;
		} else if (enrollStatus.equals("11") || enrollStatus.equals("12")) {
			if (EnrollmentHelper.isMdmMode()) {
				Logger3.debug(TAG, "Launch Device Admin UI");
				msgType = 8;
			} else {
				Logger3.debug(TAG, "Launch Configuring workplace UI");
				msgType = 23;
			}
		} else if (enrollStatus.equals("15")) {
			Logger3.debug(TAG, "Launch Summary UI");
			msgType = 4;
		} else if (enrollStatus.equals("6") || enrollStatus.equals("7")) {
			msgType = 14;
		} else if ("16".equals(enrollStatus)) {
			msgType = 27;
		} else if ("17".equals(enrollStatus)) {
			msgType = 28;
		} else if ("18".equals(enrollStatus)) {
			msgType = 29;
		} else if ("19".equals(enrollStatus)) {
			msgType = 30;
		} else if ("20".equals(enrollStatus)) {
			msgType = 31;
		} else if ("21".equals(enrollStatus)) {
			msgType = 33;
		} else {
			// Any status without a branch, such as "5", "8" or "13", returns -1. launchUi logs
			// that as an invalid state and sends nothing.
			msgType = -1;
			Logger3.warn(TAG, "Didn't find any matching activity for enrollment status: ", enrollStatus);
		}
		return msgType;
	}

	/**
	 * Start-up path, where the order matters. appInitialized goes false first so
	 * initializeOnSecureDbKeyAvailability reruns its one-time block, cleanupApp(false) runs before
	 * core initialization, and initializeCore runs before the sync engine and the rest are used.
	 * When isDeactivated() is true and the sync engine is not disabled, a PIN prompt is raised and
	 * initializeOnSecureDbKeyAvailability is not called here. The programmer-mode check at the end
	 * runs either way.
	 */
	@Override
	public void handleStateAndLaunchUI() {
		appInitialized = false;
		Logger3.debug(TAG, "onAppStart : Making bAppInitialized as " + appInitialized);
		boolean continueWithInitializeAppProcess = true;
		// Passing false means the device-admin branch of cleanupApp schedules a postponed cleanup
		// instead of wiping now.
		cleanupApp(false);
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		AppInitializer.initializeCore(application);
		LaunchController syncEngine = application.getSyncEngine();
		if (application.getStatusService().isDeactivated()) {
			cleanupOnAppStart();
		}
		ContainerAuthManager.scheduleSessionInit();
		StartupTasks.buildBrandableCache();
		DataMigrator.getInstance().migrateDataForNewSchema2();
		installUncaughtExceptionHandler();
		CertPinningHelper.getInstance().addCallback(CertPinningManager.getInstance());
		if (application.getStatusService().isDeactivated()) {
			startCoreHandlers(application);
			if (!syncEngine.isDisabled()) {
				Logger3.info(TAG, "PIN is not available in memory. Need to prompt for PIN");
				// The core handlers are started but the rest of initialization is held back. The
				// PIN action either starts its activity now or waits for the foreground UI through
				// forcePromptPending, and setting continueWithInitializeAppProcess to false is
				// what skips initializeOnSecureDbKeyAvailability.
				handlePendingPinAction(ContainerContext.getInstance().getAuthHandler());
				continueWithInitializeAppProcess = false;
			}
		}
		if (continueWithInitializeAppProcess) {
			// With launchApp false the splash screen is refreshed rather than started, and the
			// null package means no targeted SDK broadcast is sent.
			initializeOnSecureDbKeyAvailability(prefs, false, null);
		}

		// Evaluated whether or not initialization went ahead. In DPC native mode, as device or
		// profile owner, with dpc.native.programmerMode set, the sync scheduler is resumed.
		if (EnrollmentHelper.isDpcNativeMode() && DeviceUtils.isDeviceOrProfileOwner()
				&& prefs.getBoolean("dpc.native.programmerMode", false)) {
			Logger3.info(TAG, "Showing the programmer mode notification in the app start.");
			application.getSyncScheduler().resume();
		}
	}

	/**
	 * Probes with FLAG_NO_CREATE, which returns null when no matching PendingIntent exists, and
	 * schedules POSTPONE_CLEANUP_APP only in that case, so a call while a matching one exists adds
	 * nothing. The delay is 180000 ms, three minutes.
	 */
	private void schedulePostponedCleanup() {
		Intent cleanAppIntent = new Intent("POSTPONE_CLEANUP_APP");
		cleanAppIntent.setComponent(new ComponentName(application, ControlAgentIntentHandler.class));
		PendingIntent pi = PendingIntent.getService(application, 0, cleanAppIntent, PendingIntent.FLAG_NO_CREATE);
		if (pi == null) {
			IntentLauncher.scheduleOneShot(application, 180000L,
					"POSTPONE_CLEANUP_APP", ControlAgentIntentHandler.class);
			// The formatted time is used only for the log line below and does not affect the
			// schedule.
			String time = SimpleDateFormat.getInstance().
					format(new Date(System.currentTimeMillis() + 180000L));
			Logger3.info(TAG, "Scheduling an intent to check and clean up app at : " + time);
		}
	}

	@Override
	public boolean isForcePromptPending() {
		return forcePromptPending;
	}

	@Override
	public void setForcePromptPending(boolean forcePromptPending) {
		this.forcePromptPending = forcePromptPending;
	}

	/**
	 * If the splash handler is current, the PIN activity starts now. Otherwise the action is
	 * initialised with the application and forcePromptPending is raised so the UI can act on it
	 * later.
	 */
	private void handlePendingPinAction(PrefsStore pinAction) {
		UIHandler uiHandler = application.getUiHandler();
		if (uiHandler != null && uiHandler.getName2().equals(SplashActivity.class.getName())) {
			launchPinActivity(pinAction);
		} else {
			pinAction.init(application);
			Logger3.info(TAG, "Will force prompt through UI on app in foreground");
			setForcePromptPending(true);
		}
	}

	private void launchPinActivity(PrefsStore pinAction) {
		Logger3.info(TAG, "PIN set. Will prompt for PIN and initialize MaaS App after PIN is set");
		Context context = application.getApplicationContext();
		context.startActivity(pinAction.buildIntent(context));
	}

	/**
	 * Brings up MQTT, the handler services and the receivers, then takes one of two branches. When
	 * isStatusAllowed() is false and RegistrationStatus is not "1", it only marks the app
	 * initialised and stores the version code. Otherwise, the first time since appInitialized was
	 * cleared, it runs the enrolled set-up: secure database, certificate, enrolled services,
	 * migrations and state clean-up. The tail runs on every call: splash launch or refresh, queued
	 * broadcast flush, SDK initialised events, container items, stats logging, and a
	 * NotificationHelper cancel of ("MDM", 36).
	 */
	@Override
	public void initializeOnSecureDbKeyAvailability(PreferenceStore2 prefs, boolean launchApp, String sdkPackage) {
		Logger3.debug(TAG, "initializeOnSecureDbKeyAvailability is called with flag launchApp " + launchApp);
		application.startMqttConnection();
		startInitialization();
		AppInitializer.initializeServices(application);
		registerLocalEventReceivers();
		checkAndroidVulnerability();
		if (!application.getStatusService().isStatusAllowed() && !isRegistrationComplete()) {
			appInitialized = true;
			storeVersionCode(prefs);
		} else {
			Logger3.debug(TAG, "App initiailized " + appInitialized);
			if (!appInitialized) {
				Logger3.debug(TAG, "Initializing services since we are done with enrollment");
				reformatLastRegisteredTime();
				DataMigrator dataMigrator = DataMigrator.getInstance();
				// Read once and passed to both resetRegistrationStatus and
				// refreshDeviceOnAppUpgrade, so the two calls act on the same upgrade answer even
				// though other steps run in between.
				boolean isAppUpgraded = dataMigrator.isAppDuringUpgrade();
				dataMigrator.resetRegistrationStatus(isAppUpgraded);
				Logger3.info(TAG, "Setting Clipboard Encryption Key");
				DeviceUtils.initClipboardKey();

				// Set before the rest of the block, so if a later step throws, the flag is already
				// true. A repeated call then skips the block until handleStateAndLaunchUI or
				// onAppStop clears the flag.
				appInitialized = true;
				Logger3.debug(TAG, "initializeOnSecureDbKeyAvailability : Making bAppInitialized as "
						+ appInitialized);
				// When the secure database is registered, it is opened once for reading,
				// SqlKeyValueStore's cache is cleared, and AppInitializer.stopServices runs. When
				// it is not registered, the state is only logged.
				if (SecureDbKeyManager.peekInstance().isRegistered()) {
					application.getDataStore().getSecureDbHelper().getReadableDatabase();
					SqlKeyValueStore.clearCache();
					AppInitializer.stopServices();
				} else {
					Logger3.info(TAG, "PBE: Secure Database not registered on App Start");
				}

				// fetchDeviceCert chooses between building the certificate request now and first
				// fetching the CSR details. The choice depends on whether CertChallenge and
				// CertDeviceIdentifier are stored.
				if (!hasDevicePublicCert()) {
					fetchDeviceCert();
				}

				// Only a passing checkRegistrationStatus starts the enrolled services and modules.
				// In MDM mode, CACHE_INSTALLED_APPS_DATA is scheduled for the registration handler
				// after 300000 ms, five minutes.
				if (application.getStatusService().checkRegistrationStatus()) {
					startEnrolledServices();
					ControlApplication.getInstance().getModuleCore().initialize();
					if (EnrollmentHelper.isMdmMode()) {
						IntentLauncher.scheduleActionWithoutExtras(application, 300000L,
								"CACHE_INSTALLED_APPS_DATA", RegistrationIntentHandler.class);
					}
				}

				dataMigrator.refreshDeviceOnAppUpgrade(isAppUpgraded);
				SamsungMigration.handleStatusEvent(SamsungMigration.getMigrationStatus(), true);
				clearKnoxContainerState();
				ExchangeConfig.setSmimeConfiguration();
				// Clears the two ID-cert retry counters so a new start counts its retries from
				// zero.
				clearRetryAttempts();
			}
		}
		launchSplashOrUpdate(launchApp);
		BroadcastQueue.getInstance().flush(application.getApplicationContext());
		// A non-null sdkPackage gets its own initialised event. Packages queued earlier are
		// handled in sendInitializedBroadcasts either way.
		sendInitializedBroadcasts(sdkPackage);
		application.getFeatureService();
		updateContainerItems();
		scheduleAppStatsLogging();
		NotificationHelper.cancel((NotificationManager) application.getSystemService(
				Context.NOTIFICATION_SERVICE), "MDM", 36);
	}

	/**
	 * Writes the installed versionCode under VERSION_CODE. If the package lookup throws
	 * NameNotFoundException, the key is left as it was and only an error is logged.
	 */
	private void storeVersionCode(PreferenceStore2 prefs) {
		try {
			ControlApplication app = ControlApplication.getInstance();
			String packageName = app.getPackageName();
			prefs.putInt("VERSION_CODE",
					app.getAccountProvider().requirePackageInfo(packageName).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Logger3.error(TAG, "Error while inserting version Code.");
		}
	}

	/**
	 * Rewrites the stored PIN registration time from the default locale's medium date-time text
	 * into the English-locale form of the same format. An empty value is left alone. Because
	 * reformatDate returns its input when parsing fails, an unparsable value is written back
	 * unchanged.
	 */
	private void reformatLastRegisteredTime() {
		String lastRegistered = ContainerContext.getInstance().getAuthHandler()
				.getString(ContainerPrefKeys.authPinRegisteredTime);
		if (!TextUtils.isEmpty(lastRegistered)) {
			Logger3.info(TAG, "lastRegistered time : ", lastRegistered);
			String newReg = reformatDate(lastRegistered);
			Logger3.info(TAG, "newReg time after formatting to english locale ", newReg);
			if (newReg != null) {
				ContainerContext.getInstance().getAuthHandler()
						.putString(ContainerPrefKeys.authPinRegisteredTime, newReg);
			}
		}
	}

	/**
	 * launchApp true goes through showSplashActivity. False only asks DataMigrator to refresh an
	 * existing splash activity.
	 */
	private void launchSplashOrUpdate(boolean launchApp) {
		if (launchApp) {
			showSplashActivity();
		} else {
			DataMigrator.refreshSplashActivity();
		}
	}

	/**
	 * The six change notifications go out only when the container auth handler reports ready;
	 * otherwise nothing is refreshed.
	 */
	private void updateContainerItems() {
		if (ContainerContext.getInstance().getAuthHandler().isReady()) {
			ChangeNotifier.updateSecureBrowserItem();
			ChangeNotifier.updateDocsItem();
			ChangeNotifier.updateEditorItem();
			ChangeNotifier.updatePimItems();
			ChangeNotifier.updateNotificationIcon();
			ChangeNotifier.updateChatItem();
		}
	}

	/**
	 * Delivers MAAS_APP_INITIALIZED three ways: to sdkPackage when given, to each package stored
	 * under MAAS_NOT_INITIALIZED, and, for packages under MAAS_NOT_OPERATIONAL, by starting their
	 * launch activity instead of broadcasting. Each stored set is removed only after its loop
	 * finishes, so an exception mid-loop leaves the set in place for the next call. A null or
	 * empty set is skipped without touching the store.
	 */
	private void sendInitializedBroadcasts(String sdkPackage) {
		Event initializedEvent = Event.MAAS_APP_INITIALIZED;
		if (sdkPackage != null) {
			Logger3.info(TAG, "Sending event broadcast for SDK : ", initializedEvent.toString(), " to ", sdkPackage);
			Intent initializedEventIntent = BroadcastIntents.buildEventIntent(initializedEvent, sdkPackage);
			application.sendBroadcast(initializedEventIntent);
		}

		// Send the init broadcast for those SDKs which could not be initialized earlier.
		HashSet<String> notInitPkgNames =
				MultiValueStore.getInstance().getValues(SdkEventType.MAAS_NOT_INITIALIZED.toString());
		if (notInitPkgNames != null && notInitPkgNames.size() > 0) {
			for (String pkgName : notInitPkgNames) {
				Logger3.info(TAG, "Sending event broadcast for SDK : ", initializedEvent.toString(), " to ", pkgName);
				Intent initializedEventIntent = BroadcastIntents.buildEventIntent(initializedEvent, pkgName);
				application.sendBroadcast(initializedEventIntent);
			}

			MultiValueStore.getInstance().remove(SdkEventType.MAAS_NOT_INITIALIZED.toString());
		}

		HashSet<String> notOpPkgNames =
				MultiValueStore.getInstance().getValues(SdkEventType.MAAS_NOT_OPERATIONAL.toString());
		if (notOpPkgNames != null && notOpPkgNames.size() > 0) {
			for (String pkgName : notOpPkgNames) {
				Logger3.info(TAG, "Sending event broadcast for SDK : ", initializedEvent.toString(), " to ", pkgName);
				Intent launchIntent = application.getPackageManager().getLaunchIntentForPackage(pkgName);
				// The SDK app may have been removed in the meantime
				if (launchIntent != null) {
					// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from the
					// application context, outside any activity.
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					application.startActivity(launchIntent);
				}
			}

			MultiValueStore.getInstance().remove(SdkEventType.MAAS_NOT_OPERATIONAL.toString());
		}
	}

	/**
	 * If the splash handler is already current, launchUi runs directly. Otherwise SplashActivity
	 * starts with NEW_TASK and CLEAR_TASK, which clears the task it is launched into before it
	 * starts.
	 */
	private void showSplashActivity() {
		UIHandler uiHandler = application.getUiHandler();
		if (uiHandler != null && uiHandler.getName2().equals(SplashActivity.class.getName())) {
			Logger3.debug(TAG, "Sending a message to refresh splash activity to launch UI");
			launchUi();
		} else {
			Intent intent = new Intent(application, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			application.startActivity(intent);
		}
	}

	/**
	 * Passes an interval of 120000 ms (two minutes) when debug logging is on and 1800000 ms
	 * (thirty minutes) otherwise when scheduling ACTION_LOG_APP_STATS. It then logs the stats once
	 * right away instead of waiting for the first run.
	 */
	@Override
	public void scheduleAppStatsLogging() {
		int logAppStatsPeriod = Logger3.isDebugEnabled() ? 120000 : 1800000;
		IntentLauncher.scheduleActionWithoutExtras(application, logAppStatsPeriod,
				"ACTION_LOG_APP_STATS", ControlAgentIntentHandler.class);
		Logger3.logAppStats(getControlApplication());
	}

	/**
	 * Registers one LocalEventReceiver under six separate action filters: keys updated, key update
	 * failed, selective-wipe revoke, device activated, and both compliance refresh directions. The
	 * earlier receiver is unregistered first because this runs on every initialization.
	 * DEVICE_ACTIVATED is the local broadcast that advanceEnrollmentStatus sends when it waits for
	 * ELM.
	 */
	private void registerLocalEventReceivers() {
		BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(application);
		if (localEventReceiver != null) {
			broadcastHelper.unregisterReceiver(localEventReceiver);
		}
		localEventReceiver = new LocalEventReceiver();
		IntentFilter keyUpdatedFilter = new IntentFilter("com.zalrenex.maas360.control.KEYS_UPDATED_SUCCESSFUL");
		IntentFilter keyUpdateFailedFilter = new IntentFilter("com.zalrenex.maas360.control.KEYS_UPDATE_FAILED");
		IntentFilter revokeSelectiveWipeFilter = new IntentFilter("com.zalrenex.maas360.control.REVOKE_SELECTIVE_WIPE");
		IntentFilter deviceActivated = new IntentFilter("com.zalrenex.maas360.control.DEVICE_ACTIVATED");
		IntentFilter refreshToOocFilter = new IntentFilter("OOC.REFRESH_SETTINGS_IN_COMPLIANCE_TO_OOC");
		IntentFilter refreshToComplianceFilter = new IntentFilter("OOC.REFRESH_SETTINGS_ON_OOC_TO_IN_COMPLIANCE");

		broadcastHelper.registerReceiver(localEventReceiver, keyUpdatedFilter);
		broadcastHelper.registerReceiver(localEventReceiver, keyUpdateFailedFilter);
		broadcastHelper.registerReceiver(localEventReceiver, revokeSelectiveWipeFilter);
		broadcastHelper.registerReceiver(localEventReceiver, deviceActivated);
		broadcastHelper.registerReceiver(localEventReceiver, refreshToOocFilter);
		broadcastHelper.registerReceiver(localEventReceiver, refreshToComplianceFilter);

		Logger3.info(TAG, "Registered for local broadcast events");
	}

	private void clearKnoxContainerState() {
		// Reads the stored container creation status, where -1111111111 is treated as unset, and
		// uses any other value as an ordinal of the status enum, so it must lie between 0 and the
		// enum size minus one. Example: a stored 2 selects values()[2]. A license-validation state
		// deletes the status and its text, an attestation-in-progress state deletes the three
		// attestation keys but keeps the status, and any other state is left untouched.
		int value = DeviceUtils.getIntPreference("knox.container.CONTAINER_CREATION_STATUS");
		if (value != -1111111111) {
			KnoxContainerStatus status = KnoxContainerStatus.values()[value];
			Logger3.debug(TAG, "Knox Container state : " + status);
			if (KnoxContainerStatus.VALIDATING_KNOX_LICENSE_KEY.equals(status) ||
					KnoxContainerStatus.VALIDATING_ENTERPRISE_LICENSE_KEY.equals(status)) {
				Logger3.info(TAG, "Clearing Knox license validation state");
				DeviceUtils.deletePreference("knox.container.CONTAINER_CREATION_STATUS");
				DeviceUtils.deletePreference("knox.container.CONTAINER_CREATION_STATUS_TEXT");
			} else if (KnoxContainerStatus.ATTESTATION_IN_PROGRESS.equals(status)) {
				Logger3.info(TAG, "Clearing Attestation state");
				DeviceUtils.deletePreference("ATTESTATION_STATE");
				DeviceUtils.deletePreference("ATTESTATION_LAST_ELAPSE_TIME");
				DeviceUtils.deletePreference("ATTESTATION_ERROR_TEXT");
			}
		}
	}

	private void clearRetryAttempts() {
		PreferenceStore2 prefs = ControlApplication.getInstance().getAccountService().getPreferences();
		prefs.removeKey("policy.persona.idcert.retryAttempt");
		prefs.removeKey("idcert.heartbeat.retryAttempt");
	}

	/**
	 * Records UNKNOWN under the vulnerability key only when the check throws IOException. A check
	 * that completes writes nothing here.
	 */
	public void checkAndroidVulnerability() {
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		try {
			DeviceUtils.checkAndroidMasterKeyVulnerability();
		} catch (IOException e) {
			prefs.updateString("ANDROID_MASTER_KEY_VULNERABILTIY", "UNKNOWN");
			Logger3.error(TAG, "Error checking Android Vulnerability status ", e.getMessage());
		}
	}

	/**
	 * Any non-empty DevicePublicCert counts as having the certificate; its content is not checked.
	 */
	public boolean hasDevicePublicCert() {
		PreferenceStore2 prefs = ControlApplication.getInstance().getAccountService().getPreferences();
		String pubCert = prefs.getString("DevicePublicCert");
		return DeviceUtils.isNotEmpty(pubCert);
	}

	/**
	 * Both CertChallenge and CertDeviceIdentifier must be non-empty. requestDeviceCertificate
	 * additionally needs BILLING_ID before it builds anything.
	 */
	public boolean isCertCsrAvailable() {
		Logger3.debug(TAG, "CERT- is Cert CSR Avaialble");
		PreferenceStore2 prefs = ControlApplication.getInstance().getAccountService().getPreferences();
		String certChallenge = prefs.getString("CertChallenge");
		String certDevIden = prefs.getString("CertDeviceIdentifier");
		return DeviceUtils.isNotEmpty(certChallenge) && DeviceUtils.isNotEmpty(certDevIden);
	}

	@Override
	public void fetchDeviceCert() {
		Logger3.debug(TAG, "CERT - Get Device Cert");
		if (isCertCsrAvailable()) {
			requestDeviceCertificate();
		} else {
			requestCertCsr();
		}
	}

	/**
	 * Only the exact string "1" counts as complete registration.
	 */
	private boolean isRegistrationComplete() {
		String registeredStr = application.getAccountService().getPreferences().getString("RegistrationStatus");
		return DeviceUtils.isNotEmpty(registeredStr) && "1".equals(registeredStr);
	}

	@Override
	public void launchUi() {
		Logger3.debug(TAG, "Launch UI");
		UIHandler uiHandler = application.getUiHandler();
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		PreferenceAccessor statusStore = application.getStatusService();
		String status = statusStore.getEnrollmentStatus();
		if (EnrollmentHelper.isBulkEnrollmentMode() && !"15".equals(status)) {
			statusStore.clearEnrollmentStatus();
			prefs.removeKey("enrollment.mode");
		}
		int msgType = getLaunchActivityForStatus(status);
		Logger3.debug(TAG, "Launch activity " + msgType);
		if (msgType != -1) {
			if (uiHandler != null && uiHandler.getName2().equals(SplashActivity.class.getName())) {
				Logger3.debug(TAG, "Sending a message to splash activity msgtype: " + msgType);
				uiHandler.sendEmptyMessage(msgType);
			} else {
				Logger3.warn(TAG, "Something wrong we didnt get launch ui from splash activity");
			}
		} else {
			Logger3.error(TAG, "Invalid state, enrollment Status ", status);
		}
	}

	@Override
	public void onAppStop() {
		deleteTempPfx();
		stopAllServices();
		appInitialized = false;
		Logger3.debug(TAG, "onAppStop : Making bAppInitialized as " + appInitialized);
		BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(application);
		try {
			if (localEventReceiver != null) {
				broadcastHelper.unregisterReceiver(localEventReceiver);
				localEventReceiver = null;
			}
		} catch (Exception e) {
			Logger3.logToFileThrowable(TAG, e,
					"Exception while unregistering LocalEventReceiver");
		}
	}

	@Override
	public void resetControlService() {
		Logger3.warn(TAG, "Executing control service reset");
		clearUserProfile();
		MqttConnectionManager.getInstance(getControlApplication()).disconnect();
	}

	private void deleteTempPfx() {
		// File.delete returns false for a missing file, so a missing temp.pfx is not treated as an
		// error.
		new File(ControlApplication.getInstance().getFilesDir(), "temp.pfx").delete();
	}

	/**
	 * Removes the enrollment status and the Domain, Password, Username, EmailAddress and AuthType
	 * keys. Any exception is logged as a warning so callers continue.
	 */
	private void clearUserProfile() {
		try {
			Logger3.debug(TAG, "clearing user profile");
			PreferenceStore2 prefs = application.getAccountService().getPreferences();
			application.getStatusService().clearEnrollmentStatus();
			prefs.removeKey("Domain");
			prefs.removeKey("Password");
			prefs.removeKey("Username");
			prefs.removeKey("EmailAddress");
			prefs.removeKey("AuthType");
		} catch (Exception e) {
			Logger3.warn(TAG, e, "Exception while clear user profile details");
		}
	}

	@Override
	public void startIntentHandlers() {
		Context ctx = application.getApplicationContext();

		startCoreHandlers(ctx);
		startRegularHandlers(ctx);
	}

	/**
	 * Sends ON_INITIALIZE to each regular handler service in the listed order and initialises the
	 * module core between the policy and TEM handlers. startEnrolledServices uses it without the
	 * core handlers.
	 */
	public void startRegularHandlers(Context ctx) {
		Intent elmOnInit = new Intent(ctx, ElmIntentHandler.class);
		elmOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, elmOnInit);

		Intent daOnInit = new Intent(ctx, DeviceAttributeIntentHandler.class);
		daOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, daOnInit);

		Intent upOnInit = new Intent(ctx, UploadIntentHandler.class);
		upOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, upOnInit);

		Intent polOnInit = new Intent(ctx, PolicyIntentHandler.class);
		polOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, polOnInit);

		// Start modules
		application.getModuleCore().initialize();

		Intent temOnInit = new Intent(ctx, TEMIntentHandler.class);
		temOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, temOnInit);

		Intent proxOnInit = new Intent(ctx, ProximityIntentHandler.class);
		proxOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, proxOnInit);

		Intent dmOnInit = new Intent(application, DeviceManagerIntentHandler.class);
		dmOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, dmOnInit);

		Intent ttOnInit = new Intent(application, TalratiaIntentHandler.class);
		ttOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, ttOnInit);

		Intent syncOnInit = new Intent(ctx, SyncIntentHandler.class);
		syncOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, syncOnInit);

		Intent knoxOnInit = new Intent(ctx, KnoxContainerIntentHandler.class);
		knoxOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, knoxOnInit);

		Intent emailConfigOnInit = new Intent(ctx, EmailConfigurationRetryHandler.class);
		emailConfigOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, emailConfigOnInit);

		Intent avengerOnInit = new Intent(ctx, DPCAvengerServiceIntentHandler.class);
		avengerOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, avengerOnInit);

		Intent nativeOnInit = new Intent(ctx, DPCNativeServiceIntentHandler.class);
		nativeOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, nativeOnInit);

		Intent attestationIntent = new Intent(ctx, DPCNativeAttestationIntentHandler.class);
		attestationIntent.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, attestationIntent);

		Intent rulesOnInit = new Intent(ctx, RulesIntentHandler.class);
		rulesOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, rulesOnInit);
	}

	/**
	 * Sends ON_INITIALIZE to the network, vendor, container, action, heartbeat, timebomb and old
	 * corporate store handlers. The device manager gets DISABLE_REMOVE_ADMINS instead.
	 * handleStateAndLaunchUI starts this set on its own before the PIN decision.
	 */
	public void startCoreHandlers(Context ctx) {
		Intent netOnInit = new Intent(ctx, NetworkIntentHandler.class);
		netOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, netOnInit);

		Intent samsungOnInit = new Intent(ctx, SamsungIntentHandler.class);
		samsungOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, samsungOnInit);

		Intent conOnInit = new Intent(ctx, ContainerIntentHandler.class);
		conOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, conOnInit);

		Intent actOnInit = new Intent(ctx, ActionIntentHandler.class);
		actOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, actOnInit);

		Intent hrtOnInit = new Intent(ctx, HeartbeatIntentHandler.class);
		hrtOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, hrtOnInit);

		//Clear state related to admins.
		Intent dmOnInit = new Intent(application, DeviceManagerIntentHandler.class);
		dmOnInit.setAction("DISABLE_REMOVE_ADMINS");
		IntentLauncher.startServiceSafely(ctx, dmOnInit);

		Intent timeOnInit = new Intent(ctx, TimebombIntentHandler.class);
		timeOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, timeOnInit);

		Intent corpOnInit = new Intent(ctx, OldCorporateStoreIntentHandler.class);
		corpOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, corpOnInit);
	}

	@Override
	public void startRegistrationHandler() {
		Context ctx = application.getApplicationContext();
		Intent regOnInit = new Intent(ctx, RegistrationIntentHandler.class);
		regOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(ctx, regOnInit);
	}

	/**
	 * Starts only the ELM handler, on the paths where isDeactivated() is false.
	 */
	private void startElmHandler() {
		Intent elmOnInit = new Intent(application, ElmIntentHandler.class);
		elmOnInit.setAction("ON_INITIALIZE");
		IntentLauncher.startServiceSafely(application, elmOnInit);
	}

	@Override
	public void removeCorporateControl(Intent intent) {
		Logger3.info(TAG, "Removing Corporate Control");
		if (application.getStatusService().isStatusRegistered()) {
			application.getStatusService().setEnrollmentStatus("7");
			showDeregRetry();
		}
		application.getContainerPolicy().setKioskModeActive(false);
		NotificationHelper.cancelAll((NotificationManager) ControlApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		removeDeviceAdmins();
		requestAgentDeactivation();

		//Disconnect from MQTT once Control is removed.
		MqttConnectionManager.getInstance(getControlApplication()).disconnect();
	}

	/**
	 * Sends a signed GET for the instance details of the given root id, with "application/xml" as
	 * the type argument, and returns the body only for HTTP 200; any other status yields null.
	 * IOException, including host lookup and connect failures, reaches the caller, and
	 * processMaasRootProperties turns it into a fallback.
	 */
	public String fetchUrlContent(String centralUrl, String maasInstanceRootId) throws IOException {
		HttpGet request = MaasApi.createSignedRequest(centralUrl, maasInstanceRootId,
				MaasApi.instanceDetailsPath(maasInstanceRootId), "application/xml");
		HttpResponse response = HttpClientHolder.getClient().execute(request);
		return response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK ? readResponseBody(response) : null;
	}

	/**
	 * Same request pattern for the corp id lookup, with "text/plain". The body returned on HTTP
	 * 200 is used as the root id; anything else returns null, which processMaasRootProperties
	 * rejects.
	 */
	public String getMaasInstance(String centralUrl, String corpId, String maasInstanceRootId) throws IOException {
		String path = MaasApi.instanceForCustomerPath(corpId);
		Logger3.info(TAG, "Performing Get Maas Instance for customer CORP ID=" +
				corpId + " maasRootId=" + maasInstanceRootId + " apiPath=" + path);
		HttpGet request = MaasApi.createSignedRequest(centralUrl, maasInstanceRootId, path, "text/plain");
		HttpResponse response = HttpClientHolder.getClient().execute(request);
		return response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK ? readResponseBody(response) : null;
	}

	/**
	 * Reads the entity line by line with the platform default charset, logs each line at debug
	 * level and joins the lines with no separator. Example: lines a and b become ab. The reader is
	 * closed in finally, including when reading throws.
	 */
	private static String readResponseBody(HttpResponse response) throws IOException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		StringBuilder sb = new StringBuilder();
		try {
			for (String line = rd.readLine(); line != null; line = rd.readLine()) {
				Logger3.debug(TAG, line);
				sb.append(line);
			}
		} finally {
			rd.close();
		}
		return sb.toString();
	}

	/**
	 * Removes the four server URL keys. processMaasRootProperties calls this in each of its
	 * failure handlers before optionally writing AUTH_SERVER again.
	 */
	private void clearServerSettings(PreferenceStore2 prefs) {
		prefs.removeKey("REGISTRATION_SERVER");
		prefs.removeKey("MAAS_SERVERS");
		prefs.removeKey("UPLOAD_SERVER");
		prefs.removeKey("AUTH_SERVER");
	}

	@Override
	public void startAuthentication(Intent intent) {
		if (!authInProgress) {
			authInProgress = true;
			PreferenceStore2 prefs = application.getAccountService().getPreferences();
			String authType = intent.getStringExtra("AuthType");
			if (authType.equals("AD") || authType.equals("TWO_FACTOR")) {
				prefs.updateString("Username", intent.getStringExtra("Username"));
				prefs.updateString("Domain", intent.getStringExtra("Domain"));
				prefs.updateString("Password", intent.getStringExtra("Password"));
			}
			String ownership = intent.getStringExtra("Ownership");
			if (!TextUtils.isEmpty(ownership)) {
				prefs.updateString("Ownership", ownership);
			}
			Map<String, String> params = ServerRequests.buildAuthenticateParams(intent);
			if (TextUtils.isEmpty(ownership)) {
				params.put("RP_OWNERSHIP", ownership);
			}
			List<NameValuePair> nameValuePairs = ServerRequests.toNameValuePairs(params);
			String serverUrl = ServerRequests.getAuthServer();
			String downloadContext = params.get("RP_REQUEST_TYPE");
			Logger3.info(TAG, "Download context ", downloadContext);
			int errCode = 0;
			String errDetails = "";
			if (serverUrl != null && serverUrl.length() > 0) {
				HttpRequestQueue queue = HttpRequestQueue.getInstance();
				ControlAgentCompletionIntent completionIntent = intent.getBooleanExtra(
						"enrollment.isBulkEnrollment", false) ? new ControlAgentCompletionIntent(this) {
					@Override
					protected void prepareIntent(Intent result) {
						// Mark the result so the bulk enrollment flow picks it up
						result.putExtra("enrollment.isBulkEnrollment", true);
						super.prepareIntent(result);
					}
				} : new ControlAgentCompletionIntent(this);
				ServerRequest request = ServerRequestFactory.createFormUploadRequest(
						downloadContext, serverUrl, completionIntent, nameValuePairs);
				request.setTimeouts();
				if (!queue.submit(request, 2)) {
					authInProgress = false;
					Logger3.info(TAG,
							"Cancelling auth request since network connection not available");
					errCode = 2002;
					errDetails = application.getString(StringResources4.no_connectivity_for_enrollment);
				}
			} else {
				authInProgress = false;
				Logger3.info(TAG, "Server URL is null");
				errCode = 2001;
				errDetails = application.getString(StringResources4.unknown_error);
			}
			if (errCode != 0) {
				// authInProgress is cleared again here, so every error path leaves it false
				// whichever branch set the error.
				authInProgress = false;
				clearUserProfile();
				Bundle result = new Bundle();
				result.putInt("ErrorCode", errCode);
				result.putString("ErrorString", errDetails);
				result.putInt("EnrollmentStatus", 3);
				Message msg = new Message();
				msg.setData(result);
				msg.what = 2;
				UIHandler uiHandler = application.getUiHandler();
				if (uiHandler != null) {
					uiHandler.sendMessage(msg);
				} else {
					Logger3.warn(TAG, "UI Handler null, cannot send back enrollment status");
				}
			}
		} else {
			Logger3.info(TAG, "Maas authentication already in progress");
		}
	}

	@Override
	public void onAuthenticationComplete(Intent intent) {
		// 1997 remains when the response was positive but the license check failed. A parse
		// failure sets 0, and a request failure takes the intent's ErrorCode, 1999 by default.
		// Example: an unknown LicenseKey keeps 1997 with the invalid-response text, so the UI gets
		// message 2 with ErrorCode 1997.
		int errCode = 1997;
		Logger3.debug(TAG, "Authentication complete");
		ContainerContext context = ContainerContext.getInstance();
		if (context != null && context.getReportHandler() != null) {
			Logger3.info(TAG, "Clear stale WS manager from previous enrollment");
			context.getReportHandler().reset();
		}
		application.getDeviceRegistry().dismissDialog();
		application.setProfileProvider(new PolicyStoreImpl());
		authInProgress = false;
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		String errDetails = "";
		if (intent != null) {
			boolean failed = true;
			if (intent.getBooleanExtra("RequestSuceeded", false)) {
				String data = intent.getStringExtra("DATA");
				Logger3.debug(TAG, "Response: ", data);
				if (data != null) {
					ResponseStatus status = ResponseStatus.parseResponseString(data);
					if (status != null) {
						if (status.getType().equals("AUTHENTICATE_REQUEST") && status.isSuccess()) {
							Logger3.debug(TAG, "Authentication request successful");
							// If a container auth handler is already set, the time of this
							// successful online authentication is stored. The stored Username and
							// Password are then added as an AD workplace account.
							if (context.getAuthHandler().isSet()) {
								prefs.updateString(ContainerPrefKeys.lastAdOnlineAuthSuccessTime,
										Long.toString(System.currentTimeMillis()));
								WorkplaceAccount account = new WorkplaceAccount("AD",
										prefs.getString("Username"));
								account.setPassword(prefs.getString("Password"));
								AccountSync.addAccount(account);
							}
							// Empty values are dropped before storing, and LicenseKey is read
							// afterwards. The key therefore comes from this response or, if the
							// response had none, from an earlier stored value.
							storeNonEmptyEntries(prefs, status.getParamMap());
							String licenseKey = prefs.getString("LicenseKey");
							LicenseManager licenseManager = application.getLicenseManager();
							if (!DeviceUtils.isNullOrEmpty(licenseKey)) {
								LicenseContext license = licenseManager.findLicense(licenseKey);
								if (license != null) {
									String billingId = prefs.getString("BillingId");
									prefs.updateString("BILLING_ID", billingId);
									Logger3.debug(TAG, "Maas Root Id", license.getMaasRootId());
									startEulaOrSkip();
									Logger3.debug(TAG, "Setting up license key context " + billingId + " "
											+ license.getMaasRootId());
									errCode = 0;
									failed = false;
								} else {
									Logger3.error(TAG, "Invalid license key");
									errDetails = application.getString(StringResources4.invalid_server_response);
								}
							} else {
								Logger3.error(TAG, "Invalid license key");
								errDetails = application.getString(StringResources4.invalid_server_response);
							}
						} else {
							errCode = status.getErrorCode();
							errDetails = status.getErrorString();
							Logger3.error(TAG, "Error code: " + errCode, " errorStr: ", errDetails);
						}
					} else {
						errCode = 0;
					}
				} else {
					errCode = 0;
				}
			} else {
				errCode = intent.getIntExtra("ErrorCode", 1999);
			}
			Logger3.debug(TAG, "Error details: " + errCode, " ", errDetails);
			// Routing on success depends on the current handler. The authentication screen outside
			// bulk enrollment gets 42 when DeviceCustomAttributesData is stored, after status 21
			// (mapped to 33) is set. It gets 40 after CHECK_DEVICE_CERT_AND_REGISTER_INTENT starts
			// when the EULA is skipped, and 1 otherwise. The bulk enrollment handler gets the same
			// register intent and message 30.
			if (!failed) {
				UIHandler uiHandler = application.getUiHandler();
				if (uiHandler != null) {
					if (uiHandler.getName2()
							.equals(EnrollmentAuthActivity.AuthenticationMessageHandler.class.getName()) &&
							!intent.getBooleanExtra("enrollment.isBulkEnrollment", false)) {
						String customAttributeJsonValue = prefs.getString("DeviceCustomAttributesData");
						Logger3.info(TAG, "customAttributeJsonValue is empty " +
								DeviceUtils.isNullOrEmpty(customAttributeJsonValue));
						Message msg;
						if (DeviceUtils.isNotEmpty(customAttributeJsonValue)) {
							application.getStatusService().setEnrollmentStatus("21");
							msg = Message.obtain(uiHandler, 42, 0, 0);
						} else if (isEulaSkipped()) {
							Logger3.info(TAG, "Eula is set to skip. Skipping Eula and " +
									"coninuing with device registration.");
							Intent regAgent = new Intent(application, ControlAgentIntentHandler.class);
							regAgent.setAction("CHECK_DEVICE_CERT_AND_REGISTER_INTENT");
							IntentLauncher.startServiceSafely(application, regAgent);
							msg = Message.obtain(uiHandler, 40, 0, 0);
						} else {
							msg = Message.obtain(uiHandler, 1, 0, 0);
						}
						uiHandler.sendMessage(msg);
					} else if (uiHandler.getName2()
							.equals(BulkEnrollmentActivity.BulkEnrollmentUIHandler.class.getName())) {
						Intent regAgent = new Intent(application, ControlAgentIntentHandler.class);
						regAgent.setAction("CHECK_DEVICE_CERT_AND_REGISTER_INTENT");
						IntentLauncher.startServiceSafely(application, regAgent);
						uiHandler.sendMessage(Message.obtain(uiHandler, 30, 0, 0));
					} else {
						// UI is not at the authentication step, so clean up.
						cleanupApp(false);
					}
				} else {
					Logger3.warn(TAG, "UI Handler null, cannot send back enrollment status");
				}
			} else if (errCode != 1002) {
				prefs.removeKey("Username");
				prefs.removeKey("Domain");
				prefs.removeKey("Password");
				Bundle result = new Bundle();
				result.putInt("ErrorCode", errCode);
				result.putString("ErrorString", errDetails);
				result.putInt("EnrollmentStatus", 2);
				Message msg = new Message();
				msg.setData(result);
				msg.what = 2;
				UIHandler uiHandler = application.getUiHandler();
				if (uiHandler != null) {
					uiHandler.sendMessage(msg);
				} else {
					Logger3.warn(TAG, "UI Handler null, cannot send back enrollment status");
				}
			}
		}
	}

	/**
	 * Copies only entries whose key and value are both non-null and non-empty. Example: the map
	 * {A=1, B=""} passes only A to putAll. A null map stores nothing.
	 */
	private void storeNonEmptyEntries(PreferenceStore2 prefs, Map<String, String> paramMap) {
		if (paramMap != null) {
			Set<String> keys = paramMap.keySet();
			Map<String, String> map = new HashMap<String, String>();
			for (String k : keys) {
				String v = paramMap.get(k);
				if (!DeviceUtils.isNullOrEmpty(v) && !DeviceUtils.isNullOrEmpty(k)) {
					map.put(k, v);
				}
			}
			prefs.putAll(map);
		}
	}

	/**
	 * Status "2" maps to message 9 and status "3" to message 23 in getLaunchActivityForStatus.
	 */
	private void startEulaOrSkip() {
		if (!isEulaSkipped()) {
			Logger3.info(TAG, "Eula needs to be prompted.");
			application.getStatusService().setEnrollmentStatus("2");
		} else {
			Logger3.info(TAG, "Eula is set to skip.");
			application.getStatusService().setEnrollmentStatus("3");
		}
	}

	/**
	 * Any non-empty SKIP_EULA other than "No", in any case, skips the EULA. Example: "Yes" or "1"
	 * skip it, while "no", an empty value or a missing key do not.
	 */
	private boolean isEulaSkipped() {
		String skipEulaVal = application.getAccountService().getPreferences().getString("SKIP_EULA");
		return !TextUtils.isEmpty(skipEulaVal) && !skipEulaVal.equalsIgnoreCase("No");
	}

	@Override
	public void cancelAuthentication() {
		if (authInProgress) {
			Logger3.info(TAG, "canceling Maas authentication");
			HttpRequestQueue.getInstance().cancelRequest("AUTHENTICATE_REQUEST");
			authInProgress = false;
		} else {
			Logger3.info(TAG, "Maas authentication is not in progress");
		}
	}

	@Override
	public void ensureDeviceCertificate() {
		if (!hasDevicePublicCert()) {
			fetchDeviceCert();
		} else {
			startRegistrationServices();
		}
	}

	@Override
	public void handleActivation() {
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		String status = application.getStatusService().getEnrollmentStatus();
		String ownership = prefs.getString("Ownership");
		String enableDeviceSharing = prefs.getString("ENABLE_BULK_ENROL_SHARED_DEV");
		if ("yes".equalsIgnoreCase(enableDeviceSharing) &&
				"Corporate Shared".equalsIgnoreCase(ownership)) {
			prefs.updateBoolean("isSharedDevice", true);
		} else {
			Logger3.info(TAG, "Enable device sharing: ", enableDeviceSharing, ", ownership: ", ownership);
		}
		application.getProfileProvider().getAccountInfo().refreshEntitlements();
		boolean isMdmMode = EnrollmentHelper.isMdmMode();
		// && binds tighter than ||, so the four clauses are independent alternatives. The status
		// must be non-null, since equals is called on it.
		if (isMdmMode && (status.equals("12") || status.equals("20"))
				|| !isMdmMode && status.equals("11")
				|| EnrollmentHelper.isDpcNativeMode()
				|| EnrollmentHelper.isDpcWorkMode() && status.equals("11")) {
			ChangeNotifier.addSettingsItem();
			// Status "15" maps to message 4 in getLaunchActivityForStatus.
			application.getStatusService().setEnrollmentStatus("15");
			prefs.removeKey("LAST_DATA_COLLECTION_INITIALIZE_TIME");
			Logger3.info(TAG, "Device enrollment status changed to Activated");
			application.getSyncScheduler();
			DeviceUtils.initClipboardKey();
			startIntentHandlers();
			ChangeNotifier.addSettingsItem();
			SharedLibraryChecker.insertLibraryHashes();

			boolean isDpcNative = EnrollmentHelper.isDpcNativeMode();

			// For MDM outside DPC native mode: if the pending-activation, EULA or bulk enrollment
			// screen is current, it gets message 13; otherwise the activation pending activity
			// starts in a new task. DeviceAdminService is stopped on both paths.
			if (EnrollmentHelper.isMdmMode() && !isDpcNative) {
				UIHandler uiHandler = application.getUiHandler();
				if (uiHandler != null && (uiHandler.getName2()
						.equals(DeviceActivationPendingActivity.DeviceActivationPendingHandler.class.getName()) ||
						uiHandler.getName2().equals(EULAActivity.EULAActivityHandler.class.getName()) ||
						uiHandler.getName2()
								.equals(BulkEnrollmentActivity.BulkEnrollmentUIHandler.class.getName()))) {
					Message msg = new Message();
					msg.what = 13;
					uiHandler.sendMessage(msg);
				} else {
					Intent activityIntent = new Intent(application,
							DeviceActivationPendingActivity.class);
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					application.startActivity(activityIntent);
				}
				application.stopService(new Intent(application, DeviceAdminService.class));
			} else if (EnrollmentHelper.isSharedDevice() &&
					!EnrollmentHelper.isBulkEnrollmentMode()) {
				Intent shareIntent = new Intent(application, ControlAgentIntentHandler.class);
				shareIntent.setAction("com.zalrenex.sharedDevice.SignInOnPolicyComplete");
				application.startService(shareIntent);
			}

			if (isDpcNative) {
				startNativeAttestation();
			}

			prefs.removeKey("enrollment.mode");
			// The vendor's VPN handler; a standard device has none (see ClientRegistry).
			VpnConfigHandler2 vpnHandler = application.getSecurityState();
			if (vpnHandler != null) {
				vpnHandler.clearAll();
			}
			// A CSN is generated on activation, as sendAuthTypeMessage also does when the package
			// check passes.
			generateDeviceCsn();

			ControlApplication.getInstance().getReportService().setReportingEnabled(true);
			sendOwnershipInfo();
			checkAndroidVulnerability();
			DeviceUtils.clearEnrollmentDetails();

			ResultHandler csgHandler = application.getDataPolicy();
			// The data policy handler begins only when it reports ready.
			if (csgHandler.isReady()) {
				csgHandler.begin();
			}
		} else {
			Logger3.info(TAG, "Device enrollment status ", status);
		}
		Intent activatedIntent = new Intent("com.zalrenex.maas360.android.MAAS360_ACTIVATED");
		// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps in the stopped
		// state, which Android otherwise skips.
		activatedIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		application.sendBroadcast(activatedIntent);
	}

	/**
	 * Schedules the attestation start with a delay of 0 and an empty extras map.
	 */
	private void startNativeAttestation() {
		HashMap<String, String> extras = new HashMap<>();
		IntentLauncher.scheduleDelayedAction(application, 0L,
				"dpc.native.attestation.startAttestationProcess",
				DPCNativeAttestationIntentHandler.class, extras);
	}

	/**
	 * Builds an ON_UNINITIALIZE intent for each handler, then sends them one after another in the
	 * order listed. After that it shuts down HttpRequestQueue and releases the module core.
	 */
	public void stopAllServices() {
		Logger3.info(TAG, "stopping all services");
		Context ctx = application.getApplicationContext();
		Intent netOnInit = new Intent(ctx, NetworkIntentHandler.class);
		netOnInit.setAction("ON_UNINITIALIZE");

		Intent daOnInit = new Intent(ctx, DeviceAttributeIntentHandler.class);
		daOnInit.setAction("ON_UNINITIALIZE");

		Intent actOnInit = new Intent(ctx, ActionIntentHandler.class);
		actOnInit.setAction("ON_UNINITIALIZE");

		Intent hrtOnInit = new Intent(ctx, HeartbeatIntentHandler.class);
		hrtOnInit.setAction("ON_UNINITIALIZE");

		Intent uploadOnInit = new Intent(ctx, UploadIntentHandler.class);
		uploadOnInit.setAction("ON_UNINITIALIZE");

		Intent polOnInit = new Intent(ctx, PolicyIntentHandler.class);
		polOnInit.setAction("ON_UNINITIALIZE");

		Intent regOnInit = new Intent(ctx, RegistrationIntentHandler.class);
		regOnInit.setAction("ON_UNINITIALIZE");

		Intent oldCorporateOnInit = new Intent(ctx, OldCorporateStoreIntentHandler.class);
		oldCorporateOnInit.setAction("ON_UNINITIALIZE");

		Intent temOnInit = new Intent(ctx, TEMIntentHandler.class);
		temOnInit.setAction("ON_UNINITIALIZE");

		Intent lckOnInit = new Intent(ctx, LockServiceIntentHandler.class);
		lckOnInit.setAction("ON_UNINITIALIZE");

		Intent proxOnInit = new Intent(ctx, ProximityIntentHandler.class);
		proxOnInit.setAction("ON_UNINITIALIZE");

		Intent syncOnInit = new Intent(ctx, SyncIntentHandler.class);
		syncOnInit.setAction("ON_UNINITIALIZE");

		Intent knoxOnInit = new Intent(ctx, KnoxContainerIntentHandler.class);
		knoxOnInit.setAction("ON_UNINITIALIZE");

		Intent elmOnInit = new Intent(ctx, ElmIntentHandler.class);
		elmOnInit.setAction("ON_UNINITIALIZE");

		Intent timeOnInit = new Intent(ctx, TimebombIntentHandler.class);
		timeOnInit.setAction("ON_UNINITIALIZE");

		Intent emailConfigOnInit = new Intent(ctx, EmailConfigurationRetryHandler.class);
		emailConfigOnInit.setAction("ON_UNINITIALIZE");

		Intent avengerOnInit = new Intent(ctx, DPCAvengerServiceIntentHandler.class);
		avengerOnInit.setAction("ON_UNINITIALIZE");

		Intent nativeOnIntent = new Intent(ctx, DPCNativeServiceIntentHandler.class);
		nativeOnIntent.setAction("ON_UNINITIALIZE");

		Intent attestationIntent = new Intent(ctx, DPCNativeAttestationIntentHandler.class);
		attestationIntent.setAction("ON_UNINITIALIZE");

		IntentLauncher.startServiceSafely(ctx, netOnInit);
		IntentLauncher.startServiceSafely(ctx, daOnInit);
		IntentLauncher.startServiceSafely(ctx, actOnInit);
		IntentLauncher.startServiceSafely(ctx, hrtOnInit);
		IntentLauncher.startServiceSafely(ctx, uploadOnInit);
		IntentLauncher.startServiceSafely(ctx, regOnInit);
		IntentLauncher.startServiceSafely(ctx, oldCorporateOnInit);
		IntentLauncher.startServiceSafely(ctx, temOnInit);
		IntentLauncher.startServiceSafely(ctx, lckOnInit);
		IntentLauncher.startServiceSafely(ctx, proxOnInit);
		IntentLauncher.startServiceSafely(ctx, polOnInit);
		IntentLauncher.startServiceSafely(ctx, syncOnInit);
		IntentLauncher.startServiceSafely(ctx, knoxOnInit);
		IntentLauncher.startServiceSafely(ctx, elmOnInit);
		IntentLauncher.startServiceSafely(ctx, timeOnInit);
		IntentLauncher.startServiceSafely(ctx, emailConfigOnInit);
		IntentLauncher.startServiceSafely(ctx, avengerOnInit);
		IntentLauncher.startServiceSafely(ctx, nativeOnIntent);
		IntentLauncher.startServiceSafely(ctx, attestationIntent);
		HttpRequestQueue.getInstance().shutdown();
		application.getModuleCore().release();
	}

	@Override
	public void processSignInRequest(Intent intent) {
		int errCode;
		if (intent != null && !authTypeRequestInProgress) {
			String emailAddress = intent.getStringExtra("EmailAddress");
			boolean isBulkEnrollment = intent.getBooleanExtra("enrollment.isBulkEnrollment", false);
			if (!isBulkEnrollment && TextUtils.isEmpty(emailAddress)) {
				errCode = 2003;
				Logger3.info(TAG, "Empty admin email address");
			} else {
				PreferenceStore2 preferenceStore = application.getAccountService().getPreferences();
				if (!isBulkEnrollment) {
					preferenceStore.updateString("EmailAddress", emailAddress);
				}
				SettingsController branding = application.getAuthService();
				// With a corporate id already stored and the auth type still pending, the
				// properties are reused when the incoming CorporateId matches and refetched when
				// it differs. That path calls equals on the incoming CorporateId, so it must be
				// present. With the auth type no longer pending, the properties are refetched
				// under the new id.
				if (branding.hasCorporateId()) {
					String inCampaignId = intent.getStringExtra("CorporateId");
					if (branding.isAuthTypePending()) {
						if (!inCampaignId.equals(application.getAuthService().getCorporateId())) {
							Logger3.info(TAG, "Corporate id is different from the campaign id so start " +
									"downloading enrollment branding items");
							branding.updateCorporateId(inCampaignId);
							processMaasRootProperties(intent.getExtras());
						} else {
							Logger3.info(TAG, "Corporate id is same as the campaign id," +
									"so skip downloading maas root properties");
						}
					} else {
						Logger3.info(TAG, "Re-download enrollment brandable items " +
								"after auth request as it was failed earlier");
						branding.updateCorporateId(inCampaignId);
						processMaasRootProperties(intent.getExtras());
					}
				} else {
					processMaasRootProperties(intent.getExtras());
				}
				Map<String, String> params = ServerRequests.buildGetAuthTypeParams(intent);
				List<NameValuePair> nameValuePairs = ServerRequests.toNameValuePairs(params);
				ControlAgentCompletionIntent callBckIntent = isBulkEnrollment ?
						new ControlAgentCompletionIntent(this) {
							@Override
							protected void prepareIntent(Intent result) {
								// Mark the result so the bulk enrollment flow picks it up
								result.putExtra("enrollment.isBulkEnrollment", true);
								super.prepareIntent(result);
							}
						} :
						new ControlAgentCompletionIntent(this);
				String downloadContext = params.get("RP_REQUEST_TYPE");
				// startAuthentication asks ServerRequests.getAuthServer(), but this reads the
				// AUTH_SERVER preference directly. It therefore sees whatever
				// processMaasRootProperties just stored or restored in its fallback.
				String serverUrl = preferenceStore.getString("AUTH_SERVER");
				Logger3.info(TAG, "Download context ", serverUrl, " ", downloadContext);
				if (serverUrl == null || serverUrl.length() <= 0) {
					errCode = 2001;
				} else {
					HttpRequestQueue queue = HttpRequestQueue.getInstance();
					ServerRequest request = ServerRequestFactory.createFormUploadRequest(downloadContext,
							serverUrl, callBckIntent, nameValuePairs);
					request.setTimeouts();
					if (!queue.submit(request, 2)) {
						Logger3.info(TAG, "Cancelling get auth request since " +
								"network connection not available");
						errCode = 2002;
					} else {
						// The flag is raised only after the queue accepts the request, so a
						// refused submit can be retried at once.
						authTypeRequestInProgress = true;
						errCode = 0;
					}
				}
			}
		} else {
			Logger3.info(TAG, "Auth request is in progress already");
			errCode = 0;
		}
		if (errCode != 0) {
			authTypeRequestInProgress = false;
			sendEnrollmentError(errCode);
		}
	}

	/**
	 * Error codes reach only the enrollment instruction and bulk enrollment handlers, as message
	 * 25 with ErrorCode. With any other handler current, the code is dropped.
	 */
	private void sendEnrollmentError(int errCode) {
		UIHandler uiHandler = application.getUiHandler();
		if (uiHandler != null && (uiHandler.getName2()
				.equals(EnrollmentInstructionActivity.EnrollmentInstructionHandler.class.getName()) ||
				uiHandler.getName2()
						.equals(BulkEnrollmentActivity.BulkEnrollmentUIHandler.class.getName()))) {
			Message msg = new Message();
			msg.what = 25;
			Bundle bundle = new Bundle();
			bundle.putInt("ErrorCode", errCode);
			msg.setData(bundle);
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	public void processMaasRootProperties(Bundle bundle) {
		String maasRootId = null;
		boolean success = true;
		String corpId = bundle.getString("CorporateId");
		String instanceCentralUrl;
		boolean isOnPremBuild;
		if (bundle.getString("InstanceCentralUrl") != null) {
			instanceCentralUrl = bundle.getString("InstanceCentralUrl");
			isOnPremBuild = true;
		} else {
			instanceCentralUrl = null;
			isOnPremBuild = false;
		}
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		try {
			prefs.updateString("CorporateId", corpId);
			String maasRootIdFromPrefs = prefs.getString("MaasRootId");
			// Kept beside the campaign's corporate id, which the new device's clean-up leaves.
			String centralUrl = application.getSharedPreferences("corporateId", Context.MODE_PRIVATE)
					.getString("MaasCentralUrl", "");
			String maasRootProperties;
			if (!isOnPremBuild) {
				maasRootId = getMaasInstance(centralUrl, corpId, maasRootIdFromPrefs);
				// A null answer and the text NONE in any case both end here. Example: null leaves
				// maasRootId null, so the handler below restores AUTH_SERVER. NONE is already
				// assigned, so the handler takes its other branch, which clears the server keys
				// without restoring AUTH_SERVER.
				if (maasRootId == null || "NONE".equalsIgnoreCase(maasRootId)) {
					Logger3.info(TAG, "found empty MaaS root id, deleting maasn keys from db");
					throw new IllegalStateException(
							"found empty MaaS root id, deleting maasn keys from db");
				}
				prefs.updateString("MaasRootId", maasRootId);
				maasRootProperties = fetchUrlContent(centralUrl, maasRootId);
				Logger3.debug(TAG, "MaaS root properties for a non on prem customer : ",
						maasRootProperties);
			} else {
				maasRootProperties = fetchMaasRootXml(instanceCentralUrl);
				Logger3.debug(TAG, "MaaS root properties for a on prem customer : ",
						maasRootProperties);
			}
			Map<String, String> paramMap = CustomerProperties.fromXml(maasRootProperties).getPropertyMap();
			if (paramMap != null) {
				Set<String> keys = paramMap.keySet();
				Map<String, String> map = new HashMap<String, String>();
				for (String k : keys) {
					String v = paramMap.get(k);
					if (!TextUtils.isEmpty(v) && !TextUtils.isEmpty(k)) {
						map.put(k, v);
					}
				}
				// After the rename, MAAS_SERVERS holds the SERVICES_URL value and SERVICES_URL is
				// gone. If the properties had no SERVICES_URL, MAAS_SERVERS is put with a null
				// value.
				moveServicesUrl(map, "MAAS_SERVERS", "SERVICES_URL");
				prefs.putAll(map);
			}
			if (instanceCentralUrl != null) {
				prefs.updateString("InstanceCentralUrl", instanceCentralUrl);
			}
		} catch (UnknownHostException e) {
			Logger3.warn(TAG, e, "doesn't support dynamic request");
			clearServerSettings(prefs);
			if (!isOnPremBuild) {
				prefs.updateString("AUTH_SERVER", ServerRequests.getAuthServer());
			} else {
				Logger3.info(TAG, "OnPremBuild, not falling back to old way");
			}
			success = false;
		} catch (HttpHostConnectException e) {
			Logger3.warn(TAG, e, "HttpHostConnectException: fall back to old way");
			clearServerSettings(prefs);
			if (!isOnPremBuild) {
				prefs.updateString("AUTH_SERVER", ServerRequests.getAuthServer());
			} else {
				Logger3.info(TAG, "OnPremBuild, not falling back to old way");
			}
			success = false;
		} catch (IOException e) {
			Logger3.warn(TAG, e, "IOException: fall back to old way");
			clearServerSettings(prefs);
			if (!isOnPremBuild) {
				prefs.updateString("AUTH_SERVER", ServerRequests.getAuthServer());
			} else {
				Logger3.info(TAG, "OnPremBuild, not falling back to old way");
			}
			success = false;
		} catch (IllegalStateException e) {
			Logger3.warn(TAG, e, "IllegalStateException: fall back to old way");
			clearServerSettings(prefs);
			if (!isOnPremBuild && maasRootId == null) {
				prefs.updateString("AUTH_SERVER", ServerRequests.getAuthServer());
				success = false;
			} else {
				Logger3.info(TAG, "OnPremBuild, not falling back to old way");
				success = false;
			}
		}
		// Branding is told the outcome only when the bundle sets branding.isEnrollmentBranding.
		if (bundle.getBoolean("branding.isEnrollmentBranding")) {
			application.getAuthService().onRootPropertiesReceived(success, false);
		}
	}

	/**
	 * Puts the value of sourceKey under targetKey, then removes SERVICES_URL. Example:
	 * {SERVICES_URL=u} becomes {MAAS_SERVERS=u}.
	 */
	private void moveServicesUrl(Map<String, String> map, String targetKey, String sourceKey) {
		map.put(targetKey, map.get(sourceKey));
		map.remove("SERVICES_URL");
	}

	@Override
	public void onGetAuthTypeComplete(Intent intent) {
		Logger3.debug(TAG, "Get Authentication context complete");
		authTypeRequestInProgress = false;
		int errCode = 0;
		String errDetails = "";
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		if (intent != null) {
			if (intent.getBooleanExtra("RequestSuceeded", false)) {
				String data = intent.getStringExtra("DATA");
				Logger3.debug(TAG, "Response: ", data);
				if (data != null) {
					ResponseStatus status = ResponseStatus.parseResponseString(data);
					if (status != null) {
						if (status.getType().equals("GET_AUTH_TYPE") && status.isSuccess()) {
							Logger3.info(TAG, "Get customer context succeeded ");
							prefs.removeKey("Ownership");
							Map<String, String> paramMap = status.getParamMap();
							if (paramMap != null) {
								Set<String> keys = paramMap.keySet();
								Map<String, String> map = new HashMap<String, String>();
								for (String k : keys) {
									String v = paramMap.get(k);
									if (!DeviceUtils.isNullOrEmpty(v) && !DeviceUtils.isNullOrEmpty(k)) {
										map.put(k, v);
									}
								}
								prefs.putAll(map);
							}
							prefs.updateString("IMEI", new DeviceInfo(application).getImei());
							authTypeFetched = true;
						} else {
							errCode = status.getErrorCode();
							errDetails = status.getErrorString();
							Logger3.debug(TAG, "Error code: " + errCode, " errorStr: ", errDetails);
						}
					}
				}
			} else {
				errCode = intent.getIntExtra("ErrorCode", 1999);
			}
		}
		Logger3.debug(TAG, "Error details: " + errCode, " ", errDetails);
		UIHandler uiHandler = application.getUiHandler();
		// AuthType is read from the store, so a value saved by an earlier successful request still
		// counts when this one failed.
		String authType = application.getAccountService().getPreferences().getString("AuthType");
		if (uiHandler != null) {
			String activityName = uiHandler.getName2();
			// A null intent falls through to the non-bulk test.
			if (intent != null && intent.getBooleanExtra("enrollment.isBulkEnrollment", false)) {
				if (!BulkEnrollmentActivity.BulkEnrollmentUIHandler.class.getName().equals(activityName)) {
					// UI is not at the enrollment step, so clean up.
					cleanupApp(false);
					uiHandler = null;
				}
			} else if (!activityName.equals(EnrollmentInstructionActivity.EnrollmentInstructionHandler.class.getName())) {
				cleanupApp(false);
				uiHandler = null;
			}
		}
		if (uiHandler != null) {
			if (TextUtils.isEmpty(authType)) {
				if (errCode != 1002) {
					Logger3.error(TAG, "Get auth type failed with error code " +
							errCode + " and reason " + errDetails);
					Message msg = new Message();
					msg.what = 25;
					Bundle bundle = new Bundle();
					bundle.putInt("ErrorCode", errCode);
					bundle.putString("ErrorString", errDetails);
					msg.setData(bundle);
					uiHandler.sendMessage(msg);
				}
			} else {
				SettingsController branding = application.getAuthService();
				// When a corporate id is stored and enrollment branding is done, branding is told
				// the properties arrived, and sendAuthTypeMessage is not called here.
				if (branding.hasCorporateId() && branding.isEnrollmentBrandingDone()) {
					Logger3.info(TAG, "Start downloading brandable items, as Enrollment brand");
					branding.onRootPropertiesReceived(true, true);
				} else {
					sendAuthTypeMessage();
				}
			}
		}
	}

	@Override
	public void sendAuthTypeMessage() {
		UIHandler uiHandler = application.getUiHandler();
		String authType = application.getAccountService().getPreferences().getString("AuthType");
		if (uiHandler != null) {
			boolean notifyUI = true;
			Message msg = new Message();
			if (!TextUtils.isEmpty(authType)) {
				if (isPersonalAppCleanupPending()) {
					msg = new Message();
					msg.what = 7;
				} else if (authTypeFetched) {
					msg = checkBrowserSupport();
					if (msg == null) {
						application.getStatusService().setEnrollmentStatus("1");
						notifyUI = false;
						generateDeviceCsn();
					}
				}
			}
			if (notifyUI) {
				uiHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * With TravellerStatus "Yes" in any case, an installed companion app is asked for its id
	 * through GET_ID_FROM_TRAVELER_APP, and nothing is saved here. Without that app, a generated
	 * traveller id is saved both as the traveller id and as the CSN. Otherwise DeviceUtils.getCsn
	 * is used, falling back to getDeviceIdentifier when it is empty.
	 */
	public void generateDeviceCsn() {
		ControlApplication app = ControlApplication.getInstance();
		String travellerStatus = app.getAccountService().getPreferences().getString("TravellerStatus");
		if (travellerStatus != null && "Yes".equalsIgnoreCase(travellerStatus)) {
			Logger3.info(TAG, "CSN: Detected traveler customer. Returning traveler format device id");
			if (DeviceUtils.isAppInstalled("com.lotus.sync.traveler")) {
				Intent travelerIdIntent = new Intent(app, ControlAgentIntentHandler.class);
				travelerIdIntent.setAction("GET_ID_FROM_TRAVELER_APP");
				IntentLauncher.startServiceSafely(app, travelerIdIntent);
			} else {
				String travelerId = DeviceUtils.getTravelerId();
				DeviceUtils.saveTravelerDeviceId(travelerId);
				Logger3.info(TAG, "CSN: Saving traveler generated format id as CSN : ", travelerId);
				DeviceUtils.saveCsn(travelerId);
			}
		} else {
			Logger3.info(TAG, "CSN is empty, will generate using DeviceCSN logic");
			String csn = DeviceUtils.getCsn();
			if (TextUtils.isEmpty(csn)) {
				Logger3.info(TAG, "CSN is empty, will generate using old way.");
				csn = DeviceUtils.getDeviceIdentifier();
			}
			DeviceUtils.saveCsn(csn);
		}
	}

	@Override
	public void onTravelerResponse(ICSResponse response) {
		String travelerId = null;
		if (response != null) {
			switch (response.responseCode) {
				case 1:
					Logger3.info(TAG, "Success Response from traveler");
					break;
				default:
					break;
			}

			if (response.responseJson != null) {
				try {
					travelerId = new JSONObject(response.responseJson).get("DeviceId").toString();
				} catch (JSONException e) {
					Logger3.error(TAG, "mal formed data sent by traveler app");
				}
			}
		}

		DeviceUtils.saveTravelerDeviceId(TextUtils.isEmpty(travelerId) ? DeviceUtils.getTravelerId() : travelerId);
		DeviceUtils.sendTravelerIdAsCsn();
	}

	/**
	 * Checks the running package against the vendor-specific package ids. The first matching rule
	 * wins, so the order of the branches is part of the behaviour. Each failing rule yields its
	 * own message code, and null means the expected package is installed. The two MANAGE flags
	 * count as opted in only for the value yes, in any case, and two rules also compare the device
	 * manufacturer.
	 */
	private Message checkBrowserSupport() {
		String packageName = application.getPackageName();
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		String manageLgDevices = prefs.getString("MANAGE_LG_DEV");
		boolean lgOpted = DeviceUtils.isNotEmpty(manageLgDevices) && manageLgDevices.equalsIgnoreCase("yes");
		String manageAmazonDevices = prefs.getString("MANAGE_AMAZON_DEVICES");
		boolean amazonOpted = DeviceUtils.isNotEmpty(manageAmazonDevices)
				&& manageAmazonDevices.equalsIgnoreCase("yes");
		Message msg;
		if (packageName.equals(samsungPackageId) && !VendorSdkDetector.isSamsungSafeEnabled()) {
			Logger3.info(TAG, "Samsung App not opted");
			msg = new Message();
			msg.what = 5;
		} else if (packageName.equals(samsungPackageId) &&
				!VendorSdkDetector.isSamsungEnterpriseSdkSupported()) {
			Logger3.info(TAG, "Samsung App not supported");
			msg = new Message();
			msg.what = 6;
		} else if (packageName.equals(standardPackageId) &&
				!VendorSdkDetector.shouldEnrollStandardAgent()) {
			Logger3.info(TAG, "Samsung App opted and supported");
			msg = new Message();
			msg.what = 4;
		} else if (packageName.equals(lgPackageId) && !lgOpted) {
			Logger3.info(TAG, "LG App not opted");
			msg = new Message();
			msg.what = 8;
		} else if (packageName.equals(lgPackageId) && !VendorSdkDetector.isLgMdmSupported()) {
			Logger3.info(TAG, "LG App not supported");
			msg = new Message();
			msg.what = 9;
		} else if (packageName.equals(amazonPackageId) &&
				!VendorSdkDetector.isAmazonDpmSupported() && application.getManufacturer() == DeviceManufacturer.AMAZON) {
			Logger3.info(TAG, "Amazon ADM App not supported");
			msg = new Message();
			msg.what = 20;
		} else if (packageName.equals(standardPackageId) && amazonOpted &&
				VendorSdkDetector.isAmazonDpmSupported() && application.getManufacturer() != DeviceManufacturer.AMAZON) {
			Logger3.info(TAG, "Amazon App opted and supported");
			msg = new Message();
			msg.what = 21;
		} else if (packageName.equals(standardPackageId) && lgOpted &&
				VendorSdkDetector.isLgMdmSupported()) {
			Logger3.info(TAG, "LG App opted and supported");
			msg = new Message();
			msg.what = 10;
		} else {
			Logger3.info(TAG, "Correct app installed. Proceeding with enrolment");
			msg = null;
		}
		return msg;
	}

	@Override
	public void cancelGetAuthType() {
		if (authTypeRequestInProgress) {
			HttpRequestQueue.getInstance().cancelRequest("GET_AUTH_TYPE");
			authTypeRequestInProgress = false;
			PreferenceStore2 prefs = application.getAccountService().getPreferences();
			prefs.removeKey("EmailAddress");
			prefs.removeKey("CorporateId");
		}
	}

	@Override
	public void cleanupApp(boolean shouldCleanup) {
		try {
			Logger3.debug(TAG, "APP Started ControlService on cleanupApp");
			PreferenceAccessor statusStore = application.getStatusService();
			boolean isPendingCleanup = isPersonalAppCleanupPending();
			if (isPendingCleanup || !EnrollmentHelper.isDpcNativeMode()
					|| application.getSyncScheduler().needsConfiguration()) {
				deleteTempPfx();
				clearRetryButtonState();
				if (isPendingCleanup) {
					Logger3.info(TAG, "Cleaning up personal application, as work profile is created");
					performCleanup();
				} else if (EnrollmentHelper.isPendingFirstSharedUser()) {
					Logger3.info(TAG, "First shared user sign-in is pending, so skip cleaning up the app");
				} else if (!statusStore.isDeactivated()) {
					Logger3.info(TAG, "As agent is not enrolled, cleaning up the application");
					performCleanup();
				} else if (EnrollmentHelper.isMdmMode()
						&& !ControlApplication.getInstance().getBroadcaster().isFieldSet()
						&& !EnrollmentHelper.isDpcNativeMode() && !EnrollmentHelper.isDpcWorkMode()) {
					if (shouldCleanup) {
						Logger3.info(TAG, "Cleaning up the application, as device admin is not active");
						logActiveDeviceAdmins();
						performCleanup();
					} else {
						schedulePostponedCleanup();
					}
				}
			}
		} catch (Exception e) {
			Logger3.error(TAG, e);
		}
	}

	/**
	 * The databases are cleared before the services are reset.
	 */
	private void performCleanup() {
		Logger3.info(TAG, "APP Started actually cleaning.");
		clearLocalDatabases();
		cleanupServices();
	}

	/**
	 * Used only for debug logging. getActiveAdmins returns null when no admin is active, and the
	 * null check covers that.
	 */
	private void logActiveDeviceAdmins() {
		DevicePolicyManager dPM = (DevicePolicyManager) ControlApplication.getInstance()
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName deviceAdmin = new ComponentName(application.getApplicationContext(),
				Maas360DeviceAdminReceiver.class);
		ComponentName deviceAdmin2 = new ComponentName(application.getApplicationContext(),
				Maas360SecondaryDeviceAdminReceiver.class);
		Logger3.debug(TAG, "isActiveAdmin Primary: " + dPM.isAdminActive(deviceAdmin));
		Logger3.debug(TAG, "isActiveAdmin Secondary: " + dPM.isAdminActive(deviceAdmin2));

		List<ComponentName> deviceAdmins = dPM.getActiveAdmins();
		if (deviceAdmins != null) {
			for (ComponentName admin : deviceAdmins) {
				Logger3.debug(TAG, "Device Admins " + admin.toString());
			}
		}
	}

	/**
	 * Stops the VPN handler when there is one. Then it resets the service store and the policy
	 * download manager, cancels contacts and profile work, clears the report service and clears
	 * the image cache.
	 */
	private void cleanupServices() {
		VpnConfigHandler2 vpnHandler = application.getSecurityState();
		if (vpnHandler != null) {
			vpnHandler.stop();
		}
		application.getServiceStore().resetService();
		application.getPolicyDownloadManager().reset();
		application.getContactsService().cancelAll();
		application.getProfileRepository().cancelAll();
		application.getReportService().clear();
		ImageLoader.clearImageCache(application);
	}

	private void clearRetryButtonState() {
		ManagerProvider provider = ControlApplication.getInstance().getAccountService();
		if (provider != null) {
			provider.getPreferences().removeKey("showRetryButton");
		}
	}

	@Override
	public void onDeactivateComplete() {
		Logger3.info(TAG, "APP on Deactivate Complete");
		removeDpcNativeConfig();
		cleanupDpcWorkApp();
		ContainerAuthManager.clearSession(1L);
		clearLocalDatabases();
		deleteDownloadedFiles();
		clearDbCache();
		cancelFullRefreshIntent();
		Intent appResetIntent = new Intent("APP_RESET");
		application.sendBroadcast(appResetIntent);
		Logger3.info(TAG, "removing control persistent notification service");
		RemoveControlNotificationService.requestStop(application);
	}

	/**
	 * Builds a PendingIntent for the FULL_REFRESH_INTENT_SCH_TIME action of the attribute handler
	 * and cancels it when one comes back.
	 */
	private void cancelFullRefreshIntent() {
		Intent pollIntent = new Intent(application, DeviceAttributeIntentHandler.class);
		pollIntent.setAction("FULL_REFRESH_INTENT_SCH_TIME");
		PendingIntent intent = PendingIntentFactory2.getService(application, 0, pollIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (intent != null) {
			IntentLauncher.cancelIntent(application, intent);
		}
	}

	/**
	 * Failures are logged and swallowed so the rest of onDeactivateComplete still runs.
	 */
	private void deleteDownloadedFiles() {
		try {
			Logger3.info(TAG, "APP cleaning up downloaded files.");
			FileUtils2.deleteRecursively(application.getFilesDir());
		} catch (Exception e) {
			Logger3.error(TAG, "failed while cleaning up the files folder");
		}
	}

	private void clearDbCache() {
		ContainerContext.getInstance().getStatusHandler().getAlarmScheduler().cancelAll();
	}

	/**
	 * Stops the data store, fetches every store from the account service, and only then clears
	 * them, with the enrollment status cleared before the preferences. The container and
	 * notification DAOs are emptied before the data store and record cache. Enrollment branding
	 * state is cleared only when a corporate id is still stored, and a migration prompt time is
	 * reset to 0.
	 */
	void clearLocalDatabases() {
		cleanupDatabase();
		Logger3.info(TAG, "APP cleaning up sqlite.");

		ManagerProvider provider = application.getAccountService();
		PreferenceStore2 prefs = provider.getPreferences();
		ActionStore actionStore = provider.getActionStore();
		ItemRepository itemRepository = provider.getItemRepository();
		PreferenceStore2 prefStore = provider.getPreferenceStore();
		ListStore listStore = provider.getListStore();
		ItemLoader itemLoader = provider.getItemLoader();
		TaskQueue taskQueue = provider.getTaskQueue();
		MessageRepository dataRegistry = provider.getDataRegistry();
		EntryStore entryStore = provider.getEntryStore();
		ProfileStore profileStore = provider.getProfileStore();
		DataStore dataStore = provider.getDataStore();
		RecordCache recordCache = provider.getRecordCache();
		ItemStore itemStore = provider.getItemStore();
		BrandableElementStore brandableStore = provider.getBrandableStore();
		InstalledAppDatabase taskRepository = provider.getTaskRepository();
		SyncState syncState = provider.getSyncState();
		PolicyChecker policyChecker = provider.getPolicyChecker();
		SupportInfoStore supportInfoStore = provider.getSupportInfoStore();
		NameRegistry nameRegistry = provider.getNameRegistry();
		AnalyticsStore analyticsStore = provider.getAnalyticsStore();

		application.getStatusService().clearEnrollmentStatus();
		prefs.clear();
		actionStore.clearActions();
		listStore.clear();
		itemRepository.clear();
		itemLoader.clear();
		taskQueue.clear();
		dataRegistry.clear();
		entryStore.clear();
		prefStore.clear();
		profileStore.clear();
		itemStore.clear();
		brandableStore.clear();
		taskRepository.clear();
		syncState.clear();
		policyChecker.clear();
		analyticsStore.clear();

		ContainerDao.getInstance(application).deleteAll();
		NotificationDao.getInstance(application).deleteAll();
		dataStore.clear();
		recordCache.clear();

		SettingsOutOfComplianceProvider.clearAll();
		SettingsTitleProvider.clearSettingsTitles();
		supportInfoStore.clear();
		nameRegistry.clear();
		MultiValueStore.getInstance().clear();

		SettingsController branding = application.getAuthService();

		if (branding.hasCorporateId()) {
			Logger3.info(TAG, "Enrollment branding is enabled, clearing enrollment brandable state");
			branding.clearEnrollmentState();
		} else {
			Logger3.info(TAG, "Enrollment branding is disabled, so skip clearing enrollment brandable state");
		}

		SamsungMigration.setLastPromptTime(0L);
		Logger3.info(TAG, "APP on sqlite Cleanup complete.");
	}

	private void cleanupDatabase() {
		application.getDataStore().onStop();
	}

	/**
	 * Hands deactivation to the agent handler with AGENT_DEACTIVATE_INTENT. removeCorporateControl
	 * calls it after the admins are removed.
	 */
	void requestAgentDeactivation() {
		Intent deactivateIntent = new Intent(application, ControlAgentIntentHandler.class);
		deactivateIntent.setAction("AGENT_DEACTIVATE_INTENT");
		IntentLauncher.startServiceSafely(application, deactivateIntent);
	}

	/**
	 * Device owner enrollments keep their admins. Otherwise the broadcaster must be a
	 * DeviceAdminManager, or the cast throws. Each of the admin and owner components is removed
	 * when it is set and active.
	 */
	public void removeDeviceAdmins() {
		if (DeviceUtils.isDeviceOwner()) {
			Logger3.info(TAG, "Skip cleaning device admins as it is a device owner enrollment");
		} else {
			ComponentName maas360Admin = application.getBroadcaster().getAdmin();
			ComponentName maas360Owner = application.getBroadcaster().getOwner();
			DeviceAdminManager deviceAdminManager = (DeviceAdminManager) application.getBroadcaster();
			if (maas360Admin != null && deviceAdminManager.isAdmin(maas360Admin)) {
				Logger3.info(TAG, "Removing main maas360 as device administrator");
				deviceAdminManager.removeAdmin(maas360Admin);
			}
			if (maas360Owner != null && deviceAdminManager.isAdmin(maas360Owner)) {
				Logger3.info(TAG, "Removing watchdog maas360 as device administrator");
				deviceAdminManager.removeAdmin(maas360Owner);
			}
		}
	}

	@Override
	public void resetPolicyState() {
		application.getPolicyStateManager().reset();
	}

	@Override
	public void resetItemLoader() {
		// Errors are logged so the caller continues.
		try {
			application.getAccountService().getItemLoader().reset();
		} catch (Exception e) {
			Logger3.error(TAG, e);
		}
	}

	@Override
	public void onRegistrationFailed() {
		removeDeviceAdmins();
		clearLocalDatabases();
		//Send a broadcast to reset the Application to initial App launch.
		Intent appResetIntent = new Intent("APP_RESET");
		application.sendBroadcast(appResetIntent);
		Toast.makeText(application, application.getString(StringResources4.registration_failed),
				Toast.LENGTH_LONG).show();

		BroadcastHelper.getInstance(application).sendLocalBroadcast(
				new Intent("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT"));
	}

	/**
	 * The caller removes MDM control next; the activation pending screen, which waits for ELM
	 * under status "20", is closed first.
	 */
	@Override
	public void onElmActivationFailed() {
		Logger3.warn(TAG, "ELM activation failed, closing the activation pending screen");
		UIHandler uiHandler = application.getUiHandler();
		// Message 41 goes only to the activation pending handler. With any other screen current,
		// nothing is sent.
		if (uiHandler != null && uiHandler.getName2()
				.equals(DeviceActivationPendingActivity.DeviceActivationPendingHandler.class.getName())) {
			uiHandler.sendEmptyMessage(41);
		}
	}

	/**
	 * A new day writes the app stats line again; the periodic schedule stays as it is.
	 */
	@Override
	public void onDateChanged() {
		Logger3.info(TAG, "Date changed");
		Logger3.logAppStats(getControlApplication());
	}

	/**
	 * Builds the CSR from CertChallenge, BILLING_ID, EnrollmentID and CertDeviceIdentifier; a
	 * missing EnrollmentID becomes -1. BILLING_ID must parse as a long, and a
	 * NumberFormatException, like any other exception here, is only logged. A non-empty CSR is
	 * stored as certCSR and GET_DEVICE_CERT_INTENT is sent; an empty one ends the chain. Example:
	 * BILLING_ID 12345 with no EnrollmentID calls generateCertificate with 12345 and -1.
	 */
	public void requestDeviceCertificate() {
		Logger3.debug(TAG, "CERT- query for Device Cert.");
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		String billingId = prefs.getString("BILLING_ID");
		String enrollmentIdStr = prefs.getString("EnrollmentID");
		String certDevIden = prefs.getString("CertDeviceIdentifier");
		String certChallenge = prefs.getString("CertChallenge");
		if (DeviceUtils.isNullOrEmpty(enrollmentIdStr)) {
			enrollmentIdStr = "-1";
		}
		Logger3.debug(TAG, "Enrollment id available for proceding to GET CERT");
		if (DeviceUtils.isNotEmpty(certChallenge) && DeviceUtils.isNotEmpty(billingId)
				&& DeviceUtils.isNotEmpty(certDevIden)) {
			try {
				KeyStoreManager certificateManager = ControlApplication.getInstance().getCertificateManager();
				Long billingIdLong = Long.parseLong(billingId);
				Long enrollmentId = Long.parseLong(enrollmentIdStr);
				Logger3.debug(TAG, "Made get Device Cert request intent");
				String csr = certificateManager.generateCertificate(certChallenge, billingIdLong, enrollmentId, certDevIden);
				if (DeviceUtils.isNotEmpty(csr)) {
					prefs.updateString("certCSR", csr);
					Intent certIntent = new Intent(application, ControlAgentIntentHandler.class);
					certIntent.setAction("GET_DEVICE_CERT_INTENT");
					IntentLauncher.startServiceSafely(application, certIntent);
				} else {
					Logger3.warn(TAG, "public key is still empty,not making the request");
				}
			} catch (Exception e) {
				Logger3.warn(TAG, e);
			}
		} else {
			Logger3.info(TAG,
					"One or more attributes values required for CSR generation are either empty or null");
		}
	}

	@Override
	public void requestDeviceCertDownload() {
		String serverUrl = ServerRequests.getAuthServer();
		Map<String, String> params = ServerRequests.buildGetDeviceCertParams();
		List<NameValuePair> nameValuePairs = ServerRequests.toNameValuePairs(params);
		ControlAgentCompletionIntent callBckIntent = new ControlAgentCompletionIntent(this);
		String downloadContext = params.get("RP_REQUEST_TYPE");
		Logger3.info(TAG, "Download context ", serverUrl, " ", downloadContext);
		int errCode;
		if (serverUrl != null && serverUrl.length() > 0) {
			HttpRequestQueue queue = HttpRequestQueue.getInstance();
			ServerRequest request = ServerRequestFactory.createFormUploadRequest(downloadContext,
					serverUrl, callBckIntent, nameValuePairs);
			request.setTimeouts();
			if (!queue.submit(request, 2)) {
				Logger3.info(TAG,
						"Cancelling get device cert request since network connection not available");
				errCode = 2002;
			} else {
				errCode = 0;
			}
		} else {
			errCode = 2001;
		}
		Logger3.warn(TAG, "Get Device Cert Request Error Code: " + errCode);
	}

	@Override
	public void onDeviceCertResponse(Intent intent) {
		Logger3.debug(TAG, "Get Device Cert context complete");
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		boolean failed = true;
		int errCode = 0;
		if (intent != null) {
			if (intent.getBooleanExtra("RequestSuceeded", false)) {
				String data = intent.getStringExtra("DATA");
				Logger3.debug(TAG, "Response: ", data);
				if (data != null) {
					ResponseStatus status = ResponseStatus.parseResponseString(data);
					if (status != null) {
						if (status.getType().equals("GET_DEVICE_CERT") && status.isSuccess()) {
							Logger3.debug(TAG, "Get customer context succeeded ");
							Map<String, String> paramMap = status.getParamMap();
							if (paramMap != null) {
								Set<String> keys = paramMap.keySet();
								Map<String, String> map = new HashMap<String, String>();
								for (String k : keys) {
									String v = paramMap.get(k);
									if (!DeviceUtils.isNullOrEmpty(v) && !DeviceUtils.isNullOrEmpty(k)) {
										map.put(k, v);
									}
								}
								prefs.putAll(map);
								failed = false;
							}
						} else {
							errCode = status.getErrorCode();
							String errDetails = status.getErrorString();
							Logger3.debug(TAG, "Error code: " + errCode, " errorStr: ", errDetails);
						}
					}
				}
			} else {
				errCode = intent.getIntExtra("ErrorCode", 1999);
			}
		}
		if (failed) {
			// A true return from scheduleRetry is only logged.
			if (scheduleRetry(60, 1, "GET_CERT_CSR_INTENT", "certCsrRetryCount",
					ControlAgentIntentHandler.class)) {
				Logger3.warn(TAG, "Retry Scheduling for GET CERT CSR  details failed.");
			}
			if (prefs.getInt("certCsrRetryCount") >= 1) {
				// Removing these inputs makes isCertCsrAvailable false, so the next
				// fetchDeviceCert asks for CSR details again instead of reusing them.
				prefs.removeKey("CertChallenge");
				prefs.removeKey("CertDeviceIdentifier");
				prefs.removeKey("certCSR");
				if (!application.getStatusService().isDeactivated()) {
					startRegistrationServices();
				}
			}
		} else if (!application.getStatusService().isDeactivated()) {
			startRegistrationServices();
		}
		prefs.updateString("certResponseCode", "" + errCode);
	}

	/**
	 * Only sends GET_CERT_CSR_INTENT to the agent handler. Both certificate responses use the same
	 * action for their retries.
	 */
	public void requestCertCsr() {
		Logger3.debug(TAG, "CERT- Query for  Cert CSR .");
		Intent csrIntent = new Intent(application, ControlAgentIntentHandler.class);
		csrIntent.setAction("GET_CERT_CSR_INTENT");
		IntentLauncher.startServiceSafely(application, csrIntent);
	}

	@Override
	public void requestCertCsrDetails() {
		String serverUrl = ServerRequests.getAuthServer();
		Map<String, String> params = ServerRequests.buildGetCertCsrDetailsParams();
		List<NameValuePair> nameValuePairs = ServerRequests.toNameValuePairs(params);
		ControlAgentCompletionIntent callBckIntent = new ControlAgentCompletionIntent(this);
		String downloadContext = params.get("RP_REQUEST_TYPE");
		Logger3.info(TAG, "Download context ", serverUrl, " ", downloadContext);
		int errCode;
		if (serverUrl != null && serverUrl.length() > 0) {
			HttpRequestQueue queue = HttpRequestQueue.getInstance();
			ServerRequest request = ServerRequestFactory.createFormUploadRequest(downloadContext,
					serverUrl, callBckIntent, nameValuePairs);
			request.setTimeouts();
			if (!queue.submit(request, 2)) {
				Logger3.info(TAG,
						"Cancelling get device cert request since network connection not available");
				errCode = 2002;
			} else {
				errCode = 0;
			}
		} else {
			errCode = 2001;
		}
		Logger3.warn(TAG, "Get Device Cert Request Error Code: " + errCode);
	}

	@Override
	public void onCertCsrResponse(Intent intent) {
		Logger3.debug(TAG, "Get Device Cert CSR context complete");
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		boolean failed = true;
		int errCode = 0;
		if (intent != null) {
			if (intent.getBooleanExtra("RequestSuceeded", false)) {
				String data = intent.getStringExtra("DATA");
				Logger3.debug(TAG, "Response: ", data);
				if (data != null) {
					ResponseStatus status = ResponseStatus.parseResponseString(data);
					if (status != null) {
						if (status.getType().equals("GET_CERT_CSR_DETAILS") && status.isSuccess()) {
							Logger3.debug(TAG, "Get customer context succeeded ");
							Map<String, String> paramMap = status.getParamMap();
							if (paramMap != null) {
								Set<String> keys = paramMap.keySet();
								Map<String, String> map = new HashMap<String, String>();
								for (String k : keys) {
									String v = paramMap.get(k);
									if (!DeviceUtils.isNullOrEmpty(v) && !DeviceUtils.isNullOrEmpty(k)) {
										map.put(k, v);
									}
								}
								prefs.putAll(map);
								failed = false;
							}
						} else {
							errCode = status.getErrorCode();
							String errDetails = status.getErrorString();
							Logger3.debug(TAG, "Error code: " + errCode, " errorStr: ", errDetails);
						}
					}
				}
			} else {
				errCode = intent.getIntExtra("ErrorCode", 1999);
			}
		}
		if (failed) {
			if (scheduleRetry(60, 1, "GET_CERT_CSR_INTENT", "certCsrRetryCount",
					ControlAgentIntentHandler.class)) {
				Logger3.warn(TAG, "Retry Scheduling for GET CSR details failed.");
			}
			if (prefs.getInt("certCsrRetryCount") >= 1 && !application.getStatusService().isDeactivated()) {
				startRegistrationServices();
			}
		} else {
			Logger3.info(TAG, "Creating a request to fetch Cert Details.");
			requestDeviceCertificate();
		}
		prefs.updateString("certCsrResponseCode", "" + errCode);
	}

	@Override
	public void requestEulaInfoUpdate() {
		String serverUrl = ServerRequests.getAuthServer();
		Map<String, String> params = ServerRequests.buildEulaUpdateParams();
		List<NameValuePair> nameValuePairs = ServerRequests.toNameValuePairs(params);
		ControlAgentCompletionIntent callBckIntent = new ControlAgentCompletionIntent(this);
		String downloadContext = params.get("RP_REQUEST_TYPE");
		Logger3.info(TAG, "Download context ", serverUrl, " ", downloadContext);
		int errCode;
		if (serverUrl != null && serverUrl.length() > 0) {
			HttpRequestQueue queue = HttpRequestQueue.getInstance();
			ServerRequest request = ServerRequestFactory.createFormUploadRequest(downloadContext,
					serverUrl, callBckIntent, nameValuePairs);
			request.setTimeouts();
			if (!queue.submit(request, 2)) {
				Logger3.info(TAG,
						"Cancelling set Eula Info request since network connection not available");
				errCode = 2002;
			} else {
				errCode = 0;
			}
		} else {
			errCode = 2001;
		}
		Logger3.warn(TAG, "Set Eula Info Request Error Code: " + errCode);
	}

	@Override
	public void onEulaInfoResponse(Intent intent) {
		Logger3.debug(TAG, "Set EULA info request complete");
		boolean failed = true;
		if (intent != null) {
			if (intent.getBooleanExtra("RequestSuceeded", false)) {
				String data = intent.getStringExtra("DATA");
				Logger3.debug(TAG, "Response: ", data);
				if (data != null) {
					ResponseStatus status = ResponseStatus.parseResponseString(data);
					if (status != null) {
						if (status.getType().equals("UPDATE_EULA_ACCEPTED_INFO") && status.isSuccess()) {
							Logger3.debug(TAG, "Set EULA info context succeeded ");
							failed = false;
						} else {
							int errCode = status.getErrorCode();
							String errDetails = status.getErrorString();
							Logger3.debug(TAG, "Set EULA Error code: " + errCode + " errorStr: " + errDetails);
						}
					}
				}
			} else {
				int errCode = intent.getIntExtra("ErrorCode", 1999);
				Logger3.debug(TAG, "Set EULA Error code: " + errCode);
			}
		}
		if (failed && scheduleRetry(60, 4, "SET_EULA_INFO_INTENT", "setEULAInfoRetryCount",
				ControlAgentIntentHandler.class)) {
			Logger3.warn(TAG, "Retry Scheduling for Set Eula Info failed.");
		}
	}

	@Override
	public void storeOwnership(Intent intent) {
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		String ownership = intent.getStringExtra("Ownership");
		if (DeviceUtils.isNotEmpty(ownership)) {
			prefs.updateString("Ownership", ownership);
		}
		prefs.updateString("setOwnsership", "1");
	}

	@Override
	public void sendOwnershipInfo() {
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		String ownershipSet = prefs.getString("setOwnsership");
		if (DeviceUtils.isNotEmpty(ownershipSet) && ownershipSet.equals("1")) {
			ComponentFactory reportHandler = ContainerContext.getInstance().getReportHandler();
			DeviceCustomAttributeAction ownershipRequest = new DeviceCustomAttributeAction();
			String deviceId = prefs.getString("CSN");
			String billingId = prefs.getString("BILLING_ID");
			String ownership = prefs.getString("Ownership");
			String ownershipValue = isOwnershipUploadPending()
					? prefs.getString("DEVICE_OWNERSHIP_USER_INPUT") : ownership;
			ownershipRequest.setCustomAttributeName("Ownership");
			ownershipRequest.setCustomAttributeValue(ownershipValue);
			ownershipRequest.setDeviceId(deviceId);
			ownershipRequest.setBillingId(billingId);
			DeviceCustomAttributeAction builtRequest =
					(DeviceCustomAttributeAction) new RequestBuilder<>().build(ownershipRequest);
			Logger3.debug(TAG, "Calling send ownership webservices");
			Ticket ticket = reportHandler.getRequestManager().submit(builtRequest);
			reportHandler.getResponseManager().execute(ticket, new CallbackAdapter<Void>() {
				@Override
				public void completed(Ticket completedTicket, Void result, WebserviceError error) {
					if (error == null) {
						Logger3.debug(TAG, "Sending ownership webservice success");
						setOwnershipUploadStatus(true);
					} else {
						Logger3.error(TAG, "Sending ownership webservice failed " + error.toString());
						setOwnershipUploadStatus(false);
					}
				}
			});
		}
	}

	@Override
	public void advanceEnrollmentStatus() {
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		String status = application.getStatusService().getEnrollmentStatus();
		if (DeviceUtils.isNotEmpty(status)
				&& (status.equals("10") || status.equals("4") || status.equals("17")
				|| "20".equalsIgnoreCase(status))) {
			application.getStatusService().setEnrollmentStatus("11");
			Message msg = new Message();
			if (EnrollmentHelper.isBulkEnrollmentMode()) {
				// In bulk enrollment, the first shared user is marked pending before the mode
				// branches.
				prefs.updateString("enrollment.bulk.pendingFirstSharedUser", Boolean.toString(true));
			}
			if (!EnrollmentHelper.isDpcNativeMode() && !EnrollmentHelper.isDpcWorkMode()) {
				if (EnrollmentHelper.isMdmMode()) {
					application.getStatusService().setEnrollmentStatus("12");
					if (ControlApplication.getInstance().getBroadcaster().isFieldSet()) {
						ControlApplication app = ControlApplication.getInstance();
						// Wait till ELM is initialized
						if (app.isElmSafeDevice() && app.isSdkUsed() && ElmKeyState.ELM_SUCCESS != app.getElmState()) {
							app.getStatusService().setEnrollmentStatus("20");
							Logger3.info(TAG, "Enrollment status changed to 20");
							Logger3.info(TAG, "Device supports elm, sending a local broadcast once device admin enabled");
							BroadcastHelper.getInstance(app).sendLocalBroadcast(
									new Intent("com.zalrenex.maas360.control.DEVICE_ACTIVATED"));
							return;
						}
						// Example: MDM at status 10 with the field set and ELM done goes to 11,
						// then 12, and handleActivation sees 12 and sets 15. This path leaves
						// msg.what at 0, and that blank message is still sent below.
						handleActivation();
					} else if (EnrollmentHelper.isBulkEnrollmentMode()) {
						Intent bulkSelectiveWipe = new Intent(application, ActionIntentHandler.class);
						bulkSelectiveWipe.setAction("com.zalrenex.sharedDevice.SignOut.SelectiveWipe");
						IntentLauncher.startServiceSafely(application, bulkSelectiveWipe);
						msg.what = 31;
					} else {
						msg.what = 11;
					}
				} else {
					EnrollmentConfig enrollmentConfig = BulkEnrollmentHelper.getEnrollmentConfig();
					if (enrollmentConfig != null && enrollmentConfig.canDefaultSignIn()) {
						msg.what = 39;
					} else {
						msg.what = 12;
					}
					handleActivation();
				}
			} else {
				handleActivation();
				msg.what = 12;
			}
			UIHandler uiHandler = application.getUiHandler();
			if (uiHandler != null) {
				uiHandler.sendMessage(msg);
			} else {
				Logger3.warn(TAG, "UI Handler null, cannot send back enrollment status");
			}
		}
	}

	@Override
	public void sendUpdateEulaRequest() {
		String status = application.getStatusService().getEnrollmentStatus();
		if (DeviceUtils.isNotEmpty(status) && status.equals("10")) {
			BroadcastHelper.getInstance(application).sendLocalBroadcast(
					new Intent("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT"));
			Intent deRegOnInit = new Intent(ControlApplication.getInstance(), RegistrationIntentHandler.class);
			deRegOnInit.setAction("DEREGISTRATION_RETRY_INTENT");
			IntentLauncher.startServiceSafely(ControlApplication.getInstance(), deRegOnInit);
		}
	}

	@Override
	public void checkComplianceStatus() {
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		int compliance = prefs.getInt("ComplianceStatus");
		if (compliance == 1 || compliance == -1111111111) {
			prefs.putInt("ComplianceStatus", 1);
		}
		String enrollStatus = application.getStatusService().getEnrollmentStatus();
		if (enrollStatus.equals("4") && !EnrollmentHelper.isDpcNativeMode() && !EnrollmentHelper.isDpcWorkMode()
				|| "17".equals(enrollStatus)
				&& (EnrollmentHelper.isDpcNativeMode() || EnrollmentHelper.isDpcWorkMode())) {
			if (EnrollmentHelper.isBulkEnrollmentMode()) {
				advanceEnrollmentStatus();
			} else {
				DeviceState provider = application.getProfileProvider();
				AccountPolicy accountInfo = provider.getAccountInfo();
				MaasStore maasLicense = provider.getLicense();
				String url = accountInfo.getUsagePolicy();
				boolean showUsagePolicy;
				if (maasLicense.isReadable() && !DeviceUtils.isNullOrEmpty(url)) {
					showUsagePolicy = true;
				} else if (!DeviceUtils.isNullOrEmpty(prefs.getString("AcceptableUsageUrl"))) {
					showUsagePolicy = true;
				} else {
					advanceEnrollmentStatus();
					showUsagePolicy = false;
				}
				if (showUsagePolicy) {
					application.getStatusService().setEnrollmentStatus("10");
					Message msg = new Message();
					msg.what = 17;
					UIHandler uiHandler = application.getUiHandler();
					if (uiHandler != null) {
						uiHandler.sendMessage(msg);
					} else {
						Logger3.warn(TAG, "UI Handler null, cannot send back enrollment status");
					}
				}
			}
		}
	}

	@Override
	public void retryPersonaPolicyDownload() {
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		String enrollStatus = application.getStatusService().getEnrollmentStatus();
		if (enrollStatus.equals("4") && !EnrollmentHelper.isDpcNativeMode() && !EnrollmentHelper.isDpcWorkMode()
				|| "17".equals(enrollStatus)
				&& (EnrollmentHelper.isDpcNativeMode() || EnrollmentHelper.isDpcWorkMode())) {
			Logger3.info(TAG, "App reset on persona policy download failure");
			clearLocalDatabases();
			Intent appResetIntent = new Intent("APP_RESET");
			application.sendBroadcast(appResetIntent);
			BroadcastHelper.getInstance(application).sendLocalBroadcast(
					new Intent("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT"));
		} else if (EnrollmentHelper.isPendingFirstSharedUser()) {
			Logger3.info(TAG, "First user pending Sign In");
			prefs.updateString("policy.persona.PolicyNotAvailable", Boolean.toString(true));
			UIHandler uiHandler = application.getUiHandler();
			if (uiHandler != null && uiHandler.getName2()
					.equals(DeviceActivationPendingActivity.DeviceActivationPendingHandler.class.getName())) {
				ControlApplication.getInstance().getPolicyDownloadManager().setPendingPolicy(true);
			}
		} else {
			Logger3.info(TAG, "Not retrying to download as enrollment status is:", enrollStatus);
		}
	}

	@Override
	public void scheduleOwnershipUploadTimer() {
		ControlApplication app = getControlApplication();
		PolicyConfig policyConfig = app.getDeviceRegistry().getSessionStore();
		DeviceStatus policy = null;
		if (app.getDeviceRegistry().getPrimaryState() != null) {
			policy = app.getDeviceRegistry().getPrimaryState().getDeviceAdminPolicy();
		}
		long processTime;
		if (policy != null) {
			processTime = policy.getDeviceDataCollectionMillis();
		} else {
			processTime = -1L;
		}
		long uploadIntervalSeconds = policyConfig.parseIntPolicy("UPDATE_PLC", "IN_NETWORK_DATA_UPLOAD_INTERVAL");
		if (processTime == -1L) {
			processTime = uploadIntervalSeconds * 1000L;
		}
		Logger3.debug(TAG, "Updating ownership info Upload Timer to :" + processTime);
		if (processTime != -1111111111L && getPendingIntent("SEND_OWNERSHIP_INFO_INTENT") == null) {
			PendingIntent ownershipIntent = IntentLauncher.scheduleAction(app, SystemClock.elapsedRealtime(),
					processTime, "SEND_OWNERSHIP_INFO_INTENT", ControlAgentIntentHandler.class);
			if (ownershipIntent != null) {
				putPendingIntent("SEND_OWNERSHIP_INFO_INTENT", ownershipIntent);
			}
		}
	}

	@Override
	public boolean isOwnershipUploadPending() {
		ManagerProvider provider = ControlApplication.getInstance().getAccountService();
		return provider != null && provider.getPreferences().getInt("OWNERSHIP_UPLOAD_STATUS") == -1;
	}

	/**
	 * Stores 1 or -1. On failure the current Ownership is copied to DEVICE_OWNERSHIP_USER_INPUT,
	 * so the next send uses the value that failed.
	 */
	public void setOwnershipUploadStatus(boolean success) {
		ManagerProvider provider = ControlApplication.getInstance().getAccountService();
		if (provider != null) {
			PreferenceStore2 prefs = provider.getPreferences();
			prefs.putInt("OWNERSHIP_UPLOAD_STATUS", success ? 1 : -1);
			if (!success) {
				prefs.updateString("DEVICE_OWNERSHIP_USER_INPUT", prefs.getString("Ownership"));
			}
		}
	}

	/**
	 * Parses with the default locale's MEDIUM date and time format, then formats the same instant
	 * with the English-locale MEDIUM format. On any parse failure, including a null input, the
	 * original string is returned unchanged.
	 */
	public String reformatDate(String registeredTime) {
		DateFormat originalFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM);
		DateFormat targetFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM, Locale.ENGLISH);
		try {
			registeredTime = targetFormat.format(originalFormat.parse(registeredTime));
		} catch (Exception e) {
			Logger3.info(TAG, "Parsing of last registered time failed returning old formatted time");
		}
		return registeredTime;
	}

	/**
	 * Fetches the all-instances XML from the on-prem central URL. Only HTTP 200 returns a body;
	 * anything else returns null.
	 */
	public String fetchMaasRootXml(String instanceCentralUrl) throws IOException {
		HttpGet request = MaasApi.createAllInstancesRequest(instanceCentralUrl, "application/xml");
		HttpResponse response = HttpClientHolder.getClient().execute(request);
		return response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK ? readResponseBody(response) : null;
	}

	@Override
	public void showDeregRetry() {
		if (getPendingIntent("SHOW_DEREG_RETRY_INTENT") == null) {
			PendingIntent showRetryIntent = IntentLauncher.scheduleOneShot(application, 300000,
					"SHOW_DEREG_RETRY_INTENT", ControlAgentIntentHandler.class);
			if (showRetryIntent != null) {
				Logger3.info(TAG, "De-Reg is in progress intent created.");
				putPendingIntent("SHOW_DEREG_RETRY_INTENT", showRetryIntent);
				ManagerProvider provider = ControlApplication.getInstance().getAccountService();
				if (provider != null) {
					PreferenceStore2 prefs = provider.getPreferences();
					Logger3.info(TAG, "insert show try to 1");
					prefs.updateString("showRetryButton", "No");
				}
			}
		}
	}

	@Override
	public void cancelDeregRetry() {
		if (getPendingIntent("SHOW_DEREG_RETRY_INTENT") != null) {
			ManagerProvider provider = ControlApplication.getInstance().getAccountService();
			if (provider != null) {
				provider.getPreferences().removeKey("showRetryButton");
			}
			removePendingIntent("SHOW_DEREG_RETRY_INTENT");
		}
	}

	@Override
	public void requestBrandableElements(Intent intent) {
		Logger3.info(TAG, "webservice call to get the Brandable Elements");
		ComponentFactory reportHandler = ContainerContext.getInstance().getReportHandler();
		String billingId = ControlApplication.getInstance().getAccountService().getPreferences()
				.getString("BILLING_ID");

		BrandableProperties brandableRequest = new BrandableProperties();
		brandableRequest.setBillingId(billingId);
		BrandableProperties brandable = (BrandableProperties) new RequestBuilder<>().build(brandableRequest);

		new QueryParams().addParam("categoryName", "EBEC_ANDROID_MDM_CONFIGURATION");

		Ticket ticket = reportHandler.getRequestManager().submit(brandable);
		reportHandler.getResponseManager().execute(ticket, new CallbackAdapter<BrandableProperties>() {
			@Override
			public void completed(Ticket completedTicket, BrandableProperties result, WebserviceError error) {
				if (error != null) {
					Logger3.info(TAG, "Failed to fetch the brandable element webservice", error.toString());
				}
				application.getAuthService().onRootPropertiesReceived(error == null && result != null, false);
			}
		});
	}

	@Override
	public void cleanupDeviceAdmins() {
		if (DeviceUtils.isDeviceOwner()) {
			Logger3.info(TAG, "Skip cleaning device admins as it is a device owner enrollment");
		} else {
			Logger3.info(TAG, "Cleaning up all existing maas device admins if any");
			DevicePolicyStore dpm = application.getBroadcaster();
			List<Class<?>> classList = new ArrayList<>();
			classList.add(Maas360DeviceAdminReceiver.class);
			classList.add(Maas360SecondaryDeviceAdminReceiver.class);
			List<ComponentName> activeAdmins = dpm.listAdmins();
			for (Class<?> klass : classList) {
				ComponentName componentName = new ComponentName(application.getApplicationContext(), klass);
				if (!dpm.isAdmin(componentName) &&
						(activeAdmins == null || !activeAdmins.contains(componentName))) {
					continue;
				}
				Logger3.debug(TAG, "Cleaning device admin permission for " + klass.getSimpleName());
				Message msg = new Message();
				msg.what = 22;
				UIHandler uiHandler = application.getUiHandler();
				if (uiHandler != null) {
					uiHandler.sendMessage(msg);
				}
				dpm.removeAdmin(componentName);
			}
		}
	}

	@Override
	public void resetDeviceState() {
		MqttConnectionManager.getInstance(application).connect();
	}

	@Override
	public void sendVerifyGoogleUser() {
		EnrollmentConfig config = BulkEnrollmentHelper.getEnrollmentConfig();
		if (config != null) {
			// Builds "##" + MaaS root id + "#" + trimmed corp id, the form applyCorpIdentity splits
			// into both. For example, root id 01 and " 1001 " give "##01#1001". An empty result
			// sends message 23.
			String emailId = BulkEnrollmentHelper.applyCorpIdentity(
					"##" + config.getMaasRootId() + "#" + config.getCorpId().trim());
			if (TextUtils.isEmpty(emailId)) {
				UIHandler uiHandler = application.getUiHandler();
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(23);
				}
			} else {
				BulkEnrollmentHelper.sendAuthTypeRequest(null, emailId,
						BulkEnrollmentHelper.buildInstanceCentralUrl(config.getServerUrl()));
			}
		} else {
			UIHandler uiHandler = application.getUiHandler();
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(23);
			}
		}
	}

	@Override
	public void onSignInComplete(Intent intent) {
		Logger3.info(TAG, "SignIn Complete");
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		if (!ControlApplication.getInstance().isSelectiveWipeBlocking()) {
			AppInitializer.resumeSession();
		} else {
			Logger3.warn(TAG, "Not initializing secure db during sign-in as Selective wipe is enforced");
		}
		boolean failed;
		if (intent != null) {
			if (intent.getBooleanExtra("RequestSuceeded", false)) {
				String data = intent.getStringExtra("DATA");
				if (!TextUtils.isEmpty(data)) {
					ResponseStatus status = ResponseStatus.parseResponseString(data);
					if (status != null) {
						if (status.isSuccess()) {
							Map<String, String> paramMap = status.getParamMap();
							String username = paramMap.get("Username");
							if (!TextUtils.isEmpty(username)) {
								prefs.updateString("shareDevice.username", username);
							}
							String emailAddress = paramMap.get("EmailAddress");
							if (!TextUtils.isEmpty(emailAddress)) {
								prefs.updateString("EmailAddress", emailAddress);
							}
							String domain = paramMap.get("UserDomain");
							if (!TextUtils.isEmpty(domain)) {
								prefs.updateString("UserDomain", domain);
							}

							application.sendBroadcast(new Intent("com.zalrenex.maas360.SHARED_USER_STATE_CHANGE"));
							Intent upnFetchRequest = new Intent(application, PolicyIntentHandler.class);
							upnFetchRequest.setAction("com.zalrenex.maas360.android.policy.email.upn.fetch");
							IntentLauncher.startServiceSafely(application, upnFetchRequest);

							PolicyManager.getInstance().replacePlaceholders();
							application.getDeviceRegistry().setReadOnly(false);
							// Removing enrollment.bulk.pendingFirstSharedUser ends the first-user
							// state that advanceEnrollmentStatus set for bulk enrollment.
							prefs.removeKey("enrollment.bulk.pendingFirstSharedUser");

							ControlApplication.getInstance().getPolicyEvaluator().evaluateContainerItems();
							Logger3.info(TAG, "Evaluation of container items complete on Sign In");

							if (application.isSelectiveWiped()) {
								Intent revokeSelectiveWipe = new Intent(application, ActionIntentHandler.class);
								revokeSelectiveWipe.setAction("com.zalrenex.sharedDevice.SignIn.RevokeSelectiveWipe");
								IntentLauncher.startServiceSafely(application, revokeSelectiveWipe);
								Logger3.info(TAG, "Revoke Selective Wipe triggered on Sign In");
							} else {
								Logger3.info(TAG, "Do not revoke selective wipe on Sign In complete");
							}

							Intent refreshData = new Intent(application, HeartbeatIntentHandler.class);
							refreshData.setAction("com.zalrenex.maas360.REFRESH_DATA_INTENT");
							IntentLauncher.startServiceSafely(application, refreshData);

							scheduleUserChangeUpload();
							Logger3.info(TAG, "Scheduled payload collection on Sign In scheduled");

							UIHandler uiHandler = ControlApplication.getInstance().getUiHandler();
							if (uiHandler != null && uiHandler.getName2()
									.equals(SignInActivity.SignInUIHandler.class.getName())) {
								uiHandler.sendEmptyMessage(33);
							} else if (uiHandler != null && uiHandler.getName2()
									.equals(DeviceActivationPendingActivity.DeviceActivationPendingHandler.class.getName())) {
								uiHandler.sendEmptyMessage(27);
							}
							failed = false;
						} else if (status.getErrorCode() == 103) {
							Logger3.info(TAG, "Existing session was not cleaned properly.");
							UIHandler uiHandler = ControlApplication.getInstance().getUiHandler();
							if (uiHandler != null && uiHandler.getName2()
									.equals(SignInActivity.SignInUIHandler.class.getName())) {
								Message existingUserRevoke = new Message();
								existingUserRevoke.what = 36;
								uiHandler.sendMessage(existingUserRevoke);
							} else if (uiHandler != null && uiHandler.getName2()
									.equals(DeviceActivationPendingActivity.DeviceActivationPendingHandler.class.getName())) {
								uiHandler.sendEmptyMessage(28);
							}
							signOutSharedUser();
							failed = false;
						} else {
							Logger3.info(TAG, "Sign In failed with error code: " + status.getErrorCode()
									+ " and error message: " + status.getErrorString());
							UIHandler uiHandler = ControlApplication.getInstance().getUiHandler();
							if (uiHandler != null && uiHandler.getName2()
									.equals(SignInActivity.SignInUIHandler.class.getName())) {
								Message signInFailed = new Message();
								signInFailed.what = 37;
								signInFailed.arg1 = status.getErrorCode();
								uiHandler.sendMessage(signInFailed);
							} else if (uiHandler != null && uiHandler.getName2()
									.equals(DeviceActivationPendingActivity.DeviceActivationPendingHandler.class.getName())) {
								uiHandler.sendEmptyMessage(28);
								application.getDeviceRegistry().abortRequest();
							}
							failed = false;
						}
					} else {
						failed = true;
					}
				} else {
					failed = true;
				}
			} else {
				failed = true;
			}
		} else {
			failed = false;
		}
		if (failed) {
			UIHandler uiHandler = ControlApplication.getInstance().getUiHandler();
			if (uiHandler != null && uiHandler.getName2()
					.equals(SignInActivity.SignInUIHandler.class.getName())) {
				Message signInError = new Message();
				signInError.arg1 = 1;
				signInError.what = 32;
				uiHandler.sendMessage(signInError);
			} else if (uiHandler != null && uiHandler.getName2()
					.equals(DeviceActivationPendingActivity.DeviceActivationPendingHandler.class.getName())) {
				uiHandler.sendEmptyMessage(28);
			}
		}
		// The login status event is broadcast on every path, including a null intent.
		application.sendBroadcast(BroadcastIntents.buildEventIntent(Event.SHARED_DEVICE_LOGIN_STATUS_CHANGE));
	}

	@Override
	public void onSignOutComplete() {
		Logger3.info(TAG, "SignOut Complete");
		PreferenceStore2 prefs = application.getAccountService().getPreferences();
		prefs.removeKey("shareDevice.username");
		prefs.removeKey("deviceAuthToken");
		application.sendBroadcast(new Intent("com.zalrenex.maas360.SHARED_USER_STATE_CHANGE"));
		application.getDeviceRegistry().abortRequest();

		prefs.removeKey(ContainerPrefKeys.failedAttempts);
		prefs.removeKey(ContainerPrefKeys.authKey);
		prefs.removeKey(ContainerPrefKeys.passcodeMetaEncoding);
		prefs.removeKey(ContainerPrefKeys.authPinRegisteredTimeNew);
		prefs.removeKey(ContainerPrefKeys.passcodeHistoryMetaEncoding);
		prefs.removeKey(ContainerPrefKeys.lastAccessedTime);
		prefs.removeKey("policy.email.upn");
		prefs.removeKey("umc.knox.bulkenrollment.username");
		PolicyManager.getInstance().promoteMasterToDevice();
		application.getDeviceRegistry().setReadOnly(false);

		Intent policyDistribution = new Intent(application, ActionIntentHandler.class);
		policyDistribution.setAction("com.zalrenex.maas360.android.policy.device.reapply");
		IntentLauncher.startServiceSafely(application, policyDistribution);

		ControlApplication.getInstance().getPolicyEvaluator().evaluateContainerItems();
		ControlApplication app = ControlApplication.getInstance();
		Intent selectiveWipe = new Intent(app, ActionIntentHandler.class);
		selectiveWipe.setAction("com.zalrenex.sharedDevice.SignOut.SelectiveWipe");
		IntentLauncher.startServiceSafely(app, selectiveWipe);

		UIHandler uiHandler = ControlApplication.getInstance().getUiHandler();
		if (uiHandler != null && (uiHandler.getName2()
				.equals(SignOutActivity.SignOutUIHandler.class.getName()) || uiHandler.getName2()
				.equals(DelegatorActivity.DelegatorHandler.class.getName()))) {
			uiHandler.sendEmptyMessage(34);
		} else if (uiHandler != null && uiHandler.getName2()
				.equals(SignInActivity.SignInUIHandler.class.getName())) {
			if (prefs.getBoolean("sharedDevice.existingUserSessionCleanUpPending", false)) {
				uiHandler.sendEmptyMessage(32);
			} else {
				prefs.updateBoolean("sharedDevice.existingUserSessionCleanUpPending", true);
				uiHandler.sendEmptyMessage(35);
			}
		}

		Intent refreshData = new Intent(app, HeartbeatIntentHandler.class);
		refreshData.setAction("com.zalrenex.maas360.REFRESH_DATA_INTENT");
		IntentLauncher.startServiceSafely(app, refreshData);

		scheduleUserChangeUpload();

		app.sendBroadcast(BroadcastIntents.buildEventIntent(Event.SHARED_DEVICE_LOGIN_STATUS_CHANGE));
	}

	/**
	 * Schedules shared.userChange.collectDataAndUpload on the attribute handler 180000 ms (three
	 * minutes) ahead. The returned intent is stored in the pending map under the same name,
	 * replacing any earlier entry.
	 */
	private void scheduleUserChangeUpload() {
		putPendingIntent("shared.userChange.collectDataAndUpload",
				IntentLauncher.scheduleActionWithoutExtras(application, 180000L,
						"shared.userChange.collectDataAndUpload", DeviceAttributeIntentHandler.class));
		Logger3.info(TAG, "Scheduled payload collection and upload on user change");
	}

	@Override
	public void onGetDeviceCertCsrState() {
		if (!EnrollmentHelper.isSharedDevice()) {
			Message msg = new Message();
			msg.what = 14;
			UIHandler uiHandler = application.getUiHandler();
			if (uiHandler != null) {
				uiHandler.sendMessage(msg);
			}
		} else {
			EnrollmentConfig config = BulkEnrollmentHelper.getEnrollmentConfig();
			if (EnrollmentHelper.isPendingFirstSharedUser() && config != null && config.canDefaultSignIn()) {
				String username = config.getSignInUsername();
				String password = config.getSignInPassword();
				String userDomain = config.getSignInDomain();
				Message message = new Message();
				if (TextUtils.isEmpty(username)) {
					message.what = 14;
				} else {
					message.what = 26;
					authenticateUser(username, password, userDomain);
				}
				UIHandler uiHandler = application.getUiHandler();
				if (uiHandler != null) {
					uiHandler.sendMessage(message);
				}
			} else {
				String username = application.getAccountService().getPreferences().getString("Username");
				if (TextUtils.isEmpty(username)) {
					UIHandler uiHandler = application.getUiHandler();
					if (uiHandler != null) {
						uiHandler.sendEmptyMessage(14);
					}
				} else {
					requestSharedUserSignIn(username);
				}
			}
		}
	}

	@Override
	public void authenticateUser(final String inUsername, String inPassword, String inDomainId) {
		PreferenceStore2 prefs = ControlApplication.getInstance().getAccountService().getPreferences();
		ComponentFactory reportHandler = ContainerContext.getInstance().getReportHandler();

		MixedAuth authRequest = new MixedAuth();

		String billingId = prefs.getString("BILLING_ID");
		String domainIdStr = TextUtils.isEmpty(inDomainId) ? prefs.getString("Domain") : inDomainId;

		authRequest.setAppAccessKey("YOUR_APP_ACCESS_KEY");
		authRequest.setAppId("YOUR_APP_ID");
		authRequest.setAppVersion("1.0");
		authRequest.setBillingId(billingId);
		authRequest.setUserName(inUsername);
		authRequest.setPassword(inPassword);
		authRequest.setDomain(TextUtils.isEmpty(domainIdStr) ? "" : domainIdStr);
		authRequest.setPlatformID("5");
		authRequest.setAuthDataStorageManager(reportHandler.getAuthDataStorageManager());

		ComponentFactory handler = ContainerContext.getInstance().getReportHandler();
		Ticket ticket = handler.getRequestManager().submitDirect(authRequest);
		handler.getResponseManager().execute(ticket, new CallbackAdapter<MixedAuth>() {
			@Override
			public void completed(Ticket completedTicket, MixedAuth result, WebserviceError error) {
				if (error == null) {
					requestSharedUserSignIn(inUsername);
				} else {
					Logger3.error(TAG, error.toString());
					UIHandler uiHandler = application.getUiHandler();
					if (uiHandler != null) {
						uiHandler.sendEmptyMessage(SignInActivity.SignInUIHandler.class.getName().equals(uiHandler.getName2()) ? 32 : 14);
					}
				}
			}
		});
	}

	@Override
	public void signOutSharedUser() {
		ControlApplication app = ControlApplication.getInstance();
		app.getDeviceRegistry().onSessionReset();

		Intent removeAppIntent = new Intent(app, DeviceManagerIntentHandler.class);
		removeAppIntent.setAction("sharedDevice.signOut.removeApp");
		IntentLauncher.startServiceSafely(app, removeAppIntent);

		Map<String, String> params = ServerRequests.buildSignOutParams();
		List<NameValuePair> nameValuePairs = ServerRequests.toNameValuePairs(params);

		String serverUrl = ServerRequests.getMdmServer(app);
		String downloadContext = params.get("RP_REQUEST_TYPE");

		Logger3.info(TAG, "Signout URL: ", serverUrl, " ", downloadContext);
		boolean submitted;

		if (serverUrl != null && serverUrl.length() > 0) {
			HttpRequestQueue queue = HttpRequestQueue.getInstance();
			ServerRequest request = ServerRequestFactory.createFormUploadRequest(downloadContext, serverUrl,
					new SharedDeviceSignOutIntent(app), nameValuePairs);
			request.setTimeouts();
			submitted = queue.submit(request, 2);
		} else {
			submitted = true;
		}

		// Complete the sign out locally when the request could not be queued
		if (!submitted) {
			Intent actIntent = new Intent(app, ControlAgentIntentHandler.class);
			actIntent.setAction("com.zalrenex.sharedDevice.SIGN_OUT_COMPLETE_INTENT");
			IntentLauncher.startServiceSafely(app, actIntent);
			Logger3.info(TAG, "Performing offline Signout.");
		}
	}

	/**
	 * Queues the shared sign-in with SharedDeviceSignInIntent. Only a refused submit reports 2002:
	 * as message 32 with that arg1 to the sign-in screen, or 28 to the activation pending screen.
	 * An empty MDM server URL reports nothing.
	 */
	public void requestSharedUserSignIn(String username) {
		ControlApplication app = ControlApplication.getInstance();
		Map<String, String> params = ServerRequests.buildSignInParams(username);
		List<NameValuePair> nameValuePairs = ServerRequests.toNameValuePairs(params);
		String serverUrl = ServerRequests.getMdmServer(app);
		String requestType = params.get("RP_REQUEST_TYPE");
		Logger3.info(TAG, "Download context ", serverUrl, " ", requestType);

		int failureErrCode = 0;

		if (serverUrl != null && serverUrl.length() > 0) {
			HttpRequestQueue queue = HttpRequestQueue.getInstance();
			ServerRequest request = ServerRequestFactory.createFormUploadRequest(requestType, serverUrl,
					new SharedDeviceSignInIntent(app, username), nameValuePairs);
			request.setTimeouts();
			if (!queue.submit(request, 2)) {
				Logger3.info(TAG, "Cancelling auth request since network connection not available");
				failureErrCode = 2002;
			}
		}

		if (failureErrCode != 0) {
			UIHandler uiHandler = app.getUiHandler();
			if (uiHandler != null && uiHandler.getName2()
					.equals(SignInActivity.SignInUIHandler.class.getName())) {
				Message signInError = new Message();
				signInError.what = 32;
				signInError.arg1 = failureErrCode;
				uiHandler.sendMessage(signInError);
			} else if (uiHandler != null && uiHandler.getName2()
					.equals(DeviceActivationPendingActivity.DeviceActivationPendingHandler.class.getName())) {
				uiHandler.sendEmptyMessage(28);
			} else {
				Logger3.warn(TAG, "UI Handler null, cannot send back enrollment status");
			}
		}
	}

	/**
	 * Wipes the DPC work settings only in DPC work mode and only when they are configured.
	 */
	private void cleanupDpcWorkApp() {
		Logger3.info(TAG, "DPC Work APP : Removing DPC Work App configuration on Remove MDM control.");
		DeviceSettings deviceSettings = ControlApplication.getInstance().getDpcWorkSettings();
		if (EnrollmentHelper.isDpcWorkMode() && deviceSettings.isConfigured()) {
			deviceSettings.wipe();
		}
	}

	/**
	 * Removes the native profile only in DPC native mode and only when getSyncScheduler's manager
	 * reports it configured.
	 */
	private void removeDpcNativeConfig() {
		Logger3.info(TAG, "DPC Native APP : Removing DPC native configuration on Remove MDM control.");
		ProvisioningListener dpcNativeManager = application.getSyncScheduler();
		if (EnrollmentHelper.isDpcNativeMode() && dpcNativeManager.isConfigured()) {
			dpcNativeManager.removeProfile();
		}
	}

	/** The application whose services this controller drives. */
	public ControlApplication getServiceProvider() {
		return getControlApplication();
	}

	/** A shared user who passed authentication is signed in on the device. */
	public void authenticateSharedUser(String username) {
		requestSharedUserSignIn(username);
	}
}
