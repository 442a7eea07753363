package unnamed;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Builds the pooled HTTP clients that web-service calls go through.
 */
public final class HttpClientFactory {

    private HttpClientFactory() {
    }

    /**
     * A client with the default pool and timeouts that follows redirects only when asked to, and
     * sends the given user agent (the client's default one when null).
     */
    public static PoolingHttpClient createClient(boolean followRedirects, String userAgent) {
        PoolingHttpClient client = new PoolingHttpClient();
        HttpClientParams.setRedirecting(client.getParams(), followRedirects);
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        }
        return client;
    }
}
