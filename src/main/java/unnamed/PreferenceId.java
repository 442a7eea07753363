package unnamed;

/**
 * The user preferences of the VPN engine.
 */
public enum PreferenceId {
    CertificateStoreOverride,
    AutoConnectOnStart,
    MinimizeOnConnect,
    LocalLanAccess,
    AutoReconnect,
    AutoReconnectBehavior,
    AutoUpdate,
    BlockUntrustedServers
}
