package unnamed;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.lib.rulesengine.IFeatureService;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies policies through the DeviceControl from getSdkVersion() when its name compares at or
 * above ENTERPRISE_SDK_VERSION_2, and otherwise defers to BaseUIPolicyHandler. Most evaluate
 * methods catch and log their own exceptions and return what they have, usually null.
 */
@SuppressLint("InlinedApi")
public class SamsungPolicyHandler extends BaseUIPolicyHandler{
    static final String TAG = DeviceUtils.getSimpleClassName(SamsungPolicyHandler.class);

    /**
     * The application singleton is fetched once per handler instance and used for every call.
     */
    private ControlApplication controlApp = ControlApplication.getInstance();


    /**
     * Double-brace initialisation makes each list an anonymous ArrayList subclass filled in its
     * instance initialiser. Both lists are static and shared by all instances.
     */
    private static List<String> allowedItems = new ArrayList<String>() {{
        add(SecurityLogAgent.AUDIT_LOG_EVENT_DETECT_FILE_ALTERATION);
        add(SecurityLogAgent.AUDIT_LOG_EVENT_START);
        add(SecurityLogAgent.AUDIT_LOG_EVENT_STOP);
        add(SecurityLogAgent.AUDIT_LOG_EVENT_EXTERNAL_STORAGE_STATUS);
        add(SecurityLogAgent.AUDIT_LOG_EVENT_EXTERNAL_STORAGE_MOUNT);
        add(SecurityLogAgent.AUDIT_LOG_EVENT_EXTERNAL_STORAGE_UNMOUNT);
        add(SecurityLogAgent.AUDIT_LOG_EVENT_EXTERNAL_STORAGE_ENCRYPTION + "");
    }};

    private static List<String> allowedPackages = new ArrayList<String>() {{
        add("com.absolute.controlSamsung");
        add("com.absolute.controlHTC");
        add("com.absolute.controlSony");
    }};

