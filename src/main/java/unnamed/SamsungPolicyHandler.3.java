package unnamed;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every evaluateAndSet method here follows one pattern. It reads the current device value and
 * calls the setter only when the wanted value differs. It falls back to the base class only when
 * the SDK is too old or the setter returns false. Any exception is logged and the method returns
 * null. So null means either the setting was applied here or the call failed inside the try.
 */
@SuppressLint("InlinedApi")
public class SamsungPolicyHandler extends BaseUIPolicyHandler {

    static final String TAG = StringUtils.getSimpleClassName(SamsungPolicyHandler.class);

    private static List<String> presetValues = new PresetValuesList();

    private static List<String> additionalPresetValues = new AdditionalPresetValuesList();

    /**
     * The application instance is captured once per handler object and used by every method below.
     */
    private ControlApplication controlApp = ControlApplication.getInstance();

    @Override
    public void prepareView() {
        /*
         * Remove lockscreen settings
         */
        if (StringUtils.compareVersions(controlApp.getSdkVersion().getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
            Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 4.0 to remove lockscreen settings.");
        } else {
            LockscreenOverlayHelper.resetLockscreenSettings();
        }
    }

    /**
     * Method to change factory reset settings on device.
     *
     * @param param PolicyParams object.
     * @return uiPolicyParam from the default api when the Samsung api is not used, else null.
     */
    @Override
    public UIPolicyParam evaluateAndSetFactoryReset(PolicyParams param) {
        UIPolicyParam uiPolicyParam = null;

        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentFactoryResetPolicy = sdk.getBluetooth().isFactoryResetAllowed();
                // This is a reference comparison with PolicyState.TRUE. Any other state, including
                // null, becomes false, so factory reset is disallowed.
                boolean factoryResetPolicy = (param.allowFactoryReset == PolicyState.TRUE) ? true : false;
                if (currentFactoryResetPolicy != factoryResetPolicy) {
                    if (!sdk.getBluetooth().setFactoryResetAllowed(factoryResetPolicy)) {
                        Logger2.debug(TAG, "Samsung API failed to enable/disable user from performing a factory reset. Evaluate using default api : " + factoryResetPolicy);
                        uiPolicyParam = super.evaluateAndSetFactoryReset(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetFactoryReset.");
                uiPolicyParam = super.evaluateAndSetFactoryReset(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetFirmwareRecovery(PolicyParams param) {
        UIPolicyParam uiPolicyParam = null;

        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_5_0.version) >= 0) {
                boolean currentFirmwareRecoveryPolicy = sdk.getBluetooth().isFirmwareRecoveryAllowed();
                boolean firmwareRecoveryPolicy = param.allowFirmwareRecovery;
                if (currentFirmwareRecoveryPolicy != firmwareRecoveryPolicy) {
                    if (!sdk.getBluetooth().setFirmwareRecoveryAllowed(firmwareRecoveryPolicy)) {
                        Logger2.info(TAG, "Samsung API failed to enable/disable firmware recovery. Evaluate using default api : " + firmwareRecoveryPolicy);
                        uiPolicyParam = super.evaluateAndSetFirmwareRecovery(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 5.0 to evaluateAndSetFirmwareRecovery.");
                uiPolicyParam = super.evaluateAndSetFirmwareRecovery(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetDeviceState(PolicyParams param) {
        // The result of applyOtaUpgrade is not used. This method always returns null.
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
    public ArrayList<UIPolicyParam> filterUninstalledApps(AppRestrictionPolicy param) {
        ApplicationPolicyHelper pHelper = controlApp.getSdkVersion().getPolicyManager();
        ArrayList<UIPolicyParam> policyParams = param.getActionablePolicyParams();
        // Iterating over a CopyOnWriteArrayList walks a snapshot taken when the loop starts, so
        // calling list.remove inside the loop does not throw ConcurrentModificationException. With
        // a plain ArrayList, this remove-while-iterating would throw.
        CopyOnWriteArrayList<UIPolicyParam> list = new CopyOnWriteArrayList<>(policyParams);
        if (null != list && !list.isEmpty()) {
            // An entry is dropped only when it has a package name, is in UNINSTALL state and the
            // uninstall call returns true. A failed uninstall stays in the result so the caller
            // still sees it.
            for (UIPolicyParam installedAppPolicyParam : list) {
                if (null != installedAppPolicyParam.packageName
                        && installedAppPolicyParam.state == ParamState.UNINSTALL
                        && pHelper.uninstall(installedAppPolicyParam.packageName)) {
                    Logger2.info(TAG, installedAppPolicyParam.packageName, " successfully uninstalled");
                    // remove drops the first element equal to this one. If equal entries appear
                    // twice, each pass removes one of them.
                    list.remove(installedAppPolicyParam);
                }
            }
        }

        // The result is a new ArrayList, so the caller never shares the copy-on-write list.
        return new ArrayList<>(list);
    }

    @Override
    public UIPolicyParam evaluateAndSetDiscoverableState(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentDeviveDiscoverableState = sdk.getDeviceAdmin().isDiscoverable();
                boolean deviveDiscoverableState = param.allowDeviceDiscoverable;
                if (currentDeviveDiscoverableState != deviveDiscoverableState) {
                    if (!sdk.getDeviceAdmin().setDiscoverable(deviveDiscoverableState)) {
                        Logger2.debug(TAG, "Samsung API failed to enable/disable Bluetooth discoverable mode. Evaluate using default api : " + deviveDiscoverableState);
                        uiPolicyParam = super.evaluateAndSetDiscoverableState(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetDiscoverableState.");
                uiPolicyParam = super.evaluateAndSetDiscoverableState(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetPairingState(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentPairingPolicy = sdk.getDeviceAdmin().isPairingAllowed();
                boolean pairingPolicy = param.allowPairingState;
                if (currentPairingPolicy != pairingPolicy) {
                    if (!sdk.getDeviceAdmin().setPairingAllowed(pairingPolicy)) {
                        Logger2.debug(TAG, "Samsung API failed to enable/disable bluetooth pairing with other bluetooth devices. Evaluate using default api : " + pairingPolicy);
                        uiPolicyParam = super.evaluateAndSetPairingState(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetPairingState.");
                uiPolicyParam = super.evaluateAndSetPairingState(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetProfileStateHSP(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                // The same profile id must be passed to isProfileEnabled and setProfileEnabled, or
                // the comparison checks a different profile from the one written.
                boolean currentProfileStateHsp = sdk.getDeviceAdmin().isProfileEnabled(1);
                boolean profileStateHsp = param.allowProfileStateHsp;
                if (currentProfileStateHsp != profileStateHsp) {
                    if (!sdk.getDeviceAdmin().setProfileEnabled(profileStateHsp, 1)) {
                        Logger2.debug(TAG, "Samsung API failed to enable/disable HSP blueetoh profile profile. Evaluate using default api : " + profileStateHsp);
                        uiPolicyParam = super.evaluateAndSetProfileStateHSP(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetProfileStateHSP.");
                uiPolicyParam = super.evaluateAndSetProfileStateHSP(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetProfileStateHFP(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                // The read and the write both use profile id 2. Keep them matched.
                boolean currentProfileStateHfp = sdk.getDeviceAdmin().isProfileEnabled(2);
                boolean profileStateHfp = param.allowProfileStateHfp;
                if (currentProfileStateHfp != profileStateHfp) {
                    if (!sdk.getDeviceAdmin().setProfileEnabled(profileStateHfp, 2)) {
                        Logger2.debug(TAG, "Samsung API failed to enable/disable HFP blueetoh profile profile. Evaluate using default api : " + profileStateHfp);
                        uiPolicyParam = super.evaluateAndSetProfileStateHFP(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetProfileStateHFP.");
                uiPolicyParam = super.evaluateAndSetProfileStateHFP(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetProfileStateA2DP(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                // The read and the write both use profile id 8. Keep them matched.
                boolean currentProfileStateA2dp = sdk.getDeviceAdmin().isProfileEnabled(8);
                boolean profileStateA2dp = param.allowProfileStateA2dp;
                if (currentProfileStateA2dp != profileStateA2dp) {
                    if (!sdk.getDeviceAdmin().setProfileEnabled(profileStateA2dp, 8)) {
                        Logger2.debug(TAG, "Samsung API failed to enable/disable A2DP blueetoh profile profile. Evaluate using default api : " + profileStateA2dp);
                        uiPolicyParam = super.evaluateAndSetProfileStateA2DP(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetProfileStateA2DP.");
                uiPolicyParam = super.evaluateAndSetProfileStateA2DP(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetOutGoingCalls(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentOutgoingCallsPolicy = sdk.getDeviceAdmin().isOutgoingCallsAllowed();
                boolean outgoingCallsPolicy = param.allowOutgoingCalls;
                if (currentOutgoingCallsPolicy != outgoingCallsPolicy) {
                    if (!sdk.getDeviceAdmin().setOutgoingCallsAllowed(outgoingCallsPolicy)) {
                        Logger2.debug(TAG, "Samsung API failed to allow/disallow outgoing calls via a Bluetooth headset. Evaluate using default api : " + outgoingCallsPolicy);
                        uiPolicyParam = super.evaluateAndSetOutGoingCalls(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetOutGoingCalls.");

                uiPolicyParam = super.evaluateAndSetOutGoingCalls(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetBluetoothDataTransfer(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentDataTransferPolicy = sdk.getDeviceAdmin().isDataTransferAllowed();
                boolean dataTransferPolicy = param.allowBluetoothDataTransfer;
                if (currentDataTransferPolicy != dataTransferPolicy) {
                    if (!sdk.getDeviceAdmin().setDataTransferAllowed(dataTransferPolicy)) {
                        Logger2.debug(TAG, "Samsung API failed to allow/disallow data transfer via Bluetooth. Evaluate using default api : " + dataTransferPolicy);
                        uiPolicyParam = super.evaluateAndSetBluetoothDataTransfer(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetBluetoothDataTransfer.");
                uiPolicyParam = super.evaluateAndSetBluetoothDataTransfer(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public void reconnect() {
        // The checks run in this order. Selective wipe stops everything first, then a missing
        // policy set, then a missing lockscreen policy, and only then the SDK version.
        if (ControlApplication.getInstance().isSelectiveWiped()) {
            Logger2.info(TAG, "Cannot enforce lockscreen settings since selective wipe enforced");
            return;
        }

        DevicePolicies devicePolicies = controlApp.getDeviceRegistry().getDevicePolicies();
        if (devicePolicies == null) {
            Logger2.info(TAG, "Got null for device policies.");
            return;
        }

        LockScreenPolicy lockscreenPolicy = devicePolicies.getLockscreenPolicy();
        if (lockscreenPolicy == null) {
            Logger2.info(TAG, "Got null lockscreen policy from device policies.");
            return;
        }

        if (StringUtils.compareVersions(controlApp.getSdkVersion().getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
            Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 4.0 to enforce lockscreen settings.");
        } else {
            Logger2.info(TAG, "About to enforce lockscreen settings.");

            // create the lockscreen images directory
            if (new File(LockScreenPolicy.lockscreenDir).mkdir()) {
                Logger2.info(TAG, "Lockscreen images directory successfully created.");
            }

            // This call sits outside the try below, so an exception from it leaves reconnect.
            String overlayStyle = lockscreenPolicy.getOverlay().mode;
            try {
                // Mode names are matched case-insensitively. Any other mode sets neither logo nor
                // overlay, but still applies the emergency icon and wallpaper.
                if ("enterprise".equalsIgnoreCase(overlayStyle)) {
                    setEnterpriseLogo(lockscreenPolicy);
                } else if ("overlay".equalsIgnoreCase(overlayStyle)) {
                    setOverlayImages(lockscreenPolicy);
                }

                // An exception thrown by an earlier setter in this try skips the emergency icon
                // and the wallpaper as well.
                setEmergencyPhoneIcon(lockscreenPolicy);
                setLockscreenWallpaper(lockscreenPolicy);
            } catch (Exception e) {
                Logger2.warn(TAG, e, "Error while configuring lock screen settings");
            }
        }
    }

    public void setEmergencyPhoneIcon(LockScreenPolicy lockScreenPolicy) {
        EmergencyPhoneConfig emergencyPhoneConfig = lockScreenPolicy.getEmergencyPhone();
        String emergencyIconUrl = emergencyPhoneConfig.iconPath;

        Logger2.debug(TAG, "Emergency phone icon url - ", emergencyIconUrl);

        // TextUtils.isEmpty is true for both null and "". Either one leaves the icon unchanged
        // with no download.
        if (TextUtils.isEmpty(emergencyIconUrl)) {
            Logger2.warn(TAG, "Emergency phone icon url is invalid. Url - ", emergencyIconUrl);
            return;
        }

        // The file name is the text after the last '/'. "a/b/icon.png" gives "icon.png". With no
        // '/', lastIndexOf returns -1 and the whole string is used. A trailing '/' gives an empty
        // name.
        String emergencyIconName = emergencyIconUrl.substring(emergencyIconUrl.lastIndexOf('/') + 1);
        Logger2.info(TAG, "Emergency phone icon name - ", emergencyIconName);

        // The handler is bound to the main looper, so its handleMessage runs on the main thread
        // whichever thread the download finishes on.
        EmergencyPhoneIconHandler emergencyPhoneIconHandler = new EmergencyPhoneIconHandler(this, Looper.getMainLooper(), emergencyPhoneConfig, lockScreenPolicy);

        // Download emergency phone icon
        lockScreenPolicy.downloadImage(
                emergencyIconUrl,
                emergencyIconName,
                emergencyPhoneConfig.iconEncCrc,
                emergencyPhoneConfig.iconKey,
                emergencyPhoneIconHandler);
    }

    public void setEnterpriseLogo(LockScreenPolicy lockScreenPolicy) {
        EnterpriseDetails enterpriseDetails = lockScreenPolicy.getEnterpriseDetails();
        String enterpriseLogoUrl = enterpriseDetails.logoUrl;

        Logger2.debug(TAG, "Enterprise logo url - ", enterpriseLogoUrl);

        // With no logo URL, the logo path is cleared and details and transparency are applied at
        // once. Otherwise that work waits for the download handler.
        if (TextUtils.isEmpty(enterpriseLogoUrl)) {
            Logger2.info(TAG, "Enterprise logo url is invalid. Setting logo path to empty.");
            enterpriseDetails.extra = "";
            LockscreenOverlayHelper.applyEnterpriseDetails(lockScreenPolicy);
            applyLockscreenLogo(lockScreenPolicy);
            return;
        }

        // The name is taken after the last '/', the same way as for the emergency icon.
        String enterpriseLogoName = enterpriseLogoUrl.substring(enterpriseLogoUrl.lastIndexOf('/') + 1);
        Logger2.info(TAG, "Enterprise logo name - ", enterpriseLogoName);

        EnterpriseLogoHandler enterpriseLogoHandler =
                new EnterpriseLogoHandler(this, Looper.getMainLooper(), enterpriseDetails, lockScreenPolicy);

        lockScreenPolicy.downloadImage(
                enterpriseLogoUrl,
                enterpriseLogoName,
                enterpriseDetails.logoCrc,
                enterpriseDetails.logoKey,
                enterpriseLogoHandler);
    }

    public void setLockscreenWallpaper(LockScreenPolicy lockScreenPolicy) {
        WallpaperConfig wallpaper = lockScreenPolicy.getWallpaper();
        String wallpaperUrl = wallpaper.url;

        Logger2.debug(TAG, "Wallpaper url - ", wallpaperUrl);

        // An empty or null wallpaper URL returns without download or any change to the wallpaper.
        if (TextUtils.isEmpty(wallpaperUrl)) {
            Logger2.warn(TAG, "Lockscreen wallpaper url is invalid. Not setting wallpaper.");
            return;
        }

        String wallpaperName = wallpaperUrl.substring(wallpaperUrl.lastIndexOf('/') + 1);
        Logger2.info(TAG, "Wallpaper name - ", wallpaperName);

        // Bound to the main looper, like the other image handlers.
        WallpaperHandler wallpaperHandler = new WallpaperHandler(this, Looper.getMainLooper(), wallpaper, lockScreenPolicy);

        lockScreenPolicy.downloadImage(
                wallpaperUrl,
                wallpaperName,
                wallpaper.crc,
                wallpaper.key,
                wallpaperHandler);
    }

    public void setOverlayImages(LockScreenPolicy lockScreenPolicy) {
        Map<String, OverlayImage> overlayImages = lockScreenPolicy.getOverlayImages();
        Set<String> keys = overlayImages.keySet();
        // The array has one slot per map entry, filled in key-set order. Every slot is filled,
        // including entries whose URL is empty. Those keep no saved-path value from this method.
        OverlayImage[] images = new OverlayImage[overlayImages.size()];

        /**
         * In some cases, we may have overlay images with duplicate URLs.
         * We should not download same image twice. Keep track of the images
         * already downloaded by adding the URL in the set. Don't download if
         * already added.
         */
        Set<String> alreadyInitiatedImages = new HashSet<>();

        // The handler gets the array before the loop fills it. It holds the same array object, so
        // slots written below are visible to it.
        OverlayImagesHandler overlayImagesHandler = new OverlayImagesHandler(this, Looper.getMainLooper(), images, lockScreenPolicy);

        int imagesCount = 0;
        for (String key : keys) {
            images[imagesCount] = overlayImages.get(key);
            String overlayImageUrl = images[imagesCount].url;

            if (!TextUtils.isEmpty(overlayImageUrl)) {
                String overlayImageName = overlayImageUrl.substring(overlayImageUrl.lastIndexOf('/') + 1);

                // derive the path where the image will be saved.
                images[imagesCount].extra = new File(LockScreenPolicy.lockscreenDir, overlayImageName).getPath();

                // Set.add returns false for a URL already seen, so each distinct URL is downloaded
                // once. Later entries with that URL still get their path set above.
                if (alreadyInitiatedImages.add(overlayImageUrl)) {
                    lockScreenPolicy.downloadImage(
                            overlayImageUrl,
                            overlayImageName,
                            images[imagesCount].crc,
                            images[imagesCount].key,
                            overlayImagesHandler);
                } else {
                    Logger2.info(TAG, "Duplicate overlay image url - ", overlayImageUrl);
                    // Instead of a second download, a message with what = 1 goes to the same
                    // handler. The handler therefore gets one message for each duplicate entry as
                    // well as the download callbacks. Entries with an empty URL send nothing.
                    Message msg = overlayImagesHandler.obtainMessage();
                    msg.what = 1;
                    overlayImagesHandler.sendMessage(msg);
                }

                Logger2.debug(TAG, "Overlay image counter:- " + imagesCount + " path:- " + images[imagesCount].extra);
            } else {
                Logger2.error(TAG, "Invalid overlay image url.");
            }

            // The counter advances even for an invalid URL, so slot indexes stay aligned with the
            // key-set order.
            imagesCount++;
        }
    }

    public void applyLockscreenLogo(LockScreenPolicy lockScreenPolicy) {
        LockscreenOverlayHelper.applyTransparency(lockScreenPolicy);
    }

    /**
     * Method to change bluetooth tethering setting on devices
     * capable of SDK v2.0 onwards.
     *
     * @param param PolicyParams object
     */
    @Override
    public UIPolicyParam evaluateAndSetBluetoothTethering(PolicyParams param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentBluetoothTethering = sdk.getDeviceAdmin().isBluetoothTethering();
                boolean bluetoothTethering = param.allowBluetoothTethering;
                // The tethering setter is called only when the wanted value differs from the
                // current one.
                if (currentBluetoothTethering != bluetoothTethering) {
                    if (!sdk.getDeviceAdmin().setBluetoothTethering(bluetoothTethering)) {
                        Logger2.debug(TAG, "Samsung API failed to enable/disable Bluetooth tethering. Evaluate using default api : " + bluetoothTethering);
                        uiPolicyParam = super.evaluateAndSetBluetoothTethering(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetBluetoothTethering.");
                uiPolicyParam = super.evaluateAndSetBluetoothTethering(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }
        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetDesktopConnectivityState(BluetoothPolicy param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentDesktopConnectionState = sdk.getDeviceAdmin().isDesktopConnectivityAllowed();
                boolean desktopConnectionState = param.allowDesktopConnectivityState;
                if (currentDesktopConnectionState != desktopConnectionState) {
                    if (!sdk.getDeviceAdmin().setDesktopConnectivityAllowed(desktopConnectionState)) {
                        Logger2.debug(TAG, "Samsung API failed to enable/disable desktop connection via Bluetooth. Evaluate using default api : " + desktopConnectionState);
                        uiPolicyParam = super.evaluateAndSetDesktopConnectivityState(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetDesktopConnectivityState.");
                uiPolicyParam = super.evaluateAndSetDesktopConnectivityState(param);
            }
        } catch (Exception e) {
            Logger2.warn(TAG, e);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetVoiceRoaming(PolicyParams param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                boolean currentVoiceRoamingPolicy = sdk.getWifi().isVoiceRoamingAllowed();
                // Voice roaming needs SDK 3.0, while sync during roaming below needs only 2.0.
                boolean voiceRoamingPolicy = (param.allowVoiceRoaming == PolicyState.TRUE) ? true : false;
                if (currentVoiceRoamingPolicy != voiceRoamingPolicy) {
                    if (!sdk.getWifi().setVoiceRoamingAllowed(voiceRoamingPolicy)) {
                        Logger2.debug(TAG, "Samsung API failed to allow/disallow voice calls during device roaming. Evaluate using default api : " + voiceRoamingPolicy);
                        uiPolicyParam = super.evaluateAndSetVoiceRoaming(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 3.0 to evaluateAndSetVoiceRoaming.");
                uiPolicyParam = super.evaluateAndSetVoiceRoaming(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetSyncDuringRoaming(PolicyParams param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentSyncDuringRoamingPolicy = sdk.getWifi().isSyncDuringRoamingAllowed();
                boolean syncDuringRoaming = (param.allowSyncDuringRoaming == PolicyState.TRUE) ? true : false;
                if (currentSyncDuringRoamingPolicy != syncDuringRoaming) {
                    if (!sdk.getWifi().setSyncDuringRoamingAllowed(syncDuringRoaming)) {
                        Logger2.debug(TAG, "Samsung API failed to allow/disallow application sync during roaming. Evaluate using default api : " + syncDuringRoaming);
                        uiPolicyParam = super.evaluateAndSetSyncDuringRoaming(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetSyncDuringRoaming.");

                uiPolicyParam = super.evaluateAndSetSyncDuringRoaming(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetAllowSMSAndMMS(PolicyParams param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
                int allowedSmsAndMms = param.parseSmsPolicy(param.allowSmsAndMms);

                boolean currentSendSmsPolicy = sdk.getWifi().isSmsSendAllowed();
                boolean currentReceiveSmsPolicy = sdk.getWifi().isSmsReceiveAllowed();
                boolean currentSendMmsPolicy = sdk.getWifi().isMmsSendAllowed();
                boolean currentReceiveMmsPolicy = sdk.getWifi().isMmsReceiveAllowed();

                // Bit 1 is SMS send, bit 2 SMS receive, bit 4 MMS send, bit 8 MMS receive. For
                // example, a parsed value of 5 (1 + 4) allows sending SMS and MMS and disables
                // both receives. Each bit is written only when it differs from the device state.
                if (!currentSendSmsPolicy && BitFlagUtils.hasFlag(allowedSmsAndMms, 1)) {
                    // The setter results in this branch are ignored. Unlike the other methods, a
                    // failure here never falls back to the base class, and the method returns
                    // null.
                    sdk.getWifi().setSmsSendAllowed(true);
                } else if (currentSendSmsPolicy && !BitFlagUtils.hasFlag(allowedSmsAndMms, 1)) {
                    sdk.getWifi().setSmsSendAllowed(false);
                }

                if (!currentReceiveSmsPolicy && BitFlagUtils.hasFlag(allowedSmsAndMms, 2)) {
                    sdk.getWifi().setSmsReceiveAllowed(true);
                } else if (currentReceiveSmsPolicy && !BitFlagUtils.hasFlag(allowedSmsAndMms, 2)) {
                    sdk.getWifi().setSmsReceiveAllowed(false);
                }

                if (!currentSendMmsPolicy && BitFlagUtils.hasFlag(allowedSmsAndMms, 4)) {
                    sdk.getWifi().setMmsSendAllowed(true);
                } else if (currentSendMmsPolicy && !BitFlagUtils.hasFlag(allowedSmsAndMms, 4)) {
                    sdk.getWifi().setMmsSendAllowed(false);
                }

                if (!currentReceiveMmsPolicy && BitFlagUtils.hasFlag(allowedSmsAndMms, 8)) {
                    sdk.getWifi().setMmsReceiveAllowed(true);
                } else if (currentReceiveMmsPolicy && !BitFlagUtils.hasFlag(allowedSmsAndMms, 8)) {
                    sdk.getWifi().setMmsReceiveAllowed(false);
                }

            } else {
                // Only devices below SDK 3.0 take the base class path for SMS and MMS.
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 3.0 to evaluateAndSetAllowSMSAndMMS.");

                uiPolicyParam = super.evaluateAndSetAllowSMSAndMMS(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }


        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetAddWifiNetworks(PolicyParams param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentAddWifiNetworksPolicy = sdk.getNetwork().isAddNetworksAllowed();
                // Only PolicyState.TRUE allows adding networks, unless the rule below forces it
                // on.
                boolean addWifiNetworksPolicy = (param.allowAddWifiNetworks == PolicyState.TRUE) ? true : false;

                WifiProfiles wifiProfiles = controlApp.getDeviceRegistry().getDevicePolicies().getWifiProfilePolicy();
                // adding networks stays allowed while the wifi profile policy has no profiles
                if (wifiProfiles != null && wifiProfiles.getProfiles().isEmpty()) {
                    // This overrides allowAddWifiNetworks from the policy, even when that policy
                    // disallows adding networks.
                    addWifiNetworksPolicy = true;
                }

                if (currentAddWifiNetworksPolicy != addWifiNetworksPolicy) {
                    if (!sdk.getNetwork().setAddNetworksAllowed(addWifiNetworksPolicy)) {
                        Logger2.debug(TAG, "Samsung API failed to allow/deny the user to add Wi-Fi networks on the device. Evaluate using default api : " + addWifiNetworksPolicy);
                        uiPolicyParam = super.evaluateAndSetAddWifiNetworks(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetAddWifiNetworks.");

                uiPolicyParam = super.evaluateAndSetAddWifiNetworks(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetChangeWifiSettings(PolicyParams param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                boolean currentModifyWifiSettingsPolicy = sdk.getNetwork().isModifyWifiSettingsAllowed();
                boolean modifyWifiSettingsPolicy = (param.allowChangeWifiSettings == PolicyState.TRUE) ? true : false;
                if (currentModifyWifiSettingsPolicy != modifyWifiSettingsPolicy) {
                    if (!sdk.getNetwork().setModifyWifiSettingsAllowed(modifyWifiSettingsPolicy)) {
                        Logger2.debug(TAG, "Samsung API failed to allow/deny the user to modify Wi-Fi settings of an enterprise network profile. Evaluate using default api : " + modifyWifiSettingsPolicy);
                        uiPolicyParam = super.evaluateAndSetChangeWifiSettings(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetChangeWifiSettings.");
                uiPolicyParam = super.evaluateAndSetChangeWifiSettings(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

    @Override
    public UIPolicyParam evaluateAndSetWifiMinSecurityLevel(PolicyParams param) {
        UIPolicyParam uiPolicyParam = null;
        try {
            DeviceInfo sdk = controlApp.getSdkVersion();
            if (StringUtils.compareVersions(sdk.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                int currentMinSecurityLevel = sdk.getNetwork().getMinSecurityLevel();
                // -1111111111 marks "no level configured" when the policy string is empty. Both
                // this check and the next line must use the same value. If the parsed level
                // happens to equal it, nothing is set either.
                int wifiMinSecurityLevel = StringUtils.isNotEmpty(param.wifiMinSecurityLevel) ? sdk.getNetwork().parseMinSecurityLevel(param.wifiMinSecurityLevel) : -1111111111;
                // With no configured level, the current device level is kept and the base class is
                // not called.
                if (wifiMinSecurityLevel != -1111111111 && currentMinSecurityLevel != wifiMinSecurityLevel) {
                    if (!sdk.getNetwork().setMinSecurityLevel(wifiMinSecurityLevel)) {
                        Logger2.debug(TAG, "Samsung API failed to set a minimum security level required to connect to a Wi-Fi network. Evaluate using default api : " + wifiMinSecurityLevel);
                        uiPolicyParam = super.evaluateAndSetWifiMinSecurityLevel(param);
                    }
                }
            } else {
                Logger2.debug(TAG, "Samsung Device SDK version needs to be atleast of 2.0 to evaluateAndSetWifiMinSecurityLevel.");
                uiPolicyParam = super.evaluateAndSetWifiMinSecurityLevel(param);
            }
        } catch (Exception ex) {
            Logger2.warn(TAG, ex);
        }

        return uiPolicyParam;
    }

}
