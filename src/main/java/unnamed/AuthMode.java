package unnamed;

/**
 * How a connection picks its client certificate: by itself, the one the user chose, or none.
 * Parcels carry the ordinal.
 */
public enum AuthMode {
    Automatic,
    Manual,
    Disabled
}