    /**
     * Applies every feature policy and gathers the items still out of compliance. Null results are
     * skipped, and list order follows call order.
     */
    @Override
    public ArrayList<UIPolicyParam> collectPolicyParams(DeviceFeaturePolicy policyParams,  Intent policyIntent) {
        ArrayList<UIPolicyParam> policyTextList = new ArrayList<UIPolicyParam>();
        UIPolicyParam policyNfc = enforceNfc(policyParams);
        if(policyNfc != null) {
            policyTextList.add(policyNfc);
        }

        UIPolicyParam policyMarketApps = enforceNonMarketApps(policyParams);
        if(policyMarketApps != null) {
            policyTextList.add(policyMarketApps);
        }
        UIPolicyParam policyMicrophone = enforceMicrophone(policyParams);
        if(policyMicrophone != null) {
            policyTextList.add(policyMicrophone);
        }

        UIPolicyParam policyOtaUpgrade = enforceOtaUpgrade(policyParams);
        if(policyOtaUpgrade != null) {
            policyTextList.add(policyOtaUpgrade);
        }

        UIPolicyParam policyTethering = enforceTethering(policyParams);
        if(policyTethering != null) {
            policyTextList.add(policyTethering);
        }

        UIPolicyParam policyGPSLocation = enforceGpsLocation(policyParams);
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

        UIPolicyParam policyNetworkLocation = enforceNetworkLocation(policyParams);
        if(policyNetworkLocation != null) {
            policyTextList.add(policyNetworkLocation);
        }

        UIPolicyParam policySyncSetting = enforceSyncSettings(policyParams);
        if(policySyncSetting != null) {
            policyTextList.add(policySyncSetting);
        }

        UIPolicyParam policyAutoTime = enforceAutoTime(policyParams);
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

        UIPolicyParam policyDeviceState = evaluateAndSetDeviceState(policyParams);
        if(policyDeviceState != null) {
            policyTextList.add(policyDeviceState);
        }

        UIPolicyParam policyBluetoothTethering = evaluateAndSetBluetoothTethering(policyParams);
        if(policyBluetoothTethering != null) {
            policyTextList.add(policyBluetoothTethering);
        }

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

        UIPolicyParam policyAllowSMSAndMMS = evaluateAndSetAllowSMSAndMMS(policyParams);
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

        UIPolicyParam policySensorAiding = evaluateSensorAiding(policyParams);
        if (policySensorAiding != null) {
            policyTextList.add(policySensorAiding);
        }
        UIPolicyParam policyWifiState = evaluateWifiState(policyParams);
        if (policyWifiState != null) {
            policyTextList.add(policyWifiState);
        }

        UIPolicyParam policyMockLocations = evaluateMockLocations(policyParams);
        if (policyMockLocations != null) {
            policyTextList.add(policyMockLocations);
        }

        UIPolicyParam policyUnknownSources = evaluateUnknownSources(policyParams);
        if (policyUnknownSources != null) {
            policyTextList.add(policyUnknownSources);
        }
        UIPolicyParam policyDataBackup = evaluateDataBackup(policyParams);
        if (policyDataBackup != null) {
            policyTextList.add(policyDataBackup);
        }
        UIPolicyParam policyDataNetwork = evaluateDataNetwork(policyParams);
        if (policyDataNetwork != null) {
            policyTextList.add(policyDataNetwork);
        }
        UIPolicyParam policyDataRoaming = evaluateDataRoaming(policyParams);
        if (policyDataRoaming != null) {
            policyTextList.add(policyDataRoaming);
        }
        UIPolicyParam policyCamera = evaluateCamera(policyParams, policyIntent);
        if(policyCamera != null) {
            policyTextList.add(policyCamera);
        }

        // The calls below only apply settings. Anything they return is dropped and never reaches
        // the list.
        enforceUsbStorage(policyParams);
        enforceBluetooth(policyParams);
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
        evaluateBackgroundSync(policyParams);
        evaluateMobileAp(policyParams);
        evaluateNetworkDateAndTime(policyParams);

        // Firewall evaluation is called with null rather than with policyParams.
        evaluateFirewallPolicy(null);

        return policyTextList;
    }

