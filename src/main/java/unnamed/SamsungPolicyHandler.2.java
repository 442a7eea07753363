package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.lib.rulesengine.IFeatureService;
import com.zalrenex.maas360.android.control.services.intenthandlers.LockServiceIntentHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Enforces UI device policies through the enterprise SDK when its version is high enough, and
 * falls back to the base handler otherwise. Each enforce method returns null when there is nothing
 * to report. Any exception is logged, and whatever param was set before it is returned.
 */
@SuppressLint("InlinedApi")
public class SamsungPolicyHandler extends BaseUIPolicyHandler {

	static final String TAG = CommonUtils
			.getSimpleClassName(SamsungPolicyHandler.class);

	private static List<String> primaryEntries = new ArrayList<String>();

	private static List<String> secondaryEntries = new ArrayList<String>();

	private ControlApplication controlApp = ControlApplication.getInstance();
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public UIPolicyParam enforceNonMarketApps(PolicyParams uiParams) {
		// Stays null unless a change is needed and reported, or the base handler supplies a
		// result.
		UIPolicyParam uiPolicyParams = null;
		try {
			DeviceInfo sdkVersion = controlApp.getSdkVersion();
			// compareVersions returning 0 or more means the device SDK is at least this version.
			if (CommonUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
				// USER does not mean "leave alone" here. It forces unknown sources on and returns
				// null.
				if (uiParams.allowUnknownSources != PolicyState.USER) {
					int value;		
					boolean enableUnknownSources = false;
					// API 17 to 19 read the flag from Settings.Global and every other level reads
					// Settings.Secure. getInt without a default throws SettingNotFoundException
					// when the key is absent. The outer catch then turns that into a null return.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
								&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
						
						value = Settings.Global.getInt(
								ControlApplication.getInstance().getContentResolver(),
								Settings.Global.INSTALL_NON_MARKET_APPS);
						
					} else {
						
						value = Settings.Secure.getInt(
								ControlApplication.getInstance().getContentResolver(),
								Settings.Secure.INSTALL_NON_MARKET_APPS);	
					}
					
					enableUnknownSources = value == 1;

					// True for every state except TRUE. USER is already handled by the branch
					// above.
					boolean disableUnknownSourcesFlag = (uiParams.allowUnknownSources != PolicyState.TRUE);
					
					if (disableUnknownSourcesFlag) {
						String sessionState = controlApp.getAccountService()
								.getSettings().getString(
										"AppCatalogSessionStatus");
						
						// An open or paused app catalog session only blocks turning unknown
						// sources off. It returns null before any change is tried, and turning
						// them on still proceeds.
						if (sessionState != null && !sessionState.equals("") 
								&& (sessionState.equals("SESSION_STARTED") || sessionState.equals("SESSION_PAUSED"))) {
							
									Logger2.debug(TAG,"application catalog session is started, ignoring disable unknown sources");
									return uiPolicyParams;
						}
					}

					// When the policy allows unknown sources, a param is returned after any change
					// attempt, even one the SDK call reports as done. When the policy disallows
					// them, a param is returned only if the call returns false. Nothing is
					// returned when the current value already matches.
					if (enableUnknownSources != (uiParams.allowUnknownSources == PolicyState.TRUE)) {
						if (!sdkVersion
								.getBluetooth()
								.setUnknownSources(
										uiParams.allowUnknownSources == PolicyState.TRUE)
								|| (uiParams.allowUnknownSources == PolicyState.TRUE)) {

							Logger2.debug(
									TAG,
									new String[] {
											"Samsung API failed to enable/disable installation of non-Google-Play applications , Adding to OOC list : "
													+ (uiParams.allowUnknownSources == PolicyState.TRUE) });
							uiPolicyParams = uiParams
									.createUnknownSourcesParam(uiParams.allowUnknownSources == PolicyState.TRUE);
						}
					}
				} else {
					Logger2.debug(TAG,"enabling allow non market apps, since paramater is user controlled");
					sdkVersion.getBluetooth().setUnknownSources(true);
				}
			} else {
				Logger2.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetNonMarketApps.");
				uiPolicyParams = super.enforceNonMarketApps(uiParams);
			}
		} catch (Exception ex) {
			Logger2.warn(TAG, ex);
		}

