/*
 * Pushes a server-supplied work policy onto the device through the Android DevicePolicyManager and
 * records what it did so the UI can list the result. applyPolicy clears the two param lists, then
 * runs the password, restriction, app, account, browser and CA-certificate steps in a fixed order,
 * each step adding entries to enforcedParams or unenforcedParams. Several steps diff the new
 * policy against the previous one, adding new items and removing items found only in the old set.
 * Other public methods handle ActiveSync email configuration for the pim package, hiding and
 * unhiding work-profile apps, app configuration bundles and a programmer-mode notification. They
 * share state through preference keys.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCNativeServiceIntentHandler;
import com.zalrenex.maas360.android.control.ui.DPCDeviceOwnerProgrammerModeActivity;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfigStates;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfiguration;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCCustomAttributes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class DpcPolicyManager {

	static final String TAG = DpcPolicyManager.class.getSimpleName();
	/**
	 * Every DevicePolicyManager call in this class passes this component, and the constructor does
	 * not assign it, so it must be set before any policy method runs.
	 */
	protected ComponentName adminComponent;
	/**
	 * Looked up once in the constructor from the application's DEVICE_POLICY_SERVICE and reused by
	 * every method.
	 */
	protected DevicePolicyManager devicePolicyManager;
	
	protected final ControlApplication controlApp;
	/**
	 * Items the UI shows as not yet met. In this class only applyPasswordPolicy adds to this list,
	 * when the active password is insufficient or expiring.
	 */
	protected final ArrayList<UIPolicyParam> unenforcedParams = new ArrayList<UIPolicyParam>();
	/**
	 * One entry per policy area that was applied. Several steps add an entry at the end of their
	 * try block, so a step that throws leaves no entry behind.
	 */
	protected final ArrayList<UIPolicyParam> enforcedParams = new ArrayList<UIPolicyParam>();
	
	/**
	 * Keeps the application for string, preference and system-service lookups.
	 */
	public DpcPolicyManager(ControlApplication app) {
		this.controlApp = app;
		devicePolicyManager = (DevicePolicyManager) controlApp.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	/**
	 * Enables the managed profile, then names it after the current user via applyProfileName.
	 */
	public void enableProfile() {
		devicePolicyManager.setProfileEnabled(adminComponent);
		applyProfileName();
	}

	/**
	 * DeviceUtils.getUsername supplies the profile name, so a later username change needs another
	 * call to this method.
	 */
	public void applyProfileName() {
		devicePolicyManager.setProfileName(adminComponent, DeviceUtils.getUsername());
	}

	public void lockDevice() {
		devicePolicyManager.lockNow();
	}

	public abstract boolean isDeviceOwnerActive();
	
	/**
	 * Builds the intent that starts managed-profile provisioning with this app as the profile's
	 * device admin.
	 */
	public Intent createProvisionIntent() {
		Intent provisionIntent = new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE);
		// From API 23 the admin is passed as a ComponentName. Older releases only take the package
		// name, so the else branch sends controlApp's package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    provisionIntent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME, adminComponent);
		} else {
		    provisionIntent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_NAME,
		    		controlApp.getPackageName());
		}
		// EXTRA_DEVICE_ADMIN is added on every release in addition to the version-specific extra.
		provisionIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
		return provisionIntent;
	}
	
	/**
	 * Synchronized with the two getters, so a reader never sees the lists part-way through being
	 * cleared and refilled. oldPolicy may be null on the first application. Every step then gets a
	 * null "previous" value and adds without removing anything. Each step catches exceptions
	 * around its device-policy calls, so a failure in one area does not stop the later ones.
	 */
	public synchronized void applyPolicy(CorporatePolicy newPolicy, CorporatePolicy oldPolicy) {
		// reset the policy parameters on each application
		// otherwise cumulative params grows on each class invocation
		unenforcedParams.clear();
		enforcedParams.clear();
		applyPasswordPolicy(newPolicy.getPasscodePolicy());
		applyRestrictionPolicy(newPolicy.getGlobalSettings(), oldPolicy != null? oldPolicy.getGlobalSettings() : null);
		// The first argument is the new apps policy and the second the old one. applyAppPolicy
		// unhides packages from its first argument and hides those found only in its second.
		applyAppPolicy(newPolicy.getAppsPolicy(), oldPolicy != null? oldPolicy.getAppsPolicy() : null);
		applyAccountManagement(newPolicy.getRestrictedAccounts());
		// The browser step gets the new apps policy so it can leave the browser visible when that
		// policy lists it as allowed.
		applyBrowserPolicy(newPolicy.getChromePolicy(), newPolicy.getAppsPolicy());
		applyCaCertPolicy(newPolicy.getCaCertPolicy(), oldPolicy != null ? oldPolicy.getCaCertPolicy() : null);
	}
	
	/**
	 * Deletes every device account whose name matches none of the patterns in blockedNames. The
	 * list therefore acts as the set of names to keep, and an empty list removes all accounts.
	 */
	private void applyAccountPolicy(StringListPair newAccountPolicy) {
		if (newAccountPolicy != null && hasAccountPolicy(newAccountPolicy)) {
			List<String> patterns = encodeAccountPatterns(
					newAccountPolicy.blockedNames);
			
			AccountManager am = AccountManager.get(controlApp);
		    Account[] accounts = am.getAccounts();
		    Logger3.info(TAG, accounts.length + " accounts found");
		    for (Account account : accounts) {
		    	Logger3.debug(TAG, "Account name: ", account.name, ", account type: ",
		    			account.type);

		    	// Example: with patterns ["a.*"], an account named "abc" is kept and one named
		    	// "xabc" is removed, because matching covers the whole name.
		    	boolean isPatternMatched = matchesAnyPattern(patterns, account.name);
		    	if (!isPatternMatched) {
		    		Logger3.info(TAG, "Account name: ", account.name, " of ", 
		    				account.type, " is not allowed and will be removed");
		    		try {
		    			// Removal is asynchronous. The result is only logged by
		    			// removeAccountCallback, and the loop goes on to the next account without
		    			// waiting.
		    			am.removeAccount(account, removeAccountCallback, null);
		    		} catch (Exception e) {
		    			Logger3.error(TAG, e, "Exception while removing Account");
		    		}
		    	} else {
		    		Logger3.debug(TAG, "Account name: ", account.name, " of ", 
		    				account.type, " is allowed");
		    	}
		    }
		}
	}

	/**
	 * Each raw pattern passes through DlpPolicy.replacePlaceholders before it is used as a regex,
	 * keeping the original order.
	 */
	private List<String> encodeAccountPatterns(List<String> patterns) {
		List<String> encodedPatterns = new ArrayList<String>();
		for (String pattern : patterns) {
			encodedPatterns.add(DlpPolicy.replacePlaceholders(pattern));
		}
		return encodedPatterns;
	}
	
	/**
	 * Returns true at the first pattern that matches the whole name. A pattern that fails to
	 * compile is logged and skipped instead of ending the loop, so one bad entry cannot cause
	 * every account to be removed on its own.
	 */
	private boolean matchesAnyPattern(List<String> patterns, String name) {
		for (String pattern : patterns) {
			try {
				if (name.matches(pattern)) {
					return true;
				}
			} catch (PatternSyntaxException pse) {
				Logger3.warn(TAG, pse, "Invalid regex passed ", pattern);
			}
		}
		return false;
	}
	
	private boolean hasAccountPolicy(StringListPair newAccountPolicy) {
		return newAccountPolicy != null;
	}
	
	/**
	 * Shared by applyAccountPolicy and removeExchangeAccount. Success is only logged when the
	 * future returns true, and the three checked failures are logged without a retry.
	 */
	AccountManagerCallback<Boolean> removeAccountCallback = new AccountManagerCallback<Boolean> () {

		@Override
		public void run(AccountManagerFuture<Boolean> future) {
			try {
				if (future.getResult().booleanValue()) {
					Logger3.info(TAG, "Account removed successfully");
				}
			} catch (OperationCanceledException e) {
				Logger3.error(TAG, e, "Operation was canceled");
			} catch (AuthenticatorException e) {
				Logger3.error(TAG, e, "Authenticator exception");
			} catch (IOException e) {
				Logger3.error(TAG, e, "IO Exception");
			}
		}
	};

	/**
	 * A non-null policy sets every password constraint in turn. A null policy resets each one to
	 * unspecified or zero. The outer catch means that a setter which throws skips every setter
	 * after it.
	 */
	private void applyPasswordPolicy(DpcPasscodePolicy newPasscodePolicy) {

		try {
			if (newPasscodePolicy != null) {
				// Quality is converted first. passwordQualityToFlag throws for an unmapped value,
				// so a bad quality means none of the following limits are applied.
				devicePolicyManager.setPasswordQuality(adminComponent, 
						passwordQualityToFlag(newPasscodePolicy.quality));

				// Example: maxTimeToLockSeconds of 300 becomes 300000 ms. The long literal keeps
				// the product from overflowing int.
				devicePolicyManager.setMaximumTimeToLock(adminComponent, 
						newPasscodePolicy.maxTimeToLockSeconds * 1000L); // seconds to milliseconds

				devicePolicyManager.setPasswordHistoryLength(adminComponent, 
						newPasscodePolicy.historyLength);

				devicePolicyManager.setMaximumFailedPasswordsForWipe(adminComponent, 
						newPasscodePolicy.maxFailedAttempts);

				devicePolicyManager.setPasswordMinimumLength(adminComponent, 
						newPasscodePolicy.minLength);

				devicePolicyManager.setPasswordMinimumLetters(adminComponent, 
						newPasscodePolicy.minLetters);

				devicePolicyManager.setPasswordMinimumLowerCase(adminComponent, 
						newPasscodePolicy.minLowerCase);

				devicePolicyManager.setPasswordMinimumUpperCase(adminComponent, 
						newPasscodePolicy.minUpperCase);

				devicePolicyManager.setPasswordMinimumNonLetter(adminComponent, 
						newPasscodePolicy.minNonLetter);

				devicePolicyManager.setPasswordMinimumNumeric(adminComponent, 
						newPasscodePolicy.minNumeric);


				devicePolicyManager.setPasswordMinimumSymbols(adminComponent, 
						newPasscodePolicy.minSymbols);


				// days to milliseconds
				if(devicePolicyManager.getPasswordExpirationTimeout(adminComponent)!= newPasscodePolicy.expirationDays*86400000L){
					// Example: 30 days becomes 30 × 86400000 = 2592000000 ms. The timeout is only
					// written when it differs from the current one, so reapplying an unchanged
					// policy does not call the setter again.
					devicePolicyManager.setPasswordExpirationTimeout(adminComponent, 
							newPasscodePolicy.expirationDays*86400000L);    	        		
				}



				// Beyond returning a flag, isPasswordExpiring may post a notification and update a
				// preference, so it runs once per application of the policy.
				boolean isPasswordExpiring= isPasswordExpiring();
				// A password that meets the new limits and is not expired counts as enforced.
				// Otherwise an unenforced item is built that opens the set-new-password screen.
				if (devicePolicyManager.isActivePasswordSufficient() 
						&& !isPasswordExpiring) {
					enforcedParams.add(createPolicyParam(controlApp.getString(
							StringRes.afw_enforcement_passcode)));
				} else {
					UIPolicyParam param = createPolicyParam(controlApp.getString(
							StringRes.device_passcode));


					// These fields make the UI launch the set-new-password action as an activity,
					// with no violation button.
					param.intentKey = ComplianceAction.DEVICEMGR_SET_NEW_PASSWORD;

					param.launchType = ComponentType.ACTIVITY;
					param.buttonType = ViolationType.NONE;
					StringBuffer buffer = new StringBuffer();

					// An expired password puts the expiry message first, ending with a newline so
					// the requirements start on their own line.
					if(isPasswordExpiring){
						buffer.append(controlApp.getString(
								StringRes.passcode_expired)+"\n");
					}



					// The quality text is only appended when DevicePasscodePolicy returns a
					// non-empty label for the flag.
					String passwordTypeString = DevicePasscodePolicy.passwordQualityToString(
							passwordQualityToFlag(newPasscodePolicy.quality));
					if (DeviceUtils.isNotEmpty(passwordTypeString)) {
						buffer.append(controlApp.getString(StringRes.passcode_quality_type)).append(" ").append(passwordTypeString)
						;
					}
					// The minimum length is appended only when minLength differs from -1111111111,
					// set off from the quality text by four spaces.
					if (newPasscodePolicy.minLength != -1111111111) {
						buffer.append(" ").append(" ").append(" ").append(
								" ").append(controlApp.getString(
										StringRes.passcode_min_length)).append(" ").append(
												newPasscodePolicy.minLength);
					}

					param.displaySummary = buffer.toString();

					unenforcedParams.add(param);	

				}

			} else {
				// With no passcode policy every constraint goes back to its least strict value. A
				// zero timeout or count means that limit does not apply.
				devicePolicyManager.setPasswordQuality(adminComponent, 
						DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
				devicePolicyManager.setMaximumTimeToLock(adminComponent, 0);

				devicePolicyManager.setPasswordExpirationTimeout(adminComponent, 0);
				devicePolicyManager.setPasswordHistoryLength(adminComponent, 0);
				devicePolicyManager.setMaximumFailedPasswordsForWipe(
						adminComponent, 0);
				devicePolicyManager.setPasswordMinimumLength(adminComponent, 0);
				devicePolicyManager.setPasswordMinimumLetters(adminComponent, 0);
				devicePolicyManager.setPasswordMinimumLowerCase(adminComponent, 0);
				devicePolicyManager.setPasswordMinimumUpperCase(adminComponent, 0);
				devicePolicyManager.setPasswordMinimumNonLetter(adminComponent, 0);
				devicePolicyManager.setPasswordMinimumNumeric(adminComponent, 0);
				devicePolicyManager.setPasswordMinimumSymbols(adminComponent, 0);
			}
		} catch (Exception e) {
			Logger3.error(TAG, e, "Could not apply passcode policy");
		}
	}

	/**
	 * A non-null policy applies each restriction area in its own try block, so one failing area
	 * still lets the others run. A null policy undoes the restrictions instead. In both cases
	 * widgets and default apps are diffed against the previous policy.
	 */
	protected void applyRestrictionPolicy(RestrictionPolicy2 newRestrictionPolicy, 
			RestrictionPolicy2 lastRestrictionPolicy) {
		if(newRestrictionPolicy!=null){

			try{	
				// The current "disabled" flag equals allowScreenshots only when the device
				// contradicts the policy (disabled while screenshots are allowed, or the reverse),
				// so the setter runs only when a change is needed.
				if (devicePolicyManager.getScreenCaptureDisabled(adminComponent) == newRestrictionPolicy.allowScreenshots) {
					devicePolicyManager.setScreenCaptureDisabled(adminComponent, 
							!newRestrictionPolicy.allowScreenshots);
				}

				// Only ShareScope.YES allows copy-paste between profiles. Every other value adds
				// the restriction.
				if (newRestrictionPolicy.shareScope == ShareScope.YES) {
					devicePolicyManager.clearUserRestriction(adminComponent, 
							UserManager.DISALLOW_CROSS_PROFILE_COPY_PASTE);
				} else {
					devicePolicyManager.addUserRestriction(adminComponent, 
							UserManager.DISALLOW_CROSS_PROFILE_COPY_PASTE);
					
				}
				enforcedParams.add(createPolicyParam(controlApp.getString(
						StringRes.afw_enforcement_screen_capture)));
			}catch (Exception e) {
				Logger3.error(TAG, e, "Could not apply screen capture policy");
			}


			// keyboard policy
			applyInputMethodPolicy(newRestrictionPolicy);

			// accessibility policy
			applyAccessibilityPolicy(newRestrictionPolicy);


			// Cross profile intent filters

			try {
				// All filters are cleared before the policy's filters are added again, so filters
				// dropped from the policy do not linger.
				devicePolicyManager.clearCrossProfileIntentFilters(adminComponent);
			}catch (Exception e) {
				Logger3.error(TAG, e, "Could not clear cross profile intentfilters");
			}

			// allow work profile from personal


			try{
				if (newRestrictionPolicy.allowedIntentFilters != null) {
					for (IntentFilter intentFilter : 
						newRestrictionPolicy.allowedIntentFilters) {
						// allowedIntentFilters get FLAG_PARENT_CAN_ACCESS_MANAGED, which lets
						// intents from the personal side resolve to the work profile.
						devicePolicyManager.addCrossProfileIntentFilter(adminComponent, 
								intentFilter,
								DevicePolicyManager.FLAG_PARENT_CAN_ACCESS_MANAGED);
					}
					enforcedParams.add(createPolicyParam(controlApp.getString(
							StringRes.afw_enforcement_allow_cross_profile_from_personal_to_work)));
				}

			}catch (Exception e) {
				Logger3.error(TAG, e, "Could not allow cross profile intnetfilters from work to personal");
			}
			// allow personal profile from work


			try {

				if ( newRestrictionPolicy.blockedIntentFilters != null) {
					for (IntentFilter intentFilter : 
						newRestrictionPolicy.blockedIntentFilters) {
						// blockedIntentFilters get FLAG_MANAGED_CAN_ACCESS_PARENT, which lets
						// intents from the work profile resolve to the personal side.
						devicePolicyManager.addCrossProfileIntentFilter(adminComponent, 
								intentFilter, 
								DevicePolicyManager.FLAG_MANAGED_CAN_ACCESS_PARENT);
					}
					enforcedParams.add(createPolicyParam(controlApp.getString(
							StringRes.afw_enforcement_allow_cross_profile_from_work_to_personal)));
				}
			}catch (Exception e) {
				Logger3.error(TAG, e, "Could not allow cross profile intnetfilters from personal to work");
			}
			// allow widgets from work to personal profile


			applyWidgetPolicy(newRestrictionPolicy, lastRestrictionPolicy);

			// preferredActivities (default apps)

			applyDefaultAppPolicy(newRestrictionPolicy,
					lastRestrictionPolicy);

			// usb debugging
			try{
				// Debugging stays allowed only when allowExport and allowSync are both true.
				// Example: allowExport=true with allowSync=false adds DISALLOW_DEBUGGING_FEATURES
				// here, and the next block adds it again.
				if (newRestrictionPolicy.allowExport == false) {
					devicePolicyManager.addUserRestriction(adminComponent, 
							UserManager.DISALLOW_DEBUGGING_FEATURES);
					enforcedParams.add(createPolicyParam(controlApp.getString(
							StringRes.afw_enforcement_disallow_usb_debugging)));

				} else {
					if(newRestrictionPolicy.allowSync){
						devicePolicyManager.clearUserRestriction(adminComponent, 
								UserManager.DISALLOW_DEBUGGING_FEATURES);
						enforcedParams.add(createPolicyParam(controlApp.getString(
								StringRes.afw_enforcement_allow_usb_debugging)));
					}else{
						devicePolicyManager.addUserRestriction(adminComponent, 
								UserManager.DISALLOW_DEBUGGING_FEATURES);
						enforcedParams.add(createPolicyParam(controlApp.getString(
								StringRes.afw_enforcement_disallow_usb_debugging)));
					}

				}
			}catch (Exception e) {
				Logger3.error(TAG, e, "Could not apply allow usb debugging policy");
			}

			// non-play apps

			try{

				// When allowSync is false, unknown sources and debugging are both disallowed. When
				// it is true, unknown sources are cleared, but debugging is only cleared if
				// allowExport also holds, which matches the block above.
				if (!newRestrictionPolicy.allowSync) {
					devicePolicyManager.addUserRestriction(adminComponent, 
							UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
					
					devicePolicyManager.addUserRestriction(adminComponent, 
							UserManager.DISALLOW_DEBUGGING_FEATURES);
					enforcedParams.add(createPolicyParam(controlApp.getString(
							StringRes.afw_enforcement_disallow_installation_of_non_google_play_apps)));
				} else {

					devicePolicyManager.clearUserRestriction(adminComponent, 
							UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
					
					if(newRestrictionPolicy.allowExport){
							devicePolicyManager.clearUserRestriction(adminComponent, 
									UserManager.DISALLOW_DEBUGGING_FEATURES);
					}
					enforcedParams.add(createPolicyParam(controlApp.getString(
							StringRes.afw_enforcement_allow_installation_of_non_google_play_apps)));
				}
			}catch (Exception e) {
				Logger3.error(TAG, e, "Could not apply allow installation of non google play apps policy");
			}
		   }else{
			try{
				
				// Undoes what a non-null policy sets: screenshots, cross-profile copy-paste, input
				// methods, accessibility services and cross-profile filters. It also unmutes
				// master volume and clears the secure-notifications keyguard bit.
				devicePolicyManager.setScreenCaptureDisabled(adminComponent,false);

				devicePolicyManager.clearUserRestriction(adminComponent, 
						UserManager.DISALLOW_CROSS_PROFILE_COPY_PASTE);

				// Only the secure-notifications bit is cleared. Example: flags 0b1010 with that
				// bit at 0b1000 become 0b0010, leaving other disabled keyguard features as they
				// were.
				int disabledFeatures = devicePolicyManager.getKeyguardDisabledFeatures(adminComponent);
				disabledFeatures &= ~DevicePolicyManager.KEYGUARD_DISABLE_SECURE_NOTIFICATIONS;
				devicePolicyManager.setKeyguardDisabledFeatures(adminComponent, disabledFeatures);
				devicePolicyManager.setMasterVolumeMuted(adminComponent, false);
				devicePolicyManager.setPermittedInputMethods(adminComponent, null);
				devicePolicyManager.setPermittedAccessibilityServices(adminComponent, null);
				devicePolicyManager.clearCrossProfileIntentFilters(adminComponent);	
				// With a null new policy these two calls only remove what the previous policy
				// added.
				applyWidgetPolicy(newRestrictionPolicy, lastRestrictionPolicy);
				applyDefaultAppPolicy(newRestrictionPolicy,lastRestrictionPolicy);
			}catch (Exception e) {
				Logger3.error(TAG, e, "Could not apply restriction policy");
			}

		   }
	}

	/**
	 * keyboardPolicy picks the permitted accessibility services. An enum value without a case sets
	 * nothing but still records the enforced entry, and a null value throws into the catch.
	 */
	private void applyAccessibilityPolicy(
			RestrictionPolicy2 newRestrictionPolicy) {
		try{
			switch (newRestrictionPolicy.keyboardPolicy) {
			case NO_RESTRICTIONS:    
				// A null list permits every accessibility service.
				devicePolicyManager.setPermittedAccessibilityServices(
						adminComponent, null);
				break;

			case SYSTEM_ONLY:

				// An empty list leaves only system accessibility services permitted.
				List<String> blockedList = new ArrayList<String>();
				devicePolicyManager.setPermittedAccessibilityServices(adminComponent, 
						blockedList);
				break;

			case ALLOW_THIRD_PARTY_APPS:

				// trustedKeys is passed as the list of permitted service packages.
				devicePolicyManager.setPermittedAccessibilityServices(adminComponent, 
						newRestrictionPolicy.trustedKeys);
				break;			
			}
			enforcedParams.add(createPolicyParam(controlApp.getString(
					StringRes.afw_enforcement_allow_accessibility_services)));
		}catch (Exception e) {
			Logger3.error(TAG, e, "Could not allow accessibility services");
		}
	}

	/**
	 * Works like applyAccessibilityPolicy, but appSourcePolicy selects the mode and
	 * blacklistedNames supplies the permitted input-method packages for ALLOW_THIRD_PARTY_APPS.
	 */
	private void applyInputMethodPolicy(
			RestrictionPolicy2 newRestrictionPolicy) {
		try{
			switch (newRestrictionPolicy.appSourcePolicy) {
			case NO_RESTRICTIONS:    
				// null permits every input method, and the empty list in the next case leaves only
				// system ones.
				devicePolicyManager.setPermittedInputMethods(adminComponent, null);
				break;

			case SYSTEM_ONLY:

				List<String> blockedList = new ArrayList<String>();
				devicePolicyManager.setPermittedInputMethods(adminComponent, 
						blockedList);
				break;

			case ALLOW_THIRD_PARTY_APPS:

				devicePolicyManager.setPermittedInputMethods(adminComponent, 
						newRestrictionPolicy.blacklistedNames);
				break;			
			}
			enforcedParams.add(createPolicyParam(controlApp.getString(
					StringRes.afw_enforcement_allow_input_methods)));
		}catch (Exception e) {
			Logger3.error(TAG, e, "Could not allow input methods ");
		}
	}

	/**
	 * Clears the persistent default activities of each package in the previous policy, then adds
	 * those of the new policy. A package kept in both is cleared and then set again.
	 */
	private void applyDefaultAppPolicy(
			RestrictionPolicy2 newRestrictionPolicy,
			RestrictionPolicy2 lastRestrictionPolicy) {
		try {
			// The clearing has its own try, so a failure there does not stop the new defaults from
			// being added.
			if (lastRestrictionPolicy != null
					&& lastRestrictionPolicy.preferredActivities != null) {
				for (PreferredActivity oldPreferredActivity : 
					lastRestrictionPolicy.preferredActivities) {
					devicePolicyManager.clearPackagePersistentPreferredActivities(
							adminComponent, oldPreferredActivity.appId);
				}

			}
		}catch (Exception e) {
			Logger3.error(TAG, e, "Could not clear dafault application");
		}
		try{
			if (newRestrictionPolicy != null && newRestrictionPolicy.preferredActivities != null) {
				for (PreferredActivity newPreferredActivity : 
					newRestrictionPolicy.preferredActivities) {
					// Each default maps its intent filter to the activity named by appId as
					// package and activityName as class.
					devicePolicyManager.addPersistentPreferredActivity(
							adminComponent, newPreferredActivity.intentFilter, 
							new ComponentName(newPreferredActivity.appId, 
									newPreferredActivity.activityName));
				}
				enforcedParams.add(createPolicyParam(controlApp.getString(
						StringRes.afw_enforcement_configure_defaults)));
			}

		}catch (Exception e) {
			Logger3.error(TAG, e, "Could not enable preferred activity for intnet filter");
		}
	}

	/**
	 * Collects both provider lists into sets, then adds every new provider and removes only old
	 * ones missing from the new set. Example: old {a,b}, new {b,c} adds b and c and removes a.
	 */
	private void applyWidgetPolicy(RestrictionPolicy2 newRestrictionPolicy, 
			RestrictionPolicy2 oldRestrictionPolicy) {
		try {
			Set<String> newWidgetProviders = new HashSet<String>();
			Set<String> oldWidgetProviders = new HashSet<String>();
			// add new widget providers
			if (newRestrictionPolicy != null && 
					newRestrictionPolicy.whitelistedNames != null) {
				newWidgetProviders.addAll(
						newRestrictionPolicy.whitelistedNames);
			}
			// collect the previously added widget providers
			if (oldRestrictionPolicy != null && 
					oldRestrictionPolicy.whitelistedNames != null) {
				oldWidgetProviders.addAll(
						oldRestrictionPolicy.whitelistedNames);
			}
			for (String newWidget : newWidgetProviders) {
				devicePolicyManager.addCrossProfileWidgetProvider(adminComponent, 
						newWidget);
			}
			for (String oldWidget : oldWidgetProviders) {
				// don't remove any widget that appears in the new list
				if (newWidgetProviders.contains(oldWidget)) continue;
				devicePolicyManager.removeCrossProfileWidgetProvider(adminComponent, 
						oldWidget);
			}

			enforcedParams.add(createPolicyParam(controlApp.getString(
					StringRes.afw_enforcement_allow_work_widgets)));
		}catch (Exception e) {
			Logger3.error(TAG, e, "Could not allow work profile widgets");
		}
	}
	
	/**
	 * Pushes the ActiveSync config of the active policy to the pim package as app restrictions. It
	 * returns early without a policy or during selective wipe. installCert is true on the first
	 * setup or a cert change: it installs the certificate if the auth type needs one, then records
	 * progress, schedules a status check and opens the pim app.
	 */
	public void applyActiveSyncPolicy(boolean installCert, UserCert userCert) {
		try {
			CorporatePolicy policy = getActivePolicy();
			if (policy == null) {
				Logger3.info(TAG, "DPC policy is null, cannot apply policy");
			} else if (controlApp.isSelectiveWiped()) {
				Logger3.debug(TAG, "Device is in Selective Wipe state, so skip evaluating active sync configuration");
			} else {
				SecureEmailAccount info = policy.getActiveSyncConfig();
				if (info != null) {
					// The certificate is only installed for ID_CERTIFICATE auth with a non-empty
					// displayName, which installActiveSyncCert uses as the alias.
					if (installCert && AuthType.ID_CERTIFICATE.equals(info.authType)
							&& !TextUtils.isEmpty(info.displayName)) {
						installActiveSyncCert(info, userCert);
						// The pending flag is cleared right after the install, so
						// checkCertIdChange must set it again for the next cert change.
						controlApp.getAccountService().getPreferenceStore().removeKey("dpc.activeSync.certInstallPending");
					}
					// The package is unhidden before its restrictions are set.
					Bundle bundle = AppConfigBundles.buildEmailBundle(info, true, userCert);
					devicePolicyManager.setApplicationHidden(adminComponent, 
							"com.google.android.apps.work.pim", false);
					devicePolicyManager.setApplicationRestrictions(adminComponent, 
							"com.google.android.apps.work.pim", bundle);
					enforcedParams.add(createPolicyParam(controlApp.getString(
							StringRes.afw_enforcement_activesync)));
					if (installCert) {
						AppConfigBundles.saveEmailConfigHash(info);
						// The status is stored as the enum's ordinal, so reordering ConfigStatus
						// constants changes the meaning of stored values.
						DeviceUtils.saveIntPreference("dpc.activesync.configurationStatus", 
								ConfigStatus.CONFIGURATION_INPROGRESS.ordinal());
						// check the configuration status again after two minutes
						IntentLauncher.scheduleActionWithoutExtras(controlApp, 120000L,
								"com.zalrenex.maas360.android.dpc.checkActivesyncStatusIntent",
								DPCNativeServiceIntentHandler.class);
						DeviceUtils.notifyCorpSettingsHandler();
						// Opens the pim app if it has a launcher activity, so the user sees the
						// new account setup. A null intent is only logged.
						Intent pimIntent = controlApp.getPackageManager()
								.getLaunchIntentForPackage("com.google.android.apps.work.pim");
						if (pimIntent != null) {
							controlApp.startActivity(pimIntent);
						} else {
							Logger3.info(TAG, "Unable to start pim application as launcher intent is null");
						}
					}
				} else {
					// Without an ActiveSync config the email restrictions are emptied. The pim
					// package is hidden unless the apps policy lists it as allowed, including when
					// there is no apps policy or allowed list at all.
					devicePolicyManager.setApplicationRestrictions(adminComponent, 
							"com.google.android.apps.work.pim", AppConfigBundles.emptyEmailBundle());
					AppListPair apps = policy.getAppsPolicy();
					if (apps == null || apps.allowedPackages == null
							|| !apps.allowedPackages.contains("com.google.android.apps.work.pim")) {
						devicePolicyManager.setApplicationHidden(adminComponent, 
								"com.google.android.apps.work.pim", true);
					}
				}
			}
		} catch (Exception e) {
			Logger3.error(TAG, e, "Could not apply ActiveSync policy");
		}
	}


	/**
	 * Skipped during selective wipe. Otherwise it handles visibility from allowedPackages and
	 * uninstall-blocking from blockedPackages. Each of the two parts has its own try and diffs its
	 * first argument's set against its second.
	 */
	private void applyAppPolicy(AppListPair lastAppListPolicy, 
			AppListPair newAppListPolicy) {
		if (controlApp.isSelectiveWiped()) {
			Logger3.debug(TAG, "Device is in Selective Wipe state, so skip evaluating App compliance policy");
		} else {
			// allowed packages
			try {
				Set<String> newAllowedPackages = new HashSet<String>();
				Set<String> oldAllowedPackages = new HashSet<String>();
				if (lastAppListPolicy != null && lastAppListPolicy.allowedPackages != null) {
					newAllowedPackages.addAll(lastAppListPolicy.allowedPackages);
				}
				if (newAppListPolicy != null && newAppListPolicy.allowedPackages != null) {
					oldAllowedPackages.addAll(newAppListPolicy.allowedPackages);
				}

				// Each package in the first set is enabled as a system app and unhidden.
				// enableSystemApp failing, as for a package that is not a system app, is logged
				// per package and does not stop unhiding.
				for (String pkg : newAllowedPackages) {
					try {
						devicePolicyManager.enableSystemApp(adminComponent, pkg);
					} catch (Exception e) {
						Logger3.error(TAG, e, pkg + " is not a system application");
					}
					devicePolicyManager.setApplicationHidden(adminComponent, pkg, false);
				}
				// Packages only in the second set are hidden. A package in both sets is left alone
				// because the first loop already unhid it.
				for (String pkg: oldAllowedPackages) {
					if (newAllowedPackages.contains(pkg)) continue; // did not change
					devicePolicyManager.setApplicationHidden(adminComponent, pkg, true);
				}

				enforcedParams.add(createPolicyParam(controlApp.getString(
						StringRes.afw_enforcement_applications)));
			} catch (Exception e) {
				Logger3.error(TAG, e, "Could not apply allowed applications policy");
			}
			// required packages
			try {
				// Same diff for blockedPackages: packages in the first set get uninstall blocked,
				// and packages only in the second set get it unblocked.
				Set<String> newPackages = new HashSet<String>();
				Set<String> oldPackages = new HashSet<String>();
				if (lastAppListPolicy != null && lastAppListPolicy.blockedPackages != null) {
					newPackages.addAll(lastAppListPolicy.blockedPackages);
				}
				if (newAppListPolicy != null && newAppListPolicy.blockedPackages != null) {
					oldPackages.addAll(newAppListPolicy.blockedPackages);
				}

				for (String pkg : newPackages) {
					devicePolicyManager.setUninstallBlocked(adminComponent, pkg, true);
				}

				for (String pkg: oldPackages) {
					if (newPackages.contains(pkg)) continue; // did not change
					devicePolicyManager.setUninstallBlocked(adminComponent, pkg, false);
				}

				enforcedParams.add(createPolicyParam(controlApp.getString(
						StringRes.afw_enforcement_required_applications)));
			} catch (Exception e) {
				Logger3.error(TAG, e, "Could not apply required applications policy");
			}
		}
	}

	/**
	 * Disables account management for each type in allowedNames and re-enables every other type
	 * that was disabled before. It then calls applyAccountPolicy to remove accounts whose names
	 * match no pattern.
	 */
	private void applyAccountManagement(StringListPair newAccountPolicy) {
		try {
			if (newAccountPolicy != null) {
				// Seeded with the types currently disabled. After the loop removes the policy's
				// types, what is left must be re-enabled.
				ArrayList<String> modifiedAccounts = new ArrayList<String>();

				// account types that already have account management disabled
				Collections.addAll(modifiedAccounts, 
						devicePolicyManager.getAccountTypesWithManagementDisabled());

				// Example: currently disabled {A,B} and allowedNames {B,C}: B and C are disabled,
				// the list becomes {A}, and A is re-enabled.
				if (newAccountPolicy.allowedNames != null) {
					for (String accountType : newAccountPolicy.allowedNames) {
						devicePolicyManager.setAccountManagementDisabled(adminComponent,
								accountType, true);
						modifiedAccounts.remove(accountType);
					}
				}

				// iterate over the other accounts
				for (String accountType : modifiedAccounts) {
					devicePolicyManager.setAccountManagementDisabled(adminComponent, 
							accountType, false);
				}
				
				applyAccountPolicy(newAccountPolicy);

				// now log any enforced param
				enforcedParams.add(createPolicyParam(controlApp.getString(
						StringRes.afw_enforcement_accounts)));
			} else {
				// With no account policy every type with management disabled is re-enabled.
				for (String accountType : 
					devicePolicyManager.getAccountTypesWithManagementDisabled()) {
					devicePolicyManager.setAccountManagementDisabled(adminComponent, 
							accountType, false);
				}
			}
		} catch (Exception e) {
			Logger3.error(TAG, e, "Could not apply account policy");
		}
	}


	/**
	 * Skipped during selective wipe. A browser config enables, unhides and configures the browser
	 * package with a bookmarks bundle. No config clears its restrictions and hides it unless the
	 * apps policy allows it.
	 */
	private void applyBrowserPolicy(
			PackageFilterConfig newBrowserPolicy, AppListPair lastAppListPolicy) {
		if (controlApp.isSelectiveWiped()) {
			Logger3.debug(TAG, "Device is in Selective Wipe state, so skip evaluating browser configuration");
		} else {
			try {
				if (newBrowserPolicy != null) {
					// If enableSystemApp throws here, the outer catch skips unhiding and
					// configuring too.
					devicePolicyManager.enableSystemApp(adminComponent, 
							"com.android.chrome");
					devicePolicyManager.setApplicationHidden(adminComponent, 
							"com.android.chrome", false);

					Bundle bundle = AppConfigBundles.buildBookmarksBundle(newBrowserPolicy);
					devicePolicyManager.setApplicationRestrictions(adminComponent,
							"com.android.chrome", bundle);

					enforcedParams.add(createPolicyParam(controlApp.getString(
							StringRes.afw_enforcement_browser)));
				} else {
					// An empty bundle replaces any earlier restrictions for the package.
					Bundle emptyBundle = new Bundle();
					devicePolicyManager.setApplicationRestrictions(adminComponent, 
							"com.android.chrome", emptyBundle);
					
					if (lastAppListPolicy == null || lastAppListPolicy.allowedPackages == null
							|| !lastAppListPolicy.allowedPackages.contains("com.android.chrome")) {
						// disable Google Chrome
						devicePolicyManager.setApplicationHidden(adminComponent, 
								"com.android.chrome", true);
					}
				}
			} catch (Exception e) {
				Logger3.error(TAG, e, "Could not apply browser policy");
			}
		}
	}


	/**
	 * Skipped during selective wipe. Each entry's userName holds Base64 certificate bytes. New
	 * certificates not yet present are installed, and certificates only in the old policy are
	 * uninstalled if present.
	 */
	private void applyCaCertPolicy(AccountList newCaCertPolicy, AccountList oldCaCertPolicy) {
		if (controlApp.isSelectiveWiped()) {
			Logger3.debug(TAG, "Device is in Selective Wipe state, so skip evaluating CA Certs policy");
		} else {
			try {
				Set<AccountEntry2> newCaCerts = new HashSet<AccountEntry2>();
				Set<AccountEntry2> oldCaCerts = new HashSet<AccountEntry2>();
				if (newCaCertPolicy != null && newCaCertPolicy.accounts != null) {
					newCaCerts.addAll(newCaCertPolicy.accounts);
				}
				if (oldCaCertPolicy != null && oldCaCertPolicy.accounts != null) {
					oldCaCerts.addAll(oldCaCertPolicy.accounts);
				}

				// install the new ones
				for (AccountEntry2 entry : newCaCerts) {
					// The decoded bytes are compared with hasCaCertInstalled first, so reapplying
					// the same policy does not install duplicates.
					byte[] data = Base64Codec.decode(entry.userName.getBytes());
					if (!devicePolicyManager.hasCaCertInstalled(
							adminComponent, data)) {
						devicePolicyManager.installCaCert(adminComponent, data);
					}

				}
				// remove old ones
				for (AccountEntry2 entry: oldCaCerts) {
					// Whether an old entry counts as still present depends on how AccountEntry2
					// defines equals and hashCode.
					if (newCaCerts.contains(entry)) continue; // did not change
					byte[] data = Base64Codec.decode(entry.userName.getBytes());
					if (devicePolicyManager.hasCaCertInstalled(adminComponent, data)) {
						devicePolicyManager.uninstallCaCert(adminComponent, data);
					}
				}

				enforcedParams.add(createPolicyParam(controlApp.getString(
						StringRes.afw_enforcement_ca_certs)));
			} catch (Exception e) {
				Logger3.error(TAG, e, "Could not apply allowed applications policy");
			}
		}
	}
	
	/**
	 * Sets the stored ActiveSync status from whether an exchange account exists. With none, an
	 * in-progress setup started with installCert becomes FAILED, and any other status is deleted.
	 * With one whose name equals the policy's userName, the status becomes SUCCESS. Otherwise it
	 * is left unchanged.
	 */
	public void updateActiveSyncStatus(boolean installCert) {
		String exchangeAccountName = getExchangeAccountName();
		ConfigStatus status = controlApp.getSyncScheduler().getActiveSyncStatus();
		if (TextUtils.isEmpty(exchangeAccountName)) {
			if (installCert && ConfigStatus.CONFIGURATION_INPROGRESS.equals(status)) {
				DeviceUtils.saveIntPreference("dpc.activesync.configurationStatus", 
						ConfigStatus.CONFIGURATION_FAILED.ordinal());
			} else {
				DeviceUtils.deletePreference("dpc.activesync.configurationStatus");
			}
		} else {
			CorporatePolicy policy = getActivePolicy();
			if (policy == null) {
				Logger3.info(TAG, "DPC policy is null, so skip changing the Activesync configuration state");
			} else {
				SecureEmailAccount info = policy.getActiveSyncConfig();
				if (info != null && exchangeAccountName.equals(info.userName)) {
					DeviceUtils.saveIntPreference("dpc.activesync.configurationStatus", 
							ConfigStatus.CONFIGURATION_SUCCESS.ordinal());
				}
			}
		}
	}
	
	/**
	 * Returns the name of the first account of the exchange type string, or null if there is none.
	 */
	public String getExchangeAccountName() {
		AccountManager am = AccountManager.get(controlApp);
		Account[] accounts = am.getAccounts();
		for (Account account : accounts) {
			if ("com.enterproid.app.exchange".equals(account.type)) {
				return account.name;
			}
		}
		
		return null;
	}
	
	/**
	 * Reacts to a policy change for ActiveSync without a new setup. A removed config clears
	 * restrictions and the status. A changed config (per AppConfigBundles.isEmailConfigUnchanged)
	 * clears restrictions and status, removes the exchange account and notifies the corp settings
	 * handler.
	 */
	public void refreshActiveSyncConfig() {
		CorporatePolicy policy = getActivePolicy();
		if (policy == null) {
			Logger3.info(TAG, "DPC policy is null, cannot apply policy");
		} else {
			SecureEmailAccount newConfig = policy.getActiveSyncConfig();
			if (newConfig == null) {
				// Clear the configuration if any
				devicePolicyManager.setApplicationRestrictions(adminComponent, 
						"com.google.android.apps.work.pim", AppConfigBundles.emptyEmailBundle());
				AppListPair apps = policy.getAppsPolicy();
				// Unlike applyActiveSyncPolicy, this hides the pim package only when an allowed
				// list exists and leaves it out, so no apps policy keeps it visible.
				if (apps != null && apps.allowedPackages != null
						&& !apps.allowedPackages.contains("com.google.android.apps.work.pim")) {
					devicePolicyManager.setApplicationHidden(adminComponent, 
							"com.google.android.apps.work.pim", true);
				}
				DeviceUtils.deletePreference("dpc.activesync.configurationStatus");
			} else if (!AppConfigBundles.isEmailConfigUnchanged(newConfig)) {
				Logger3.info(TAG, "Email configuration is changed in the policy, so clear email configuration");
				// Email configuration is changed, so clear the old one.
				// If there is an exchange account, then remove it from the PIM app.
				devicePolicyManager.setApplicationRestrictions(adminComponent, 
						"com.google.android.apps.work.pim", AppConfigBundles.emptyEmailBundle());
				DeviceUtils.deletePreference("dpc.activesync.configurationStatus");
				// The account removed is named by the ActiveSync config of getPendingPolicy's
				// result, and nothing is removed when that config is missing.
				CorporatePolicy pendingPolicy = getPendingPolicy();
				if (pendingPolicy != null) {
					SecureEmailAccount pendingConfig = pendingPolicy.getActiveSyncConfig();
					if (pendingConfig != null) {
						removeExchangeAccount(pendingConfig);
					}
				}
				DeviceUtils.notifyCorpSettingsHandler();
			}
		}
	}
	
	/**
	 * Builds an Account from userName and the exchange type string and asks AccountManager to
	 * remove it. A null userName does nothing, and the result arrives later through
	 * removeAccountCallback.
	 */
	private void removeExchangeAccount(SecureEmailAccount info) {
		String userName = info.userName;
		if (userName != null) {
			try {
				AccountManager am = AccountManager.get(controlApp);
				Account account = new Account(userName, "com.enterproid.app.exchange");
				am.removeAccount(account, removeAccountCallback, null);
				Logger3.info(TAG, "Account ", userName, " of type ", 
						"com.enterproid.app.exchange", " is removed");
			} catch (Exception e) {
				Logger3.error(TAG, e, "Exception while removing Account");
			}
		}
	}

	/**
	 * Without an active policy nothing happens. Without a config the pim package is emptied and
	 * hidden. With a config its restrictions are emptied, the status is deleted and the exchange
	 * account is removed so setup can start again.
	 */
	public void resetCorpSettings() {
		CorporatePolicy policy = getActivePolicy();
		if (policy != null) {
			SecureEmailAccount config = policy.getActiveSyncConfig();
			if (config == null) {
				devicePolicyManager.setApplicationRestrictions(adminComponent, 
						"com.google.android.apps.work.pim", AppConfigBundles.emptyEmailBundle());
				devicePolicyManager.setApplicationHidden(adminComponent, 
						"com.google.android.apps.work.pim", true);
				DeviceUtils.deletePreference("dpc.activesync.configurationStatus");
			} else {
				Logger3.info(TAG, "Resetting the Corp Settings");
				devicePolicyManager.setApplicationRestrictions(adminComponent, 
						"com.google.android.apps.work.pim", AppConfigBundles.emptyEmailBundle());
				DeviceUtils.deletePreference("dpc.activesync.configurationStatus");
				removeExchangeAccount(config);
				DeviceUtils.notifyCorpSettingsHandler();
			}
		}
	}

	/**
	 * Maps the policy's complexity to a DevicePolicyManager quality constant.
	 */
	private int passwordQualityToFlag(PasscodeComplexity complexity) {
		switch (complexity) {
		case ALPHABETIC:
			return DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
		case ANY:
			return DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
		case ALPHANUMERIC:
			return DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
		case COMPLEX:
			return DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
		case NUMERIC:
			return DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
		// Any unmapped value throws, and a null complexity fails in the switch itself. Callers
		// rely on an outer catch.
		default:
			throw new IllegalArgumentException();
		}		
	}

	/**
	 * Builds a display entry labelled "Android Work Policy" with the NATIVE_DPC button type.
	 * Callers change fields afterwards when they need a different action.
	 */
	protected UIPolicyParam createPolicyParam(String text) {
		UIPolicyParam up = new UIPolicyParam();
		up.buttonType = ViolationType.NATIVE_DPC;
		up.name = "Android Work Policy";
		up.displayText = text;
		return up;
	}

	/**
	 * Returns the field itself, not a copy, so the caller's list is cleared and refilled by the
	 * next applyPolicy.
	 */
	public synchronized ArrayList<UIPolicyParam> getUnenforcedParams() {
		return unenforcedParams;
	}

	public synchronized List<UIPolicyParam> getEnforcedParams() {
		return enforcedParams;
	}

	/**
	 * True when at least one account of type "com.google" exists.
	 */
	public boolean hasGoogleAccount() {

		Account[] accounts = AccountManager.get(controlApp).getAccountsByType("com.google");
		return accounts != null && accounts.length > 0;
	}

	/**
	 * Hides every launchable app that is not already hidden, except this app, Play services and
	 * Settings. It then stores the hidden package names, merged with the earlier stored list, so
	 * unblockWorkProfileApps can restore them.
	 */
	public void blockWorkProfileApps() {
		final PackageManager packageManager = controlApp.getPackageManager();
		List<PackageInfo> packageInfos = 
				controlApp.getAccountProvider().getInstalledPackages();

		List<String> disabledPackages = new LinkedList<String>();

		// Blocking all the launchable apps except this app, Play services and Settings.
		for (PackageInfo packageInfo : packageInfos) {
			// Already hidden packages are skipped so that apps hidden by policy are not recorded
			// and later unhidden by unblockWorkProfileApps.
			if (devicePolicyManager.isApplicationHidden(adminComponent, 
					packageInfo.packageName)) continue;
			if (packageInfo.packageName.equals(controlApp.getPackageName())
					|| packageInfo.packageName.equals("com.google.android.gms")
					|| packageInfo.packageName.equals("com.android.settings")) {
				continue;
			}
			// Only packages with a launcher intent are hidden. Background-only packages stay
			// visible.
			if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {
				// app has an launcher activity
				devicePolicyManager.setApplicationHidden(adminComponent, packageInfo.packageName, true);
				disabledPackages.add(packageInfo.packageName);
			}
		}

		// Previously stored names are appended, so repeated calls add to the record instead of
		// replacing it.
		List<String> previousDisabledPackages = Base64Serializer.deserializeList(controlApp.getAccountService().getPreferenceStore()
				.getString("dpc.native.blockedWorkProfileApplications"));
		if (previousDisabledPackages != null && previousDisabledPackages.size() > 0) {
			disabledPackages.addAll(previousDisabledPackages);
		}
		
		controlApp.getAccountService().getPreferenceStore().updateString(
				"dpc.native.blockedWorkProfileApplications", 
				Base64Serializer.serializeList(disabledPackages));

		Logger3.info(TAG, "Blocked applications: " + disabledPackages);
	}

	/**
	 * Unhides every package stored by blockWorkProfileApps or blockApp, then deletes the record.
	 * With no record it only logs.
	 */
	public void unblockWorkProfileApps() {

		List<String> disabledPackages = 
				Base64Serializer.deserializeList(controlApp.getAccountService().getPreferenceStore().getString(
						"dpc.native.blockedWorkProfileApplications"));

		if (disabledPackages == null) {
			Logger3.info(TAG, "Didn't blocked any DPC applications");
			return;
		} 

		Logger3.info(TAG, "Enabling work profile applications:" + disabledPackages);
		for (String packageName : disabledPackages) {
			devicePolicyManager.setApplicationHidden(adminComponent, packageName, false);
		}

		controlApp.getAccountService().getPreferenceStore().removeKey("dpc.native.blockedWorkProfileApplications");
	}

	/**
	 * Adds one package to the stored blocked list and hides it. With no stored list the call does
	 * nothing, so the package is neither hidden nor recorded.
	 */
	public void blockApp(String packageName) {
		List<String> disabledPackages = 
				Base64Serializer.deserializeList(controlApp.getAccountService().getPreferenceStore().getString(
						"dpc.native.blockedWorkProfileApplications"));

		if (disabledPackages != null) {
			disabledPackages.add(packageName);
			devicePolicyManager.setApplicationHidden(adminComponent, packageName, true);
			controlApp.getAccountService().getPreferenceStore().updateString(
					"dpc.native.blockedWorkProfileApplications", 
					Base64Serializer.serializeList(disabledPackages));
			Logger3.info(TAG, "Blocked applications: " + disabledPackages.toString());
		}
	}

	public abstract boolean isAppInstalled(String packageName);

	/**
	 * Returns the work policy from the registry's primary state, or null when there is no primary
	 * state.
	 */
	private CorporatePolicy getActivePolicy() {
		CorporatePolicy policy = null;
		DevicePolicies policies = 
				controlApp.getDeviceRegistry().getPrimaryState();
		if (policies != null) {
			policy = policies.getAndroidWorkPolicy();
		}
		return policy;
	}
	
	private CorporatePolicy getPendingPolicy() {
		CorporatePolicy policy = null;
		DevicePolicies policies = 
				controlApp.getDeviceRegistry().getPrimaryState();
		if (policies != null) {
			policy = policies.getAndroidWorkPolicy();
		}
		return policy;
	}
	
	/**
	 * Hidden counts as disabled. A package that is not installed is reported by
	 * isApplicationHidden, not checked here.
	 */
	public boolean isPimAppEnabled() {
		return (!devicePolicyManager.isApplicationHidden(adminComponent, "com.google.android.apps.work.pim"));
	}
	
	public abstract void refreshPolicy();
	
	/**
	 * The argument is Base64-decoded and the bytes are passed to hasCaCertInstalled as certificate
	 * data.
	 */
	public boolean hasCaCertInstalled(String sha1) {
		byte[] encoded = Base64Codec.decode(sha1.getBytes());
		return devicePolicyManager.hasCaCertInstalled(adminComponent, encoded);
	}
	
	/**
	 * Uninstalls every user CA certificate first, then installs each entry of the active policy.
	 * Certificates dropped from the policy are removed even though no old policy is compared.
	 */
	public void installCaCerts() {
		try {
			devicePolicyManager.uninstallAllUserCaCerts(adminComponent);
			CorporatePolicy policy = getActivePolicy();
			if (policy == null) {
				Logger3.info(TAG, "DPC policy is null, skip installing CA certs");
			} else {
				AccountList caCertPolicy = policy.getCaCertPolicy();
				if (caCertPolicy == null) {
					Logger3.info(TAG, "Certs policy is null, skip installing CA certs");
				} else {
					// A null accounts list throws here and the outer catch logs it.
					for (AccountEntry2 entry : caCertPolicy.accounts) {
						byte[] data = Base64Codec.decode(entry.userName.getBytes());
						if (!devicePolicyManager.hasCaCertInstalled(
								adminComponent, data)) {
							devicePolicyManager.installCaCert(adminComponent, data);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger3.error(TAG, e, "Could not apply allowed applications policy");
		}

	}

	/**
	 * Returns true once the expiration time has passed. As a side effect, when 7, 3 or 1 days
	 * remain it posts a reminder, at most once per day count, tracked under a preference key.
	 */
	public boolean isPasswordExpiring() {
		boolean isExpired= false;
		PreferenceStore2 preferenceStore= ControlApplication.getInstance().getAccountService().getPreferenceStore();
		try 
		{

			long passwordExpiration = devicePolicyManager.getPasswordExpiration(adminComponent);
			long passwordExpirationDuration= devicePolicyManager.getPasswordExpirationTimeout(adminComponent);
			// A zero expiration time or zero timeout means no expiry is set, so the method returns
			// false without touching the preference.
			if(passwordExpiration==0 || passwordExpirationDuration==0){
				return isExpired;
			}

			Logger3.info(TAG, "passwordExpiration:"+passwordExpiration);
			Logger3.info(TAG, "getPasswordExpirationTimeout:"+passwordExpirationDuration);
			Logger3.info(TAG, "currentTime:"+System.currentTimeMillis());
			long remainingTime =passwordExpiration-System.currentTimeMillis();



			if(remainingTime<0)
				isExpired = true;
			else
				isExpired = false;


			// milliseconds to days
			double duration = remainingTime / 8.64E07;
			// Remaining days are rounded up. Example: 2.5 days left (216000000 ms) becomes 3 and
			// shows the three-day message. A negative remainder of half a day rounds to 0.
			Double durationAsInt=   Math.ceil(duration);

			int days= durationAsInt.intValue();
			Logger3.info(TAG, "password expiration days left : "+days);
			// Preference tracking and messages only start within the last week. Expired passwords
			// (days ≤ 0) pass this test too but match no message.
			if(days<8){
				boolean isSet= false;
				String messageToUser="";
				int passwordExpirationUserNotification;

				// On first use the key is seeded with -1, which matches no day count, so the first
				// qualifying day always notifies.
				if(!preferenceStore.contains("DEVICE_PASSCODE_EXPIRATION_NOTIFICATION")){ 

					preferenceStore.putInt("DEVICE_PASSCODE_EXPIRATION_NOTIFICATION",-1);
					passwordExpirationUserNotification = -1;
				}else{
					passwordExpirationUserNotification = preferenceStore.getInt("DEVICE_PASSCODE_EXPIRATION_NOTIFICATION");
					Logger3.info(TAG, "password expiration value stored : "+passwordExpirationUserNotification);

				}


				if(days==7){
					messageToUser=ControlApplication.getInstance().getString(StringRes.device_passcode_expiration_seven_days);
					isSet = true;
				}else if(days==3){
					messageToUser=ControlApplication.getInstance().getString(StringRes.device_passcode_expiration_three_days);
					isSet = true;
				}else if(days==1){
					messageToUser=ControlApplication.getInstance().getString(StringRes.device_passcode_expiration_one_days);
					isSet = true;
				}else{
					messageToUser="";
				}
				// Comparing with the stored count stops the same reminder from being shown again
				// on each call on the same day count.
				if(isSet && days!=passwordExpirationUserNotification){
					ControlApplication.getInstance().getControlService().showNotification(messageToUser);
				}
				// The current day count is always written back, even when no message was shown.
				preferenceStore.putString("DEVICE_PASSCODE_EXPIRATION_NOTIFICATION",Integer.toString(days));
			}

		} catch (Exception e) {
			Logger3.error(TAG, e);
		}

		return isExpired;
	}
	
	/**
	 * Installs the key and certificate under alias for this admin and returns the platform's
	 * result.
	 */
	public boolean installKeyPair(PrivateKey privKey, 
			Certificate userCert, String alias) {
		return devicePolicyManager.installKeyPair(adminComponent, privKey, userCert, alias);
	}
	
	/**
	 * Replaces the restrictions bundle of appId. Callers pass the full bundle because nothing is
	 * merged here.
	 */
	public void setAppRestrictions(String appId, Bundle bundle) {
		devicePolicyManager.setApplicationRestrictions(adminComponent, appId, bundle);
	}
	
	/**
	 * Reads a stored app configuration file named by the config's checksum and applies it as that
	 * app's restrictions. The config's state and custom-attribute flag are then written back
	 * through the app config store. A missing file leaves the config untouched.
	 */
	public void applyAppConfig(DPCAppConfiguration appConfig) {
		try {
			if (appConfig != null) {
				AppConfigStore appConfigStore = controlApp.getAccountService().getAppConfigStore();
				File configDir = new File(controlApp.getFilesDir(), "dpc_app_configs");
				File file = new File(configDir, appConfig.getSha1ChecksumEnc());
				if (file.exists()) {
					EncryptedFileSource dataSource = new EncryptedFileSource(file, 
							appConfig.getSha1ChecksumEnc());
					AppConfigurations appConfigurations = new AppConfigurations(dataSource);
					// When the configurations are not ready, no bundle is applied and the state is
					// set to FAILED_SECURE_DB_NOT_READY.
					if(appConfigurations.isReady()){
						   if (appConfigurations.isStored()) {
						   	appConfig.setDPCCustomAttributes(DPCCustomAttributes.PRESENT);
						   }else{
						   appConfig.setDPCCustomAttributes(DPCCustomAttributes.ABSENT);
					    }

							Bundle bundle = appConfigurations.toBundle();
							setAppRestrictions(appConfig.getBundleId(), bundle);
							Logger3.info(TAG, "Applied the settings for the app ", appConfig.getAppName());
							appConfig.setDpcAppConfigState(DPCAppConfigStates.UP_TO_DATE);
					}else{
						  Logger3.error(TAG, "Parser not ready as secure db isn't ready. App Configs not applied.");
						  appConfig.setDpcAppConfigState(DPCAppConfigStates.FAILED_SECURE_DB_NOT_READY);
					}
					// The store is updated on both the success and not-ready paths, so the
					// recorded state always matches the last attempt.
					appConfigStore.updateConfig(appConfig);
				}
			}
		} catch (JSONException e) {
			Logger3.warn(TAG, e, "JSONException in applyAppConfig");
		}
	}
	
	/**
	 * Decodes the Base64 PKCS#12 data, loads its entries with the cert password and displayName as
	 * alias, and installs the first entry's private key with the first certificate of its chain.
	 */
	private void installActiveSyncCert(SecureEmailAccount info, UserCert cert) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(
					Base64Codec.decode(cert.getCertData().getBytes()));
			List<Pkcs12Entry> entries = CryptoUtils2.loadPkcs12Entries(bais, cert.getPassword(), info.displayName);
			bais.close();
			// An empty entry list throws here and is not an IOException, so it reaches the
			// caller's catch.
			Pkcs12Entry entry = entries.get(0);
			devicePolicyManager.installKeyPair(adminComponent, entry.getPrivateKey(), entry.getCertificateChain()[0], entry.getName());
		} catch (IOException e) {
			Logger3.error(TAG, e, "IOException");
		}
	}
	
	/**
	 * Reapplies ActiveSync with certificate install only when the stored int under the email
	 * configuration key differs from -1111111111. Otherwise it only logs.
	 */
	public void updateActiveSyncCert(UserCert cert) {
		int certIndex = controlApp.getAccountService().getPreferenceStore().getInt("dpc.activesync.emailconfigurationDetails");
		if (certIndex != -1111111111) {
			applyActiveSyncPolicy(true, cert);
		} else {
			Logger3.info(TAG, "DPC email is not yet configured, so skip updating the cert");
		}
	}
	
	/**
	 * Shows the notification again only when both the download URL and CRC are stored and
	 * non-empty.
	 */
	public void resumeProgrammerMode() {
		PreferenceStore2 ps = controlApp.getAccountService().getPreferenceStore();
		String url = ps.getString("appDownloadURL");
		String crc = ps.getString("appCRC");
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(crc)) {
			showProgrammerModeNotification(url, crc);
		}
	}
	
	/**
	 * After a selective wipe is revoked, the notification is shown again only if enrollment is
	 * pending, the app is device or profile owner, and programmer mode was on.
	 */
	public void showProgrammerModeOnRevoke() {
		if (EnrollmentHelper.isEnrollmentPending() && DeviceUtils.isDeviceOrProfileOwner()) {
			PreferenceStore2 ps = controlApp.getAccountService().getPreferenceStore();
			if (ps.readBoolean("dpc.native.programmerMode", false)) {
				Logger3.info(TAG, "Showing the programmer mode notification on revoke selective wipe.");
				resumeProgrammerMode();
			}
		}
	}
	
	/**
	 * Under the same enrollment and owner conditions, cancels the notification and sends message 1
	 * to the secondary handler, but keeps the stored flag, URL and CRC for a later resume.
	 */
	public void cancelProgrammerModeOnRevoke() {
		if (EnrollmentHelper.isEnrollmentPending() && DeviceUtils.isDeviceOrProfileOwner()) {
			NotificationManager nManager = (NotificationManager) controlApp
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Logger3.info(TAG, "Canceling programmer mode notifications on selective wipe");
			NotificationHelper.cancel(nManager, "MDM", 35);
			Handler handler = controlApp.getSecondaryHandler();
			if (handler != null) {
				handler.sendEmptyMessage(1);
			}
		}
	}
	
	/**
	 * Stores the flag, URL and CRC before showing the notification, so resumeProgrammerMode can
	 * rebuild it, and then marks a report as pending.
	 */
	public void enterProgrammerMode(String applicationDownloadUrl, String applicationCrc) {
		PreferenceStore2 ps = controlApp.getAccountService().getPreferenceStore();
		ps.updateBoolean("dpc.native.programmerMode", true);
		ps.updateString("appDownloadURL", applicationDownloadUrl);
		ps.updateString("appCRC", applicationCrc);
		showProgrammerModeNotification(applicationDownloadUrl, applicationCrc);
		controlApp.getReportService().markReportPending(true);
	}
	
	/**
	 * Cancels all existing notifications and posts a single one under tag "MDM" and id 35 that
	 * opens the programmer-mode activity with the URL and CRC as extras.
	 */
	private void showProgrammerModeNotification(String appDownloadURL, String appCRC) {
		NotificationManager nManager = (NotificationManager) controlApp
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Logger3.info(TAG, "Canceling all existing notifications");
		NotificationHelper.cancelAll(nManager);
		Intent intent = new Intent(controlApp, DPCDeviceOwnerProgrammerModeActivity.class);
		intent.putExtra("appDownloadURL", appDownloadURL);
		intent.putExtra("appCRC", appCRC);
		// FLAG_UPDATE_CURRENT puts the latest URL and CRC into an existing pending intent instead
		// of keeping the old extras.
		PendingIntent pendingIntent = PendingIntentFactory2.getActivity(controlApp, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder bld = new NotificationCompat.Builder(controlApp);
		Notification notification = bld.setContentTitle(controlApp.getString(
				StringRes.entered_programmer_mode_title)).setContentText(
				controlApp.getString(StringRes.entered_programmer_mode_text))
				.setSmallIcon(ResourceIds.maas_notify_small)
				.setAutoCancel(true).setContentIntent(pendingIntent).setOngoing(false).setAutoCancel(true)
				.build();

		// The OR adds default sound while keeping any defaults the builder already set.
		notification.defaults = notification.defaults
				| Notification.DEFAULT_SOUND;
		
		Logger3.info(TAG, "Showing programmer mode notification");
		NotificationHelper.notify(nManager,
				"MDM",
				35,
				notification);
	}
	
	/**
	 * Ends programmer mode: cancels tag "MDM" id 35, sends message 1 to the secondary handler,
	 * clears the stored flag, URL and CRC, and marks a report as pending.
	 */
	public void exitProgrammerMode() {
		NotificationManager nManager = (NotificationManager) controlApp
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Logger3.info(TAG, "Canceling programmer mode notifications");
		NotificationHelper.cancel(nManager, "MDM", 35);
		Handler handler = controlApp.getSecondaryHandler();
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
		PreferenceStore2 ps = controlApp.getAccountService().getPreferenceStore();
		ps.updateBoolean("dpc.native.programmerMode", false);
		ps.removeKey("appDownloadURL");
		ps.removeKey("appCRC");
		controlApp.getReportService().markReportPending(true);
	}
	
	/**
	 * The install flag is set only when the email configuration already succeeded and the current
	 * cert id differs from a non-empty one in the previous policy.
	 */
	public void checkCertIdChange() {
		if (CorporatePolicy.isActiveSyncCertPending()) {
			// If the cert id in the current policy differs from the previous one while
			// ActiveSync is configured, flag the new cert for installation.
			DevicePolicies oldPolicies = controlApp.getDeviceRegistry().getSecondaryState();
			// The previous cert id is the displayName of the ActiveSync config in the registry's
			// secondary state. It is null when any link in that chain is missing, which never
			// triggers the flag.
			CorporatePolicy oldPolicy = oldPolicies != null ? oldPolicies.getAndroidWorkPolicy() : null;
			String oldCertId = (oldPolicy != null && oldPolicy.getActiveSyncConfig() != null)
					? oldPolicy.getActiveSyncConfig().displayName : null;
			DevicePolicies policies = controlApp.getDeviceRegistry().getPrimaryState();
			if (policies != null) {
				CorporatePolicy policy = policies.getAndroidWorkPolicy();
				if (policy != null) {
					SecureEmailAccount config = policy.getActiveSyncConfig();
					if (config != null && !TextUtils.isEmpty(oldCertId) 
							&& !oldCertId.equals(config.displayName)) {
						ProvisioningListener certManager = controlApp.getSyncScheduler(); 
						// The flag is only set when the stored ActiveSync status is SUCCESS. A
						// setup still in progress or failed is left for applyActiveSyncPolicy to
						// handle.
						if (ConfigStatus.CONFIGURATION_SUCCESS.equals(certManager.getActiveSyncStatus())) {
							Logger3.info(TAG, "Cert id changed in the policy, setting the flag to install the new cert");
							controlApp.getAccountService().getPreferenceStore().updateBoolean(
									"dpc.activeSync.certInstallPending", true);
						}
					}
				}
			}
		}
	}
}
