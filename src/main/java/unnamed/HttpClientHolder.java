package unnamed;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The agent's shared HTTP clients, each created on first use and shut down by its release method:
 * the shared client, which checks the server's host name as HttpClient does by default, and a
 * client without that check for requests to servers that the agent reaches by an address their
 * certificate need not name.
 */
public final class HttpClientHolder {

    private static PoolingHttpClient sharedClient;
    private static PoolingHttpClient hostCheckDisabledClient;

    private HttpClientHolder() {
    }

    public static synchronized PoolingHttpClient getSharedClient() {
        if (sharedClient == null) {
            sharedClient = new PoolingHttpClient();
        }
        return sharedClient;
    }

    /** The shared client. */
    public static PoolingHttpClient getClient() {
        return getSharedClient();
    }

    public static synchronized PoolingHttpClient getHostCheckDisabledClient() {
        if (hostCheckDisabledClient == null) {
            hostCheckDisabledClient = new PoolingHttpClient(
                    SslHelper.createConnectionManager(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER, null, null, null),
                    SslHelper.createHttpParams((String) null));
        }
        return hostCheckDisabledClient;
    }

    public static synchronized void releaseSharedClient() {
        if (sharedClient != null) {
            sharedClient.getConnectionManager().shutdown();
            sharedClient = null;
        }
    }

    public static synchronized void releaseHostCheckDisabledClient() {
        if (hostCheckDisabledClient != null) {
            hostCheckDisabledClient.getConnectionManager().shutdown();
            hostCheckDisabledClient = null;
        }
    }
}
