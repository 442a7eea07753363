package unnamed;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/**
 * An HTTP client over a connection manager and a set of parameters, like DefaultHttpClient, which
 * does the work. Subclasses decide which requests they send through executeRequest.
 */
public class BaseHttpClient {

    private final DefaultHttpClient client;

    public BaseHttpClient(final ClientConnectionManager connectionManager, final HttpParams params) {
        client = new DefaultHttpClient(connectionManager, params);
    }

    /**
     * A client whose pooled connections use plain sockets for http on port 80 and the given SSL
     * socket factory for https on port 443.
     */
    public BaseHttpClient(final SSLSocketFactory sslSocketFactory, final HttpParams params) {
        this(createConnectionManager(sslSocketFactory), params);
    }

    private static ClientConnectionManager createConnectionManager(SSLSocketFactory sslSocketFactory) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", 443, sslSocketFactory));
        return new PoolingClientConnectionManager(registry);
    }

    public HttpParams getParams() {
        return client.getParams();
    }

    public HttpParams getConfig() {
        return client.getParams();
    }

    public HttpParams getConnectionConfig() {
        return client.getParams();
    }

    public ClientConnectionManager getConnectionManager() {
        return client.getConnectionManager();
    }

    protected HttpResponse executeRequest(final HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    protected HttpResponse executeRequest(final HttpUriRequest request, final HttpContext context)
            throws IOException {
        return client.execute(request, context);
    }
}
