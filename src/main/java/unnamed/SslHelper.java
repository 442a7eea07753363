package unnamed;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.ssl.SSLInitializationException;
import org.apache.http.ssl.TrustStrategy;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Utility class for creating connection managers and {@link SSLContext} for performing SSL/TLS communication.
 *
 */
public class SslHelper {

    /**
     * Tag passed to Logger3 for every message from this class.
     */
    private static final String logTag = SslHelper.class.getSimpleName();

    /**
     * Creates the {@link SSLContext} with the given key store and certificate validator.
     *
     * @param trustStore the key store holding the client keys.
     * @param keyStorePassword the key store password.
     * @param certificateValidator the certificate validator
     * @return the {@link SSLContext}
     */
    public static SSLContext createSslContext(KeyStore trustStore, String keyStorePassword,
                                              TrustStrategy certificateValidator) {

        // Strict pinning is off, so only hosts with registered pins are pinned and the rest go
        // through the usual trust checks.
        return createSslContextChecked(trustStore, keyStorePassword, certificateValidator, false);
    }
    /**
     * Same as createSslContext, but the caller chooses whether every connection must match a pin.
     */
    public static SSLContext createSslContextChecked(KeyStore trustStore, String keyStorePassword,
            TrustStrategy certificateValidator, boolean strictPinning) {

        // With a null pinning key store, the fallback trust checks use the platform's default
        // trust anchors.
        return createSslContextWithPins(trustStore, keyStorePassword, null, certificateValidator, strictPinning);
    }

    /**
     * The only trust manager is a PinningTrustManager, wrapped by the validator when one is given.
     * trustStore supplies the client keys, not the trust anchors.
     */
    public static SSLContext createSslContextWithPins(KeyStore trustStore, String keyStorePassword,
            KeyStore pinningTrustStore, TrustStrategy certificateValidator, boolean strictPinning)
    {
        try {
            TrustManager pinningTrustMgr = new PinningTrustManager(pinningTrustStore, strictPinning);
            // The array has exactly one element, so wrapping replaces at most that one entry.
            TrustManager[] trustManagers = wrapTrustManagers(new TrustManager[] { pinningTrustMgr }, certificateValidator);

            SSLContext context = SSLContext.getInstance("TLS");
            // A null secure random lets the provider pick its default source.
            context.init(createKeyManagers(trustStore, keyStorePassword), trustManagers, null);

            return context;
        }
        catch (Exception e) {
            // Every failure, including checked key store errors, is rethrown as SSLInitializationException with the cause
            // kept, so this method declares no checked exceptions.
            throw new SSLInitializationException("Failure initializing default SSL context", e);
        }
    }

    private static KeyManager[] createKeyManagers(KeyStore trustStore, String keyStorePassword) throws
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        char[] keyStorePass = null;
        // A null password stays null rather than becoming an empty char array.
        if (keyStorePassword != null) {
            keyStorePass = keyStorePassword.toCharArray();
        }

        keyManagerFactory.init(trustStore, keyStorePass);

