package unnamed;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * Host name verifiers of the agent's HTTP clients: the one HttpClient uses by default.
 */
public final class ClientDefaults {

    public static final X509HostnameVerifier DEFAULT = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

    /**
     * For clients that present a client certificate.
     */
    public static final X509HostnameVerifier DEFAULT_CLIENT_SETTINGS = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

    private ClientDefaults() {
    }
}
