package unnamed;

import java.util.List;

/**
 * The workplace apps lists of the persona policy: the allowed and blocked entries and the rules
 * that go with them.
 */
public interface PolicyAccessor extends LockStore {

    List<String> getAllowed();

    List<String> getBlocked();

    List<ResourceEntry> getRules();

    /* The names the IPC service reads the workplace apps policy under. */

    /** The packages listed as workplace apps. */
    default List<String> getWorkplaceApps() {
        return getAllowed();
    }

    /** The packages whose signature is checked. */
    default List<String> getSignedApps() {
        return getBlocked();
    }

    /** The certificate files the signatures are checked against. */
    default List<ResourceEntry> getSigningCerts() {
        return getRules();
    }

    /** Access is restricted to the listed apps once the policy carries a workplace apps payload. */
    default boolean isAccessRestricted() {
        return isPayloadFound();
    }

    default boolean isAppCatalogAccessAllowed() {
        return isAllowAppsInCatalog();
    }

    default List<String> getAllowedServices() {
        return getAllowed();
    }

    default boolean isAppCatalogIncluded() {
        return isAllowAppsInCatalog();
    }
}
