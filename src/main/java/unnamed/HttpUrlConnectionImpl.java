/*
 * Implements HttpConnection on HttpURLConnection, collecting headers and the redirect setting
 * before connect and caching the status afterwards. connect opens the connection, applies timeouts
 * and every stored header, reads the status code and message, and reconnects on 301 or 302. The
 * header and stream getters read the connection left by the last connect, so after redirects they
 * reflect the final request.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/*
 * HttpURLConnection based fetcher implementation.
 */

public class HttpUrlConnectionImpl implements HttpConnection {
    private static final String TAG = HttpUrlConnectionImpl.class.getSimpleName();
    private HttpURLConnection connection = null;
    private String url;
    /**
     * Stays false until setFollowRedirects is called, so the connection does not follow redirects
     * itself unless asked.
     */
    private boolean followRedirects;
    /**
     * Kept in a map so that a later setHeader with the same name replaces the value, and so the
     * headers are sent again on each redirect reconnect.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();
    private int responseCode;
    private String responseMessage;

    /**
     * Counts redirects across every connect on this instance; nothing here resets it.
     */
    private int redirectCount = 0;

    @Override
    public void setUrl(String url, String[] host) {
        this.url = url;
    }

    @Override
    public String[] getCredentials() {
        return new String[0];
    }

    @Override
    public void connect() throws IOException {
        URL urlObj = new URL(url);

        connection = (HttpURLConnection) SslHelper.openConnection(urlObj, null);
        connection.setInstanceFollowRedirects(followRedirects);
        // Both timeouts are 5 * 60 * 1000 = 300000 milliseconds, five minutes.
        connection.setConnectTimeout(5 * 60 * 1000);
        connection.setReadTimeout(5 * 60 * 1000);
        for (String key : headers.keySet()) {
            connection.addRequestProperty(key, headers.get(key));
        }
        responseCode = connection.getResponseCode();
        responseMessage = connection.getResponseMessage();
        // 301 and 302 are followed here by recursion, allowing up to 4 extra requests and 5 in
        // all. After that, the redirect code and message remain the result. A relative Location
        // header is resolved against the current URL; a missing one throws MalformedURLException.
        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
            if(redirectCount < 4) {
                this.url = new URL(urlObj, connection.getHeaderField("Location")).toString();
                redirectCount++;
                disconnect();
                connect();
            }else{
                Logger3.error(TAG, "Exceeded Max redirects; giving up");
            }
        }
    }

    @Override
    public boolean isRedirectable() {
        return true;
    }

    @Override
    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    @Override
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String getHeader(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public void disconnect() {
        RemoteHostHolder.clearRemoteHost();        
        connection.disconnect();
    }

    @Override
    public String getUrl() {
        return url;
    }
}
