/*
 * Enforces device, passcode, network, Bluetooth, browser, firewall, app and lock-screen policies
 * through the DeviceControl that controlApp.getSdkVersion() returns. Before nearly every vendor
 * call, its getName() is compared with an EnterpriseSdkVersion threshold by
 * DeviceUtils.compareVersions. Most checks read the device's current value, write the policy value
 * only when the two differ, and return a UIPolicyParam that becomes an out-of-compliance entry.
 * getParamsFromIntent walks the bundles of the registry's primary policy set and sends each named
 * bundle to the matching method, gathering non-empty result lists into a map keyed by bundle name.
 * Other methods build read-only ENABLE/DISABLE summaries, reconcile blocked and required apps with
 * the lock service, download lock-screen images, rebuild firewall rules and report storage
 * figures. Two static package lists, shared by every instance, are toggled together with
 * over-the-air upgrades.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.WifiControlInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.knox.KnoxSSOManager;
import com.zalrenex.maas360.android.control.lib.rulesengine.IFeatureService;
import com.zalrenex.maas360.android.control.receivers.Maas360DeviceAdminReceiver;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.LockServiceIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.SamsungIntentHandler;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Applies policies through the DeviceControl from getSdkVersion() when its name compares at or
 * above ENTERPRISE_SDK_VERSION_2, and otherwise defers to BasePolicyEvaluator. Most evaluate
 * methods catch and log their own exceptions and return what they have, usually null.
 */
@SuppressLint("InlinedApi")
public class SamsungPolicyHandler extends BasePolicyEvaluator{
    /**
     * Log tag given to every Logger3 call in this class. DeviceUtils.getSimpleClassName derives it
     * from the class object, so it follows the class if the class is renamed.
     */
    static final String TAG = DeviceUtils.getSimpleClassName(SamsungPolicyHandler.class);

    /**
     * Application singleton taken once per instance. Every SDK handle, the policy registry,
     * resource strings, feature flags and services are fetched through it at the moment each
     * method runs, so the methods act on whatever policy set the registry holds at that time.
     */
    private ControlApplication controlApp = ControlApplication.getInstance();


    /**
     * Static list, built once at class load from SecurityLogAgent constants and shared by every
     * instance. It is read only below KitKat: buildOtaPackageMap lists these entries so the
     * unblock sweep in scheduleRefresh leaves them alone, and setOtaPackagesEnabled disables or
     * enables them together with OTA upgrades.
     */
    private static List<String> allowedItems = new ArrayList<String>() {{
        add(SecurityLogAgent.AUDIT_LOG_EVENT_DETECT_FILE_ALTERATION);
        add(SecurityLogAgent.AUDIT_LOG_EVENT_START);
        add(SecurityLogAgent.AUDIT_LOG_EVENT_STOP);
        add(SecurityLogAgent.AUDIT_LOG_EVENT_EXTERNAL_STORAGE_STATUS);
        add(SecurityLogAgent.AUDIT_LOG_EVENT_EXTERNAL_STORAGE_MOUNT);
        add(SecurityLogAgent.AUDIT_LOG_EVENT_EXTERNAL_STORAGE_UNMOUNT);
        // Concatenating with an empty string stores this constant in its String form, so the list
        // holds only Strings whatever the constant's own type is.
        add(SecurityLogAgent.AUDIT_LOG_EVENT_EXTERNAL_STORAGE_ENCRYPTION + "");
    }};

    /**
     * Three package names that setOtaPackagesEnabled disables when the policy blocks over-the-air
     * upgrades and re-enables when it allows them, each only if DeviceUtils.isAppInstalled reports
     * it present. buildOtaPackageMap lists them on every release, so scheduleRefresh does not
     * unblock them while OTA is blocked.
     */
    private static List<String> allowedPackages = new ArrayList<String>() {{
        add("com.absolute.controlSamsung");
        add("com.absolute.controlHTC");
        add("com.absolute.controlSony");
    }};

    /**
     * Runs every device-feature check against policyParams in a fixed order and returns the
     * non-null results, in that order, as the out-of-compliance list. Each check both enforces its
     * setting on the device and decides whether to report it, so this method changes device state
     * even when the returned list is empty. Enforcement-only calls, whose results are not kept,
     * run after the list is complete, and the firewall is handed to a background runner last.
     */
    @Override
    public ArrayList<UIPolicyParam> getDeviceFeatureParams(DeviceFeaturePolicy policyParams,  Intent policyIntent) {
        // Created fresh on each call and never null. Callers such as getParamsFromIntent test
        // size() to decide whether the bundle goes into the result map at all.
        ArrayList<UIPolicyParam> policyTextList = new ArrayList<UIPolicyParam>();
        UIPolicyParam policyNfc = checkNfcParam(policyParams);
        if(policyNfc != null) {
            policyTextList.add(policyNfc);
        }

        UIPolicyParam policyMarketApps = checkUnknownSourcesParam(policyParams);
        if(policyMarketApps != null) {
            policyTextList.add(policyMarketApps);
        }
        // The methods in each pair, enforceMicrophone and evaluateMicrophone,
        // enforceEmergencyCalls and evaluateEmergencyCalls, and checkUnknownSourcesParam and
        // evaluateUnknownSources, run independently of each other, and every non-null result is
        // added, so the list can hold an entry from both members of a pair.
        UIPolicyParam policyMicrophone = enforceMicrophone(policyParams);
        if(policyMicrophone != null) {
            policyTextList.add(policyMicrophone);
        }

        UIPolicyParam policyOtaUpgrade = enforceOtaUpgrade(policyParams);
        if(policyOtaUpgrade != null) {
            policyTextList.add(policyOtaUpgrade);
        }

        UIPolicyParam policyTethering = checkUsbTetheringParam(policyParams);
        if(policyTethering != null) {
            policyTextList.add(policyTethering);
        }

        UIPolicyParam policyGPSLocation = checkGpsLocationParam(policyParams);
        if(policyGPSLocation != null) {
            policyTextList.add(policyGPSLocation);
        }

        UIPolicyParam policyWifiSettings = enforceWifiSettings(policyParams);
        if(policyWifiSettings != null) {
            policyTextList.add(policyWifiSettings);
        }

        UIPolicyParam policyEmergencyCall = enforceEmergencyCalls(policyParams);
        if(policyEmergencyCall != null) {
            policyTextList.add(policyEmergencyCall);
        }

        UIPolicyParam policyNetworkLocation = checkWirelessLocationParam(policyParams);
        if(policyNetworkLocation != null) {
            policyTextList.add(policyNetworkLocation);
        }

        UIPolicyParam policySyncSetting = enforceSyncSettings(policyParams);
        if(policySyncSetting != null) {
            policyTextList.add(policySyncSetting);
        }

        UIPolicyParam policyAutoTime = checkAutoTimeParam(policyParams);
        if(policyAutoTime != null) {
            policyTextList.add(policyAutoTime);
        }

        UIPolicyParam policySdCard = enforceSdCard(policyParams);
        if(policySdCard != null) {
            policyTextList.add(policySdCard);
        }
        UIPolicyParam policySdCardWrite = enforceSdCardWrite(policyParams);
        if(policySdCardWrite != null) {
            policyTextList.add(policySdCardWrite);
        }
        UIPolicyParam policyClipboard = enforceClipboard(policyParams);
        if(policyClipboard != null) {
            policyTextList.add(policyClipboard);
        }
        UIPolicyParam policyScreencapture = enforceScreenCapture(policyParams);
        if(policyScreencapture != null) {
            policyTextList.add(policyScreencapture);
        }

        UIPolicyParam policyGoogleCrashReport = enforceGoogleCrashReport(policyParams);
        if(policyGoogleCrashReport != null) {
            policyTextList.add(policyGoogleCrashReport);
        }

        UIPolicyParam policyFactoryReset = evaluateAndSetFactoryReset(policyParams);
        if(policyFactoryReset != null) {
            policyTextList.add(policyFactoryReset);
        }

        UIPolicyParam policyFirmwareRecovery = evaluateAndSetFirmwareRecovery(policyParams);
        if(policyFirmwareRecovery != null) {
            policyTextList.add(policyFirmwareRecovery);
        }

        // In this class evaluateAndSetDeviceState only re-applies the OTA restriction, through
        // applyOtaUpgrade(param, false), and returns null, so it adds no entry here.
        UIPolicyParam policyDeviceState = evaluateAndSetDeviceState(policyParams);
        if(policyDeviceState != null) {
            policyTextList.add(policyDeviceState);
        }

        UIPolicyParam policyBluetoothTethering = evaluateAndSetBluetoothTethering(policyParams);
        if(policyBluetoothTethering != null) {
            policyTextList.add(policyBluetoothTethering);
        }

        // This is the override further down in this class. It returns the base result only when
        // the SDK write fails or the SDK is older than 2.0; otherwise it returns null.
        UIPolicyParam policyEmergencyCalls = evaluateEmergencyCalls(policyParams);
        if(policyEmergencyCalls != null) {
            policyTextList.add(policyEmergencyCalls);
        }

        UIPolicyParam policyMicrophoneState = evaluateMicrophone(policyParams);
        if(policyMicrophoneState != null) {
            policyTextList.add(policyMicrophoneState);
        }

        UIPolicyParam policyBlacklistedSSIDs = evaluateBlacklistedSsids(policyParams);
        if(policyBlacklistedSSIDs != null) {
            policyTextList.add(policyBlacklistedSSIDs);
        }

        UIPolicyParam policyWhitelistedSSIDs = evaluateWhitelistedSsids(policyParams);
        if(policyWhitelistedSSIDs != null) {
            policyTextList.add(policyWhitelistedSSIDs);
        }

        UIPolicyParam policyWifiMinimumSecurityLevel = evaluateAndSetWifiMinSecurityLevel(policyParams);
        if(policyWifiMinimumSecurityLevel != null) {
            policyTextList.add(policyWifiMinimumSecurityLevel);
        }

        UIPolicyParam policyChangeWifiSetting = evaluateAndSetChangeWifiSettings(policyParams);
        if(policyChangeWifiSetting != null) {
            policyTextList.add(policyChangeWifiSetting);
        }

        UIPolicyParam policyAddWifiNetwork = evaluateAndSetAddWifiNetworks(policyParams);
        if(policyAddWifiNetwork != null) {
            policyTextList.add(policyAddWifiNetwork);
        }

        UIPolicyParam policyAllowSMSAndMMS = checkSmsParam(policyParams);
        if (policyAllowSMSAndMMS != null) {
            policyTextList.add(policyAllowSMSAndMMS);
        }

        UIPolicyParam policySyncDuringRoaming = evaluateAndSetSyncDuringRoaming(policyParams);
        if (policySyncDuringRoaming != null) {
            policyTextList.add(policySyncDuringRoaming);
        }
        UIPolicyParam policyvoiceRoaming = evaluateAndSetVoiceRoaming(policyParams);
        if (policyvoiceRoaming != null) {
            policyTextList.add(policyvoiceRoaming);
        }

        UIPolicyParam policySensorAiding = checkSensorAidingParam(policyParams);
        if (policySensorAiding != null) {
            policyTextList.add(policySensorAiding);
        }
        UIPolicyParam policyWifiState = getWifiStateParam(policyParams);
        if (policyWifiState != null) {
            policyTextList.add(policyWifiState);
        }

        UIPolicyParam policyMockLocations = checkMockLocationParam(policyParams);
        if (policyMockLocations != null) {
            policyTextList.add(policyMockLocations);
        }

        UIPolicyParam policyUnknownSources = evaluateUnknownSources(policyParams);
        if (policyUnknownSources != null) {
            policyTextList.add(policyUnknownSources);
        }
        UIPolicyParam policyDataBackup = checkBackupDataParam(policyParams);
        if (policyDataBackup != null) {
            policyTextList.add(policyDataBackup);
        }
        UIPolicyParam policyDataNetwork = checkDataNetworkParam(policyParams);
        if (policyDataNetwork != null) {
            policyTextList.add(policyDataNetwork);
        }
        UIPolicyParam policyDataRoaming = checkDataRoamingParam(policyParams);
        if (policyDataRoaming != null) {
            policyTextList.add(policyDataRoaming);
        }
        // Camera is the only check that receives policyIntent, and the intent is only passed on to
        // the base checkCameraParam when the SDK path cannot apply the policy.
        UIPolicyParam policyCamera = checkCameraParam(policyParams, policyIntent);
        if(policyCamera != null) {
            policyTextList.add(policyCamera);
        }

        // From here on, return values are not collected. These calls only enforce, and any
        // UIPolicyParam that evaluateUsbDebugging, evaluateUsbMediaPlayer,
        // checkBackgroundDataSyncParam or checkMobileApParam returns is dropped, so those settings
        // never reach the list built above.
        enforceUsbStorage(policyParams);
        checkBluetoothSetting(policyParams);
        evaluateAudioRecord(policyParams);
        evaluateVideoRecord(policyParams);
        evaluateSVoice(policyParams);
        applyMobileDataLimit(policyParams);
        applyVpn(policyParams);
        applyWifiDirect(policyParams);
        applyTethering(policyParams);
        applySBeam(policyParams);
        applyBackgroundProcessLimit(policyParams);
        applyBackgroundProcessCount(policyParams);
        applyAndroidBeam(policyParams);
        applyMultipleUsers(policyParams);
        evaluateUsbDebugging(policyParams);
        evaluateUsbMediaPlayer(policyParams);
        checkBackgroundDataSyncParam(policyParams);
        checkMobileApParam(policyParams);
        evaluateNetworkDateAndTime(policyParams);

        // No firewall policy is passed in. createFirewallParam does not use its argument, and
        // enforceFirewallSettings reads the firewall policy from the registry's primary state
        // itself.
        createFirewallParam(null);

        return policyTextList;
    }

