/*
 * Enforces a kiosk policy through the SDK objects returned by application.getSdkVersion():
 * KioskModePolicy from getSecurity() and EnterprisePolicyController from getBluetooth(). When
 * DeviceControl.getName() compares below version 3, each overridden method defers to the
 * KioskModeManager base class. onKioskActivated filters the current policy, then applyKioskPolicy
 * switches kiosk mode and syncs the bars, multi-window, task manager and keys. applyHardwareKeys
 * also unblocks keys that the previous policy, read from the device registry's secondary state,
 * blocked and the new one does not. The "ADMIN_DSABLED_KIOSK" preference is shared:
 * setKioskModeActive(true) sets it, and onKioskActivated then refuses to enforce anything.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KioskModeEnforcer extends KioskModeManager {

	private static String LOG_TAG = KioskModeEnforcer.class.getSimpleName();

	/**
	 * Set to true by installKioskApk just before it replaces a kiosk APK that is already present.
	 */
	private boolean kioskAppUpgrading = false;

	/**
	 * The refresh receiver is given this enforcer so it can call back into it; registerReceivers
	 * and unregisterReceivers toggle it as kiosk mode turns on and off.
	 */
	public KioskModeEnforcer() {
		application = ControlApplication.getInstance();
		receiver = new KioskRefreshReceiver(this);
	}

	/**
	 * It uses SamsungEnterpriseSdk to activate samsung Enterprise kiosk mode and enforces all the settings
	 * as defined in the policy.
	 */
	@Override
	public void onKioskActivated() {

		// Every exception from the checks or the SDK is logged and swallowed, so a failed
		// enforcement leaves the device in whatever partial state it reached.
		try {

			final KioskPolicy kioskPolicy = getKioskPolicy();

			// A null policy skips everything. An invalid policy is skipped only while it is
			// enabled, so a disabled policy is still processed and can turn kiosk mode off.
			if (kioskPolicy == null) {

				Logger3.info(LOG_TAG,"Kiosk policy is null,  so skipping evaluation of kiosk policy");

			} else if (kioskPolicy.enabled && !KioskHelper.isPolicyValid(kioskPolicy)) {

				Logger3.info(LOG_TAG,"Kiosk configuration is not relevant, so skipping evaluation of kiosk policy");

			} else {

				// This flag is written by setKioskModeActive(true); while it is set, no later
				// policy is enforced.
				final boolean isKioskDisabledByAdmin = DeviceUtils.getBooleanPreference("ADMIN_DSABLED_KIOSK");
				if (isKioskDisabledByAdmin) {

					Logger3.debug(LOG_TAG,"Admin disabled kiosk mode, so not enforcing new policies");

				} else {

					final DeviceControl deviceControl = application.getSdkVersion();

					// compareVersions below 0 means the SDK name is older than version 3, so the
					// base class's generic kiosk handling is used instead.
					if (DeviceUtils.compareVersions(deviceControl.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) < 0) {

						Logger3.debug(LOG_TAG,"Samsung Device SDK version needs to be at least of 3.0,"
								+ "which is not found on this device. enabling default Kiosk mode");

						super.onKioskActivated();

					} else {

						final KioskModePolicy kioskModePolicy = deviceControl.getSecurity();

						// If SDK kiosk mode is already on with a home package other than the known
						// kiosk package, another app owns kiosk mode and the method returns
						// untouched; an empty home package is treated as ours.
						if (kioskModePolicy.isKioskModeEnabled() && kioskPolicy.enabled) {

							final String kioskPackageName = kioskModePolicy.getKioskHomePackage2();
							if (!TextUtils.isEmpty(kioskPackageName) && !KnownPackageIds.kioskPackageName.equalsIgnoreCase(kioskPackageName)) {
								Logger3.info(LOG_TAG,kioskPackageName
										+ " is already a kiosk app, so skipping evaluation of kiosk policy");
								return;
							}
						}

						if (kioskPolicy.enabled) {

							// Settings are applied only after ensureKioskApkReady reports the
							// kiosk APK is ready; otherwise nothing changes in this pass.
							if (ensureKioskApkReady(kioskPolicy)) {
								applyKioskPolicy(kioskPolicy, kioskModePolicy, deviceControl);
							}

						} else {

							// For a disabled policy, settings are reverted only when the
							// previously stored policy had kiosk enabled; with no previous state
							// there is nothing to undo.
							final DevicePolicies devicePolicy = ControlApplication.getInstance().getDeviceRegistry().getSecondaryState();

							if (devicePolicy != null) {
								final KioskPolicy prevKioskModePolicy = devicePolicy.getKioskModePolicy();

								if (prevKioskModePolicy == null) {
									Logger3.info(LOG_TAG,"Kiosk Mode Policy is empty/null.");
								} else if (prevKioskModePolicy.enabled) {
									applyKioskPolicy(kioskPolicy, kioskModePolicy, deviceControl);
								}
							}
						}

					}
				}

			}

		} catch (Exception e) {
			Logger3.warn(LOG_TAG,e,"Error while enforcing Kiosk Mode Settings. ");
		}

	}

	/**
	 * Brings the device in line with the policy step by step, writing each SDK setting only when
	 * its current value differs, except the SDK 5.5 hardware-key call, which is always made. The
	 * order matters: kiosk on or off first, then the bars, then status-bar expansion based on the
	 * resulting system-bar state, then task manager and keys.
	 */
	private void applyKioskPolicy(KioskPolicy kioskPolicy, KioskModePolicy kioskModePolicy, DeviceControl deviceControl) {
		try {

			if (kioskModePolicy.isKioskModeEnabled() != kioskPolicy.enabled) {
				if (kioskPolicy.enabled) {
					final int migrationStatus = SamsungMigration.getMigrationStatus();
					// Enabling is deferred unless the migration status is 7, 6 or -1111111111; the
					// early return also skips every other setting in this method.
					if (migrationStatus != 7 && migrationStatus != 6 && migrationStatus != -1111111111) {
						Logger3.warn(LOG_TAG,"skipping enabling kiosk since migration is in progress");
						return;
					}
					kioskModePolicy.enableKioskMode(KnownPackageIds.kioskPackageName);
					registerReceivers();
				} else {
					kioskModePolicy.disableKioskMode();
					onKioskDeactivated();
					unregisterReceivers();
				}

			}
			// Runs even when the device already had kiosk mode off, so the kiosk package is
			// unlocked and uninstalled whenever the policy is disabled.
			if (!kioskPolicy.enabled) {
				onKioskDeactivated();
			}

			// isKioskEnabled re-reads device state after the toggle above, so receivers and kiosk
			// data reporting start only when kiosk mode is actually on with our package as home.
			if (isKioskEnabled()) {
				registerReceivers();
				startSendingKioskData();
			}

			// Version 4 and later control the status bar, navigation bar and multi-window mode
			// separately.
			if (DeviceUtils.compareVersions(deviceControl.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) >= 0) {

				if (kioskModePolicy.isStatusBarHidden() != kioskPolicy.hideStatusBar) {
					kioskModePolicy.hideStatusBar(kioskPolicy.hideStatusBar);
				}

				if (kioskModePolicy.isNavigationBarHidden() != kioskPolicy.hideNavigationBar) {
					kioskModePolicy.hideNavigationBar(kioskPolicy.hideNavigationBar);
				}

				if (kioskModePolicy.isMultiWindowModeBlocked() != kioskPolicy.blockMultiWindow) {
					kioskModePolicy.blockMultiWindowMode(kioskPolicy.blockMultiWindow);
				}

			}

			// The combined system bar is set when the SDK is older than 4 or when the policy
			// leaves the status or navigation bar visible. Example: SDK 4, hideStatusBar true,
			// hideNavigationBar false sets it to hideSystemBar; with both true on SDK 4 it is left
			// alone.
			if (DeviceUtils.compareVersions(deviceControl.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0 ||
					!kioskPolicy.hideStatusBar || !kioskPolicy.hideNavigationBar) {
				if (kioskModePolicy.isSystemBarHidden() != kioskPolicy.hideSystemBar) {
					kioskModePolicy.hideSystemBar(kioskPolicy.hideSystemBar);
				}
			}

			// Status-bar expansion is synced only while the system bar is visible, as read after
			// the step above.
			if (!kioskModePolicy.isSystemBarHidden()) {
				final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
				if(enterprisePolicyController.isStatusBarExpansionAllowed() != kioskPolicy.allowStatusBarExpansion) {
					enterprisePolicyController.setStatusBarExpansionAllowed(kioskPolicy.allowStatusBarExpansion);
				}
			}

			// From version 5.5 the blockTaskManager value is sent through blockHardwareKeys on
			// every call; older versions use blockTaskManager only when it differs.
			if(DeviceUtils.compareVersions(deviceControl.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_5.version) >= 0) {
				kioskModePolicy.blockHardwareKeys(kioskPolicy.blockTaskManager);
			}
			else if (kioskModePolicy.isTaskManagerBlocked() != kioskPolicy.blockTaskManager) {
				kioskModePolicy.blockTaskManager(kioskPolicy.blockTaskManager);
			}

			applyHardwareKeys(kioskModePolicy, kioskPolicy, deviceControl);

		} catch (Exception e) { 	
			Logger3.warn(LOG_TAG,e,"Error while enforcing Kiosk Mode Settings. ");
		}

	}

	/**
	 * Blocks the new policy's keys with allowHardwareKeys(list, false) and drives the Home key
	 * through the EnterprisePolicyController, enabled unless KEYCODE_HOME is listed. It then
	 * re-allows keys the previous enabled policy blocked that the new one does not. Example: old
	 * [3, 4, 24] and new [4] give [3, 24] to allowHardwareKeys(..., true).
	 */
	private void applyHardwareKeys(KioskModePolicy kioskModePolicy, KioskPolicy kioskPolicy, DeviceControl deviceControl) {

		final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
		final List<Integer> blockedKeys = kioskPolicy.blockHwKeys;
		// A null or empty list means no keys are blocked, so only the Home key is ensured enabled
		// here.
		if (blockedKeys != null && blockedKeys.size() > 0) {
			kioskModePolicy.allowHardwareKeys(blockedKeys, false);
			if (blockedKeys.contains(KeyEvent.KEYCODE_HOME)) { //Disable Home Key if blocked which has been requested
				if(enterprisePolicyController.isHomeKeyEnabled())
					enterprisePolicyController.setHomeKeyEnabled(false);
			}
			else {
				if (!enterprisePolicyController.isHomeKeyEnabled())
					enterprisePolicyController.setHomeKeyEnabled(true);    
			}
		}
		else{
			Logger3.info(LOG_TAG,"Hardware keys are not blocked in the kiosk policy");
			if(!enterprisePolicyController.isHomeKeyEnabled())
				enterprisePolicyController.setHomeKeyEnabled(true);
		}

		final DevicePolicies oldDevicePolicies = application.getDeviceRegistry().getSecondaryState();
		if (oldDevicePolicies == null) {
			Logger3.info(LOG_TAG,"Old device policies are null, so skipping enabling hardware keys in old policy");
		} else {
			final KioskPolicy oldKioskPolicy = oldDevicePolicies.getKioskModePolicy();
			if (oldKioskPolicy == null) {
				Logger3.info(LOG_TAG,"Kiosk mode policy is null, so skipping enabling hardware keys in old policy");
			} else if (!oldKioskPolicy.enabled) {
				Logger3.debug(LOG_TAG,"Kiosk mode is not enabled in the previous policy, so skipping enabling hardware keys in old policy");
			} else {
				final List<Integer> blockedKeysFromOldPolicy = oldKioskPolicy.blockHwKeys;

				if (blockedKeysFromOldPolicy != null && blockedKeysFromOldPolicy.size() >= 0) {

					final List<Integer> keysToBeAllowed;
					// If the new policy blocks nothing, every key from the old policy is allowed
					// again.
					if (kioskPolicy.blockHwKeys != null && kioskPolicy.blockHwKeys.size() > 0) {
						keysToBeAllowed = subtractKeys(kioskPolicy.blockHwKeys, blockedKeysFromOldPolicy);
					} else {
						keysToBeAllowed = blockedKeysFromOldPolicy;
					}

					if (keysToBeAllowed != null && keysToBeAllowed.size() > 0) {
						kioskModePolicy.allowHardwareKeys(keysToBeAllowed, true);
					}
				}else{
					Logger3.debug(LOG_TAG,"Hardware keys are not blocked in the old kiosk policy");
				}
			}
		}
	}

	/**
	 * Returns the old keys absent from the new list, keeping old order and any duplicates;
	 * contains makes it proportional to the product of both sizes. Example: new [4], old [3, 4,
	 * 24] gives [3, 24].
	 */
	private List<Integer> subtractKeys(List<Integer> newBlockedKeys, List<Integer> oldBlockedKeys) {

		List<Integer> keysToBeAllowed = new ArrayList<Integer>();
		Iterator<Integer> oldKeys = oldBlockedKeys.iterator();

		while (oldKeys.hasNext()) {

			Integer key = oldKeys.next();
			if (!newBlockedKeys.contains(key)) {
				keysToBeAllowed.add(key);
			}
		}
		return keysToBeAllowed;
	}

	/**
	 * Applies permissions "705" to the saved APK and, when an earlier kiosk APK is present,
	 * records whether kiosk mode was on and disables it before installing. On success it locks the
	 * package, blocks stopping it from version 3 and data and cache clearing from version 4, then
	 * clears the upgrade flag, saves the APK CRC and deletes the file. Kiosk mode is not turned
	 * back on here after a successful install.
	 */
	@Override
	public boolean installKioskApk() {
		String apkFilePath = KioskHelper.getSavedKioskApkPath();
		FilePermissions.setFilePermissions("705", apkFilePath);
		final ApplicationPolicyHelper packageManager = application.getSdkVersion().getPolicyManager();

		boolean kioskModeWasEnabled = false;
		if (isKioskApkAvailable()) {
			Logger3.debug(LOG_TAG,"Upgrading Kiosk application");
			kioskAppUpgrading = true;
			final KioskModePolicy kioskModePolicy = application.getSdkVersion().getSecurity();
			kioskModeWasEnabled = kioskModePolicy.isKioskModeEnabled();
			kioskModePolicy.disableKioskMode();
		}
		boolean installSuccess = packageManager.installPackage(apkFilePath, false);

		if (installSuccess) {
			Logger3.info(LOG_TAG,"Installation of Kiosk Application Succeeded");
			packageManager.lockPackage(KnownPackageIds.kioskPackageName);
			final DeviceControl deviceControl = application.getSdkVersion();
			if (DeviceUtils.compareVersions(deviceControl.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
				packageManager.blockPackageStop(KnownPackageIds.kioskPackageName);
			}
			if(DeviceUtils.compareVersions(deviceControl.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) >= 0) {
				packageManager.blockPackageDataClear(KnownPackageIds.kioskPackageName);
				packageManager.blockPackageCacheClear(KnownPackageIds.kioskPackageName);
			}
			DeviceUtils.deletePreference("kiosk.upgradedKioskAppAvailable");
			saveKioskApkCrc();
			deleteKioskApk();
		} else {
			Logger3.info(LOG_TAG,"Installation of Kiosk Application Failed");
			// On failure kiosk mode is restored only if it was on before the upgrade started.
			if (kioskModeWasEnabled) {
				application.getSdkVersion().getSecurity().enableKioskMode(KnownPackageIds.kioskPackageName);
			}
		}

		return installSuccess;
	}
	
	/**
	 * From version 3, an APK counts as available only when a CRC was saved by an earlier install
	 * and the policy carries a non-empty apkCrc that differs, ignoring case. Example: saved "A1B2"
	 * with policy "a1b2" gives false; no saved CRC gives false.
	 */
	@Override
	protected boolean isKioskApkAvailable(){

		boolean apkAvailable = false;
		
		if(DeviceUtils.compareVersions(application.getSdkVersion()
				.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) < 0){
			apkAvailable = super.isKioskApkAvailable();
		}
		else{
				
				final String beforeCrc = DeviceUtils.getStringPreference("KIOSK_APP_CRC");
				if ( !TextUtils.isEmpty(beforeCrc) ) {
					final KioskPolicy newKioskPolicy = getKioskPolicy();
				if ( newKioskPolicy != null && !TextUtils.isEmpty(newKioskPolicy.apkCrc) &&
						!beforeCrc.equalsIgnoreCase(newKioskPolicy.apkCrc)) 
					{
						apkAvailable = true;
					}
				}				
		}
		return apkAvailable;
	}
	
	/**
	 * Mirrors installKioskApk: it removes the saved CRC, so isKioskApkAvailable reports false
	 * afterwards, and lifts the lock and version-gated blocks before uninstalling. A failed
	 * uninstall is only logged.
	 */
	@Override
	public void onKioskDeactivated() {
		if (!KioskHelper.isKioskInstalled(application)) {
			Logger3.debug(LOG_TAG,"Kiosk application is not available to uninstall");
		} else {
			final ApplicationPolicyHelper applicationPolicyHelper = application.getSdkVersion().getPolicyManager();
			DeviceUtils.deletePreference("KIOSK_APP_CRC");
			applicationPolicyHelper.unlockPackage(KnownPackageIds.kioskPackageName);
			final DeviceControl deviceControl = application.getSdkVersion();
			if (DeviceUtils.compareVersions(deviceControl.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
				applicationPolicyHelper.unblockPackageStop(KnownPackageIds.kioskPackageName);
			} 
			if(DeviceUtils.compareVersions(deviceControl.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) >= 0) {
				applicationPolicyHelper.unblockPackageDataClear(KnownPackageIds.kioskPackageName);
				applicationPolicyHelper.unblockPackageCacheClear(KnownPackageIds.kioskPackageName);
			}
			if (applicationPolicyHelper
					.uninstallPackage(KnownPackageIds.kioskPackageName)) {
				Logger3.info(LOG_TAG,"Kiosk application uninstalled successfully");
			} else {
				Logger3.info(LOG_TAG,"Uninstallation of kiosk application failed");
			}
		}
	}
	

	/**
	 * Returns true only when a policy exists and, from version 3, SDK kiosk mode is on, the policy
	 * is enabled and the home package equals the known kiosk package, ignoring case. A null policy
	 * gives false without consulting the device.
	 */
	@Override
	public boolean isKioskEnabled() {
		boolean kioskEnabled = false;

		final DeviceControl deviceControl = application.getSdkVersion();
		final KioskPolicy kioskPolicy = getKioskPolicy();
		if (kioskPolicy != null) {

			if (DeviceUtils.compareVersions(deviceControl.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) < 0) {

				Logger3.debug(LOG_TAG,"Samsung Device SDK version needs to be at least of 3.0,"
						+ "which is not found on this device. calling default isKioskModeEnabled");
				kioskEnabled = super.isKioskEnabled();
			} else {

				final KioskModePolicy kioskModePolicy = deviceControl.getSecurity();
				if (kioskModePolicy.isKioskModeEnabled() && kioskPolicy.enabled) {
					final String kioskPackageName = kioskModePolicy.getKioskHomePackage2();
					if (!TextUtils.isEmpty(kioskPackageName) && KnownPackageIds.kioskPackageName.equalsIgnoreCase(kioskPackageName)) {
						Logger3.info(LOG_TAG, "Kiosk mode is enabled on the device");
						kioskEnabled = true;
					} else {
                        Logger3.info(LOG_TAG, "Kiosk mode is not enabled on the device");
                    }
				}else{
                    Logger3.info(LOG_TAG, "Kiosk mode is not enabled on the device");
                }
			}
		}
		return kioskEnabled;
	}
	
	/**
	 * From version 3, when kiosk mode is on it is disabled and every restriction is reset to its
	 * unrestricted value. The current policy's blocked keys are allowed again, receivers are
	 * unregistered and a kiosk_disabled broadcast is sent. Afterwards, active true stores the
	 * admin-disabled flag, even if kiosk was already off, and false uninstalls the kiosk app
	 * through onKioskDeactivated.
	 */
	@Override
	public void setKioskModeActive(boolean active) {
		final DeviceControl deviceControl = application.getSdkVersion();
		if (DeviceUtils.compareVersions(deviceControl.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) < 0) {
			Logger3.debug(LOG_TAG,"Samsung Device SDK version needs to be at least of 3.0 ,Disabling default kiosk mode.");
			super.setKioskModeActive(active);
		} else {
			final KioskModePolicy kioskModePolicy = deviceControl.getSecurity();

			if (isKioskEnabled()) {
				Logger3.info(LOG_TAG,"Disabling kiosk mode...");
				kioskModePolicy.disableKioskMode();
				if(DeviceUtils.compareVersions(deviceControl.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) >= 0) {
					if(kioskModePolicy.isStatusBarHidden())
						kioskModePolicy.hideStatusBar(false);
					if(kioskModePolicy.isNavigationBarHidden())
						kioskModePolicy.hideNavigationBar(false);
					if(kioskModePolicy.isMultiWindowModeBlocked())
						kioskModePolicy.blockMultiWindowMode(false);
				}
				if(kioskModePolicy.isSystemBarHidden())
					kioskModePolicy.hideSystemBar(false);
				
				final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
				if(!enterprisePolicyController.isStatusBarExpansionAllowed()){
					enterprisePolicyController.setStatusBarExpansionAllowed(true);
				}
				
				// Mirrors the version 5.5 branch in applyKioskPolicy, clearing the hardware-key
				// block instead of the task manager.
				if(DeviceUtils.compareVersions(deviceControl.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_5.version) >= 0) {
					kioskModePolicy.blockHardwareKeys(false);
				}
				else if(kioskModePolicy.isTaskManagerBlocked())
					kioskModePolicy.blockTaskManager(false);
				
				// Only keys from the current policy are re-allowed; keys that only an older policy
				// blocked are not touched here.
				final KioskPolicy kioskPolicy = getKioskPolicy();
				if(kioskPolicy !=null)
				{
					final List<Integer> blockedKeys = kioskPolicy.blockHwKeys;
					if(blockedKeys != null && blockedKeys.size() > 0)
					{
						kioskModePolicy.allowHardwareKeys(blockedKeys, true);
						final EnterprisePolicyController enterprisePolicyController1 = deviceControl.getBluetooth();
						if (!enterprisePolicyController1.isHomeKeyEnabled())
							enterprisePolicyController1.setHomeKeyEnabled(true);
					}else{
						Logger3.debug(LOG_TAG,"kiosk mode key list is empty for enabling .");
					}
				}
				unregisterReceivers();
				Intent disabledIntent = new Intent("com.zalrenex.maas360.android.control.services.broadcastreceivers.kiosk_disabled");
				application.sendBroadcast(disabledIntent);
			}
			
			if (active) {
				DeviceUtils.saveBooleanPreference("ADMIN_DSABLED_KIOSK", true);		
			} else {
				onKioskDeactivated();
			}

		}

	}

}
