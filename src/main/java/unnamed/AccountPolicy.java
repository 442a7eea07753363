package unnamed;

import java.util.List;

/**
 * The customer's entitlements: which services and features the account may use. Each getter
 * reports false until the entitlements are refreshed.
 */
public interface AccountPolicy extends EntitlementState, AppCatalogSettings {
    boolean isAppManagementEnabled();
    boolean isBrowserEnabled();
    boolean isDocsEnabled();
    boolean isCorporateDocsEnabled();
    boolean isDocsSharepointEnabled();
    boolean isDocsUserSyncEnabled();
    boolean isSecureViewerEnabled();
    boolean isSecureEditorEnabled();
    boolean isDocsPublicCloudEnabled();
    boolean isDocsContentIbmconnEnabled();
    boolean isDocsContentCmisEnabled();
    boolean isWindowsFileShareEnabled();
    boolean isSecureEmailEnabled();
    boolean hasSecureEmailCertificate();
    boolean isElmEnabled();
    boolean isKnoxEnabled();
    boolean isTalratiaEnabled();
    boolean isTalratiaAntiMalwareEnabled();
    boolean isPiiEnabled();
    boolean isWorkplaceSdkEnabled();
    boolean isMaaS360GatewayEnabled();
    boolean isMaaS360GatewayForIntranetAccessEnabled();
    boolean isMaaS360GatewayForAppSdkEnabled();
    boolean isMaaS360GatewayForWfsEnabled();
    boolean isMaaS360GatewayForIspEnabled();
    boolean isMaaS360GatewayForCmisEnabled();
    boolean isMaaS360GatewayForIbmConnEnabled();
    boolean isAnyGatewayEnabled();
    boolean isMdmWorkplaceEnabled();
    boolean isLenovoAdvancedManagementEnabled();
    boolean isCustomAttributesEnabled();
    boolean isSecureChatEnabled();
    boolean isNewAppCatalogBetaEnabled();
    boolean isNewAppCatalogEnabled();
    boolean isRedirectSamsungToCoreEnabled();
    boolean isMigrateSamsungToStandardEnabled();
    void refreshEntitlements();

    /** The acceptable usage policy the customer set, empty when there is none. */
    String getUsagePolicy();
    boolean isCoreServiceEnabled();
    boolean isAnalyticsEnabled();
    List<String> getEnabledNamespaces();

    default boolean isViewerEnabled() {
        return isSecureViewerEnabled();
    }

    default boolean isEditorEnabled() {
        return isSecureEditorEnabled();
    }

    /** PIM (email, calendar, contacts) comes with the secure email entitlement. */
    default boolean isPimEnabled() {
        return isSecureEmailEnabled();
    }

    default boolean isChatEnabled() {
        return isSecureChatEnabled();
    }

    default boolean hasCredentials() {
        return hasSecureEmailCertificate();
    }

    /** The catalog can be refreshed where the catalog itself is on (app management). */
    default boolean supportsCatalogRefresh() {
        return isEnabled();
    }

    /** The app catalog is on for the account (see isEnabled). */
    default boolean isAccountEnabled() {
        return isEnabled();
    }

    /** The account gets the new app catalog (see isNewCatalogEnabled). */
    default boolean isNewCatalogShown() {
        return isNewCatalogEnabled();
    }

    // Entitlements under the names their callers use.

    default boolean isSecureBrowserEnabled() {
        return isBrowserEnabled();
    }

    default boolean isSecureBrowserEnforced() {
        return isBrowserEnabled();
    }

    default boolean isSecureViewerEnforced() {
        return isSecureViewerEnabled();
    }

    default boolean isEmailEnabled() {
        return isSecureEmailEnabled();
    }

    /** Apps may integrate through the workplace SDK. */
    default boolean isWorkplaceEnabled() {
        return isWorkplaceSdkEnabled();
    }

    /** Any gateway entitlement is on (the gateways screen is listed). */
    default boolean isGatewayConfigured() {
        return isAnyGatewayEnabled();
    }

    /** The device is enrolled in MDM mode. */
    default boolean isDeviceMode() {
        return EnrollmentHelper.isMdmMode();
    }

    /** Gateway credentials may be cached (see isCachingAllowed). */
    default boolean isCacheEnabled() {
        return isCachingAllowed();
    }

    /** Gateway credentials stay for offline use (see isOfflineAccessAllowed). */
    default boolean isCacheAlwaysEnabled() {
        return isOfflineAccessAllowed();
    }

    /** The risk engine's detection runs with its entitlement. */
    default boolean isDetectionEnabled() {
        return isTalratiaEnabled();
    }

    default boolean isMalwareCheckEnabled() {
        return isTalratiaAntiMalwareEnabled();
    }

