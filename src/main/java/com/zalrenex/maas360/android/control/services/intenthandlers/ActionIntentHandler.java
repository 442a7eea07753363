/*
 * Routes each intent delivered to this agent service to the compliance control service, or to a
 * VPN, location or app-install helper, by comparing the intent's action string. handleIntent
 * fetches the control service from the application for every intent and runs one branch of a
 * single if-else chain. It logs any exception instead of rethrowing it. onInitialize subscribes
 * this class to a set of broadcast actions, then prepares and initializes the control service.
 * onUninitialize drops those subscriptions and uninitializes the service, and onAppReset runs
 * those same steps before passing the reset on to the control service.
 */
package com.zalrenex.maas360.android.control.services.intenthandlers;

import android.accounts.AccountManager;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;
import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;

import unnamed.AgentIntentService;
import unnamed.AgentState;
import unnamed.ComplianceActionListener;
import unnamed.CdnAppInstaller;
import unnamed.DeviceUtils;
import unnamed.F5VpnHandler;
import unnamed.F5VpnProfileHandler;
import unnamed.LocationFetcher;
import unnamed.Logger3;
import unnamed.PreferenceStore2;
import unnamed.ObraLixVpnProfileHandler;
import unnamed.SubscriberBroadcastReceiver;

/**
 * Intent worker whose handleIntent, onInitialize, onUninitialize and onAppReset hooks are invoked
 * by the AgentIntentService base class.
 */
public class ActionIntentHandler extends AgentIntentService {
	
	/**
	 * Tag for every log line this handler writes.
	 */
	private static final String logTag = DeviceUtils.getSimpleClassName(ActionIntentHandler.class);
	
	/**
	 * Passes the worker name and AgentState.ACTIVE to the base class; the base class decides what
	 * that state means.
	 */
	public ActionIntentHandler(){
		super("Action Service", AgentState.ACTIVE);
		Logger3.debug(logTag, "Action intent handler");
	}

