package unnamed;

/**
 * Optional features of the VPN engine that a profile can turn on.
 */
public enum ApiFeature {
    TrustedNetworkDetection,
    AlwaysOn,
    CaptivePortalRemediation
}