    /** Lenovo kiosk comes with the Lenovo advanced management entitlement. */
    default boolean isLenovoKioskEnabled() {
        return isLenovoAdvancedManagementEnabled();
    }

    /** Gateway requests carry the persona policy id when the gateway is entitled. */
    default boolean isPolicyIdEnabled() {
        return isMaaS360GatewayEnabled();
    }

    /** The acceptable usage policy (see getUsagePolicy). */
    default String getPolicyUrl() {
        return getUsagePolicy();
    }

    /** The namespaces of the enabled entitlements. */
    default List<String> getEntitlements() {
        return getEnabledNamespaces();
    }

    /** The acceptable usage policy the user signs against (see getUsagePolicy). */
    default String getAccountName() {
        return getUsagePolicy();
    }

    /** The user and device have completed enrollment. */
    default boolean isEnrolled() {
        return ContainerContext.getInstance().getEnrollmentStatus().isEnrolled();
    }

    /** The persona policy, whose sections these entitlements belong to, has been applied. */
    default boolean isValid() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
                .getPolicy().isEnabled();
    }

    /** An enterprise account runs the new app catalog (see isNewCatalogEnabled). */
    default boolean isEnterprise() {
        return isNewCatalogEnabled();
    }

    default boolean isRedirectToCoreApp() {
        return isRedirectSamsungToCoreEnabled();
    }

    default boolean isELMEnabled() {
        return isElmEnabled();
    }

    /** The Samsung app is to be migrated to the standard one. */
    default boolean isMigrationApplicable() {
        return isMigrateSamsungToStandardEnabled();
    }

    // What the SDK service (MaaS360IpcService) hands to the workplace apps.

    /** SDK apps get the app SDK gateway's settings when that gateway is entitled. */
    default boolean isUserInstalledAppsAllowed() {
        return isMaaS360GatewayForAppSdkEnabled();
    }

    /** The browser gets the browser gateway's settings when intranet access is entitled. */
    default boolean isBrowserAppRestrictionEnabled() {
        return isMaaS360GatewayForIntranetAccessEnabled();
    }

    /** The risk engine protects the workplace apps. */
    default boolean isAdvancedProtectionEnabled() {
        return isTalratiaEnabled();
    }

    /** Sign-on to the workplace apps uses the workplace account (corporate network section). */
    default boolean isSsoEnabled() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
                .getUserSettings().isSsoEnabled();
    }

    /** The apps share the container's passcode session: the passcode is enforced. */
    default boolean isSsoEnforced() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
                .getEncryptionSettings().isEnforced();
    }

    /** The shared session's idle timeout (see AuthPolicyView.getLockTimeout). */
    default long getSsoTimeout() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
                .getEncryptionSettings().getLockTimeout();
    }

    /** The shared session's offline grace period (see AuthPolicyView.getGracePeriod). */
    default long getSsoGracePeriod() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
                .getEncryptionSettings().getGracePeriod();
    }

    // What the Docs app may do with documents: the data protection section's rules and the docs
    // entitlements.

    /** The data protection section of the persona policy. */
    private static CopyPasteChecker docsRules() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
                .getCopyPasteChecker();
    }

    /** "disableExport" not set (the policy's shareAllowed). */
    default boolean getDocsShareSetting() {
        return !docsRules().isShareRestricted();
    }

    /** The secure editor entitlement ("docs.editor"). */
    default boolean getDocsEditSetting() {
        return isEditorEnabled();
    }

    /** "disableExport" not set. */
    default boolean getDocsExportSetting() {
        return !docsRules().isShareRestricted();
    }

    /** "disablePrint" not set. */
    default boolean getDocsPrintSetting() {
        return !docsRules().isPrintRestricted();
    }

    /** The policy names apps to open documents with ("openWithAndroidApps"). */
    default boolean getDocsOpenInSetting() {
        return !docsRules().getAllowedApps().isEmpty();
    }

    /** "disableDocsEmail" not set. */
    default boolean getDocsEmailSetting() {
        return docsRules().isDocsEmailAllowed();
    }

    /** The user sync entitlement ("docs.usersync"). */
    default boolean getDocsSyncSetting() {
        return isDocsUserSyncEnabled();
    }

    /** Files may be brought into the workplace: "disableImport" not set. */
    default boolean getDocsUploadSetting() {
        return !docsRules().isRestrictedForUnmanaged();
    }

    /** Documents may be saved out of the workplace: "disableExport" not set. */
    default boolean getDocsDownloadSetting() {
        return !docsRules().isShareRestricted();
    }

    /** "disableDocsOffline" not set. */
    default boolean getDocsOfflineSetting() {
        return docsRules().isDocsOfflineAllowed();
    }

    /** "restrictImportFromCamera" not set (DataProtectionPolicy keeps it as allowShare). */
    default boolean getDocsCameraSetting() {
        return !docsRules().isAllowShare();
    }
}
