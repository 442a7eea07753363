/*
 * A token string together with its expiry time as a long.
 */
package unnamed;

public interface AuthToken {
    String getToken();

    long getExpiryTime();
}
