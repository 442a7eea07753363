/*
 * Turns a policy bundle's parameter settings into a DLP policy object, and drives the secure email
 * account that the policy describes. parsePolicy reads each setting over a default value. It
 * builds a SecureEmailConfig only when a host name is set, and a PasscodePolicy3 only when a
 * password is enforced. The resolve methods fill in user, domain and address from device data when
 * a value is blank, and otherwise expand %...% placeholders. The remaining methods read and write
 * the secure email status kept in the account service's record cache under "Enterprise DLP
 * policy". They hand the config to the secure email module, or schedule a delete command when no
 * module is present.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DlpPolicy {

    private static final String logTag = DlpPolicy.class.getSimpleName();

    /**
     * Set from the bundle's name before any parameter is read, so it survives a parse that fails
     * later.
     */
    public String policyName;
    /**
     * Null unless the bundle has a non-empty hostName item; isConfigured and every secure email
     * action depend on this.
     */
    public SecureEmailConfig secureEmailConfig;
    /**
     * Built only when enforcePassword is true; otherwise it stays null.
     */
    public PasscodePolicy3 passcodePolicy;

    public boolean enforcePassword = false;

    /**
     * Default used when the bundle has no passcodeAllowIdleTime item; the value that ends up here
     * is also handed to the passcode policy.
     */
    public int passcodeAllowIdleTime = 5;
    public boolean blockUseEnterprise = false;
    public boolean disableCopyPaste = false;
    public boolean disableScreenShots = false;
    public boolean configureSecureBrowser = false;
    public boolean secureViewer = false;
    public boolean restrictMailAttachmentSharing = false;
    /**
     * Unlike the other flags this defaults to true, and parsePolicy passes true as its fallback as
     * well.
     */
    public boolean restrictContactExport = true;
    /** The document services that keep no data on the device, keyed by service. */
    public Map<String, String> secureDocServices = new HashMap<String, String>();

    /**
     * Reads each known setting from the bundle's parameters, and an absent item leaves the field's
     * default. An exception, for example from a null parameter set, is logged, and the partly
     * filled policy is returned instead of the exception being thrown.
     */
    static DlpPolicy parsePolicy(PolicyBundle policy) {
        DlpPolicy dlpPolicy = new DlpPolicy();
        try {
            dlpPolicy.policyName = policy.getName();

            ConfigSettings configSettings = policy.getParams();
            ConfigItem2 hostNameConfig = configSettings.getItem("hostName");
            // The whole secure email block depends on a non-empty host name; without one,
            // secureEmailConfig stays null and the later flags are still parsed.
            if (hostNameConfig != null && DeviceUtils.isNotEmpty(hostNameConfig.value)) {
                PreferenceStore2 preferenceStore = ControlApplication.getInstance()
                .getAccountService().getPreferenceStore();

                String hostName = hostNameConfig.value;
                boolean useSSL = false;

                boolean acceptAllCerts = false;
                ConsentMode certMode = ConsentMode.REJECT_ALL;

                ConfigItem2 configItem = configSettings.getItem("useSSL");
                if (configItem != null) {
                    useSSL = configItem.toBoolean(false);
                }
                configItem = configSettings.getItem("emailAddress");
                // Stays empty when the item is absent; when the item is present but empty,
                // resolveEmailAddress falls back to the stored EmailAddress preference.
                String emailAddress = "";
                if (configItem != null) {
                    emailAddress = resolveEmailAddress(configItem.value);
                }

                ConfigItem2 userNameConfig = configSettings.getItem("userName");
                String userName = "";
                if (userNameConfig != null) {
                    userName = resolveUserName(userNameConfig.value);
                }
                // The domain stays empty when the domainName item is absent; otherwise
                // resolveDomainName decides, using the raw userName item value rather than the
                // resolved user name.
                String domain = "";
                configItem = configSettings.getItem("domainName");
                if (configItem != null) {
                    domain = resolveDomainName(configItem.value,
                            userNameConfig == null ? null : userNameConfig.value);
                }
                // Two separate items are read here: acceptAllCerts as a boolean and
                // acceptAllCertificates as a numeric mode.
                configItem = configSettings.getItem("acceptAllCerts");
                if (configItem != null) {
                    acceptAllCerts = configItem.toBoolean(false);
                }
                configItem = configSettings.getItem("acceptAllCertificates");
                if (configItem != null) {
                    // The number is matched against each ConsentMode's value; a number that
                    // matches none keeps REJECT_ALL, the same result as an absent item.
                    int mode = configItem.toInt();
                    if (mode == ConsentMode.PROMPT.getValue()) {
                        certMode = ConsentMode.PROMPT;
                    } else if (mode == ConsentMode.REJECT_ALL.getValue()) {
                        certMode = ConsentMode.REJECT_ALL;
                    } else if (mode == ConsentMode.ACCEPT_ALL.getValue()) {
                        certMode = ConsentMode.ACCEPT_ALL;
                    }
                }

                // The config keeps a reference back to this policy.
                SecureEmailConfig secureEmailConfig = new SecureEmailConfig(
                        Objects.requireNonNull(dlpPolicy));
                secureEmailConfig.hostName = hostName;
                secureEmailConfig.useSsl = useSSL;
                secureEmailConfig.userName = userName;
                secureEmailConfig.domainName = domain;
                secureEmailConfig.emailAddress = emailAddress;
                secureEmailConfig.acceptAllCerts = acceptAllCerts;
                // The device id is a fixed prefix followed by the stored "CSN" preference.
                String deviceId = "mdmxx"
                        + preferenceStore.getString("CSN");
                secureEmailConfig.deviceId = deviceId;
                secureEmailConfig.certificatePolicy = certMode;
                dlpPolicy.secureEmailConfig = secureEmailConfig;
            }

            // The flags below are read whether or not a host name was found.
            ConfigItem2 configItem = configSettings.getItem("secureViewer");
            if (configItem != null) {
                dlpPolicy.secureViewer = configItem.toBoolean(false);
            }

            configItem = configSettings.getItem("restrictContactExport");
            if (configItem != null) {
                dlpPolicy.restrictContactExport = configItem.toBoolean(true);
            }

            configItem = configSettings.getItem("restrictMailAttachmentSharing");
            if (configItem != null) {
                dlpPolicy.restrictMailAttachmentSharing = configItem.toBoolean(false);
            }

            configItem = configSettings.getItem("enforcePassword");
            if (configItem != null) {
                dlpPolicy.enforcePassword = configItem.toBoolean(false);
            }

            configItem = configSettings.getItem("passcodeAllowIdleTime");
            if (configItem != null) {
                dlpPolicy.passcodeAllowIdleTime = configItem.toInt();
            }

            // Passcode settings are read only when enforcePassword is true, so enforcePassword and
            // passcodeAllowIdleTime must be parsed before this block.
            if (dlpPolicy.enforcePassword) {
                // Integer.MIN_VALUE stays as the age when the item is absent or carries the unset
                // marker.
                int maxPassAge = Integer.MIN_VALUE;
                int minPassCodeLength = 4;
                int maxPassAttempts = 10;
                int minSpecialCharacters = 0;
                boolean requireAlphaNumericPassCode = false;

                configItem = configSettings.getItem("requireAlphaNumericPasscode");
                if (configItem != null) {
                    requireAlphaNumericPassCode = configItem.toBoolean(false);
                }

                configItem = configSettings.getItem("maximumPasscodeAge");
                if (configItem != null) {
                    int intValue = configItem.toInt();
                    // -1111111111 stands for a value that was not set
                    if (intValue != -1111111111) {
                        maxPassAge = intValue;
                    }
                }

                configItem = configSettings.getItem("minimumPasscodeLength");
                if (configItem != null) {
                    minPassCodeLength = configItem.toInt();
                }

                configItem = configSettings.getItem("history");
                // History defaults to the minimum length just read, so this read must stay after
                // that one: with minimumPasscodeLength 6 and no history item, history is 6, and
                // with neither item it is 4.
                int history = minPassCodeLength;
                if (configItem != null) {
                    history = configItem.toInt();
                }

                // Defaults to 10 when the item is absent.
                configItem = configSettings.getItem("numberOfPasscodeFailedAttemptsBeforeErasingData");
                if (configItem != null) {
                    maxPassAttempts = configItem.toInt();
                }

                // Uses the same unset marker as the passcode age; an unset value keeps 0 special
                // characters.
                configItem = configSettings.getItem("numberOfSpecialCharactersRequiredInPasscode");
                if (configItem != null) {
                    int intValue = configItem.toInt();
                    if (intValue != -1111111111) {
                        minSpecialCharacters = intValue;
                    }
                }
                boolean useMdm = true;
                dlpPolicy.passcodePolicy = new PasscodePolicy3(requireAlphaNumericPassCode,
                        dlpPolicy.passcodeAllowIdleTime, history, maxPassAttempts,
                        minSpecialCharacters, maxPassAge, 1, useMdm);
            }

            configItem = configSettings.getItem("blockUseEnterprise");
            if (configItem != null) {
                dlpPolicy.blockUseEnterprise = configItem.toBoolean(false);
            }

            configItem = configSettings.getItem("disableCopyPaste");
            if (configItem != null) {
                dlpPolicy.disableCopyPaste = configItem.toBoolean(false);
            }
            configItem = configSettings.getItem("disableScreenshots");
            if (configItem != null) {
                dlpPolicy.disableScreenShots = configItem.toBoolean(false);
            }
            configItem = configSettings.getItem("configureSecureBrowser");
            if (configItem != null) {
                dlpPolicy.configureSecureBrowser = configItem.toBoolean(false);
            }
            // When the dictionary is present its entries replace the default empty map; otherwise
            // the empty map stays.
            ConfigDict services = configSettings.getDictionary("secureDocServices");
            if (services != null) {
                dlpPolicy.secureDocServices = services.entries;
            }
        } catch (Exception e) {
            // Logging and returning keeps one bad setting from stopping the policy from loading;
            // fields after the failing read keep their defaults.
            Logger3.error(logTag, e);
        }
        return dlpPolicy;
    }

    /**
     * A null or empty name falls back to the device user name; any other value has its
     * placeholders expanded, so "%user%" becomes the device user name.
     */
    public static String resolveUserName(String userName) {
        if (DeviceUtils.isNullOrEmpty(userName)) {
            return DeviceUtils.getUsername();
        } else {
            return replacePlaceholders(userName);
        }
    }

    /**
     * Three cases, in this order. A non-empty user name with an empty domain gives an empty
     * domain. Otherwise an empty domain takes the device domain. Otherwise placeholders in the
     * domain are expanded. For example, domain "" with user name "user1" gives "", domain "" with
     * an empty user name gives DeviceUtils.getDomain(), and "%domain%" gives the device domain.
     */
    public static String resolveDomainName(String domain, String userName) {
        if (DeviceUtils.isNotEmpty(userName) && DeviceUtils.isNullOrEmpty(domain)) {
            domain = "";
        } else if (TextUtils.isEmpty(domain)) {
            domain = DeviceUtils.getDomain();
        } else {
            domain = replacePlaceholders(domain);
        }
        return domain;
    }

    /**
     * An empty address takes the EmailAddress preference; a non-empty one has its placeholders
     * expanded.
     */
    public static String resolveEmailAddress(String emailAddress) {
        PreferenceStore2 preferenceStore = ControlApplication.getInstance()
                .getAccountService().getPreferenceStore();
        if (TextUtils.isEmpty(emailAddress)) {
            emailAddress = preferenceStore.getString("EmailAddress");
        } else {
            emailAddress = replacePlaceholders(emailAddress);
        }
        return emailAddress;
    }

    /**
     * Expands %upn%, %username%, %user%, %domain%, %email% and %deviceid% in that order, each from
     * its own source. A token whose source value is empty is left in place. Each step works on the
     * string as already rewritten, so text inserted by an earlier step can be expanded by a later
     * one. Example: "%user%@%domain%" with device user "u1" and domain "corp" gives "u1@corp".
     */
    public static String replacePlaceholders(String srcStr) {
        PreferenceStore2 preferenceStore = ControlApplication.getInstance()
                .getAccountService().getPreferenceStore();

        // Empty or null input is returned as is, before any lookup.
        if (TextUtils.isEmpty(srcStr)) {
            Logger3.info(logTag, "Skip replacing place holder, as value is empty");
            return srcStr;
        }

        if (srcStr.contains("%upn%")) {
            String upn = preferenceStore.getString("policy.email.upn");
            if (!TextUtils.isEmpty(upn)) {
                srcStr = srcStr.replace("%upn%", upn);
            }
        }
        if (srcStr.contains("%username%")) {
            String userName = DeviceUtils.getUsername();
            if (!TextUtils.isEmpty(userName)) {
                srcStr = srcStr.replace("%username%", userName);
            }
        }

        if (srcStr.contains("%user%")) {
            String userName = DeviceUtils.getUsername();
            if (!TextUtils.isEmpty(userName)) {
                srcStr = srcStr.replace("%user%", userName);
            }
        }

        if (srcStr.contains("%domain%")) {
            String domain = DeviceUtils.getDomain();
            if (!TextUtils.isEmpty(domain)) {
                srcStr = srcStr.replace("%domain%", domain);
            }
        }

        if (srcStr.contains("%email%")) {
            String emailAddress = preferenceStore.getString("EmailAddress");
            if (!TextUtils.isEmpty(emailAddress)) {
                srcStr = srcStr.replace("%email%", emailAddress);
            }
        }

        if (srcStr.contains("%deviceid%")) {
            String csn = preferenceStore.getString("CSN");
            if (!TextUtils.isEmpty(csn)) {
                srcStr = srcStr.replace("%deviceid%", csn);
            }
        }
        return srcStr;
    }

    /** The device policy's document services that keep no data on the device ("secureDocServices"). */
    public Map<String, String> getServices() {
        return secureDocServices;
    }

    public PasscodePolicy3 getPasscodePolicy() {
        return passcodePolicy;
    }

    public boolean isConfigured() {
        return secureEmailConfig != null;
    }

    /**
     * Returns -1 when the secure email feature is disabled; otherwise it returns the record
     * cache's value under "Enterprise DLP policy" for the current account address. Callers read 1
     * as active and 3 as failed, and the delete paths record 4.
     */
    public int getDlpStatus() {
        int dlpStatus = -1;
        ControlApplication controlApplication = ControlApplication.getInstance();

        AppSettings scheduledTaskHost = controlApplication.getProfileProvider();
        boolean isEnterpriseDlpEnabled = scheduledTaskHost.getSecureEmailFeature().isEnabled();
        if (isEnterpriseDlpEnabled) {
            RecordCache actionStorage = controlApplication.getAccountService().getRecordCache();

            dlpStatus = actionStorage.findIndex("Enterprise DLP policy",
                    scheduledTaskHost.getEmailAccountState().getEmailAddress());
        }

        return dlpStatus;
    }

    public boolean isDlpPolicyActive() {
        return getDlpStatus() == 1;
    }

    public boolean isDlpPolicyFailed() {
        return getDlpStatus() == 3;
    }

    public static void resetDlpStatus() {
        ControlApplication controlApplication = ControlApplication.getInstance();
        RecordCache actionStorage = controlApplication.getAccountService().getRecordCache();
        actionStorage.removeAt(3);
        actionStorage.removeAt(4);
    }

    /**
     * Deletes the installed secure email account when a pending policy set changes its secure
     * email config. It does nothing when the stored PolicySetName and PolicyVersion already match
     * the primary policy set, or when there is no secondary set.
     */
    public void removeStaleSecureEmail() {
        ControlApplication controlApplication = ControlApplication.getInstance();
        final DevicePolicies updatedPolicySet = controlApplication.getDeviceRegistry().getSecondaryState();

        final DevicePolicies currentPolicySet = controlApplication.getDeviceRegistry().getPrimaryState();

        PreferenceStore2 preferenceStore = controlApplication.getAccountService().getPreferenceStore();
        final String policySetName = preferenceStore
                .getString("PolicySetName");
        final String policySetVersion = preferenceStore
                .getString("PolicyVersion");

        // Name and version must both be non-empty and must both match; a change to either one lets
        // the comparison run.
        if (currentPolicySet != null && !TextUtils.isEmpty(policySetName) &&
                !TextUtils.isEmpty(policySetVersion)
                && policySetName.equals(currentPolicySet.getName())
                && policySetVersion.equals(currentPolicySet.getVersion())) {
            return;
        }

        if (updatedPolicySet == null) {
            return;
        }

        DlpPolicy updatedDlpPolicy = updatedPolicySet.getDlpPolicy();

        // Null when the pending set has no DLP policy or that policy has no email config; with no
        // pending config nothing is removed.
        SecureEmailConfig updatedConfig =
                (updatedDlpPolicy != null && updatedDlpPolicy.secureEmailConfig != null) ?
                        updatedDlpPolicy.secureEmailConfig : null;

        DlpPolicy currentDlpPolicy = currentPolicySet != null ? currentPolicySet.getDlpPolicy() : null;
        SecureEmailConfig currentEmailConfig =
                (currentDlpPolicy != null && currentDlpPolicy.secureEmailConfig != null) ?
                        currentDlpPolicy.secureEmailConfig : null;
        // Removal is chosen when the pending set adds a config the current set lacks, when the
        // address differs, or when any field compared by SecureEmailConfig.equals differs; a
        // password change alone does not count.
        boolean removeProfile = false;
        if (updatedConfig != null && currentEmailConfig == null) {
            removeProfile = true;
        }

        if (updatedConfig != null && currentEmailConfig != null) {
            if (!updatedConfig.emailAddress.equals(currentEmailConfig.emailAddress)) {
                removeProfile = true;
            } else if (!updatedConfig.equals(currentEmailConfig)) {
                removeProfile = true;
            }

            if (updatedConfig.hostName != null && currentEmailConfig.hostName != null
                    && !updatedConfig.hostName.equals(currentEmailConfig.hostName)) {
                removeProfile = true;
            }
        }

        // The account is actually deleted only in MDM mode and while the container is not active.
        if (removeProfile && EnrollmentHelper.isMdmMode() &&
                !ContainerContext.getInstance().getStatusHandler()
                        .getContainerState().isActive()) {

            Logger3.info(logTag, "Deleting old Secure Email Setting");
            controlApplication.getAccountService().getPreferenceStore();

            ExportRestrictionManager restrictionManager = controlApplication.getModuleCore().getSecureEmail();
            RecordCache actionStorage1 = controlApplication.getAccountService().getRecordCache();

            // The status is looked up under the pending address, and only an account with status 1
            // or 3 is deleted.
            int status = actionStorage1.findIndex("Enterprise DLP policy",
                    updatedConfig.emailAddress);

            if (status == 1 || status == 3) {
                // Status 4 is recorded before the delete is issued. The secure email module
                // deletes the account directly, or a DELETE_SECURE_EMAIL command is scheduled when
                // that module is absent.
                actionStorage1
                        .add(
                                new SettingsStatus("Enterprise DLP policy", updatedConfig.emailAddress, 4));
                if (restrictionManager != null) {
                    restrictionManager.deleteDefaultEmailAccount(false);
                } else {
                    Bundle extras = SecureEmailConfigBundles.buildEmailIdBundle();
                    SecureEmailConfigBundles.scheduleCommand(ControlAction.DELETE_SECURE_EMAIL.toString(),
                            extras, true);
                }
            }
        }
    }

    /**
     * Deletes the account for this policy's config, but only when a config exists and the account
     * state's status is 1 or 3; in every other case it only logs the delete note and returns.
     */
    public void clearSecureEmail() {
        if (!isConfigured()) {
            Logger3.info(logTag,
                    "Cannot Clear Secure email since no config is available, "
                            + "but will try force wipe if pim is installed");
            SecureEmailConfigBundles.logDeleteNote();
            return;
        }

        ControlApplication controlApplication = ControlApplication.getInstance();
        ExportRestrictionManager restrictionManager = controlApplication.getModuleCore().getSecureEmail();

        int exportStatus = controlApplication.getProfileProvider()
                .getEmailAccountState().getStatus();

        if (exportStatus != 3
                && exportStatus != 1) {
            Logger3.debug(logTag, "Secure Email not yet configured. Skip clearing regular "
                    + "wipe, but will try force wipe if pim is installed");
            SecureEmailConfigBundles.logDeleteNote();
            return;
        }

        Logger3.info(logTag, "Deleting Secure Email Setting");

        // The stored password is blanked first; then status 4 is recorded and the delete is issued
        // by the same two routes that removeStaleSecureEmail uses.
        secureEmailConfig.password = "";

        RecordCache actionStorage1 = controlApplication.getAccountService().getRecordCache();
        actionStorage1
                .add(new SettingsStatus("Enterprise DLP policy", secureEmailConfig.emailAddress, 4));

        if (restrictionManager != null) {
            restrictionManager.deleteDefaultEmailAccount(false);
        } else {
            Bundle extras = SecureEmailConfigBundles.buildEmailIdBundle();
            SecureEmailConfigBundles.scheduleCommand(ControlAction.DELETE_SECURE_EMAIL.toString(), extras,
                    true);
        }
    }

    /**
     * Requires the secure email feature, the secure email module and a config; if any is missing,
     * the new password is not stored at all. Otherwise the password is set on the config and the
     * module re-evaluates the account with it.
     */
    public void updateEmailAccount(String newPassword) {
        ControlApplication controlApplication = ControlApplication.getInstance();
        AppSettings scheduledTaskHost = controlApplication.getProfileProvider();
        boolean isEnterpriseDlpEnabled = scheduledTaskHost.getSecureEmailFeature().isEnabled();
        if (!isEnterpriseDlpEnabled) {
            Logger3.info(logTag, "Secure Email not enabled for device");
            return;
        }
        ExportRestrictionManager restrictionManager = controlApplication.getModuleCore().getSecureEmail();
        if (restrictionManager != null && isConfigured()) {
            Logger3.info(logTag, "Updating Secure Email Account Info");
            secureEmailConfig.password = newPassword;
            restrictionManager.evaluateAccountStatus(secureEmailConfig);
        }
    }

    /**
     * Same hand-off as updateEmailAccount but without the feature check or a password change, so
     * the module sees whatever password the config already holds.
     */
    public void pushSecureEmailConfig() {
        ControlApplication controlApplication = ControlApplication.getInstance();
        ExportRestrictionManager restrictionManager = controlApplication.getModuleCore().getSecureEmail();
        if (restrictionManager != null && isConfigured()) {
            restrictionManager.evaluateAccountStatus(this.secureEmailConfig);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DLPPolicy [policyName=").append(policyName)
                .append(", secureEmailConfig=").append(secureEmailConfig)
                .append(", passcodePolicy=").append(passcodePolicy)
                .append(", enforcePassword=").append(enforcePassword)
                .append(", passcodeAllowIdleTime=").append(passcodeAllowIdleTime)
                .append(", blockUseEnterprise=").append(blockUseEnterprise)
                .append(", disableCopyPaste=").append(disableCopyPaste)
                .append(", disableScreenShots=").append(disableScreenShots)
                .append(", configureSecureBrowser=").append(configureSecureBrowser)
                .append(", secureViewer=").append(secureViewer)
                .append(", restrictMailAttachmentSharing=").append(restrictMailAttachmentSharing)
                .append(", restrictContactExport=").append(restrictContactExport)
                .append("]");
        return builder.toString();
    }

    /**
     * In an active device mode, the secure email feature flag alone decides. Otherwise the primary
     * policy set must have a DLP policy with a secure email config, and the feature must be
     * enabled. A missing policy set or DLP policy gives false without writing a log line.
     */
    public static boolean isSecureEmailActive() {
        boolean emailEnabled = false;
        ControlApplication controlApplication = ControlApplication.getInstance();
        AppSettings task = controlApplication.getProfileProvider();
        if (task.getDeviceMode().isActive()) {
            emailEnabled = task.getSecureEmailFeature().isEnabled();
        } else {
            DevicePolicies policySet = controlApplication.getDeviceRegistry().getPrimaryState();
            if (policySet != null) {
                DlpPolicy dlpPolicy = policySet.getDlpPolicy();
                if (dlpPolicy != null) {
                    boolean isSecureEmailEnabled = task.getSecureEmailFeature().isEnabled();
                    if (!isSecureEmailEnabled) {
                        Logger3.debug(logTag, "Secure Email not enabled. Ignoring setting.");
                    } else if (!dlpPolicy.isConfigured()) {
                        Logger3.debug(logTag,
                                "Secure Email Profile not available. Ignoring settings");
                    } else {
                        emailEnabled = true;
                    }
                }
            }
        }
        return emailEnabled;
    }

    /** The secure email configuration's status code (see getDlpStatus). */
    public int getConfigStatus() {
        return getDlpStatus();
    }
}
