package unnamed;

import android.annotation.SuppressLint;
import android.app.enterprise.WifiControlInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.knox.KnoxSSOManager;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.SamsungIntentHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Policy Handler for Android
 */
@SuppressLint("InlinedApi") 
public class SamsungPolicyHandler extends BasePolicyEvaluator {
	static final String TAG = DeviceUtils.getSimpleClassName(SamsungPolicyHandler.class);
	private static List<String> primaryEntries = new ArrayList<String>();
	private static List<String> secondaryEntries = new ArrayList<String>();
	private ControlApplication controlApp = ControlApplication.getInstance(); 

	@Override
	public UIPolicyParam evaluateBlacklistedSsids(DeviceFeaturePolicy policy) {
		try {
			UIPolicyParam param = null;

			boolean updateSSID = false;

			boolean isSsidBlacklist = false;

			DeviceControl samsungSdkManager = controlApp.getSdkVersion();

			if (DeviceUtils.compareVersions(samsungSdkManager.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2.version) >= 0) {
				List<WifiControlInfo> deviceBlackList = samsungSdkManager
						.getNetwork().getBlacklistedSsids();

				List<String> policyBlackList = policy.blacklistedSsids;

				// Nothing is done when both lists are empty or null. If only one side has entries,
				// the device list is replaced outright with the policy list, which clears it when
				// the policy list is empty or null.
				if ((deviceBlackList != null && !deviceBlackList.isEmpty())
						|| (policyBlackList != null && !policyBlackList
								.isEmpty())) {
					if (deviceBlackList == null || deviceBlackList.isEmpty()
							|| policyBlackList == null
							|| policyBlackList.isEmpty()) {
						isSsidBlacklist = true;
					} else {
						// if present in policy and not in device list
						for (String ssid : policyBlackList) {
							if (deviceBlackList != null
									&& !deviceBlackList.contains(ssid)) {
								updateSSID = true;
							}
						}

						// if present in device and not in policy list
						for (WifiControlInfo controlInfo : deviceBlackList) {
							if (policyBlackList != null
									&& !policyBlackList
											.contains(controlInfo.entries)) {
								updateSSID = true;
							}
						}
					}

					// The device list is cleared before the policy list is added, so the result
					// matches the policy exactly instead of merging with stale entries.
					if (isSsidBlacklist || updateSSID) {
						samsungSdkManager.getNetwork().clearBlacklistedSsids();
						samsungSdkManager.getNetwork().addBlacklistedSsids(policyBlackList);
						Logger3.info(TAG, "Updated blacklisted SSIDs");
					}
				}
			} else {
				Logger3.debug(TAG,
						"Samsung Device SDK version needs to be atleast of 2.2 to evaluateAndSetBlacklistedSSIDs.");
				param = super.evaluateBlacklistedSsids(policy);
			}
			// On SDK 2.2 or later this is always null; only the base evaluator's result is passed
			// through. Any exception is logged and also gives null.
			return param;
		} catch (Exception e) {
			Logger3.warn(TAG, e);
		}
		return null;
	}

	/**
	 * Evaluate Whitelisted SSIDs from the policy and configure the device using
	 * Samsung SDK
	 */
	@Override
	public UIPolicyParam evaluateWhitelistedSsids(DeviceFeaturePolicy policy) {
		try {
			UIPolicyParam param = null;
			boolean updateSSID = false;
			boolean isWhitelistEmpty = false;
			DeviceControl samsungSdkManager = controlApp.getSdkVersion();
			if (DeviceUtils.compareVersions(samsungSdkManager.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2.version) >= 0) {

				List<WifiControlInfo> deviceWhitelist = samsungSdkManager
						.getNetwork().getWhitelistedSsids();
				List<String> policyWhitelist = policy.whitelistedSsids;

				if ((deviceWhitelist != null && !deviceWhitelist.isEmpty())
						|| (policyWhitelist != null && !policyWhitelist
								.isEmpty())) {
					// Same rule as the blacklist: one empty side means replace, both empty means
					// leave the device alone.
					if (deviceWhitelist == null || deviceWhitelist.isEmpty()
							|| policyWhitelist == null
							|| policyWhitelist.isEmpty()) {
						// SSID list is empty.
						isWhitelistEmpty = true;
					} else {
						// if present in policy and not in device list
						for (String ssid : policyWhitelist) {
							if (deviceWhitelist != null
									&& !deviceWhitelist.contains(ssid)) {
								updateSSID = true;
							}
						}

						// if present in device and not in policy list
						for (WifiControlInfo controlInfo : deviceWhitelist) {
							if (policyWhitelist != null
									&& !policyWhitelist
											.contains(controlInfo.entries)) {
								updateSSID = true;
							}
						}
					}

					// Updated the list if device and policy lists are not same.
					if (isWhitelistEmpty || updateSSID) {
						samsungSdkManager.getNetwork().clearWhitelistedSsids();
						samsungSdkManager.getNetwork().addWhitelistedSsids(policyWhitelist);
						Logger3.info(TAG, "Updated whiltelist SSIDs");
					}
				}
			} else {
				Logger3.debug(
						TAG,
						"Samsung Device SDK version needs to be atleast of 2.2 to evaluateAndSetWhitelistedSSIDs.");
				param = super.evaluateWhitelistedSsids(policy);
			}
			return param;
		} catch (Exception e) {
			Logger3.warn(TAG, e);
		}
		return null;
	}

