/*
 * Maps integer type ids to HttpConnection implementations and back. createConnection returns null
 * for an unknown id. typeIdFor returns -1 for any other class, subclasses included, because it
 * compares classes with equals.
 */
package unnamed;

public class HttpFetcherFactory {

    public static final int TYPE_HTTP_URL_CONNECTION = 0x01;
    public static final int TYPE_APACHE_HTTP_CLIENT = 0x02;

    public HttpConnection createConnection(int connection) {
        HttpConnection conn = null;
        switch (connection) {
            case TYPE_APACHE_HTTP_CLIENT:
                conn = new ApacheHttpFetcher();
                break;
            case TYPE_HTTP_URL_CONNECTION:
                conn = new HttpUrlConnectionImpl();
                break;
        }
        return conn;
    }

    public int typeIdFor(Class<? extends HttpConnection> conn) {
        if (HttpUrlConnectionImpl.class.equals(conn)) {
            return TYPE_HTTP_URL_CONNECTION;
        } else if (ApacheHttpFetcher.class.equals(conn)) {
            return TYPE_APACHE_HTTP_CLIENT;
        } else {
            return -1;
        }
    }
}
