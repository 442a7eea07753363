/*
 * Read-only view of the entitlements. Each boolean getter answers for one service on its own, and
 * the two strings return the usage policy and its key as stored, with no decoding here.
 */
package unnamed;

/**
 * The service entitlements read from the payload: which services the customer may use, and the
 * usage policy with its key.
 */
public interface EntitlementState extends PolicyBase {
    boolean isAppManagementEnabled();

    boolean isBrowserEnabled();

    boolean isDocsEnabled();

    boolean isCorporateDocsEnabled();

    boolean isDocsSharepointEnabled();

    boolean isDocsPublicCloudEnabled();

    boolean isDocsContentIbmconnEnabled();

    boolean isDocsContentCmisEnabled();

    boolean isDocsUserSyncEnabled();

    boolean isSecureViewerEnabled();

    boolean isSecureEditorEnabled();

    boolean isSecureEmailEnabled();

    boolean isSecureChatEnabled();

    boolean isLocationTrackingEnabled();

    /**
     * The general gateway flag and the per-source gateway flags below are separate getters;
     * nothing in this interface makes one depend on another, so callers check each.
     */
    boolean isMaaS360GatewayEnabled();

    boolean isMaaS360GatewayForIntranetAccessEnabled();

    boolean isMaaS360GatewayForAppSdkEnabled();

    boolean isMaaS360GatewayForWfsEnabled();

    boolean isMaaS360GatewayForIspEnabled();

    boolean isMaaS360GatewayForCmisEnabled();

    boolean isMaaS360GatewayForIbmConnEnabled();

    boolean isWorkplaceSdkEnabled();

    String getUsagePolicy();

    String getUsagePolicyEncKey();
}
