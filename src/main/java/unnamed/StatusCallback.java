package unnamed;

/**
 * Receives the outcome of an app store authentication request (see AppStoreAuthCallback): the
 * server's response, or an error text to show.
 */
public interface StatusCallback {

    /** The response body of a completed request. */
    void onResponse(String xml);

    /** A message for the user, for example after a failed request. */
    void showInfo(String message);
}
