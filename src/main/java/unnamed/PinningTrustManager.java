package unnamed;

import android.text.TextUtils;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Default trust manager for certificate pinning.
 * <p/>
 * This trust manager contains the default certificate matching logic for checking
 * server certificates against the pinned certificates for the server.
 */
public class PinningTrustManager implements X509TrustManager {

    private static final String logTag = PinningTrustManager.class.getSimpleName();

    /** The key store to use for trust. */
    private final KeyStore keyStore;

    /**
     * When true, every connection is pinned and any pinned certificate matches, whatever the host.
     */
    private final boolean usePinsOnly;

    /**
     * With a null key store, the fallback checks use the platform's default trust anchors.
     */
    public PinningTrustManager(KeyStore sslProxyKeystore, boolean strictMode) {
        this.keyStore = sslProxyKeystore;
        this.usePinsOnly = strictMode;
    }

    /**
     * Given the server certificate for the connection, compares the request host information and checks if the server
     * certificate is the same as pinned certificate for that host, all the checks are done only when pinning is enabled.
     * When pinning is enabled for that host and the certificate is not same as pinned certificate, then a
     * {@link CertificateException} is thrown.
     * <p/>
     * If pinning is not enabled or not configured for that host, it will continue with {@link javax.net.ssl.X509TrustManager}
     *
     * @param chain the server certificate for the connection
     * @param authType Authentication type
     * @throws java.security.cert.CertificateException when the server certificate is not trusted.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {

            // May be null or empty. It is lower-cased only when present, so pins are looked up by
            // lower-case host.
            String host = RemoteHostHolder.getRemoteHost();

            if (!TextUtils.isEmpty(host)) {
                host = host.toLowerCase(Locale.ROOT);
                Logger3.debug(logTag, "CP : Checking server certificate for request host: ", host);
            }

            // Assertions may be disabled, so the explicit checks below still run.
            assert chain != null;
            if (chain == null) {
                Logger3.error(logTag, "CP : X509Certificate array is null");
                throw new IllegalArgumentException("X509Certificate array is null");
            }

            assert chain.length > 0;
            if (chain.length <= 0) {
                Logger3.error(logTag, "CP : X509Certificate is empty");
                throw new IllegalArgumentException("X509Certificate is empty");
            }

            //Get Certificate pinning helper
            CertPinningHelper certPinningHelper = CertPinningHelper.getInstance();
            // In strict mode every connection is pinned, even one with no recorded host.
            boolean checkWithPinning = usePinsOnly || certPinningHelper.hasCertsForHost(host);

            // If pinning enabled
            if (checkWithPinning) {
                // Check against the pinned certificates
                boolean pinMatch;

                // A match is either the leaf certificate being pinned or the last certificate of
                // the chain being an SSL proxy certificate that the rest of the chain is signed up to.
                if (usePinsOnly) {
                    pinMatch = certPinningHelper.getAllCerts().contains(chain[0])
                            || chainEndsInPin(chain, certPinningHelper);
                } else {
                    pinMatch = certPinningHelper.getCertsForHost(host).contains(chain[0])
                            || chainEndsInPin(chain, certPinningHelper);
                }

                if (!pinMatch) {
                    Logger3.error(logTag, "CP : X509Certificate is not matching with pinned certificate");
                    // Callbacks hear about the host before the handshake is rejected.
                    certPinningHelper.notifyCallbacks(host);
                    throw new CertificateException("X509Certificate is not matching with pinned certificate");
                }

                Logger3.debug(logTag, "CP : X509Certificate matching with pinned certificate");
            } else {
                // No pinning for this host: fall back to the usual trust manager checks
                try {
                    // A new factory is built on every call.
                    TrustManagerFactory factory = createTrustManagerFactory();
                    TrustManager[] trustManagers = factory.getTrustManagers();

                    // Every trust manager from the factory must accept the chain, and the first
                    // rejection ends the check.
                    for (TrustManager trustManager : trustManagers) {
                        ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                    }

                    Logger3.debug(logTag, "CP : X509Certificate matching with usual SSL/TLS checks");
                } catch (CertificateException e) {
                    Logger3.error(logTag, "CP : X509Certificate is not matching with with usual SSL/TLS checks");
                    throw e;
                }
            }
        } finally {
            // Clear request host
            RemoteHostHolder.clearRemoteHost();
        }
    }

    /**
     * Checks that the last certificate of the chain is pinned and that each certificate is signed by
     * the next one; callers have already checked that the chain is non-empty.
     */
    private boolean chainEndsInPin(X509Certificate[] certificates, CertPinningHelper certPinningHelper) {
        if (!certPinningHelper.getSslProxyCerts().contains(certificates[certificates.length - 1])) {
            return false;
        }
        try {
            for (int i = 0; i < certificates.length - 1; i++) {
                certificates[i].verify(certificates[i + 1].getPublicKey());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates a trust manager factory initialized with the configured key store.
     *
     * @return the trust manager factory.
     * @throws java.security.cert.CertificateException when the factory cannot be initialized.
     */
    private TrustManagerFactory createTrustManagerFactory() throws CertificateException {

        // Any failure, including a bad key store, becomes a CertificateException, which rejects
        // the handshake.
        try {
            //Get default factory algorithm used by JVM
            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);
            factory.init(keyStore);
            return factory;
        } catch (Exception e) {
            Logger3.error(logTag, e, "CP : Error initializing Trust Manager factory.");
            throw new CertificateException(e);
        }
    }

    /**
     * Check the client authentication.
     *
     * @param chain the client certificate chain
     * @param authType Authentication type
     * @throws CertificateException throws CertificateException when encountered any problem.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            // Client checks ignore pinning and use only the key store's trust anchors.
            TrustManagerFactory factory = createTrustManagerFactory();
            TrustManager[] trustManagers = factory.getTrustManagers();
            for (TrustManager trustManager : trustManagers) {
                ((X509TrustManager) trustManager).checkClientTrusted(chain, authType);
            }
        } catch (CertificateException e) {
            Logger3.error(logTag, "CP : checkClientTrusted failed");
            throw e;
        }
    }

    /**
     * Returns the accepted issuer certificates.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
