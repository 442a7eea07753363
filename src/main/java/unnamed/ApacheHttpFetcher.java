/*
 * Wraps an Apache HttpClient GET behind the HttpConnection interface, with optional basic
 * credentials. setUrl must run first, since it builds the client and the HttpGet that setHeader,
 * setFollowRedirects and connect use. connect executes the request and keeps the response, which
 * the status, header and stream getters read, so they need connect to have succeeded. disconnect
 * shuts the client's connection manager down and drops the client and request, so a new setUrl is
 * needed before reuse.
 */
package unnamed;

import org.apache.http.HttpResponse;
import org.apache.http.Header;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/*
 * Apache http Fetcher implementation
 */

public class ApacheHttpFetcher implements HttpConnection {

    private String url;
    private PoolingHttpClient httpExecutor = null;
    private HttpGet requestParams = null;
    private HttpResponse response = null;

    /**
     * Package access; set by the two-argument constructor or by setUrl, and read by connect and
     * getCredentials.
     */
    String user = null;
    String password = null;

    public ApacheHttpFetcher() {
    }

    public ApacheHttpFetcher(String username, String password) {
        this.user = username;
        this.password = password;
    }

    @Override
    public void setUrl(String url, String[] credentials) {
        this.url = url;

        // Only a two-element array replaces the user and password; any other length keeps the
        // values from the constructor, which may be null.
        if (credentials.length == 2) {
            this.user = credentials[0];
            this.password = credentials[1];

        }

        httpExecutor = new PoolingHttpClient();
        requestParams = new HttpGet(url);
    }

    @Override
    public String[] getCredentials() {
        return new String[]{user, password};
    }

    @Override
    public void connect() throws IOException {
        HttpParams params = httpExecutor.getParams();
        // Both timeouts are in milliseconds, so 30000 is 30 seconds.
        params.setIntParameter("http.socket.timeout", 30000);
        params.setIntParameter("http.connection.timeout", 30000);
        URL urlObj = new URL(url);
        // URL.getPort() returns -1 when the URL has no explicit port, which AuthScope treats as
        // any port on that host.
        AuthScope hostInfo = new AuthScope(urlObj.getHost(), urlObj.getPort());

        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        // Without a user the provider stays empty, so the request goes out with no credentials.
        if (user != null) {
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(user, password);
            credentialsProvider.setCredentials(hostInfo, credentials);
        }
        BasicHttpContext context = new BasicHttpContext();
        context.setAttribute("http.auth.credentials-provider", credentialsProvider);
        response = httpExecutor.execute(requestParams, context);
    }

    @Override
    public boolean isRedirectable() {
        return false;
    }

    @Override
    public void setFollowRedirects(boolean followRedirects) {
        httpExecutor.getParams().setBooleanParameter("http.protocol.handle-redirects", followRedirects);
    }

    @Override
    public void setHeader(String name, String value) {
        requestParams.addHeader(name, value);
    }

    @Override
    public int getResponseCode() {
        return response.getStatusLine().getStatusCode();
    }

    @Override
    public String getHeader(String name) {
        Header header = response.getFirstHeader(name);
        return (header != null ? header.getValue() : null);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return response.getEntity().getContent();
    }

    @Override
    public String getResponseMessage() {
        return response.getStatusLine().getReasonPhrase();
    }

    @Override
    public void disconnect() {
        httpExecutor.getConnectionManager().shutdown();
        httpExecutor = null;
        requestParams = null;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
