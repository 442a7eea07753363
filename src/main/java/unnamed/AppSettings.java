package unnamed;

import java.util.List;

/**
 * Interface for app settings
 */
public interface AppSettings extends FeatureManager {
    public void setListener(Notifier notifier);
    public PendingIntentFactory getAlarmPolicy();

    /** The entitlements of the account: the AccountPolicy that getAccountInfo hands out. */
    default AccountPolicy getAccountPolicy() {
        return getAccountInfo();
    }

    /** The corporate network policy (detection and its servers): getAppSettingsGroup. */
    default CorporateNetworkPolicyView getCorporatePolicy() {
        return getAppSettingsGroup();
    }

    /** The device security section, whose mode is the time bomb day count. */
    default WorkplaceAccountStore getTimebombPolicy() {
        return getDataProtection();
    }

    /** Whether work waiting on the persona policy may go ahead: the flag getPolicy hands out. */
    default LockableFlag getHoldModeState() {
        return getPolicy();
    }

    /** The device's network state, as the network monitor sees it. */
    default BooleanStateListener getNetworkState() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getNetworkMonitor();
    }

    /** The app configurations the persona policy lists: the store getContainerSettings hands out. */
    default CertificateStore getAppConfigStore() {
        return getContainerSettings();
    }

    default SettingsExtension getEmailSettings() {
        return getRestrictionSettings();
    }

    interface SecureEmailFeature {
        boolean isEnabled();
    }

    /** Secure email (enterprise DLP) is part of the customer's entitlements. */
    default SecureEmailFeature getSecureEmailFeature() {
        return () -> getAccountInfo().isSecureEmailEnabled();
    }

    /** The secure email account: its address and configuration status. */
    default SettingsExtension getEmailAccountState() {
        return getRestrictionSettings();
    }

    default KnoxContainerState getContainerState() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getContainerState();
    }

    /** Uploading over SMS when off the data network. */
    interface SmsOtaSettings {
        boolean isEnabled();
    }

    /** How often location lists may be uploaded, -1 when no interval is set. */
    interface UploadIntervalSettings {
        int getInterval();
    }

    /** No policy section of this agent turns SMS uploads on, so they read as off. */
    default SmsOtaSettings getSmsOtaSettings() {
        return () -> false;
    }

    /** The location collection interval of the policy set in force, in milliseconds. */
    default UploadIntervalSettings getUploadIntervalSettings() {
        return () -> {
            DevicePolicies policies = com.zalrenex.maas360.android.control.ControlApplication.getInstance()
                    .getDeviceRegistry().getPrimaryState();
            DeviceStatus status = policies != null ? policies.getDeviceAdminPolicy() : null;
            return status != null ? (int) status.getLocDataCollectionMillis() : -1;
        };
    }

    /** The account's profile (its entitlements): an enterprise profile runs the new app catalog. */
    default AccountPolicy getProfile() {
        return getAccountInfo();
    }

    /** How the device is enrolled. */
    interface EnrollmentInfo {
        boolean isMdmManaged();

        default boolean isDeviceManaged() {
            return isMdmManaged();
        }
    }

    default EnrollmentInfo getDeviceInfo() {
        return EnrollmentHelper::isMdmMode;
    }

    /** The products of the account, as its entitlements tell them. */
    default AccountPolicy getProductDetails() {
        return getAccountInfo();
    }

    /** The device security section of the persona policy (ProfilePolicy's store for it). */
    VersionPolicy getWorkplaceAccountView();

    /** The device security section, which carries the inactivity timebomb's day count. */
    default VersionPolicy getDeviceSecurityHelper() {
        return getWorkplaceAccountView();
    }

    /** The secure email settings extension: getRestrictionSettings. */
    default SettingsExtension getSettingsExtension() {
        return getRestrictionSettings();
    }

    /** The account's app catalog switches: isEnabled tells whether the catalog is on. */
    default AppCatalogSettings getFeatureFlags() {
        return getAccountInfo();
    }

    // Persona policy sections under the names their callers use (each hands on to the store
    // ProfilePolicy keeps for it, or to a yes/no view of one of its values).

    /** One yes/no value of the persona policy. */
    interface PolicySwitch {
        boolean isEnabled();
    }

    /** A list of entries of the persona policy (servers, gateways). */
    interface PolicyEntries {
        List<String> getEntries();
    }

    /** Whether the persona policy has been applied: the flag every guarded section checks. */
    default MaasStore getAppHandler() {
        return getLicense();
    }

    default MaasStore getDiagnosticsState() {
        return getLicense();
    }

    default MaasStore getStatusState() {
        return getLicense();
    }

    default MaasStore getPersonaPolicy() {
        return getLicense();
    }

    default MaasStore getSettingsHandler() {
        return getLicense();
    }

    default MaasStore getEmailHandler() {
        return getLicense();
    }

    default MaasStore getPersonaSettings() {
        return getLicense();
    }

    default MaasStore getPolicies() {
        return getLicense();
    }

    default MaasStore getPolicyState() {
        return getLicense();
    }

    /** How the device is enrolled (MDM or not); see EnrollmentHelper.getDeviceMode. */
    default DeviceMode getDeviceMode() {
        return EnrollmentHelper.getDeviceMode();
    }

    /** Policy information is reported once the persona policy is applied. */
    default MaasStore getProfileData() {
        return getLicense();
    }

    default MaasStore getPersona() {
        return getLicense();
    }

    default MaasStore getFeatureSettings() {
        return getLicense();
    }

    /** setEnabled(false) marks the applied policy as gone (see reload). */
    default MaasStore getComplianceStore() {
        return getLicense();
    }

    /** Loads the stored persona policy again (see refresh). */
    default void reload() {
        refresh();
    }

    /** The device is compliant and the agent free: the state MaasStore.isBusy reports. */
    default PolicySwitch getTimeoutPolicy() {
        return () -> getLicense().isBusy();
    }

    /** Persona policy enforced: gateway passwords are then kept where caching is on. */
    default MaasStore getPolicyEngine() {
        return getLicense();
    }

    /** The persona policy's id, as authenticate stored it. */
    default String getPolicyId() {
        return getDeviceId();
    }

    /** The persona policy's name (a debug policy name turns the timebomb to minutes). */
    default String getIdentifier() {
        return getUserName();
    }

    /** The persona policy's last update time, as authenticate stored it. */
    default String getActivationTime() {
        return getToken();
    }

    /** The SSL inspection (proxy) setting of the other security section. */
    default PolicySwitch getSyncHandler() {
        return () -> getSyncSettings().isUseSslInspection();
    }

    /** Passcodes come from the AD credentials (useADPasscodeAuth of the auth settings). */
    default PolicySwitch getState() {
        return () -> getEncryptionSettings().isUseAdPasscodeAuth();
    }

    /** The app passcode settings (authSettings payload). */
    default AuthStore getPinPolicy() {
        return getEncryptionSettings();
    }

    default AuthStore getPasscodePolicy() {
        return getEncryptionSettings();
    }

    /** The device security section: rooted device, device types, Android versions, enforcement. */
    default WorkplaceAccountStore getCompatibilityRules() {
        return getDataProtection();
    }

    /** The time bomb of the device security section. */
    default WorkplaceAccountStore getTimebomb() {
        return getDataProtection();
    }

    default WorkplaceAccountStore getMdmContainer() {
        return getDataProtection();
    }

    /** The secure email (enterprise DLP) section under the names its callers use. */
    default SettingsExtension getEmailPolicy() {
        return getRestrictionSettings();
    }

    default SettingsExtension getEmailState() {
        return getRestrictionSettings();
    }

    default SettingsExtension getSecureEmailPolicy() {
        return getRestrictionSettings();
    }

    default SettingsExtension getSecureEmailSettings() {
        return getRestrictionSettings();
    }

    default SettingsExtension getUserInfo() {
        return getRestrictionSettings();
    }

    default SettingsExtension getAuthConfig() {
        return getRestrictionSettings();
    }

    default SettingsExtension getAppSettings() {
        return getRestrictionSettings();
    }

    default SettingsExtension getActiveProfile() {
        return getRestrictionSettings();
    }

    default SettingsExtension getIdCertSettings() {
        return getRestrictionSettings();
    }

    default SettingsExtension getCommonSettings() {
        return getRestrictionSettings();
    }

    /** Its S/MIME trusted certificates are downloaded (getDownloadPath). */
    default SettingsExtension getFeatureService() {
        return getRestrictionSettings();
    }

    /** The enterprise DLP row of the policy screens and its key. */
    default SettingsExtension getEnterpriseProfile() {
        return getRestrictionSettings();
    }

    default SettingsExtension getWorkplacePolicy() {
        return getRestrictionSettings();
    }

    default String getEnterpriseKey() {
        return SettingsExtension.POLICY_NAME;
    }

    default String getWorkplacePolicyName() {
        return SettingsExtension.POLICY_NAME;
    }

    /** Secure email is entitled (the enterprise DLP row is listed). */
    default SecureEmailFeature getDlpSettings() {
        return getSecureEmailFeature();
    }

    /** The user has signed in to the container: its session is valid. */
    interface UserProfile {
        boolean isUserAuthenticated();
    }

    default UserProfile getUserProfile() {
        return ContainerAuthManager::isSessionValid;
    }

    /** The account's entitlements under the names their callers use. */
    default AccountPolicy getKnoxInfo() {
        return getAccountInfo();
    }

    default AccountPolicy getSecurityConfig() {
        return getAccountInfo();
    }

    default AccountPolicy getTalratiaSettings() {
        return getAccountInfo();
    }

    default AccountPolicy getChatSettings() {
        return getAccountInfo();
    }

    default AccountPolicy getPolicySettings() {
        return getAccountInfo();
    }

    /** Read as the risk engine's anti-malware entitlement. */
    interface TalratiaConfig {
        boolean isEnabled();
    }

    default TalratiaConfig getTalratiaConfig() {
        return () -> getAccountInfo().isTalratiaAntiMalwareEnabled();
    }

    /** The app configurations of the persona policy ("apps" payload). */
    default CertificateStore getAppConfigPolicy() {
        return getContainerSettings();
    }

    default CertificateStore getAppConfigProvider() {
        return getContainerSettings();
    }

    /** The workplace apps security section: its pinned certificates and validation switch. */
    default ReportStore getCertificatePolicy() {
        return getCertificateSettings();
    }

    default ReportStore getPinnedCertPolicy() {
        return getCertificateSettings();
    }

    default PolicySwitch getCertPinningPolicy() {
        return () -> getCertificateSettings().isCertPinningEnabled();
    }

    default PolicySwitch getWorkplaceAppsPolicy() {
        return () -> getCertificateSettings().isCertPinningEnabled();
    }

    /** The other security section: diagnostics logs, server validation, SSL inspection. */
    default DeviceStore getDeviceStore() {
        return getSyncSettings();
    }

    default DeviceStore getLoggingConfig() {
        return getSyncSettings();
    }

    default DeviceStore getLogSettings() {
        return getSyncSettings();
    }

    /** Validation of the management server's certificate; downloads follow the same switch. */
    interface PinningPolicy {
        boolean isEnabled();

        default boolean isUpdateRequired() {
            return isEnabled();
        }

        default boolean isPinningEnabled() {
            return isEnabled();
        }
    }

    default PinningPolicy getMaasPolicy() {
        return () -> getSyncSettings().isValidateMaasCertificate();
    }

    /** Validation of the gateway's certificate (corporate network section). */
    default PinningPolicy getGatewayPolicy() {
        return () -> getUserSettings().isValidateGatewayCertificate();
    }

    /** The corporate network section: gateway certificates, servers, SSO. */
    default CorporatePolicyStore getCorporatePolicyStore() {
        return getUserSettings();
    }

    default CorporatePolicyStore getGatewaySettings() {
        return getUserSettings();
    }

    default CorporatePolicyStore getIdentityCertPolicy() {
        return getUserSettings();
    }

    default PolicyEntries getCorporateGateways() {
        return () -> getUserSettings().getCorporateServers();
    }

    /** The regional gateways of the browser gateway section. */
    default PolicyEntries getRegionalGateways() {
        return () -> {
            java.util.Map<String, String> gateways = getSecuritySettings().getRegionalGateways();
            return gateways != null ? new java.util.ArrayList<String>(gateways.values())
                    : new java.util.ArrayList<String>();
        };
    }

    interface SsoSettings {
        boolean isDisabled();
    }

    default SsoSettings getSsoSettings() {
        return () -> !getUserSettings().isSsoEnabled();
    }

    /** The workplace account settings of the sections that sign in with it. */
    interface WorkplaceAccessSettings {
        boolean isWorkplaceAccessAllowed();
    }

    interface WorkplaceComplianceSettings {
        boolean isWorkplaceComplianceEnabled();
    }

    interface ValiditySettings {
        boolean isValid();
    }

    /** SSO with the workplace account on the corporate network. */
    default WorkplaceAccessSettings getAccessSettings() {
        return () -> getUserSettings().isSsoEnabled();
    }

    /** SSO with the workplace account for secure email (ssoEnabledWithWorkplaceAccount). */
    default WorkplaceComplianceSettings getComplianceSettings() {
        return () -> getRestrictionSettings().isSsoEnabledWithWorkplaceAccount();
    }

    /** Secure chat signs in with the workplace account. */
    default ValiditySettings getValiditySettings() {
        return () -> getDeviceSettings().isAuthenticateUsingWorkplaceAccount();
    }

    /** The app timers section's data collection frequency, in seconds (-1 when not set). */
    interface TimerOverride {
        int getValue();
    }

    /** The app timers section: its frequencies override the MDM ones once the policy is applied. */
    interface FrequencyConfig {
        boolean isOverridden();
    }

    default FrequencyConfig getFrequencyConfig() {
        return getLicense()::isEnabled;
    }

    default CorporateCredentialStore getFrequencyOverrides() {
        return getBrowserSettings();
    }

    default TimerOverride getOverride() {
        return () -> getBrowserSettings().getMinValue();
    }

    /** Screen recording follows the data protection section's screenshot setting. */
    default CopyPasteChecker getAccountService() {
        return getCopyPasteChecker();
    }

    default EnrollmentInfo getEnrollmentInfo() {
        return getDeviceInfo();
    }

    /** Resets every section of the persona policy (see clearSession). */
    default void clearCache() {
        clearSession();
    }

    /** The timebomb's alarms (app launch and passcode unlock). */
    interface TimebombAlarms {
        void cancelAll();
    }

    default TimebombAlarms getAlarmScheduler() {
        return () -> ((TimebombScheduler) getAlarmPolicy()).cancelPendingIntents(
                com.zalrenex.maas360.android.control.ControlApplication.getInstance());
    }


    /** The PII (privacy) restrictions of the policy in force. */
    default PiiPolicy getPrivacyPolicy() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getDeviceRegistry().getPiiRestrictions();
    }
}
