package unnamed;

/**
 * State of the VPN tunnel as the engine reports it. Parcels carry the ordinal.
 */
public enum VpnState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    RECONNECTING,
    PAUSING,
    OPENPAUSED
}
