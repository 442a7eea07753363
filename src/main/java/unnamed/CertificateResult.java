/*
 * Holds certificates from one source, either as a flat list or grouped by host name. The
 * constructor used decides which one is filled, and the other keeps its empty immutable default.
 */
package unnamed;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CertificateResult {

    private CertSourceType source;

    /**
     * Defaults to an immutable empty map, so with the list constructor getCertsByHost returns an
     * empty map rather than null; callers must not add to it.
     */
    private Map<String, List<X509Certificate>> certsByHost = Collections.emptyMap();

    List<X509Certificate> certificates = Collections.emptyList();

    public CertificateResult(CertSourceType source, List<X509Certificate> certificates) {
        this.source = source;
        this.certificates = certificates;
    }

    public CertificateResult(CertSourceType source, Map<String, List<X509Certificate>> certsByHost) {
        this.source = source;
        this.certsByHost = certsByHost;
    }

    public CertSourceType getSource() {
        return source;
    }

    public Map<String, List<X509Certificate>> getCertsByHost() {
        return certsByHost;
    }

    public List<X509Certificate> getCertificates() {
        return certificates;
    }

}