		return uiPolicyParams;
	}

	@Override
	public UIPolicyParam enforceNfc(PolicyParams uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			DeviceInfo sdkVersion = controlApp.getSdkVersion();
			if (CommonUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
				// USER forces NFC on. Otherwise NFC is set only when it differs from the policy,
				// and a param is returned only if the SDK call returns false.
				if (uiParams.enableNfc != PolicyState.USER) {
					boolean nfcEnabled = sdkVersion.getBluetooth()
							.isNfcEnabled();

					if (nfcEnabled != (uiParams.enableNfc == PolicyState.TRUE)) {
						if (!sdkVersion.getBluetooth().setNfcEnabled(
								(uiParams.enableNfc == PolicyState.TRUE))) {
							Logger2.debug(
									TAG,
									new String[] {
											"Samsung API failed to enable/disable NFC , Adding to OOC list : "
													+ (uiParams.enableNfc == PolicyState.TRUE) });
							uiPolicyParams = uiParams.checkNfc();
						}
					}
				} else {
					Logger2.debug(TAG,"enabling NFC, since paramater is user controlled");
					sdkVersion.getBluetooth().setNfcEnabled(true);
				}
			} else {
				Logger2.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetNfc.");
				uiPolicyParams = super.enforceNfc(uiParams);
			}
		} catch (Exception ex) {
			Logger2.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	@Override
	public UIPolicyParam enforceTethering(PolicyParams uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			// Tethering is skipped entirely while airplane mode is on, and null is returned.
			if (CommonUtils.isAirplaneModeOn()) {
				Logger2.info(TAG,"Airplane mode on so thethering param is not valid");
			} else {
				DeviceInfo sdkVersion = controlApp.getSdkVersion();
				if (CommonUtils.compareVersions(sdkVersion.getName(),
						EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
					// USER forces USB tethering on.
					if (uiParams.enableTethering != PolicyState.USER) {
						boolean usbTethering = sdkVersion.getBluetooth()
								.isUsbTetheringEnabled();

						String tetheringDisplayText = controlApp
								.getString(StringRes.disabled_usb_tethering);
						if ((uiParams.enableTethering == PolicyState.TRUE)) {
							tetheringDisplayText = controlApp
									.getString(StringRes.enabled_usb_tethering);
						}
						// tetheringFlag is true when tethering must be off, so !tetheringFlag is
						// the wanted enabled state.
						boolean tetheringFlag = (uiParams.enableTethering != PolicyState.TRUE);
						if (usbTethering != !tetheringFlag) {

							// Same rule as unknown sources. With tethering wanted, a param is
							// returned after every change attempt. With it unwanted, a param is
							// returned only when setUsbTethering returns false.
							if (!sdkVersion.getBluetooth()
									.setUsbTethering(!tetheringFlag)
									|| !tetheringFlag) {
								Logger2.debug(
										TAG,
										new String[] {
												"Samsung API failed to enable/disable usb tethering , Adding to OOC list : "
														+ !tetheringFlag });
								uiPolicyParams = uiParams.createTetheringParam(
										!tetheringFlag, tetheringDisplayText);
							}
						}
					} else {
						Logger2.debug(TAG,"enabling USB tethering, since paramater is user controlled");
						sdkVersion.getBluetooth().setUsbTethering(true);
					}
				} else {
					Logger2.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetThethering.");
					uiPolicyParams = super.enforceTethering(uiParams);
				}
			}
		} catch (Exception ex) {
			Logger2.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	@Override
	public UIPolicyParam enforceGpsLocation(PolicyParams uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			List<Action> actionList = getAllActions().getRuleStore().getPendingQueue()
					.getAll();
			// A pending locate-device action blocks GPS enforcement so that location stays
			// available while it runs.
			boolean cannotReset = false;
			if (actionList != null) {
				for (Action action : actionList) {
					// 3: locate device action
					if (action.getType() == 3) {
						cannotReset = true;
						break;
					}
				}
			}
			if (cannotReset) {
				Logger2.debug(TAG,"Cannot evaluate GPS location policy, since locate device action is running");
			} else {
				IFeatureService featureService = controlApp.getFeatureService();
				boolean isGPSLocationSettingEnabled = featureService
						.evaluateFeature("gpsProviderCheck");
				if (isGPSLocationSettingEnabled) {
					boolean kindleFeatureNotSupported = featureService
							.evaluateFeature("kindleFireCheck");
					// A true result from "kindleFireCheck" means the GPS setting does not apply,
					// so nothing is changed.
					if (!kindleFeatureNotSupported) {
						DeviceInfo sdkVersion = controlApp.getSdkVersion();
						if (CommonUtils
								.compareVersions(
										sdkVersion.getName(),
										EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
							// Unlike most policies here, USER leaves GPS untouched and returns
							// null.
							if (uiParams.useGpsForLocationDetection != PolicyState.USER) {
								boolean locationEnable = sdkVersion
										.getBluetooth().isGpsEnabled();
								if (locationEnable != (uiParams.useGpsForLocationDetection == PolicyState.TRUE)) {
									if (!sdkVersion
											.getBluetooth()
											.setGpsEnabled(
													(uiParams.useGpsForLocationDetection == PolicyState.TRUE))) {
										Logger2.debug(
												TAG,
												new String[] {
														"Samsung API failed to enable/disable gps , Adding to OOC list : "
																+ (uiParams.useGpsForLocationDetection == PolicyState.TRUE) });
										uiPolicyParams = uiParams
												.createGpsLocationParam(uiParams.useGpsForLocationDetection == PolicyState.TRUE);
									}
								}
							}
						} else {
							Logger2.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetUseGpsForLocation.");
							uiPolicyParams = super.enforceGpsLocation(uiParams);
						}
					} else {
						Logger2.info(TAG,"GPS for Location setting not valid for the device");
					}
				} else {
					Logger2.debug(TAG,"GPS for Location setting not valid for the device");
				}
			}
		} catch (Exception ex) {
			Logger2.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	@Override
	public UIPolicyParam enforceNetworkLocation(PolicyParams uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			IFeatureService featureService = controlApp.getFeatureService();
			boolean isGPSLocationSettingEnabled = featureService
					.evaluateFeature("networkLocationProviderCheck");
			// Network location is handled only when "networkLocationProviderCheck" passes, and
			// null is returned otherwise.
			if (isGPSLocationSettingEnabled) {
				DeviceInfo sdkVersion = controlApp.getSdkVersion();
				if (CommonUtils.compareVersions(sdkVersion.getName(),
						EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
					if (uiParams.useWirelessNetworksForLocationDetection != PolicyState.USER) {
						boolean networkLocationProviderEnable = sdkVersion
								.getBluetooth().isLocationProviderEnabled(
										"network");
						if (networkLocationProviderEnable != (uiParams.useWirelessNetworksForLocationDetection == PolicyState.TRUE)) {
							sdkVersion
									.getBluetooth()
									.setLocationProviderEnabled(
											"network",
											(uiParams.useWirelessNetworksForLocationDetection == PolicyState.TRUE));
						}
						// The default handler always runs after the SDK call, and its result is
						// returned. The boolean from setLocationProviderEnabled is not checked.
						uiPolicyParams = super.enforceNetworkLocation(uiParams);
					} else {
						Logger2.debug(TAG,"enabling Use Wireless Networks For Location, since paramater is user controlled");
						sdkVersion
								.getBluetooth()
								.setLocationProviderEnabled(
										"network", true);
					}
				} else {
					Logger2.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetUseWirelessNetworksForLocation.");
					uiPolicyParams = super.enforceNetworkLocation(uiParams);
				}
			} else {
				Logger2.debug(TAG,"Use network for Location setting not valid for the device");
			}
		} catch (Exception ex) {
			Logger2.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	@Override
	public UIPolicyParam enforceAutoTime(PolicyParams uiParams) {

		UIPolicyParam uiPolicyParams = null;
		try {
			// Automatic network time is enforced only on devices with a SIM card, and null is
			// returned otherwise.
			if (!CommonUtils.hasSimCard()) {
				Logger2.info(TAG,"Telephony feature not relevant for the device");
			} else {
				DeviceInfo sdkVersion = controlApp.getSdkVersion();
				if (CommonUtils.compareVersions(sdkVersion.getName(),
						EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
					// USER leaves automatic time untouched and returns null.
					if (uiParams.useNetworkDateAndTime != PolicyState.USER) {
						boolean autoTimeZone = sdkVersion.getBluetooth()
								.isAutoTimeEnabled();

						if (autoTimeZone != (uiParams.useNetworkDateAndTime == PolicyState.TRUE)) {
							if (!sdkVersion
									.getBluetooth()
									.setAutoTime(
											(uiParams.useNetworkDateAndTime == PolicyState.TRUE))) {
								Logger2.debug(
										TAG,
										new String[] {
												"Samsung API failed to enable/disable auto time zone option , Adding to OOC list : "
														+ (uiParams.useNetworkDateAndTime == PolicyState.TRUE) });
								uiPolicyParams = uiParams
										.createAutoTimeParam(uiParams.useNetworkDateAndTime == PolicyState.TRUE ? 1
												: 0);
							}
						}
					}
				} else {
					Logger2.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetSystemAutoTime.");
					uiPolicyParams = super.enforceAutoTime(uiParams);
				}
			}
		} catch (Exception ex) {
			Logger2.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	@Override
	public void enforceBluetooth(PolicyParams uiParams) {
		try {
			IFeatureService featureService = controlApp.getFeatureService();
			boolean checkBluetoothFeature = featureService.evaluateFeature("bluetoothCheck");
			// Bluetooth is handled only when "bluetoothCheck" passes.
			if (!checkBluetoothFeature) {
				Logger2.info(TAG,"Bluetooth feature is not relevant for this device");
			} else {
				DeviceInfo sdkVersion = controlApp.getSdkVersion();
				if (CommonUtils.compareVersions(sdkVersion.getName(),
						EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
					// USER forces Bluetooth on. This method returns nothing, so outcomes are
					// visible only through the params object and the logs.
					if (uiParams.enableBluetooth != PolicyState.USER) {
						boolean bluetooth = sdkVersion.getBluetooth()
								.isBluetoothEnabled();
						boolean enableBluetooth = (uiParams.enableBluetooth == PolicyState.TRUE);
						// enabling is always handed on to the default api as well
						if ((bluetooth != enableBluetooth
								&& !sdkVersion.getBluetooth().setBluetooth(enableBluetooth))
								|| enableBluetooth) {
							Logger2.debug(
									TAG,
									new String[] {
											"Samsung API failed to enable bluetooth. Evaluate using default api : "
													+ enableBluetooth });
							uiParams.checkBluetooth();
						}
					} else {
						Logger2.debug(TAG,"enabling bluetooth, since paramater is user controlled");
						sdkVersion.getBluetooth().setBluetooth(true);
					}
				} else {
					Logger2.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetBluetooth.");
					super.enforceBluetooth(uiParams);
				}
			}
		} catch (Exception ex) {
			Logger2.warn(TAG, ex);
		}
	}

	@Override
	public UIPolicyParam applyBrowserPolicy(BrowserPolicy2 browserPolicy) {
		// The argument is not used. enforceBrowserSettings reads the browser policy from the
		// device registry itself, and this always returns null.
		enforceBrowserSettings();
		return null;
	}
	
	@Override
	public void enforceBrowserSettings() {
		try {
			DeviceInfo sdkVersion = controlApp.getSdkVersion();
			if (CommonUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
				Logger2.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0,"
								+ "which is not found on this device.");
			} else {
				BrowserPolicy2 browserPolicy = controlApp
						.getDeviceRegistry()
						.getCurrentPolicies()
						.getBrowserPolicy();
				if (browserPolicy == null) {
					Logger2.debug(TAG,"Browser Policy is empty/null.");
				} else {
					BrowserSettings browserConfig = browserPolicy.settings;
					if (browserConfig == null) {
						Logger2.debug(TAG,"Browser Config in the policy is empty/null.");
					} else {
						DevicePolicyHelper restrictions = sdkVersion
								.getRestrictions();
						if (CommonUtils
								.compareVersions(
										sdkVersion.getName(),
										EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
							// Each browser flag is written only when it differs from the current
							// value.
							if (restrictions.getAutoFill() != browserConfig.enableAutoFill) {
								restrictions
										.setAutoFill(browserConfig.enableAutoFill);
							}
							if (restrictions.getCookies() != browserConfig.enableCookies) {
								restrictions
										.setCookies(browserConfig.enableCookies);
							}
							if (restrictions.getPopUps() != browserConfig.enablePopUps) {
								restrictions
										.setPopUps(browserConfig.enablePopUps);
							}
							if (restrictions.getJavaScript() != browserConfig.enableJavaScript) {
								restrictions
										.setJavaScript(browserConfig.enableJavaScript);
							}
							if (restrictions.getFraudWarning() != browserConfig.enableForceFraudWarning) {
								restrictions
										.setFraudWarning(browserConfig.enableForceFraudWarning);
							}
						}
						// Proxy control needs SDK 4.0.1. Below that the proxy is left as it is.
						if (CommonUtils
								.compareVersions(
										sdkVersion.getName(),
										EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4_0_1.version) >= 0) {
							if (browserConfig.enableHttpProxy) {
								String proxyString = (browserConfig.proxyAddress
										+ ":" + browserConfig.proxyPort);
								if (!CommonUtils.equalsNullSafe(proxyString,
										restrictions.getProxyString())) {
									restrictions.setProxy(proxyString);
								}
							} else {
								// With the HTTP proxy off, the proxy is cleared on every run,
								// whatever its current value.
								restrictions.clearProxy();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger2.warn(TAG, "Error while enforcing browser Settings.");
			Logger2.warn(TAG, ex);
		}
	}

	@Override
	public void submitRequest() {
		controlApp.getContainerPolicy().apply();
	}
	
	@Override
	public void scheduleRefresh() {
		// When this returns true the whole refresh is skipped, including block, unblock and
		// lock-service updates.
		if (controlApp.isEsdkVersionSeven()) {
			Logger2.debug(TAG,"Cannot evaluate lock service since remove mdm control enforced");
		} else {
			DevicePolicies devicePolicies = controlApp.getDeviceRegistry()
					.getCurrentPolicies();
			if (devicePolicies != null) {
				StringListHolder policyEngine = controlApp.getPolicyEngine();
				AppPolicy appPolicy = devicePolicies.getAppPolicy();
				ApplicationPolicyHelper policyManager = controlApp.getSdkVersion().getPolicyManager();
				boolean blockedNativeApp = false;
				int lockMode = 0;
				// Every package the current policy keeps blocked is gathered here. That covers
				// blocked apps (excused ones included), blocked-app params, OTA packages and, when
				// out of compliance, pending apps. Any disabled package not in this map is
				// unblocked further down.
				Map<String, String> disallowedApps = new HashMap<String, String>();
				if (appPolicy != null && appPolicy.hasBlockedApps()
						&& controlApp.getDeviceRegistry().getCurrentPolicies() != null) {
					Map<String, String> blockedApps = controlApp
							.getDeviceRegistry().getCurrentPolicies()
							.getAppPolicy().getBlockedApps();
					List<String> excuseApps = policyEngine.getExcusedApps();
					if (blockedApps != null && !blockedApps.isEmpty()) {
						// Excused apps are unblocked first. They are then skipped in the blocking
						// loop below but remain keys of disallowedApps.
						if (excuseApps != null && excuseApps.size() > 0) {
							Logger2.debug(TAG,"Enabling apps in the excuse list");
							for (String excuseApp : excuseApps) {
								if (!policyManager
										.unblockApp(excuseApp)) {
									Logger2.debug(TAG,
											new String[] {
													"Failed enabling native app : ",
													excuseApp });
								}
							}
						}
						Set<String> nativeAppList = blockedApps.keySet();
						disallowedApps.putAll(blockedApps);
						for (String key : nativeAppList) {
							Logger2.debug(TAG,
									new String[] { "Native Package Name to be blocked ",
											key });
							if (excuseApps != null && excuseApps.contains(key)) {
								Logger2.info(
										TAG,
										new String[] {
												"Not blocking appId " + key
														+ " since it is included in the excuse app list."});
							} else if (!policyManager.blockApp(key)) {
								blockedNativeApp = true;
								// lockMode collects one bit per reason. 1 means blocking a
								// policy-blocked app failed, 2 a pending app-store app, 4 app
								// inventory is enabled, and 8 a blocked-app param package. For
								// example, a failed native block plus inventory gives 1 | 4 = 5,
								// which is sent as LOCK_TYPE.
								lockMode = lockMode | 1;
							}
						}
					}
				}

				List<String> requiredApps = new ArrayList<String>();
				if (appPolicy != null
						&& controlApp.getDeviceRegistry().getCurrentPolicies() != null) {
					requiredApps = controlApp.getDeviceRegistry()
							.getCurrentPolicies().getAppPolicy()
							.getMandatoryPackages();
					if (requiredApps != null && !requiredApps.isEmpty()) {
						for (String requiredApp : requiredApps) {
							Logger2.debug(TAG,
									new String[] {
											"Required app - Uninstallation need to be disabled ",
											requiredApp });
							// Uninstall protection needs SDK 2.1 or later, but disableApp is
							// called for every required app regardless.
							if (CommonUtils.compareVersions(controlApp
									.getSdkVersion().getName(),
									EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1.version) >= 0) {
								policyManager
										.disableUninstall(requiredApp);
							}
							policyManager.disableApp(requiredApp);
						}
					}
				}
				// Packages required by the old policy but not by the current one get uninstall
				// re-enabled. When the current list is null, every old one is re-enabled.
				if (appPolicy != null
						&& controlApp.getDeviceRegistry().getOldPolicies() != null) {
					List<String> requiredAppsOld = controlApp.getDeviceRegistry()
							.getOldPolicies().getAppPolicy()
							.getMandatoryPackages();
					if (requiredAppsOld != null && !requiredAppsOld.isEmpty()) {
						for (String requiredApp : requiredAppsOld) {
							if (requiredApps != null
									&& !requiredApps.contains(requiredApp)) {
								Logger2.debug(TAG,
											"OldPolicies Required app - Uninstallation need to be enabled "
													+ requiredApp);
								policyManager.enableUninstall(requiredApp);
							}
							if (requiredApps == null) {
								Logger2.debug(TAG,
										"OldPolicies Required app - Uninstallation need to be enabled "
										+ requiredApp);
								policyManager.enableUninstall(requiredApp);
							}
						}
					}
				}
				if (appPolicy != null && appPolicy.hasBlockedAppParams()
						&& controlApp.getDeviceRegistry().getCurrentPolicies() != null) {
					Map<String, UIPolicyParam> nativeAppParams = controlApp
							.getDeviceRegistry().getCurrentPolicies()
							.getAppPolicy().getBlockedAppParams();
					if (nativeAppParams != null && !nativeAppParams.isEmpty()) {
						Set<String> packageName = nativeAppParams.keySet();
						for (String key : packageName) {
							String displayText = nativeAppParams.get(key).displayText;
							disallowedApps.put(key, displayText);
						}
						for (String key : packageName) {
							Logger2.debug(TAG,
									new String[] { "OOC Package Name to be blocked ",
											key });
							if (!policyManager.blockApp(key)) {
								blockedNativeApp = true;
								lockMode = lockMode | 8;
							}
						}
					}
				}
				Map<String, String> otaAppMap = buildOtaPackageMap();
				if (otaAppMap != null && !otaAppMap.isEmpty()) {
					disallowedApps.putAll(otaAppMap);
				}
				boolean blockHelpApp = false;
				// compliance status 0: out of compliance
				if (controlApp.getAccountService().getSettings().getInt("ComplianceStatus") == 0) {
					List<AppInfo> pendingAction = AppStoreManager.getInstance()
							.getPendingApps();
					Iterator<AppInfo> iterator = pendingAction.iterator();
					while (iterator.hasNext()) {
						AppInfo appInfo = iterator.next();
						disallowedApps.put(appInfo.getPackageName2(), "");
						Logger2.debug(TAG,
								new String[] { "APP OOC Package Name to be blocked! "
										+ appInfo.getPackageName2() });
						if (!policyManager.blockApp(appInfo
								.getPackageName2())) {
							blockHelpApp = true;
							lockMode = lockMode | 2;
						}
					}
				}
				boolean blockAppStore = false;
				if (AppStoreManager.getInstance().isInventoryEnabled()) {
					blockAppStore = true;
					lockMode = lockMode | 4;
				}
				ArrayList<String> disabledApps = policyManager
						.getDisabledApps();
				// In migration status 5, the packages from getUnblockedApps are removed from the
				// list returned by getDisabledApps. The cleanup loops below therefore never
				// unblock them.
				if (MigrationStatus.getMigrationStatus() == 5) {
					List<String> blockList = MigrationStatus.getUnblockedApps();
					if (blockList != null && blockList.size() > 0) {
						for (String packageName : blockList) {
							Logger2.info(TAG,"Removing App ", packageName,
									" from disabled list");
							disabledApps.remove(packageName);
						}
					}
				}
				// An empty disallowedApps map means nothing should stay blocked, so every disabled
				// package is unblocked.
				if (disallowedApps != null && !disallowedApps.isEmpty()) {
					for (String disabledPackage : disabledApps) {
						if (!disallowedApps.containsKey(disabledPackage)) {
							Logger2.debug(TAG,new String[] {
									"Enabling the package: ", disabledPackage });
							if (!policyManager
									.unblockApp(disabledPackage)) {
								Logger2.debug(TAG,
										new String[] { "Enabling of package failed: ",
												disabledPackage });
							}
						}
					}
				} else {
					for (String disabledPackage : disabledApps) {
						Logger2.debug(TAG,
								new String[] { "Enabling the package: ",
										disabledPackage });
						if (!policyManager.unblockApp(disabledPackage)) {
							Logger2.debug(TAG,new String[] {
									"Enabling of package failed: ",
									disabledPackage });
						}
					}
				}
				// The lock service is stopped only when no block failed, no pending app was
				// blocked and inventory is off. Otherwise it is started, or told to refresh its
				// list if already running, with the same lockMode.
				if (!blockedNativeApp && !blockAppStore
						&& !blockHelpApp) {
					if (policyEngine.isServiceRunning()) {
						Intent stopIntent = new Intent(
								controlApp.getApplicationContext(),
								LockServiceIntentHandler.class);
						stopIntent
								.setAction("STOP_LOCK_SERVICE");
						stopIntent
								.putExtra(
										"LOCK_TYPE",
										lockMode);
						IntentDispatcher.startServiceSafely(controlApp,
								stopIntent);

					}
				} else {
					if (!policyEngine.isServiceRunning()) {
						Intent startIntent = new Intent(
								controlApp.getApplicationContext(),
								LockServiceIntentHandler.class);
						startIntent
								.setAction("START_LOCK_SERVICE");
						startIntent
								.putExtra(
										"LOCK_TYPE",
										lockMode);
						IntentDispatcher.startServiceSafely(controlApp,
								startIntent);
					} else {
						Intent startIntent = new Intent(
								controlApp.getApplicationContext(),
								LockServiceIntentHandler.class);
						startIntent
								.setAction("UPDATE_APP_LIST");
						startIntent
								.putExtra(
										"LOCK_TYPE",
										lockMode);
						IntentDispatcher.startServiceSafely(controlApp,
								startIntent);

					}
				}
			}
		}
	}

	@Override
	public UIPolicyParam enforceSdCard(PolicyParams uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			DeviceInfo sdkVersion = controlApp.getSdkVersion();
			if (CommonUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
				boolean sdcardEnabled = sdkVersion.getBluetooth()
						.isSdCardEnabled();

				// There is no USER branch. Any state other than TRUE disables the SD card, and the
				// default handler runs only when the SDK call returns false.
				if (sdcardEnabled != (uiParams.allowSdCard == PolicyState.TRUE)) {
					if (!sdkVersion.getBluetooth().setSdCardEnabled((uiParams.allowSdCard == PolicyState.TRUE))) {
						Logger2.debug(TAG,
								"Samsung API failed to enable sd card. Evaluate using default api "
										+ (uiParams.allowSdCard == PolicyState.TRUE));
						uiPolicyParams = super.enforceSdCard(uiParams);
					}
				}
			} else {
				Logger2.debug(TAG,
						"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetSdCard.");
				uiPolicyParams = super.enforceSdCard(uiParams);
			}
		} catch (Exception ex) {
			Logger2.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	@Override
	public UIPolicyParam enforceSdCardWrite(PolicyParams uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			DeviceInfo sdkVersion = controlApp.getSdkVersion();
			// SD card write control needs SDK 3.0, and older versions go to the default handler.
			if (CommonUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
				long sdCardSize = sdkVersion.getStorage().getCapacity();
				// With no storage capacity reported, write access is neither checked nor passed to
				// the default handler, and null is returned.
				if (sdCardSize > 0) {
					boolean sdWriteEnabled = sdkVersion.getBluetooth()
							.isSdCardWriteEnabled();

					if (sdWriteEnabled != (uiParams.allowSdCardWrite == PolicyState.TRUE)) {
						if (!sdkVersion.getBluetooth()
								.setSdCardWriteEnabled((uiParams.allowSdCardWrite == PolicyState.TRUE))) {
							Logger2.debug(
									TAG,
									"Samsung API failed to enable/disable writing to the SD card. Evaluate using default api : "
											+ (uiParams.allowSdCardWrite == PolicyState.TRUE));
							uiPolicyParams = super.enforceSdCardWrite(uiParams);
						}
					}
				}
			} else {
				Logger2.debug(TAG,"Samsung Device SDK version needs to be atleast of 3.0 to evaluateAndSetSdCardWrite.");
				uiPolicyParams = super.enforceSdCardWrite(uiParams);
			}
		} catch (Exception ex) {
			Logger2.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	@Override
	public UIPolicyParam enforceClipboard(PolicyParams uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			DeviceInfo sdkVersion = controlApp.getSdkVersion();
			if (CommonUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
				boolean clipboardEnabled = sdkVersion.getBluetooth()
						.isClipboardEnabled();

				// The default handler is consulted only when the SDK call to change the clipboard
				// returns false.
				if (clipboardEnabled != (uiParams.allowClipboard == PolicyState.TRUE)) {
					if (!sdkVersion.getBluetooth().setClipboardEnabled(
							(uiParams.allowClipboard == PolicyState.TRUE))) {
						Logger2.debug(
								TAG,
								"Samsung API failed to enable/disable access to the clipboard. Evaluate using default api : "
										+ (uiParams.allowClipboard == PolicyState.TRUE));
						uiPolicyParams = super.enforceClipboard(uiParams);
					}
				}
			} else {
				Logger2.debug(TAG,
						"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetClipboard.");
				uiPolicyParams = super.enforceClipboard(uiParams);
			}
		} catch (Exception ex) {
			Logger2.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	@Override
	public UIPolicyParam enforceScreenCapture(PolicyParams uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			DeviceInfo sdkVersion = controlApp.getSdkVersion();
			if (CommonUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
				boolean screenCaptureEnabled = sdkVersion.getBluetooth()
						.isScreenCaptureEnabled();

				// The default handler is consulted only when the SDK call to change screen capture
				// returns false.
				if (screenCaptureEnabled != (uiParams.allowScreenCapture == PolicyState.TRUE)) {
					if (!sdkVersion.getBluetooth()
							.setScreenCaptureEnabled((uiParams.allowScreenCapture == PolicyState.TRUE))) {
						Logger2.debug(TAG, new String[] {
								"Samsung API failed to enable/disable screen capture. Evaluate using default api : "
										+ (uiParams.allowScreenCapture == PolicyState.TRUE) });
						uiPolicyParams = super.enforceScreenCapture(uiParams);
					}
				}
			} else {
				Logger2.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetScreenCapture.");
				uiPolicyParams = super.enforceScreenCapture(uiParams);
			}
		} catch (Exception ex) {
			Logger2.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	@Override
	public UIPolicyParam enforceGoogleCrashReport(PolicyParams uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			DeviceInfo sdkVersion = controlApp.getSdkVersion();
			// Crash report control needs SDK 3.0. On older versions, or when the SDK call returns
			// false, the default handler decides.
			if (CommonUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
				boolean googleCrashReportEnabled = sdkVersion.getBluetooth()
						.isGoogleCrashReportEnabled();

				if (googleCrashReportEnabled != (uiParams.allowGoogleCrashReport == PolicyState.TRUE)) {
					if (!sdkVersion.getBluetooth()
							.setGoogleCrashReportEnabled((uiParams.allowGoogleCrashReport == PolicyState.TRUE))) {
						Logger2.debug(
								TAG,
								"Samsung API failed to enable/disable sending a crash report to Google. Evaluate using default api : "
										+ (uiParams.allowGoogleCrashReport == PolicyState.TRUE));
						uiPolicyParams = super.enforceGoogleCrashReport(uiParams);
					}
				}
			} else {
				Logger2.debug(TAG,"Samsung Device SDK version needs to be atleast of 3.0 to evaluateAndSetGoogleCrashReport.");
				uiPolicyParams = super.enforceGoogleCrashReport(uiParams);
			}
		} catch (Exception ex) {
			Logger2.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

}