    /**
     * Tightens passcodePolicy in place before handing it to the base class, so the base builds its
     * passcode entry from a policy that already demands a strong passcode while encryption is
     * still outstanding. The change applies only on SDK 2.0 or later, only when the internal
     * storage or the card differs from the encryption the policy asks for, and only when internal
     * encryption, or card encryption with a card present, is wanted. An exception is logged, and
     * the base is still called with whatever changes were already made.
     */
    @Override
    public UIPolicyParam getPasscodeParamWithDefaults(DevicePasscodePolicy passcodePolicy) {

        try{
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean deviceEncryptionNeeded = passcodePolicy.encryptDataOnDevice;
                // The current internal-storage encryption state as the SDK reports it. It is
                // compared below with what the policy wants rather than used on its own.
                boolean isDeviceEncrypted = sdkVersion.getLocation().isInternalStorageEncrypted();
                boolean sdEncryptionNeeded = false;
                // NOT_SET leaves card encryption unwanted here; only TriState2.TRUE asks for it.
                // unusedPasscodeParam treats NOT_SET differently and falls back to
                // encryptDataOnDevice.
                if (passcodePolicy.encryptSdCard != TriState2.NOT_SET) {
                    sdEncryptionNeeded = passcodePolicy.encryptSdCard == TriState2.TRUE;
                }
                boolean isSdCardEncrypted = sdkVersion.getLocation().isExternalStorageEncrypted();
                // In this class a capacity of -1 from the SDK means no external storage.
                // unusedPasscodeParam and the storage getters near the end of the file test the
                // same value.
                boolean isExternalStorageAvailable = sdkVersion.getStorage().getExternalStorageCapacity() != -1;
                // Example: encryptDataOnDevice is true and internal storage is not encrypted yet.
                // The first comparison differs, the inner test passes on deviceEncryptionNeeded,
                // and the passcode is tightened. When both storages already match the policy,
                // nothing changes, even though encryption is required.
                if (isDeviceEncrypted != deviceEncryptionNeeded || isSdCardEncrypted != sdEncryptionNeeded) {
                    // Card encryption counts here only when a card is present. With capacity -1
                    // and encryptSdCard TRUE, the outer test can still pass because the card state
                    // differs from the wish, but this inner test fails and the policy is left
                    // unchanged.
                    if (deviceEncryptionNeeded || ( isExternalStorageAvailable && sdEncryptionNeeded)) {
                        Logger3.info(TAG, "Enforcing device alpha numeric passcode");

                        Logger3.info(TAG, "Encrypt device data : " + deviceEncryptionNeeded);
                        Logger3.info(TAG, "Encrypt sd card datta : " + (isExternalStorageAvailable && sdEncryptionNeeded));
                        passcodePolicy.enforcePasscodePolicy = true;
                        // Only qualities below the platform constant PASSWORD_QUALITY_ALPHANUMERIC
                        // are raised. A policy already at alphanumeric or a stricter quality keeps
                        // both its quality and its minimum length.
                        if (passcodePolicy.passwordQuality < DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC) {
                            passcodePolicy.passwordQuality = DevicePasscodePolicy.toPasswordQuality("Alpha-numeric");
                            // The minimum length is raised to 6 only together with the quality
                            // change. Example: numeric quality with length 4 becomes alphanumeric
                            // with length 6; numeric with length 8 becomes alphanumeric and keeps
                            // 8.
                            if (passcodePolicy.minPasswordLength < 6) {
                                passcodePolicy.minPasswordLength = 6;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            Logger3.warn(TAG, e, "Error in overriding passcode policy in samsung");
        }
        // Reached on every path, including after an exception, so the base class computes the
        // final passcode entry from the possibly tightened policy.
        return super.getPasscodeParamWithDefaults(passcodePolicy);
    }

    /**
     * Returns the encryption entries for the out-of-compliance list. On SDK 2.0 or later the
     * device-admin encryption requirement is written first with the policy flag, true or false.
     * Entries are added only when encryption is wanted and internal storage is not yet encrypted.
     * Older SDKs use the base implementation. On an exception the list built so far is returned,
     * which can be empty or hold only the first entry.
     */
    @Override
    public ArrayList<UIPolicyParam> getEncryptionParams(DevicePasscodePolicy passcodePolicy){
        ArrayList<UIPolicyParam> policyParamList = new ArrayList<>();
        try{
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean deviceEncryptionNeeded = passcodePolicy.encryptDataOnDevice;
                ComponentName adminComponent = controlApp.getBroadcaster().getAdmin();
                // Written on every call, not only when it changes, so a policy that stops asking
                // for encryption also clears the requirement for the admin component from
                // getBroadcaster().getAdmin().
                sdkVersion.getLocation().setRequireDeviceEncryption(adminComponent, deviceEncryptionNeeded);
                if (!sdkVersion.getLocation().isInternalStorageEncrypted() && deviceEncryptionNeeded) {
                    UIPolicyParam param = createEncryptDeviceParam(null, deviceEncryptionNeeded);
                    Logger3.info(TAG, "Adding device encryption to OOC list");
                    policyParamList.add(param);
                    // From Lollipop on, a second entry asking for a startup PIN follows the
                    // encryption entry; earlier releases get only the encryption entry. Example:
                    // encryption wanted, storage unencrypted, API 22 gives two entries in that
                    // order.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        policyParamList.add(createSetPinParam());
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to set storage encryption." +
                        " evaluate default stoarage encryption");
                policyParamList = super.getEncryptionParams(passcodePolicy);
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }
        return policyParamList;
    }

    /**
     * Builds the entry that launches the device-encryption service. The wanted value travels as
     * the text form of val under ENCRYPT_DEVICE_VALUE, and the matching case in buildIntent turns
     * it back into a boolean with Boolean.parseBoolean. The key and the intentKey set here
     * therefore have to stay in step with buildIntent.
     */
    private UIPolicyParam createEncryptDeviceParam(UIPolicyParam uiPolicyParam, boolean val){
        UIPolicyParam encryptDevice = new UIPolicyParam();
        Resources resources = controlApp.getResources();
        encryptDevice.buttonType = ViolationType.ENCRYPT_DEVICE;
        encryptDevice.displayText = resources.getString(StringResources4.encrypt_device);
        encryptDevice.launchType = ComponentType.SERVICE;
        encryptDevice.intentKey = ComplianceAction.SAMSUNG_ENCRYPT_DEVICE;
        encryptDevice.intentExtra.put("ENCRYPT_DEVICE_VALUE", Boolean.toString(val));
        return encryptDevice;
    }

    /**
     * Builds the entry that asks the user for a new device password. launchAction holds the
     * platform's DevicePolicyManager.ACTION_SET_NEW_PASSWORD string. SET_NEW_PASSWORD is not one
     * of the cases buildIntent handles in this class, so that action falls through to the base
     * implementation.
     */
    private UIPolicyParam createSetPinParam(){

        UIPolicyParam setPinParam = new UIPolicyParam();
        Resources resources = controlApp.getResources();
        setPinParam.buttonType = ViolationType.ENCRYPT_DEVICE_SET_PIN;
        setPinParam.displayText = resources.getString(StringResources4.pin_on_device_startup);
        setPinParam.displaySummary = resources.getString(StringResources4.pin_summary_on_device_start_up);
        setPinParam.launchAction = "android.app.action.SET_NEW_PASSWORD";
        setPinParam.intentKey = ComplianceAction.SET_NEW_PASSWORD;
        return setPinParam;
    }

    /**
     * Turns internal-storage encryption on or off through getLocation(), according to b. There is
     * no SDK version check and no catch here, so an exception from the SDK reaches the caller, and
     * the log line reads the same for both values of b.
     */
    @Override
    public void setMuted(boolean b) {
        DeviceControl sdkVersion = controlApp.getSdkVersion();
        Logger3.info(TAG, "Encrypting device data");
        sdkVersion.getLocation().setInternalStorageEncryption(b);
    }

    /**
     * Handles external-storage encryption only. It returns null when there is no card, when the
     * card already matches the policy, or when the policy asks for no encryption, and returns a
     * card-encryption entry when encryption is wanted and the card is not encrypted. SDK versions
     * below 2.0 use the base implementation, and any exception yields null.
     */
    @Override
    public UIPolicyParam unusedPasscodeParam(DevicePasscodePolicy passcodePolicy){
        UIPolicyParam policyParam = null;
        try{
            boolean externalStorageEncryptionNeeded;
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                // Capacity -1 means no card, so the method stops here before touching any
                // requirement.
                boolean isExternalStorageAvailable = sdkVersion.getStorage().getExternalStorageCapacity() != -1;
                if(!isExternalStorageAvailable){
                    Logger3.debug(TAG, "No External Storage capacity found.");
                    return policyParam;
                }
                // An unset card rule inherits the device rule. Example: encryptSdCard NOT_SET with
                // encryptDataOnDevice true means the card must be encrypted; NOT_SET with
                // encryptDataOnDevice false means it need not be.
                if(passcodePolicy.encryptSdCard != TriState2.NOT_SET){
                    externalStorageEncryptionNeeded = passcodePolicy.encryptSdCard == TriState2.TRUE;
                }else{
                    externalStorageEncryptionNeeded = passcodePolicy.encryptDataOnDevice;
                }
                ComponentName adminComponent = controlApp.getBroadcaster().getAdmin();
                // Nothing is written while the card already matches. On a mismatch the requirement
                // is written first, and the entry below is then returned whenever encryption is
                // wanted, without checking any result from that write.
                if (sdkVersion.getLocation().isExternalStorageEncrypted() != externalStorageEncryptionNeeded) {

                    sdkVersion.getLocation().setRequireStorageCardEncryption(adminComponent, externalStorageEncryptionNeeded);

                    // Turning encryption off only clears the requirement and returns null; turning
                    // it on also returns the entry so the user is prompted. Example: card
                    // unencrypted and encryptSdCard TRUE gives the entry; card encrypted and
                    // encryptSdCard FALSE gives null.
                    if (externalStorageEncryptionNeeded) {
                        Logger3.info(TAG, "Samsung API failed to enable/disable encrypt external storage data, Adding to OOC list : " + externalStorageEncryptionNeeded);
                        return createEncryptSdcardParam(null, externalStorageEncryptionNeeded);
                    }
                }
            } else{
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to set external storage encryption." +
                        " evaluate default external stoarage encryption");
                policyParam = super.unusedPasscodeParam(passcodePolicy);
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }
        return policyParam;
    }



    /**
     * Same shape as createEncryptDeviceParam, but for the card. Its value is read back by the card
     * case of buildIntent under the shared ENCRYPT_DEVICE_VALUE key, so both encryption entries
     * use one extra name.
     */
    private UIPolicyParam createEncryptSdcardParam(UIPolicyParam uiPolicyParam, boolean val){
        UIPolicyParam encryptSdcard = new UIPolicyParam();
        Resources resources = controlApp.getResources();
        encryptSdcard.buttonType = ViolationType.ENCRYPT_EXTERNAL_SDCARD;
        encryptSdcard.displayText = resources.getString(StringResources4.encrypt_external_sdcard);
        encryptSdcard.launchType = ComponentType.SERVICE;
        encryptSdcard.intentKey = ComplianceAction.SAMSUNG_ENCRYPT_SDCARD;
        encryptSdcard.intentExtra.put("ENCRYPT_DEVICE_VALUE", Boolean.toString(val));
        return encryptSdcard;
    }

    /**
     * Turns external-storage encryption on or off according to b through getLocation(). There is
     * no version check and no catch, so SDK exceptions reach the caller.
     */
    @Override
    public void setDebug(boolean b) {
        DeviceControl sdkVersion = controlApp.getSdkVersion();
        Logger3.info(TAG, "Encrypting external storage data");
        sdkVersion.getLocation().setExternalStorageEncryption(b);
    }

    /**
     * Enforces USB debugging on SDK 2.0 or later and returns null there. The setter's result is
     * only logged, so a failed change is never reported as an entry. TriState.USER turns debugging
     * on so the user can decide; TRUE and FALSE are written only when the device differs. Older
     * SDKs return the base result, and exceptions are logged with null returned.
     */
    @Override
    public UIPolicyParam evaluateUsbDebugging(DeviceFeaturePolicy policyParams){
        UIPolicyParam uiPolicyParam = null;
        try{
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0){
                if(policyParams.allowUsbDebugging != TriState.USER){
                    boolean isUSBDebugEnabled = sdkVersion.getBluetooth().isUsbDebuggingEnabled();
                    boolean shouldUSBDebugEnabled = policyParams.allowUsbDebugging == TriState.TRUE;
                    if(isUSBDebugEnabled != shouldUSBDebugEnabled){
                        boolean retVal = sdkVersion.getBluetooth().setUsbDebuggingEnabled(shouldUSBDebugEnabled);
                        Logger3.debug(TAG, "Set USBMassStorage returned:" + retVal);
                    }
                } else {
                    // Under user control the setting is enabled on every call, without reading the
                    // current state first, so a restriction left by an earlier policy is lifted.
                    sdkVersion.getBluetooth().setUsbDebuggingEnabled(true);
                }
            }else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluate usb debugging.");
                uiPolicyParam = super.evaluateUsbDebugging(policyParams);
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }


        return uiPolicyParam;
    }

    /**
     * Same pattern as evaluateUsbDebugging, for the USB media player: USER enables it, TRUE or
     * FALSE is written only on a mismatch, the setter's result is only logged, and null is
     * returned on SDK 2.0 or later.
     */
    @Override
    public UIPolicyParam evaluateUsbMediaPlayer(DeviceFeaturePolicy policyParams){
       UIPolicyParam uiPolicyParam = null;
        try{
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                if (policyParams.allowUsbMediaPlayer != TriState.USER) {
                    boolean isUSBMediaPlayerEnabled = sdkVersion.getBluetooth().isUsbMediaPlayerAvailable();
                    boolean shouldUSBMediaPlayerEnabled = policyParams.allowUsbMediaPlayer == TriState.TRUE;
                    if (isUSBMediaPlayerEnabled != shouldUSBMediaPlayerEnabled) {
                        boolean retVal = sdkVersion.getBluetooth().setUsbMediaPlayerAvailable(shouldUSBMediaPlayerEnabled);
                        Logger3.debug(TAG, "Set USBMediaPlayer returned:" + retVal);
                    }
                } else {
                    sdkVersion.getBluetooth().setUsbMediaPlayerAvailable(true);
                }
            } else{
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluate usb media player.");
                uiPolicyParam = super.evaluateUsbMediaPlayer(policyParams);
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }

        return uiPolicyParam;
    }

    /**
     * Returns a camera entry only when the SDK cannot apply the policy. Devices without the
     * cameraCheck feature get null at once. On SDK 2.0 or later both TRUE and USER mean the camera
     * should be on. A mismatch is written; only a failed attempt to turn the camera off falls back
     * to the base check, which may produce an entry, while a failed attempt to turn it on is just
     * logged. Older SDKs use the base check.
     */
    @Override
    public UIPolicyParam checkCameraParam(DeviceFeaturePolicy policyParams, Intent policyIntent) {
        UIPolicyParam uiPolicyParam = null;
        try {
            boolean cameraNotSupported = !controlApp.getFeatureService().evaluateFeature("cameraCheck");

            if(cameraNotSupported){
                Logger3.info(TAG, "Camera policy is not relevant for this device");
                return uiPolicyParam;
            }
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean isCameraEnabled = sdkVersion.getBluetooth().isCameraEnabled();
                boolean shouldCameraEnabled = policyParams.allowCamera == TriState.TRUE || policyParams.allowCamera == TriState.USER;
                // The setter runs only when the device differs, because && short-circuits.
                // Example: policy FALSE, camera on, setter returns false, so shouldCameraEnabled
                // is false and the base checkCameraParam result is returned. The same case with
                // the setter returning true gives null.
                if (isCameraEnabled != shouldCameraEnabled
                        && !sdkVersion.getBluetooth().setCameraEnabled(shouldCameraEnabled)) {
                    if (!shouldCameraEnabled) {
                        Logger3.debug(TAG, "Samsung API failed to enable the camera. Evaluate using default api");
                        uiPolicyParam = super.checkCameraParam(policyParams, policyIntent);
                    } else {
                        Logger3.info(TAG, "Samsung API failed to disable the camera.");
                    }
                }
            }else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluate and lock camera.");
                uiPolicyParam = super.checkCameraParam(policyParams, policyIntent);
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }

        return uiPolicyParam;

    }

    /**
     * On SDK 2.0 or later with a TRUE or FALSE policy, the mock-location setting is written on a
     * mismatch, and then the base check always runs to decide the entry, so its result reflects
     * the device after the write. USER enables mock locations and returns null. Older SDKs use
     * only the base check.
     */
    @Override
    public UIPolicyParam checkMockLocationParam(DeviceFeaturePolicy policyParams){
        UIPolicyParam uiPolicyParam = null;
        try{
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                if(policyParams.allowMockLocations != TriState.USER){
                    boolean isMockLocationsEnabled = sdkVersion.getBluetooth().isMockLocationEnabled();
                    boolean shouldMockLocationsEnabled = policyParams.allowMockLocations == TriState.TRUE;
                    if(shouldMockLocationsEnabled != isMockLocationsEnabled){
                        Logger3.debug(TAG, "Enabling/disabling mock locations as enforced value - " + shouldMockLocationsEnabled + " is different from current value - " + isMockLocationsEnabled);
                        sdkVersion.getBluetooth().setMockLocationEnabled(shouldMockLocationsEnabled);
                    }
                    uiPolicyParam = super.checkMockLocationParam(policyParams);
                } else{
                    Logger3.debug(TAG, "Enabling mock locations field, since paramater is user controlled");
                    sdkVersion.getBluetooth().setMockLocationEnabled(true);
                }
            } else{
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetAllowMockLocations.");
                uiPolicyParam = super.checkMockLocationParam(policyParams);
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }

        return uiPolicyParam;
    }

    /**
     * Writes the backup setting on a mismatch, then always asks the base check for the entry, so a
     * failed SDK write is only logged and not turned into an entry here. USER enables backup and
     * returns null, and SDK versions below 2.0 use the base check alone.
     */
    @Override
    public UIPolicyParam checkBackupDataParam(DeviceFeaturePolicy policyParams){
        UIPolicyParam uiPolicyParam = null;
        try{
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                if(policyParams.enableDataBackup != TriState.USER){
                    boolean isDataBackupEnabled = sdkVersion.getBluetooth().isBackupAllowed();
                    boolean shouldDataBackupEnabled = policyParams.enableDataBackup == TriState.TRUE;
                    if (isDataBackupEnabled != shouldDataBackupEnabled
                            && !sdkVersion.getBluetooth().setBackupEnabled(shouldDataBackupEnabled)) {
                        Logger3.debug(TAG, "Samsung API failed to enable/disable google backup , Adding to OOC list : " + shouldDataBackupEnabled);
                    }
                    uiPolicyParam = super.checkBackupDataParam(policyParams);
                } else{
                    Logger3.debug(TAG, "setting data backup, since paramater is user controlled");
                    sdkVersion.getBluetooth().setBackupEnabled(true);
                }
            } else{
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetDataBackup.");
                uiPolicyParam = super.checkBackupDataParam(policyParams);
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }

        return uiPolicyParam;
    }

    /**
     * Returns policyParams.createBackgroundDataSyncParam when the device differs and either the
     * SDK write fails or the policy wants sync on. Example: policy TRUE, sync off, write succeeds,
     * and the entry is returned anyway because shouldBackgroundSyncEnabled is true. Policy FALSE,
     * sync on, write succeeds: null. USER enables sync and returns null.
     */
    @Override
    public UIPolicyParam checkBackgroundDataSyncParam(DeviceFeaturePolicy policyParams){
        UIPolicyParam uiPolicyParam = null;
        try{
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                if(policyParams.backgroundDataSync != TriState.USER){
                    boolean isBackgroundSyncEnabled = sdkVersion.getBluetooth().isBackgroundDataEnabled();
                    boolean shouldBackgroundSyncEnabled = policyParams.backgroundDataSync == TriState.TRUE;
                    // Order matters: the setter is called before the || test, so the device is
                    // changed even in the enable case, where the entry is produced regardless.
                    if (isBackgroundSyncEnabled != shouldBackgroundSyncEnabled
                            && (!sdkVersion.getBluetooth().setBackgroundDataEnabled(shouldBackgroundSyncEnabled) || shouldBackgroundSyncEnabled)) {
                        Logger3.debug(TAG, "Samsung API failed to enable/disable backgroung sync , Adding to OOC list : " + shouldBackgroundSyncEnabled);
                        uiPolicyParam = policyParams.createBackgroundDataSyncParam(shouldBackgroundSyncEnabled);
                    }
                } else{
                    Logger3.debug(TAG, "Enabling background sync, since paramater is user controlled");
                    sdkVersion.getBluetooth().setBackgroundDataEnabled(true);
                }
            } else{
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetBackgroundSyncPolicy.");
                uiPolicyParam = super.checkBackgroundDataSyncParam(policyParams);
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }
        return uiPolicyParam;
    }

    /**
     * Returns null without touching anything when the dataRoaming feature flag is off or airplane
     * mode is on. On SDK 2.0 or later a TRUE or FALSE policy decides whether
     * policyParams.checkDataNetwork() supplies the result; USER turns cellular data on and returns
     * null. Older SDKs use the base check.
     */
    @Override
    public UIPolicyParam checkDataNetworkParam(DeviceFeaturePolicy policyParams){
        UIPolicyParam uiPolicyParam = null;
        try{
            if(!controlApp.getFeatureService().evaluateFeature("dataRoaming"))
            {
                Logger3.info(TAG, "Data network is not relevant for this device");
            }else if (DeviceUtils.isAirplaneModeOn()) {
                Logger3.info(TAG, "Airplane mode on, so ignore Data network policy enforcement");
            }else{
                DeviceControl sdkVersion = controlApp.getSdkVersion();
                if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                    if(policyParams.enableDataNetwork != TriState.USER){
                        boolean isDataNetworkEnabled = sdkVersion.getBluetooth().isCellularDataEnabled();
                        boolean shouldDataNetworkEnabled = policyParams.enableDataNetwork == TriState.TRUE;
                        // When the device already matches, the conditional yields !true, which is
                        // false, so only the || part decides. Trace: policy TRUE and data on gives
                        // false || true, so checkDataNetwork() runs. Policy FALSE and data on
                        // calls the setter; true from it makes false || false and null, false
                        // makes checkDataNetwork() run. Policy FALSE and data off gives null.
                        if ((isDataNetworkEnabled != shouldDataNetworkEnabled ? !sdkVersion.getBluetooth().setCellularDataEnabled(shouldDataNetworkEnabled): !true)
                                || shouldDataNetworkEnabled) {
                            Logger3.debug(TAG, "Samsung API failed to enable data network. Evaluate using default api");
                            uiPolicyParam = policyParams.checkDataNetwork();
                        }
                    }else {
                        Logger3.debug(TAG, "enabling data network, since paramater is user controlled");
                        sdkVersion.getBluetooth().setCellularDataEnabled(true);
                    }
                } else{
                    Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetDataNetwork.");
                    uiPolicyParam = super.checkDataNetworkParam(policyParams);
                }
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }
        return uiPolicyParam;
    }

    /**
     * Data roaming, with the same early exits as checkDataNetworkParam plus a second feature flag
     * tested after dataRoaming: when that flag evaluates true the policy is skipped with null.
     * There is no USER branch; USER counts as wanting roaming data on. The roaming state is read
     * and written through getWifi(), and older SDKs use the base check.
     */
    @Override
    public UIPolicyParam checkDataRoamingParam(DeviceFeaturePolicy policyParams){

        UIPolicyParam uiPolicyParam = null;
        try{
            IFeatureService featureService = controlApp.getFeatureService();
            if (!featureService.evaluateFeature("dataRoaming")) {
                Logger3.info(TAG, "Data roaming feature not relevant for the device");
            }else if (featureService.evaluateFeature("verizonFeatureCheck")) {
                Logger3.info(TAG, "Network Carrier not supported for Data Roaming policy");
            } else if (DeviceUtils.isAirplaneModeOn()) {
                Logger3.info(TAG, "Airplane mode on, so ignore data roaming policy param");
            } else {
                DeviceControl sdkVersion = controlApp.getSdkVersion();
                if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                    boolean isDataRoamingEnabled = sdkVersion.getWifi().isRoamingDataEnabled2();
                    boolean shouldDataRoamingEnabled = policyParams.enableDataRoaming == TriState.TRUE || policyParams.enableDataRoaming == TriState.USER;
                    // Here the matching case yields !false, which is true. Trace: policy FALSE and
                    // roaming off gives true, so policyParams.checkDataRoaming() runs. Policy
                    // FALSE and roaming on calls the setter; true from it makes false || false and
                    // null, false makes it run. With policy TRUE or USER it runs on every path.
                    if ((isDataRoamingEnabled != shouldDataRoamingEnabled ? !sdkVersion.getWifi().setRoamingData2(shouldDataRoamingEnabled) : !false)
                            || shouldDataRoamingEnabled) {
                        Logger3.debug(TAG, "Samsung API failed to enable/disable cellular data usage during roaming , Adding to OOC list : " + shouldDataRoamingEnabled);
                        uiPolicyParam = policyParams.checkDataRoaming();
                    }
                }else{
                    Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetDataRoaming.");
                    uiPolicyParam = super.checkDataRoamingParam(policyParams);
                }
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }
        return uiPolicyParam;
    }

    /**
     * Mobile hotspot enforcement. The three preconditions sit outside the try, so an exception
     * from the feature service or the SIM check reaches the caller; each failing precondition
     * returns null. Inside, TRUE or FALSE is compared with isWifiTetheringEnabled() and an entry
     * is built as in checkBackgroundDataSyncParam, titled with the required state. USER enables
     * tethering and returns null.
     */
    @Override
    public UIPolicyParam checkMobileApParam(DeviceFeaturePolicy policyParams){
        UIPolicyParam uiPolicyParam = null;
        if(!controlApp.getFeatureService().evaluateFeature("dataRoaming")){
            Logger3.info(TAG, "Data network is not relevant for this device");
            return uiPolicyParam;
        }
        else if (DeviceUtils.isAirplaneModeOn()) {
            Logger3.info(TAG, "Airplane mode on so mobile ap enforcement is not required");
            return uiPolicyParam;
        }
        else if (!DeviceUtils.hasSimCard()) {
            Logger3.info(TAG, "Telephony feature check failed. Ignoring Mobile AP setting");
            return uiPolicyParam;
        } else{
            try{
                DeviceControl sdkVersion = controlApp.getSdkVersion();
                if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                    if(policyParams.enableMobileAp != TriState.USER){
                        boolean isMobileApEnabled = sdkVersion.getBluetooth().isWifiTetheringEnabled();
                        // The title starts as the disabled text and switches only for TRUE, so a
                        // FALSE policy gets the disabled wording in its entry.
                        String title = controlApp.getString(StringResources4.disabled_mobile_ap);
                        boolean shouldMobileApEnabled = policyParams.enableMobileAp == TriState.TRUE;
                        if (shouldMobileApEnabled) {
                            title = controlApp.getString(StringResources4.enabled_mobile_ap);
                        }
                        // Example: policy TRUE, hotspot off, write succeeds: the entry is still
                        // built, because the enable case always reports. Policy FALSE, hotspot on,
                        // write fails: entry with the disabled title. Policy FALSE, hotspot on,
                        // write succeeds: null.
                        if (isMobileApEnabled != shouldMobileApEnabled
                                && (!sdkVersion.getBluetooth().setWifiTetheringEnabled(shouldMobileApEnabled) || shouldMobileApEnabled)) {
                            Logger3.debug(TAG, "Samsung API failed to enable/disable wifi tethering , Adding to OOC list : " + shouldMobileApEnabled);
                            uiPolicyParam = policyParams.createTetheringParam(shouldMobileApEnabled, title);
                        }
                    } else{
                        Logger3.debug(TAG, "enable tethering, since paramater is user controlled");
                        sdkVersion.getBluetooth().setWifiTetheringEnabled(true);
                    }
                }else{
                    Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetMobileAP.");
                    uiPolicyParam = super.checkMobileApParam(policyParams);
                }
            } catch (Exception e){
                Logger3.warn(TAG, e);
            }
        }
        return uiPolicyParam;
    }

	private static List<String> primaryEntries = new ArrayList<String>();

	private static List<String> secondaryEntries = new ArrayList<String>();
	
