/*
 * Exposes device restrictions as boolean getters and setters, each reading or changing one policy
 * such as radios, storage, recording, tethering, app installation, location, time, password
 * lockout or the home key. Each method asks the stored EnterpriseDeviceManager for the matching
 * policy object (restriction, location, date-time, password or application) at call time, forwards
 * one call to it, and turns a caught exception into a logged error and a default result. Apart
 * from that manager no state is kept, so calls need no particular order. The multi-user methods
 * instead obtain a MultiUserManager from a Context supplied by the caller. Most defaults are
 * false, so a failed call and a setting that is really off usually return the same value.
 */
package unnamed;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.DateTimePolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.LocationPolicy;
import android.app.enterprise.PasswordPolicy;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.multiuser.MultiUserManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is cached between calls, so every method re-fetches its policy object and sees the
 * current device state.
 */
public class EnterprisePolicyController{
	/**
	 * Assigned once in the constructor and read by every method except the three multi-user ones.
	 * Each getXxxPolicy call on it sits before its try block, so a null manager throws an uncaught
	 * NullPointerException instead of a logged default.
	 */
	private EnterpriseDeviceManager deviceManager;
	/**
	 * Computed once when the class loads and passed as the first argument to every Logger3 call
	 * here, so all messages from this class share one tag.
	 */
	private static final String TAG = DeviceUtils.getSimpleClassName(EnterprisePolicyController.class);

	/**
	 * The manager is stored without a null check; a null argument fails later, on the first policy
	 * call.
	 */
	public EnterprisePolicyController(EnterpriseDeviceManager enterpriseDeviceManager) {
		this.deviceManager = enterpriseDeviceManager;
	}

