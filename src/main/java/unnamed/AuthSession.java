/*
 * Interface for storing authentication session state: hardware id, auth, session and refresh
 * tokens, token id, user name and id, permissions and service entries; only the auth token can be
 * read back.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public interface AuthSession {
    void setHardwareId(String hardwareId);

    void setAuthToken(AuthToken authToken);

    void setSessionToken(AuthToken auth);

    void setRefreshToken(AuthToken refreshToken);

    void setTokenId(String tokenId);

    void setUserName(String userName);

    void setPermissions(Set<String> permissions);

    void setUserId(String userId);

    AuthToken getAuthToken();

    void setNamespaces(HashSet<ServiceEntry> namespaces);

}
