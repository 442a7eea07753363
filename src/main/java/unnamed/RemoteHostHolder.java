package unnamed;

import org.apache.http.client.methods.HttpUriRequest;

import java.net.URL;

/**
* Maintains the thread local for storing the remote host of the thread.
*/
public final class RemoteHostHolder {

    /**
     * The value is per thread, so concurrent requests do not see each other's host. It must be
     * cleared after use, or a pooled thread carries it into its next task.
     */
    private static final ThreadLocal<String> remoteHost = new ThreadLocal<String>();
    private static final String TAG = RemoteHostHolder.class.getSimpleName();

    /**
    * Helper function to set remote host based on url.
    */
    public static void setRemoteHost(final URL remoteUrl) {
        // A null URL leaves any earlier host in place rather than clearing it.
        if (remoteUrl != null) {
            Logger3.debug(TAG, "CP : Remote Host is ", remoteUrl.getHost());
            remoteHost.set(remoteUrl.getHost());
        }
    }

    /**
    * Helper function to set remote host based on http request.
    */
    public static void setRemoteHostFromRequest(final HttpUriRequest httpRequest) {
        // Both a null request and a request without a URL leave the earlier host in place.
        if (httpRequest != null && httpRequest.getURI() != null) {
            Logger3.debug(TAG, "CP : Remote URL is ", httpRequest.getURI().toString());
            final String remoteHostByRequest = httpRequest.getURI().getHost();
            remoteHost.set(remoteHostByRequest);
        }
    }

    /**
    * Helper function to get remote host from the thread local.
    */
    public static String getRemoteHost() {
        return remoteHost.get();
    }

    /**
    * Helper function to clear remote host from the thread local.
    */
    public static void clearRemoteHost() {
        remoteHost.remove();
    }
}