	/**
	 * Only SecurityException is caught here and in the other early methods, so any other runtime
	 * exception from the policy call reaches the caller. A caught denial returns false, the same
	 * value reported when mock locations are actually off.
	 */
	public boolean isMockLocationEnabled() {
		RestrictionPolicy rp = this.deviceManager.getRestrictionPolicy();
		try {
			return rp.isMockLocationEnabled();
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Returns the policy's own success flag. False covers both a refused change and a logged
	 * SecurityException.
	 */
	public boolean setMockLocationEnabled(boolean status) {
		RestrictionPolicy rp = this.deviceManager.getRestrictionPolicy();
		try {
			return rp.setMockLocation(status);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * The getter reads isCellularDataAllowed, while the paired setter calls setCellularData; both
	 * go through the same restriction policy object.
	 */
	public boolean isCellularDataEnabled() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isCellularDataAllowed();
		}catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * On a SecurityException the setting is left as it was and false is returned after the error
	 * is logged.
	 */
	public boolean setCellularDataEnabled(boolean enable) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.setCellularData(enable);
		}catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Passes false to isCameraEnabled, as do most getters here that take an argument;
	 * isFirmwareRecoveryAllowed is the one that passes true.
	 */
	public boolean isCameraEnabled(){
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isCameraEnabled(false);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Forwards the flag to setCameraState and returns whether the policy accepted it.
	 */
	public boolean setCameraEnabled(boolean enabled) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.setCameraState(enabled);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Returns false both when USB debugging is disabled and when the query is denied.
	 */
	public boolean isUsbDebuggingEnabled() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isUsbDebuggingEnabled();
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * The new state is passed straight through to the policy, with no comparison against the
	 * current state.
	 */
	public boolean setUsbDebuggingEnabled(boolean enabled) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.setUsbDebuggingEnabled(enabled);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Queried with false as the argument, matching the other restriction getters in this group.
	 */
	public boolean isUsbMediaPlayerAvailable() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isUsbMediaPlayerAvailable(false);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * The setter name says Available, while the policy method it calls is
	 * setUsbMediaPlayerAvailability.
	 */
	public boolean setUsbMediaPlayerAvailable(boolean enabled) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.setUsbMediaPlayerAvailability(enabled);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * The provider name is forwarded unchanged. This method does not check for null, empty or
	 * unknown names, so how they are handled is up to LocationPolicy.
	 */
	public boolean isLocationProviderEnabled(String provider) {
		LocationPolicy lp = this.deviceManager.getLocationPolicy();
		try {
			return lp.getLocationProviderState(provider);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Uses the same unvalidated provider string as the getter, so the two stay in step only if
	 * callers pass identical names.
	 */
	public boolean setLocationProviderEnabled(String provider, boolean enable) {
		LocationPolicy lp = this.deviceManager.getLocationPolicy();
		try {
			return lp.setLocationProviderState(provider, enable);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Uses the date-time policy rather than the restriction policy. False can mean automatic time
	 * is off or the read was denied.
	 */
	public boolean isAutomaticTimeEnabled() {
		DateTimePolicy dp = this.deviceManager.getDateTimePolicy();
		try {
			return dp.getAutomaticTime();
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Returns the result of setAutomaticTime; a SecurityException gives false.
	 */
	public boolean setAutomaticTimeEnabled(boolean enable) {
		DateTimePolicy	dp = this.deviceManager.getDateTimePolicy();
		try {
			return dp.setAutomaticTime(enable);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * The getter is named Enabled and queries isBluetoothEnabled(false), while the paired setter
	 * is named Allowed and calls allowBluetooth.
	 */
	public boolean isBluetoothEnabled(){
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isBluetoothEnabled(false);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Changes whether Bluetooth is permitted through allowBluetooth and returns that call's
	 * result.
	 */
	public boolean setBluetoothAllowed(boolean allow) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.allowBluetooth(allow);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * No matching getter for this setting is defined in this class; callers cannot read it back
	 * through this controller.
	 */
	public boolean setNonMarketAppsAllowed(boolean allow) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.setAllowNonMarketApps(allow);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Returns the policy's background data state, or false after a logged SecurityException.
	 */
	public boolean isBackgroundDataEnabled() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isBackgroundDataEnabled();
		} catch (SecurityException e){
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Forwards to setBackgroundData.
	 */
	public boolean setBackgroundDataEnabled(boolean enable) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.setBackgroundData(enable);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Wi-Fi tethering has its own getter and setter, separate from USB tethering and from the
	 * general tethering pair further down.
	 */
	public boolean isWifiTetheringEnabled() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isWifiTetheringEnabled();
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Passes the flag to setWifiTethering and returns the policy's success result.
	 */
	public boolean setWifiTetheringEnabled(boolean enable) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.setWifiTethering(enable);
		}catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Reads the USB tethering state alone, independent of the Wi-Fi tethering pair above.
	 */
	public boolean isUsbTetheringEnabled() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isUsbTetheringEnabled();
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Forwards to setUsbTethering.
	 */
	public boolean setUsbTetheringEnabled(boolean enable) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.setUsbTethering(enable);
		}catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * The policy method is spelled isWiFiEnabled and is called with false.
	 */
	public boolean isWifiEnabled() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isWiFiEnabled(false);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * The setter is named Allowed and calls allowWiFi, while the getter above asks whether Wi-Fi
	 * is enabled.
	 */
	public boolean setWifiAllowed(boolean allow) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.allowWiFi(allow);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Calls isBackupAllowed(false); a denial reads as not allowed.
	 */
	public boolean isBackupAllowed() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isBackupAllowed(false);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * The setter is named Enabled and calls setBackup, while the getter asks whether backup is
	 * allowed.
	 */
	public boolean setBackupEnabled(boolean enable) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.setBackup(enable);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Covers the clipboard in general; sharing clipboard contents is governed by the separate pair
	 * around isClipboardShareAllowed.
	 */
	public boolean isClipboardAllowed() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isClipboardAllowed(false);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Forwards to setClipboardEnabled.
	 */
	public boolean setClipboardEnabled(boolean enable) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.setClipboardEnabled(enable);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * The policy method is spelled isNFCEnabled.
	 */
	public boolean isNfcEnabled() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isNFCEnabled();
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * The policy setter is named setEnableNFC.
	 */
	public boolean setNfcEnabled(boolean enable) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.setEnableNFC(enable);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Called with false, like the other argument-taking restriction getters.
	 */
	public boolean isMicrophoneEnabled() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isMicrophoneEnabled(false);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Forwards to setMicrophoneState.
	 */
	public boolean setMicrophoneEnabled(boolean enable) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.setMicrophoneState(enable);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Called with false; returns false on a SecurityException.
	 */
	public boolean isScreenCaptureEnabled() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isScreenCaptureEnabled(false);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Forwards to setScreenCapture.
	 */
	public boolean setScreenCaptureEnabled(boolean enable) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.setScreenCapture(enable);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Covers the SD card as a whole; write access has its own pair below.
	 */
	public boolean isSdCardEnabled() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isSdCardEnabled();
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Forwards to setSdCardState.
	 */
	public boolean setSdCardEnabled(boolean enable) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.setSdCardState(enable);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * The policy method is spelled isSDCardWriteAllowed.
	 */
	public boolean isSdCardWriteAllowed() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isSDCardWriteAllowed();
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Calls allowSDCardWrite, which is independent of the card-level state set by
	 * setSdCardEnabled.
	 */
	public boolean setSdCardWriteAllowed(boolean allow) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.allowSDCardWrite(allow);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Returns false when the read is denied.
	 */
	public boolean isGoogleCrashReportAllowed() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isGoogleCrashReportAllowed();
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Forwards to allowGoogleCrashReport.
	 */
	public boolean setGoogleCrashReportAllowed(boolean allow) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.allowGoogleCrashReport(allow);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * This method and the next three log a message naming the called policy method instead of the
	 * generic SecurityException text.
	 */
	public boolean isFactoryResetAllowed() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isFactoryResetAllowed();
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "Exception while executing isFactoryResetAllowed");
		}
		return false;
	}

	/**
	 * The only getter here that passes true to its policy call; the others that take an argument
	 * pass false.
	 */
	public boolean isFirmwareRecoveryAllowed() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.isFirmwareRecoveryAllowed(true);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "Exception while executing isFirmwareRecoveryAllowed");
		}
		return false;
	}

	/**
	 * Returns allowFactoryReset's result, or false when the call is denied.
	 */
	public boolean setFactoryResetAllowed(boolean allow) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.allowFactoryReset(allow);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "Exception while executing allowFactoryReset");
		}
		return false;
	}

	/**
	 * Forwards to allowFirmwareRecovery.
	 */
	public boolean setFirmwareRecoveryAllowed(boolean allow) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		try {
			return policyManager.allowFirmwareRecovery(allow);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "Exception while executing allowFirmwareRecovery");
		}
		return false;
	}

	/**
	 * Returns false on a SecurityException, the same as when OTA upgrades are disallowed.
	 */
	public boolean isOtaUpgradeAllowed() {
		final RestrictionPolicy rp = deviceManager.getRestrictionPolicy();
		try {
			return rp.isOTAUpgradeAllowed();
		}
		catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Status starts false outside the try so it can be logged after the call and returned. If
	 * allowOTAUpgrade throws, the info log is skipped and false is returned.
	 */
	public boolean setOtaUpgradeAllowed(boolean allow) {
		final RestrictionPolicy rp = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = rp.allowOTAUpgrade(allow);
			// For allow=true and a successful call the message reads "Setting OTA to :true
			// .Execution status :true"; the log line is written whether the call succeeded or not.
			String log =  new StringBuilder("Setting OTA to :").append(allow).append(" .Execution status :").append(status).toString();
			Logger3.info(TAG, log);
		}
		catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return status;
	}

	/**
	 * Asks the location policy whether GPS is on; the setter below relies on this same query.
	 */
	public boolean isGpsEnabled() {
		LocationPolicy lp = this.deviceManager.getLocationPolicy();
		try {
			return lp.isGPSOn();
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/**
	 * Calls startGPS only when the requested state differs from the current one. If GPS is already
	 * in that state, status stays false and the method returns false even though nothing needed
	 * changing.
	 */
	public boolean setGpsEnabled(boolean enabled) {
		LocationPolicy lp = this.deviceManager.getLocationPolicy();
		boolean status = false;
		try {
			// If gps is off and admin wants to turn it on OR 
			// If gps is on and admin wants to turn it off
			if(!lp.isGPSOn() && enabled) {
				status = lp.startGPS(true);
			}else if(lp.isGPSOn() && !enabled) {
				status = lp.startGPS(false);
			}

			// Also reached when neither branch ran, so a no-op request logs the failure message.
			if (status)
				Logger3.debug(TAG, "Start GPS success !!!");
			else
				Logger3.debug(TAG, "Start GPS success fail !!!");
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return status;
	}

	/*-------------------------------------------------------------------------------
	- Method Name:  setWallpaperChangeAllowed
	- Description: Allows the primary user to change the wallpaper
	- Parameters: allow - true to allow, false otherwise.
	- Return: True on success, false on failure.
	--------------------------------------------------------------------------------*/
	public boolean setWallpaperChangeAllowed(boolean allow) {
		// Catches only SecurityException; any other runtime exception from allowWallpaperChange
		// propagates.
		RestrictionPolicy restrictionPolicy = this.deviceManager.getRestrictionPolicy();
		try {
			return restrictionPolicy.allowWallpaperChange(allow);
		} catch (SecurityException e) {
			Logger3.error(TAG, e, "SecurityException: ");
		}
		return false;
	}

	/*-------------------------------------------------------------------------------
	- Method Name:  setStatusBarExpansionAllowed
	- Description: Allows the user to perform statusbarExpansion
	- Parameters: allow - true to allow, false otherwise.
	- Return: True on success, false on failure.
	--------------------------------------------------------------------------------*/
	public boolean setStatusBarExpansionAllowed(boolean allow) {
		// From here on, most methods catch Exception, so any runtime failure from the policy
		// becomes a logged error and the default result. The exceptions are
		// isApplicationUninstallAllowed and the multi-user getInstance calls, which sit outside
		// their try blocks.
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.allowStatusBarExpansion(allow);
			if(status){
				// The allowed/blocked word is chosen from the requested value, not read back from
				// the device, so the log reports the intended state.
				Logger3.info(TAG,"Statusbar expansion : ", (allow?"allowed":"blocked"));
			} else {
				Logger3.warn(TAG,"Unable to ", (allow?"allow":"block")," statusbar expansion");
			}
		} catch (Exception e) {
			Logger3.error(TAG, e,"Exception while executing status bar expansion :  " + allow);
		}
		return status;
	}

	/**
	 * Unlike the other getters, this one defaults to true. If the query throws, the caller is told
	 * expansion is allowed.
	 */
	public boolean isStatusBarExpansionAllowed() {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		// The true default matters: changing it to false would make a failed read report the
		// status bar as blocked.
		boolean status = true;
		try {
			status =restrictionPolicy.isStatusBarExpansionAllowed();
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing  isStatusBarExpansionAllowed:  ");
		}
		return status;
	}

	/**
	 * Returns false if the query throws, which reads the same as safe-mode boot being blocked.
	 */
	public boolean isSafeModeAllowed() {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.isSafeModeAllowed();
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing isSafeModeAllowed:  ");
		}
		return status;
	}

	/***  Lock  */
	public int getMaxFailedPasswordsForDeviceDisable() {
		// Reads the lockout threshold from the password policy, the only use of that policy in
		// this class.
		final PasswordPolicy passwordPolicy = deviceManager.getPasswordPolicy();
		// Zero is returned on failure, so callers cannot tell a failed read from a stored value of
		// 0.
		int maxNo = 0;
		try {
			maxNo = passwordPolicy.getMaximumFailedPasswordsForDeviceDisable();
		} catch (Exception e) {
			Logger3.error(TAG, e,"Exception while executing getMaximumFailedPasswordsForDeviceDisable");
		}
		return maxNo;
	}

	/**
	 * The count is passed through unchecked; zero, negative or very large values are left to
	 * PasswordPolicy to accept or reject.
	 */
	public boolean setMaxFailedPasswordsForDeviceDisable(int failedAttemptsNo) {
		final PasswordPolicy passwordPolicy = deviceManager.getPasswordPolicy();
		boolean status = false;
		try {
			// The result is logged as info on success and warn on rejection before it is returned.
			status = passwordPolicy.setMaximumFailedPasswordsForDeviceDisable(failedAttemptsNo);
			if(status) {
				Logger3.info(TAG, "Setting maximum failed passwords for device disable was successful");
			} else {
				Logger3.warn(TAG, "Setting maximum failed passwords for device disable failed");
			}
		} catch (Exception e){
			Logger3.error(TAG, e, "Exception while executing setMaximumFailedPasswordsForDeviceDisable");
		}
		return status;
	}

	/**
	 * Returns allowSafeMode's result; the log wording is picked from the requested flag.
	 */
	public boolean setSafeModeAllowed(boolean allow) {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.allowSafeMode(allow);
			if(status){
				Logger3.info(TAG,"Safe mode boot: ", (allow == true? "Allowed":"Blocked"));
			} else {
				Logger3.warn(TAG,"Unable to ", (allow==true?"allow":"disallow")," Safe mode boot");
			}
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing Safe Mode: ");
		}
		return status;
	}

	/**
	 * A failure is logged with only the generic "Exception: " text, so the log does not say which
	 * call failed.
	 */
	public boolean setSettingsChangesAllowed(boolean allow) {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.allowSettingsChanges(allow);
			if(status){
				Logger3.info(TAG,"Settings changes: ",(allow==true?"Allowed":"Blocked"));
			} else {
				Logger3.warn(TAG,"Unable to ", (allow==true?"allow":"disallow")," Settings changes");
			}
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception: ");
		}
		return status;
	}

	/**
	 * Calls isSettingsChangesAllowed with false and defaults to false on failure.
	 */
	public boolean isSettingsChangesAllowed() {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.isSettingsChangesAllowed(false);
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing isSettingsChangesAllowed: ");
		}
		return status;
	}

	// Installation mode 1 allows installs, 0 blocks them
	public boolean isApplicationInstallAllowed() {
		// Compares the installation mode with the library constant for allow; any other mode, or a
		// thrown exception, gives false.
		final ApplicationPolicy applicationPolicy = deviceManager.getApplicationPolicy();
		try {
			// The ternary yields exactly the comparison result: mode equal to the allow constant
			// gives true, anything else gives false.
			return (applicationPolicy.getApplicationInstallationMode()
					== ApplicationPolicy.APPLICATION_INSTALLATION_MODE_ALLOW)?true:false;
		}catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing isApplicationsInstallAllowd: ");
		}
		return false;
	}

	/**
	 * Selects the mode from the flag and reports whether the policy accepted it.
	 */
	public boolean setApplicationInstallAllowed(boolean allow) {
		final ApplicationPolicy applicationPolicy = deviceManager.getApplicationPolicy();
		boolean status = false;
		try {
			// Allow uses the library constant while block passes the literal 0, so both values
			// must remain consistent with the modes the getter compares against.
			status = allow?applicationPolicy.setApplicationInstallationMode(ApplicationPolicy.APPLICATION_INSTALLATION_MODE_ALLOW):
				applicationPolicy.setApplicationInstallationMode(0);
			if(status){
				Logger3.info(TAG,"Applications install: ",(allow==true?"Allowed":"Blocked"));
			}else{
				Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," Applications install");
			}
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing allowApplicationsInstall: ");
		}
		return status;
	}

	// Uninstallation mode 1 allows uninstalls, 0 blocks them
	public boolean isApplicationUninstallAllowed() {
		// Catches only SecurityException, unlike its setter, so other runtime exceptions from
		// getApplicationUninstallationMode reach the caller.
		final ApplicationPolicy applicationPolicy = deviceManager.getApplicationPolicy();
		try {
			// Uses the literal 1 rather than a named constant: mode 1 gives true, and any other
			// value, such as 0, gives false.
			return (applicationPolicy.getApplicationUninstallationMode()
					==1)?true:false;
		} catch (SecurityException e) {
			// After a logged denial, execution falls through to return false.
			Logger3.error(TAG, e,"SecurityException while executing isApplicationsUninstallAllowed: ");
		}
		return false;
	}

	/**
	 * Writes 1 to allow or 0 to block, the same literals the getter checks.
	 */
	public boolean setApplicationUninstallAllowed(boolean allow) {
		final ApplicationPolicy applicationPolicy = deviceManager.getApplicationPolicy();
		boolean status = false;
		try {
			// For allow=false this calls setApplicationUninstallationMode(0), then logs the
			// "Blocked" message or the warning depending on the returned status.
			status = allow?applicationPolicy.setApplicationUninstallationMode
					(1):
						applicationPolicy.setApplicationUninstallationMode
						(0);
					if(status){
						Logger3.info(TAG,"Applications Uninstall: ",(allow==true?"Allowed":"Blocked"));
					}else{
						Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," Applications Uninstall");
					}
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing allowApplicationsUninstall: ");
		}
		return status;
	}

	/**
	 * Defaults to false when the query throws.
	 */
	public boolean isStopSystemAppAllowed() {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status =restrictionPolicy.isStopSystemAppAllowed();
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing isStopSystemAppAllowed: ");
		}
		return status;
	}

	/**
	 * Forwards to allowStopSystemApp and logs the outcome.
	 */
	public boolean setStopSystemAppAllowed(boolean allow) {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.allowStopSystemApp(allow);
			if(status){
				Logger3.info(TAG,"Stop System app: ",(allow==true?"Allowed":"Blocked"));
			}else{
				Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," StopSystemApp");
			}
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing allowStopSystemApp: ");
		}
		return status;
	}

	/**
	 * Covers sharing clipboard contents, a separate setting from the general clipboard pair above.
	 */
	public boolean isClipboardShareAllowed() {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.isClipboardShareAllowed();
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing isClipboardShareallowed: ");
		}
		return status;
	}

	/**
	 * Returns allowClipboardShare's result, or false after a caught exception.
	 */
	public boolean setClipboardShareAllowed(boolean allow) {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.allowClipboardShare(allow);
			if(status){
				Logger3.info(TAG,"Clipboard share: ",(allow==true?"Allowed":"Blocked"));
			}else{
				Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," ClipboardShare");
			}
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing allowclipboardShare: ");
		}
		return status;
	}

	/**
	 * Returns false on failure or when the share list is disallowed.
	 */
	public boolean isShareListAllowed() {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.isShareListAllowed();
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing isShareListAllowed: ");
		}
		return status;
	}

	/**
	 * Forwards to allowShareList.
	 */
	public boolean setShareListAllowed(boolean allow) {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.allowShareList(allow);
			if(status){
				Logger3.info(TAG,"ShareList: ",(allow==true?"Allowed":"Blocked"));
			}else{
				Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," Sharelist");
			}
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing allowShareList: ");
		}
		return status;
	}

	/**
	 * Audio recording is queried separately from the microphone state above.
	 */
	public boolean isAudioRecordAllowed() {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.isAudioRecordAllowed();
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing isAudioRecordAllowed: ");
		}
		return status;
	}

	/**
	 * Forwards to allowAudioRecord and logs the requested state.
	 */
	public boolean setAudioRecordAllowed(boolean allow) {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.allowAudioRecord(allow);
			if(status){
				Logger3.info(TAG, "AudioRecord: ",(allow==true?"Allowed":"Blocked"));
			}else{
				Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," AudioRecord");
			}
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing allowAudioRecord: ");
		}
		return status;
	}

	/**
	 * Returns false when the query throws.
	 */
	public boolean isVideoRecordAllowed() {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.isVideoRecordAllowed();
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing isVideoRecordAllowed: ");
		}
		return status;
	}

	/**
	 * Forwards to allowVideoRecord.
	 */
	public boolean setVideoRecordAllowed(boolean allow) {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.allowVideoRecord(allow);
			if(status){
				Logger3.info(TAG,"VideoRecord: ",(allow==true?"Allowed":"Blocked"));
			}else{
				Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," VideoRecord");
			}
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing allowVideoRecord: ");
		}
		return status;
	}

	/**
	 * Defaults to false when isSVoiceAllowed throws.
	 */
	public boolean isSVoiceAllowed() {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.isSVoiceAllowed();
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing isSVoiceAllowed: ");
		}
		return status;
	}

	/**
	 * Forwards to allowSVoice and logs success or a warning.
	 */
	public boolean setSVoiceAllowed(boolean allow) {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.allowSVoice(allow);
			if(status){
				Logger3.info(TAG,"SVoice: ",(allow==true?"Allowed":"Blocked"));
			}else{
				Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," SVoice");
			}
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing allowSVoice: ");
		}
		return status;
	}

	/**
	 * Returns false on failure.
	 */
	public boolean isUserMobileDataLimitAllowed() {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.isUserMobileDataLimitAllowed();
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing isUserMobileDataLimitAllowed: ");
		}
		return status;

	}

	/**
	 * Forwards to allowUserMobileDataLimit.
	 */
	public boolean setUserMobileDataLimitAllowed(boolean allow) {
		final RestrictionPolicy restrictionPolicy = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = restrictionPolicy.allowUserMobileDataLimit(allow);
			if(status){
				Logger3.info(TAG,"User mobile data limit: ",(allow==true?"Allowed":"Blocked"));
			}else{
				Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," user mobile data limit");
			}
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing allowUserMobileDataLimit: ");
		}
		return status;
	}

	/**
	 * Returns false both when VPN is disallowed and when the query fails.
	 */
	public boolean isVpnAllowed() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.isVpnAllowed();
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing isVpnAllowed: ");
		}
		return status;
	}

	/**
	 * Forwards to allowVpn.
	 */
	public boolean setVpnAllowed(boolean allow) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.allowVpn(allow);
			if(status){
				Logger3.info(TAG, "VPN: ",(allow==true?"Allowed":"Blocked"));
			} else {
				Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," VPN");
			}
		} catch (Exception e) {
			Logger3.error(TAG, e,"Exception while executing allowVpn: ");
		}
		return status;
	}

	/**
	 * Defaults to false on failure.
	 */
	public boolean isWifiDirectAllowed() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.isWifiDirectAllowed();
		} catch (Exception e) {
			Logger3.error(TAG, e,"Exception while executing isWifiDirectAllowed: ");
		}
		return status;
	}

	/**
	 * Forwards to allowWifiDirect.
	 */
	public boolean setWifiDirectAllowed(boolean allow) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.allowWifiDirect(allow);
			if(status){
				Logger3.info(TAG, "Wifi Direct: ",(allow==true?"Allowed":"Blocked"));
			} else {
				Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," Wifi Direct");
			}
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing allowWifiDirect: ");
		}
		return status;
	}

	/**
	 * Covers tethering as a whole; the Wi-Fi and USB pairs above each cover one kind.
	 */
	public boolean isTetheringEnabled() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.isTetheringEnabled();
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing isTetheringAllowed: ");
		}
		return status;
	}

	/**
	 * The parameter is named allow but goes to setTethering; the logs word the result as allowed
	 * or blocked.
	 */
	public boolean setTetheringEnabled(boolean allow) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.setTethering(allow);
			if(status){
				Logger3.info(TAG, "Tethering: ",(allow==true?"Allowed":"Blocked"));
			} else {
				Logger3.warn(TAG, "Unable to ",(allow==true?"allow":"disallow")," Tethering");
			}
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing allowTethering: ");
		}
		return status;
	}

	/**
	 * Returns false when the query throws.
	 */
	public boolean isAndroidBeamAllowed() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.isAndroidBeamAllowed();
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing isAndroidBeamAllowed: ");
		}
		return status;

	}

	/**
	 * Forwards to allowAndroidBeam.
	 */
	public boolean setAndroidBeamAllowed(boolean allow) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.allowAndroidBeam(allow);
			if(status){
				Logger3.info(TAG, "Android Beam: ",(allow==true?"Allowed":"Blocked"));
			} else {
				Logger3.warn(TAG, "Unable to ",(allow==true?"allow":"disallow")," Android Beam");
			}
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing allowAndroidBeam: ");
		}
		return status;
	}

	/**
	 * Defaults to false on failure.
	 */
	public boolean isSBeamAllowed() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.isSBeamAllowed();
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing isSBeamAllowed: ");
		}
		return status;

	}

	/**
	 * Forwards to allowSBeam.
	 */
	public boolean setSBeamAllowed(boolean allow) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.allowSBeam(allow);
			if(status){
				Logger3.info(TAG, "SBeam: ",(allow==true?"Allowed":"Blocked"));
			} else {
				Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," SBeam");
			}
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing allowSBeam: ");
		}
		return status;
	}

	/**
	 * Returns false on failure.
	 */
	public boolean isBackgroundProcessLimitAllowed() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.isBackgroundProcessLimitAllowed();
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing isBackgroundProcessLimitAllowed: ");
		}
		return status;
	}

	/**
	 * Forwards to allowBackgroundProcessLimit. Its warning passes one concatenated string instead
	 * of separate parts.
	 */
	public boolean setBackgroundProcessLimitAllowed(boolean allow) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.allowBackgroundProcessLimit(allow);
			if(status){
				Logger3.info(TAG, "Background process limit: ",(allow==true?"Allowed":"Blocked"));
			} else {
				Logger3.warn(TAG, "Unable to " + (allow==true?"allow":"disallow") + " Background process limit");
			}
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing allowBackgroundProcessLimit: ");
		}
		return status;
	}

	/**
	 * Defaults to false when the query throws.
	 */
	public boolean isKillingActivitiesOnLeaveAllowed() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.isKillingActivitiesOnLeaveAllowed();
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing isKillingActivitiesOnLeaveAllowed: ");
		}
		return status;
	}

	/**
	 * Forwards to allowKillingActivitiesOnLeave; the warning is built by concatenation, as in the
	 * method above.
	 */
	public boolean setKillingActivitiesOnLeaveAllowed(boolean allow) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.allowKillingActivitiesOnLeave(allow);
			if(status){
				Logger3.info(TAG, "Killing activities on leave: ",(allow==true?"Allowed":"Blocked"));
			} else {
				Logger3.warn(TAG, "Unable to " + (allow==true?"allow":"disallow") + " Killing activities on leave");
			}
		} catch (Exception e) {
			Logger3.error(TAG, e, "Exception while executing allowKillingActivitiesOnLeave: ");
		}
		return status;
	}

	/**
	 * Has no getter here. Allowing removes the entry list from the notification blacklist and
	 * blocking adds it, so the outcome depends on how the application policy treats that entry.
	 */
	public boolean setNotificationsAllowed(boolean allow) {
		final ApplicationPolicy policyManager = deviceManager.getApplicationPolicy();
		boolean status = false;
		try {
			// A fresh one-element list is built on each call, so repeated calls pass identical
			// contents.
			List<String> notificationBlocklist = new ArrayList<String>();
			// The same "*" entry must be used for both add and remove, or a later allow would not
			// undo an earlier block.
			notificationBlocklist.add("*");
			// Allow maps to removal and block maps to addition; the returned flag is the policy's
			// result for that one call.
			if(allow)
				status = policyManager.removePackagesFromNotificationBlackList(notificationBlocklist);
			else
				status = policyManager.addPackagesToNotificationBlackList(notificationBlocklist);
			if(status){
				Logger3.info(TAG, "Notifications: ",(allow==true?"Allowed":"Blocked"));
			} else {
				Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," Notifications");
			}
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing allowNotifications: ");
		}
		return status;
	}

	/**
	 * Mirrors the notification method, working on the widget blacklist with the same one-entry
	 * list.
	 */
	public boolean setWidgetsAllowed(boolean allow) {
		final ApplicationPolicy policyManager = deviceManager.getApplicationPolicy();
		boolean status = false;
		try {
			// Built per call; the "*" entry has to match between add and remove for allow to
			// reverse block.
			List<String> widgetBlocklist = new ArrayList<String>();
			widgetBlocklist.add("*");
			if(allow)
				status = policyManager.removePackagesFromWidgetBlackList(widgetBlocklist);
			else 
				status = policyManager.addPackagesToWidgetBlackList(widgetBlocklist);
			if(status){
				Logger3.info(TAG, "Widgets: ",(allow==true?"Allowed":"Blocked"));
			} else {
				Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," Widgets");
			}
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing allowWidgets: ");
		}
		return status;
	}

	/**
	 * Inverts the policy's answer: a true from isNonTrustedAppInstallBlocked means self-signed
	 * apps are not allowed.
	 */
	public boolean isSelfSignedAppsAllowed() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		// This initial true is always replaced, by the inverted answer or by false in the catch,
		// so it is never returned as is.
		boolean status = true;
		try {
			// Example: the policy reports blocked as true, so this returns false; blocked false
			// gives true.
			status = policyManager.isNonTrustedAppInstallBlocked() ? false : true;
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing isSelfSignedAppsAllowed: ");
			// A failed read is reported as not allowed, the opposite of the true default in
			// isStatusBarExpansionAllowed.
			status = false;
		}
		return status;
	}

	/**
	 * The flag is inverted before the call: allow=true asks the policy to clear the block,
	 * allow=false to set it.
	 */
	public boolean setSelfSignedAppsAllowed(boolean allow) {
		final 	RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			// Passing allow without the negation would block self-signed apps exactly when the
			// caller asked to allow them.
			status = policyManager.setNonTrustedAppInstallBlock(!allow);
			if(status){
				Logger3.info(TAG, "Self signed apps: ",(allow==true?"Allowed":"Blocked"));
			} else {
				Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," Self Signed apps");
			}
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing allowSelfSignedApps: ");
		}
		return status;
	}

	/**
	 * Needs a Context because it uses MultiUserManager rather than the stored device manager.
	 */
	public boolean isMultipleUsersSupported(Context context) {
		// getInstance is called before the try, so an exception it throws is not caught here.
		MultiUserManager multiUserManager = MultiUserManager.getInstance(context);
		boolean status =false;
		try {
			status= multiUserManager.multipleUsersSupported();
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing isMultipleUsersSupported");
		}
		return status;
	}

	/**
	 * Same Context-based lookup as above; returns false when multipleUsersAllowed throws.
	 */
	public boolean isMultipleUsersAllowed(Context context) {
		MultiUserManager multiUserManager = MultiUserManager.getInstance(context);
		boolean status =false;
		try{
			status= multiUserManager.multipleUsersAllowed();
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing isMultipleUsersallowed: ");
		}

		return status;
	}

	/**
	 * Context comes last here, after the flag; the result of allowMultipleUsers is logged and
	 * returned.
	 */
	public boolean setMultipleUsersAllowed(boolean allow, Context context) {
		MultiUserManager multiUserManager = MultiUserManager.getInstance(context);
		boolean status =false;
		try {
			status = multiUserManager.allowMultipleUsers(allow);
			if(status){
				Logger3.info(TAG,"Multiple users: ",(allow==true?"Allowed":"Blocked"));
			} else {
				Logger3.warn(TAG,"Unable to ",(allow==true?"allow":"disallow")," Multiple users");
			}
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing allowMultipleUsers: ");

		}
		return status;
	}

	/**
	 * Defaults to false on failure, the same as a disabled home key.
	 */
	public boolean isHomeKeyEnabled() {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.isHomeKeyEnabled();
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing isHomeKeyEnabled: ");
		}
		return status;
	}

	/**
	 * Forwards to setHomeKeyState. This is the only setter in the later group whose logs say
	 * Enabled/Disabled instead of Allowed/Blocked.
	 */
	public boolean setHomeKeyEnabled(boolean enable) {
		final RestrictionPolicy policyManager = deviceManager.getRestrictionPolicy();
		boolean status = false;
		try {
			status = policyManager.setHomeKeyState(enable);
			if(status){
				Logger3.info(TAG,"Home key: ",(enable==true?"Enabled":"Disabled"));
			} else {
				Logger3.warn(TAG,"Unable to ",(enable==true?"enable":"disable")," Home key");
			}
		} catch (Exception e) {
			Logger3.error(TAG,e,"Exception while executing setHomeKeyState: ");
		}
		return status;
	}
}
