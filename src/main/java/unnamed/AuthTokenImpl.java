package unnamed;

/**
 * An auth token as the server sent it, with the time it expires at (milliseconds since the epoch).
 */
public class AuthTokenImpl implements AuthToken {

    private String token;
    private long expiryTime;

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    /**
     * Readies a freshly received token for storing: surrounding white space is dropped, and a
     * token that came without an expiry time does not expire.
     */
    public void validate() {
        if (token != null) {
            token = token.trim();
        }
        if (expiryTime <= 0) {
            expiryTime = Long.MAX_VALUE;
        }
    }
}