	@Override
	protected void handleIntent(Intent intent) {
		// The action may be null; every literal.equals(action) test then yields false, and the
		// chain ends in the unknown-action warning.
		String action = intent.getAction();
		Logger3.info(logTag, "Received Intent ", action);
        try {
            // The application must be a ControlApplication; any other type throws
            // ClassCastException, which the catch at the end logs.
            ControlApplication app = (ControlApplication) this.getApplication();
            Logger3.debug(logTag, "Initializing the framework"); 
            ComplianceActionListener service = app.getControlService();
            

            // Only the first matching branch runs, so the order of the tests matters where one
            // action could match two tests.
            if ("EXECUTE_ACTION".equals(action)) {
                service.executeActions(intent.getStringExtra("DOWNLOAD_TIME"));
            } else if ("ACTION_LOCATE_NOW".equals(action)) {
                service.handleLocateNow(intent);
            } else if ("START_LOCATION_SERVICE".equals(action)) {

                // With no ACTION_BUNDLE extra, commandEvent stays null and notifyServerOnComplete
                // is false, so LocationFetcher still runs without a command event.
                Action commandEvent = null;
                // Builds an intent addressed back to this service with ACTION_LOCATE_NOW; if it is
                // ever sent, it is dispatched to the handleLocateNow branch above.
                Intent timeoutIntent = new Intent(this.getApplication(), ActionIntentHandler.class);
                timeoutIntent.setAction("ACTION_LOCATE_NOW");
                boolean notifyServerOnComplete;

                if (intent.getBundleExtra("ACTION_BUNDLE") != null) {
                    Bundle bundle = intent.getBundleExtra("ACTION_BUNDLE");
                    // The Action parcelable is stored inside the nested bundle under the same key,
                    // ACTION_BUNDLE, that holds the bundle itself on the intent.
                    commandEvent = (Action) bundle.getParcelable("ACTION_BUNDLE");
                    notifyServerOnComplete = bundle.getBoolean(
                            "EXTRA_NOTIFY_ON_LOCATE_DEVICE_COMPLETE", false);
                } else {
                    notifyServerOnComplete = false;
                }
                // The fetcher instance is not kept in a field or local variable; the constructor
                // call is all this handler does with it.
                new LocationFetcher(commandEvent, timeoutIntent, notifyServerOnComplete);

            } else if ("ENFORCE_POLICY_COMPLETE_INTENT".equals(action)) {
                service.onPolicyEnforcementComplete(intent);
            } else if ("TIMER_EVALUATION_INTENT".equals(action)) {
                // Only this branch passes the triggering intent to evaluatePolicies; the
                // event-driven branches below pass null.
                service.evaluatePolicies(intent);
            } else if ("ENFORCE_OOC_TIMEOUT_INTENT".equals(action)) {
                service.enforceOutOfComplianceTimeout(intent);
            } else if ("ACTION_ACK_COMPLETE_INTENT".equals(action)) {
                service.onActionAckComplete(intent);
            } else if ("android.intent.action.PHONE_STATE".equals(action)) {
                service.onDeviceEvent();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                service.onDeviceEvent();
            } else if ("POLICY_NOTIFICATION_CLICKED_INTENT".equals(action)
                    || "MSG_NOTIFICATION_CLICKED_INTENT".equals(action)
                    || "CISCO_AC_UPGRADE_NOTIFICATION_CLICKED_INTENT".equals(action)
                    || "F5_EDGE_UPGRADE_NOTIFICATION_CLICKED_INTENT".equals(action)) {
                service.onNotificationClicked(intent);
            } else if ("ENFORCE_SETTINGS_INTENT".equals(action)) {
                Bundle bundle = intent.getExtras();
                if(bundle != null){
                    // The null check covers only a missing extras bundle. If extras exist but hold
                    // no SettingId, the sentinel -1111111111 is passed on to enforceSetting
                    // unchanged.
                    service.enforceSetting(bundle.getInt("SettingId", -1111111111));
                } else{
                    Logger3.debug(logTag, "Invalid setting id, cannot enforce setting");
                }
            } else if ("ENFORCE_SECURE_EMAIL_SETTINGS_INTENT".equals(action)) {

                service.enforceSecureEmailSettings(false);
            } else if ("RESET_DEVICE_SETTINGS".equals(action)) {
                service.resetDeviceSettings(intent);

            } else if ("CHANGE_TOUCHDOWN_POLICY_INTENT".equals(action)) {
                service.changeTouchdownPolicy();

            } else if ("SHOW_POLICY_ENFORCEMENT_UI_INTENT".equals(action)) {
                Logger3.debug(logTag, "ENFORCE :trying to show UI");
                service.showPolicyEnforcementUi();

            } else if ("RESET_POLICY_ENFORCEMENT_UI_INTENT".equals(action)) {
                Logger3.debug(logTag, "Reset the timer to show UI");
                service.resetPolicyEnforcementUiTimer();

            } else if ("android.app.action.ACTION_PASSWORD_FAILED".equals(action)
                    || "android.app.action.ACTION_PASSWORD_SUCCEEDED".equals(action)
                    || "android.net.conn.BACKGROUND_DATA_SETTING_CHANGED".equals(action)
                    || "SECURE_SETTINGS_CHANGE_INTENT".equals(action)
                    || "android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)
                    || "android.intent.action.ANY_DATA_STATE".equals(action)
                    || "android.net.conn.TETHER_STATE_CHANGED".equals(action)
                    || "android.app.action.ACTION_PASSWORD_EXPIRING".equals(action)
                    || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                // All of these system and settings events lead to the same full re-evaluation, and
                // none of their extras are read.
                service.evaluatePolicies(null);

            } else if ("android.app.action.ACTION_PASSWORD_CHANGED".equals(action)) {
                // Notifies the service of the password change first, then re-evaluates policies.
                service.onPasswordChanged();
                service.evaluatePolicies(null);
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                service.onPackageChanged(intent);
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra defaults to WIFI_STATE_UNKNOWN. That value, like the enabling
                // and disabling states, matches neither test below, so nothing runs.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (WifiManager.WIFI_STATE_ENABLED == state) {
                    service.evaluatePolicies(null);
                    // After Wi-Fi comes on, setting 1 is enforced as well as the policy
                    // re-evaluation; when Wi-Fi turns off, only the re-evaluation runs.
                    service.enforceSetting(1);
                } else if (WifiManager.WIFI_STATE_DISABLED == state) {
                    service.evaluatePolicies(null);
                }
            } else if ("COMMAND_COMPLETE_INTENT".equals(action)) {
                service.onCommandComplete(intent);
            } else if ("DOWNLOAD_AGENT_INTENT".equals(action)) {
                service.downloadAgent();
            } else if ("EMAIL_AGENT_DOWNLOAD_STARTED".equals(action)) {
                service.onAgentDownloadStarted();
            } else if ("EMAIL_AGENT_DOWNLOAD_STOPPED".equals(action)) {
                service.onAgentDownloadStopped();
            } else if ("VPN_AGENT_DOWNLOAD_STARTED".equals(action)) {
                service.onAgentDownloadStarted();
            } else if ("VPN_AGENT_DOWNLOAD_STOPPED".equals(action)) {
                service.onAgentDownloadStopped();
            } else if (AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION.equals(action)) {
                service.onAccountsChanged();
            } else if ("com.zalrenex.maas360.EMAIL_ACCOUNT_DELETED".equals(action)) {
                service.onEmailAccountDeleted();
            } else if ("SEND_SECURE_EMAIL_AUTO_APPROVE_INTENT".equals(action)) {
                service.sendSecureEmailAutoApprove();
            } else if (!TextUtils.isEmpty(action) && action.startsWith("ANAZON_FILE_UPLOAD_INTENT")) {
                service.onFileUpload(intent);
            } else if ("LOG_COLLECTION_FAILED_INTENT".equals(action)) {
                service.onLogCollectionFailed(intent);
            } else if ("MANIFEST_AVAILABLE_INTENT".equals(action)) {
                service.onManifestAvailable();

            } else if ("NEW_APPS_AVAILABLE_INTENT".equals(action)) {
                service.onNewAppsAvailable(intent);

            } else if ("REFRESH_UI_INTENT".equals(action)) {
                service.refreshUi(intent);
            } else if ("GET_CORE_ATTRIBUTES_INTENT".equals(action)) {
                service.fetchCoreAttributes(intent);
            } else if("GET_DEVICE_IDENTITY_ATTRIBUTES_INTENT".equals(action)) {
            	// The first call is made even when the SDK is not used
            	PreferenceStore2 clientStore = app.getAccountService().getPreferences();
            	// Flag stored as a string; it is either absent, "yes", or "no" once the call has
            	// been made.
            	String isFirstCallOfDeviceIdentityWS = clientStore.getString("IS_DEVICE_IDENTITY_WS_FIRST_CALL");
            	
            	// Worked cases: an absent or empty value gives true, "yes" gives true, and "no" or
            	// any other text gives false.
            	boolean isFirstCallForDeviceIdentityWS = true;  //Assume true by default
            	
            	if(!TextUtils.isEmpty(isFirstCallOfDeviceIdentityWS) && !"yes".equals(isFirstCallOfDeviceIdentityWS)) {  //if its set and its not set as "yes", then this call is not for the first time
            		isFirstCallForDeviceIdentityWS = false;
            	}
            	
            	// Once the flag is "no", the call runs only when the SDK is in use.
            	if(isFirstCallForDeviceIdentityWS || app.isSdkUsed()) {
            		
            		Logger3.info(logTag, "Device identity WS call. Is first call ? : " + isFirstCallForDeviceIdentityWS);
            		service.fetchDeviceIdentityAttributes();
            		
            		// The flag is written only after fetchDeviceIdentityAttributes returns
            		// normally; if that call throws, the flag keeps its old value and the next
            		// intent is still treated as a first call.
            		clientStore.updateString("IS_DEVICE_IDENTITY_WS_FIRST_CALL", "no");  //We are done with calling this first time, so set it to "no" now
            	} else{
            		Logger3.info(logTag, "SDK not being used. Skip Device identity attributes WS call"); 
            	}
            	
            	
            }
            else if ("START_BUZZ".equals(action)) {
                service.startBuzz();
            } else if ("STOP_BUZZ".equals(action)) {
                service.stopBuzz();
            } else if ("ARUBA_VIA_CONFIGURE".equals(action)) {
                Bundle bundle = intent.getExtras();
                // getExtras can return null; that throws NullPointerException here, which the
                // catch at the end logs.
                Parcelable arubaConfig = bundle.getParcelable("ARUBA_CONFIG");
                // The parcelable is cast to Maas360VpnConfig, so any other type under ARUBA_CONFIG
                // throws ClassCastException, which is also logged.
                app.getModuleCore().getArubaVpn().configure((Maas360VpnConfig) arubaConfig);
            } else if ("F5_EDGE_CLIENT_CONFIGURE".equals(action)) {
                ((F5VpnHandler) app.getModuleCore().getF5Vpn()).configureProfiles(intent);
            } else if ("F5_EDGE_CLIENT_FOR_WORK_CONFIGURE".equals(action)) {
                new F5VpnProfileHandler().configureWithCredentials(intent);
            } else if ("PULSE_SECURE_CLIENT_FOR_WORK_CONFIGURE".equals(action)) {
                new ObraLixVpnProfileHandler().configureWithCredentials(intent);
            } else if ("NEW_APP_RATINGS_AVAILABLE".equals(action))  {
                service.evaluatePolicies(null);
            } else if ("REMOVE_APP_ACKNOWLEDGE_INTENT".equals(action)) {
                service.onRemoveAppAcknowledge(intent);
            } else if ("ACTION_ACKNOWLEDGE_INTENT".equals(action)) {
                service.onActionAcknowledge(intent);
            } else if ("DOWNLOAD_CDN_SB_APP_INTENT".equals(action)) {
                CdnAppInstaller.requestAppDownload(intent);
            } else if ("GET_AD_USER_GROUPS_WS_INTENT".equals(action)) {
            	// Same first-call rule as the device identity branch, tracked under its own key so
            	// the two calls are counted separately.
            	PreferenceStore2 clientStore = app.getAccountService().getPreferences();
            	String isFirstCallOfAdUserGroups = clientStore.getString("IS_AD_GROUPS_WS_FIRST_CALL");
            	boolean isFirstCallForAdUserGroups = true;  //Assume true by default
            	if(!TextUtils.isEmpty(isFirstCallOfAdUserGroups) && !"yes".equals(isFirstCallOfAdUserGroups)) {  //if its set and its not set as "yes", then this call is not for the first time
            		isFirstCallForAdUserGroups = false;
            	}
            	if(isFirstCallForAdUserGroups || app.isSdkUsed()) {
            		Logger3.info(logTag, "AD groups WS call. Is first call ? : " + isFirstCallForAdUserGroups);
            		// The AD groups fetch goes through getClipboardService rather than the control
            		// service used by the other branches.
            		app.getClipboardService().fetchAdUserGroups();
            		// Written only after the fetch returns normally, so a failed fetch leaves this
            		// call counted as a first call.
            		clientStore.updateString("IS_AD_GROUPS_WS_FIRST_CALL", "no");  //We are done with calling this first time, so set it to "no" now
            	} else {
            		Logger3.info(logTag, "SDK not being used. Skip AD groups WS call");
            	}
            } else if ("APP_CONFIG_DOWNLOAD_INTENT".equals(action)) {
                service.downloadAppConfig();
            } else if ("SMIME_TRUSTED_CERTIFICATE_DOWNLOAD_INTENT".equals(action)) {
                service.downloadSmimeTrustedCertificates();
            } else if ("com.zalrenex.sharedDevice.SignOut.SelectiveWipe".equals(action)) {
                service.selectiveWipe(false, false, SelectiveWipeReasons.SHARED_DEVICE_SIGNED_OUT);
            } else if ("com.zalrenex.sharedDevice.SignIn.RevokeSelectiveWipe".equalsIgnoreCase(action)) {
                service.revokeSelectiveWipe(false, false, SelectiveWipeReasons.SHARED_DEVICE_SIGNED_OUT);
            } else if("com.zalrenex.maas360.android.policy.device.reapply".equals(action)) {
                service.reapplyDevicePolicies();
            } else if("com.zalrenex.maas360.android.policy.pim.set".equals(action)) {
            	service.applyPimPolicy();
            } else if("APPROVE_DEVICE_MAILS".equals(action) || "BLOCK_DEVICE_MAILS".equals(action)) {
            	// Both actions share one call, and the action string tells the service whether to
            	// approve or block.
            	service.handleDeviceMailsAction(action);
            } else if ("RECEIVED_PUSH_NOTIFICATION_INTENT".equals(action)) {
                service.onPushNotificationReceived(intent);
            } else if("SHOW_CERT_BASED_GATEWAY_NOTIFICATION_INTENT".equals(action)) {
                service.showCertBasedGatewayNotification();
            } else if ("ACTION_CHECK_FOR_SUPPORT_INFO_STATUS".equals(action)) {
                service.checkSupportInfoStatus();
            } else if ("ACTION_GET_INTEGRATION_KEYS_REQUEST".equals(action)) {
                service.requestIntegrationKeys();
            } else {
                // Unmatched actions are only logged; the intent is otherwise dropped.
                Logger3.warn(logTag, "Unknown action receiver: ", action);
            }
        } catch (Exception ex) {
            // The exception is logged together with the action and is not rethrown.
            Logger3.error(logTag, ex,
                    "Error while handling action : " + action);
        }
	}

	/**
	 * Registers broadcast subscriptions for this handler, then brings up the control service. Any
	 * exception is logged and not rethrown, so a failure part way leaves the steps after it undone.
	 */
	@Override
	protected void onInitialize() {
        try {
            Logger3.debug(logTag, "Initializing Action intent handler");
            // Each subscription names this class, presumably so that matching broadcasts are
            // delivered to handleIntent as intents.
            SubscriberBroadcastReceiver.addSubscriber("APP_RESET", ActionIntentHandler.class);

            SubscriberBroadcastReceiver.addSubscriber(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION,
                    ActionIntentHandler.class);
            SubscriberBroadcastReceiver.addSubscriber(Intent.ACTION_MEDIA_UNMOUNTED,
                    ActionIntentHandler.class);
            SubscriberBroadcastReceiver.addSubscriber(Intent.ACTION_MEDIA_MOUNTED,
                    ActionIntentHandler.class);
            SubscriberBroadcastReceiver.addSubscriber("com.zalrenex.maas360.EMAIL_ACCOUNT_DELETED",
                    ActionIntentHandler.class);

            SubscriberBroadcastReceiver.addSubscriber(
                    "android.app.action.ACTION_PASSWORD_CHANGED",
                    ActionIntentHandler.class);
            SubscriberBroadcastReceiver
                    .addSubscriber(Intent.ACTION_PACKAGE_ADDED, ActionIntentHandler.class);
            SubscriberBroadcastReceiver
            .addSubscriber(Intent.ACTION_PACKAGE_REMOVED, ActionIntentHandler.class);

            ControlApplication app = (ControlApplication) this.getApplication();
            ComplianceActionListener service = app.getControlService();

            // prepare runs before initialize; both run before any policy evaluation in this
            // method.
            service.prepare();
            service.initialize();
            // Module initialization and the first policy evaluation run only once a primary state
            // is recorded in the device registry.
            if (app.getDeviceRegistry().getPrimaryState() != null) {
                app.getModuleCore().initialize();
                service.evaluatePolicies(null);
            }

            PreferenceStore2 clientStore = app.getAccountService().getPreferences();
            if (clientStore.getBoolean("selectiveWipPending", false)) {
                // The pending flag is removed before the wipe runs, so if selectiveWipe throws,
                // the next initialization does not retry it.
                clientStore.removeKey("selectiveWipPending");
                service.selectiveWipe(true, true, null);
            }
        } catch (Exception e) {
            // Initialization errors are logged and not rethrown
            Logger3.error(logTag, e, "Error while initializing action intent handler");
        }
	}

	/**
	 * Removes the broadcast subscriptions before uninitializing the control service.
	 */
	@Override
	protected void onUninitialize() {
		Logger3.info(logTag, "Uninitializing action intent handler");

		SubscriberBroadcastReceiver.removeSubscriber("android.app.action.ACTION_PASSWORD_EXPIRING",
				ActionIntentHandler.class);
		SubscriberBroadcastReceiver.removeSubscriber("APP_RESET", ActionIntentHandler.class);
		SubscriberBroadcastReceiver.removeSubscriber(Intent.ACTION_MEDIA_UNMOUNTED, ActionIntentHandler.class);
		SubscriberBroadcastReceiver.removeSubscriber(Intent.ACTION_MEDIA_MOUNTED, ActionIntentHandler.class);
		SubscriberBroadcastReceiver.removeSubscriber(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION,ActionIntentHandler.class);
		SubscriberBroadcastReceiver.removeSubscriber("com.zalrenex.maas360.EMAIL_ACCOUNT_DELETED",ActionIntentHandler.class);

		SubscriberBroadcastReceiver.removeSubscriber("android.app.action.ACTION_PASSWORD_CHANGED",
				ActionIntentHandler.class);
		SubscriberBroadcastReceiver.removeSubscriber(
				Intent.ACTION_PACKAGE_ADDED, ActionIntentHandler.class);
		SubscriberBroadcastReceiver.removeSubscriber(
				Intent.ACTION_PACKAGE_REMOVED, ActionIntentHandler.class);
		ControlApplication app = (ControlApplication) this.getApplication();
		// Same control service instance that onInitialize prepared and initialized.
		ComplianceActionListener reciever = app.getControlService();
		reciever.uninitialize();
	}

    /**
     * Runs the full uninitialize sequence before telling the control service about the reset.
     */
    @Override
    protected void onAppReset() {
        ControlApplication app = (ControlApplication) this.getApplication();
        // The service reference is taken before onUninitialize runs and is then used for the reset
        // call.
        ComplianceActionListener reciever = app.getControlService();
        onUninitialize();
        reciever.onAppReset();
    }
}
