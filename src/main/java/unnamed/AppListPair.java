/*
 * Holds two public lists of package names, one blocked and one allowed.
 */
package unnamed;

import java.util.List;

public class AppListPair {

    public List<String> blockedPackages;
    public List<String> allowedPackages;
}
