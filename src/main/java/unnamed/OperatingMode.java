package unnamed;

/**
 * Modes the VPN engine can be in at once (for example FIPS mode, or a trusted network).
 */
public enum OperatingMode {
    FIPS,
    TRUSTED_NETWORK,
    CAPTIVE_PORTAL,
    ALWAYS_ON,
    MDM_MANAGED
}
