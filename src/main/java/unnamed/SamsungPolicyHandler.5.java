package unnamed;

import android.annotation.SuppressLint;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the Android lint warning about constants inlined from newer API levels. It has no
 * effect at runtime.
 */
@SuppressLint("InlinedApi")
public class SamsungPolicyHandler extends BaseUIPolicyHandler {

    /**
     * Captured once, when the handler is constructed, so ControlApplication must already have an
     * instance at that point. It supplies the SDK version and the stored profile. Display strings
     * are fetched through getInstance() at each use instead.
     */
    private ControlApplication controlApp = ControlApplication.getInstance();

    /**
     * Builds the feature restriction rows on top of the rows from the base handler. Returns null
     * when the policy is null. Otherwise it returns the base list with rows appended, so the base
     * must hand back a list that accepts add(). Rows go in block order: first SDK 2 features, then
     * SDK 3, then SDK 2 roaming and tethering, then SDK 2.2 VPN, then SDK 4. A device at SDK 4
     * with storage and no USER values gets 11 + 5 + 4 + 1 + 10 = 31 rows after the base ones. With
     * every USER skip and no storage it gets 7 + 4 + 3 + 1 + 10 = 25.
     */
    @Override
    public List<UIPolicyParam> loadCertPolicies(final DeviceFeaturePolicy deviceFeaturePolicy) {
        List<UIPolicyParam> certPolicyList = null;
        if (null != deviceFeaturePolicy) {
            // Base rows come first, and every row below is appended after them.
            certPolicyList = super.loadCertPolicies(deviceFeaturePolicy);
            // The name of the returned object is compared as the enterprise SDK version string by
            // every gate below. It is read once per call.
            final DeviceControl samsungDevice = controlApp.getSdkVersion();

            // A non-negative comparison result is taken to mean the device is at or above the
            // required version. The gates are cumulative, not exclusive: a device that passes a
            // later gate also passes the earlier ones.
            if (DeviceUtils.compareVersions(samsungDevice.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                // For NFC and the two USB features, USER produces no row at all. The list length
                // therefore depends on the policy content as well as the SDK level.
                if (deviceFeaturePolicy.enableNfc != TriState.USER) {
                    // Only TRUE maps to enabled. Once USER is excluded above, any other value
                    // shows as disabled.
                    boolean enabledNfc = deviceFeaturePolicy.enableNfc == TriState.TRUE;
                    // buttonType and displayText are set together in each branch. DISABLE always
                    // pairs with the disabled text and ENABLE with the enabled text, so changing
                    // one without the other makes the row contradict itself.
                    UIPolicyParam paramNfc = new UIPolicyParam();
                    if (enabledNfc == false) {
                        paramNfc.buttonType = ParamState.DISABLE;
                        paramNfc.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_nfc);
                    } else {
                        paramNfc.buttonType = ParamState.ENABLE;
                        paramNfc.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_nfc);
                    }
                    certPolicyList.add(paramNfc);
                }
                
                if (deviceFeaturePolicy.allowUsbDebugging != TriState.USER) {
                    boolean enabledUsbDebugging = deviceFeaturePolicy.allowUsbDebugging == TriState.TRUE;
                    UIPolicyParam paramUsbDebugging = new UIPolicyParam();
                    if (enabledUsbDebugging == false) {
                        paramUsbDebugging.buttonType = ParamState.DISABLE;
                        paramUsbDebugging.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_usb_debugging);
                    } else {
                        paramUsbDebugging.buttonType = ParamState.ENABLE;
                        paramUsbDebugging.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.enabled_usb_debugging);
                    }
                    certPolicyList.add(paramUsbDebugging);
                }

                if (deviceFeaturePolicy.allowUsbMediaPlayer != TriState.USER) {
                    boolean enabledMediaPlayer = deviceFeaturePolicy.allowUsbMediaPlayer == TriState.TRUE;
                    UIPolicyParam paramMediaPlayer = new UIPolicyParam();
                    if (enabledMediaPlayer == false) {
                        paramMediaPlayer.buttonType = ParamState.DISABLE;
                        paramMediaPlayer.displayText = ControlApplication.getInstance().getString(
                                StringResources4.disabled_usb_media_player);
                    } else {
                        paramMediaPlayer.buttonType = ParamState.ENABLE;
                        paramMediaPlayer.displayText = ControlApplication.getInstance().getString(
                                StringResources4.enabled_usb_media_player);
                    }
                    certPolicyList.add(paramMediaPlayer);
                }