        return keyManagerFactory.getKeyManagers();
    }

    /**
     * Creates and returns the default SSL context.
     *
     * @return the default SSL context
     */
    public static SSLContext createDefaultSslContext() {

        // No client keys, no password and no validator, so the pinning trust manager is used
        // unwrapped.
        return createSslContext(null, null, null);
    }

    /**
     * Wraps trust managers with the given certificate validator.
     */
    public static TrustManager[] wrapTrustManagers(TrustManager[] trustManagers,
                                                   TrustStrategy certificateValidator) {

        // The array is returned unchanged when either argument is null; otherwise the same array
        // is changed in place and returned.
        if (trustManagers == null || certificateValidator == null) {
            return trustManagers;
        }

        for (int i = 0; i < trustManagers.length; i++) {
            TrustManager trustManager = trustManagers[i];
            // Only X509 trust managers can be wrapped; other entries are left as they are.
            if (trustManager instanceof X509TrustManager) {
                trustManagers[i] = new ValidatingTrustManager((X509TrustManager) trustManager, certificateValidator);
            }
        }

        return trustManagers;
    }

    /**
     * Creates a connection manager with the 'http' (port 80) and 'https' (port 443) schemes registered.
     *
     * @param connectionTimeout the connection time value, in units of {@code timeUnit}.
     * @param timeUnit the unit of {@code connectionTimeout}.
     * @param maxConnectionsPerHost the maximum connections per host.
     * @param hostVerifier the host name verifier for the 'https' scheme.
     * @param certificateValidator the certificate validator.
     *
     * @return the connection manager.
     */
    public static ClientConnectionManager createHttpClient(long connectionTimeout, TimeUnit timeUnit, int maxConnectionsPerHost,
                                          X509HostnameVerifier hostVerifier, TrustStrategy certificateValidator) {

        // No client key store, so no client certificate is offered during the handshake.
        KeyStore keyStore = null;
        String keyStorePassword = null;

        return createHttpClientWithStore(connectionTimeout, timeUnit, maxConnectionsPerHost, hostVerifier,
                certificateValidator, keyStore, keyStorePassword);
    }

    public static ClientConnectionManager createHttpClientWithStore(long connectionTimeout, TimeUnit timeUnit, int maxConnectionsPerHost,
                                                   X509HostnameVerifier hostVerifier, TrustStrategy certificateValidator,
                                                   KeyStore keyStore, String keyStorePassword) {

        // http is registered on port 80 with PlainSocketFactory.getSocketFactory(); https is registered on port 443 with an SSLSocketFactory
        // built on the SSL context.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", 443,
                createConnectionManager(hostVerifier, certificateValidator, keyStore, keyStorePassword)));
        // The timeout is read in timeUnit, and the per-host limit is applied after the pool is
        // built.
        ThreadSafeClientConnManager connPool = new ThreadSafeClientConnManager(registry, connectionTimeout, timeUnit);
        connPool.setDefaultMaxPerRoute(maxConnectionsPerHost);

        return connPool;
    }

    /**
     * Creates a connection manager with default configuration. It uses
     * {@link #createHttpClient(long, TimeUnit, int, X509HostnameVerifier, TrustStrategy)} internally with following default configurations.
     *
     * <ul>
     *     <li>Registers 'http' scheme with default port 80</li>
     *     <li>Registers 'https' scheme with default port 443</li>
     *     <li>Creates default {@link SSLContext} with the given certificate validator</li>
     *     <li>Connection timeout is set to 300 seconds</li>
     *     <li>Maximum connections per host is set to 5</li>
     * </ul>
     *
     * @param trustManager certificate validator
     * @return the connection manager
     */
    public static ClientConnectionManager createDefaultHttpClient(X509HostnameVerifier hostVerifier
            , TrustStrategy trustManager) {

        // 300 * 1000 = 300000 ms, which is 300 seconds. The int product fits easily before it
        // widens to long.
        long connectionTimeout = 300 * 1000; // 300 seconds
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        int maxConnectionsPerHost = 5;
        return createHttpClient(connectionTimeout, timeUnit, maxConnectionsPerHost, hostVerifier, trustManager);
    }

    /**
     * Creates the connection manager with the given {@link KeyStore} and certificate validator, using the same
     * defaults as {@link #createDefaultHttpClient(X509HostnameVerifier, TrustStrategy)}.
     *
     * @return the configured connection manager
     */
    public static ClientConnectionManager createHttpClientForStore(X509HostnameVerifier hostVerifier,
                                                  TrustStrategy trustManager, KeyStore keyStore,
                                                  String keyStorePassword) {

        // These are the same defaults as createDefaultHttpClient, so keep the two in step.
        long connectionTimeout = 300 * 1000; // 300 seconds
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        int maxConnectionsPerHost = 5;

        return createHttpClientWithStore(
                connectionTimeout,
                timeUnit,
                maxConnectionsPerHost,
                hostVerifier,
                trustManager,
                keyStore,
                keyStorePassword);
    }

    /**
     * trustStore holds the client keys for the SSL context, not the trust anchors.
     */
    public static SSLSocketFactory createConnectionManager(X509HostnameVerifier hostVerifier,
                                                         TrustStrategy certificateValidator,
                                                         KeyStore trustStore, String keyStorePassword) {

        SSLContext context = createSslContext(trustStore, keyStorePassword, certificateValidator);

        return new SSLSocketFactory(context, hostVerifier);
    }

    public static HttpParams createHttpParams(String userAgent) {

        // default timeouts of 300 seconds for connecting and for the socket
        HttpParams httpParams = new BasicHttpParams();
        // Both values are in milliseconds: 300 * 1000 = 300000, or 300 seconds.
        httpParams.setIntParameter("http.connection.timeout", 300 * 1000);
        httpParams.setIntParameter("http.socket.timeout", 300 * 1000);

        // A null user agent leaves that parameter unset.
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(httpParams, userAgent);
        }

        return httpParams;
    }

    /**
     * Entries that fail to decode are dropped, so the result may be shorter than the input; the
     * rest keep their order.
     */
    public static List<X509Certificate> parseCertificates(List<String> certificatesData) {
        List<X509Certificate> certificates = new ArrayList<X509Certificate>();
        for(String data : certificatesData) {
            X509Certificate certificate = decodeCertificate(data);
            if ( certificate != null ) {
                certificates.add(certificate);
            }
        }
        return certificates;
    }

    /**
     * Returns null and logs when the bytes are not a valid X.509 certificate. Malformed Base64
     * makes Base64.decode throw IllegalArgumentException, which is not caught here.
     */
    public static X509Certificate decodeCertificate(String encodedData) {
        X509Certificate certificate = null;
        try {
            //Since the data is Base64 encoded , first decode it and then use it to create a certificate as an instance
            //of ByteArrayInputStream class
            byte[] decodedBytes = Base64.decode(encodedData, Base64.DEFAULT);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodedBytes);
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            certificate = (X509Certificate) certFactory
                    .generateCertificate(byteArrayInputStream);
        } catch (CertificateException e) {
            Logger3.error(logTag, e, "Error in converting encoded data to X509Certificate object");
        }
        return certificate;
    }


    /**
     * SSL enabled wrapper for url connection library.
     *
     * @param url the URL to open connection on.
     * @param proxy the proxy to use. null if there is no proxy.
     * @return the URL connection object.
     * @throws IOException IOException thrown when there is an error doing opening connection.
     */
    public static URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        URLConnection urlConnection;

        if (proxy != null) {
            urlConnection = url.openConnection(proxy);
        } else {
            urlConnection = url.openConnection();
        }

        // Only HTTPS connections get the SSL socket factory; other connections are returned as
        // opened.
        if (urlConnection instanceof HttpsURLConnection) {
            // Any host left from an earlier connection is cleared before the new one is recorded.
            RemoteHostHolder.clearRemoteHost();

            HttpsURLConnection httpCon = (HttpsURLConnection) urlConnection;
            // A new context is built for each connection, with non-strict pinning and no
            // validator.
            httpCon.setSSLSocketFactory(SslHelper.createDefaultSslContext().getSocketFactory());

            // PinningTrustManager.checkServerTrusted reads this host to choose its pins and clears
            // it when it finishes.
            RemoteHostHolder.setRemoteHost(url);
        }

        return urlConnection;
    }

}
