package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Provides the APIS for querying and updating app install info
 */
public interface AppInstallDao {
    /**
     * Keyed by package name, whereas AppDatabase.getAppDetailsMap takes app ids.
     */
    public Map<String, CatalogItem> mapAppDetails(List<String> packageNames);

    public BundleRecord getInstallInfo(String packageName);

    public List<BundleRecord> getAllInstallInfo();

    public void insertInstallInfo(BundleRecord appStatusInfo);

    /**
     * flagType selects which flag is set. value identifies the install row it applies to.
     */
    public void setInstallFlag(String value, boolean flagValue, int flagType);

    public List<CatalogItem> getInstalledInfo();

    public void updateInstallInfo(BundleRecord install);

    public void deleteInstallInfo(String packageName);


    public List<CatalogItem> getPendingInstallInfo();

    public boolean isInstallPending();

    public boolean isInstallEmpty();

    public void clearInstallInfo();
}
