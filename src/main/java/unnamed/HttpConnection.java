/*
 * Contract shared by both fetchers: set the URL, headers and redirect flag, call connect, read the
 * status, headers and body stream, then disconnect.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public interface HttpConnection {

    public String getHeader(String header);

    public void setHeader(String header, String value);

    public void setUrl(String url, String[] credentials);

    public void setFollowRedirects(boolean flag);

    public String[] getCredentials();

    public void connect() throws IOException;

    public boolean isRedirectable();

    public int getResponseCode();

    public InputStream getInputStream() throws IOException;

    public String getResponseMessage();

    public void disconnect() throws IOException;

    public String getUrl();
}
