/*
 * Declares storage for a consent flag and the list of packages it covers, with default aliases
 * that forward to the abstract methods.
 */
package unnamed;

import java.util.List;

public interface ConsentStore {
    public boolean isConsentGiven();

    public boolean setConsent(String value, List<String> packageNames);

    public List<String> getConsentedApps();

    public boolean clearCategoryAssociations();

    default List<String> getCategoryNames() {
        return getConsentedApps();
    }

    default boolean isCategoriesEnabled() {
        return isConsentGiven();
    }

    default boolean setPermissions(String appId, List<String> categories) {
        return setConsent(appId, categories);
    }
}
