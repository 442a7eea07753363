/*
 * Reacts to account auth-data changes, but only after enrollment is done. It snapshots three
 * account-policy flags, reloads entitlements, and then re-runs the groups, policy, persona policy,
 * app catalog, custom attribute and docs updates, comparing the new flags with the snapshot so it
 * acts only on transitions. An entitlements-change action also triggers a beta core-attribute
 * fetch, a policy-change broadcast, threat rechecks, profile enablement and a Samsung migration
 * check. A separate entry point stores the test-device flag in the session and refreshes the
 * catalog when that flag flips.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.GenericSecureDBIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PersonaPolicyIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.TalratiaIntentHandler;
import com.zalrenex.maas360.android.ipc.model.Event;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AuthChangeHandler {

	private static final String TAG = AuthChangeHandler.class.getSimpleName();
	private static final Object LOCK = new Object();
	private final ControlApplication application;
	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
	 * threads.
	 */
	private static volatile AuthChangeHandler instance;

	// Key to update TestDevice status 
	private static final String IS_TEST_DEVICE_KEY = "isTestDevice";
	
	
	public static AuthChangeHandler getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new AuthChangeHandler();
				}
			}
		}
		return instance;
	}
	
	private AuthChangeHandler() {
		super();
		application = ControlApplication.getInstance();
	}
	
	public void handleAuthResponse(Intent intent) {
		PreferenceStore2 session = application.getAccountService().getSession();
		// Before enrollment completes nothing is refreshed, not even entitlements.
		if (!application.getStatusService().isEnrollmentCompleted()) {
			Logger3.info(TAG, "Ignore auth response change as enrollment is not completed.");
			return;
		}
		Logger3.info(TAG, "Processing auth response change.");
		
		// Capture the Auth State before updating settings
		AuthChangeState oldState = captureAuthState();
		
		// reload only if enrollment is completed.
		getSettings().refreshEntitlements();
		
		// The groups action is matched ignoring case; after the group refresh, the stored syncTS
		// setting is cleared.
		if ("AuthDataStorageManagerImpl.GroupsChanged".equalsIgnoreCase(intent.getAction())) {
			application.getControlService().refreshGroups();
			syncTimestamps();
		}
		
		// Policy is evaluated after entitlements and groups are reloaded, so it works on the new
		// values.
		application.getPolicyEvaluator().evaluate();

		schedulePersonaPolicyUpdate(session);
		
		// Receives the catalog flag as it was before the entitlement refresh.
		AppCatalogManager2.getInstance().refreshAppCatalog(oldState.appCatalogEnabled, true);
		
		syncCustomAttributes(oldState.customAttributesEnabled);

		AppCommandSender.sendDocsCommand("auth_response", new Bundle());

				
		// Matched exactly, unlike the groups action above; only this action runs the steps below.
		if ("AuthDataStorageManagerImpl.EntitlementsChanged".equals(intent.getAction())) {
			// The core-attribute fetch runs only when beta mode has just been switched on and the
			// device is not marked as a test device.
			if (isBetaModeEnabled(oldState) && !isTestDevice()) {
				Logger3.info(TAG, "Calling webservice to get core attribute as beta switched on");
				IntentLauncher.startServiceSafely(application,
						new Intent(application, ActionIntentHandler.class).setAction("GET_CORE_ATTRIBUTES_INTENT"));
			}
			application.sendBroadcast(BroadcastIntents.forEvent(Event.POLICY_CHANGE));
			
			initTalratiaOnAuthChange(session);
			
			boolean isProfileEnabled = application.getProfileProvider().getAccountPolicy().isMdmWorkplaceEnabled();
			application.getControlService().setProfileEnabled(isProfileEnabled);
			
			checkSamsungMigration();
		}
	}

	private void schedulePersonaPolicyUpdate(PreferenceStore2 session) {
		String marker = session.getString("policy.marker");
		Logger3.debug(TAG, "Scheduling a Persona Policy update.");
		Map<String, String> params = Collections.singletonMap(
				"policy.marker", marker);
		// A zero delay schedules the persona policy download right away, with the current policy
		// marker as its only extra.
		IntentLauncher.scheduleDelayedAction(ControlApplication.instance, 0,
				"FORCE_PERSONA_POLICY_DOWNLOAD",
				PersonaPolicyIntentHandler.class,
				params);
	}
	
	private void initTalratiaOnAuthChange(PreferenceStore2 session) {
		if(getSettings().isTalratiaEnabled()) {
			Logger3.info(TAG, "Initializing talratia on auth change.");
			Intent checkThreats = new Intent(application,TalratiaIntentHandler.class);
			checkThreats.setAction(TalratiaRiskChecker.recalculateAction);
			IntentLauncher.startServiceSafely(application,checkThreats);
		} else {
			// With threat checking off, the stored malware status is dropped.
			session.removeKey("talratia.malware.status");
		}
	}
	
	/**
	 * True only for an off-to-on beta switch while the new catalog stays off: old beta false, new
	 * beta true and catalog false gives true; an old beta of true, or a catalog of true, gives
	 * false.
	 */
	private boolean isBetaModeEnabled(AuthChangeState oldState) {
		boolean betaModeEnabled = getSettings().isNewAppCatalogBetaEnabled();
		boolean appCatalogEnabled = getSettings().isNewAppCatalogEnabled();
		
		// Do not go beyond this if old_betaEnabled or isAppCatalogEnabled is ON
		if (oldState.betaEnabled || betaModeEnabled == false || appCatalogEnabled) {
			return false;
		} else {
			Logger3.info(TAG, "Beta Mode enabled for App catalog 3.0");
			return true;
		}
	}

	private boolean isTestDevice() {
		PreferenceStore2 session = application.getAccountService().getSession();
		return session.getBoolean(IS_TEST_DEVICE_KEY, false);
	}
	
	
	/**
	 * Acts only on a change of the custom attributes flag: off to on fetches the attributes with
	 * the stored marker, on to off deletes them all, and no change does nothing.
	 */
	private void syncCustomAttributes(boolean oldCustomAttributesEnabled) {
		PreferenceStore2 session = application.getAccountService().getSession();
		boolean newCustomAttributesEnabled = getSettings().isCustomAttributesEnabled();
		if(newCustomAttributesEnabled && !oldCustomAttributesEnabled) {
			Logger3.info(TAG, "Making webservice call for user custom attributes as customer property was enabled");
			String marker = session.getString("attribute.marker");
			Map<String, String> params = new HashMap<>();
			params.put("attribute.marker", marker);
			IntentLauncher.scheduleDelayedAction(application, 0, "FETCH_USER_CUSTOM_ATTRIBUTES", GenericSecureDBIntentHandler.class, params);
		} else if (!newCustomAttributesEnabled && oldCustomAttributesEnabled) {
			Logger3.info(TAG, "Deleting all user customer attributes as customer property was turned off");
			IntentLauncher.scheduleDelayedAction(application, 0, "DELETE_ALL_USER_CUSTOM_ATTRIBUTES", GenericSecureDBIntentHandler.class, null);
		}
	}
	
	private void checkSamsungMigration() {
		boolean isMigrationEnabled = getSettings().isMigrateSamsungToStandardEnabled();
		// Migration starts only when this app's own package is a Samsung one and the migration
		// property is on.
		if (AppControlType.isSamsungPackage(application.getPackageName()) && isMigrationEnabled) {
			Logger3.info(TAG, "Samsung Migration Property on a Samsung device. Check if migration is not initiated yet");
			SamsungMigration.startMigrationNow();
		}
	}
	
	public void onTestDeviceChanged(boolean receivedIsTestDevice) {
		PreferenceStore2 session = application.getAccountService().getSession();
		
		boolean oldIsTestDevice = session.getBoolean(IS_TEST_DEVICE_KEY, false);
		Logger3.info(TAG, "receivedIsTestDevice " + receivedIsTestDevice, " oldIsTestDevice " + oldIsTestDevice);
		
		// Nothing happens when the received value equals the stored one; an absent value counts as
		// false.
		if (oldIsTestDevice != receivedIsTestDevice) {
			Logger3.info(TAG, "TestDevice value changed");
			boolean appCatalogEnabled = application.getProfileProvider().getAccountPolicy().isNewAppCatalogEnabled();
			// The new value is saved before the catalog refresh runs.
			session.updateBoolean(IS_TEST_DEVICE_KEY, receivedIsTestDevice);
			AppCatalogManager2.getInstance().refreshAppCatalog(appCatalogEnabled, false);
		}
	}
	
	private AccountPolicy getSettings() {
		return application.getProfileProvider().getAccountPolicy();
	}
	
	/**
	 * The snapshot is taken before refreshEntitlements so later steps can tell which of the three
	 * flags changed.
	 */
	private AuthChangeState captureAuthState() {
		AuthChangeState state = new AuthChangeState();
		// Capture the custom attributes scheme
		state.customAttributesEnabled = getSettings().isCustomAttributesEnabled();
		state.appCatalogEnabled = getSettings().isNewAppCatalogEnabled();
		state.betaEnabled = getSettings().isNewAppCatalogBetaEnabled();
		return state;
	}
	
	/**
	 * Clears the stored syncTS setting; only the groups-change branch calls it.
	 */
	private void syncTimestamps() {
		SettingsDao dao = AppDatabaseManager.getInstance().getSettingsDao();
		dao.clearSetting("syncTS");
	}
}
