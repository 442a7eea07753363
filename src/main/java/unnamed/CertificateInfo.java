package unnamed;

/**
 * A certificate as the native VPN API lists it.
 */
public class CertificateInfo extends BaseCertificate {
}
