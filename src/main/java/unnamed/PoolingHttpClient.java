package unnamed;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/**
 * HTTP client that records the remote host of each request for certificate pinning
 * and logs connection pool statistics when debug logging is enabled.
 */
public class PoolingHttpClient extends BaseHttpClient {

    private static final String TAG = PoolingHttpClient.class.getSimpleName();

    /**
     * Constructor accepting no params, instantiates various initialization of the class
     */
    public PoolingHttpClient() {
        super(SslHelper.createDefaultHttpClient(ClientDefaults.DEFAULT, null), SslHelper.createHttpParams((String) null));
    }

    /**
     * Constructor with timeout params
     *
     * @param parameters Http params
     */
    public PoolingHttpClient(final HttpParams parameters) {
        super(SslHelper.createDefaultHttpClient(ClientDefaults.DEFAULT, null), parameters);
    }

    /**
     * Constructor to explicitly set a pool.
     *
     * @param connectionPool Connection pooling mechanism for the client
     * @param config         config for the client, contains timeouts
     */
    public PoolingHttpClient(final SSLSocketFactory connectionPool, final HttpParams config) {
        super(connectionPool, config);
    }

    /**
     * Executes a request without a request context, recording its remote host for the duration of the call.
     *
     * @param request The HTTP request
     * @return The result of the HTTP request
     * @throws IOException The request or content received an exception.
     */
    public HttpResponse execute(final HttpUriRequest request) throws IOException {
        // Set before executing so pinning code on this thread can read the host. If the request or
        // its URL is null, the thread's earlier value stays for this call.
        RemoteHostHolder.setRemoteHostFromRequest(request);
        logPoolStats();
        try {
            return super.executeRequest(request);
        } finally {
            // Cleared even when the request throws, so a pooled thread does not carry this host
            // into its next request.
            RemoteHostHolder.clearRemoteHost();
        }
    }

    /**
     * Custom execute method to identify remote host.
     */
    public HttpResponse execute(final HttpUriRequest request, final HttpContext requestContext) throws IOException {
        // Same per-thread host handling as the single-argument execute.
        RemoteHostHolder.setRemoteHostFromRequest(request);
        logPoolStats();
        try {
            return super.executeRequest(request, requestContext);
        } finally {
            RemoteHostHolder.clearRemoteHost();
        }
    }

    private void logPoolStats() {
        // Does nothing unless debug logging is on and the connection manager is a
        // PoolingClientConnectionManager.
        if (Logger3.isDebugEnabled() && this.getConnectionManager() instanceof PoolingClientConnectionManager) {
            final PoolingClientConnectionManager connManager = (PoolingClientConnectionManager) getConnectionManager();
            Logger3.debug(TAG, "CP : Pooling stats ", connManager.getTotalStats().toString());
        }
    }
}