	/**
	 * Installation from unknown sources. On SDK 2.0 or later with a TRUE or FALSE policy, the
	 * current value is read from system settings, disabling is postponed while an app-catalog
	 * session is active, and a mismatch is written through the SDK. createUnknownSourcesParam
	 * supplies the entry when that write fails or the policy allows the setting. USER allows it
	 * and returns null; older SDKs use the base check.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public UIPolicyParam checkUnknownSourcesParam(DeviceFeaturePolicy uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			DeviceControl sdkVersion = controlApp.getSdkVersion();
			if (DeviceUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
				if (uiParams.allowUnknownSources != TriState.USER) {
					int value;		
					boolean enableUnknownSources = false;
					// INSTALL_NON_MARKET_APPS is read from Settings.Global on API 17 through 19
					// inclusive and from Settings.Secure on every other release. getInt without a
					// default throws SettingNotFoundException when the value is absent, which
					// lands in the outer catch and yields null.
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
					
					// A stored value of 1 means unknown sources are on; any other value counts as
					// off.
					enableUnknownSources = value == 1;

					// True for any policy value other than TRUE. USER was handled by the branch
					// above, so this marks a request to disable.
					boolean disableUnknownSourcesFlag = (uiParams.allowUnknownSources != TriState.TRUE);
					
					if (disableUnknownSourcesFlag) {
						String sessionState = controlApp.getAccountService()
								.getSettings().getString(
										"AppCatalogSessionStatus");
						
						// While the stored AppCatalogSessionStatus is SESSION_STARTED or
						// SESSION_PAUSED, a disable request is not applied and null is returned,
						// leaving unknown sources as they are for the running session.
						if (sessionState != null && !sessionState.equals("") 
								&& (sessionState.equals("SESSION_STARTED") || sessionState.equals("SESSION_PAUSED"))) {
							
									Logger3.debug(TAG,"application catalog session is started, ignoring disable unknown sources");
									return uiPolicyParams;
						}
					}

					// Trace: policy TRUE, setting off: the setter is called and the entry returned
					// whatever it answers, because the allow case always reports. Policy FALSE,
					// setting on: the setter is called and the entry returned only if it answers
					// false. No mismatch: null.
					if (enableUnknownSources != (uiParams.allowUnknownSources == TriState.TRUE)) {
						if (!sdkVersion
								.getBluetooth()
								.setNonMarketAppsAllowed(
										uiParams.allowUnknownSources == TriState.TRUE)
								|| (uiParams.allowUnknownSources == TriState.TRUE)) {

							Logger3.debug(
									TAG,
									new String[] {
											"Samsung API failed to enable/disable installation of non-Google-Play applications , Adding to OOC list : "
													+ (uiParams.allowUnknownSources == TriState.TRUE) });
							uiPolicyParams = uiParams
									.createUnknownSourcesParam(uiParams.allowUnknownSources == TriState.TRUE);
						}
					}
				} else {
					Logger3.debug(TAG,"enabling allow non market apps, since paramater is user controlled");
					sdkVersion.getBluetooth().setNonMarketAppsAllowed(true);
				}
			} else {
				Logger3.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetNonMarketApps.");
				uiPolicyParams = super.checkUnknownSourcesParam(uiParams);
			}
		} catch (Exception ex) {
			Logger3.warn(TAG, ex);
		}

		return uiPolicyParams;
	}

	/**
	 * NFC. On SDK 2.0 or later a TRUE or FALSE policy is written only on a mismatch, and
	 * policyParams.checkNfc() supplies the result only when that write fails. USER enables NFC and
	 * returns null. Older SDKs use the base check, and exceptions give null.
	 */
	@Override
	public UIPolicyParam checkNfcParam(DeviceFeaturePolicy uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			DeviceControl sdkVersion = controlApp.getSdkVersion();
			if (DeviceUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
				if (uiParams.enableNfc != TriState.USER) {
					boolean nfcEnabled = sdkVersion.getBluetooth()
							.isNfcEnabled();

					if (nfcEnabled != (uiParams.enableNfc == TriState.TRUE)) {
						if (!sdkVersion.getBluetooth().setNfcEnabled(
								(uiParams.enableNfc == TriState.TRUE))) {
							Logger3.debug(
									TAG,
									new String[] {
											"Samsung API failed to enable/disable NFC , Adding to OOC list : "
													+ (uiParams.enableNfc == TriState.TRUE) });
							uiPolicyParams = uiParams.checkNfc();
						}
					}
				} else {
					Logger3.debug(TAG,"enabling NFC, since paramater is user controlled");
					sdkVersion.getBluetooth().setNfcEnabled(true);
				}
			} else {
				Logger3.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetNfc.");
				uiPolicyParams = super.checkNfcParam(uiParams);
			}
		} catch (Exception ex) {
			Logger3.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	/**
	 * USB tethering, skipped with null while airplane mode is on. tetheringFlag is true when the
	 * policy does not require tethering, so !tetheringFlag is the wanted state. A mismatch is
	 * written, and createTetheringParam is returned when the write fails or tethering is wanted.
	 * Example: policy FALSE, tethering on, write succeeds: null. Policy TRUE, tethering off: entry
	 * with the enabled text whatever the write returns.
	 */
	@Override
	public UIPolicyParam checkUsbTetheringParam(DeviceFeaturePolicy uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			if (DeviceUtils.isAirplaneModeOn()) {
				Logger3.info(TAG,"Airplane mode on so thethering param is not valid");
			} else {
				DeviceControl sdkVersion = controlApp.getSdkVersion();
				if (DeviceUtils.compareVersions(sdkVersion.getName(),
						EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
					if (uiParams.enableTethering != TriState.USER) {
						boolean usbTethering = sdkVersion.getBluetooth()
								.isUsbTetheringEnabled();

						String tetheringDisplayText = controlApp
								.getString(StringRes.disabled_usb_tethering);
						if ((uiParams.enableTethering == TriState.TRUE)) {
							tetheringDisplayText = controlApp
									.getString(StringRes.enabled_usb_tethering);
						}
						boolean tetheringFlag = (uiParams.enableTethering != TriState.TRUE);
						if (usbTethering != !tetheringFlag) {

							if (!sdkVersion.getBluetooth()
									.setUsbTetheringEnabled(!tetheringFlag)
									|| !tetheringFlag) {
								Logger3.debug(
										TAG,
										new String[] {
												"Samsung API failed to enable/disable usb tethering , Adding to OOC list : "
														+ !tetheringFlag });
								uiPolicyParams = uiParams.createTetheringParam(
										!tetheringFlag, tetheringDisplayText);
							}
						}
					} else {
						Logger3.debug(TAG,"enabling USB tethering, since paramater is user controlled");
						sdkVersion.getBluetooth().setUsbTetheringEnabled(true);
					}
				} else {
					Logger3.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetThethering.");
					uiPolicyParams = super.checkUsbTetheringParam(uiParams);
				}
			}
		} catch (Exception ex) {
			Logger3.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	/**
	 * GPS location. Nothing is evaluated while any pending action has type 3, so this check does
	 * not change location settings while that action is pending. Otherwise the gpsProviderCheck
	 * flag must be on and the second flag tested must be off. This check needs SDK 3.0; TRUE or
	 * FALSE is written on a mismatch and only a failed write is reported. USER leaves GPS
	 * untouched and returns null, unlike most checks here, which enable the setting.
	 */
	@Override
	public UIPolicyParam checkGpsLocationParam(DeviceFeaturePolicy uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			List<Action> actionList = controlApp.getAccountService().getActionStore()
					.getPendingActions();
			boolean cannotReset = false;
			// A null pending-action list is treated as no pending actions, and the scan stops at
			// the first match.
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
				Logger3.debug(TAG,"Cannot evaluate GPS location policy, since locate device action is running");
			} else {
				IFeatureService featureService = controlApp.getFeatureService();
				boolean isGPSLocationSettingEnabled = featureService
						.evaluateFeature("gpsProviderCheck");
				if (isGPSLocationSettingEnabled) {
					boolean kindleFeatureNotSupported = featureService
							.evaluateFeature("kindleFireCheck");
					if (!kindleFeatureNotSupported) {
						DeviceControl sdkVersion = controlApp.getSdkVersion();
						// This check needs SDK 3.0 or later, while most others need 2.0; below
						// that the base check decides.
						if (DeviceUtils
								.compareVersions(
										sdkVersion.getName(),
										EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
							// USER leaves GPS as it is and returns null. TRUE or FALSE is written
							// on a mismatch, and createGpsLocationParam reports only a failed
							// write.
							if (uiParams.useGpsForLocationDetection != TriState.USER) {
								boolean locationEnable = sdkVersion
										.getBluetooth().isGpsEnabled();
								if (locationEnable != (uiParams.useGpsForLocationDetection == TriState.TRUE)) {
									if (!sdkVersion
											.getBluetooth()
											.setGpsEnabled(
													(uiParams.useGpsForLocationDetection == TriState.TRUE))) {
										Logger3.debug(
												TAG,
												new String[] {
														"Samsung API failed to enable/disable gps , Adding to OOC list : "
																+ (uiParams.useGpsForLocationDetection == TriState.TRUE) });
										uiPolicyParams = uiParams
												.createGpsLocationParam(uiParams.useGpsForLocationDetection == TriState.TRUE);
									}
								}
							}
						} else {
							Logger3.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetUseGpsForLocation.");
							uiPolicyParams = super.checkGpsLocationParam(uiParams);
						}
					} else {
						Logger3.info(TAG,"GPS for Location setting not valid for the device");
					}
				} else {
					Logger3.debug(TAG,"GPS for Location setting not valid for the device");
				}
			}
		} catch (Exception ex) {
			Logger3.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	/**
	 * Network location provider. When the networkLocationProviderCheck flag is off, the method
	 * returns null. On SDK 2.0 or later a TRUE or FALSE policy sets the provider named network on
	 * a mismatch and then always asks the base check for the entry. USER enables the provider and
	 * returns null.
	 */
	@Override
	public UIPolicyParam checkWirelessLocationParam(DeviceFeaturePolicy uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			IFeatureService featureService = controlApp.getFeatureService();
			boolean isGPSLocationSettingEnabled = featureService
					.evaluateFeature("networkLocationProviderCheck");
			if (isGPSLocationSettingEnabled) {
				DeviceControl sdkVersion = controlApp.getSdkVersion();
				if (DeviceUtils.compareVersions(sdkVersion.getName(),
						EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
					if (uiParams.useWirelessNetworksForLocationDetection != TriState.USER) {
						boolean networkLocationProviderEnable = sdkVersion
								.getBluetooth().isLocationProviderEnabled(
										"network");
						if (networkLocationProviderEnable != (uiParams.useWirelessNetworksForLocationDetection == TriState.TRUE)) {
							sdkVersion
									.getBluetooth()
									.setLocationProviderEnabled(
											"network",
											(uiParams.useWirelessNetworksForLocationDetection == TriState.TRUE));
						}
						uiPolicyParams = super.checkWirelessLocationParam(uiParams);
					} else {
						Logger3.debug(TAG,"enabling Use Wireless Networks For Location, since paramater is user controlled");
						sdkVersion
								.getBluetooth()
								.setLocationProviderEnabled(
										"network", true);
					}
				} else {
					Logger3.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetUseWirelessNetworksForLocation.");
					uiPolicyParams = super.checkWirelessLocationParam(uiParams);
				}
			} else {
				Logger3.debug(TAG,"Use network for Location setting not valid for the device");
			}
		} catch (Exception ex) {
			Logger3.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	/**
	 * Automatic network time, evaluated only on devices with a SIM; others return null. On SDK 2.0
	 * or later a TRUE or FALSE policy is written on a mismatch, and createAutoTimeParam receives 1
	 * for TRUE or 0 for FALSE when the write fails. USER changes nothing and returns null.
	 */
	@Override
	public UIPolicyParam checkAutoTimeParam(DeviceFeaturePolicy uiParams) {

		UIPolicyParam uiPolicyParams = null;
		try {
			if (!DeviceUtils.hasSimCard()) {
				Logger3.info(TAG,"Telephony feature not relevant for the device");
			} else {
				DeviceControl sdkVersion = controlApp.getSdkVersion();
				if (DeviceUtils.compareVersions(sdkVersion.getName(),
						EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
					if (uiParams.useNetworkDateAndTime != TriState.USER) {
						boolean autoTimeZone = sdkVersion.getBluetooth()
								.isAutomaticTimeEnabled();

						if (autoTimeZone != (uiParams.useNetworkDateAndTime == TriState.TRUE)) {
							if (!sdkVersion
									.getBluetooth()
									.setAutomaticTimeEnabled(
											(uiParams.useNetworkDateAndTime == TriState.TRUE))) {
								Logger3.debug(
										TAG,
										new String[] {
												"Samsung API failed to enable/disable auto time zone option , Adding to OOC list : "
														+ (uiParams.useNetworkDateAndTime == TriState.TRUE) });
								uiPolicyParams = uiParams
										.createAutoTimeParam(uiParams.useNetworkDateAndTime == TriState.TRUE ? 1
												: 0);
							}
						}
					}
				} else {
					Logger3.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetSystemAutoTime.");
					uiPolicyParams = super.checkAutoTimeParam(uiParams);
				}
			}
		} catch (Exception ex) {
			Logger3.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	/**
	 * Bluetooth, enforced without returning anything. The method does nothing when the
	 * bluetoothCheck flag is off. On SDK 2.0 or later a TRUE or FALSE policy is written only on a
	 * mismatch; USER allows Bluetooth. Older SDKs use the base method, and exceptions are logged.
	 */
	@Override
	public void checkBluetoothSetting(DeviceFeaturePolicy uiParams) {
		try {
			IFeatureService featureService = controlApp.getFeatureService();
			boolean checkBluetoothFeature = featureService.evaluateFeature("bluetoothCheck");
			if (!checkBluetoothFeature) {
				Logger3.info(TAG,"Bluetooth feature is not relevant for this device");
			} else {
				DeviceControl sdkVersion = controlApp.getSdkVersion();
				if (DeviceUtils.compareVersions(sdkVersion.getName(),
						EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
					if (uiParams.enableBluetooth != TriState.USER) {
						boolean bluetooth = sdkVersion.getBluetooth()
								.isBluetoothEnabled();
						// Trace of the test below. Policy TRUE: the || enableBluetooth part makes
						// it true on every path, so checkBluetooth() runs. Policy FALSE, device
						// on, setBluetoothAllowed(false) returns false: it runs too. Policy FALSE
						// and device already off: the setter is not called and nothing runs. The
						// value from checkBluetooth() is discarded.
						boolean enableBluetooth = (uiParams.enableBluetooth == TriState.TRUE);
						// enabling is always handed on to the default api as well
						if ((bluetooth != enableBluetooth
								&& !sdkVersion.getBluetooth().setBluetoothAllowed(enableBluetooth))
								|| enableBluetooth) {
							Logger3.debug(
									TAG,
									new String[] {
											"Samsung API failed to enable bluetooth. Evaluate using default api : "
													+ enableBluetooth });
							uiParams.checkBluetooth();
						}
					} else {
						Logger3.debug(TAG,"enabling bluetooth, since paramater is user controlled");
						sdkVersion.getBluetooth().setBluetoothAllowed(true);
					}
				} else {
					Logger3.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetBluetooth.");
					super.checkBluetoothSetting(uiParams);
				}
			}
		} catch (Exception ex) {
			Logger3.warn(TAG, ex);
		}
	}

	/**
	 * Delegates to enforceBrowserSettings, which reads the browser policy from the registry's
	 * primary state, and returns null, so this override adds no out-of-compliance entry for
	 * browser settings.
	 */
	@Override
	public UIPolicyParam createBrowserParam(BrowserConfig browserPolicy) {
		enforceBrowserSettings();
		return null;
	}
	
	/**
	 * Writes the browser settings of the current policy through the SDK restrictions object.
	 * Nothing happens on SDKs below 2.0 or when the policy or its settings are missing. Each of
	 * the five switches is written only when it differs from the device, and from SDK 4.0.1 on the
	 * HTTP proxy is set or cleared as well. Exceptions are logged and swallowed.
	 */
	@Override
	public void enforceBrowserSettings() {
		try {
			DeviceControl sdkVersion = controlApp.getSdkVersion();
			if (DeviceUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
				Logger3.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0,"
								+ "which is not found on this device.");
			} else {
				BrowserConfig browserPolicy = controlApp
						.getDeviceRegistry()
						.getPrimaryState()
						.getBrowserPolicy();
				// A missing browser policy or settings object is only logged; the device keeps
				// whatever browser restrictions it has.
				if (browserPolicy == null) {
					Logger3.debug(TAG,"Browser Policy is empty/null.");
				} else {
					BrowserSettings browserConfig = browserPolicy.settings;
					if (browserConfig == null) {
						Logger3.debug(TAG,"Browser Config in the policy is empty/null.");
					} else {
						DevicePolicyHelper restrictions = sdkVersion
								.getRestrictions();
						if (DeviceUtils
								.compareVersions(
										sdkVersion.getName(),
										EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
							// Each switch is compared with the device before writing, so only
							// settings that actually differ are sent to the SDK.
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
						if (DeviceUtils
								.compareVersions(
										sdkVersion.getName(),
										EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4_0_1.version) >= 0) {
							if (browserConfig.enableHttpProxy) {
								// The proxy is compared as one joined address:port string.
								// Example: address proxyhost with port 3128 gives proxyhost:3128,
								// which is written only when DeviceUtils.equalsNullSafe finds it
								// different from getProxyString().
								String proxyString = (browserConfig.proxyAddress
										+ ":" + browserConfig.proxyPort);
								if (!DeviceUtils.equalsNullSafe(proxyString,
										restrictions.getProxyString())) {
									restrictions.setProxy(proxyString);
								}
							} else {
								// With the proxy switched off in the policy, clearProxy runs on
								// every call, not only when a proxy is present.
								restrictions.clearProxy();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger3.warn(TAG, "Error while enforcing browser Settings.");
			Logger3.warn(TAG, ex);
		}
	}

	/**
	 * Forwards to the container policy's onKioskActivated; nothing else happens here.
	 */
	@Override
	public void submitRequest() {
		controlApp.getContainerPolicy().onKioskActivated();
	}
	
	/**
	 * Reconciles the app block list with the device and drives the lock service. It gathers every
	 * package that must stay blocked into disallowedApps, blocks them through the SDK policy
	 * manager, unblocks every other package the SDK reports as disabled, and then starts, updates
	 * or stops LockServiceIntentHandler with a lockMode bitmask. There is no try, so exceptions
	 * reach the caller. Nothing runs while isEsdkVersionSeven() is true.
	 */
	@Override
	public void scheduleRefresh() {
		if (controlApp.isEsdkVersionSeven()) {
			Logger3.debug(TAG,"Cannot evaluate lock service since remove mdm control enforced");
		} else {
			DevicePolicies devicePolicies = controlApp.getDeviceRegistry()
					.getPrimaryState();
			if (devicePolicies != null) {
				StringListHolder policyEngine = controlApp.getPolicyEngine();
				RestrictedAppPolicy appPolicy = devicePolicies.getAppPolicy();
				ApplicationPolicyHelper policyManager = controlApp.getSdkVersion().getPolicyManager();
				// blockedNativeApp and blockHelpApp record that an SDK block failed, and lockMode
				// gathers one bit per reason: 1 for a blocked-app entry, 8 for an
				// out-of-compliance app entry, 2 for a pending catalog app, 4 when inventory is
				// enabled. Example: one blocked app that cannot be blocked, plus inventory, gives
				// 1 | 4 = 5.
				boolean blockedNativeApp = false;
				int lockMode = 0;
				Map<String, String> disallowedApps = new HashMap<String, String>();
				if (appPolicy != null && appPolicy.hasBlockedApps()
						&& controlApp.getDeviceRegistry().getPrimaryState() != null) {
					Map<String, String> blockedApps = controlApp
							.getDeviceRegistry().getPrimaryState()
							.getAppPolicy().getBlockedApps();
					List<String> excuseApps = policyEngine.getExcusedApps();
					if (blockedApps != null && !blockedApps.isEmpty()) {
						// Excused packages are unblocked first; a package in both the blocked map
						// and the excuse list ends up unblocked, and a failed unblock is only
						// logged.
						if (excuseApps != null && excuseApps.size() > 0) {
							Logger3.debug(TAG,"Enabling apps in the excuse list");
							for (String excuseApp : excuseApps) {
								if (!policyManager
										.unblockApp(excuseApp)) {
									Logger3.debug(TAG,
											new String[] {
													"Failed enabling native app : ",
													excuseApp });
								}
							}
						}
						Set<String> nativeAppList = blockedApps.keySet();
						// Every blocked package, excused ones included, goes into disallowedApps,
						// so the unblock sweep near the end skips them; excused ones are skipped
						// only by the blocking loop.
						disallowedApps.putAll(blockedApps);
						for (String key : nativeAppList) {
							Logger3.debug(TAG,
									new String[] { "Native Package Name to be blocked ",
											key });
							if (excuseApps != null && excuseApps.contains(key)) {
								Logger3.info(
										TAG,
										new String[] {
												"Not blocking appId " + key
														+ " since it is included in the excuse app list."});
							} else if (!policyManager.blockApp(key)) {
								// Only a failed block sets the flag and bit 1. When the SDK blocks
								// the package, neither changes.
								blockedNativeApp = true;
								lockMode = lockMode | 1;
							}
						}
					}
				}

				// Mandatory packages of the current policy are protected on each run:
				// disableUninstall is applied on SDK 2.1 or later, and every package is also
				// passed to disableApp on any version. requiredApps starts empty and may become
				// null from getMandatoryPackages.
				List<String> requiredApps = new ArrayList<String>();
				if (appPolicy != null
						&& controlApp.getDeviceRegistry().getPrimaryState() != null) {
					requiredApps = controlApp.getDeviceRegistry()
							.getPrimaryState().getAppPolicy()
							.getMandatoryPackages();
					if (requiredApps != null && !requiredApps.isEmpty()) {
						for (String requiredApp : requiredApps) {
							Logger3.debug(TAG,
									new String[] {
											"Required app - Uninstallation need to be disabled ",
											requiredApp });
							if (DeviceUtils.compareVersions(controlApp
									.getSdkVersion().getName(),
									EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1.version) >= 0) {
								policyManager
										.disableUninstall(requiredApp);
							}
							policyManager.disableApp(requiredApp);
						}
					}
				}
				// Packages that were mandatory in the previous (secondary) policy but are missing
				// from the current list get uninstall enabled again; a null current list releases
				// all of them. Example: old list [a, b], current list [b] releases a only. The
				// secondary state's app policy must be non-null.
				if (appPolicy != null
						&& controlApp.getDeviceRegistry().getSecondaryState() != null) {
					List<String> requiredAppsOld = controlApp.getDeviceRegistry()
							.getSecondaryState().getAppPolicy()
							.getMandatoryPackages();
					if (requiredAppsOld != null && !requiredAppsOld.isEmpty()) {
						for (String requiredApp : requiredAppsOld) {
							if (requiredApps != null
									&& !requiredApps.contains(requiredApp)) {
								Logger3.debug(TAG,
											"OldPolicies Required app - Uninstallation need to be enabled "
													+ requiredApp);
								policyManager.enableUninstall(requiredApp);
							}
							if (requiredApps == null) {
								Logger3.debug(TAG,
										"OldPolicies Required app - Uninstallation need to be enabled "
										+ requiredApp);
								policyManager.enableUninstall(requiredApp);
							}
						}
					}
				}
				// Out-of-compliance app entries are blocked too. Their display text becomes the
				// value in disallowedApps, and a failed block sets blockedNativeApp and bit 8. The
				// first loop records every key before the second loop blocks them.
				if (appPolicy != null && appPolicy.hasBlockedAppParams()
						&& controlApp.getDeviceRegistry().getPrimaryState() != null) {
					Map<String, UIPolicyParam> nativeAppParams = controlApp
							.getDeviceRegistry().getPrimaryState()
							.getAppPolicy().getBlockedAppParams();
					if (nativeAppParams != null && !nativeAppParams.isEmpty()) {
						Set<String> packageName = nativeAppParams.keySet();
						for (String key : packageName) {
							String displayText = nativeAppParams.get(key).displayText;
							disallowedApps.put(key, displayText);
						}
						for (String key : packageName) {
							Logger3.debug(TAG,
									new String[] { "OOC Package Name to be blocked ",
											key });
							if (!policyManager.blockApp(key)) {
								blockedNativeApp = true;
								lockMode = lockMode | 8;
							}
						}
					}
				}
				// While the policy blocks OTA upgrades, the related packages join disallowedApps
				// with empty values, which keeps the sweep below from unblocking what
				// setOtaPackagesEnabled disabled.
				Map<String, String> otaAppMap = buildOtaPackageMap();
				if (otaAppMap != null && !otaAppMap.isEmpty()) {
					disallowedApps.putAll(otaAppMap);
				}
				boolean blockHelpApp = false;
				// compliance status 0: out of compliance
				if (controlApp.getAccountService().getSettings().getInt("ComplianceStatus") == 0) {
					// While the device is out of compliance, every pending catalog app is added to
					// disallowedApps and blocked; a failed block sets blockHelpApp and bit 2.
					// getPendingApps must return a list of AppInfo, as the cast and iterator
					// assume.
					List<AppInfo> pendingAction = (List<AppInfo>) AppCatalogRouter.getInstance()
							.getPendingApps();
					Iterator<AppInfo> iterator = pendingAction.iterator();
					while (iterator.hasNext()) {
						AppInfo appInfo = iterator.next();
						disallowedApps.put(appInfo.getPackageName2(), "");
						Logger3.debug(TAG,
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
				// Inventory mode sets bit 4 and asks for the lock service without blocking
				// anything through the SDK.
				if (AppCatalogRouter.getInstance().isInventoryEnabled()) {
					blockAppStore = true;
					lockMode = lockMode | 4;
				}
				ArrayList<String> disabledApps = policyManager
						.getDisabledApps();
				// When the migration status reads 5, the packages from getUnblockedApps are
				// removed from the list that getDisabledApps returned, so the sweep below does not
				// unblock them.
				if (SamsungMigration.getMigrationStatus() == 5) {
					List<String> blockList = SamsungMigration.getUnblockedApps();
					if (blockList != null && blockList.size() > 0) {
						for (String packageName : blockList) {
							Logger3.info(TAG,"Removing App ", packageName,
									" from disabled list");
							disabledApps.remove(packageName);
						}
					}
				}
				// Sweep: every package the SDK reports as disabled is unblocked unless
				// disallowedApps holds it. The else branch covers an empty map, where every
				// disabled package is unblocked. A failed unblock is only logged. Example:
				// disabled [x, y] with disallowed {x} unblocks y only.
				if (disallowedApps != null && !disallowedApps.isEmpty()) {
					for (String disabledPackage : disabledApps) {
						if (!disallowedApps.containsKey(disabledPackage)) {
							Logger3.debug(TAG,new String[] {
									"Enabling the package: ", disabledPackage });
							if (!policyManager
									.unblockApp(disabledPackage)) {
								Logger3.debug(TAG,
										new String[] { "Enabling of package failed: ",
												disabledPackage });
							}
						}
					}
				} else {
					for (String disabledPackage : disabledApps) {
						Logger3.debug(TAG,
								new String[] { "Enabling the package: ",
										disabledPackage });
						if (!policyManager.unblockApp(disabledPackage)) {
							Logger3.debug(TAG,new String[] {
									"Enabling of package failed: ",
									disabledPackage });
						}
					}
				}
				// With no failed block and inventory off, a running lock service is stopped;
				// otherwise it is started with START_LOCK_SERVICE, or sent UPDATE_APP_LIST when
				// already running. Every intent carries lockMode as LOCK_TYPE, and because each
				// bit is set only together with a flag, the stop intent carries 0.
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
						IntentLauncher.startServiceSafely(controlApp,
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
						IntentLauncher.startServiceSafely(controlApp,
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
						IntentLauncher.startServiceSafely(controlApp,
								startIntent);

					}
				}
			}
		}
	}

	/**
	 * SD card access. There is no USER case: only TRUE allows the card, and anything else
	 * disallows it. On SDK 2.0 or later a mismatch is written, and a failed write falls back to
	 * the base enforceSdCard for the entry. Older SDKs use the base method. Example: policy USER
	 * with the card enabled writes false.
	 */
	@Override
	public UIPolicyParam enforceSdCard(DeviceFeaturePolicy uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			DeviceControl sdkVersion = controlApp.getSdkVersion();
			if (DeviceUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
				boolean sdcardEnabled = sdkVersion.getBluetooth()
						.isSdCardEnabled();

				if (sdcardEnabled != (uiParams.allowSdCard == TriState.TRUE)) {
					if (!sdkVersion.getBluetooth().setSdCardEnabled((uiParams.allowSdCard == TriState.TRUE))) {
						Logger3.debug(TAG,
								"Samsung API failed to enable sd card. Evaluate using default api "
										+ (uiParams.allowSdCard == TriState.TRUE));
						uiPolicyParams = super.enforceSdCard(uiParams);
					}
				}
			} else {
				Logger3.debug(TAG,
						"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetSdCard.");
				uiPolicyParams = super.enforceSdCard(uiParams);
			}
		} catch (Exception ex) {
			Logger3.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	/**
	 * Write access to the card, needing SDK 3.0. When getStorage().getCapacity() is 0 or less,
	 * nothing is done and null returned. Otherwise only TRUE allows writing, a mismatch is
	 * written, and a failed write returns the base result.
	 */
	@Override
	public UIPolicyParam enforceSdCardWrite(DeviceFeaturePolicy uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			DeviceControl sdkVersion = controlApp.getSdkVersion();
			if (DeviceUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
				long sdCardSize = sdkVersion.getStorage().getCapacity();
				// A card-less device cannot violate this rule, so it is skipped rather than
				// reported.
				if (sdCardSize > 0) {
					boolean sdWriteEnabled = sdkVersion.getBluetooth()
							.isSdCardWriteAllowed();

					if (sdWriteEnabled != (uiParams.allowSdCardWrite == TriState.TRUE)) {
						if (!sdkVersion.getBluetooth()
								.setSdCardWriteAllowed((uiParams.allowSdCardWrite == TriState.TRUE))) {
							Logger3.debug(
									TAG,
									"Samsung API failed to enable/disable writing to the SD card. Evaluate using default api : "
											+ (uiParams.allowSdCardWrite == TriState.TRUE));
							uiPolicyParams = super.enforceSdCardWrite(uiParams);
						}
					}
				}
			} else {
				Logger3.debug(TAG,"Samsung Device SDK version needs to be atleast of 3.0 to evaluateAndSetSdCardWrite.");
				uiPolicyParams = super.enforceSdCardWrite(uiParams);
			}
		} catch (Exception ex) {
			Logger3.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	/**
	 * Clipboard: only TRUE allows it. A mismatch is written, and a failed write returns the base
	 * enforceClipboard result; SDKs below 2.0 use the base method directly.
	 */
	@Override
	public UIPolicyParam enforceClipboard(DeviceFeaturePolicy uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			DeviceControl sdkVersion = controlApp.getSdkVersion();
			if (DeviceUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
				boolean clipboardEnabled = sdkVersion.getBluetooth()
						.isClipboardAllowed();

				if (clipboardEnabled != (uiParams.allowClipboard == TriState.TRUE)) {
					if (!sdkVersion.getBluetooth().setClipboardEnabled(
							(uiParams.allowClipboard == TriState.TRUE))) {
						Logger3.debug(
								TAG,
								"Samsung API failed to enable/disable access to the clipboard. Evaluate using default api : "
										+ (uiParams.allowClipboard == TriState.TRUE));
						uiPolicyParams = super.enforceClipboard(uiParams);
					}
				}
			} else {
				Logger3.debug(TAG,
						"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetClipboard.");
				uiPolicyParams = super.enforceClipboard(uiParams);
			}
		} catch (Exception ex) {
			Logger3.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	/**
	 * Screen capture, with the same rule: only TRUE allows it, a mismatch is written, and the base
	 * result is used only when the write fails or the SDK is older than 2.0.
	 */
	@Override
	public UIPolicyParam enforceScreenCapture(DeviceFeaturePolicy uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			DeviceControl sdkVersion = controlApp.getSdkVersion();
			if (DeviceUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
				boolean screenCaptureEnabled = sdkVersion.getBluetooth()
						.isScreenCaptureEnabled();

				if (screenCaptureEnabled != (uiParams.allowScreenCapture == TriState.TRUE)) {
					if (!sdkVersion.getBluetooth()
							.setScreenCaptureEnabled((uiParams.allowScreenCapture == TriState.TRUE))) {
						Logger3.debug(TAG, new String[] {
								"Samsung API failed to enable/disable screen capture. Evaluate using default api : "
										+ (uiParams.allowScreenCapture == TriState.TRUE) });
						uiPolicyParams = super.enforceScreenCapture(uiParams);
					}
				}
			} else {
				Logger3.debug(TAG,"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetScreenCapture.");
				uiPolicyParams = super.enforceScreenCapture(uiParams);
			}
		} catch (Exception ex) {
			Logger3.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

	/**
	 * Crash-report sending, needing SDK 3.0. It uses the same write-on-mismatch and
	 * fall-back-on-failure pattern as the checks above, with only TRUE allowing it.
	 */
	@Override
	public UIPolicyParam enforceGoogleCrashReport(DeviceFeaturePolicy uiParams) {
		UIPolicyParam uiPolicyParams = null;
		try {
			DeviceControl sdkVersion = controlApp.getSdkVersion();
			if (DeviceUtils.compareVersions(sdkVersion.getName(),
					EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
				boolean googleCrashReportEnabled = sdkVersion.getBluetooth()
						.isGoogleCrashReportAllowed();

				if (googleCrashReportEnabled != (uiParams.allowGoogleCrashReport == TriState.TRUE)) {
					if (!sdkVersion.getBluetooth()
							.setGoogleCrashReportAllowed((uiParams.allowGoogleCrashReport == TriState.TRUE))) {
						Logger3.debug(
								TAG,
								"Samsung API failed to enable/disable sending a crash report to Google. Evaluate using default api : "
										+ (uiParams.allowGoogleCrashReport == TriState.TRUE));
						uiPolicyParams = super.enforceGoogleCrashReport(uiParams);
					}
				}
			} else {
				Logger3.debug(TAG,"Samsung Device SDK version needs to be atleast of 3.0 to evaluateAndSetGoogleCrashReport.");
				uiPolicyParams = super.enforceGoogleCrashReport(uiParams);
			}
		} catch (Exception ex) {
			Logger3.warn(TAG, ex);
		}
		return uiPolicyParams;
	}

    private static List<String> presetValues = new PresetValuesList();

    private static List<String> additionalPresetValues = new AdditionalPresetValuesList();

    /**
     * On SDK 4.0 or later the lock-screen overlay settings are reset through
     * LockscreenOverlayHelper; earlier SDKs only log. There is no try, so an exception reaches the
     * caller.
     */
    @Override
    public void prepareView() {
        /*
         * Remove lockscreen settings
         */
        if (DeviceUtils.compareVersions(controlApp.getSdkVersion().getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
            Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 4.0 to remove lockscreen settings.");
        } else {
            LockscreenOverlayHelper.resetLockscreenSettings();
        }
    }

    /**
     * Method to change factory reset settings on device.
     *
     * @param param DeviceFeaturePolicy object.
     * @return uiPolicyParam from the default api when the Samsung api is not used, else null.
     */
    @Override
    public UIPolicyParam evaluateAndSetFactoryReset(DeviceFeaturePolicy param) {
        UIPolicyParam uiPolicyParam = null;

        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentFactoryResetPolicy = sdk.getBluetooth().isFactoryResetAllowed();
                // This is a reference comparison with TriState.TRUE. Any other state, including
                // null, becomes false, so factory reset is disallowed.
                boolean factoryResetPolicy = (param.allowFactoryReset == TriState.TRUE) ? true : false;
                if (currentFactoryResetPolicy != factoryResetPolicy) {
                    // The base method is consulted only when the SDK rejects the change; when the
                    // write succeeds, or the device already matches, null is returned.
                    if (!sdk.getBluetooth().setFactoryResetAllowed(factoryResetPolicy)) {
                        Logger3.debug(TAG, "Samsung API failed to enable/disable user from performing a factory reset. Evaluate using default api : " + factoryResetPolicy);
                        uiPolicyParam = super.evaluateAndSetFactoryReset(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetFactoryReset.");
                uiPolicyParam = super.evaluateAndSetFactoryReset(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    /**
     * Firmware recovery, needing SDK 5.0. allowFirmwareRecovery is a plain boolean, so there is no
     * USER case. It is written on a mismatch, and the base result is used only when that write
     * fails or the SDK is older.
     */
    @Override
    public UIPolicyParam evaluateAndSetFirmwareRecovery(DeviceFeaturePolicy param) {
        UIPolicyParam uiPolicyParam = null;

        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_0.version) >= 0) {
                boolean currentFirmwareRecoveryPolicy = sdk.getBluetooth().isFirmwareRecoveryAllowed();
                boolean firmwareRecoveryPolicy = param.allowFirmwareRecovery;
                if (currentFirmwareRecoveryPolicy != firmwareRecoveryPolicy) {
                    if (!sdk.getBluetooth().setFirmwareRecoveryAllowed(firmwareRecoveryPolicy)) {
                        Logger3.info(TAG, "Samsung API failed to enable/disable firmware recovery. Evaluate using default api : " + firmwareRecoveryPolicy);
                        uiPolicyParam = super.evaluateAndSetFirmwareRecovery(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 5.0 to evaluateAndSetFirmwareRecovery.");
                uiPolicyParam = super.evaluateAndSetFirmwareRecovery(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    /**
     * Passes false for isRevert, so the OTA restriction and its related packages change only when
     * the device differs from the policy. Returns null, leaving no entry.
     */
    @Override
    public UIPolicyParam evaluateAndSetDeviceState(DeviceFeaturePolicy param) {
        applyOtaUpgrade(param, false);
        return null;
    }

    /**
     * Method to uninstall applications marked for uninstallation.
     *
     * @param param AppRestrictionPolicy object containing policy restrictions for app uninstallation.
     * @return List containing the policy params left after the successful uninstalls are removed.
     */
    @Override
    public ArrayList<UIPolicyParam> getAppPolicyParams(RestrictedAppPolicy param) {
        // Tries to uninstall each actionable entry that has a name and is of type UNINSTALL, and
        // drops the entry when the SDK reports success. A CopyOnWriteArrayList lets remove() run
        // inside the for-each loop, because the loop walks a snapshot. getActionablePolicyParams
        // must not return null, since that constructor throws NullPointerException, which nothing
        // here catches. Example: [uninstall a, uninstall b, other] where a succeeds gives
        // [uninstall b, other].
        ApplicationPolicyHelper pHelper = controlApp.getSdkVersion().getPolicyManager();
        ArrayList<UIPolicyParam> policyParams = param.getActionablePolicyParams();
        CopyOnWriteArrayList<UIPolicyParam> list = new CopyOnWriteArrayList<>(policyParams);
        if (null != list && !list.isEmpty()) {
            for (UIPolicyParam installedAppPolicyParam : list) {
                if (null != installedAppPolicyParam.name
                        && installedAppPolicyParam.buttonType == ViolationType.UNINSTALL
                        && pHelper.uninstallApplication(installedAppPolicyParam.name)) {
                    Logger3.info(TAG, installedAppPolicyParam.name, " successfully uninstalled");
                    list.remove(installedAppPolicyParam);
                }
            }
        }

        return new ArrayList<>(list);
    }

    /**
     * Bluetooth discoverability through the getDeviceAdmin() controller. It is written on a
     * mismatch, and the base result is used only when the write fails or the SDK is below 2.0. The
     * Bluetooth methods that follow share this shape.
     */
    @Override
    public UIPolicyParam createDiscoverableParam(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentDeviveDiscoverableState = sdk.getDeviceAdmin().isDiscoverable();
                boolean deviveDiscoverableState = param.allowDeviceDiscoverable;
                if (currentDeviveDiscoverableState != deviveDiscoverableState) {
                    if (!sdk.getDeviceAdmin().setDiscoverable(deviveDiscoverableState)) {
                        Logger3.debug(TAG, "Samsung API failed to enable/disable Bluetooth discoverable mode. Evaluate using default api : " + deviveDiscoverableState);
                        uiPolicyParam = super.createDiscoverableParam(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetDiscoverableState.");
                uiPolicyParam = super.createDiscoverableParam(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    /**
     * Same shape for Bluetooth pairing, driven by the plain boolean allowPairingState.
     */
    @Override
    public UIPolicyParam createPairingParam(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentPairingPolicy = sdk.getDeviceAdmin().isPairingAllowed();
                boolean pairingPolicy = param.allowPairingState;
                if (currentPairingPolicy != pairingPolicy) {
                    if (!sdk.getDeviceAdmin().setPairingAllowed(pairingPolicy)) {
                        Logger3.debug(TAG, "Samsung API failed to enable/disable bluetooth pairing with other bluetooth devices. Evaluate using default api : " + pairingPolicy);
                        uiPolicyParam = super.createPairingParam(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetPairingState.");
                uiPolicyParam = super.createPairingParam(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam createHspParam(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                // Profile identifier 1 is used for both the read and the write. setProfileEnabled
                // takes the flag first and the identifier second, the reverse of what a reader
                // might expect from isProfileEnabled.
                boolean currentProfileStateHsp = sdk.getDeviceAdmin().isProfileEnabled(1);
                boolean profileStateHsp = param.allowProfileStateHsp;
                if (currentProfileStateHsp != profileStateHsp) {
                    if (!sdk.getDeviceAdmin().setProfileEnabled(profileStateHsp, 1)) {
                        Logger3.debug(TAG, "Samsung API failed to enable/disable HSP blueetoh profile profile. Evaluate using default api : " + profileStateHsp);
                        uiPolicyParam = super.createHspParam(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetProfileStateHSP.");
                uiPolicyParam = super.createHspParam(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam createHfpParam(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                // Identifier 2 is used for this profile, in both the read and the write.
                boolean currentProfileStateHfp = sdk.getDeviceAdmin().isProfileEnabled(2);
                boolean profileStateHfp = param.allowProfileStateHfp;
                if (currentProfileStateHfp != profileStateHfp) {
                    if (!sdk.getDeviceAdmin().setProfileEnabled(profileStateHfp, 2)) {
                        Logger3.debug(TAG, "Samsung API failed to enable/disable HFP blueetoh profile profile. Evaluate using default api : " + profileStateHfp);
                        uiPolicyParam = super.createHfpParam(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetProfileStateHFP.");
                uiPolicyParam = super.createHfpParam(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam createA2dpParam(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                // Identifier 8 is used for this profile; the read and the write must use the same
                // value.
                boolean currentProfileStateA2dp = sdk.getDeviceAdmin().isProfileEnabled(8);
                boolean profileStateA2dp = param.allowProfileStateA2dp;
                if (currentProfileStateA2dp != profileStateA2dp) {
                    if (!sdk.getDeviceAdmin().setProfileEnabled(profileStateA2dp, 8)) {
                        Logger3.debug(TAG, "Samsung API failed to enable/disable A2DP blueetoh profile profile. Evaluate using default api : " + profileStateA2dp);
                        uiPolicyParam = super.createA2dpParam(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetProfileStateA2DP.");
                uiPolicyParam = super.createA2dpParam(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    /**
     * Outgoing calls over Bluetooth, from the plain boolean allowOutgoingCalls, with the same
     * write-on-mismatch and fall-back-on-failure shape.
     */
    @Override
    public UIPolicyParam createOutgoingCallsParam(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentOutgoingCallsPolicy = sdk.getDeviceAdmin().isOutgoingCallsAllowed();
                boolean outgoingCallsPolicy = param.allowOutgoingCalls;
                if (currentOutgoingCallsPolicy != outgoingCallsPolicy) {
                    if (!sdk.getDeviceAdmin().setOutgoingCallsAllowed(outgoingCallsPolicy)) {
                        Logger3.debug(TAG, "Samsung API failed to allow/disallow outgoing calls via a Bluetooth headset. Evaluate using default api : " + outgoingCallsPolicy);
                        uiPolicyParam = super.createOutgoingCallsParam(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetOutGoingCalls.");

                uiPolicyParam = super.createOutgoingCallsParam(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    /**
     * Bluetooth data transfer from allowBluetoothDataTransfer, with the same shape: write on
     * mismatch, base result only on failure or an older SDK.
     */
    @Override
    public UIPolicyParam createDataTransferParam(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentDataTransferPolicy = sdk.getDeviceAdmin().isDataTransferAllowed();
                boolean dataTransferPolicy = param.allowBluetoothDataTransfer;
                if (currentDataTransferPolicy != dataTransferPolicy) {
                    if (!sdk.getDeviceAdmin().setDataTransferAllowed(dataTransferPolicy)) {
                        Logger3.debug(TAG, "Samsung API failed to allow/disallow data transfer via Bluetooth. Evaluate using default api : " + dataTransferPolicy);
                        uiPolicyParam = super.createDataTransferParam(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetBluetoothDataTransfer.");
                uiPolicyParam = super.createDataTransferParam(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    /**
     * Applies lock-screen customisation from the current policy on SDK 4.0 or later. It stops
     * early after a selective wipe, or when the policies or the lock-screen policy are missing. It
     * makes sure the image directory exists, then applies the logo or the overlay images according
     * to the overlay type, followed by the emergency phone icon and the wallpaper. Each of these
     * passes its download to LockScreenPolicy.downloadImage with a main-looper handler.
     */
    @Override
    public void reconnect() {
        if (ControlApplication.getInstance().isSelectiveWiped()) {
            Logger3.info(TAG, "Cannot enforce lockscreen settings since selective wipe enforced");
            return;
        }

        DevicePolicies devicePolicies = controlApp.getDeviceRegistry().getPrimaryState();
        if (devicePolicies == null) {
            Logger3.info(TAG, "Got null for device policies.");
            return;
        }

        LockScreenPolicy lockscreenPolicy = devicePolicies.getLockscreenPolicy();
        if (lockscreenPolicy == null) {
            Logger3.info(TAG, "Got null lockscreen policy from device policies.");
            return;
        }

        if (DeviceUtils.compareVersions(controlApp.getSdkVersion().getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
            Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 4.0 to enforce lockscreen settings.");
        } else {
            Logger3.info(TAG, "About to enforce lockscreen settings.");

            // create the lockscreen images directory
            if (new File(LockScreenPolicy.lockscreenDir).mkdir()) {
                // Logged only when mkdir created the directory. File.mkdir returns false for an
                // existing directory as well as on failure, and the method carries on in both
                // cases.
                Logger3.info(TAG, "Lockscreen images directory successfully created.");
            }

            String overlayStyle = lockscreenPolicy.getOverlay().type;
            try {
                // The type is matched ignoring case. Any type other than enterprise or overlay
                // applies neither, but the emergency icon and wallpaper below are still applied,
                // and an exception from any step skips the steps after it.
                if ("enterprise".equalsIgnoreCase(overlayStyle)) {
                    setEnterpriseLogo(lockscreenPolicy);
                } else if ("overlay".equalsIgnoreCase(overlayStyle)) {
                    setOverlayImages(lockscreenPolicy);
                }

                setEmergencyPhoneIcon(lockscreenPolicy);
                setLockscreenWallpaper(lockscreenPolicy);
            } catch (Exception e) {
                Logger3.warn(TAG, e, "Error while configuring lock screen settings");
            }
        }
    }

    /**
     * Downloads the emergency phone icon, named by the last path segment of its URL, passing the
     * CRC, key and a main-looper EmergencyPhoneIconHandler to downloadImage. An empty or null URL
     * is only logged. Example: .../img/sos.png gives sos.png; a URL with no slash gives
     * lastIndexOf -1, so the whole URL becomes the name.
     */
    public void setEmergencyPhoneIcon(LockScreenPolicy lockScreenPolicy) {
        EmergencyPhoneConfig emergencyPhoneConfig = lockScreenPolicy.getEmergencyPhone();
        String emergencyIconUrl = emergencyPhoneConfig.iconPath;

        Logger3.debug(TAG, "Emergency phone icon url - ", emergencyIconUrl);

        if (TextUtils.isEmpty(emergencyIconUrl)) {
            Logger3.warn(TAG, "Emergency phone icon url is invalid. Url - ", emergencyIconUrl);
            return;
        }

        String emergencyIconName = emergencyIconUrl.substring(emergencyIconUrl.lastIndexOf('/') + 1);
        Logger3.info(TAG, "Emergency phone icon name - ", emergencyIconName);

        EmergencyPhoneIconHandler emergencyPhoneIconHandler = new EmergencyPhoneIconHandler(this, Looper.getMainLooper(), emergencyPhoneConfig, lockScreenPolicy);

        // Download emergency phone icon
        lockScreenPolicy.downloadImage(
                emergencyIconUrl,
                emergencyIconName,
                emergencyPhoneConfig.iconEncCrc,
                emergencyPhoneConfig.iconKey,
                emergencyPhoneIconHandler);
    }

    /**
     * Downloads the enterprise logo by the same naming rule. An empty URL instead sets extra to an
     * empty string and applies the enterprise details and transparency at once, so removing the
     * logo takes effect without any download.
     */
    public void setEnterpriseLogo(LockScreenPolicy lockScreenPolicy) {
        EnterpriseDetails enterpriseDetails = lockScreenPolicy.getEnterpriseDetails();
        String enterpriseLogoUrl = enterpriseDetails.logoUrl;

        Logger3.debug(TAG, "Enterprise logo url - ", enterpriseLogoUrl);

        if (TextUtils.isEmpty(enterpriseLogoUrl)) {
            Logger3.info(TAG, "Enterprise logo url is invalid. Setting logo path to empty.");
            enterpriseDetails.extra = "";
            LockscreenOverlayHelper.applyEnterpriseDetails(lockScreenPolicy);
            applyLockscreenLogo(lockScreenPolicy);
            return;
        }

        String enterpriseLogoName = enterpriseLogoUrl.substring(enterpriseLogoUrl.lastIndexOf('/') + 1);
        Logger3.info(TAG, "Enterprise logo name - ", enterpriseLogoName);

        EnterpriseLogoHandler enterpriseLogoHandler =
                new EnterpriseLogoHandler(this, Looper.getMainLooper(), enterpriseDetails, lockScreenPolicy);

        lockScreenPolicy.downloadImage(
                enterpriseLogoUrl,
                enterpriseLogoName,
                enterpriseDetails.logoCrc,
                enterpriseDetails.logoKey,
                enterpriseLogoHandler);
    }

    /**
     * Downloads the lock-screen wallpaper by the same naming rule; an empty URL leaves the current
     * wallpaper and only logs.
     */
    public void setLockscreenWallpaper(LockScreenPolicy lockScreenPolicy) {
        WallpaperConfig wallpaper = lockScreenPolicy.getWallpaper();
        String wallpaperUrl = wallpaper.url;

        Logger3.debug(TAG, "Wallpaper url - ", wallpaperUrl);

        if (TextUtils.isEmpty(wallpaperUrl)) {
            Logger3.warn(TAG, "Lockscreen wallpaper url is invalid. Not setting wallpaper.");
            return;
        }

        String wallpaperName = wallpaperUrl.substring(wallpaperUrl.lastIndexOf('/') + 1);
        Logger3.info(TAG, "Wallpaper name - ", wallpaperName);

        WallpaperHandler wallpaperHandler = new WallpaperHandler(this, Looper.getMainLooper(), wallpaper, lockScreenPolicy);

        lockScreenPolicy.downloadImage(
                wallpaperUrl,
                wallpaperName,
                wallpaper.crc,
                wallpaper.key,
                wallpaperHandler);
    }

    /**
     * Downloads each overlay image once per distinct URL. Images are copied into an array in
     * key-set order, and OverlayImagesHandler receives that same array, so the slots filled during
     * the loop are what the handler later reads. extra records each image's target path under
     * lockscreenDir.
     */
    public void setOverlayImages(LockScreenPolicy lockScreenPolicy) {
        Map<String, OverlayImage> overlayImages = lockScreenPolicy.getOverlayImages();
        Set<String> keys = overlayImages.keySet();
        OverlayImage[] images = new OverlayImage[overlayImages.size()];

        /**
         * In some cases, we may have overlay images with duplicate URLs.
         * We should not download same image twice. Keep track of the images
         * already downloaded by adding the URL in the set. Don't download if
         * already added.
         */
        Set<String> alreadyInitiatedImages = new HashSet<>();

        OverlayImagesHandler overlayImagesHandler = new OverlayImagesHandler(this, Looper.getMainLooper(), images, lockScreenPolicy);

        int imagesCount = 0;
        for (String key : keys) {
            images[imagesCount] = overlayImages.get(key);
            String overlayImageUrl = images[imagesCount].url;

            if (!TextUtils.isEmpty(overlayImageUrl)) {
                String overlayImageName = overlayImageUrl.substring(overlayImageUrl.lastIndexOf('/') + 1);

                // derive the path where the image will be saved.
                images[imagesCount].extra = new File(LockScreenPolicy.lockscreenDir, overlayImageName).getPath();

                // Set.add returns false for a URL already seen, so a second image sharing a URL is
                // not downloaded; a message with what set to 1 goes to the handler in place of
                // that download. Example: three images, two sharing a URL, give two downloads and
                // one what = 1 message, and all three slots get extra set.
                if (alreadyInitiatedImages.add(overlayImageUrl)) {
                    lockScreenPolicy.downloadImage(
                            overlayImageUrl,
                            overlayImageName,
                            images[imagesCount].crc,
                            images[imagesCount].key,
                            overlayImagesHandler);
                } else {
                    Logger3.info(TAG, "Duplicate overlay image url - ", overlayImageUrl);
                    Message msg = overlayImagesHandler.obtainMessage();
                    msg.what = 1;
                    overlayImagesHandler.sendMessage(msg);
                }

                Logger3.debug(TAG, "Overlay image counter:- " + imagesCount + " path:- " + images[imagesCount].extra);
            } else {
                // An empty URL leaves the slot holding the image without a path and sends nothing
                // to the handler. The counter still advances, so each slot stays aligned with its
                // key.
                Logger3.error(TAG, "Invalid overlay image url.");
            }

            imagesCount++;
        }
    }

    /**
     * Applies transparency only; setEnterpriseLogo uses it when there is no logo to download.
     */
    public void applyLockscreenLogo(LockScreenPolicy lockScreenPolicy) {
        LockscreenOverlayHelper.applyTransparency(lockScreenPolicy);
    }

    /**
     * Method to change bluetooth tethering setting on devices
     * capable of SDK v2.0 onwards.
     *
     * @param param DeviceFeaturePolicy object
     */
    @Override
    public UIPolicyParam evaluateAndSetBluetoothTethering(DeviceFeaturePolicy param) {
        // Reads and writes through getDeviceAdmin(). allowBluetoothTethering is a plain boolean,
        // and a failed write or an SDK below 2.0 hands the check to the base class; otherwise
        // null.
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentBluetoothTethering = sdk.getDeviceAdmin().isBluetoothTethering();
                boolean bluetoothTethering = param.allowBluetoothTethering;
                if (currentBluetoothTethering != bluetoothTethering) {
                    if (!sdk.getDeviceAdmin().setBluetoothTethering(bluetoothTethering)) {
                        Logger3.debug(TAG, "Samsung API failed to enable/disable Bluetooth tethering. Evaluate using default api : " + bluetoothTethering);
                        uiPolicyParam = super.evaluateAndSetBluetoothTethering(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetBluetoothTethering.");
                uiPolicyParam = super.evaluateAndSetBluetoothTethering(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }
        return uiPolicyParam;
    }

    /**
     * Desktop connection over Bluetooth, from allowDesktopConnectivityState, with the same
     * write-on-mismatch, fall-back-on-failure shape as the Bluetooth methods above.
     */
    @Override
    public UIPolicyParam createDesktopConnectivityParam(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentDesktopConnectionState = sdk.getDeviceAdmin().isDesktopConnectivityAllowed();
                boolean desktopConnectionState = param.allowDesktopConnectivityState;
                if (currentDesktopConnectionState != desktopConnectionState) {
                    if (!sdk.getDeviceAdmin().setDesktopConnectivityAllowed(desktopConnectionState)) {
                        Logger3.debug(TAG, "Samsung API failed to enable/disable desktop connection via Bluetooth. Evaluate using default api : " + desktopConnectionState);
                        uiPolicyParam = super.createDesktopConnectivityParam(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetDesktopConnectivityState.");
                uiPolicyParam = super.createDesktopConnectivityParam(param);
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }

        return uiPolicyParam;
    }

    /**
     * Voice calls while roaming, needing SDK 3.0 and handled through getWifi(). Only TRUE allows
     * them, and a failed write returns the base result.
     */
    @Override
    public UIPolicyParam evaluateAndSetVoiceRoaming(DeviceFeaturePolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                boolean currentVoiceRoamingPolicy = sdk.getWifi().isRoamingVoiceCallsEnabled2();
                boolean voiceRoamingPolicy = (param.allowVoiceRoaming == TriState.TRUE) ? true : false;
                if (currentVoiceRoamingPolicy != voiceRoamingPolicy) {
                    if (!sdk.getWifi().setRoamingVoiceCalls2(voiceRoamingPolicy)) {
                        Logger3.debug(TAG, "Samsung API failed to allow/disallow voice calls during device roaming. Evaluate using default api : " + voiceRoamingPolicy);
                        uiPolicyParam = super.evaluateAndSetVoiceRoaming(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 3.0 to evaluateAndSetVoiceRoaming.");
                uiPolicyParam = super.evaluateAndSetVoiceRoaming(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    /**
     * Sync during roaming needs SDK 2.0 and, like voice roaming, treats every value but TRUE as
     * disallowed.
     */
    @Override
    public UIPolicyParam evaluateAndSetSyncDuringRoaming(DeviceFeaturePolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentSyncDuringRoamingPolicy = sdk.getWifi().isRoamingSyncEnabled2();
                boolean syncDuringRoaming = (param.allowSyncDuringRoaming == TriState.TRUE) ? true : false;
                if (currentSyncDuringRoamingPolicy != syncDuringRoaming) {
                    if (!sdk.getWifi().setRoamingSync2(syncDuringRoaming)) {
                        Logger3.debug(TAG, "Samsung API failed to allow/disallow application sync during roaming. Evaluate using default api : " + syncDuringRoaming);
                        uiPolicyParam = super.evaluateAndSetSyncDuringRoaming(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetSyncDuringRoaming.");

                uiPolicyParam = super.evaluateAndSetSyncDuringRoaming(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    /**
     * SMS and MMS permissions on SDK 3.0 or later. parseSmsPolicy turns the policy text into a bit
     * set, and each direction is switched independently; the paired calls show bit 1 for outgoing
     * SMS, 2 for incoming SMS, 4 for outgoing MMS and 8 for incoming MMS. A direction is written
     * only when it differs. Null is returned on this path; below 3.0 the base check decides.
     */
    @Override
    public UIPolicyParam checkSmsParam(DeviceFeaturePolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                int allowedSmsAndMms = param.parseSmsPolicy(param.allowSmsAndMms);

                boolean currentSendSmsPolicy = sdk.getWifi().isOutgoingSmsAllowed2();
                boolean currentReceiveSmsPolicy = sdk.getWifi().isIncomingSmsAllowed2();
                boolean currentSendMmsPolicy = sdk.getWifi().isOutgoingMmsAllowed2();
                boolean currentReceiveMmsPolicy = sdk.getWifi().isIncomingMmsAllowed2();

                // Example: a parsed value of 3 (1 | 2) allows sending and receiving SMS and blocks
                // both MMS directions, and each direction already in the wanted state is left
                // untouched.
                if (!currentSendSmsPolicy && BitUtils.hasFlag(allowedSmsAndMms, 1)) {
                    sdk.getWifi().allowOutgoingSms2(true);
                } else if (currentSendSmsPolicy && !BitUtils.hasFlag(allowedSmsAndMms, 1)) {
                    sdk.getWifi().allowOutgoingSms2(false);
                }

                if (!currentReceiveSmsPolicy && BitUtils.hasFlag(allowedSmsAndMms, 2)) {
                    sdk.getWifi().allowIncomingSms2(true);
                } else if (currentReceiveSmsPolicy && !BitUtils.hasFlag(allowedSmsAndMms, 2)) {
                    sdk.getWifi().allowIncomingSms2(false);
                }

                if (!currentSendMmsPolicy && BitUtils.hasFlag(allowedSmsAndMms, 4)) {
                    sdk.getWifi().allowOutgoingMms2(true);
                } else if (currentSendMmsPolicy && !BitUtils.hasFlag(allowedSmsAndMms, 4)) {
                    sdk.getWifi().allowOutgoingMms2(false);
                }

                if (!currentReceiveMmsPolicy && BitUtils.hasFlag(allowedSmsAndMms, 8)) {
                    sdk.getWifi().allowIncomingMms2(true);
                } else if (currentReceiveMmsPolicy && !BitUtils.hasFlag(allowedSmsAndMms, 8)) {
                    sdk.getWifi().allowIncomingMms2(false);
                }

            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 3.0 to evaluateAndSetAllowSMSAndMMS.");

                uiPolicyParam = super.checkSmsParam(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }


        return uiPolicyParam;
    }

    /**
     * Controls whether the user may add Wi-Fi networks, on SDK 2.0 or later. restoreState calls
     * this to undo saveState, which allows user profiles unconditionally. A failed write returns
     * the base result.
     */
    @Override
    public UIPolicyParam evaluateAndSetAddWifiNetworks(DeviceFeaturePolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentAddWifiNetworksPolicy = sdk.getNetwork().getAllowUserProfiles2();
                // Only TriState.TRUE allows adding networks, unless the rule below forces it
                // on.
                boolean addWifiNetworksPolicy = (param.allowAddWifiNetworks == TriState.TRUE) ? true : false;

                // getPrimaryState() is used without a null check; a null state throws, and the
                // catch below returns null. A null wifiProfiles keeps the policy value.
                WifiProfiles wifiProfiles = controlApp.getDeviceRegistry().getPrimaryState().getWifiProfilePolicy();
                // adding networks stays allowed while the wifi profile policy has no profiles
                if (wifiProfiles != null && wifiProfiles.getProfiles().isEmpty()) {
                    addWifiNetworksPolicy = true;
                }

                // Example: policy FALSE while the profile policy lists no profiles: adding is
                // forced to allowed and written if the device currently disallows it.
                if (currentAddWifiNetworksPolicy != addWifiNetworksPolicy) {
                    if (!sdk.getNetwork().setAllowUserProfiles2(addWifiNetworksPolicy)) {
                        Logger3.debug(TAG, "Samsung API failed to allow/deny the user to add Wi-Fi networks on the device. Evaluate using default api : " + addWifiNetworksPolicy);
                        uiPolicyParam = super.evaluateAndSetAddWifiNetworks(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetAddWifiNetworks.");

                uiPolicyParam = super.evaluateAndSetAddWifiNetworks(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    /**
     * Whether the user may change the settings of enterprise Wi-Fi profiles. Only TRUE allows it,
     * and a failed write returns the base result.
     */
    @Override
    public UIPolicyParam evaluateAndSetChangeWifiSettings(DeviceFeaturePolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentModifyWifiSettingsPolicy = sdk.getNetwork().getAllowUserPolicyChanges2();
                boolean modifyWifiSettingsPolicy = (param.allowChangeWifiSettings == TriState.TRUE) ? true : false;
                if (currentModifyWifiSettingsPolicy != modifyWifiSettingsPolicy) {
                    if (!sdk.getNetwork().setAllowUserPolicyChanges2(modifyWifiSettingsPolicy)) {
                        Logger3.debug(TAG, "Samsung API failed to allow/deny the user to modify Wi-Fi settings of an enterprise network profile. Evaluate using default api : " + modifyWifiSettingsPolicy);
                        uiPolicyParam = super.evaluateAndSetChangeWifiSettings(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetChangeWifiSettings.");
                uiPolicyParam = super.evaluateAndSetChangeWifiSettings(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetWifiMinSecurityLevel(DeviceFeaturePolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceControl sdk = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                int currentMinSecurityLevel = sdk.getNetwork().getMinimumRequiredSecurity2();
                // An empty level name maps to -1111111111, which this method treats as not set and
                // skips. Otherwise securityTypeFromName converts the name, and the level is
                // written when it differs from getMinimumRequiredSecurity2(); a failed write
                // returns the base result.
                int wifiMinSecurityLevel = DeviceUtils.isNotEmpty(param.wifiMinSecurityLevel) ? sdk.getNetwork().securityTypeFromName(param.wifiMinSecurityLevel) : -1111111111;
                if (wifiMinSecurityLevel != -1111111111 && currentMinSecurityLevel != wifiMinSecurityLevel) {
                    if (!sdk.getNetwork().setMinimumRequiredSecurity2(wifiMinSecurityLevel)) {
                        Logger3.debug(TAG, "Samsung API failed to set a minimum security level required to connect to a Wi-Fi network. Evaluate using default api : " + wifiMinSecurityLevel);
                        uiPolicyParam = super.evaluateAndSetWifiMinSecurityLevel(param);
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetWifiMinSecurityLevel.");
                uiPolicyParam = super.evaluateAndSetWifiMinSecurityLevel(param);
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex);
        }

        return uiPolicyParam;
    } 

	/**
	 * On SDK 2.2 or later, replaces the device's blocked SSID list with the policy's whenever the
	 * two differ. Nothing happens when both are empty or null. When exactly one is empty,
	 * replacement is forced; otherwise each list is checked against the other and any miss
	 * triggers it. Replacement clears the device list and adds the policy list. Only older SDKs
	 * can yield an entry, and exceptions give null.
	 */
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
							// Policy side: each SSID string is looked up with contains() in the
							// device's WifiControlInfo list. Device side below: each entry's
							// entries field is looked up in the policy list. A single miss in
							// either direction sets updateSSID.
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

					// Example: device list empty, policy [a, b]: isSsidBlacklist is true, so the
					// list is cleared and a and b are added. Both lists empty: the outer test
					// fails and the SDK is not touched.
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
		// Mirror of evaluateBlacklistedSsids for the allowed SSID list: the same SDK 2.2
		// threshold, the same two-way comparison, and the same clear-then-add replacement when
		// anything differs.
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
				// The current state is read so that setWifiAllowed runs only on a change. enable
				// starts false and becomes true for TriState.TRUE, and a device without a SIM
				// always gets Wi-Fi allowed.
				boolean setState = samsungSdkManager.getBluetooth().isWifiEnabled();

				if (TriState.TRUE == policy.allowWifi) {
					enable = true;
				}

				// If no sim is found on the device it will override
				// the value from Policy and turn the wi-fi.
				if (!DeviceUtils.hasSimCard()) {
					Logger3.debug(TAG, "SIM is not found on the device.");
					enable = true;
				}

				if (setState != enable) {
					Logger3.info(TAG,
							"The wi-fi status is not same as what is defined in the "
									+ "policy, changing it to: " + enable);
					boolean isEnabled = samsungSdkManager.getBluetooth()
							.setWifiAllowed(enable);
					// A failed write returns the base result at once, skipping the forced
					// switch-on below.
					if (!isEnabled) {
						Logger3.debug(TAG,
								"Samsung API failed to enable/disable wi-fi access. calling super");
						return super.evaluateAndSetWiFi(policy);
					}
				}

				if (policy.enforceWifiOnNew == TriState.TRUE) {
					isWiFiEnforced = true;
				}

				// Only when Wi-Fi is allowed and enforceWifiOnNew is TRUE does
				// DeviceUtils.forceEnableWifi run. Example: policy FALSE, no SIM, enforceWifiOnNew
				// TRUE: enable becomes true, is written if needed, and Wi-Fi is switched on.
				if (enable && isWiFiEnforced) {
					Logger3.debug(TAG, "Will Turn Wi-fi if it is off already.");
					DeviceUtils.forceEnableWifi();
				}
			} else {
				Logger3.debug(
						TAG,
						"Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetWiFi, calling super");
				param = super.evaluateAndSetWiFi(policy);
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

				// The value from isEmergencyCallOnly() is compared with enable, which is true only
				// for TriState.TRUE, and that same value is written through setEmergencyCallOnly2.
				// A failed write returns the base result; otherwise null.
				boolean currentEmergencyCallState = samsungSdkManager.getWifi()
						.isEmergencyCallOnly();
				if (TriState.TRUE == policy.allowEmergencyCalls) {
					enable = true;
				}
				if (currentEmergencyCallState != enable) {
					boolean isEnabled = samsungSdkManager.getWifi().setEmergencyCallOnly2(enable);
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

	/**
	 * Adds one entry asking the user to re-enable this app as device administrator. The preference
	 * SDKUPGRADE_DEVICE_ADMIN_PERMISSIONS must be present as a string and read 1 through getInt,
	 * and the admin component must not be active. getBroadcaster() is cast to DeviceAdminManager,
	 * so it must be one. Returns null otherwise.
	 */
	@Override
	public ArrayList<UIPolicyParam> getAdditionalAdminParams() {
		PreferenceStore2 preferenceStore = controlApp.getPreferenceManager().getStore();
		if ((preferenceStore.getString("SDKUPGRADE_DEVICE_ADMIN_PERMISSIONS") != null)
				&& (preferenceStore
						.getInt("SDKUPGRADE_DEVICE_ADMIN_PERMISSIONS") == 1)) {
			ComponentName cn = controlApp.getBroadcaster().getAdmin();
			DeviceAdminManager dsm = (DeviceAdminManager) controlApp.getBroadcaster();
			boolean isMaas360EnabledAsDeviceAdmin = dsm.isAdmin(cn);
			if (!isMaas360EnabledAsDeviceAdmin) {
				UIPolicyParam devAdmin = new UIPolicyParam();
				devAdmin.displayText = controlApp
						.getString(StringResources4.reenable_maas360_deviceadmin, controlApp.getString(StringResources4.app_name));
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
	public synchronized void resetPolicyChanges() {
		// Forces the OTA restriction of the previous (secondary) policy to be re-applied with
		// isRevert true, even where the device already matches. Synchronized on this handler, as
		// parseIntentParams is, so the two do not overlap. Does nothing when there is no previous
		// policy.
		PolicyUiController deviceRegistry = controlApp.getDeviceRegistry();
		DevicePolicies previousPolicy = deviceRegistry.getSecondaryState();
		if (previousPolicy != null) {
			DeviceFeaturePolicy previousDeviceFeaturePolicy = previousPolicy
					.getDeviceFeaturePolicy();
			applyOtaUpgrade(previousDeviceFeaturePolicy, true);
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
		// Dispatches each bundle of the primary state by name; compareTo(...) == 0 matches the
		// same names as equals. Each result list is stored under its bundle name only when
		// non-empty. getPolicies() must not return null, because there is no try here.
		PolicyUiController deviceRegistry = controlApp.getDeviceRegistry();
		DevicePolicies currentPolicy = deviceRegistry.getPrimaryState();
		Map<String, ArrayList<UIPolicyParam>> policyParamsMap = new HashMap<String, ArrayList<UIPolicyParam>>();
		Logger3.debug(TAG, "Device policy : " + currentPolicy);

		if (currentPolicy == null) {
			return policyParamsMap;
		}

		List<PolicyBundle> policyList = currentPolicy.getPolicies();
		for (PolicyBundle policy : policyList) {
			ArrayList<UIPolicyParam> policyParams = null;
			Logger3.debug(TAG, "Evaluating ", policy.getName(), " policy");
			if (policy.getName().compareTo("Security Policy") == 0) {
				DevicePasscodePolicy devicePasscodePolicy = currentPolicy.getSecurityPolicy();
				policyParams = getSecurityParams(devicePasscodePolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if (policy.getName().compareTo(
					"Device Feature Policy") == 0) {
				DeviceFeaturePolicy deviceFeaturePolicy = currentPolicy.getDeviceFeaturePolicy();
				policyParams = getDeviceFeatureParams(deviceFeaturePolicy, intent);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if (policy.getName().compareTo("Bluetooth Policy") == 0) {
				BluetoothPolicy bluetoothPolicy = currentPolicy.getBluetoothPolicy();
				policyParams = getBluetoothParams(bluetoothPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if (policy.getName().compareTo("Browser Policy") == 0) {
				BrowserConfig browserPolicy = currentPolicy.getBrowserPolicy();
				policyParams = getBrowserParams(browserPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if (policy.getName().compareTo("App Policy") == 0) {
				RestrictedAppPolicy appsPolicy = currentPolicy.getAppPolicy();
				policyParams = getAppPolicyParams(appsPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if (policy.getName().equals("Android MDM Talratia Policy")) {
				TalratiaPolicy talratiaPolicy = currentPolicy.getAndroidMdmTalratiaPolicy();
				policyParams = getTalratiaParams(talratiaPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if (policy.getName().compareTo("Device Admin Policy") == 0) {
			} else {
				// Bundles named Device Admin Policy are skipped by the empty branch above. Every
				// other unrecognised name, the container bundles included, runs
				// getAdditionalAdminParams, and a non-null result is stored under the fixed key
				// Device Admin, so several such bundles overwrite the same entry.
				policyParams = getAdditionalAdminParams();
				if (policyParams != null) {
					policyParamsMap.put("Device Admin",
							policyParams);
				}
			}
		}

		// Container bundles are evaluated only when the app is activated and online and the stored
		// container id is above 0; their map is merged over this one with putAll. The log in the
		// else branch runs whenever the app is not both activated and online.
		if (controlApp.isActivated() && controlApp.isOnline()) {
			if (DeviceUtils
					.getIntPreference("knox.container.CONTAINER_ID") > 0) {
				policyParamsMap.putAll(parseIntentParams(intent));
			}
		} else {
			Logger3.debug(TAG, "Device doesn't support Knox, "
					+ "skiping applying Knox policies");
		}
		// The merged map goes to storeOocReasons and then syncOocItems before it is returned.
		// Example: a Security Policy bundle with one entry and a Browser Policy bundle with an
		// empty list give a map holding only Security Policy.
		storeOocReasons(policyParamsMap);
		syncOocItems(policyParamsMap);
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
		PolicyUiController deviceRegistry = controlApp.getDeviceRegistry();
		DevicePolicies currentPolicy = deviceRegistry.getPrimaryState();
		Map<String, ArrayList<UIPolicyParam>> policyParamsMap = new HashMap<String, ArrayList<UIPolicyParam>>();
		Logger3.debug(TAG, "Device policy : " + currentPolicy);

		if (currentPolicy == null) {
			return policyParamsMap;
		}

		// Each container bundle name maps to one helper. As written in this class every helper
		// returns null, so no entry is added here, and the calls matter for their side effects:
		// license evaluation, password, restriction, browser, account, mail, app and
		// single-sign-on settings.
		List<PolicyBundle> policyList = currentPolicy.getPolicies();
		for (PolicyBundle policy : policyList) {
			ArrayList<UIPolicyParam> policyParams = null;
			String policyName = policy.getName();
			if ("KNOX Setup Policy".equals(policyName)) {
				KnoxPolicy knoxSetupPolicy = currentPolicy.getKnoxSetupPolicy();
				policyParams = handleKnoxLicense(knoxSetupPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if ("KNOX Security Policy".equals(policyName)) {
				PasscodePolicy2 knoxSecurityPolicy = currentPolicy
						.getKnoxSecurityPolicy();
				policyParams = applyKnoxContainerSettings(knoxSecurityPolicy);
				if (policyParams != null && policyParams.size() > 0) {
					policyParamsMap.put(policy.getName(), policyParams);
				}
			} else if ("KNOX Restrictions Policy"
					.equals(policyName)) {
				DisabledFeaturesPolicy knoxContainerPolicy = currentPolicy
						.getKnoxRestrictionsPolicy();
				policyParams = applyKnoxSecurityPolicy(knoxContainerPolicy);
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
		// Starts license evaluation when the setup policy asks for configuration and the device is
		// compliant, or whenever the app is offline; otherwise asks the control agent to remove
		// the container. Example: configureKnox true, not compliant, online: removal. Offline with
		// configureKnox false: evaluation. Returns null in both cases.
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
		// Applied only while online. The password manager singleton is given the app's
		// device-admin receiver component before the policy, so it has the component when
		// applyPasswordPolicy runs. Returns null.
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
	public ArrayList<UIPolicyParam> getSecurityParams(DevicePasscodePolicy policy) {
		// A null policy returns null before any restriction is touched. Otherwise each restriction
		// step below is applied and then the base result is returned.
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
		applySelfSignedApps(policy);
		// handleEvent runs before applyBiometricAuth and applyPasswordLockDelay comes last, after all the
		// restrictions above have been applied; the base result is what gets returned.
		handleEvent(policy);
		applyBiometricAuth(policy);
		applyPasswordLockDelay(policy);

		return super.getSecurityParams(policy);
	}

	/**
	 * Applies Knox Security policy settings.
	 * 
	 * @param knoxSecurityPolicy
	 *            Knox security policy.
	 */
	private ArrayList<UIPolicyParam> applyKnoxSecurityPolicy(
			DisabledFeaturesPolicy knoxSecurityPolicy) {
		// Applied only while online, through the restriction manager singleton; returns null
		// either way.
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
		// Applied only while online, through the account restriction singleton; returns null
		// either way.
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
		// Applied only while online, through the browser firewall singleton; returns null either
		// way.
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
		// Applied only while online; fromUsercentric is passed to configureAccount unchanged.
		// startMonitoring calls this with true and parseIntentParams with false.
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
		// Applied only while online, through the app policy singleton; returns null either way.
		if (controlApp.isOnline()) {
			ContainerAppPolicyManager mgr = ContainerAppPolicyManager
					.getInstance();
			mgr.applyApplicationPolicies(knoxAppPolicy);
		}
		return null;
	}

	/**
	 * Hands the single-sign-on policy to the SSO manager singleton while online; offline calls do
	 * nothing. Returns null, like the other container helpers.
	 */
	private ArrayList<UIPolicyParam> configureKnoxSso(KnoxSsoPolicy knoxSsoPolicy) {
		if (controlApp.isOnline()) {
			KnoxSSOManager ssoManager = KnoxSSOManager.getInstance();
			ssoManager.configureSSO(knoxSsoPolicy);
		}
		return null;
	}

	@Override
	public void setSecureEmailBlock(String email, boolean remove,
			boolean touchdown) {
		// Four cases. With touchdown true, a service intent is started whose action depends on
		// remove. With touchdown false, the SDK applies DELETE_EMAIL when remove is true or
		// DELETE_GENERIC_EMAIL when it is false, for the given address, and the address is logged.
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
		// Formats the removal message with the app name filled in twice. String.format ignores
		// surplus arguments but throws when the resource has more slots than arguments, so the
		// string must not need a third value.
		return String.format(
				controlApp.getString(StringResources4.msg_on_remove_mdm_samsung),
				controlApp.getString(StringResources4.app_name),
				controlApp.getString(StringResources4.app_name));
	}

	@Override
	public boolean isAvailable() {
		// True when any package in the comma-separated supportedTouchdownemails feature result is
		// installed with a versionName at or above 7.3.00052, compared by
		// DeviceUtils.compareVersions. Splitting does not trim, so spaces become part of a name. A
		// missing package is logged and skipped. Example: a,b with a absent and b at 7.4 returns
		// true on b.
		boolean result = false;
		String touchdownemails = ControlApplication.getInstance()
				.getFeatureService().evaluateFeatureForResult("supportedTouchdownemails");

		if (DeviceUtils.isNotEmpty(touchdownemails)) {
			String[] packageArray = touchdownemails.split(",");
			for (int i = 0; i < packageArray.length; i++) {
				String packageName = packageArray[i];
				try {
					PackageInfo packageInfo = ControlApplication.getInstance().getAccountProvider().requirePackageInfo(packageName);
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
		// Builds the display list of passcode-related settings without changing the device. A null
		// policy returns null; otherwise the passcode entry comes first when the policy has one.
		if (policy == null) {
			return null;
		}
		ArrayList<UIPolicyParam> arrayList = new ArrayList<UIPolicyParam>();
		UIPolicyParam param = policy.getDevicePasscodeParam();
		if (param != null) {
			arrayList.add(param);
		}

		// On SDK 2.0 or later, internal encryption is listed when required. Card encryption is
		// listed when the card rule is TRUE, or unset with device encryption on, a card is
		// mounted, and getExternalStorageSize() is not -1.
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
		// SDK 4.0 or later adds nine ENABLE/DISABLE entries in this order: safe-mode boot,
		// settings changes, app installation, app uninstallation, stopping system-signed apps,
		// notifications, widgets, clipboard sharing and the share list. The button type follows
		// each boolean, and the text names the state.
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
			// Below SDK 4.0, policy.getEncryptionParam() is appended when non-null, so on SDK 2.x
			// and 3.x it can sit next to the encryption entries added above.
			UIPolicyParam encParam = policy.getEncryptionParam();
			if (encParam != null) {
				arrayList.add(encParam);
			}
		}

		return arrayList;

	}

    /**
     * Adds one ENABLE/DISABLE display entry per enforceable device feature to the base list,
     * grouped by SDK threshold (2.0, 3.0, 2.0 again, 2.2, 4.0); the device is not changed. A null
     * policy returns null. The base result must be non-null and allowSmsAndMms must be set, since
     * neither is checked and there is no try.
     */
    @Override
    public List<UIPolicyParam> loadCertPolicies(final DeviceFeaturePolicy deviceFeaturePolicy) {
        List<UIPolicyParam> certPolicyList = null;
        if (null != deviceFeaturePolicy) {
            certPolicyList = super.loadCertPolicies(deviceFeaturePolicy);
            final DeviceControl samsungDevice = controlApp.getSdkVersion();

            if (DeviceUtils.compareVersions(samsungDevice.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                // NFC, USB debugging and USB media player entries are left out under USER; TRUE
                // shows enabled and any other value shows disabled.
                if (deviceFeaturePolicy.enableNfc != TriState.USER) {
                    boolean enabledNfc = deviceFeaturePolicy.enableNfc == TriState.TRUE;
                    UIPolicyParam paramNfc = new UIPolicyParam();
                    if (enabledNfc == false) {
                        paramNfc.buttonType = ViolationType.DISABLE;
                        paramNfc.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_nfc);
                    } else {
                        paramNfc.buttonType = ViolationType.ENABLE;
                        paramNfc.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_nfc);
                    }
                    certPolicyList.add(paramNfc);
                }
                
                if (deviceFeaturePolicy.allowUsbDebugging != TriState.USER) {
                    boolean enabledUsbDebugging = deviceFeaturePolicy.allowUsbDebugging == TriState.TRUE;
                    UIPolicyParam paramUsbDebugging = new UIPolicyParam();
                    if (enabledUsbDebugging == false) {
                        paramUsbDebugging.buttonType = ViolationType.DISABLE;
                        paramUsbDebugging.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_usb_debugging);
                    } else {
                        paramUsbDebugging.buttonType = ViolationType.ENABLE;
                        paramUsbDebugging.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.enabled_usb_debugging);
                    }
                    certPolicyList.add(paramUsbDebugging);
                }

                if (deviceFeaturePolicy.allowUsbMediaPlayer != TriState.USER) {
                    boolean enabledMediaPlayer = deviceFeaturePolicy.allowUsbMediaPlayer == TriState.TRUE;
                    UIPolicyParam paramMediaPlayer = new UIPolicyParam();
                    if (enabledMediaPlayer == false) {
                        paramMediaPlayer.buttonType = ViolationType.DISABLE;
                        paramMediaPlayer.displayText = ControlApplication.getInstance().getString(
                                StringResources4.disabled_usb_media_player);
                    } else {
                        paramMediaPlayer.buttonType = ViolationType.ENABLE;
                        paramMediaPlayer.displayText = ControlApplication.getInstance().getString(
                                StringResources4.enabled_usb_media_player);
                    }
                    certPolicyList.add(paramMediaPlayer);
                }

                // From here on, entries are added whatever the value. Only TRUE reads as enabled,
                // so USER shows as disabled for clipboard, screen capture, factory reset,
                // emergency calls and the two Wi-Fi settings.
                boolean enabledClipboard = deviceFeaturePolicy.allowClipboard == TriState.TRUE;
                UIPolicyParam paramClipboard = new UIPolicyParam();
                if (enabledClipboard == false) {
                    paramClipboard.buttonType = ViolationType.DISABLE;
                    paramClipboard.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_clipboard);
                } else {
                    paramClipboard.buttonType = ViolationType.ENABLE;
                    paramClipboard.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_clipboard);
                }
                certPolicyList.add(paramClipboard);

                boolean enabledScreenCapture = deviceFeaturePolicy.allowScreenCapture == TriState.TRUE;
                UIPolicyParam paramScreenCapture = new UIPolicyParam();
                if (enabledScreenCapture == false) {
                    paramScreenCapture.buttonType = ViolationType.DISABLE;
                    paramScreenCapture.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_screen_capture);
                } else {
                    paramScreenCapture.buttonType = ViolationType.ENABLE;
                    paramScreenCapture.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_screen_capture);
                }
                certPolicyList.add(paramScreenCapture);

                boolean enabledFactoryReset = deviceFeaturePolicy.allowFactoryReset == TriState.TRUE;
                UIPolicyParam paramFactoryReset = new UIPolicyParam();
                if (enabledFactoryReset == false) {
                    paramFactoryReset.buttonType = ViolationType.DISABLE;
                    paramFactoryReset.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_factory_reset);
                } else {
                    paramFactoryReset.buttonType = ViolationType.ENABLE;
                    paramFactoryReset.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_factory_reset);
                }
                certPolicyList.add(paramFactoryReset);

                boolean enabledEmergencyCalls = deviceFeaturePolicy.allowEmergencyCalls == TriState.TRUE;
                UIPolicyParam paramEmergencyCalls = new UIPolicyParam();
                if (enabledEmergencyCalls == false) {
                    paramEmergencyCalls.buttonType = ViolationType.DISABLE;
                    paramEmergencyCalls.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_emergency_calls);
                } else {
                    paramEmergencyCalls.buttonType = ViolationType.ENABLE;
                    paramEmergencyCalls.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_emergency_calls);
                }
                certPolicyList.add(paramEmergencyCalls);
                
                boolean enabledChangeWifi = deviceFeaturePolicy.allowChangeWifiSettings == TriState.TRUE;
                UIPolicyParam paramChangeWifi = new UIPolicyParam();
                if (enabledChangeWifi == false) {
                    paramChangeWifi.buttonType = ViolationType.DISABLE;
                    paramChangeWifi.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_change_wifi_settings);
                } else {
                    paramChangeWifi.buttonType = ViolationType.ENABLE;
                    paramChangeWifi.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_change_wifi_settings);
                }
                certPolicyList.add(paramChangeWifi);

                boolean enabledAddWifi = deviceFeaturePolicy.allowAddWifiNetworks == TriState.TRUE;
                UIPolicyParam paramAddWifi = new UIPolicyParam();
                if (enabledAddWifi == false) {
                    paramAddWifi.buttonType = ViolationType.DISABLE;
                    paramAddWifi.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_add_wifi_settings);
                } else {
                    paramAddWifi.buttonType = ViolationType.ENABLE;
                    paramAddWifi.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_add_wifi_settings);
                }
                certPolicyList.add(paramAddWifi);

                // The card entry is shown only when getStorage().getCapacity() is above 0,
                // matching the card checks in enforceSdCardWrite.
                if (samsungDevice.getStorage().getCapacity() > 0L) {
                    boolean enabledAllowSdcard = deviceFeaturePolicy.allowSdCard == TriState.TRUE;
                    UIPolicyParam paramSdcard = new UIPolicyParam();
                    if (enabledAllowSdcard == false) {
                        paramSdcard.buttonType = ViolationType.DISABLE;
                        paramSdcard.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_sdcard);
                    } else {
                        paramSdcard.buttonType = ViolationType.ENABLE;
                        paramSdcard.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_sdcard);
                    }
                    certPolicyList.add(paramSdcard);
                }

                // Camera uses != FALSE, so USER and TRUE both show as enabled, in line with
                // checkCameraParam, which treats USER as camera on.
                boolean enabledAllowCameraSetting = deviceFeaturePolicy.allowCamera != TriState.FALSE;
                UIPolicyParam paramCameraSetting = new UIPolicyParam();
                if (enabledAllowCameraSetting == false) {
                    paramCameraSetting.buttonType = ViolationType.DISABLE;
                    paramCameraSetting.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_camera);
                } else {
                    paramCameraSetting.buttonType = ViolationType.ENABLE;
                    paramCameraSetting.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_camera);
                }
                certPolicyList.add(paramCameraSetting);
            }
            if (DeviceUtils.compareVersions(samsungDevice.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
            	
            	if (samsungDevice.getStorage().getCapacity() > 0L) {
                    boolean enabledAllowSdcard = deviceFeaturePolicy.allowSdCardWrite == TriState.TRUE;
                    UIPolicyParam paramSdcard = new UIPolicyParam();
                    if (enabledAllowSdcard == false) {
                        paramSdcard.buttonType = ViolationType.DISABLE;
                        paramSdcard.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_sdcard_write);
                    } else {
                        paramSdcard.buttonType = ViolationType.ENABLE;
                        paramSdcard.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_sdcard_write);
                    }
                    certPolicyList.add(paramSdcard);
                }
            	
            	boolean allowGoogleCrashReport = deviceFeaturePolicy.allowGoogleCrashReport == TriState.TRUE;
            	UIPolicyParam paramGoogleCrashReportSetting = new UIPolicyParam();
                if (allowGoogleCrashReport == false) {
                	paramGoogleCrashReportSetting.buttonType = ViolationType.DISABLE;
                	paramGoogleCrashReportSetting.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_google_crash_report);
                } else {
                	paramGoogleCrashReportSetting.buttonType = ViolationType.ENABLE;
                	paramGoogleCrashReportSetting.displayText = ControlApplication.getInstance().getString(
                    		StringResources4.enabled_google_crash_report);
                }
                certPolicyList.add(paramGoogleCrashReportSetting);
                
                boolean enabledOtaUpgrade = deviceFeaturePolicy.allowOtaUpgrade == TriState.TRUE;
                UIPolicyParam paramOtaUpgrade = new UIPolicyParam();
                if (enabledOtaUpgrade == false) {
                    paramOtaUpgrade.buttonType = ViolationType.DISABLE;
                    paramOtaUpgrade.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_ota_upgrade);
                } else {
                	paramOtaUpgrade.buttonType = ViolationType.ENABLE;
                	paramOtaUpgrade.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_ota_upgrade);
                }
                certPolicyList.add(paramOtaUpgrade);
                boolean enabledVoiceRoaming = deviceFeaturePolicy.allowVoiceRoaming == TriState.TRUE;
                UIPolicyParam paramVoiceRoaming = new UIPolicyParam();
                if (enabledVoiceRoaming == false) {
                    paramVoiceRoaming.buttonType = ViolationType.DISABLE;
                    paramVoiceRoaming.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_voice_roaming);
                } else {
                	paramVoiceRoaming.buttonType = ViolationType.ENABLE;
                	paramVoiceRoaming.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_voice_roaming);
                }
                certPolicyList.add(paramVoiceRoaming);
                UIPolicyParam paramAllowSMSAndMMS = new UIPolicyParam();
                // Mapped by text, ignoring case: Incoming SMS only and Outgoing SMS only show
                // enabled for that direction, None shows disabled, and any other text shows
                // everything enabled. A null allowSmsAndMms throws here.
                if (deviceFeaturePolicy.allowSmsAndMms.equalsIgnoreCase("Incoming SMS only")) {
                	paramAllowSMSAndMMS.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_incoming_sms_mms);
                	paramAllowSMSAndMMS.buttonType = ViolationType.ENABLE;
                } else if (deviceFeaturePolicy.allowSmsAndMms.equalsIgnoreCase("Outgoing SMS only")) {
                	paramAllowSMSAndMMS.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_outgoing_sms_mms);
                	paramAllowSMSAndMMS.buttonType = ViolationType.ENABLE;
            	} else if (deviceFeaturePolicy.allowSmsAndMms.equalsIgnoreCase("None")) {
                	paramAllowSMSAndMMS.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_all_sms_mms);
                	paramAllowSMSAndMMS.buttonType = ViolationType.DISABLE;
                } else {
                	paramAllowSMSAndMMS.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_all_sms_mms);
                	paramAllowSMSAndMMS.buttonType = ViolationType.ENABLE;
                }
                certPolicyList.add(paramAllowSMSAndMMS);
            }
            if (DeviceUtils.compareVersions(samsungDevice.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean allowSyncDuringRoaming = deviceFeaturePolicy.allowSyncDuringRoaming == TriState.TRUE;
                UIPolicyParam paramSyncDuringRoaming = new UIPolicyParam();
                if (allowSyncDuringRoaming == false) {
                	paramSyncDuringRoaming.buttonType = ViolationType.DISABLE;
                	paramSyncDuringRoaming.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_sync_during_roaming);
                } else {
                	paramSyncDuringRoaming.buttonType = ViolationType.ENABLE;
                	paramSyncDuringRoaming.displayText = ControlApplication.getInstance().getString(
                    		StringResources4.enabled_sync_during_roaming);
                }
                certPolicyList.add(paramSyncDuringRoaming);

                // Data roaming is left out under USER here, while checkDataRoamingParam treats
                // USER as roaming on.
                if (deviceFeaturePolicy.enableDataRoaming != TriState.USER) {
                    boolean enableDataRoaming = deviceFeaturePolicy.enableDataRoaming == TriState.TRUE;
                    UIPolicyParam paramDataRoaming = new UIPolicyParam();
                    if (enableDataRoaming == false) {
                    	paramDataRoaming.buttonType = ViolationType.DISABLE;
                    	paramDataRoaming.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_data_roaming);
                    } else {
                    	paramDataRoaming.buttonType = ViolationType.ENABLE;
                    	paramDataRoaming.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_data_roaming);
                    }
                    certPolicyList.add(paramDataRoaming);
                }

                // Tethering and Bluetooth tethering are plain booleans, so they always produce an
                // entry on SDK 2.0 or later.
                boolean enableTethering = deviceFeaturePolicy.allowTethering;
                UIPolicyParam paramTethering = new UIPolicyParam();
                if (enableTethering == false) {
                    paramTethering.buttonType = ViolationType.DISABLE;
                    paramTethering.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_tethering);
                } else {
                	paramTethering.buttonType = ViolationType.ENABLE;
                	paramTethering.displayText = ControlApplication.getInstance().getString(
                    		StringResources4.enabled_tethering);
                }
                certPolicyList.add(paramTethering);

                boolean enableBluetoothTethering = deviceFeaturePolicy.allowBluetoothTethering;
                UIPolicyParam paramBluetoothTethering = new UIPolicyParam();
                if (enableBluetoothTethering == false) {
                	paramBluetoothTethering.buttonType = ViolationType.DISABLE;
                	paramBluetoothTethering.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_bluetooth_tethering);
                } else {
                	paramBluetoothTethering.buttonType = ViolationType.ENABLE;
                	paramBluetoothTethering.displayText = ControlApplication.getInstance().getString(
                    		StringResources4.enabled_bluetooth_tethering);
                }
                certPolicyList.add(paramBluetoothTethering);
            }
            // The VPN entry needs SDK 2.2, the same threshold applyVpn uses when enforcing it.
            if (DeviceUtils.compareVersions(samsungDevice.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2.version) >= 0) {
                boolean enabledVPN = deviceFeaturePolicy.allowVpn;
                UIPolicyParam paramVpn = new UIPolicyParam();
                if (enabledVPN == false) {
                    paramVpn.buttonType = ViolationType.DISABLE;
                    paramVpn.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_vpn);
                } else {
                    paramVpn.buttonType = ViolationType.ENABLE;
                    paramVpn.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_vpn);
                }
                certPolicyList.add(paramVpn);
            }
            // SDK 4.0 adds ten more entries, each read from a plain boolean of the policy: mobile
            // data limit, multiple users, audio and video recording, voice assistant, Wi-Fi
            // Direct, allowSBeam, background limit, killing activities and allowAndroidBeam. These
            // are the fields the apply and evaluate methods below enforce.
            if (DeviceUtils.compareVersions(samsungDevice.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) >= 0) {
                boolean enabledMobileDataLimit = deviceFeaturePolicy.mobileDataLimit;
                UIPolicyParam paramMobileDataLimit = new UIPolicyParam();
                if (enabledMobileDataLimit == false) {
                    paramMobileDataLimit.buttonType = ViolationType.DISABLE;
                    paramMobileDataLimit.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_user_mobile_data_limit);
                } else {
                    paramMobileDataLimit.buttonType = ViolationType.ENABLE;
                    paramMobileDataLimit.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.enabled_user_mobile_data_limit);
                }
                certPolicyList.add(paramMobileDataLimit);

                boolean enabledMultipleUserAccount = deviceFeaturePolicy.allowMultipleUserAccount;
                UIPolicyParam paramMultipleUserAccount = new UIPolicyParam();
                if (enabledMultipleUserAccount == false) {
                    paramMultipleUserAccount.buttonType = ViolationType.DISABLE;
                    paramMultipleUserAccount.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_multiple_user_account);
                } else {
                    paramMultipleUserAccount.buttonType = ViolationType.ENABLE;
                    paramMultipleUserAccount.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_multiple_user_account);
                }
                certPolicyList.add(paramMultipleUserAccount);

                boolean enabledAudioRecording = deviceFeaturePolicy.allowAudioRecording;
                UIPolicyParam paramAudioRecording = new UIPolicyParam();
                if (enabledAudioRecording == false) {
                    paramAudioRecording.buttonType = ViolationType.DISABLE;
                    paramAudioRecording.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_audio_recording);
                } else {
                    paramAudioRecording.buttonType = ViolationType.ENABLE;
                    paramAudioRecording.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_audio_recording);
                }
                certPolicyList.add(paramAudioRecording);

                boolean enabledVideoRecording = deviceFeaturePolicy.allowVideoRecording;
                UIPolicyParam paramVideoRecording = new UIPolicyParam();
                if (enabledVideoRecording == false) {
                    paramVideoRecording.buttonType = ViolationType.DISABLE;
                    paramVideoRecording.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_video_recording);
                } else {
                    paramVideoRecording.buttonType = ViolationType.ENABLE;
                    paramVideoRecording.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_video_recording);
                }
                certPolicyList.add(paramVideoRecording);

                boolean enabledSvoice = deviceFeaturePolicy.allowSvoice;
                UIPolicyParam paramSvoice = new UIPolicyParam();
                if (enabledSvoice == false) {
                    paramSvoice.buttonType = ViolationType.DISABLE;
                    paramSvoice.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_svoice);
                } else {
                    paramSvoice.buttonType = ViolationType.ENABLE;
                    paramSvoice.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_svoice);
                }
                certPolicyList.add(paramSvoice);

                boolean enabledWifiDirect = deviceFeaturePolicy.allowWifiDirect;
                UIPolicyParam paramWifiDirect = new UIPolicyParam();
                if (enabledWifiDirect == false) {
                    paramWifiDirect.buttonType = ViolationType.DISABLE;
                    paramWifiDirect.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_wifi_direct);
                } else {
                    paramWifiDirect.buttonType = ViolationType.ENABLE;
                    paramWifiDirect.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_wifi_direct);
                }
                certPolicyList.add(paramWifiDirect);

                boolean enabledSBeam = deviceFeaturePolicy.allowSBeam;
                UIPolicyParam paramSBeam = new UIPolicyParam();
                if (enabledSBeam == false) {
                    paramSBeam.buttonType = ViolationType.DISABLE;
                    paramSBeam.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_sbeam);
                } else {
                    paramSBeam.buttonType = ViolationType.ENABLE;
                    paramSBeam.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_sbeam);
                }
                certPolicyList.add(paramSBeam);

                boolean enabledBackgroundLimit = deviceFeaturePolicy.allowBackgroundLimit;
                UIPolicyParam paramBackgroundLimit = new UIPolicyParam();
                if (enabledBackgroundLimit == false) {
                	paramBackgroundLimit.buttonType = ViolationType.DISABLE;
                	paramBackgroundLimit.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_background_process_limit);
                } else {
                	paramBackgroundLimit.buttonType = ViolationType.ENABLE;
                	paramBackgroundLimit.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_background_process_limit);
                }
                certPolicyList.add(paramBackgroundLimit);

                boolean enabledKillingActivities = deviceFeaturePolicy.allowKillingActivities;
                UIPolicyParam paramKillingActivities = new UIPolicyParam();
                if (enabledKillingActivities == false) {
                    paramKillingActivities.buttonType = ViolationType.DISABLE;
                    paramKillingActivities.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_killing_activities_on_leave);
                } else {
                    paramKillingActivities.buttonType = ViolationType.ENABLE;
                    paramKillingActivities.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_killing_activities_on_leave);
                }
                certPolicyList.add(paramKillingActivities);
                
                boolean enabledAndroidBeam = deviceFeaturePolicy.allowAndroidBeam;
                UIPolicyParam paramAndroidBeam = new UIPolicyParam();
                if (enabledAndroidBeam == false) {
                    paramAndroidBeam.buttonType = ViolationType.DISABLE;
                    paramAndroidBeam.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_android_beam);
                } else {
                    paramAndroidBeam.buttonType = ViolationType.ENABLE;
                    paramAndroidBeam.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_android_beam);
                }
                certPolicyList.add(paramAndroidBeam);
            }
        }
        return certPolicyList;
    }


    @Override
    public List<UIPolicyParam> loadEmailPolicies(final BrowserConfig profileBrowserConfig) {
        // Builds five browser display entries (pop-ups, JavaScript, cookies, form autofill and
        // fraud warning) from profileBrowserConfig.settings on SDK 2.0 or later. The gate checks
        // the registry's primary browser policy and its settings, but the values come from the
        // argument, whose settings must then be non-null. A null argument returns null; an empty
        // list means the gate failed.
        List<UIPolicyParam> emailPoliciesList = null;
        if (null != profileBrowserConfig) {
        	emailPoliciesList = new ArrayList<UIPolicyParam>();
            final DeviceControl samsungDevice = controlApp.getSdkVersion();

            BrowserConfig policies = controlApp.getDeviceRegistry().getPrimaryState().getBrowserPolicy();

            if (null != policies && null != policies.settings) {
                if (DeviceUtils.compareVersions(samsungDevice.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                    boolean enablePopups = profileBrowserConfig.settings.enablePopUps;
                    UIPolicyParam paramPopup = new UIPolicyParam();
                    if (enablePopups == false) {
                    	paramPopup.buttonType = ViolationType.DISABLE;
                    	paramPopup.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_popups);
                    } else {
                    	paramPopup.buttonType = ViolationType.ENABLE;
                    	paramPopup.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_popups);
                    }
                    emailPoliciesList.add(paramPopup);

                    boolean enableJavaScript = profileBrowserConfig.settings.enableJavaScript;
                    UIPolicyParam paramJavaScript = new UIPolicyParam();
                    if (enableJavaScript == false) {
                    	paramJavaScript.buttonType = ViolationType.DISABLE;
                    	paramJavaScript.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_javascript);
                    } else {
                    	paramJavaScript.buttonType = ViolationType.ENABLE;
                    	paramJavaScript.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_javascript);
                    }
                    emailPoliciesList.add(paramJavaScript);

                    boolean enableCookies = profileBrowserConfig.settings.enableCookies;
                    UIPolicyParam paramCookies = new UIPolicyParam();
                    if (enableCookies == false) {
                        paramCookies.buttonType = ViolationType.DISABLE;
                        paramCookies.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.disabled_cookies);
                    } else {
                    	paramCookies.buttonType = ViolationType.ENABLE;
                    	paramCookies.displayText = ControlApplication.getInstance().getString(
                            		StringResources4.enabled_cookies);
                    }
                    emailPoliciesList.add(paramCookies);

                    boolean enableRememberFormData = profileBrowserConfig.settings.enableAutoFill;
                    UIPolicyParam paramRememberFormData = new UIPolicyParam();
                    if (enableRememberFormData == false) {
                    	paramRememberFormData.buttonType = ViolationType.DISABLE;
                    	paramRememberFormData.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.disabled_remember_form_data);
                    } else {
                    	paramRememberFormData.buttonType = ViolationType.ENABLE;
                    	paramRememberFormData.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_remember_form_data);
                    }
                    emailPoliciesList.add(paramRememberFormData);

                    boolean enableFraudWarning = profileBrowserConfig.settings.enableForceFraudWarning;
                    UIPolicyParam paramFraudWarning = new UIPolicyParam();
                    if (enableFraudWarning == false) {
                    	paramFraudWarning.buttonType = ViolationType.DISABLE;
                    	paramFraudWarning.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.disabled_fraud_warning_settings);
                    } else {
                    	paramFraudWarning.buttonType = ViolationType.ENABLE;
                    	paramFraudWarning.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_fraud_warning_settings);
                    }
                    emailPoliciesList.add(paramFraudWarning);
                }
            }
        }
        return emailPoliciesList;
    }


    @Override
    public List<UIPolicyParam> loadVpnPolicies(final BluetoothPolicy bluetoothProfile) {
        // Builds eight Bluetooth display entries from bluetoothProfile on SDK 2.0 or later:
        // discoverability, pairing, the three profiles, outgoing calls, data transfer and desktop
        // connection. The gate requires the registry to hold a Bluetooth policy, and the primary
        // state itself must be non-null. A null argument gives null.
        List<UIPolicyParam> vpnPoliciesList = null;
        if (null != bluetoothProfile) {
        	vpnPoliciesList = new ArrayList<UIPolicyParam>();
            final DeviceControl samsungDevice = controlApp.getSdkVersion();

            if (null != controlApp.getDeviceRegistry().getPrimaryState().getBluetoothPolicy()) {
                if (DeviceUtils.compareVersions(samsungDevice.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                    boolean enabledDeviceDiscoverable = bluetoothProfile.allowDeviceDiscoverable;
                    UIPolicyParam paramDeviceDiscoverable = new UIPolicyParam();
                    if (enabledDeviceDiscoverable == false) {
                    	paramDeviceDiscoverable.buttonType = ViolationType.DISABLE;
                    	paramDeviceDiscoverable.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_device_discovery_via_bluetooth);
                    } else {
                    	paramDeviceDiscoverable.buttonType = ViolationType.ENABLE;
                    	paramDeviceDiscoverable.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_device_discovery_via_bluetooth);
                    }
                    vpnPoliciesList.add(paramDeviceDiscoverable);

                    boolean enabledPairingState = bluetoothProfile.allowPairingState;
                    UIPolicyParam paramPairingState = new UIPolicyParam();
                    if (enabledPairingState == false) {
                    	paramPairingState.buttonType = ViolationType.DISABLE;
                    	paramPairingState.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_bluetooth_pairing);
                    } else {
                    	paramPairingState.buttonType = ViolationType.ENABLE;
                    	paramPairingState.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_bluetooth_pairing);
                    }
                    vpnPoliciesList.add(paramPairingState);

                    boolean enabledProfileStateHsp = bluetoothProfile.allowProfileStateHsp;
                    UIPolicyParam paramProfileStateHsp = new UIPolicyParam();
                    if (enabledProfileStateHsp == false) {
                    	paramProfileStateHsp.buttonType = ViolationType.DISABLE;
                    	paramProfileStateHsp.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.disabled_bluetooth_headset_devices);
                    } else {
                    	paramProfileStateHsp.buttonType = ViolationType.ENABLE;
                    	paramProfileStateHsp.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_bluetooth_headset_devices);
                    }
                    vpnPoliciesList.add(paramProfileStateHsp);

                    boolean enableProfileStateHfp = bluetoothProfile.allowProfileStateHfp;
                    UIPolicyParam paramProfileStateHfp = new UIPolicyParam();
                    if (enableProfileStateHfp == false) {
                    	paramProfileStateHfp.buttonType = ViolationType.DISABLE;
                    	paramProfileStateHfp.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.disabled_bluetooth_handsfree_devices);
                    } else {
                    	paramProfileStateHfp.buttonType = ViolationType.ENABLE;
                    	paramProfileStateHfp.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_bluetooth_handsfree_devices);
                    }
                    vpnPoliciesList.add(paramProfileStateHfp);

                    boolean enabledProfileStateA2dp = bluetoothProfile.allowProfileStateA2dp;
                    UIPolicyParam paramProfileStateA2dp = new UIPolicyParam();
                    if (enabledProfileStateA2dp == false) {
                    	paramProfileStateA2dp.buttonType = ViolationType.DISABLE;
                    	paramProfileStateA2dp.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.disabled_bluetooth_a2dp_devices);
                    } else {
                    	paramProfileStateA2dp.buttonType = ViolationType.ENABLE;
                    	paramProfileStateA2dp.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_bluetooth_a2dp_devices);
                    }
                    vpnPoliciesList.add(paramProfileStateA2dp);

                    boolean enabledOutgoingCalls = bluetoothProfile.allowOutgoingCalls;
                    UIPolicyParam paramOutgoingCalls = new UIPolicyParam();
                    if (enabledOutgoingCalls == false) {
                    	paramOutgoingCalls.buttonType = ViolationType.DISABLE;
                    	paramOutgoingCalls.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_outgoing_calls);
                    } else {
                    	paramOutgoingCalls.buttonType = ViolationType.ENABLE;
                    	paramOutgoingCalls.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_outgoing_calls);
                    }
                    vpnPoliciesList.add(paramOutgoingCalls);

                    boolean enabledDataTransfer = bluetoothProfile.allowBluetoothDataTransfer;
                    UIPolicyParam paramDataTransfer = new UIPolicyParam();
                    if (enabledDataTransfer == false) {
                    	paramDataTransfer.buttonType = ViolationType.DISABLE;
                    	paramDataTransfer.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_data_transer_via_bluetooth);
                    } else {
                    	paramDataTransfer.buttonType = ViolationType.ENABLE;
                    	paramDataTransfer.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_data_transer_via_bluetooth);
                    }
                    vpnPoliciesList.add(paramDataTransfer);

                    boolean enabledDesktopConnectivity = bluetoothProfile.allowDesktopConnectivityState;
                    UIPolicyParam paramDesktopConnectivity = new UIPolicyParam();
                    if (enabledDesktopConnectivity == false) {
                    	paramDesktopConnectivity.buttonType = ViolationType.DISABLE;
                    	paramDesktopConnectivity.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_connection_to_desktop);
                    } else {
                    	paramDesktopConnectivity.buttonType = ViolationType.ENABLE;
                    	paramDesktopConnectivity.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_connection_to_desktop);
                    }
                    vpnPoliciesList.add(paramDesktopConnectivity);
                }
            }
        }
        return vpnPoliciesList;
    }

    @Override
    public List<UIPolicyParam> loadAppPolicies(KioskPolicy kioskPolicy) {

        // Kiosk display entries. A null argument returns null, and an empty list comes back when
        // the registry's primary state, which must exist, has no kiosk policy. Below SDK 3.0 the
        // base list is used. Otherwise the first entry tells whether kiosk mode is on, and the
        // kiosk details follow only when it is.
        if (kioskPolicy == null) {
            return null;
        }

        List<UIPolicyParam> policies = new ArrayList<UIPolicyParam>();

        DeviceControl deviceControl2 = controlApp.getSdkVersion();

        DevicePolicies policySet2 = controlApp.getDeviceRegistry().getPrimaryState();
        if (policySet2.getKioskModePolicy() == null) {
            return policies;
        }

        if (DeviceUtils.compareVersions(deviceControl2.getName(),
                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) < 0) {
            policies = super.loadAppPolicies(kioskPolicy);
        } else {

            UIPolicyParam policyParam = new UIPolicyParam();
            if (!kioskPolicy.enabled) {
                policyParam.buttonType = ViolationType.DISABLE;
                policyParam.displayText = ControlApplication
                        .getInstance().getString(StringResources4.disabled_kiosk_mode);
            } else {
                policyParam.buttonType = ViolationType.ENABLE;
                policyParam.displayText = ControlApplication
                        .getInstance().getString(StringResources4.enabled_kiosk_mode);
            }
            policies.add(policyParam);
            
            // Hide and block flags show DISABLE when set, while adminBypass works the other way:
            // true shows ENABLE. Blocked hardware keys count as set when the key list is
            // non-empty. Example: kiosk enabled on SDK 4.0 gives 1 + 4 + 3 = 8 entries; on SDK 3.0
            // it gives 5.
            if (kioskPolicy.enabled) {
                policyParam = new UIPolicyParam();
                if (kioskPolicy.hideSystemBar) {
                    policyParam.buttonType = ViolationType.DISABLE;
                    policyParam.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_system_bar);
                } else {
                    policyParam.buttonType = ViolationType.ENABLE;
                    policyParam.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.enabled_system_bar);
                }
                policies.add(policyParam);

                policyParam = new UIPolicyParam();
                if (kioskPolicy.blockTaskManager) {
                    policyParam.buttonType = ViolationType.DISABLE;
                    policyParam.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_task_manager);
                } else {
                    policyParam.buttonType = ViolationType.ENABLE;
                    policyParam.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.enabled_task_manager);
                }
                policies.add(policyParam);

                policyParam = new UIPolicyParam();
                if (null != kioskPolicy.blockHwKeys && kioskPolicy.blockHwKeys.size() > 0) {
                    policyParam.buttonType = ViolationType.DISABLE;
                    policyParam.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_hardware_keys);
                } else {
                    policyParam.buttonType = ViolationType.ENABLE;
                    policyParam.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.enabled_hardware_keys);
                }
                policies.add(policyParam);

                policyParam = new UIPolicyParam();
                if (kioskPolicy.adminBypass) {
                    policyParam.buttonType = ViolationType.ENABLE;
                    policyParam.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.enabled_admin_bypass_kiosk_mode);
                } else {
                    policyParam.buttonType = ViolationType.DISABLE;
                    policyParam.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_admin_bypass_kiosk_mode);
                }
                policies.add(policyParam);

                if (DeviceUtils.compareVersions(deviceControl2.getName(),
                        EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) >= 0) {

                    policyParam = new UIPolicyParam();
                    if (kioskPolicy.hideStatusBar) {
                        policyParam.buttonType = ViolationType.DISABLE;
                        policyParam.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_status_bar);
                    } else {
                        policyParam.buttonType = ViolationType.ENABLE;
                        policyParam.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.enabled_status_bar);
                    }
                    policies.add(policyParam);

                    policyParam = new UIPolicyParam();
                    if (kioskPolicy.hideNavigationBar) {
                        policyParam.buttonType = ViolationType.DISABLE;
                        policyParam.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_navigation_bar);
                    } else {
                        policyParam.buttonType = ViolationType.ENABLE;
                        policyParam.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.enabled_navigation_bar);
                    }
                    policies.add(policyParam);

                    policyParam = new UIPolicyParam();
                    if (kioskPolicy.blockMultiWindow) {
                        policyParam.buttonType = ViolationType.DISABLE;
                        policyParam.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_multi_window);
                    } else {
                        policyParam.buttonType = ViolationType.ENABLE;
                        policyParam.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.enabled_multi_window);
                    }
                    policies.add(policyParam);
                }
            }
        }

        return policies;
    }

    @Override
    public void setActive(boolean active) {
        // Wallpaper-change permission on SDK 3.0 or later, applied only when the policy has a
        // wallpaper profile. active true allows changes outright, and active false restores the
        // profile's allowChange. Exceptions are logged.
        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                WallpaperPolicy wallpaperPolicy = controlApp.getDeviceRegistry()
                        .getPrimaryState().getWallpaperPolicy();
                if (wallpaperPolicy != null && wallpaperPolicy.getProfile() != null) {
                    if(active){
                        deviceControl.getEnterpriseManager().setWallpaperChangeAllowed(active);
                    } else {
                        deviceControl.getEnterpriseManager()
                                .setWallpaperChangeAllowed(wallpaperPolicy.getProfile().allowChange);
                    }
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    @Override
    public List<UIPolicyParam> loadKioskPolicies(WallpaperPolicy wallpaperPolicy) {

        // Lists one wallpaper-change entry from the registry's wallpaper profile on SDK 3.0 or
        // later. The argument is only tested for null: a null argument gives null, while a missing
        // profile or an older SDK gives an empty list.
        if (wallpaperPolicy == null) {
            return null;
        }

        List<UIPolicyParam> policies = new ArrayList<UIPolicyParam>();

        DeviceControl deviceControl2 = controlApp.getSdkVersion();
        
        WallpaperPolicy samsungWallpaperPolicy = controlApp.getDeviceRegistry()
                .getPrimaryState().getWallpaperPolicy();
        
        if (samsungWallpaperPolicy != null
                && samsungWallpaperPolicy.getProfile() != null
                && (DeviceUtils.compareVersions(deviceControl2.getName(),
                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0)) {
            
            boolean enabled = samsungWallpaperPolicy.getProfile().allowChange;
            UIPolicyParam policyParam = new UIPolicyParam();
            if (!enabled) {
                policyParam.buttonType = ViolationType.DISABLE;
                policyParam.displayText = ControlApplication
                        .getInstance().getString(StringResources4.disabled_wallpaper_change);
            } else {
                policyParam.buttonType = ViolationType.ENABLE;
                policyParam.displayText = ControlApplication.getInstance()
                        .getString(StringResources4.enabled_wallpaper_change);
            }
            policies.add(policyParam);
        }
        return policies;
    }

    @Override
    public String formatPayload(DeviceAdminManager deviceAdminManager) {
        // Reports encryption as one of three strings. Below SDK 2.0 the base result is returned.
        // Exceptions are swallowed, and whatever value the string holds at that point, initially
        // No Encryption, is returned.
        String getEncryptDataStatus = "No Encryption";
        try {
            DeviceControl control = controlApp.getSdkVersion();

            if (DeviceUtils.compareVersions(control.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung Device SDK version needs to be atleast of 2.0 to getEncryptDataStatus.");
                return super.formatPayload(deviceAdminManager);
            }
            boolean internalStorage = control.getLocation().isInternalStorageEncrypted();
            // Without external storage only the internal storage decides the status
            boolean externalStorage = control.getStorage().getTotalExternalStorage() != -1 ? control
                    .getLocation().isExternalStorageEncrypted() : internalStorage;
            // Outcomes: both encrypted gives Encryption Complete, exactly one gives Partial
            // Encryption, and neither gives No Encryption. With no card (total -1), the external
            // value copies the internal one, so only Complete or No Encryption can result.
            if (externalStorage && internalStorage) {
                getEncryptDataStatus = "Encryption Complete";
            } else if (internalStorage) {
                getEncryptDataStatus = "Partial Encryption";
            } else if (externalStorage) {
                getEncryptDataStatus = "Partial Encryption";
            } else {
                getEncryptDataStatus = "No Encryption";
            }
           
        } catch (Exception e) {
        }

        return getEncryptDataStatus;
    }

    @Override
    public long getStartTime() {
        // Returns the total internal storage from the SDK, scaled by DeviceUtils.scaleDown. -1
        // from the SDK becomes 0, and SDKs below 2.0 use the base method. On an exception, the
        // value last held is returned: 0 when the read failed, or the unscaled total when
        // scaleDown failed.
        long totalInternalStorage = 0;
        try {
            DeviceControl control = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(control.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung Device SDK version needs to be atleast of 2.0 to getTotalInternalStorage.");
                return super.getStartTime();
            }

            totalInternalStorage = control.getStorage().getTotalInternalStorage();

            if(totalInternalStorage == -1) {
                return 0;
            } else {
                return DeviceUtils.scaleDown(totalInternalStorage);
            }
        } catch (Exception e) {
            return totalInternalStorage;
        }

    }

    @Override
    public long getElapsedTime() {
        // Same rules for available internal storage: -1 becomes 0, the value is scaled otherwise,
        // and an exception returns 0 or the unscaled figure, depending on where it happened.
        long availableInternalStorage = 0;
        try {
            DeviceControl control = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(control.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung Device SDK version needs to be atleast of 2.0 to getAvailableInternalStorage.");
                return super.getElapsedTime();
            }
            availableInternalStorage = control.getStorage().getAvailableInternalStorage();

            if(availableInternalStorage == -1) {
                return 0;
            } else {
                return DeviceUtils.scaleDown(availableInternalStorage);
            }
        } catch (Exception e) {
            return availableInternalStorage;
        }
    }

    @Override
    public long getTimeout() {
        
        // Same rules for total external storage. A device without a card reports -1, which this
        // returns as 0.
        long totalExternalStorage = 0;

        try {
            DeviceControl control = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(control.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung Device SDK version needs to be atleast of 2.0 to getTotalExternalStorage.");
                return super.getTimeout();
            }
            totalExternalStorage = control.getStorage().getTotalExternalStorage();

            if(totalExternalStorage == -1) {
                return 0;
            } else {
                return DeviceUtils.scaleDown(totalExternalStorage);
            }
        } catch (Exception e) {
            return totalExternalStorage;
        }
    }

    @Override
    public long getInterval() {
        // Same rules for available external storage, again returning 0 for the -1 no-card value.
        long availableExternalStorage = 0;
        try {
            DeviceControl control = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(control.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung Device SDK version needs to be atleast of 2.0 to getAvailableExternalStorage.");
                return super.getInterval();
            }
            availableExternalStorage = control.getStorage().getAvailableExternalStorage();

            if(availableExternalStorage == -1) {
                return 0;
            } else {
                return DeviceUtils.scaleDown(availableExternalStorage);
            }
            
        } catch (Exception e) {
            return availableExternalStorage;
        }
    }
    
    @Override
    public ArrayList<UIPolicyParam> loadSection(CertPolicy certPolicy, boolean isCertInstalled) {
        // CA-certificate entry on SDK 3.0 or later. When getCertificatesByInstallState(false)
        // returns certificates, one CERT entry prompts their configuration, either as a service
        // launch through the install action or through the credential-unlock action with a
        // result-returning activity. If none are returned, isCertInstalled is set and the policy
        // lists certificates, a configured entry without launch data is shown. Older SDKs, or any
        // exception, use the base list.
        ArrayList<UIPolicyParam> policies = new ArrayList<UIPolicyParam>();
        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            SecurityPolicyWrapper rcbMDM = deviceControl.getLocation();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                List<CertInfo> installedCertificates = rcbMDM.getCertificatesByInstallState(false);
                if (installedCertificates != null && installedCertificates.size() > 0) {
                    StringBuffer statusBuffer = new StringBuffer();
                    statusBuffer.append(controlApp.getResources().getString(StringResources4.configure_ca_cert));
                    UIPolicyParam certUIPolicyParam = new UIPolicyParam();
                    // state 3: the credential store has to be unlocked first
                    if(3 != controlApp.getSdkVersion().getLocation().getCredentialStorageStatus()){
                        certUIPolicyParam.buttonType = ViolationType.CERT;
                        certUIPolicyParam.displayText = statusBuffer.toString();
                        certUIPolicyParam.launchType = ComponentType.SERVICE;
                        certUIPolicyParam.name = "Certificates Payload";
                        certUIPolicyParam.displaySummary = rcbMDM.getCertificateSummary();
                        // buildIntent copies this RootIdentity value into the ACTION_BUNDLE of the
                        // install intent; loadOptionalSection sends UserIdentity under the same
                        // key.
                        certUIPolicyParam.intentExtra.put("INSTALL_CERT_TYPE_EXTRA", "RootIdentity");
                        certUIPolicyParam.intentKey = ComplianceAction.SAMSUNG_INSTALL_ID_CERT;
                        policies.add(certUIPolicyParam);    
                    } else {
                        Logger3.debug(TAG, "keystore not initialized");
                        certUIPolicyParam.buttonType = ViolationType.CERT;
                        certUIPolicyParam.displayText = statusBuffer.toString();
                        certUIPolicyParam.launchType = ComponentType.ACTIVITY_FOR_RESULT;
                        certUIPolicyParam.name = "Cert KeyStore Unlock";
                        certUIPolicyParam.displaySummary = rcbMDM.getCertificateSummary();
                        certUIPolicyParam.intentExtra.put("INSTALL_CERT_TYPE_EXTRA", "RootIdentity");
                        certUIPolicyParam.intentKey = ComplianceAction.CREDENTIAL_UNLOCK;
                        policies.add(certUIPolicyParam);
                    }
                    
                } else if (isCertInstalled) {
                    if (certPolicy.getCertificates() != null && certPolicy.getCertificates().size() > 0) {
                        UIPolicyParam certUIPolicyParam = new UIPolicyParam();
                        certUIPolicyParam.buttonType = ViolationType.CERT;
                        certUIPolicyParam.displayText = controlApp.getResources().getString(
                                StringResources4.configured_ca_cert);

                        certUIPolicyParam.name = "Certificates Payload";

                        certUIPolicyParam.displaySummary = rcbMDM.getCertificateSummary();
                        policies.add(certUIPolicyParam);
                    }
                }
            } else {
                policies = super.loadSection(certPolicy, isCertInstalled);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
            policies = super.loadSection(certPolicy, isCertInstalled);
        }
        return policies;
    }
    
    
    @Override
    public ArrayList<UIPolicyParam> loadOptionalSection(CertPolicy certPolicy, boolean isCertInstalled) {
        
        // Same as loadSection, but for user identity certificates:
        // getUserCertsByInstallState(false) drives the prompt, UserIdentity is the type extra, and
        // certPolicy.getIdentityCerts() decides whether the configured entry appears.
        ArrayList<UIPolicyParam> policies = new ArrayList<UIPolicyParam>();
        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            SecurityPolicyWrapper rcbMDM = deviceControl.getLocation();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                List<UserCert> installedUserCerts = rcbMDM.getUserCertsByInstallState(false);
                if (installedUserCerts != null && installedUserCerts.size() > 0) {
                    String status = controlApp.getResources().getString(StringResources4.configure_identity_cert);
                    UIPolicyParam certUIPolicyParam = new UIPolicyParam();
                    if(3 != controlApp.getSdkVersion().getLocation().getCredentialStorageStatus()){
                        certUIPolicyParam.buttonType = ViolationType.CERT;
                        certUIPolicyParam.displayText = status;
                        certUIPolicyParam.launchType = ComponentType.SERVICE;
                        certUIPolicyParam.name = "Identity Certificates Payload";
                        certUIPolicyParam.displaySummary = rcbMDM.getUserCertificateSummary();
                        certUIPolicyParam.intentExtra.put("INSTALL_CERT_TYPE_EXTRA", "UserIdentity");
                        certUIPolicyParam.intentKey = ComplianceAction.SAMSUNG_INSTALL_ID_CERT;
                        policies.add(certUIPolicyParam);    
                    } else {
                        certUIPolicyParam.buttonType = ViolationType.CERT;
                        certUIPolicyParam.displayText = status;
                        certUIPolicyParam.launchType = ComponentType.ACTIVITY_FOR_RESULT;
                        certUIPolicyParam.name = "Cert KeyStore Unlock";
                        certUIPolicyParam.displaySummary = rcbMDM.getUserCertificateSummary();
                        certUIPolicyParam.intentExtra.put("INSTALL_CERT_TYPE_EXTRA", "UserIdentity");
                        certUIPolicyParam.intentKey = ComplianceAction.CREDENTIAL_UNLOCK;
                        policies.add(certUIPolicyParam);
                    }
                } else if (isCertInstalled) {
                    if (certPolicy.getIdentityCerts() != null && certPolicy.getIdentityCerts().size() > 0) {
                        UIPolicyParam certUIPolicyParam = new UIPolicyParam();
                        certUIPolicyParam.buttonType = ViolationType.CERT;
                        certUIPolicyParam.displayText = controlApp.getResources().getString(
                                StringResources4.configured_identity_cert);

                        certUIPolicyParam.name = "Identity Certificates Payload";

                        certUIPolicyParam.displaySummary = rcbMDM.getUserCertificateSummary();
                        policies.add(certUIPolicyParam);
                    }
                }
            } else {
                policies = super.loadOptionalSection(certPolicy, isCertInstalled);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
            policies = super.loadOptionalSection(certPolicy, isCertInstalled);
        }

        return policies;
    }

    @Override
    public void saveState() {
        // Allows user Wi-Fi profiles unconditionally on SDK 2.0 or later; restoreState puts the
        // policy value back through evaluateAndSetAddWifiNetworks. There is no try, so SDK
        // exceptions reach the caller.
        DeviceControl deviceControl = controlApp.getSdkVersion();
        if (DeviceUtils.compareVersions(deviceControl.getName(),
                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
            deviceControl.getNetwork().setAllowUserProfiles2(true);
        }
    }

    @Override
    public void restoreState() {
        // Re-applies the add-Wi-Fi rule from the current feature policy; it does nothing when
        // there is no primary state or no feature policy.
        DevicePolicies policySet = controlApp.getDeviceRegistry().getPrimaryState();
        if (policySet != null) {
            DeviceFeaturePolicy mDevicePolicy = policySet.getDeviceFeaturePolicy();
            if(mDevicePolicy!=null){
            	evaluateAndSetAddWifiNetworks(mDevicePolicy);
            }
        }
    }

    @Override
    public EmailStatus createOption(boolean creatOption) {
        // Works out the container mail-account status, optionally configuring the account.
        // NOT_RELEVANT is returned without a policy set, when the setup policy does not ask for
        // the container, when offline, or when the mail policy is missing, disabled or has no
        // account. Otherwise the stored preference status is the starting point, and while the
        // container is active the outcome of configureExchangeAccount can change it.
        EmailStatus resultStatus = EmailStatus.NOT_RELEVANT;
        EmailStatus policyStatus = EmailStatus.NOT_RELEVANT;
        DevicePolicies policySet = controlApp.getDeviceRegistry().getPrimaryState();
        if (policySet == null) {
            resultStatus = EmailStatus.NOT_RELEVANT;
        } else {
            /*
             * Handling only KNOX ACTIVE SYNC - containerExchangeAccount for Samsung
             */
            KnoxPolicy containerAccountPolicy = policySet.getKnoxSetupPolicy();
            if (containerAccountPolicy == null || !containerAccountPolicy.configureKnox) {
                resultStatus = EmailStatus.NOT_RELEVANT;
            } else {

                if (!controlApp.isOnline()) {
                    /*
                     * Offline the account is not relevant.
                     */
                    return resultStatus;
                }

                KnoxEmailPolicy accountPolicy = policySet.getKnoxActiveSyncPolicy();
                if (accountPolicy == null || !accountPolicy.configureActiveSync || null == accountPolicy.account) {
                    resultStatus = EmailStatus.NOT_RELEVANT;
                } else {
                    int emailPolicyStatus = DeviceUtils
                            .getIntPreference("knox.activeSync.CONTAINER_EXCHANGE_ACCOUNT_STATUS");
                    // Negative stored values are mapped to NOT_RELEVANT's ordinal. The value then
                    // indexes EmailStatus.values(), so it must be a valid ordinal; a larger one
                    // throws ArrayIndexOutOfBoundsException, which nothing here catches.
                    if (emailPolicyStatus < 0) {
                        emailPolicyStatus = EmailStatus.NOT_RELEVANT.ordinal();
                    }

                    resultStatus = EmailStatus.values()[emailPolicyStatus];

                    /*
                     * Email can be created only when the container is created and in running state
                     */
                    if (KnoxContainerState.CONTAINER_ACTIVE.equals(controlApp.getDeviceProfile())) {
                        // With creatOption false, policyStatus stays NOT_RELEVANT, so a stored
                        // SUCCESS becomes NOT_RELEVANT below and the account is reported as not
                        // configured, with id -1.
                        if (creatOption) {
                            policyStatus = controlApp.configureExchangeAccount(accountPolicy);
                        }

                        // Example: stored FAILURE, creatOption true, configuration returns
                        // SUCCESS: the result becomes SUCCESS and onExchangeAccountConfigured gets
                        // true with the account id. Stored SUCCESS with configuration SUCCESS:
                        // both tests fail, SUCCESS is kept, and no callback is made.
                        if ((policyStatus.equals(EmailStatus.SUCCESS))
                                && (resultStatus.equals(EmailStatus.CONFIGURING_IN_PROGRESS)
                                        || resultStatus.equals(EmailStatus.FAILURE) || resultStatus
                                            .equals(EmailStatus.NOT_RELEVANT))) {
                            resultStatus = EmailStatus.SUCCESS;
                            controlApp.getModeProvider().onExchangeAccountConfigured(accountPolicy.account.emailAddress, true,
                                    controlApp.getExchangeAccountId(accountPolicy));
                        }

                        if ((resultStatus.equals(EmailStatus.SUCCESS))
                                && policyStatus.equals(EmailStatus.NOT_RELEVANT)) {
                            resultStatus = EmailStatus.NOT_RELEVANT;
                            controlApp.getModeProvider().onExchangeAccountConfigured(accountPolicy.account.emailAddress, false, -1L);
                        }
                    }

                }
            }
        }
        return resultStatus;
    }

    @Override
    public void startMonitoring() {
        // Re-applies the container mail policy with fromUsercentric true. A missing mail policy is
        // passed on as null, and the helper does nothing while offline.
        DevicePolicies policySet = controlApp.getDeviceRegistry().getPrimaryState();
        if (null != policySet) {
            KnoxEmailPolicy accountPolicy = policySet.getKnoxActiveSyncPolicy();
            applyKnoxActiveSync(accountPolicy, true);
        }
    }

    @Override
    public void setAutoRetry(boolean value) {
        // Passes value to configureEmail of the container mail policy; it logs and skips when the
        // policy set or the mail policy is missing.
        DevicePolicies policySet = controlApp.getDeviceRegistry().getPrimaryState();
        if (policySet == null) {
            Logger3.info(TAG, "Device policies doesn't exist, so skipping enforcing settings");
        } else {

            KnoxEmailPolicy accountPolicy = policySet.getKnoxActiveSyncPolicy();
            if (accountPolicy == null) {
                Logger3.info(TAG,
                        "containerExchangeAccount policy doesn't exist, so skipping enforcing settings");
            } else {
                if (null != accountPolicy) {
                    accountPolicy.configureEmail(value);
                }
            }
        }
    }

    public void evaluateSafeMode(DevicePasscodePolicy passcodePolicy){
        try {
            // Safe-mode boot on SDK 4.0 or later, written only on a mismatch, with failures
            // logged. getSecurityParams calls this first.
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluateSafeMode");
            } else {
                EnterprisePolicyController policyHandler = deviceControl.getBluetooth();
                if (passcodePolicy.allowSafeModeBoot != policyHandler.isSafeModeAllowed()) {
                    policyHandler.setSafeModeAllowed(passcodePolicy.allowSafeModeBoot);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }
    }
    
    /**
     * passcodePolicy must be non-null, because it is read before the try. Evaluation is skipped
     * when maxFailedPasswordAttempts is -1111111111 (not set) or lockDeviceOnFailedAttempts is
     * false; without the lock flag the count is applied as a wipe limit instead.
     */
    @Override
    public void handleEvent(DevicePasscodePolicy passcodePolicy) {

        // The same sentinel -1111111111 that evaluateAndSetWifiMinSecurityLevel uses for "not set"
        // stops evaluation here, as does a false lockDeviceOnFailedAttempts; a null policy throws
        // before the try.
        if (-1111111111 == passcodePolicy.maxFailedAttemptsForWipe
                || !passcodePolicy.lockDeviceOnFailedAttempts) {
            Logger3.info(TAG,
                    "Not evaluating lock device on failed passcode attempts as it is not set.");
        } else {

            try {

                DeviceControl deviceControl;

                deviceControl = controlApp.getSdkVersion();
                if (DeviceUtils.compareVersions(deviceControl.getName(),
                        EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                    Logger3.warn(TAG,
                            "Samsung enterprise SDK version needs to be atleast of 2.0 to evaluateLockDeviceOnFailedPasscodeAttempts");
                } else {
                    EnterprisePolicyController policyHandler = deviceControl.getBluetooth();
                    // The policy count is written through setMaxFailedPasswordsForDeviceDisable
                    // only when it differs from the device value; below SDK 2.0 a warning is
                    // logged and nothing changes.
                    if (passcodePolicy.maxFailedAttemptsForWipe != policyHandler.getMaxFailedPasswordsForDeviceDisable()) {
                        policyHandler.setMaxFailedPasswordsForDeviceDisable(passcodePolicy.maxFailedAttemptsForWipe);
                    }
                }
            } catch (Exception e) {
                Logger3.warn(TAG, e);
            }
        }

    }

    public void evaluateSettingsChanges(DevicePasscodePolicy passcodePolicy) {

        try {
            // Settings-change permission on SDK 2.0 or later, written only on a mismatch; failures
            // are logged.
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 2.0 to evaluateSettingsChanges");
            } else {
                EnterprisePolicyController policyHandler = deviceControl.getBluetooth();
                if (passcodePolicy.allowSettingsChanges != policyHandler.isSettingsChangesAllowed()) {
                    policyHandler.setSettingsChangesAllowed(passcodePolicy.allowSettingsChanges);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }

    }

    public void evaluateApplicationsInstall(DevicePasscodePolicy passcodePolicy) {

        try {
            // App-installation permission on SDK 2.0 or later, written only on a mismatch.
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 2.0 to evaluateApplicationsInstall");
            } else {
                EnterprisePolicyController policyHandler = deviceControl.getBluetooth();
                if (passcodePolicy.allowAppInstallation != policyHandler.isApplicationInstallAllowed()) {
                    policyHandler.setApplicationInstallAllowed(passcodePolicy.allowAppInstallation);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }

    }

    public void evaluateApplicationsUninstall(DevicePasscodePolicy passcodePolicy) {

        try {
            // App uninstallation needs SDK 2.2, later than installation; it is written only on a
            // mismatch.
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 2.2 to evaluateApplicationsUninstall");
            } else {
                EnterprisePolicyController policyHandler = deviceControl.getBluetooth();
                if (passcodePolicy.allowAppUninstallation != policyHandler.isApplicationUninstallAllowed()) {
                    policyHandler.setApplicationUninstallAllowed(passcodePolicy.allowAppUninstallation);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }

    }
    
    public void evaluateStopSystemApp(DevicePasscodePolicy passcodePolicy) {

        try {
            // Stopping system-signed apps needs SDK 4.0 and is written only on a mismatch.
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluateStopSystemApp");
            } else {
                EnterprisePolicyController policyHandler = deviceControl.getBluetooth();
                if (passcodePolicy.allowStopSystemSignedApps != policyHandler.isStopSystemAppAllowed()) {
                    policyHandler.setStopSystemAppAllowed(passcodePolicy.allowStopSystemSignedApps);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }

    }
    
    public void evaluateClipboardShare(DevicePasscodePolicy passcodePolicy) {

        try {
            // Clipboard sharing needs SDK 4.0; this is the passcode-policy switch, separate from
            // the device-feature clipboard check in enforceClipboard.
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Clipboard share");
            } else {
                EnterprisePolicyController policyHandler = deviceControl.getBluetooth();
                if (passcodePolicy.allowClipboardSharing != policyHandler.isClipboardShareAllowed()) {
                    policyHandler.setClipboardShareAllowed(passcodePolicy.allowClipboardSharing);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }

    }
    
    
    public void evaluateShareList(DevicePasscodePolicy passcodePolicy) {

        try {
            // The share list needs SDK 4.0 and is written only on a mismatch.
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Share list");
            } else {
                EnterprisePolicyController policyHandler = deviceControl.getBluetooth();
                if (passcodePolicy.allowShareList != policyHandler.isShareListAllowed()) {
                    policyHandler.setShareListAllowed(passcodePolicy.allowShareList);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }

    }
    
    /* *****************************************************************************
     * Re-applies the Audio Recording (Microphone) restriction when the device's
     * current setting differs from the policy.
     *******************************************************************************/
    public void evaluateAudioRecord(DeviceFeaturePolicy devicePolicy) {
        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Audio Record");
            } else {
                // Needs SDK 4.0. allowAudioRecording is a plain boolean, so there is no
                // user-controlled case; loadCertPolicies displays the same field.
                EnterprisePolicyController policyHandler = deviceControl.getBluetooth();
                if (devicePolicy.allowAudioRecording != policyHandler.isAudioRecordAllowed()) {
                    policyHandler.setAudioRecordAllowed(devicePolicy.allowAudioRecording);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }
    }
    
    /* *****************************************************************************
     * Re-applies the Video Recording (Camera) restriction when the device's
     * current setting differs from the policy.
     *******************************************************************************/
    public void evaluateVideoRecord(DeviceFeaturePolicy devicePolicy) {
        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Video Record");
            } else {
                // Needs SDK 4.0 and reads the plain boolean allowVideoRecording; the return value
                // of the setter is not checked.
                EnterprisePolicyController policyHandler = deviceControl.getBluetooth();
                if (devicePolicy.allowVideoRecording != policyHandler.isVideoRecordAllowed()) {
                    policyHandler.setVideoRecordAllowed(devicePolicy.allowVideoRecording);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }
    }
    
    /* *****************************************************************************
     * Re-applies the S Voice restriction when the device's current setting
     * differs from the policy.
     *******************************************************************************/
    public void evaluateSVoice(DeviceFeaturePolicy devicePolicy) {
        try {
            DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate SVoice");
            } else {
                // Needs SDK 4.0 and reads the plain boolean allowSvoice, which loadCertPolicies
                // also displays.
                EnterprisePolicyController policyHandler = deviceControl.getBluetooth();
                if (devicePolicy.allowSvoice != policyHandler.isSVoiceAllowed()) {
                    policyHandler.setSVoiceAllowed(devicePolicy.allowSvoice);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyMobileDataLimit(final DeviceFeaturePolicy params) {
        try {
            // Permission to set a user mobile-data limit, on SDK 4.0 or later, written only on a
            // mismatch, with failures logged.
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (params.mobileDataLimit != enterprisePolicyController.isUserMobileDataLimitAllowed()) {
                    enterprisePolicyController.setUserMobileDataLimitAllowed(params.mobileDataLimit);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate user mobile data limit");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyVpn(final DeviceFeaturePolicy params) {
        try {
            // VPN permission needs SDK 2.2, unlike most device features, which need 2.0 or 4.0.
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (params.allowVpn != enterprisePolicyController.isVpnAllowed()) {
                    enterprisePolicyController.setVpnAllowed(params.allowVpn);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 2.2 to evaluate VPN");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyWifiDirect(final DeviceFeaturePolicy params) {
        try {
            // Wi-Fi Direct permission on SDK 4.0 or later, written only on a mismatch.
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (params.allowWifiDirect != enterprisePolicyController.isWifiDirectAllowed()) {
                    enterprisePolicyController.setWifiDirectAllowed(params.allowWifiDirect);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Wifi Direct");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyTethering(final DeviceFeaturePolicy params) {
        try {
            // General tethering from the plain boolean allowTethering on SDK 2.0, through
            // isTetheringEnabled. It is separate from the USB and hotspot checks, which read
            // TriState fields.
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (params.allowTethering != enterprisePolicyController.isTetheringEnabled()) {
                    enterprisePolicyController.setTetheringEnabled(params.allowTethering);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 2.0 to evaluate Tethering");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyAndroidBeam(final DeviceFeaturePolicy params) {
        try {
            // allowAndroidBeam on SDK 4.0 or later, written only on a mismatch.
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (params.allowAndroidBeam != enterprisePolicyController.isAndroidBeamAllowed()) {
                    enterprisePolicyController.setAndroidBeamAllowed(params.allowAndroidBeam);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Android Beam");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applySBeam(final DeviceFeaturePolicy params) {
        try {
            // allowSBeam on SDK 4.0 or later, written only on a mismatch.
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (params.allowSBeam != enterprisePolicyController.isSBeamAllowed()) {
                    enterprisePolicyController.setSBeamAllowed(params.allowSBeam);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate SBeam");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyBackgroundProcessLimit(final DeviceFeaturePolicy params) {
        try {
            // Background process limit on SDK 4.0 or later, from allowBackgroundLimit.
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (params.allowBackgroundLimit != enterprisePolicyController.isBackgroundProcessLimitAllowed()) {
                    enterprisePolicyController.setBackgroundProcessLimitAllowed(params.allowBackgroundLimit);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Background process limit");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyBackgroundProcessCount(final DeviceFeaturePolicy params) {
        try {
            // Killing activities on leave, from allowKillingActivities on SDK 4.0 or later,
            // written only on a mismatch.
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (params.allowKillingActivities != enterprisePolicyController.isKillingActivitiesOnLeaveAllowed()) {
                    enterprisePolicyController.setKillingActivitiesOnLeaveAllowed(params.allowKillingActivities);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Background process limit");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyNotifications(final DevicePasscodePolicy passcodePolicy) {
        try {
            // Notifications are written on every call on SDK 3.0 or later, without reading the
            // device first.
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version
            ) >= 0) {
                deviceControl.getBluetooth().setNotificationsAllowed(passcodePolicy.allowNotifications);
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 3.0 to evaluate Notifications");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyWidgets(final DevicePasscodePolicy passcodePolicy) {
        try {
            // Widgets are written on every call on SDK 3.0 or later, without reading the device
            // first.
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version
            ) >= 0) {
                deviceControl.getBluetooth().setWidgetsAllowed(passcodePolicy.allowWidgets);
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 3.0 to evaluate Widgets");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applySelfSignedApps(final DevicePasscodePolicy passcodePolicy) {
        try {
            // Self-signed app installation needs SDK 4.0 and is written only on a mismatch.
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (passcodePolicy.allowSelfSignedAppInstallation
                        != enterprisePolicyController.isSelfSignedAppsAllowed()) {
                    enterprisePolicyController
                            .setSelfSignedAppsAllowed(passcodePolicy.allowSelfSignedAppInstallation);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Self Signed Apps");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    @Override
    public void applyPasswordLockDelay(final DevicePasscodePolicy passcodePolicy) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version
            ) >= 0) {
                final SecurityPolicyWrapper securityPolicy = deviceControl.getLocation();
                // With the passcode policy enforced, the delay is written only when it differs
                // from the device. Without enforcement, -1 is written on every call. An enforced
                // policy whose delay already matches changes nothing.
                if (passcodePolicy.enforcePasscodePolicy && passcodePolicy.delayForPasswordPromptAfterLockScreen != securityPolicy
                        .getPasswordLockDelay()) {
                    securityPolicy.setPasswordLockDelay(passcodePolicy.delayForPasswordPromptAfterLockScreen);
                } else if (!passcodePolicy.enforcePasscodePolicy) {
                    securityPolicy.setPasswordLockDelay(-1);
                }
            } else {
                Logger3.debug(TAG, "Samsung enterprise SDK version needs to be atleast"
                        + " of 2.0 to set password lock delay authentication");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyBiometricAuth(final DevicePasscodePolicy passcodePolicy) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            // Fingerprint use needs SDK 5.1, the highest threshold in this class, and is written
            // only on a mismatch.
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_1.version
            ) >= 0) {
                final SecurityPolicyWrapper securityPolicy = deviceControl.getLocation();
                if (passcodePolicy.allowFingerprint != securityPolicy.isBiometricAuthenticationEnabled()) {
                    securityPolicy.setBiometricAllowed(passcodePolicy.allowFingerprint);
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 5.1 to evaluate Biometric authentication");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    public void applyMultipleUsers(final DeviceFeaturePolicy params) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                // Whether the device supports multiple users is asked first; unsupported devices
                // only log, and the allow flag is compared and written only when they are
                // supported.
                if (!enterprisePolicyController.isMultipleUsersSupported(controlApp)) {
                    Logger3.debug(TAG,
                            "Multi user mode not supported on device");
                } else {
                    if (params.allowMultipleUserAccount != enterprisePolicyController.isMultipleUsersAllowed(controlApp)) {
                        enterprisePolicyController
                                .setMultipleUsersAllowed(params.allowMultipleUserAccount, controlApp);
                    }
                }
            } else {
                Logger3.debug(TAG,
                        "Samsung enterprise SDK version needs to be atleast of 4.0 to evaluate Multiple users");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    @Override
    public boolean isEnabled() {
        // Makes sure the microphone is enabled. Returns true when it already is or when the SDK is
        // below 2.0, the setter's result when it had to be switched on, and false after an
        // exception. Each message goes to Logger3.info with the tag and also to Logger3.error
        // without it.
        boolean result = true;
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version
            ) >= 0) {
                final EnterprisePolicyController enterprisePolicyController = deviceControl.getBluetooth();
                if (!enterprisePolicyController.isMicrophoneEnabled()) {
                    result = enterprisePolicyController.setMicrophoneEnabled(true);
                    Logger3.info(TAG, "Microphone: ", (result ? "enabled" : "disabled"));
                    Logger3.error("Microphone: " + (result ? "enabled" : "disabled"));
                } else {
                    Logger3.info(TAG,
                            "Microphone is enabled, so not changing the state");
                    Logger3.error("Microphone is enabled, so not changing the state");
                }
            } else {
                Logger3.info(TAG,
                        "Samsung Device SDK version needs to be atleast of 2.0 to enableMicrophone");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
            result = false;
        }
        return result;
    }

    @Override
    protected boolean uninstallMalware(final String packageName, final String reason) {
        // Looks up the app label for messages, falling back to the package name when the package
        // is unknown, then uninstalls through the SDK policy manager. Only a successful uninstall
        // sends the notice and marks the app removed in the control service; the result is
        // returned either way.
        String appName;
        try {
            appName = controlApp.getPackageManager().getApplicationLabel(
                    controlApp.getPackageManager().getApplicationInfo(packageName,
                            0)).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            // Ignore exception and use packageName as appName
            appName = packageName;
        }
        final boolean isSuccess = controlApp.getSdkVersion().getPolicyManager()
                .uninstallApplication(packageName);
        if (isSuccess) {
            notifyMalwareUninstalled(packageName, appName);
            controlApp.getControlService().markAppRemoved(packageName, appName, true);
        }
        Logger3.info(TAG, "Uninstall app: ", packageName, isSuccess ? " succeeded" : " failed");
        return isSuccess;
    }

    @Override
    public Intent buildIntent(final ComplianceAction action,
            final Map<String, String> extraInfo) {
        Intent intent = null;
        // A null action returns null. For the three actions handled here, extraInfo must be
        // non-null, because it is read without a check; every other action goes to the base
        // implementation.
        if (action == null) {
            return null;
        }
        switch (action) {
            case SAMSUNG_ENCRYPT_DEVICE:
                intent = new Intent(controlApp, SamsungIntentHandler.class);
                intent.setAction("ENCRYPT_DEVICE_INTENT");
                // Boolean.parseBoolean returns false for null or any text other than true
                // (ignoring case), so a missing extra means do not encrypt.
                intent.putExtra("ENCRYPT_DEVICE_VALUE",
                        Boolean.parseBoolean(extraInfo.get("ENCRYPT_DEVICE_VALUE")));
                break;
            case SAMSUNG_ENCRYPT_SDCARD:
                intent = new Intent(controlApp, SamsungIntentHandler.class);
                intent.setAction("ENCRYPT_EXTERNAL_SDCARD_INTENT");
                intent.putExtra("ENCRYPT_DEVICE_VALUE",
                        Boolean.parseBoolean(extraInfo.get("ENCRYPT_DEVICE_VALUE")));
                break;
            case SAMSUNG_INSTALL_ID_CERT:
                intent = new Intent(controlApp, SamsungIntentHandler.class);
                intent.setAction("INSTALL_CERTS_INTENT");
                // The certificate type is wrapped in a Bundle under ACTION_BUNDLE instead of being
                // put directly on the intent.
                Bundle bundle = new Bundle();
                bundle.putString("INSTALL_CERT_TYPE_EXTRA",
                        extraInfo.get("INSTALL_CERT_TYPE_EXTRA"));
                intent.putExtra("ACTION_BUNDLE", bundle);
                break;
            default:
                intent = super.buildIntent(action, extraInfo);
                break;
        }
        return intent;
    }

    @Override
    public UIPolicyParam createFirewallParam(final FirewallPolicy2 firewallPolicy) {
        // Firewall settings are enforced in a background task
        new BackgroundRunner(this).execute(new Void[0]);
        // Returns null, so firewall state never becomes an out-of-compliance entry;
        // getDeviceFeatureParams calls this with null on each run.
        return null;
    }

    public void enforceFirewallSettings() {
        // Rebuilds the device firewall from the registry's firewall policy on SDK 2.0 or later.
        // Rules are cleared first, so a null or disabled policy leaves none. With restrictions on
        // but no allowed-app list yet, only the status-check service starts and the rules stay
        // cleared. Otherwise deny, allow, reroute, redirect and proxy rules are applied in that
        // order, each only when its switch is on, except that allow rules also come from the app
        // policy.
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version
            ) >= 0) {
                final FirewallManager fileWallManager = deviceControl.getKnox();

                fileWallManager.clearIptablesRules();

                final FirewallPolicy2 firewallPolicy = controlApp.getDeviceRegistry()
                        .getPrimaryState().getFirewallPolicy();
                boolean isApplied;
                if (firewallPolicy == null) {
                    // If policy is not specified, clear all existing firewall rules.
                    fileWallManager.clearIptablesRules();
                    Logger3.info(TAG, "firewall Policy is empty/null.");
                } else {
                    if (firewallPolicy.isFirewallRestrictionsEnabled()) {
                        if (TextUtils.isEmpty(
                                controlApp.getAccountService().getAppPolicy().getAllowedApps())) {
                            // Rules are applied once the allowed applications are known
                            AppAllowedStatusChecker.startStatusCheckService();
                        } else {
                            Logger3.info(TAG,
                                    "re evaluating firewall policy");
                            // Clear existing firewall policy, before applying new policy
                            fileWallManager.clearIptablesRules();

                            // Block rules are evaluated only if enabled
                            if (firewallPolicy.isBlockRulesEnabled()) {
                                final List<String> firewallBlockRules = new ArrayList<String>();
                                for (final FirewallBlockRule firewallBlockRule : firewallPolicy
                                        .getBlockRules()) {
                                    // Each block rule becomes one key built by PolicyKeyBuilder
                                    // from host, port, port location, package and interface.
                                    // setDenyRules runs even for an empty list, and its result is
                                    // only logged.
                                    firewallBlockRules.add(PolicyKeyBuilder.buildKeyWithOptionalSuffix(
                                            firewallBlockRule.getHost(), firewallBlockRule.getPort(),
                                            firewallBlockRule.getPortLocation(), firewallBlockRule.getPackageName(),
                                            firewallBlockRule.getNetworkInterface()));
                                }
                                isApplied = fileWallManager.setDenyRules(firewallBlockRules);
                                Logger3.info(TAG,
                                        "Apply firewall block rules result + "
                                                + isApplied);
                                Logger3.info(TAG,
                                        "firewall block rules ", firewallBlockRules.toString());
                            }

                            // Enforce exceptions, if specified
                            final List<String> firewallExceptionRules = new ArrayList<String>();

                            // Apply exceptions from application policy first
                            firewallExceptionRules.addAll(getFirewallExceptionPackages());

                            // Apply remaining exceptions as specified by block rules.
                            if (firewallPolicy.isExceptionRulesEnabled()) {
                                for (final FirewallExceptionRule firewallExceptionRule : firewallPolicy
                                        .getExceptionRules()) {
                                    firewallExceptionRules.add(PolicyKeyBuilder.buildKey(
                                            firewallExceptionRule.getHost(),
                                            firewallExceptionRule.getPort(),
                                            firewallExceptionRule.getPortLocation(),
                                            firewallExceptionRule.getNetworkInterface()));
                                }
                            }
                            // setAllowRules is skipped when neither the app policy nor the
                            // exception rules supplied anything. Example: two allowed-app domains
                            // and one exception rule give three allow keys, domains first.
                            if (firewallExceptionRules.size() > 0) {
                                isApplied = fileWallManager.setAllowRules(firewallExceptionRules);
                                Logger3.info(TAG,
                                        "Apply firewall block rules exceptions result + "
                                                + isApplied);
                                Logger3.info(TAG,
                                        "firewall block exception rules ",
                                        firewallExceptionRules.toString());
                            }

                            // Mark the rules to be re-routed, if specified
                            if (firewallPolicy.isRerouteRulesEnabled()) {
                                final List<String> firewallRerouteRules = new ArrayList<String>();
                                for (final FirewallRerouteRule firewallRerouteRule : firewallPolicy
                                        .getRerouteRules()) {
                                    firewallRerouteRules.add(PolicyKeyBuilder.buildKeyWithOptionalSuffix(
                                            firewallRerouteRule.getHost(),
                                            firewallRerouteRule.getPort(),
                                            firewallRerouteRule.getTargetIp(),
                                            firewallRerouteRule.getTargetPort(),
                                            firewallRerouteRule.getPackageName(),
                                            firewallRerouteRule.getNetworkInterface()));
                                }
                                isApplied = fileWallManager.setRerouteRules(firewallRerouteRules);
                                Logger3.info(TAG,
                                        "Apply firewall reroute rules result + "
                                                + isApplied);
                                Logger3.info(TAG,
                                        "firewall reroute rules ",
                                        firewallRerouteRules.toString());
                            }

                            // Apply redirect rules, if specified
                            if (firewallPolicy.isRedirectRulesEnabled()) {
                                final List<String> firewallRedirectRules = new ArrayList<String>();
                                for (final FirewallRedirectRule firewallRedirectRule : firewallPolicy
                                        .getRedirectRules()) {
                                    // Redirect exceptions keep only host and port, joined by
                                    // PolicyKeyBuilder.joinPair.
                                    firewallRedirectRules.add(PolicyKeyBuilder.joinPair(
                                            firewallRedirectRule.getHost(),
                                            firewallRedirectRule.getPort()));
                                }

                                isApplied = fileWallManager.setRedirectExceptionsRules(firewallRedirectRules);
                                Logger3.info(TAG,
                                        "Apply firewall redirect rules result + "
                                                + isApplied);
                                Logger3.info(TAG,
                                        "firewall redirect exception Rules ",
                                        firewallRedirectRules.toString());
                            }

                            // Apply proxy rules, if specified
                            if (firewallPolicy.isProxyRulesEnabled()) {
                                for (final FirewallProxyRule firewallProxyRule : firewallPolicy
                                        .getProxyRules()) {
                                    try {
                                        // A port that Integer.parseInt cannot read throws
                                        // NumberFormatException, which the inner catch logs before
                                        // going on to the next proxy rule, so one bad rule does
                                        // not stop the rest. Each valid rule calls setGlobalProxy
                                        // with its host and port.
                                        final int port = Integer.parseInt(firewallProxyRule.getPort());
                                        isApplied = fileWallManager.setGlobalProxy(
                                                firewallProxyRule.getHost(), port, null);
                                        Logger3.info(TAG,
                                                "Apply firewall proxy rules result + "
                                                        + isApplied);
                                        Logger3.info(TAG,
                                                "firewall block proxy rules ",
                                                firewallProxyRule.getHost().toString(), ":" + port);
                                    } catch (final Exception e) {
                                        Logger3.error(TAG, e.getMessage());
                                    }
                                }
                            }
                        }
                    } else {
                        // Disable all existing firewall rules, if not enabled
                        fileWallManager.clearIptablesRules();
                        Logger3.info(TAG,"firewall Policy is not configured.");
                    }
                }
            } else {
                Logger3.info(TAG,"Samsung Device SDK version needs to be atleast of 2.0,"
                        + "which is not found on this device.");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, "Error while enforcing Firewall Settings.");
            Logger3.warn(TAG,e);
        }
    }

    /**
     * Turns the app policy's allowed-app string into firewall allow keys through
     * AppAllowedStatusChecker.parseDomainList. The result is a raw List, merged into the String
     * list with addAll above.
     */
    private List getFirewallExceptionPackages() {
        return AppAllowedStatusChecker.parseDomainList(ControlApplication.getInstance().getAccountService()
                .getAppPolicy().getAllowedApps());
    }

    @Override
    public void finishActivity() {
        // When the current policy blocks OTA upgrades, re-applies that block with isRevert true,
        // so the packages are disabled and the SDK setting written even if the device already
        // matches. Other values, or a missing policy, do nothing.
        final DevicePolicies talratiaPolicySet = ControlApplication.getInstance().getDeviceRegistry()
                .getPrimaryState();
        DeviceFeaturePolicy featurePolicy = null;
        if (talratiaPolicySet != null) {
            featurePolicy = talratiaPolicySet.getDeviceFeaturePolicy();
        }
        if (featurePolicy != null && featurePolicy.allowOtaUpgrade == TriState.FALSE) {
            applyOtaUpgrade(featurePolicy, true);
        }
    }

    @Override
    public void hideProgress() {
        // Lifts a factory-reset block: when the policy sets allowFactoryReset to FALSE and the
        // device currently disallows reset, reset is allowed again on SDK 2.0 or later. Only FALSE
        // counts here, while evaluateAndSetFactoryReset disallows reset for every value but TRUE.
        // Exceptions are logged.
        try {
            final DevicePolicies talratiaPolicySet = controlApp.getDeviceRegistry()
                    .getPrimaryState();
            DeviceFeaturePolicy featurePolicy = null;
            if (talratiaPolicySet != null) {
                featurePolicy = talratiaPolicySet.getDeviceFeaturePolicy();
            }
            boolean isFactoryResetBlocked = false;
            if (featurePolicy != null) {
                isFactoryResetBlocked = featurePolicy.allowFactoryReset == TriState.FALSE;
            }
            if (isFactoryResetBlocked) {
                final DeviceControl deviceControl = controlApp.getSdkVersion();
                if (DeviceUtils.compareVersions(deviceControl.getName(),
                        EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version
                ) >= 0) {
                    final EnterprisePolicyController enterprisePolicyController = deviceControl
                            .getBluetooth();
                    if (!enterprisePolicyController.isFactoryResetAllowed()) {
                        final boolean isApplied = deviceControl.getBluetooth()
                                .setFactoryResetAllowed(true);
                        Logger3.info(TAG,"Enable factory reset action status -  "
                                + isApplied);
                    } else {
                        Logger3.info(TAG,"Factory reset is allowed");
                    }
                } else {
                    Logger3.info(TAG,
                            "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetFactoryReset.");
                }
            } else {
                Logger3.info(TAG,"Factory reset is enabled");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e, e.toString());
        }
    }

    /**
     * Applies the OTA upgrade restriction of the policy; isRevert forces it to be re-applied.
     */
    private void applyOtaUpgrade(final DeviceFeaturePolicy featurePolicy,
            final boolean isRevert) {
        try {
            final DeviceControl deviceControl = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(deviceControl.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version
            ) >= 0) {
                final boolean isOtaAllowedOnDevice = deviceControl.getBluetooth()
                        .isOtaUpgradeAllowed();
                // Allow OTA only if server explicitly allows it
                final boolean isOtaAllowedByServer = (featurePolicy.allowOtaUpgrade == TriState.TRUE);
                // Enable/Disable only when its value differs from the device's, or when forced
                if (isOtaAllowedOnDevice != isOtaAllowedByServer || isRevert) {
                    // Packages are toggled before the SDK setting is written. A failed SDK write
                    // is only logged; nothing falls back to the base class here, and SDKs below
                    // 3.0 change nothing.
                    setOtaPackagesEnabled(isOtaAllowedByServer);
                    final boolean isSuccess = deviceControl.getBluetooth()
                            .setOtaUpgradeAllowed(isOtaAllowedByServer);
                    if (!isSuccess) {
                        Logger3.debug(
                                TAG,
                                "OTA : ",
                                "Samsung API failed to enable/disable upgrading the OS over-the-air."
                                        + " Evaluate using default api : " + isOtaAllowedByServer);
                    }
                }
            } else {
                Logger3.debug(TAG,"OTA : ",
                        "Samsung Device SDK version needs to be atleast of 3.0 to evaluateAndSetOTAUpgrade.");
            }
        } catch (final Exception e) {
            Logger3.warn(TAG, e);
        }
    }

    /**
     * Returns the OTA related packages as keys with empty values, or null when OTA upgrades
     * are not blocked by the policy.
     */
    private Map<String, String> buildOtaPackageMap() {
        final DevicePolicies talratiaPolicySet = controlApp.getDeviceRegistry()
                .getPrimaryState();
        DeviceFeaturePolicy featurePolicy = null;
        if (talratiaPolicySet != null) {
            featurePolicy = talratiaPolicySet.getDeviceFeaturePolicy();
        }

        Map<String, String> components = null;
        if (featurePolicy != null && featurePolicy.allowOtaUpgrade == TriState.FALSE) {
            components = new HashMap<String, String>();
            // Below KitKat, the allowedItems entries join the map as well, mirroring
            // setOtaPackagesEnabled. The values are empty because scheduleRefresh only tests the
            // keys with containsKey.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                for (final String allowedItem : allowedItems) {
                    components.put(allowedItem, "");
                }
            }

            for (final String allowedPackage : allowedPackages) {
                components.put(allowedPackage, "");
            }
        }
        return components;
    }

    /**
     * Disables or enables the OTA-related packages through the SDK policy manager. Below KitKat
     * every allowedItems entry is toggled, installed or not; allowedPackages entries are toggled
     * on every release, but only when installed. Disable results are ignored, and enable results
     * are logged.
     */
    private void setOtaPackagesEnabled(final boolean enable) {
        final ApplicationPolicyHelper applicationPolicy = controlApp.getSdkVersion()
                .getPolicyManager();
        Logger3.info(TAG, "OTA : ", enable ? "Enabling" : "Disabling", " packages to ",
                enable ? "allow" : "disallow", " OTA upgrades");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            for (final String allowedItem : allowedItems) {
                if (!enable) {
                    applicationPolicy.disableApplication(allowedItem);
                } else {
                    final boolean isSuccess = applicationPolicy.enableApplication(allowedItem);
                    Logger3.info(TAG, "OTA : ", "Enabling Application " + allowedItem + " status: " + isSuccess);
                }
            }
        }

        for (final String allowedPackage : SamsungPolicyHandler.allowedPackages) {
            if (DeviceUtils.isAppInstalled(allowedPackage)) {
                if (!enable) {
                    applicationPolicy.disableApplication(allowedPackage);
                } else {
                    final boolean isSuccess = applicationPolicy.enableApplication(allowedPackage);
                    Logger3.info(TAG, "OTA : ", "Enabling Application "
                            + allowedPackage + " status: " + isSuccess);
                }
            }
        }
    }
}