	/**
	 * Evaluate Wi-Fi restrictions from the policy and configure the device
	 * using Samsung SDK
	 */
	@Override
	public UIPolicyParam evaluateAndSetWiFi(DeviceFeaturePolicy policy) {
		UIPolicyParam param = null;
		boolean enable = false;
		try {
			DeviceControl samsungSdkManager = controlApp.getSdkVersion();
			if (DeviceUtils
					.compareVersions(samsungSdkManager.getName(),
							EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {

				// Check Current Status
				boolean isWiFiEnforced = false;
				boolean setState = samsungSdkManager.getBluetooth().isWifiAllowed();

				// Only TriState.TRUE allows Wi-Fi; FALSE and an unset value both lead to
				// disallowing it.
				if (TriState.TRUE == policy.allowWifi) {
					enable = true;
				}

				// If no sim is found on the device it will override
				// the value from Policy and turn the wi-fi.
				if (!DeviceUtils.hasSimCard()) {
					Logger3.debug(TAG, "SIM is not found on the device.");
					enable = true;
				}

				// The SDK is called only when the current state differs, so repeated evaluations
				// cause no extra writes.
				if (setState != enable) {
					Logger3.info(TAG,
							"The wi-fi status is not same as what is defined in the "
									+ "policy, changing it to: " + enable);
					boolean isEnabled = samsungSdkManager.getBluetooth()
							.setWifiAllowed(enable);
					// If the SDK refuses the change, the base evaluator handles the whole policy
					// and its result is returned instead of going on to the forced enable below.
					if (!isEnabled) {
						Logger3.debug(TAG,
								"Samsung API failed to enable/disable wi-fi access. calling super");
						return super.evaluateAndSetWiFi(policy);
					}
				}

				if (policy.enforceWifiOnNew == TriState.TRUE) {
					isWiFiEnforced = true;
				}

				// Wi-Fi is switched on only when it is both allowed and the policy enforces it;
				// allowing it alone leaves the radio as it is.
				if (enable && isWiFiEnforced) {
					Logger3.debug(TAG, "Will Turn Wi-fi if it is off already.");
					DeviceUtils.forceEnableWifi();
				}
			} else {
				Logger3.debug(
						TAG,
						"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetWiFi, calling super");
				super.evaluateAndSetWiFi(policy);
			}
		} catch (Exception e) {
			Logger3.warn(TAG, e);
		}
		return param;
	}

	/**
	 * Evaluate Emergency Calls restrictions from the policy and configure the
	 * device using Samsung SDK
	 */
	@Override
	public UIPolicyParam evaluateEmergencyCalls(DeviceFeaturePolicy policy) {
		boolean enable = false;
		UIPolicyParam param = null;
		try {
			DeviceControl samsungSdkManager = controlApp.getSdkVersion();
			if (DeviceUtils
					.compareVersions(samsungSdkManager.getName(),
							EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {

				boolean currentEmergencyCallState = samsungSdkManager.getWifi()
						.isEmergencyCallAllowed();
				if (TriState.TRUE == policy.allowEmergencyCalls) {
					enable = true;
				}
				// The base evaluator is used only when the SDK call to change the state fails;
				// otherwise param stays null.
				if (currentEmergencyCallState != enable) {
					boolean isEnabled = samsungSdkManager.getWifi().setEmergencyCallAllowed(enable);
					if (!isEnabled) {
						param = super.evaluateEmergencyCalls(policy);
						Logger3.debug(TAG,
								"Samsung API failed to enable/disable emergency calls only on device. "
										+ "Evaluate using default api : "
										+ enable);
					}
				}

			} else {
				Logger3.debug(
						TAG,
						"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetEmergencyCalls.");
				param = super.evaluateEmergencyCalls(policy);
			}
		} catch (Exception e) {
			Logger3.warn(TAG, e);
		}
		return param;
	}

	@Override
	public ArrayList<UIPolicyParam> checkDeviceAdminReenable() {
		PreferenceStore preferenceStore = controlApp.getPreferenceManager().getStore();
		// The flag is read as an int only after a non-null string check on the same key; only a
		// value of 1 triggers the admin check.
		if ((preferenceStore.getString("SDKUPGRADE_DEVICE_ADMIN_PERMISSIONS") != null)
				&& (preferenceStore
						.getInt("SDKUPGRADE_DEVICE_ADMIN_PERMISSIONS") == 1)) {
			ComponentName cn = controlApp.getBroadcaster().getAdminComponentName();
			DeviceServiceManager dsm = (DeviceServiceManager) controlApp.getBroadcaster();
			boolean isMaas360EnabledAsDeviceAdmin = dsm.isAdminActive(cn);
			// A single re-enable prompt is returned while the admin is inactive; null means
			// nothing to show.
			if (!isMaas360EnabledAsDeviceAdmin) {
				UIPolicyParam devAdmin = new UIPolicyParam();
				devAdmin.displayText = controlApp
						.getString(StringResources4.reenable_maas360_deviceadmin);
				devAdmin.buttonType = ViolationType.REENABLE;
				devAdmin.intentKey = ComplianceAction.ADD_SECONADARY_DEVICE_MANAGER;
				Logger3.info(TAG,
						"OOC - Maas360 needs to be a reenabled as device admin, prompting user to re enabling it as a device admin.");
				ArrayList<UIPolicyParam> policyParams = new ArrayList<UIPolicyParam>();
				policyParams.add(devAdmin);
				return policyParams;
			}
		}
		return null;
	}

	/**
	 * This method is used to clear the setting explcitly set at the device side
	 */
	@Override
	public synchronized void clearPolicySettings() {
		DeviceRegistry deviceRegistry = controlApp.getDeviceRegistry();
		PolicySet previousPolicy = deviceRegistry.getPreviousPolicySet();
		// Re-applies the previous feature policy with the flag set; with no previous policy set,
		// nothing is cleared.
		if (previousPolicy != null) {
			DeviceFeaturePolicy previousDeviceFeaturePolicy = previousPolicy
					.getFeaturePolicy();
			applyDeviceFeaturePolicy(previousDeviceFeaturePolicy, true);
			Logger3.info(TAG, "cleared previous policy settings");
		}

	}

	/**
	 * Evaluates every policy of the current policy set and, when Knox is
	 * available, the Knox policies as well.
	 * 
	 * @param intent
	 *            Intent passed on to the device feature policy evaluation.
	 */
	@Override
	public Map<String, ArrayList<UIPolicyParam>> getParamsFromIntent(
			Intent intent) {
		DeviceRegistry deviceRegistry = controlApp.getDeviceRegistry();
		PolicySet currentPolicy = deviceRegistry.getCurrentPolicySet();
		Map<String, ArrayList<UIPolicyParam>> policyParamsMap = new HashMap<String, ArrayList<UIPolicyParam>>();
		Logger3.debug(TAG, "Device policy : " + currentPolicy);

		if (currentPolicy == null) {
			return policyParamsMap;
		}

		List<Policy> policyList = currentPolicy.getPolicies();
		for (Policy policy : policyList) {
			ArrayList<UIPolicyParam> policyParams = null;
			Logger3.debug(TAG, "Evaluating ", policy.getName(), " policy");
			if (policy.getName().compareTo("Security Policy") == 0) {
				DevicePasscodePolicy devicePasscodePolicy = currentPolicy.getDevicePasscodePolicy();
				policyParams = evaluateRestrictions(devicePasscodePolicy);
				// Empty or null results are left out, so a key exists in the map only when it has
				// entries.
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if (policy.getName().compareTo(
					"Device Feature Policy") == 0) {
				DeviceFeaturePolicy deviceFeaturePolicy = currentPolicy.getDeviceFeaturePolicy();
				policyParams = collectPolicyParams(deviceFeaturePolicy, intent);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if (policy.getName().compareTo("Bluetooth Policy") == 0) {
				BluetoothTetheringPolicy bluetoothPolicy = currentPolicy.getBluetoothPolicy();
				policyParams = evaluateBluetoothPolicy(bluetoothPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if (policy.getName().compareTo("Browser Policy") == 0) {
				BrowserPolicy browserPolicy = currentPolicy.getBrowserPolicy();
				policyParams = evaluateBrowserPolicy(browserPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if (policy.getName().compareTo("App Policy") == 0) {
				AppsPolicy appsPolicy = currentPolicy.getAppsPolicy();
				policyParams = evaluateAppsPolicy(appsPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if (policy.getName().equals("Android MDM Talratia Policy")) {
				TalratiaPolicy talratiaPolicy = currentPolicy.getTalratiaPolicy();
				policyParams = evaluateTalratiaPolicy(talratiaPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if (policy.getName().compareTo("Device Admin Policy") == 0) {
			} else {
				policyParams = checkDeviceAdminReenable();
				if (policyParams != null) {
					policyParamsMap.put("Device Admin",
							policyParams);
				}
			}
		}

		// Knox policies are evaluated only when the app is activated, online and has a stored
		// container id above zero. The else branch runs when the device is not activated or is
		// offline; a missing container alone just skips without logging.
		if (controlApp.isActivated() && controlApp.isOnline()) {
			if (DeviceUtils
					.getIntPreference("knox.container.CONTAINER_ID") > 0) {
				policyParamsMap.putAll(parseIntentParams(intent));
			}
		} else {
			Logger3.debug(TAG, "Device doesn't support Knox, "
					+ "skiping applying Knox policies");
		}
		// Params are appended before they are processed, so processing sees the complete map,
		// including the Knox entries.
		appendPolicyParams(policyParamsMap);
		processPolicyParams(policyParamsMap);
		return policyParamsMap;
	}

	/**
	 * Evaluates the Knox policies of the current policy set.
	 * 
	 * @param intent
	 *            Intent of the request.
	 */
	@Override
	public synchronized Map<String, ArrayList<UIPolicyParam>> parseIntentParams(
			Intent intent) {
		DeviceRegistry deviceRegistry = controlApp.getDeviceRegistry();
		PolicySet currentPolicy = deviceRegistry.getCurrentPolicySet();
		Map<String, ArrayList<UIPolicyParam>> policyParamsMap = new HashMap<String, ArrayList<UIPolicyParam>>();
		Logger3.debug(TAG, "Device policy : " + currentPolicy);

		if (currentPolicy == null) {
			return policyParamsMap;
		}

		List<Policy> policyList = currentPolicy.getPolicies();
		// Policy names not listed below are ignored here. Every handler in this class returns
		// null, so with them the map stays empty and the real work is done as side effects.
		for (Policy policy : policyList) {
			ArrayList<UIPolicyParam> policyParams = null;
			String policyName = policy.getName();
			if ("KNOX Setup Policy".equals(policyName)) {
				KnoxPolicy knoxSetupPolicy = currentPolicy.getKnoxSetupPolicy();
				policyParams = handleKnoxLicense(knoxSetupPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if ("KNOX Security Policy".equals(policyName)) {
				DisabledFeaturesPolicy knoxSecurityPolicy = currentPolicy
						.getKnoxSecurityPolicy();
				policyParams = applyKnoxSecurityPolicy(knoxSecurityPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if ("KNOX Restrictions Policy"
					.equals(policyName)) {
				PasscodePolicy2 knoxContainerPolicy = currentPolicy
						.getKnoxRestrictionsPolicy();
				policyParams = applyKnoxContainerSettings(knoxContainerPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if ("KNOX Browser Policy".equals(policyName)) {
				KnoxBrowserPolicy knoxWebBrowserPolicy = currentPolicy
						.getKnoxBrowserPolicy();
				policyParams = applyKnoxBrowserPolicy(knoxWebBrowserPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if ("KNOX Accounts Policy".equals(policyName)) {
				AccountPolicyConfig accountPolicy = currentPolicy
						.getKnoxAccountsPolicy();
				policyParams = applyKnoxAccountsPolicy(accountPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if ("KNOX ActiveSync"
					.equals(policyName)) {
				KnoxEmailPolicy knoxEmailPolicy = currentPolicy
						.getKnoxActiveSyncPolicy();
				policyParams = applyKnoxActiveSync(knoxEmailPolicy, false);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if ("KNOX App Policy"
					.equals(policyName)) {
				AppPolicy applicationPolicy = currentPolicy
						.getKnoxAppPolicy();
				policyParams = applyKnoxAppPolicy(applicationPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if ("KNOX SSO Policy".equals(policyName)) {
				KnoxSsoPolicy knoxSsoPolicy = currentPolicy
						.getKnoxSsoPolicy();
				policyParams = configureKnoxSso(knoxSsoPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			}
		}
		return policyParamsMap;
	}

	/**
	 * Triggers the Knox license evaluation or the removal of the Knox
	 * container, depending on the setup policy and the device state.
	 * 
	 * @param knoxSetupPolicy
	 *            Knox setup policy.
	 */
	public ArrayList<UIPolicyParam> handleKnoxLicense(KnoxPolicy knoxSetupPolicy) {
		// The Knox license is evaluated when the policy asks for Knox and the device is compliant,
		// and also whenever the device is offline; only an online device that is non-compliant or
		// has configureKnox off gets the container removed. knoxSetupPolicy is dereferenced before
		// the online check, so it must not be null even when offline.
		if ((knoxSetupPolicy.configureKnox && controlApp.isCompliant())
				|| !controlApp.isOnline()) {
			Intent intent1 = new Intent(controlApp,
					KnoxContainerIntentHandler.class);
			intent1.setAction("EVALUATE_KNOX_LICENSE_KEY");
			IntentLauncher.startServiceSafely(controlApp, intent1);
		} else {
			Intent intent1 = new Intent(controlApp,
					ControlAgentIntentHandler.class);
			intent1.setAction("REMOVE_KNOX_CONTAINER");
			IntentLauncher.startServiceSafely(controlApp, intent1);
		}
		return null;
	}

	/**
	 * Applies password related Knox container settings.
	 * 
	 * @param containerPasswordPolicy
	 *            Password related policy information.
	 */
	private ArrayList<UIPolicyParam> applyKnoxContainerSettings(
			PasscodePolicy2 containerPasswordPolicy) {
		// Container password settings are applied only online; offline the call is a no-op and the
		// policy is not retried here.
		if (controlApp.isOnline()) {
			ContainerPasswordManager mgr = ContainerPasswordManager.getInstance();
			mgr.setComponentName(new ComponentName(controlApp, Maas360DeviceAdminReceiver.class));
			mgr.applyPasswordPolicy(containerPasswordPolicy);
		}
		return null;
	}

	/**
	 * Parses {@link DevicePasscodePolicy} for restrictions defined for Samsung
	 * Restrictions. Also calls the parent class for Samsung specific
	 * restriction.
	 * 
	 * @param policy
	 *            - DevicePasscodePolicy object containing Samsung Device policy
	 *            restrictions
	 * @return - Samsung relevant arraylist of UIPolicyParam objects.
	 */
	@Override
	public ArrayList<UIPolicyParam> evaluateRestrictions(DevicePasscodePolicy policy) {
		// A null policy returns null without reaching the base evaluator.
		if (policy == null) {
			return null;
		}
		evaluateSafeMode(policy);
		evaluateSettingsChanges(policy);
		evaluateApplicationsInstall(policy);
		evaluateStopSystemApp(policy);
		evaluateApplicationsUninstall(policy);
		applyNotifications(policy);
		applyWidgets(policy);
		evaluateClipboardShare(policy);
		evaluateShareList(policy);
		evaluateOtherRestrictions(policy);
		// handleEvent runs before applyBiometricAuth and cancelEvent comes last, after all the
		// restrictions above have been applied; the base result is what gets returned.
		handleEvent(policy);
		applyBiometricAuth(policy);
		cancelEvent(policy);

		return super.evaluateRestrictions(policy);
	}

	/**
	 * Applies Knox Security policy settings.
	 * 
	 * @param knoxSecurityPolicy
	 *            Knox security policy.
	 */
	private ArrayList<UIPolicyParam> applyKnoxSecurityPolicy(
			DisabledFeaturesPolicy knoxSecurityPolicy) {
		if (controlApp.isOnline()) {
			ContainerRestrictionManager mgr = ContainerRestrictionManager
					.getInstance();
			mgr.applyRestrictionPolicy(knoxSecurityPolicy);
		}
		return null;
	}

	/**
	 * Applies Knox Accounts policy settings.
	 * 
	 * @param accountPolicyConfig
	 *            Knox accounts policy.
	 */
	private ArrayList<UIPolicyParam> applyKnoxAccountsPolicy(
			AccountPolicyConfig accountPolicyConfig) {
		if (controlApp.isOnline()) {
			AccountRestrictionManager restrictionManager = AccountRestrictionManager
					.getInstance();
			restrictionManager.applyPolicy(accountPolicyConfig);
		}
		return null;
	}

	/**
	 * Applies Knox Browser policy settings.
	 * 
	 * @param knoxBrowserPolicy
	 *            Knox browser policy.
	 */
	private ArrayList<UIPolicyParam> applyKnoxBrowserPolicy(
			KnoxBrowserPolicy knoxBrowserPolicy) {
		if (controlApp.isOnline()) {
			ContainerBrowserFirewallManager mgr = ContainerBrowserFirewallManager
					.getInstance();
			mgr.applyBrowserFirewallPolicy(knoxBrowserPolicy);
		}
		return null;
	}

	/**
	 * Applies Knox ActiveSync settings.
	 * 
	 * @param knoxEmailPolicy
	 *            Knox ActiveSync Policy.
	 * @param fromUsercentric
	 *            flag passed on to the account configuration.
	 */
	public ArrayList<UIPolicyParam> applyKnoxActiveSync(KnoxEmailPolicy knoxEmailPolicy,
			boolean fromUsercentric) {
		if (controlApp.isOnline()) {
			ExchangeAccountHelper mgr = ExchangeAccountHelper.getInstance();
			mgr.configureAccount(knoxEmailPolicy, fromUsercentric);
		}
		return null;
	}

	/**
	 * Applies Knox Application policy settings.
	 * 
	 * @param knoxAppPolicy
	 *            Knox application policy.
	 */
	private ArrayList<UIPolicyParam> applyKnoxAppPolicy(
			AppPolicy knoxAppPolicy) {
		if (controlApp.isOnline()) {
			ContainerAppPolicyManager mgr = ContainerAppPolicyManager
					.getInstance();
			mgr.applyApplicationPolicies(knoxAppPolicy);
		}
		return null;
	}

	private ArrayList<UIPolicyParam> configureKnoxSso(KnoxSsoPolicy knoxSsoPolicy) {
		if (controlApp.isOnline()) {
			KnoxSSOManager ssoManager = KnoxSSOManager.getInstance();
			ssoManager.configureSSO(knoxSsoPolicy);
		}
		return null;
	}

	@Override
	public void handleEmailAccount(String email, boolean remove,
			boolean touchdown) {
		// remove picks between the Exchange and generic email paths; touchdown picks between
		// starting a status check service and deleting the account directly through the SDK.
		if (remove) {
			if (touchdown) {
				Intent intent = new Intent(controlApp,
						SamsungIntentHandler.class);
				intent.setAction("EVALUATE_EXCHANGE_CONFIG_STATUS_INTENT");
				IntentLauncher.startServiceSafely(controlApp, intent);

			} else {
				controlApp.getSdkVersion().applyPolicy(email,
						ControlAction.DELETE_EMAIL, true);
				Logger3.info(TAG, "clearing email ", email);
			}
		} else {
			if (touchdown) {
				Intent intent = new Intent(controlApp,
						SamsungIntentHandler.class);
				intent.setAction("EVALUATE_GENERIC_EMAIL_CONFIG_STATUS_INTENT");
				IntentLauncher.startServiceSafely(controlApp, intent);

			} else {
				controlApp.getSdkVersion().applyPolicy(email,
						ControlAction.DELETE_GENERIC_EMAIL, true);
				Logger3.info(TAG, "clearing email ", email);
			}
		}

	}

	@Override
	public String getSummary() {
		// app_name fills both format arguments of the removal message.
		return String.format(
				controlApp.getString(StringResources4.msg_on_remove_mdm_samsung),
				controlApp.getString(StringResources4.app_name),
				controlApp.getString(StringResources4.app_name));
	}

	@Override
	public boolean isAvailable() {
		boolean result = false;
		String touchdownemails = ControlApplication.getInstance()
				.getFeatureService().evaluateFeatureForResult("supportedTouchdownemails");

		// The feature value is a comma-separated list of package names, split without trimming, so
		// spaces around a name stay part of it.
		if (DeviceUtils.isNotEmpty(touchdownemails)) {
			String[] packageArray = touchdownemails.split(",");
			for (int i = 0; i < packageArray.length; i++) {
				String packageName = packageArray[i];
				try {
					PackageInfo packageInfo = ControlApplication.getInstance().getAccountProvider().getPackageInfo(packageName);
					// The first installed package whose version is at least 7.3.00052 makes this
					// true; packages that are not installed are logged and skipped.
					if (packageInfo != null
							&& DeviceUtils.compareVersions(
									packageInfo.versionName, "7.3.00052") >= 0) {
						result = true;
						return result;
					}
					
				} catch (PackageManager.NameNotFoundException e) {
					Logger3.debug(TAG, e.getMessage());

				}
			}
		}
		return result;
	}

	@Override
	public ArrayList<UIPolicyParam> collectEvents(DevicePasscodePolicy policy) {
		if (policy == null) {
			return null;
		}
		ArrayList<UIPolicyParam> arrayList = new ArrayList<UIPolicyParam>();
		// The passcode entry, if present, always comes first in the list.
		UIPolicyParam param = policy.getDevicePasscodeParam();
		if (param != null) {
			arrayList.add(param);
		}

		DeviceControl samsungSdkManager = controlApp.getSdkVersion();
		if (DeviceUtils
				.compareVersions(samsungSdkManager.getName(),
						EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
			if (policy.encryptDataOnDevice) {
				Resources resources = controlApp.getResources();
				UIPolicyParam encParam = new UIPolicyParam();
				encParam.buttonType = ViolationType.ENCRYPT_DEVICE;
				encParam.displayText = resources
						.getString(StringResources4.encrypt_data_on_device);
				arrayList.add(encParam);
			}

			// The SD card is encrypted when encryptSdCard is TRUE, or when it is NOT_SET and
			// device encryption is on. It also needs mounted external storage with a size other
			// than -1.
			if (((policy.encryptSdCard == TriState2.NOT_SET && policy.encryptDataOnDevice) || policy.encryptSdCard == TriState2.TRUE)
					&& DeviceUtils.isExternalStorageMounted()
					&& samsungSdkManager.getStorage().getExternalStorageSize() != -1L) {
				Resources resources = controlApp.getResources();
				UIPolicyParam encryptSdCard = new UIPolicyParam();
				encryptSdCard.buttonType = ViolationType.ENCRYPT_EXTERNAL_SDCARD;
				encryptSdCard.displayText = resources
						.getString(StringResources4.encrypt_external_sdcard);

				arrayList.add(encryptSdCard);
			}

		}
		// On SDK 4 or later, one ENABLE or DISABLE entry per restriction is always added in a
		// fixed order: safe mode boot, settings changes, app install, app uninstall, stopping
		// system-signed apps, notifications, widgets, clipboard, share list.
		if (DeviceUtils.compareVersions(samsungSdkManager.getName(),
				EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) >= 0) {

			UIPolicyParam security_param1 = new UIPolicyParam();
			UIPolicyParam security_param2 = new UIPolicyParam();
			UIPolicyParam security_param3 = new UIPolicyParam();
			UIPolicyParam security_param4 = null;
			if (!policy.allowSafeModeBoot) {
				security_param3.buttonType = ViolationType.DISABLE;
				security_param3.displayText = ControlApplication.getInstance()
						.getString(StringResources4.disabled_safe_mode_boot);
			} else {
				security_param3.buttonType = ViolationType.ENABLE;
				security_param3.displayText = ControlApplication.getInstance()
						.getString(StringResources4.enabled_safe_mode_boot);
			}
			arrayList.add(security_param3);

			security_param4 = new UIPolicyParam();
			if (!policy.allowSettingsChanges) {
				security_param4.buttonType = ViolationType.DISABLE;
				security_param4.displayText = ControlApplication.getInstance()
						.getString(StringResources4.disabled_settings_changes);
			} else {
				security_param4.buttonType = ViolationType.ENABLE;
				security_param4.displayText = ControlApplication.getInstance()
						.getString(StringResources4.enabled_settings_changes);
			}
			arrayList.add(security_param4);
			security_param1 = new UIPolicyParam();

			if (!policy.allowAppInstallation) {
				security_param1.buttonType = ViolationType.DISABLE;
				security_param1.displayText = ControlApplication.getInstance()
						.getString(
								StringResources4.disabled_installation_of_apps);
			} else {
				security_param1.buttonType = ViolationType.ENABLE;
				security_param1.displayText = ControlApplication.getInstance()
						.getString(
								StringResources4.enabled_installation_of_apps);
			}
			arrayList.add(security_param1);

			security_param2 = new UIPolicyParam();
			if (!policy.allowAppUninstallation) {
				security_param2.buttonType = ViolationType.DISABLE;
				security_param2.displayText = ControlApplication.getInstance()
						.getString(
								StringResources4.disabled_uninstallation_of_apps);
			} else {
				security_param2.buttonType = ViolationType.ENABLE;
				security_param2.displayText = ControlApplication.getInstance()
						.getString(
								StringResources4.enabled_uninstallation_of_apps);
			}
			arrayList.add(security_param2);

			UIPolicyParam security_param10 = new UIPolicyParam();

			if (!policy.allowStopSystemSignedApps) {
				security_param10.buttonType = ViolationType.DISABLE;
				security_param10.displayText = ControlApplication
						.getInstance()
						.getString(
								StringResources4.disabled_stop_system_signed_app);
			} else {
				security_param10.buttonType = ViolationType.ENABLE;
				security_param10.displayText = ControlApplication.getInstance()
						.getString(
								StringResources4.enabled_stop_system_signed_app);
			}
			arrayList.add(security_param10);

			UIPolicyParam security_param5 = new UIPolicyParam();
			if (!policy.allowNotifications) {
				security_param5.buttonType = ViolationType.DISABLE;
				security_param5.displayText = ControlApplication.getInstance()
						.getString(StringResources4.disabled_notifications);
			} else {
				security_param5.buttonType = ViolationType.ENABLE;
				security_param5.displayText = ControlApplication.getInstance()
						.getString(StringResources4.enabled_notifications);
			}
			arrayList.add(security_param5);

			UIPolicyParam walpaperandWidgetPolicies = new UIPolicyParam();
			if (!policy.allowWidgets) {
				walpaperandWidgetPolicies.buttonType = ViolationType.DISABLE;
				walpaperandWidgetPolicies.displayText = ControlApplication
						.getInstance().getString(
								StringResources4.disabled_widgets);
			} else {
				walpaperandWidgetPolicies.buttonType = ViolationType.ENABLE;
				walpaperandWidgetPolicies.displayText = ControlApplication
						.getInstance().getString(
								StringResources4.enabled_widgets);
			}
			arrayList.add(walpaperandWidgetPolicies);

			// Add clipboard Info
			UIPolicyParam clipboardShare = new UIPolicyParam();
			if (!policy.allowClipboardSharing) {
				clipboardShare.buttonType = ViolationType.DISABLE;
				clipboardShare.displayText = ControlApplication.getInstance()
						.getString(StringResources4.disabled_clipboard_share);
			} else {
				clipboardShare.buttonType = ViolationType.ENABLE;
				clipboardShare.displayText = ControlApplication.getInstance()
						.getString(StringResources4.enabled_clipboard_share);
			}
			arrayList.add(clipboardShare);

			// Add share list info
			UIPolicyParam shareList = new UIPolicyParam();
			if (!policy.allowShareList) {
				shareList.buttonType = ViolationType.DISABLE;
				shareList.displayText = ControlApplication.getInstance()
						.getString(StringResources4.disabled_share_list);
			} else {
				shareList.buttonType = ViolationType.ENABLE;
				shareList.displayText = ControlApplication.getInstance()
						.getString(StringResources4.enabled_share_list);
			}
			arrayList.add(shareList);
		} else {
			// Below SDK 4 the policy's own encryption param is added; on SDK 2 and 3 this comes
			// after any entries added by the encryption checks above.
			UIPolicyParam encParam = policy.getEncryptionParam();
			if (encParam != null) {
				arrayList.add(encParam);
			}
		}

		return arrayList;

	}
}
