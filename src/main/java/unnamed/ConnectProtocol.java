package unnamed;

/**
 * Tunnel protocol of a connection. Parcels carry the ordinal.
 */
public enum ConnectProtocol {
    Ssl,
    Ipsec
}