                // From here on USER is not filtered out. Because the test is == TriState.TRUE, a
                // USER value is shown as disabled.
                boolean enabledClipboard = deviceFeaturePolicy.allowClipboard == TriState.TRUE;
                UIPolicyParam paramClipboard = new UIPolicyParam();
                if (enabledClipboard == false) {
                    paramClipboard.buttonType = ParamState.DISABLE;
                    paramClipboard.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_clipboard);
                } else {
                    paramClipboard.buttonType = ParamState.ENABLE;
                    paramClipboard.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_clipboard);
                }
                certPolicyList.add(paramClipboard);

                boolean enabledScreenCapture = deviceFeaturePolicy.allowScreenCapture == TriState.TRUE;
                UIPolicyParam paramScreenCapture = new UIPolicyParam();
                if (enabledScreenCapture == false) {
                    paramScreenCapture.buttonType = ParamState.DISABLE;
                    paramScreenCapture.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_screen_capture);
                } else {
                    paramScreenCapture.buttonType = ParamState.ENABLE;
                    paramScreenCapture.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_screen_capture);
                }
                certPolicyList.add(paramScreenCapture);

                boolean enabledFactoryReset = deviceFeaturePolicy.allowFactoryReset == TriState.TRUE;
                UIPolicyParam paramFactoryReset = new UIPolicyParam();
                if (enabledFactoryReset == false) {
                    paramFactoryReset.buttonType = ParamState.DISABLE;
                    paramFactoryReset.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_factory_reset);
                } else {
                    paramFactoryReset.buttonType = ParamState.ENABLE;
                    paramFactoryReset.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_factory_reset);
                }
                certPolicyList.add(paramFactoryReset);

                boolean enabledEmergencyCalls = deviceFeaturePolicy.allowEmergencyCalls == TriState.TRUE;
                UIPolicyParam paramEmergencyCalls = new UIPolicyParam();
                if (enabledEmergencyCalls == false) {
                    paramEmergencyCalls.buttonType = ParamState.DISABLE;
                    paramEmergencyCalls.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_emergency_calls);
                } else {
                    paramEmergencyCalls.buttonType = ParamState.ENABLE;
                    paramEmergencyCalls.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_emergency_calls);
                }
                certPolicyList.add(paramEmergencyCalls);
                
                boolean enabledChangeWifi = deviceFeaturePolicy.allowChangeWifiSettings == TriState.TRUE;
                UIPolicyParam paramChangeWifi = new UIPolicyParam();
                if (enabledChangeWifi == false) {
                    paramChangeWifi.buttonType = ParamState.DISABLE;
                    paramChangeWifi.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_change_wifi_settings);
                } else {
                    paramChangeWifi.buttonType = ParamState.ENABLE;
                    paramChangeWifi.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_change_wifi_settings);
                }
                certPolicyList.add(paramChangeWifi);

                boolean enabledAddWifi = deviceFeaturePolicy.allowAddWifiNetworks == TriState.TRUE;
                UIPolicyParam paramAddWifi = new UIPolicyParam();
                if (enabledAddWifi == false) {
                    paramAddWifi.buttonType = ParamState.DISABLE;
                    paramAddWifi.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_add_wifi_settings);
                } else {
                    paramAddWifi.buttonType = ParamState.ENABLE;
                    paramAddWifi.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_add_wifi_settings);
                }
                certPolicyList.add(paramAddWifi);

                // The SD card row is added only when the reported storage capacity is positive.
                // Zero or a negative capacity omits it. The same test guards the SD card write row
                // in the SDK 3 block.
                if (samsungDevice.getStorage().getCapacity() > 0L) {
                    boolean enabledAllowSdcard = deviceFeaturePolicy.allowSdCard == TriState.TRUE;
                    UIPolicyParam paramSdcard = new UIPolicyParam();
                    if (enabledAllowSdcard == false) {
                        paramSdcard.buttonType = ParamState.DISABLE;
                        paramSdcard.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_sdcard);
                    } else {
                        paramSdcard.buttonType = ParamState.ENABLE;
                        paramSdcard.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_sdcard);
                    }
                    certPolicyList.add(paramSdcard);
                }

                // Camera compares against FALSE rather than TRUE. Both TRUE and USER therefore
                // show as enabled, and only FALSE shows as disabled.
                boolean enabledAllowCameraSetting = deviceFeaturePolicy.allowCamera != TriState.FALSE;
                UIPolicyParam paramCameraSetting = new UIPolicyParam();
                if (enabledAllowCameraSetting == false) {
                    paramCameraSetting.buttonType = ParamState.DISABLE;
                    paramCameraSetting.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_camera);
                } else {
                    paramCameraSetting.buttonType = ParamState.ENABLE;
                    paramCameraSetting.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_camera);
                }
                // This ends the first SDK 2 block. It adds at most eleven rows and at least seven,
                // because the three USER skips and the storage check can each drop one.
                certPolicyList.add(paramCameraSetting);
            }
            // Not an else branch. A device at SDK 3 or later also passed the SDK 2 gate, so these
            // rows follow the SDK 2 rows.
            if (DeviceUtils.compareVersions(samsungDevice.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0) {
            	
            	if (samsungDevice.getStorage().getCapacity() > 0L) {
                    // Reads allowSdCardWrite, not allowSdCard. On a device with storage at SDK 3
                    // or later, both the SD card row and the SD card write row appear.
                    boolean enabledAllowSdcard = deviceFeaturePolicy.allowSdCardWrite == TriState.TRUE;
                    UIPolicyParam paramSdcard = new UIPolicyParam();
                    if (enabledAllowSdcard == false) {
                        paramSdcard.buttonType = ParamState.DISABLE;
                        paramSdcard.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_sdcard_write);
                    } else {
                        paramSdcard.buttonType = ParamState.ENABLE;
                        paramSdcard.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_sdcard_write);
                    }
                    certPolicyList.add(paramSdcard);
                }
            	
            	// A plain equality test with TRUE, so USER and FALSE both show as disabled. The
            	// same holds for OTA and voice roaming below.
            	boolean allowGoogleCrashReport = deviceFeaturePolicy.allowGoogleCrashReport == TriState.TRUE;
            	UIPolicyParam paramGoogleCrashReportSetting = new UIPolicyParam();
                if (allowGoogleCrashReport == false) {
                	paramGoogleCrashReportSetting.buttonType = ParamState.DISABLE;
                	paramGoogleCrashReportSetting.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_google_crash_report);
                } else {
                	paramGoogleCrashReportSetting.buttonType = ParamState.ENABLE;
                	paramGoogleCrashReportSetting.displayText = ControlApplication.getInstance().getString(
                    		StringResources4.enabled_google_crash_report);
                }
                certPolicyList.add(paramGoogleCrashReportSetting);
                
                boolean enabledOtaUpgrade = deviceFeaturePolicy.allowOtaUpgrade == TriState.TRUE;
                UIPolicyParam paramOtaUpgrade = new UIPolicyParam();
                if (enabledOtaUpgrade == false) {
                    paramOtaUpgrade.buttonType = ParamState.DISABLE;
                    paramOtaUpgrade.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_ota_upgrade);
                } else {
                	paramOtaUpgrade.buttonType = ParamState.ENABLE;
                	paramOtaUpgrade.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_ota_upgrade);
                }
                certPolicyList.add(paramOtaUpgrade);
                boolean enabledVoiceRoaming = deviceFeaturePolicy.allowVoiceRoaming == TriState.TRUE;
                UIPolicyParam paramVoiceRoaming = new UIPolicyParam();
                if (enabledVoiceRoaming == false) {
                    paramVoiceRoaming.buttonType = ParamState.DISABLE;
                    paramVoiceRoaming.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_voice_roaming);
                } else {
                	paramVoiceRoaming.buttonType = ParamState.ENABLE;
                	paramVoiceRoaming.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_voice_roaming);
                }
                certPolicyList.add(paramVoiceRoaming);
                // Within this block the SMS/MMS row is always added. allowSmsAndMms must be
                // non-null here, because equalsIgnoreCase is called on it.
                UIPolicyParam paramAllowSMSAndMMS = new UIPolicyParam();
                // Matching ignores case, so "incoming sms only" selects the same row. Surrounding
                // spaces are not trimmed, so " Incoming SMS only" falls through to the final
                // branch.
                if (deviceFeaturePolicy.allowSmsAndMms.equalsIgnoreCase("Incoming SMS only")) {
                	paramAllowSMSAndMMS.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_incoming_sms_mms);
                	paramAllowSMSAndMMS.buttonType = ParamState.ENABLE;
                } else if (deviceFeaturePolicy.allowSmsAndMms.equalsIgnoreCase("Outgoing SMS only")) {
                	paramAllowSMSAndMMS.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_outgoing_sms_mms);
                	paramAllowSMSAndMMS.buttonType = ParamState.ENABLE;
            	} else if (deviceFeaturePolicy.allowSmsAndMms.equalsIgnoreCase("None")) {
                	paramAllowSMSAndMMS.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_all_sms_mms);
                	paramAllowSMSAndMMS.buttonType = ParamState.DISABLE;
                } else {
                	paramAllowSMSAndMMS.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_all_sms_mms);
                	paramAllowSMSAndMMS.buttonType = ParamState.ENABLE;
                }
                certPolicyList.add(paramAllowSMSAndMMS);
            }
            // Same SDK 2 condition as the first block. Keeping it separate places these rows after
            // the SDK 3 rows, and moving them changes the list order.
            if (DeviceUtils.compareVersions(samsungDevice.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                // Sync during roaming has no USER skip. Only TRUE shows as enabled.
                boolean allowSyncDuringRoaming = deviceFeaturePolicy.allowSyncDuringRoaming == TriState.TRUE;
                UIPolicyParam paramSyncDuringRoaming = new UIPolicyParam();
                if (allowSyncDuringRoaming == false) {
                	paramSyncDuringRoaming.buttonType = ParamState.DISABLE;
                	paramSyncDuringRoaming.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_sync_during_roaming);
                } else {
                	paramSyncDuringRoaming.buttonType = ParamState.ENABLE;
                	paramSyncDuringRoaming.displayText = ControlApplication.getInstance().getString(
                    		StringResources4.enabled_sync_during_roaming);
                }
                certPolicyList.add(paramSyncDuringRoaming);

                // Data roaming follows the same USER rule as NFC and USB: no row when the choice
                // is left to the user.
                if (deviceFeaturePolicy.enableDataRoaming != TriState.USER) {
                    boolean enableDataRoaming = deviceFeaturePolicy.enableDataRoaming == TriState.TRUE;
                    UIPolicyParam paramDataRoaming = new UIPolicyParam();
                    if (enableDataRoaming == false) {
                    	paramDataRoaming.buttonType = ParamState.DISABLE;
                    	paramDataRoaming.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_data_roaming);
                    } else {
                    	paramDataRoaming.buttonType = ParamState.ENABLE;
                    	paramDataRoaming.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_data_roaming);
                    }
                    certPolicyList.add(paramDataRoaming);
                }

                // allowTethering and every value read after it in this method are plain booleans.
                // There is no USER case, so a row is always added once the gate passes.
                boolean enableTethering = deviceFeaturePolicy.allowTethering;
                UIPolicyParam paramTethering = new UIPolicyParam();
                if (enableTethering == false) {
                    paramTethering.buttonType = ParamState.DISABLE;
                    paramTethering.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_tethering);
                } else {
                	paramTethering.buttonType = ParamState.ENABLE;
                	paramTethering.displayText = ControlApplication.getInstance().getString(
                    		StringResources4.enabled_tethering);
                }
                certPolicyList.add(paramTethering);

                boolean enableBluetoothTethering = deviceFeaturePolicy.allowBluetoothTethering;
                UIPolicyParam paramBluetoothTethering = new UIPolicyParam();
                if (enableBluetoothTethering == false) {
                	paramBluetoothTethering.buttonType = ParamState.DISABLE;
                	paramBluetoothTethering.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_bluetooth_tethering);
                } else {
                	paramBluetoothTethering.buttonType = ParamState.ENABLE;
                	paramBluetoothTethering.displayText = ControlApplication.getInstance().getString(
                    		StringResources4.enabled_bluetooth_tethering);
                }
                certPolicyList.add(paramBluetoothTethering);
            }
            // The VPN row needs SDK 2.2 or later. A device between 2 and 2.2 gets the SDK 2 rows
            // but not this one.
            if (DeviceUtils.compareVersions(samsungDevice.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_2.version) >= 0) {
                boolean enabledVPN = deviceFeaturePolicy.allowVpn;
                UIPolicyParam paramVpn = new UIPolicyParam();
                if (enabledVPN == false) {
                    paramVpn.buttonType = ParamState.DISABLE;
                    paramVpn.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_vpn);
                } else {
                    paramVpn.buttonType = ParamState.ENABLE;
                    paramVpn.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_vpn);
                }
                certPolicyList.add(paramVpn);
            }
            // All ten SDK 4 rows are unconditional within the block. Each boolean maps straight to
            // ENABLE or DISABLE with the matching text.
            if (DeviceUtils.compareVersions(samsungDevice.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) >= 0) {
                boolean enabledMobileDataLimit = deviceFeaturePolicy.mobileDataLimit;
                UIPolicyParam paramMobileDataLimit = new UIPolicyParam();
                if (enabledMobileDataLimit == false) {
                    paramMobileDataLimit.buttonType = ParamState.DISABLE;
                    paramMobileDataLimit.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_user_mobile_data_limit);
                } else {
                    paramMobileDataLimit.buttonType = ParamState.ENABLE;
                    paramMobileDataLimit.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.enabled_user_mobile_data_limit);
                }
                certPolicyList.add(paramMobileDataLimit);

                boolean enabledMultipleUserAccount = deviceFeaturePolicy.allowMultipleUserAccount;
                UIPolicyParam paramMultipleUserAccount = new UIPolicyParam();
                if (enabledMultipleUserAccount == false) {
                    paramMultipleUserAccount.buttonType = ParamState.DISABLE;
                    paramMultipleUserAccount.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_multiple_user_account);
                } else {
                    paramMultipleUserAccount.buttonType = ParamState.ENABLE;
                    paramMultipleUserAccount.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_multiple_user_account);
                }
                certPolicyList.add(paramMultipleUserAccount);

                boolean enabledAudioRecording = deviceFeaturePolicy.allowAudioRecording;
                UIPolicyParam paramAudioRecording = new UIPolicyParam();
                if (enabledAudioRecording == false) {
                    paramAudioRecording.buttonType = ParamState.DISABLE;
                    paramAudioRecording.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_audio_recording);
                } else {
                    paramAudioRecording.buttonType = ParamState.ENABLE;
                    paramAudioRecording.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_audio_recording);
                }
                certPolicyList.add(paramAudioRecording);

                boolean enabledVideoRecording = deviceFeaturePolicy.allowVideoRecording;
                UIPolicyParam paramVideoRecording = new UIPolicyParam();
                if (enabledVideoRecording == false) {
                    paramVideoRecording.buttonType = ParamState.DISABLE;
                    paramVideoRecording.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_video_recording);
                } else {
                    paramVideoRecording.buttonType = ParamState.ENABLE;
                    paramVideoRecording.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_video_recording);
                }
                certPolicyList.add(paramVideoRecording);

                boolean enabledSvoice = deviceFeaturePolicy.allowSvoice;
                UIPolicyParam paramSvoice = new UIPolicyParam();
                if (enabledSvoice == false) {
                    paramSvoice.buttonType = ParamState.DISABLE;
                    paramSvoice.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_svoice);
                } else {
                    paramSvoice.buttonType = ParamState.ENABLE;
                    paramSvoice.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_svoice);
                }
                certPolicyList.add(paramSvoice);

                boolean enabledWifiDirect = deviceFeaturePolicy.allowWifiDirect;
                UIPolicyParam paramWifiDirect = new UIPolicyParam();
                if (enabledWifiDirect == false) {
                    paramWifiDirect.buttonType = ParamState.DISABLE;
                    paramWifiDirect.displayText = ControlApplication.getInstance()
                            .getString(StringResources4.disabled_wifi_direct);
                } else {
                    paramWifiDirect.buttonType = ParamState.ENABLE;
                    paramWifiDirect.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_wifi_direct);
                }
                certPolicyList.add(paramWifiDirect);

                boolean enabledSBeam = deviceFeaturePolicy.allowSBeam;
                UIPolicyParam paramSBeam = new UIPolicyParam();
                if (enabledSBeam == false) {
                    paramSBeam.buttonType = ParamState.DISABLE;
                    paramSBeam.displayText = ControlApplication.getInstance().getString(StringResources4.disabled_sbeam);
                } else {
                    paramSBeam.buttonType = ParamState.ENABLE;
                    paramSBeam.displayText = ControlApplication.getInstance().getString(StringResources4.enabled_sbeam);
                }
                certPolicyList.add(paramSBeam);

                boolean enabledBackgroundLimit = deviceFeaturePolicy.allowBackgroundLimit;
                UIPolicyParam paramBackgroundLimit = new UIPolicyParam();
                if (enabledBackgroundLimit == false) {
                	paramBackgroundLimit.buttonType = ParamState.DISABLE;
                	paramBackgroundLimit.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_background_process_limit);
                } else {
                	paramBackgroundLimit.buttonType = ParamState.ENABLE;
                	paramBackgroundLimit.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_background_process_limit);
                }
                certPolicyList.add(paramBackgroundLimit);

                boolean enabledKillingActivities = deviceFeaturePolicy.allowKillingActivities;
                UIPolicyParam paramKillingActivities = new UIPolicyParam();
                if (enabledKillingActivities == false) {
                    paramKillingActivities.buttonType = ParamState.DISABLE;
                    paramKillingActivities.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_killing_activities_on_leave);
                } else {
                    paramKillingActivities.buttonType = ParamState.ENABLE;
                    paramKillingActivities.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_killing_activities_on_leave);
                }
                certPolicyList.add(paramKillingActivities);
                
                boolean enabledAndroidBeam = deviceFeaturePolicy.allowAndroidBeam;
                UIPolicyParam paramAndroidBeam = new UIPolicyParam();
                if (enabledAndroidBeam == false) {
                    paramAndroidBeam.buttonType = ParamState.DISABLE;
                    paramAndroidBeam.displayText = ControlApplication.getInstance().getString(
                            StringResources4.disabled_android_beam);
                } else {
                    paramAndroidBeam.buttonType = ParamState.ENABLE;
                    paramAndroidBeam.displayText = ControlApplication.getInstance().getString(
                            StringResources4.enabled_android_beam);
                }
                certPolicyList.add(paramAndroidBeam);
            }
        }
        // Null only when the argument was null. Otherwise the base list, possibly with nothing
        // appended on a device below SDK 2.
        return certPolicyList;
    }


    /**
     * Builds rows from the browser settings of the given config. Returns null for a null argument.
     * Returns an empty list when the stored profile has no browser config or settings, or when the
     * device is below SDK 2. Otherwise it returns five rows in fixed order. The stored profile
     * decides whether rows appear, but the values shown come from the argument.
     */
    @Override
    public List<UIPolicyParam> loadEmailPolicies(final BrowserConfig profileBrowserConfig) {
        List<UIPolicyParam> emailPoliciesList = null;
        if (null != profileBrowserConfig) {
        	// Created before any gate, so a non-null argument always yields a list, even if it is
        	// empty.
        	emailPoliciesList = new ArrayList<UIPolicyParam>();
            final DeviceControl samsungDevice = controlApp.getSdkVersion();

            // This stored config only gates the rows. None of its values are displayed.
            BrowserConfig policies = controlApp.getDeviceRegistry().getProfile().getBrowserConfig();

            // When the stored settings exist, profileBrowserConfig.settings must be non-null as
            // well, because its fields are read without a check.
            if (null != policies && null != policies.settings) {
                if (DeviceUtils.compareVersions(samsungDevice.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                    // Each browser setting is a plain boolean. True gives ENABLE with the enabled
                    // text, and false gives DISABLE with the disabled text.
                    boolean enablePopups = profileBrowserConfig.settings.popups;
                    UIPolicyParam paramPopup = new UIPolicyParam();
                    if (enablePopups == false) {
                    	paramPopup.buttonType = ParamState.DISABLE;
                    	paramPopup.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_popups);
                    } else {
                    	paramPopup.buttonType = ParamState.ENABLE;
                    	paramPopup.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_popups);
                    }
                    emailPoliciesList.add(paramPopup);

                    boolean enableJavaScript = profileBrowserConfig.settings.javascript;
                    UIPolicyParam paramJavaScript = new UIPolicyParam();
                    if (enableJavaScript == false) {
                    	paramJavaScript.buttonType = ParamState.DISABLE;
                    	paramJavaScript.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_javascript);
                    } else {
                    	paramJavaScript.buttonType = ParamState.ENABLE;
                    	paramJavaScript.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_javascript);
                    }
                    emailPoliciesList.add(paramJavaScript);

                    boolean enableCookies = profileBrowserConfig.settings.cookies;
                    UIPolicyParam paramCookies = new UIPolicyParam();
                    if (enableCookies == false) {
                        paramCookies.buttonType = ParamState.DISABLE;
                        paramCookies.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.disabled_cookies);
                    } else {
                    	paramCookies.buttonType = ParamState.ENABLE;
                    	paramCookies.displayText = ControlApplication.getInstance().getString(
                            		StringResources4.enabled_cookies);
                    }
                    emailPoliciesList.add(paramCookies);

                    boolean enableRememberFormData = profileBrowserConfig.settings.rememberFormData;
                    UIPolicyParam paramRememberFormData = new UIPolicyParam();
                    if (enableRememberFormData == false) {
                    	paramRememberFormData.buttonType = ParamState.DISABLE;
                    	paramRememberFormData.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.disabled_remember_form_data);
                    } else {
                    	paramRememberFormData.buttonType = ParamState.ENABLE;
                    	paramRememberFormData.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_remember_form_data);
                    }
                    emailPoliciesList.add(paramRememberFormData);

                    boolean enableFraudWarning = profileBrowserConfig.settings.fraudWarning;
                    UIPolicyParam paramFraudWarning = new UIPolicyParam();
                    if (enableFraudWarning == false) {
                    	paramFraudWarning.buttonType = ParamState.DISABLE;
                    	paramFraudWarning.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.disabled_fraud_warning_settings);
                    } else {
                    	paramFraudWarning.buttonType = ParamState.ENABLE;
                    	paramFraudWarning.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_fraud_warning_settings);
                    }
                    emailPoliciesList.add(paramFraudWarning);
                }
            }
        }
        // Empty rather than null when a gate fails after a non-null argument.
        return emailPoliciesList;
    }


    /**
     * Builds rows from the given Bluetooth policy, in the same shape as the browser rows. Returns
     * null for a null argument. Returns an empty list when the stored profile has no Bluetooth
     * config or the device is below SDK 2. Otherwise it returns eight rows in fixed order.
     */
    @Override
    public List<UIPolicyParam> loadVpnPolicies(final BluetoothPolicy bluetoothProfile) {
        List<UIPolicyParam> vpnPoliciesList = null;
        if (null != bluetoothProfile) {
        	// Created before the gates, so callers can tell a null argument (null) apart from a
        	// failed gate (empty list).
        	vpnPoliciesList = new ArrayList<UIPolicyParam>();
            final DeviceControl samsungDevice = controlApp.getSdkVersion();

            // The stored Bluetooth config only decides whether rows appear. The values come from
            // bluetoothProfile.
            if (null != controlApp.getDeviceRegistry().getProfile().getBluetoothConfig()) {
                if (DeviceUtils.compareVersions(samsungDevice.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0) {
                    // Every Bluetooth value is a plain boolean, so each of the eight rows is
                    // always added once the gate passes.
                    boolean enabledDeviceDiscoverable = bluetoothProfile.allowDeviceDiscoverable;
                    UIPolicyParam paramDeviceDiscoverable = new UIPolicyParam();
                    if (enabledDeviceDiscoverable == false) {
                    	paramDeviceDiscoverable.buttonType = ParamState.DISABLE;
                    	paramDeviceDiscoverable.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_device_discovery_via_bluetooth);
                    } else {
                    	paramDeviceDiscoverable.buttonType = ParamState.ENABLE;
                    	paramDeviceDiscoverable.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_device_discovery_via_bluetooth);
                    }
                    vpnPoliciesList.add(paramDeviceDiscoverable);

                    boolean enabledPairingState = bluetoothProfile.allowPairingState;
                    UIPolicyParam paramPairingState = new UIPolicyParam();
                    if (enabledPairingState == false) {
                    	paramPairingState.buttonType = ParamState.DISABLE;
                    	paramPairingState.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_bluetooth_pairing);
                    } else {
                    	paramPairingState.buttonType = ParamState.ENABLE;
                    	paramPairingState.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_bluetooth_pairing);
                    }
                    vpnPoliciesList.add(paramPairingState);

                    boolean enabledProfileStateHsp = bluetoothProfile.allowProfileStateHsp;
                    UIPolicyParam paramProfileStateHsp = new UIPolicyParam();
                    if (enabledProfileStateHsp == false) {
                    	paramProfileStateHsp.buttonType = ParamState.DISABLE;
                    	paramProfileStateHsp.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.disabled_bluetooth_headset_devices);
                    } else {
                    	paramProfileStateHsp.buttonType = ParamState.ENABLE;
                    	paramProfileStateHsp.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_bluetooth_headset_devices);
                    }
                    vpnPoliciesList.add(paramProfileStateHsp);

                    boolean enableProfileStateHfp = bluetoothProfile.allowProfileStateHfp;
                    UIPolicyParam paramProfileStateHfp = new UIPolicyParam();
                    if (enableProfileStateHfp == false) {
                    	paramProfileStateHfp.buttonType = ParamState.DISABLE;
                    	paramProfileStateHfp.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.disabled_bluetooth_handsfree_devices);
                    } else {
                    	paramProfileStateHfp.buttonType = ParamState.ENABLE;
                    	paramProfileStateHfp.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_bluetooth_handsfree_devices);
                    }
                    vpnPoliciesList.add(paramProfileStateHfp);

                    boolean enabledProfileStateA2dp = bluetoothProfile.allowProfileStateA2dp;
                    UIPolicyParam paramProfileStateA2dp = new UIPolicyParam();
                    if (enabledProfileStateA2dp == false) {
                    	paramProfileStateA2dp.buttonType = ParamState.DISABLE;
                    	paramProfileStateA2dp.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.disabled_bluetooth_a2dp_devices);
                    } else {
                    	paramProfileStateA2dp.buttonType = ParamState.ENABLE;
                    	paramProfileStateA2dp.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_bluetooth_a2dp_devices);
                    }
                    vpnPoliciesList.add(paramProfileStateA2dp);

                    boolean enabledOutgoingCalls = bluetoothProfile.allowOutgoingCalls;
                    UIPolicyParam paramOutgoingCalls = new UIPolicyParam();
                    if (enabledOutgoingCalls == false) {
                    	paramOutgoingCalls.buttonType = ParamState.DISABLE;
                    	paramOutgoingCalls.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_outgoing_calls);
                    } else {
                    	paramOutgoingCalls.buttonType = ParamState.ENABLE;
                    	paramOutgoingCalls.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_outgoing_calls);
                    }
                    vpnPoliciesList.add(paramOutgoingCalls);

                    boolean enabledDataTransfer = bluetoothProfile.allowBluetoothDataTransfer;
                    UIPolicyParam paramDataTransfer = new UIPolicyParam();
                    if (enabledDataTransfer == false) {
                    	paramDataTransfer.buttonType = ParamState.DISABLE;
                    	paramDataTransfer.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_data_transer_via_bluetooth);
                    } else {
                    	paramDataTransfer.buttonType = ParamState.ENABLE;
                    	paramDataTransfer.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_data_transer_via_bluetooth);
                    }
                    vpnPoliciesList.add(paramDataTransfer);

                    boolean enabledDesktopConnectivity = bluetoothProfile.allowDesktopConnectivityState;
                    UIPolicyParam paramDesktopConnectivity = new UIPolicyParam();
                    if (enabledDesktopConnectivity == false) {
                    	paramDesktopConnectivity.buttonType = ParamState.DISABLE;
                    	paramDesktopConnectivity.displayText = ControlApplication.getInstance()
                                .getString(StringResources4.disabled_connection_to_desktop);
                    } else {
                    	paramDesktopConnectivity.buttonType = ParamState.ENABLE;
                    	paramDesktopConnectivity.displayText = ControlApplication.getInstance().getString(
                        		StringResources4.enabled_connection_to_desktop);
                    }
                    vpnPoliciesList.add(paramDesktopConnectivity);
                }
            }
        }
        // Null only for a null argument. Otherwise either empty or eight rows.
        return vpnPoliciesList;
    }
}
