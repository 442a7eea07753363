/*
 * Turns a pushed passcode policy bundle into a plain settings object, pushes those settings into a
 * device policy store and builds compliance rows for the user interface. fromPolicyEntry fills the
 * public fields from named config items. The apply methods compare each field with what the store
 * reports for "mdm" and write only the values that differ. The get...Param methods turn the result
 * into UIPolicyParam rows, and createIntent later maps each row's intentKey to an Intent. Every
 * store access goes through ControlApplication.getInstance().getBroadcaster(); the apply methods
 * gate their writes on isFlagSet(), apart from applyKeyguardFeatures, which checks isAdmin
 * instead.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.fragment.ui.ResetDevicePasswordActivity;
import com.zalrenex.maas360.android.control.lib.rulesengine.IFeatureService;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Mutable holder for one passcode policy whose fields are public and read directly by the methods
 * below, so a field changed after fromPolicyEntry affects the next apply or param call. It is also
 * the IntentFactory for the rows it creates.
 */
@SuppressLint("InlinedApi") public class DevicePasscodePolicy implements IntentFactory {

    /**
     * Set from the bundle name, and stays null if getName() throws.
     */
    public String policyName;

    /**
     * getPasscodeParam tests for the default -1111111111 before printing a minimum length, while
     * applyMinPasswordLength writes the field as it stands.
     */
    public int minPasswordLength = -1111111111;

    /**
     * Each ...Text field holds the item's displayText beside the parsed value, and stays empty
     * when the item is absent.
     */
    public String minPasswordLengthText = "";

    /**
     * Holds a DevicePolicyManager quality constant produced by toPasswordQuality, not the raw
     * policy string.
     */
    public int passwordQuality = -1111111111;

    public String passwordQualityText = "";

    /**
     * applyMaxTimeToLock multiplies this by 1000. fromPolicyEntry turns the -1111111111 value into
     * 0, so the default survives only when parsing stops before this item.
     */
    public long maxTimeToLock = -1111111111L;

    public String maxTimeToLockText = "";

    /**
     * Ignored by applyMaxFailedAttempts whenever lockDeviceOnFailedAttempts is true.
     */
    public int maxFailedAttemptsForWipe = -1111111111;

    public String maxFailedAttemptsForWipeText = "";

    /**
     * A day count that applyPasscodeExpiration converts to milliseconds. While it keeps the
     * -1111111111 default, that method writes a timeout of 0 instead.
     */
    public long maxPasscodeAge = -1111111111L;

    public String maxPasscodeAgeText = "";

    /**
     * Keeps the -1111111111 default when the item is missing, and in that case
     * applyPasscodeHistory writes nothing.
     */
    public int passcodeHistoryLength = -1111111111;

    public String passcodeHistoryLengthText = "";

    /**
     * Passed unchanged to setValue by applyComplexCharacters, default included.
     */
    public int minNumOfComplexChars = -1111111111;

    public String minNumOfComplexCharsText = "";

    /**
     * Read only when the dataEncryption or droidEncryptionCheck feature holds. Both encryption
     * param methods depend on it.
     */
    public boolean encryptDataOnDevice = false;

    public String encryptDataOnDeviceText = "";

    /**
     * Uses three states so that a missing or unrecognised item stays distinct from an explicit
     * false.
     */
    public TriState2 encryptSdCard = TriState2.NOT_SET;

    public String encryptSdCardText = "";

    /**
     * When false, getPasscodeParam zeroes the store's passcode settings instead of applying the
     * fields above.
     */
    public boolean enforcePasscodePolicy = false;

    public String enforcePasscodePolicyText = "";

    /**
     * When true, applyMaxFailedAttempts skips its write.
     */
    public boolean lockDeviceOnFailedAttempts = false;

    /**
     * Each allow... flag defaults to true and is overwritten only when its item is present in the
     * bundle.
     */
    public boolean allowAppInstallation = true;

    public boolean allowAppUpdates = true;

    public boolean allowAppUninstallation = true;

    public boolean allowSelfSignedAppInstallation = true;

    public String defaultPolicyType = "NONE";

    public boolean allowSafeModeBoot = true;

    public boolean allowSettingsChanges = true;

    public boolean allowStopSystemSignedApps = true;

    public boolean allowNotifications = true;

    public boolean allowWidgets = true;

    public boolean allowClipboardSharing = true;

    public boolean allowShareList = true;

    public boolean allowFingerprint = true;

    /**
     * The default -1 is kept when the item is missing.
     */
    public int delayForPasswordPromptAfterLockScreen = -1;

    /**
     * Holds the mask from toKeyguardFeatures or the -1111111111 default. getKeyguardParam and
     * applyKeyguardFeatures both branch on that default and on zero.
     */
    public int disableKeyguardFeatures = -1111111111;

    public String disableKeyguardFeaturesText = "";

    private static final String TAG = DeviceUtils.getSimpleClassName(DevicePasscodePolicy.class);
    
    /**
     * Maps a policy string to a DevicePolicyManager quality. The first three names match
     * case-sensitively, while Complex and Biometric match in any case, and a null string throws.
     * Anything unmatched becomes PASSWORD_QUALITY_SOMETHING, so "alphabetic" in lower case yields
     * SOMETHING, not ALPHABETIC.
     */
    public static int toPasswordQuality(String aValueStr) {

        // This starting value is what "Complex" keeps when the complexCharacter feature is off.
        int intValue = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;

        if (aValueStr.equals("Alphabetic")) {
            intValue = DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
        } else if (aValueStr.equals("Numeric")) {
            intValue = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
        } else if (aValueStr.equals("Alpha-numeric")) {
            intValue = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
        } else if (aValueStr.equalsIgnoreCase("Complex")) {
            // The feature service decides at parse time whether complex quality can be used. The
            // same check is repeated later in applyComplexCharacters.
            if (ControlApplication.getInstance().getFeatureService()
                    .evaluateFeature("complexCharacter")) {
                intValue = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
            } else {
                Logger3.debug(TAG,"Setting password quality to alpha numeric since complex is not supported");
            }
        } else if (aValueStr.equalsIgnoreCase("Biometric")) {
            if (ControlApplication.getInstance().getFeatureService()
                    .evaluateFeature("biometricPasscode")) {
                intValue = DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK;
            } else {
                Logger3.debug(TAG,"Setting password quality to quality something since biometric passcode is not supported");
                // Without the biometricPasscode feature the fallback is SOMETHING, unlike Complex,
                // which falls back to ALPHANUMERIC.
                intValue = DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
            }
        } else {
            intValue = DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
        }
        return intValue;
    }

