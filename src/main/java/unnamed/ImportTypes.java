package unnamed;

/**
 * What can be imported into the VPN engine: a PKCS#12 client certificate, or localization data.
 * The names are those used in import URIs.
 */
public enum ImportTypes {
    pkcs12,
    l10n
}
