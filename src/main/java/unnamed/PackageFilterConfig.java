/*
 * Holds blocked and allowed package names next to blocked and allowed key-value filters, all as
 * public lists.
 */
package unnamed;

import java.util.List;

public class PackageFilterConfig {

    public List<String> blockedPackageNames;
    public List<NameValuePair3> blockedFilters;
    public List<String> allowedPackageNames;
    public List<NameValuePair3> allowedFilters;
}