    /**
     * Maps a policy string to a keyguard-disable mask, where 0 means nothing is disabled. For
     * example, "Disable Camera" returns 0 on API 22, so getKeyguardParam later shows the enabled
     * text, but returns KEYGUARD_DISABLE_SECURE_CAMERA on API 21. Unknown strings also return 0.
     */
    public static int toKeyguardFeatures(String aValueStr) {
        int retValue = 0;
        if (aValueStr.equals("Disable All Features")) {
            // Integer.MAX_VALUE sets every non-sign bit, so every individual keyguard flag is
            // covered.
            retValue = Integer.MAX_VALUE;
        } else if (aValueStr.equals("Disable Camera")) {
            if (VERSION.SDK_INT > VERSION_CODES.LOLLIPOP) {
                // The secure camera is left enabled above API 21
                Logger3.info(TAG,"Skip disabling keyguard secure camera as os version is " + VERSION.SDK_INT);
            } else {
                retValue = DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA;
            }
        } else if (aValueStr.equals("Disable Widgets")) {
            retValue = DevicePolicyManager.KEYGUARD_DISABLE_WIDGETS_ALL;
        }
        return retValue;
    }

    /**
     * Builds a policy from a bundle by reading config items by name. The first five items are read
     * without a null check, so a missing one throws. The catch then returns the object with the
     * fields read so far and defaults for the rest. Later items are optional and leave their
     * defaults when absent.
     */
    static DevicePasscodePolicy fromPolicyEntry(PolicyBundle aEntry) {
        DevicePasscodePolicy returnPolicy = new DevicePasscodePolicy();
        try {
            returnPolicy.policyName = aEntry.getName();

            ConfigSettings settings = aEntry.getParams();
            ConfigItem2 item = settings.getItem("minPasswordLength");
            returnPolicy.minPasswordLength = item.toInt();
            returnPolicy.minPasswordLengthText = item.displayText;

            item = settings.getItem("passwordQuality");
            // The raw value, not displayText, feeds the mapping.
            returnPolicy.passwordQuality = toPasswordQuality(item.value);
            returnPolicy.passwordQualityText = item.displayText;

            item = settings.getItem("maxTimeToLock");
            int value = item.toInt();
            // Example: a toInt() result of -1111111111 stores 0, while any other result, such as
            // 300, is kept as 300.
            returnPolicy.maxTimeToLock = (value == -1111111111) ? 0 : value;
            returnPolicy.maxTimeToLockText = item.displayText;

            item = settings.getItem("maxFailedAttemptsForWipe");
            returnPolicy.maxFailedAttemptsForWipe = item.toInt();
            returnPolicy.maxFailedAttemptsForWipeText = item.displayText;

            // The key is spelled enforcePassCodePolicy, with a capital C, unlike the field it
            // fills.
            item = settings.getItem("enforcePassCodePolicy");
            returnPolicy.enforcePasscodePolicy = item.toBoolean(false);
            returnPolicy.enforcePasscodePolicyText = item.displayText;

            item = settings.getItem("maxPasscodeAge");
            if (item != null) {
                returnPolicy.maxPasscodeAge = item.toInt();
                returnPolicy.maxPasscodeAgeText = item.displayText;
            }

            // The key passcodeHistory fills passcodeHistoryLength.
            item = settings.getItem("passcodeHistory");
            if (item != null) {
                returnPolicy.passcodeHistoryLength = item.toInt();
                returnPolicy.passcodeHistoryLengthText = item.displayText;
            }

            item = settings.getItem("minNumOfComplexChar");
            if (item != null) {
                returnPolicy.minNumOfComplexChars = item.toInt();
                returnPolicy.minNumOfComplexCharsText = item.displayText;
            }

            item = settings.getItem( "encryptDataOnDevice");
            if (item != null) {
                returnPolicy.encryptDataOnDevice = item.toBoolean(false);
                returnPolicy.encryptDataOnDeviceText = item.displayText;
            }

            item = settings.getItem("encryptSDCard");
            if (item != null) {
                // Uses toTriState, so only the exact strings true and false replace the NOT_SET
                // default.
                returnPolicy.encryptSdCard = toTriState(item.value);
                returnPolicy.encryptSdCardText = item.displayText;
            }

            item = settings.getItem("disableKeyGuardFeatures");
            if (item != null) {
                // Stores the mask, not the string. See toKeyguardFeatures for the camera case,
                // which depends on the API level.
                returnPolicy.disableKeyguardFeatures = toKeyguardFeatures(item.value);
                returnPolicy.disableKeyguardFeaturesText = item.displayText;
            }

            item = settings.getItem("allowSafeModeBoot");
            if (item != null) {
                returnPolicy.allowSafeModeBoot = item.toBoolean(true);
            }

            item = settings.getItem("lockDeviceOnFailedPassCodeAttempts");
            if (item != null) {
                returnPolicy.lockDeviceOnFailedAttempts = item.toBoolean(false);
            }

            item = settings.getItem( "allowSettingsChanges");
            if (item != null) {
                returnPolicy.allowSettingsChanges = item.toBoolean(true);
            }

            item = settings.getItem("allowInstallationOfApps");
            if (item != null) {
                returnPolicy.allowAppInstallation = item.toBoolean(true);
            }

            item = settings.getItem("allowInstallationOfSelfSignedApps");
            if (item != null) {
                returnPolicy.allowSelfSignedAppInstallation = item.toBoolean(true);
            }

            item = settings.getItem( "allowUnInstallationOfApps");
            if (item != null) {
                returnPolicy.allowAppUninstallation = item.toBoolean(true);
            }

            item = settings.getItem("allowStopSystemSignedApps");
            if (item != null) {
                returnPolicy.allowStopSystemSignedApps = item.toBoolean(true);
            }

            item = settings.getItem("allowNotifications");
            if (item != null) {
                returnPolicy.allowNotifications = item.toBoolean(true);
            }

            item = settings.getItem("allowWidgets");
            if (item != null) {
                returnPolicy.allowWidgets = item.toBoolean(true);
            }

            item = settings.getItem("allowClipboardSharingBetweenApps");
            if (item != null) {
                returnPolicy.allowClipboardSharing = item.toBoolean(true);
            }

            item = settings.getItem("allowShareList");
            if (item != null) {
                returnPolicy.allowShareList = item.toBoolean(true);
            }
            
            item = settings.getItem("allowFingerprint");
            if (item != null) {
                returnPolicy.allowFingerprint = item.toBoolean(true);
            }
            
            item = settings.getItem("delayForPasswordPromptAfterLockScreen");
            if (item != null) {
                // Parsed as an int and stored without any range check.
                returnPolicy.delayForPasswordPromptAfterLockScreen = item.toInt();
            }
            
        } catch (Exception e) {
            // Any failure above is logged and swallowed, so callers get a partly filled policy
            // instead of an exception.
            Logger3.error(TAG,e);
        }
        return returnPolicy;
    }
    