    /**
     * On SDK version 2 or later, this strengthens the passcode policy when encryption is wanted
     * but the device or SD card state does not match. The policy object is changed in place. The
     * base handler is always called afterward, even after an exception.
     */
    @Override
    public UIPolicyParam overridePasscodePolicy(DevicePasscodePolicy passcodePolicy) {

        try{
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean deviceEncryptionNeeded = passcodePolicy.encryptDataOnDevice;
                boolean isDeviceEncrypted = sdkVersion.getLocation().isDeviceEncrypted();
                boolean sdEncryptionNeeded = false;
                // NOT_SET counts as not needed here, unlike enforceExternalStorageEncryption,
                // which falls back to encryptDataOnDevice.
                if (passcodePolicy.encryptSdCard != TriState2.NOT_SET) {
                    sdEncryptionNeeded = passcodePolicy.encryptSdCard == TriState2.TRUE;
                }
                boolean isSdCardEncrypted = sdkVersion.getLocation().isExternalStorageEncrypted();
                // A capacity of -1 means no external storage, so an SD card requirement alone
                // cannot force the passcode change on such devices.
                boolean isExternalStorageAvailable = sdkVersion.getStorage().getExternalStorageCapacity() != -1;
                // A mismatch alone is not enough: the next check also needs some encryption to be
                // wanted, so a mismatch toward decryption leaves the policy untouched.
                if (isDeviceEncrypted != deviceEncryptionNeeded || isSdCardEncrypted != sdEncryptionNeeded) {
                    if (deviceEncryptionNeeded || ( isExternalStorageAvailable && sdEncryptionNeeded)) {
                        Logger3.info(TAG, "Enforcing device alpha numeric passcode");

                        Logger3.info(TAG, "Encrypt device data : " + deviceEncryptionNeeded);
                        Logger3.info(TAG, "Encrypt sd card datta : " + (isExternalStorageAvailable && sdEncryptionNeeded));
                        passcodePolicy.enforcePasscodePolicy = true;
                        // 327680 is the alphanumeric password quality
                        if (passcodePolicy.passwordQuality < 327680) {
                            passcodePolicy.passwordQuality = DevicePasscodePolicy.toPasswordQuality("Alpha-numeric");
                            // Minimum length is raised only together with quality. Example: a
                            // quality below 327680 with length 4 becomes alphanumeric with length
                            // 6, while a quality already at or above 327680 keeps length 4.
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
        return super.overridePasscodePolicy(passcodePolicy);
    }

    /**
     * Returns the compliance items still needed for device encryption; an empty list means nothing
     * to show. Below SDK 2 the base handler's list replaces it. On an exception, whatever was
     * collected so far is returned.
     */
    @Override
    public ArrayList<UIPolicyParam> enforceDeviceEncryption(DevicePasscodePolicy passcodePolicy){
        ArrayList<UIPolicyParam> policyParamList = new ArrayList<>();
        try{
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean deviceEncryptionNeeded = passcodePolicy.encryptDataOnDevice;
                ComponentName adminComponent = controlApp.getBroadcaster().getAdminComponent();
                // The request is made every time, whether or not the state already matches. The
                // outcome is judged by reading the state back below.
                sdkVersion.getLocation().setDeviceEncryption(adminComponent, deviceEncryptionNeeded);
                // Only the enabling direction is reported; a device that stays encrypted against a
                // FALSE policy adds nothing.
                if (!sdkVersion.getLocation().isDeviceEncrypted() && deviceEncryptionNeeded) {
                    UIPolicyParam param = createEncryptDeviceParam(null, deviceEncryptionNeeded);
                    Logger3.info(TAG, "Adding device encryption to OOC list");
                    policyParamList.add(param);
                    // On API 21 and later, a second item asking for a startup PIN follows the
                    // encryption item.
                    if(Build.VERSION.SDK_INT >= 21) {
                        policyParamList.add(createSetPinParam());
                    }
                }
            } else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to set storage encryption." +
                        " evaluate default stoarage encryption");
                policyParamList = super.enforceDeviceEncryption(passcodePolicy);
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }
        return policyParamList;
    }

    /**
     * Builds the item that starts the encryption service action. The requested state travels as
     * "true" or "false" in the ENCRYPT_DEVICE_VALUE extra.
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
     * This item opens the platform's android.app.action.SET_NEW_PASSWORD screen directly instead
     * of starting a service.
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
     * Turns device encryption on or off through getLocation().setDeviceEncryptionEnabled. There is
     * no SDK version check or exception handling, so failures reach the caller.
     */
    @Override
    public void setMuted(boolean b) {
        DeviceControl sdkVersion = controlApp.getSdkVersion();
        Logger3.info(TAG, "Encrypting device data");
        sdkVersion.getLocation().setDeviceEncryptionEnabled(b);
    }

    @Override
    public UIPolicyParam enforceExternalStorageEncryption(DevicePasscodePolicy passcodePolicy){
        UIPolicyParam policyParam = null;
        try{
            boolean externalStorageEncryptionNeeded;
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if (DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                // A capacity of -1 means no external storage; the method then returns null without
                // touching encryption.
                boolean isExternalStorageAvailable = sdkVersion.getStorage().getExternalStorageCapacity() != -1;
                if(!isExternalStorageAvailable){
                    Logger3.debug(TAG, "No External Storage capacity found.");
                    return policyParam;
                }
                // NOT_SET falls back to the device-data setting, so encryptDataOnDevice alone can
                // require SD card encryption.
                if(passcodePolicy.encryptSdCard != TriState2.NOT_SET){
                    externalStorageEncryptionNeeded = passcodePolicy.encryptSdCard == TriState2.TRUE;
                }else{
                    externalStorageEncryptionNeeded = passcodePolicy.encryptDataOnDevice;
                }
                ComponentName adminComponent = controlApp.getBroadcaster().getAdminComponent();
                // Nothing is set when the current state already matches the policy.
                if (sdkVersion.getLocation().isExternalStorageEncrypted() != externalStorageEncryptionNeeded) {

                    sdkVersion.getLocation().setExternalStorageEncryption(adminComponent, externalStorageEncryptionNeeded);

                    // The set call's result is not checked. Whenever encryption is wanted and was
                    // off before the call, a compliance item is returned. A mismatch toward
                    // decryption returns null.
                    if (externalStorageEncryptionNeeded) {
                        Logger3.info(TAG, "Samsung API failed to enable/disable encrypt external storage data, Adding to OOC list : " + externalStorageEncryptionNeeded);
                        return createEncryptSdcardParam(null, externalStorageEncryptionNeeded);
                    }
                }
            } else{
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to set external storage encryption." +
                        " evaluate default external stoarage encryption");
                policyParam = super.enforceExternalStorageEncryption(passcodePolicy);
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }
        return policyParam;
    }



    /**
     * SD card counterpart of createEncryptDeviceParam. It uses the same ENCRYPT_DEVICE_VALUE extra
     * key but its own intent key and button type.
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
     * Turns external storage encryption on or off through
     * getLocation().setExternalStorageEncryptionEnabled. As with setMuted, there is no version
     * check and exceptions reach the caller.
     */
    @Override
    public void setDebug(boolean b) {
        DeviceControl sdkVersion = controlApp.getSdkVersion();
        Logger3.info(TAG, "Encrypting external storage data");
        sdkVersion.getLocation().setExternalStorageEncryptionEnabled(b);
    }

    /**
     * On SDK 2 or later the setting is applied directly and null is always returned. Only the base
     * handler path below version 2 can produce an item.
     */
    @Override
    public UIPolicyParam evaluateUsbDebugging(DeviceFeaturePolicy policyParams){
        UIPolicyParam uiPolicyParam = null;
        try{
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0){
                // For TRUE or FALSE, the setter is called only when the current state differs, and
                // its result is just logged.
                if(policyParams.allowUsbDebugging != TriState.USER){
                    boolean isUSBDebugEnabled = sdkVersion.getBluetooth().isUsbDebugging();
                    boolean shouldUSBDebugEnabled = policyParams.allowUsbDebugging == TriState.TRUE;
                    if(isUSBDebugEnabled != shouldUSBDebugEnabled){
                        boolean retVal = sdkVersion.getBluetooth().setUsbDebugging(shouldUSBDebugEnabled);
                        Logger3.debug(TAG, "Set USBMassStorage returned:" + retVal);
                    }
                } else {
                    // USER lifts the restriction by switching USB debugging back on, rather than
                    // leaving the current state as it is.
                    sdkVersion.getBluetooth().setUsbDebugging(true);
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
     * Same pattern as evaluateUsbDebugging, for the USB media player setting: USER re-enables it,
     * and the SDK 2 path returns null.
     */
    @Override
    public UIPolicyParam evaluateUsbMediaPlayer(DeviceFeaturePolicy policyParams){
       UIPolicyParam uiPolicyParam = null;
        try{
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                if (policyParams.allowUsbMediaPlayer != TriState.USER) {
                    boolean isUSBMediaPlayerEnabled = sdkVersion.getBluetooth().isUsbMediaPlayer();
                    boolean shouldUSBMediaPlayerEnabled = policyParams.allowUsbMediaPlayer == TriState.TRUE;
                    if (isUSBMediaPlayerEnabled != shouldUSBMediaPlayerEnabled) {
                        boolean retVal = sdkVersion.getBluetooth().setUsbMediaPlayer(shouldUSBMediaPlayerEnabled);
                        Logger3.debug(TAG, "Set USBMediaPlayer returned:" + retVal);
                    }
                } else {
                    sdkVersion.getBluetooth().setUsbMediaPlayer(true);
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

    @Override
    public UIPolicyParam evaluateCamera(DeviceFeaturePolicy policyParams, Intent policyIntent) {
        UIPolicyParam uiPolicyParam = null;
        try {
            // Devices that fail the "cameraCheck" feature get no camera enforcement and a null
            // result.
            boolean cameraNotSupported = !controlApp.getFeatureService().evaluateFeature("cameraCheck");

            if(cameraNotSupported){
                Logger3.info(TAG, "Camera policy is not relevant for this device");
                return uiPolicyParam;
            }
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean isCameraEnabled = sdkVersion.getBluetooth().isCameraEnabled();
                // USER is treated as allowed, so only FALSE ever turns the camera off.
                boolean shouldCameraEnabled = policyParams.allowCamera == TriState.TRUE || policyParams.allowCamera == TriState.USER;
                // Short-circuit: the set call happens only on a mismatch, and the block below runs
                // only when that call returns false.
                if (isCameraEnabled != shouldCameraEnabled
                        && !sdkVersion.getBluetooth().setCameraEnabled(shouldCameraEnabled)) {
                    // After a failed attempt to disable, the base handler's evaluation supplies
                    // the result. A failed enable is only logged and returns null.
                    if (!shouldCameraEnabled) {
                        Logger3.debug(TAG, "Samsung API failed to enable the camera. Evaluate using default api");
                        uiPolicyParam = super.evaluateCamera(policyParams, policyIntent);
                    } else {
                        Logger3.info(TAG, "Samsung API failed to disable the camera.");
                    }
                }
            }else {
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluate and lock camera.");
                uiPolicyParam = super.evaluateCamera(policyParams, policyIntent);
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }

        return uiPolicyParam;

    }

    /**
     * After the setting is applied, the base handler still evaluates, so its result decides
     * whether an item is shown. USER re-enables mock locations and returns null.
     */
    @Override
    public UIPolicyParam evaluateMockLocations(DeviceFeaturePolicy policyParams){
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
                    // The base evaluation runs even if the set call did nothing or failed, so it
                    // acts as the compliance check.
                    uiPolicyParam = super.evaluateMockLocations(policyParams);
                } else{
                    Logger3.debug(TAG, "Enabling mock locations field, since paramater is user controlled");
                    sdkVersion.getBluetooth().setMockLocationEnabled(true);
                }
            } else{
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetAllowMockLocations.");
                uiPolicyParam = super.evaluateMockLocations(policyParams);
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }

        return uiPolicyParam;
    }

    /**
     * Same shape as evaluateMockLocations: a failed set call is only logged, and
     * super.evaluateDataBackup decides the item.
     */
    @Override
    public UIPolicyParam evaluateDataBackup(DeviceFeaturePolicy policyParams){
        UIPolicyParam uiPolicyParam = null;
        try{
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                if(policyParams.enableDataBackup != TriState.USER){
                    boolean isDataBackupEnabled = sdkVersion.getBluetooth().isBackupEnabled();
                    boolean shouldDataBackupEnabled = policyParams.enableDataBackup == TriState.TRUE;
                    if (isDataBackupEnabled != shouldDataBackupEnabled
                            && !sdkVersion.getBluetooth().setBackupEnabled(shouldDataBackupEnabled)) {
                        Logger3.debug(TAG, "Samsung API failed to enable/disable google backup , Adding to OOC list : " + shouldDataBackupEnabled);
                    }
                    uiPolicyParam = super.evaluateDataBackup(policyParams);
                } else{
                    Logger3.debug(TAG, "setting data backup, since paramater is user controlled");
                    sdkVersion.getBluetooth().setBackupEnabled(true);
                }
            } else{
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetDataBackup.");
                uiPolicyParam = super.evaluateDataBackup(policyParams);
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateBackgroundSync(DeviceFeaturePolicy policyParams){
        UIPolicyParam uiPolicyParam = null;
        try{
            DeviceControl sdkVersion = controlApp.getSdkVersion();
            if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                if(policyParams.backgroundDataSync != TriState.USER){
                    boolean isBackgroundSyncEnabled = sdkVersion.getBluetooth().isBackgroundSyncEnabled();
                    boolean shouldBackgroundSyncEnabled = policyParams.backgroundDataSync == TriState.TRUE;
                    // The set call runs only on a mismatch. Disabling yields a compliance item
                    // only when the call fails. Enabling yields one even after a successful call,
                    // since the right side of the || is then true.
                    if (isBackgroundSyncEnabled != shouldBackgroundSyncEnabled
                            && (!sdkVersion.getBluetooth().setBackgroundSyncEnabled(shouldBackgroundSyncEnabled) || shouldBackgroundSyncEnabled)) {
                        Logger3.debug(TAG, "Samsung API failed to enable/disable backgroung sync , Adding to OOC list : " + shouldBackgroundSyncEnabled);
                        uiPolicyParam = policyParams.createBackgroundDataSyncParam(shouldBackgroundSyncEnabled);
                    }
                } else{
                    Logger3.debug(TAG, "Enabling background sync, since paramater is user controlled");
                    sdkVersion.getBluetooth().setBackgroundSyncEnabled(true);
                }
            } else{
                Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetBackgroundSyncPolicy.");
                uiPolicyParam = super.evaluateBackgroundSync(policyParams);
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }
        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateDataNetwork(DeviceFeaturePolicy policyParams){
        UIPolicyParam uiPolicyParam = null;
        try{
            // Relevance is gated on the "dataRoaming" feature, the same flag used for roaming and
            // mobile AP. Airplane mode also skips enforcement and returns null.
            if(!controlApp.getFeatureService().evaluateFeature("dataRoaming"))
            {
                Logger3.info(TAG, "Data network is not relevant for this device");
            }else if (DeviceUtils.isAirplaneModeOn()) {
                Logger3.info(TAG, "Airplane mode on, so ignore Data network policy enforcement");
            }else{
                DeviceControl sdkVersion = controlApp.getSdkVersion();
                if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                    if(policyParams.enableDataNetwork != TriState.USER){
                        boolean isDataNetworkEnabled = sdkVersion.getBluetooth().isDataNetworkEnabled();
                        boolean shouldDataNetworkEnabled = policyParams.enableDataNetwork == TriState.TRUE;
                        // The ternary is true only when the states differ and the set call fails;
                        // matching states give !true, which is false. With the trailing "||
                        // should", TRUE always goes through checkDataNetwork(), while FALSE does
                        // so only after a failed switch. Example: network on, policy FALSE, set
                        // succeeds gives null.
                        if ((isDataNetworkEnabled != shouldDataNetworkEnabled ? !sdkVersion.getBluetooth().setDataNetworkEnabled(shouldDataNetworkEnabled): !true)
                                || shouldDataNetworkEnabled) {
                            Logger3.debug(TAG, "Samsung API failed to enable data network. Evaluate using default api");
                            uiPolicyParam = policyParams.checkDataNetwork();
                        }
                    }else {
                        Logger3.debug(TAG, "enabling data network, since paramater is user controlled");
                        sdkVersion.getBluetooth().setDataNetworkEnabled(true);
                    }
                } else{
                    Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetDataNetwork.");
                    uiPolicyParam = super.evaluateDataNetwork(policyParams);
                }
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }
        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateDataRoaming(DeviceFeaturePolicy policyParams){

        UIPolicyParam uiPolicyParam = null;
        try{
            IFeatureService featureService = controlApp.getFeatureService();
            // Evaluation stops at the first guard that matches: feature not relevant, carrier
            // feature check true, or airplane mode. In each case nothing is set and null is
            // returned.
            if (!featureService.evaluateFeature("dataRoaming")) {
                Logger3.info(TAG, "Data roaming feature not relevant for the device");
            }else if (featureService.evaluateFeature("verizonFeatureCheck")) {
                Logger3.info(TAG, "Network Carrier not supported for Data Roaming policy");
            } else if (DeviceUtils.isAirplaneModeOn()) {
                Logger3.info(TAG, "Airplane mode on, so ignore data roaming policy param");
            } else {
                DeviceControl sdkVersion = controlApp.getSdkVersion();
                if(DeviceUtils.compareVersions(sdkVersion.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                    // Roaming state is read and written through getWifi(), not through
                    // getBluetooth() as the other settings in this class are.
                    boolean isDataRoamingEnabled = sdkVersion.getWifi().isDataRoamingEnabled();
                    // USER counts as allowed here, so roaming is switched on for it rather than
                    // left alone.
                    boolean shouldDataRoamingEnabled = policyParams.enableDataRoaming == TriState.TRUE || policyParams.enableDataRoaming == TriState.USER;
                    // Reading the ternary: on a mismatch it is true only if the set call fails,
                    // and when the states already match, !false makes it true. With the trailing
                    // "|| should", an item is built in every case except a successful switch to
                    // disabled. Example: roaming on, policy FALSE, set succeeds gives null;
                    // roaming off, policy FALSE gives checkDataRoaming().
                    if ((isDataRoamingEnabled != shouldDataRoamingEnabled ? !sdkVersion.getWifi().setDataRoamingEnabled(shouldDataRoamingEnabled) : !false)
                            || shouldDataRoamingEnabled) {
                        Logger3.debug(TAG, "Samsung API failed to enable/disable cellular data usage during roaming , Adding to OOC list : " + shouldDataRoamingEnabled);
                        uiPolicyParam = policyParams.checkDataRoaming();
                    }
                }else{
                    Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetDataRoaming.");
                    uiPolicyParam = super.evaluateDataRoaming(policyParams);
                }
            }
        } catch (Exception e){
            Logger3.warn(TAG, e);
        }
        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateMobileAp(DeviceFeaturePolicy policyParams){
        UIPolicyParam uiPolicyParam = null;
        // Three early returns skip the policy entirely: the "dataRoaming" feature is off, airplane
        // mode is on, or there is no SIM card. Nothing is changed and null is returned.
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
                        boolean isMobileApEnabled = sdkVersion.getBluetooth().isMobileApEnabled();
                        // The title starts as the disabled text and switches to the enabled text
                        // only when the policy is TRUE, so it matches the state being requested.
                        String title = controlApp.getString(StringResources4.disabled_mobile_ap);
                        boolean shouldMobileApEnabled = policyParams.enableMobileAp == TriState.TRUE;
                        if (shouldMobileApEnabled) {
                            title = controlApp.getString(StringResources4.enabled_mobile_ap);
                        }
                        // Same rule as background sync: on a mismatch, a failed call or a request
                        // to enable produces a tethering item, and a successful disable produces
                        // none.
                        if (isMobileApEnabled != shouldMobileApEnabled
                                && (!sdkVersion.getBluetooth().setMobileApEnabled(shouldMobileApEnabled) || shouldMobileApEnabled)) {
                            Logger3.debug(TAG, "Samsung API failed to enable/disable wifi tethering , Adding to OOC list : " + shouldMobileApEnabled);
                            uiPolicyParam = policyParams.createTetheringParam(shouldMobileApEnabled, title);
                        }
                    } else{
                        Logger3.debug(TAG, "enable tethering, since paramater is user controlled");
                        sdkVersion.getBluetooth().setMobileApEnabled(true);
                    }
                }else{
                    Logger3.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetMobileAP.");
                    uiPolicyParam = super.evaluateMobileAp(policyParams);
                }
            } catch (Exception e){
                Logger3.warn(TAG, e);
            }
        }
        return uiPolicyParam;
    }

}
