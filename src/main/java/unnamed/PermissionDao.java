/*
 * Declares per-app lists of granted and denied permission strings, with setters that return a
 * boolean, per-app deletion, and a clear-all.
 */
package unnamed;

import java.util.List;

public interface PermissionDao {

    public List<String> getPermissions(String appId);

    public void clearPermissions();

    public boolean setPermissions(String appId, List<String> permissions);

    public List<String> getDeniedPermissions(String appId);

    public boolean setDeniedPermissions(String appId, List<String> permissions);

    public boolean deletePermissions(String appId);
}