    /**
     * Returns a plain row naming the device passcode when the policy is enforced, and null
     * otherwise. It neither consults the device store nor sets an intent key.
     */
    public UIPolicyParam getDevicePasscodeParam() {
        UIPolicyParam param = null;
        ControlApplication cntrlApp = ControlApplication.getInstance();
        if (enforcePasscodePolicy) {
            Resources resources = cntrlApp.getResources();
            param = new UIPolicyParam();
            param.buttonType = ViolationType.NONE;
            param.displayText = resources.getString(StringResources4.device_passcode);
        }
        return param;
    }

    /**
     * Runs the main passcode compliance check. It returns null when the store flag is off, when
     * the policy is not enforced, or when the password is both sufficient and unexpired. Otherwise
     * it applies every field and builds a row whose intentKey tells createIntent which screen to
     * open. Calling it has side effects: store writes and, through isPasswordExpired2, possibly a
     * notification and preference updates.
     */
    public UIPolicyParam  getPasscodeParam(ControlApplication aCntrlApp) {
        UIPolicyParam param = null;
        DevicePolicyStore devPolicyManager = ControlApplication.getInstance().getBroadcaster();
        // While this flag is off nothing is applied or reset, and the method returns null.
        if (devPolicyManager.isFlagSet()) {
            if (!enforcePasscodePolicy) {
                // When the policy is not enforced, delay, state and mode are cleared to 0. Offset,
                // value and timeout are cleared only where the matching feature is enabled.
                devPolicyManager.setDelay(0L);
                devPolicyManager.setState(0);
                devPolicyManager.setMode(0);
                IFeatureService featureService = aCntrlApp.getFeatureService();
                if (featureService.evaluateFeature("passcodeHistory")) {
                    devPolicyManager.setOffset(0);
                }
                if (featureService.evaluateFeature("complexCharacter")) {
                    devPolicyManager.setValue(0);
                }
                if (featureService.evaluateFeature("passcodeAge")) {
                    devPolicyManager.setTimeout(0L);
                }

            } else {
                // All six apply calls run before the checks below, and each one writes only when
                // the store differs from the field.
                applyMaxFailedAttempts();
                applyMaxTimeToLock();
                applyMinPasswordLength();
                applyPasswordQuality();
                applyPasscodeHistory();
                applyComplexCharacters();

                // isSufficient is exactly isAdminActive(). isPasswordExpired2 may also post a
                // reminder notification as a side effect.
                boolean isSufficient = isPasswordSufficient();
                boolean isExpired = isPasswordExpired2();
    
                if (Logger3.isDebugEnabled()) {
                    Logger3.debug(TAG,"getActiveAdmins : " + devPolicyManager.listAdmins());
                    Logger3.debug(TAG,"isCurrentPasswordSufficient():" + isSufficient + " isPasswordExpired():" + isExpired);
                }
                
                // logPasscodeInfo runs only at debug level, and its exceptions are caught here so
                // they cannot stop the compliance check.
                if (Logger3.isDebugEnabled()) {
                    try {
                        logPasscodeInfo();
                    } catch (Exception e) {
                        Logger3.logException(TAG,e,"Exception while logging passcode info");
                    }
                }
    
                // A row is produced when the password is insufficient, expired, or both.
                if (!isSufficient || isExpired) {
                    Resources resources = aCntrlApp.getResources();
                    UIPolicyParam localParam = new UIPolicyParam();
                    localParam.buttonType = ViolationType.NONE;
                    localParam.displayText = resources.getString(StringResources4.device_passcode);
                    // Summary example for an expired password, Numeric quality and length 6: the
                    // expired text and a newline, the quality label, a space, Numeric, four
                    // spaces, the length label, a space and 6.
                    StringBuffer buf = new StringBuffer();
                    if (isExpired) {
                        buf.append(resources.getString(StringResources4.passcode_expired) + "\n");
                    }
        
                    // A quality with no label, such as BIOMETRIC_WEAK, gives an empty string, and
                    // the quality part is left out.
                    String passcodeType = passwordQualityToString(passwordQuality);
        
                    if (DeviceUtils.isNotEmpty(passcodeType)) {
                        buf.append(resources.getString(StringResources4.passcode_quality_type)).append(" ")
                                .append(passcodeType);
                    }
        
                    // The length is shown only when the field differs from -1111111111.
                    if (minPasswordLength != -1111111111) {
                        buf.append(" ").append(" ").append(" ").append(" ")
                                .append(resources.getString(StringResources4.passcode_min_length)).append(" ")
                                .append(minPasswordLength);
                    }
                    localParam.displaySummary = buf.toString();
                    // This branch needs the Htccheck feature, API 14 or higher and COMPLEX
                    // quality. If the preference showCustomComplexPasswordUI equals No, param
                    // stays null, so no row is returned even though the check failed. Otherwise
                    // the row points to the reset-password screen.
                    if (aCntrlApp.getFeatureService().evaluateFeature("Htccheck")
                            && VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH
                            && passwordQuality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
                        Logger3.info(TAG,"Device PassCode Set is Complex,OS version is greater than 4.0 and an HTC device.");
                        String passwordCreationValue = aCntrlApp.getAccountService().getPreferenceStore().getString(
                                        "showCustomComplexPasswordUI");
                        if (DeviceUtils.isNotEmpty(passwordCreationValue)
                                && passwordCreationValue.equals("No")) {
                            Logger3.debug(TAG,"Password is already Prompted.");
                        } else {
                            Logger3.debug(TAG,"Password is Not Prompted after policy Push.");
                            localParam.intentKey = ComplianceAction.RESET_DEVICE_PASSWORD;
                            param = localParam;
                        }
                    } else {
                        // createIntent goes by intentKey alone; launchAction carries the same
                        // action string.
                        localParam.launchAction = "android.app.action.SET_NEW_PASSWORD";
                        localParam.intentKey = ComplianceAction.SET_NEW_PASSWORD;
                        param = localParam;
                    }
                    // Logged whenever the check fails, including the case where no row is
                    // returned.
                    Logger3.info(TAG,"OOC - Password policy is set and it does not meet quality or expired");
                }

            }
        }
        
        return param;
    }

