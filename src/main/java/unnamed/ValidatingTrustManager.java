package unnamed;

import org.apache.http.ssl.TrustStrategy;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Wraps trust manager calls with configured {@link TrustStrategy}.
 *
 */
class ValidatingTrustManager implements X509TrustManager {

    /** The {@link X509TrustManager} delegate. */
    private final X509TrustManager delegate;

    /** The certificate validator. */
    private final TrustStrategy validator;

    /**
     * Constructor
     *
     * @param delegate the trust manager delegate
     * @param validator the certificate validator
     */
    ValidatingTrustManager(X509TrustManager delegate, TrustStrategy validator) {
        this.delegate = delegate;
        this.validator = validator;
    }


    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        // Client checks are not routed through the validator.
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        // When the validator accepts the chain, the delegate is skipped entirely. The delegate
        // runs only when the validator returns false.
        if (!validator.isTrusted(chain, authType)) {
            delegate.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {

        return delegate.getAcceptedIssuers();
    }
}
