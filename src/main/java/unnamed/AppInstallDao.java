/*
 * Declares the operations for reading, inserting, updating and deleting install records
 * (BundleRecord) by package name and for listing catalog bundles, either featured or all. The
 * default methods add alternate names that forward straight to an abstract method, so an
 * implementation only supplies the abstract ones.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Provides the APIS for querying and updating app install info
 */
public interface AppInstallDao {
    public Map<String, CatalogItem> mapAppDetails(List<String> packageNames);

    public BundleRecord getInstallInfo(String packageName);

    public List<BundleRecord> getAllInstallInfo();

    public void insertInstallInfo(BundleRecord appStatusInfo);

    public void setInstallFlag(String value, boolean flagValue, int flagType);

    public List<CatalogItem> getFeaturedBundles();

    public void updateInstallInfo(BundleRecord install);

    public void deleteInstallInfo(String packageName);


    public List<CatalogItem> getAllBundles();

    public boolean hasAnyFeaturedBundle();

    public boolean hasSavedBundles();

    public void clearInstallInfo();

    default Map<String, CatalogItem> getAppsByQuery(List<String> bundleIds) {
        return mapAppDetails(bundleIds);
    }

    /**
     * Same lookup as getInstallInfo, with the bundle id passed in as the package name.
     */
    default BundleRecord getBundleRecord(String bundleId) {
        return getInstallInfo(bundleId);
    }

    /**
     * All bundles, by name.
     */
    default List<CatalogItem> getCorporateApps() {
        return getAllBundles();
    }

    /**
     * The featured bundles, highest feature order first.
     */
    default List<CatalogItem> getPublicApps() {
        return getFeaturedBundles();
    }

    default boolean hasBundles() {
        return hasSavedBundles();
    }

    /**
     * hasFeaturedBundles and hasFeaturedApps both resolve to hasAnyFeaturedBundle, so they always
     * agree for the same implementation.
     */
    default boolean hasFeaturedBundles() {
        return hasAnyFeaturedBundle();
    }

    default boolean hasFeaturedApps() {
        return hasAnyFeaturedBundle();
    }
}