    /**
     * Writes a debug dump of the store's values. Each getter is called first with the "mdm" key
     * and then with null, and the longer group of getters runs only on API 11 and above. Does
     * nothing while the store flag is off.
     */
    private void logPasscodeInfo() {
        DevicePolicyStore devPolicyManager = ControlApplication.getInstance().getBroadcaster();
        if (devPolicyManager.isFlagSet()) {
            Logger3.debug(TAG,"getCurrentFailedPasswordAttempts - MaaS360: " + devPolicyManager.getState());
            Logger3.debug(TAG,"getMaximumFailedPasswordsForWipe - MaaS360: " + devPolicyManager.getLimitFor("mdm"));
            Logger3.debug(TAG,"getMaximumTimeToLock - MaaS360: " + devPolicyManager.getDurationFor("mdm"));
            Logger3.debug(TAG,"getPasswordMinimumLength - MaaS360: " + devPolicyManager.getStateFor("mdm"));
            Logger3.debug(TAG,"getPasswordQuality - MaaS360: " + devPolicyManager.getIntFor("mdm"));
            if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
                Logger3.debug(TAG,"getPasswordExpiration - MaaS360: " + devPolicyManager.getStampFor("mdm"));
                Logger3.debug(TAG,"getPasswordExpirationTimeout - MaaS360: " + devPolicyManager.getTimeFor("mdm"));
                Logger3.debug(TAG,"getPasswordHistoryLength - MaaS360: " + devPolicyManager.getOffsetFor("mdm"));
                Logger3.debug(TAG,"getPasswordMinimumLetters - MaaS360: " + devPolicyManager.getExtraFor("mdm"));
                Logger3.debug(TAG,"getPasswordMinimumLowerCase - MaaS360: " + devPolicyManager.getFlagFor("mdm"));
                Logger3.debug(TAG,"getPasswordMinimumNonLetter - MaaS360: " + devPolicyManager.getIndexFor("mdm"));
                Logger3.debug(TAG,"getPasswordMinimumNumeric - MaaS360: " + devPolicyManager.getFieldFor("mdm"));
                Logger3.debug(TAG,"getPasswordMinimumSymbols - MaaS360: " + devPolicyManager.getValueFor("mdm"));
                Logger3.debug(TAG,"getPasswordMinimumUpperCase - MaaS360: " + devPolicyManager.getCountFor("mdm"));
            }
    
            Logger3.debug(TAG,"getCurrentFailedPasswordAttempts : " + devPolicyManager.getState());
            Logger3.debug(TAG,"getMaximumFailedPasswordsForWipe : " + devPolicyManager.getLimitFor(null));
            Logger3.debug(TAG,"getMaximumTimeToLock : " + devPolicyManager.getDurationFor(null));
            Logger3.debug(TAG,"getPasswordMinimumLength : " + devPolicyManager.getStateFor((String) null));
            Logger3.debug(TAG,"getPasswordQuality : " + devPolicyManager.getIntFor((String) null));
            if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
                Logger3.debug(TAG,"getPasswordExpiration : " + devPolicyManager.getStampFor(null));
                Logger3.debug(TAG,"getPasswordExpirationTimeout : " + devPolicyManager.getTimeFor(null));
                Logger3.debug(TAG,"getPasswordHistoryLength : " + devPolicyManager.getOffsetFor(null));
                Logger3.debug(TAG,"getPasswordMinimumLetters : " + devPolicyManager.getExtraFor(null));
                Logger3.debug(TAG,"getPasswordMinimumLowerCase : " + devPolicyManager.getFlagFor((String)null));
                Logger3.debug(TAG,"getPasswordMinimumNonLetter : " + devPolicyManager.getIndexFor(null));
                Logger3.debug(TAG,"getPasswordMinimumNumeric : " + devPolicyManager.getFieldFor(null));
                Logger3.debug(TAG,"getPasswordMinimumSymbols : " + devPolicyManager.getValueFor(null));
                Logger3.debug(TAG,"getPasswordMinimumUpperCase : " + devPolicyManager.getCountFor((String)null));
            }
        }
       
    }

    /**
     * Gives labels for the five qualities that toPasswordQuality produces by name, with SOMETHING
     * reading as Pattern. Any other value, including BIOMETRIC_WEAK and -1111111111, returns an
     * empty string.
     */
    public static String passwordQualityToString(int quality) {
        String passcodeType = "";
        switch (quality) {
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
                passcodeType = "Alphabetic";
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
                passcodeType = "Numeric";
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
                passcodeType = "Alpha-numeric";
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                passcodeType = "Complex";
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                passcodeType = "Pattern";
                break;
            default:
                break;
        }
        return passcodeType;
    }

    /**
     * Writes the expiry timeout only when the store flag and the passcodeAge feature both hold.
     * The preference IsDevicePasscodeExpirationSet records whether a timeout is in force, and
     * exceptions are logged and swallowed.
     */
    public void applyPasscodeExpiration() {
        DevicePolicyStore devPolicyStore = ControlApplication.getInstance().getBroadcaster();
        PreferenceStore2 prefStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
        try {
            if (devPolicyStore.isFlagSet()
                    && ControlApplication.getInstance().getFeatureService()
                            .evaluateFeature("passcodeAge")) {
                // A set age becomes a timeout. For example, 90 days gives 90 × 86400 × 1000 =
                // 7,776,000,000 ms, which fits because maxPasscodeAge is a long.
                if (maxPasscodeAge != -1111111111L) {
                    // Days to milliseconds
                    devPolicyStore.setTimeout(maxPasscodeAge * 86400L * 1000L);
                    prefStore.updateBoolean("IsDevicePasscodeExpirationSet", true);
                    // The stamp is read back after the write only so it can be logged as an ISO
                    // timestamp.
                    long time = devPolicyStore.getStampFor("mdm");
                    Logger3.debug(TAG,"Password expiration set to " + DeviceUtils.formatIsoTimestamp(time));
                } else {
                    Logger3.warn(TAG,"Resetting password expiry timeout to infinity");
                    // The default -1111111111 clears the timeout to 0 and sets the preference flag
                    // to false.
                    devPolicyStore.setTimeout(0L);
                    prefStore.updateBoolean("IsDevicePasscodeExpirationSet", false);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG,e);
        }
    }

    /**
     * Writes the history length only when the store flag and the passcodeHistory feature hold, a
     * length was set, and the store's current "mdm" value differs.
     */
    public void applyPasscodeHistory() {
        DevicePolicyStore devPolicyStore = ControlApplication.getInstance().getBroadcaster();
        try {
            if (devPolicyStore.isFlagSet()
                    && ControlApplication.getInstance().getFeatureService()
                            .evaluateFeature("passcodeHistory")) {
                if (passcodeHistoryLength == -1111111111) {
                    // No need to set this.
                } else {
                    if (devPolicyStore.getOffsetFor("mdm") != passcodeHistoryLength) {
                        devPolicyStore.setOffset(passcodeHistoryLength);
                        Logger3.info(TAG,"Password history length after setting "
                                + devPolicyStore.getOffsetFor(null));
                    }

                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG,e);
        }

    }

    /**
     * Runs only when the store flag and the complexCharacter feature hold. It passes
     * minNumOfComplexChars to setValue as it stands, then writes 0 through setExtra, setCount,
     * setFlag, setField and setIndex, so only the value set first is non-zero after each call.
     */
    public void applyComplexCharacters() {
        DevicePolicyStore devPolicyStore = ControlApplication.getInstance().getBroadcaster();
        try {
            if (devPolicyStore.isFlagSet()
                    && ControlApplication.getInstance().getFeatureService()
                            .evaluateFeature("complexCharacter")) {
                devPolicyStore.setValue(minNumOfComplexChars);
                devPolicyStore.setExtra(0);
                devPolicyStore.setCount(0);
                devPolicyStore.setFlag(0);
                devPolicyStore.setField(0);
                devPolicyStore.setIndex(0);
            }
        } catch (Exception e) {
            Logger3.warn(TAG,e);
        }

    }

    /**
     * Returns a single encryption row gated on the dataEncryption feature. Unlike
     * getEncryptionParams it reads no device state, so it returns a row whenever encryption is
     * requested and the feature holds.
     */
    public UIPolicyParam getEncryptionParam() {
        UIPolicyParam uiPolicyParam = null;
        ControlApplication localInstance = ControlApplication.getInstance();
        boolean featureCheck = localInstance.getFeatureService().evaluateFeature("dataEncryption");
        if (featureCheck) {
            if (encryptDataOnDevice) {
                uiPolicyParam = new UIPolicyParam();
                Resources resources = localInstance.getResources();
                uiPolicyParam.buttonType = ViolationType.ENCRYPT_DEVICE;
                uiPolicyParam.displayText = resources.getString(StringResources4.encrypt_data_on_device);
            }
        }
        return uiPolicyParam;
    }

    /**
     * Returns the encryption rows to show, or null rather than an empty list when the store flag
     * is off, so callers must handle both. The dataEncryption feature takes precedence, and the
     * system property check is tried only when that feature is off. Exceptions are logged and the
     * list built so far is returned.
     */
    public ArrayList<UIPolicyParam> getEncryptionParams() {
        ArrayList<UIPolicyParam> encryptParams = new ArrayList<UIPolicyParam>();
        ControlApplication localInstance = ControlApplication.getInstance();
        DevicePolicyStore devPolicyStore = localInstance.getBroadcaster();
        try {
            if (!devPolicyStore.isFlagSet()) {
                Logger3.info(TAG,"device Admin is not active.");
                return null;
            }
            boolean isEncryptiontApplied = true;
            IFeatureService featureService = localInstance.getFeatureService();
            if (featureService.evaluateFeature("dataEncryption")) {
                if (encryptDataOnDevice) {
                    // When getCount() equals ENCRYPTION_STATUS_UNSUPPORTED, no row is added.
                    if (devPolicyStore.getCount() == DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED) {
                        Logger3.debug(TAG,"Encryption not supported on the device");
                        isEncryptiontApplied = false;
                    } else {
                        // toInt(true) is written only when hasKey("mdm") is not already true.
                        if (devPolicyStore.hasKey("mdm") != encryptDataOnDevice) {
                            devPolicyStore.toInt(true);
                        }
                        // A row is added only when, after that write, hasKey("mdm") is true and
                        // getCount() returns ENCRYPTION_STATUS_INACTIVE.
                        isEncryptiontApplied = (devPolicyStore.hasKey("mdm") && devPolicyStore
                                .getCount() == DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
                    }
                    if (isEncryptiontApplied) {
                        UIPolicyParam encryptDeviceParam = new UIPolicyParam();
                        Resources resources = localInstance.getResources();
                        encryptDeviceParam.buttonType = ViolationType.ENCRYPT_DEVICE;
                        encryptDeviceParam.displayText = resources.getString(StringResources4.encrypt_data_on_device);
                        encryptDeviceParam.launchAction = "android.app.action.START_ENCRYPTION";
                        encryptDeviceParam.intentKey = ComplianceAction.ENCRYPT_DEVICE;
                        Logger3.info(TAG,"OOC - Device encryption is set in policy,but no encryption is enforced on the device.");
                        encryptParams.add(encryptDeviceParam);
                        // On API 21 and 22 a second row asking for a startup PIN follows the
                        // encryption row.
                        if (VERSION.SDK_INT == VERSION_CODES.LOLLIPOP
                                || VERSION.SDK_INT == VERSION_CODES.LOLLIPOP_MR1) {
                            encryptParams.add(getPinParam(resources));
                        }
                    }

                } else {

                    // When the policy does not require encryption, toInt(false) runs only if the
                    // status is supported and hasKey("mdm") is true. No rows are added in this
                    // case.
                    if ((devPolicyStore.getCount() == DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED)
                            || !devPolicyStore.hasKey("mdm")) {
                        // ignore
                    } else {
                        devPolicyStore.toInt(false);
                    }

                }

            } else if (featureService.evaluateFeature("droidEncryptionCheck") && encryptDataOnDevice) {
                boolean deviceEncryption = false;
                // Reads a system property and falls back to "-1" when it cannot be read.
                String isEncryptedDevice = getSystemProperty(ControlApplication.getInstance(),
                        "persist.sys.mot.encrypt.device", "-1");
                Logger3.debug(TAG,"ENCRYPT : device encryption status", isEncryptedDevice);
                // Only the text before the first colon counts: "1:abc" counts as encrypted, and
                // the default "-1" does not. A non-numeric first part throws
                // NumberFormatException, which the outer catch logs, and the list is returned
                // without a row.
                String[] deviceSplitValue = isEncryptedDevice.split(":");
                if (deviceSplitValue != null && deviceSplitValue.length > 0) {
                    if (Integer.parseInt(deviceSplitValue[0]) == 1) {
                        deviceEncryption = true;
                    }
                }
                boolean mmcEncryption = false;
                String isEncryptedMMC = getSystemProperty(ControlApplication.getInstance(),
                        "persist.sys.mot.encrypt.mmc", "-1");
                Logger3.debug(TAG,"ENCRYPT : mmc encryption status", isEncryptedMMC);
                String[] mmcSplitValue = isEncryptedMMC.split(":");
                if (mmcSplitValue != null && mmcSplitValue.length > 0) {
                    if (Integer.parseInt(mmcSplitValue[0]) == 1) {
                        mmcEncryption = true;
                    }
                }
                // One row is added when either the device property or the mmc property is not 1.
                if (!mmcEncryption || !deviceEncryption) {
                    UIPolicyParam encryptDeviceParam = new UIPolicyParam();
                    Resources resources = localInstance.getResources();
                    encryptDeviceParam.buttonType = ViolationType.ENCRYPT_DEVICE;
                    encryptDeviceParam.displayText = resources.getString(StringResources4.encrypt_device);
                    encryptDeviceParam.launchAction = "android.app.action.START_ENCRYPTION";
                    encryptDeviceParam.intentKey = ComplianceAction.MOTO_DEVICE_ENCRYPTION;
                    Logger3.info(TAG,"OOC - Appears to be Motorola device and device encryption is set,but not enabled on the device.");
                    encryptParams.add(encryptDeviceParam);
                    if (VERSION.SDK_INT == VERSION_CODES.LOLLIPOP || VERSION.SDK_INT == VERSION_CODES.LOLLIPOP_MR1) {
                        encryptParams.add(getPinParam(resources));
                    }
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG,e);
        }

        return encryptParams;
    }

    /**
     * Builds the startup-PIN row. It uses the same SET_NEW_PASSWORD intent key as the passcode
     * row, so createIntent opens the same screen for both.
     */
    protected UIPolicyParam getPinParam(Resources resources) {
        UIPolicyParam encryptDeviceParam = new UIPolicyParam();
        encryptDeviceParam.buttonType = ViolationType.ENCRYPT_DEVICE_SET_PIN;
        encryptDeviceParam.displayText = resources.getString(StringResources4.pin_on_device_startup);
        encryptDeviceParam.displaySummary = resources.getString(StringResources4.pin_summary_on_device_start_up);
        encryptDeviceParam.launchAction = "android.app.action.SET_NEW_PASSWORD";
        encryptDeviceParam.intentKey = ComplianceAction.SET_NEW_PASSWORD;

        return encryptDeviceParam;
    }

    /**
     * Writes passwordQuality through setMode when it differs from the store's "mdm" value. If the
     * try throws, the catch falls back to setMode(PASSWORD_QUALITY_SOMETHING). That call and the
     * read after it sit outside any try, so their own exceptions reach the caller.
     */
    public void applyPasswordQuality() {
        DevicePolicyStore devPolicyStore = ControlApplication.getInstance().getBroadcaster();

        try {
            if (devPolicyStore.isFlagSet()) {
                int currPasswdQuality = devPolicyStore.getIntFor("mdm");
                Logger3.debug(TAG,"current Pwd Quality is " + currPasswdQuality);

                if (currPasswdQuality != passwordQuality) {
                    devPolicyStore.setMode(passwordQuality);
                }
                Logger3.debug(TAG,"Currnt Pwd Quality after setting: "
                        + devPolicyStore.getIntFor("mdm"));

            }

        } catch (Exception e) {
            devPolicyStore.setMode(DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
            Logger3.debug(TAG,"Exception: Currnt Pwd Quality after setting: "
                    + devPolicyStore.getIntFor("mdm"));

            Logger3.warn(TAG,e);
        }

    }

    /**
     * Skipped entirely when the policy locks rather than wipes on failed attempts. Otherwise it
     * writes maxFailedAttemptsForWipe through setTime when the value differs from
     * getLimitFor("mdm").
     */
    public void applyMaxFailedAttempts() {
        if (lockDeviceOnFailedAttempts) {
            Logger3.info(TAG,"Skipping evaluation of maxFailedAttemptsToWipe as action is set to lock device");
        } else {
            DevicePolicyStore devPolicyStore = ControlApplication.getInstance().getBroadcaster();
            try {
                if (devPolicyStore.isFlagSet()) {
                    int maxAttemptsAfterWipe = devPolicyStore
                            .getLimitFor("mdm");
                    if (maxAttemptsAfterWipe != maxFailedAttemptsForWipe) {
                        devPolicyStore.setTime(maxFailedAttemptsForWipe);
                    }
                    Logger3.debug(TAG,"Currnt Max time to  after setting: "
                            + devPolicyStore.getLimitFor("mdm"));
                }
            } catch (Exception e) {
                Logger3.warn(TAG,e);
            }
        }
    }

    /**
     * Compares and writes the field multiplied by 1000. For example, 300 becomes 300000, and the 0
     * that fromPolicyEntry stores for -1111111111 writes 0.
     */
    public void applyMaxTimeToLock() {
        DevicePolicyStore devPolicyStore = ControlApplication.getInstance().getBroadcaster();
        try {
            if (devPolicyStore.isFlagSet()) {
                long timeToLock = devPolicyStore.getDurationFor("mdm");
                if (timeToLock != (maxTimeToLock * 1000L)) {
                    devPolicyStore.setDelay(maxTimeToLock * 1000L);
                }
                Logger3.debug(TAG,"Current Max time to lock after setting: "
                        + devPolicyStore.getDurationFor("mdm"));

            }
        } catch (Exception e) {
            Logger3.warn(TAG,e);
        }

    }

    /**
     * Writes minPasswordLength through setState when it differs from getStateFor("mdm"). The log
     * then reads the value stored under the null key.
     */
    public void applyMinPasswordLength() {
        DevicePolicyStore devPolicyStore = ControlApplication.getInstance().getBroadcaster();
        try {
            if (devPolicyStore.isFlagSet()) {
                int minPwdLengthAfterPush = devPolicyStore.getStateFor("mdm");
                if (minPwdLengthAfterPush != minPasswordLength) {
                    devPolicyStore.setState(minPasswordLength);
                }
                Logger3.debug(TAG,"Currnt Pwd length after setting: "
                        + devPolicyStore.getStateFor((String) null));

            }
        } catch (Exception e) {
            Logger3.warn(TAG,e);
        }

    }

    /**
     * The result is exactly devPolicyStore.isAdminActive(). An exception yields false, which
     * getPasscodeParam treats as an insufficient password.
     */
    public boolean isPasswordSufficient() {
        boolean isAdminActive = false;
        DevicePolicyStore devPolicyStore = ControlApplication.getInstance().getBroadcaster();
        try {
            isAdminActive = devPolicyStore.isAdminActive();
        } catch (Exception e) {
            Logger3.warn(TAG,e);
        }

        return isAdminActive;
    }

    /**
     * Returns true when the expiry stamp for "mdm" lies in the past, and posts reminders as that
     * date nears. It returns false without reading the store when the passcodeAge feature is off,
     * and also when either the stamp or the timeout is 0. Any exception leaves the result false.
     */
    public boolean isPasswordExpired2() {
        boolean isExpired = false;
        DevicePolicyStore devPolicyStore = ControlApplication.getInstance().getBroadcaster();
        PreferenceStore2 prefStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
        try {
            if (!ControlApplication.getInstance().getFeatureService()
                    .evaluateFeature("passcodeAge")) {
                return isExpired;
            }
            long passwordExpiration = devPolicyStore.getStampFor("mdm");
            long passwordExpirationTimeout = devPolicyStore.getTimeFor("mdm");
            Logger3.info(TAG,"passwordExpiration:" + passwordExpiration);
            Logger3.info(TAG,"getPasswordExpirationTimeout:" + passwordExpirationTimeout);
            Logger3.info(TAG,"currentTime:" + System.currentTimeMillis());
            if (passwordExpiration != 0 && passwordExpirationTimeout != 0) {
                // Negative remaining time means the password has expired, while exactly 0 ms left
                // still counts as not expired.
                long timeleftMillis = passwordExpiration - System.currentTimeMillis();

                isExpired = !(timeleftMillis >= 0);
                // Days are rounded up: 2.5 days left gives 3, and half a day overdue gives
                // ceil(-0.5) = -0.0, which intValue turns into 0.
                Double timeleft = Math.ceil((double) timeleftMillis / 86400000L);
                int timeleftInDays = timeleft.intValue();
                Logger3.info(TAG,"password expiration days left : " + timeleftInDays);
                // Reminders cover 7, 3 and 1 days left. Other values below 8, including 0 and
                // negatives, show nothing but still update the stored count.
                if (timeleftInDays < 8) {
                    int existingValue = -1;
                    // On first use -1 is stored, so the comparison below starts from a value no
                    // positive day count matches.
                    if (prefStore.contains("DEVICE_PASSCODE_EXPIRATION_NOTIFICATION")) {
                        // Get Existing Value
                        existingValue = prefStore.getInt("DEVICE_PASSCODE_EXPIRATION_NOTIFICATION");
                        Logger3.info(TAG,"password expiration value stored : " + existingValue);
                    } else {
                        // First time the value is stored
                        prefStore.putInt("DEVICE_PASSCODE_EXPIRATION_NOTIFICATION", existingValue);
                    }
                    boolean checkValue = false;
                    String message = "";
                    if (timeleftInDays == 7) {
                        checkValue = true;
                        message = ControlApplication.getInstance().getString(
                                StringResources4.device_passcode_expiration_seven_days);
                    } else if (timeleftInDays == 3) {
                        checkValue = true;
                        message = ControlApplication.getInstance().getString(
                                StringResources4.device_passcode_expiration_three_days);
                    } else if (timeleftInDays == 1) {
                        checkValue = true;
                        message = ControlApplication.getInstance().getString(
                                StringResources4.device_passcode_expiration_one_days);
                    }

                    if (checkValue) {
                        // A reminder is posted only when the stored count differs, so repeated
                        // checks at the same day count do not repeat the notification.
                        if (timeleftInDays != existingValue) {
                            ControlApplication.getInstance().getControlService().showNotification(message);
                        }
                    }
                    // Stores the current day count as a string for the next comparison.
                    prefStore.putString("DEVICE_PASSCODE_EXPIRATION_NOTIFICATION",
                            Integer.toString(timeleftInDays));
                }
            } else {
                // Ignore the password expiry
            }

        } catch (Exception e) {
            Logger3.warn(TAG,e);
        }
        return isExpired;
    }

    /**
     * Reads an android.os.SystemProperties value by reflection through the context's class loader.
     * Any exception other than IllegalArgumentException, such as a missing class or method,
     * returns the supplied default, while IllegalArgumentException is rethrown to the caller.
     */
    @SuppressWarnings("unchecked")
    public static String getSystemProperty(Context context, String key, String value) {
        String ret = "";
        try {

            final ClassLoader cl = context.getClassLoader();
            final Class loadClass = cl.loadClass("android.os.SystemProperties");

            // Parameters Types
            final Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;

            final Method get = loadClass.getMethod("get", paramTypes);

            // Parameters
            String[] params = { key, value };
            // The String array is passed directly as the Object varargs array, so get receives key
            // and default as two arguments. The receiver is ignored because the method is static.
            final Object invoke = get.invoke(loadClass, params);
            ret = (String) invoke;

        } catch (final IllegalArgumentException iae) {
            throw iae;
        } catch (final Exception e) {
            ret = value;
        }
        return ret;
    }

    /**
     * Matches exactly and case-sensitively: "true" and "false" map to TRUE and FALSE, and anything
     * else, including "TRUE", stays NOT_SET. A null string throws.
     */
    private static TriState2 toTriState(String aValueStr) {
        TriState2 encryptSdCard = TriState2.NOT_SET;
        if (aValueStr.equals("true")) {
            encryptSdCard = TriState2.TRUE;
        } else if (aValueStr.equals("false")) {
            encryptSdCard = TriState2.FALSE;
        }
        return encryptSdCard;
    }

    /**
     * Returns null below API 17 or when the mask is -1111111111. Otherwise it returns a DISABLE
     * row for a non-zero mask and an ENABLE row for 0.
     */
    public UIPolicyParam getKeyguardParam() {
        UIPolicyParam param = null;
        if (VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ControlApplication localInstance = ControlApplication.getInstance();
            if (disableKeyguardFeatures != -1111111111) {
                Resources resources = localInstance.getResources();
                param = new UIPolicyParam();
                if (disableKeyguardFeatures != 0) {
                    param.buttonType = ViolationType.DISABLE;
                    param.displayText = resources.getString(StringResources4.disabled_keyguard_features);
                } else {
                    param.buttonType = ViolationType.ENABLE;
                    param.displayText = resources.getString(StringResources4.enabled_keyguard_features);
                }
            }
        }
        return param;
    }

    /**
     * Pushes the keyguard mask through setStamp when the store reports the component from
     * getAdmin() as an admin and the API level is 17 or higher; a mask of -1111111111 writes 0
     * instead. Exceptions are logged, and the method returns null on every path.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public UIPolicyParam applyKeyguardFeatures() {
        ComponentName mydpc = ControlApplication.getInstance().getBroadcaster().getAdmin();

        DevicePolicyStore devPolicyManager = ControlApplication.getInstance().getBroadcaster();

        try {
            if (devPolicyManager.isAdmin(mydpc) && VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
                if (disableKeyguardFeatures != -1111111111) {
                    devPolicyManager.setStamp(disableKeyguardFeatures);
                    int afterPushKeyGuardFeature = devPolicyManager.getSizeFor("mdm");
                    Logger3.debug(TAG,"Disabling key Guard feature " + afterPushKeyGuardFeature);
                } else {
                    Logger3.debug(TAG,"Resetting Key Guard Disable Feature to none");
                    devPolicyManager.setStamp(0);
                }
            }
        } catch (Exception e) {
            Logger3.warn(TAG,e);
        }

        return null;
    }

    /**
     * Maps the row's intentKey to an Intent. SET_NEW_PASSWORD and ENCRYPT_DEVICE use platform
     * actions, RESET_DEVICE_PASSWORD targets an activity in this app, and MOTO_DEVICE_ENCRYPTION
     * names an explicit component in another package. Any other key, including null, returns null.
     */
    @Override public Intent createIntent(UIPolicyParam aParam) {
        Intent startActivityAction = null;

        if (ComplianceAction.SET_NEW_PASSWORD.equals(aParam.intentKey)) {
            startActivityAction = new Intent("android.app.action.SET_NEW_PASSWORD");
        } else if (ComplianceAction.RESET_DEVICE_PASSWORD.equals(aParam.intentKey)) {
            ControlApplication localInstance = ControlApplication.getInstance();
            startActivityAction = new Intent(localInstance, ResetDevicePasswordActivity.class);
        } else if (ComplianceAction.MOTO_DEVICE_ENCRYPTION.equals(aParam.intentKey)) {
            startActivityAction = new Intent();
            startActivityAction.setClassName("com.motorola.android.encryption.settings",
                    "com.motorola.android.encryption.settings.EncryptionUserActivity");
        } else if (ComplianceAction.ENCRYPT_DEVICE.equals(aParam.intentKey)) {
            startActivityAction = new Intent("android.app.action.START_ENCRYPTION");
        }
        return startActivityAction;
    }

}
