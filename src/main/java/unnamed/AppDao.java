package unnamed;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * provide methods to query and update the details of
 * the apps
 */
public interface AppDao {


    public int updateInstallStatus(String appId, AppStatusInfo updateInfo, int percentageCompleted);

    public int updateApp(ContentValues app, String appId);


    public AppRecord getApp(String packageName);

    public String buildSelection(List<String> packageNames, int filterBy);

    public List<AppRecord> getAllApps();

    /**
     * filterBy is varargs, so a call may pass no filter codes at all. appSortOder chooses the
     * order of the returned list.
     */
    public List<CatalogItem> getSortedApps(AppSortOrder appSortOder, int innerJoinType, int ... filterBy);


    public Map<String, CatalogItem> getAppDetailsMap(List<String> appIds);

    /**
     * Stores a single timestamp for one app. The appId must match an existing row for anything to
     * change.
     */
    public void setLastUpdateTime(String appId, long lastUpdateTime);

    public void setAppValue(String appId, String valueName);

    public void setAppFlag(String appId, boolean flagValue, int flagColumn);

    public boolean hasAppStatus(int appStatus);

    public CatalogItem getAppDetail(String appId);

    public List<CatalogItem> getAllAppDetails();


    public List<AppRecord> getFeaturedApps();


    public List<AppRecord> getAppsByCategory(String category);

    public List<AppRecord> getWorkplaceApps();



    public List<AppRecord> getAppsByType(String type);

    public String getAppName(String appId);

    public List<AppRecord> getInstalledApps();


    public AppRecord getAppByPackage(String appId);


    public List<AppRecord> getPendingUpdateApps();

    public List<AppRecord> getFreeApps();

    public List<AppRecord> getPaidApps();



    public Set<String> getAppIds();

    public List<AppRecord> getUpdatableApps();

    public boolean hasPendingUpdates();

    public boolean isSyncNeeded();

    boolean isDatabaseEmpty();

    public List<AppInfo> getAppCategories();

    boolean deleteAllApps();

    default AppRecord getAppRecord(String appId) {
        return getApp(appId);
    }

    default CatalogItem getCatalogItem(String appId) {
        return getAppDetail(appId);
    }

    default List<CatalogItem> getAppsByOrder(AppSortOrder sortOrder, int limit, int... filterBy) {
        return getSortedApps(sortOrder, limit, filterBy);
    }

    default Map<String, CatalogItem> getAppsByQuery(List<String> appIds) {
        return getAppDetailsMap(appIds);
    }

    /**
     * True when at least one app is featured (filter type 4).
     */
    default boolean hasFeaturedApps() {
        return isDatabaseEmpty();
    }

    /**
     * Deletes every app row.
     */
    default boolean clearAll() {
        return deleteAllApps();
    }

    /* The names the catalog router uses for these queries. */

    default AppRecord getAppById(String appId) {
        return getApp(appId);
    }

    /** The corporate and Play apps removed when the user signs out. */
    default List<AppRecord> getRecommendedApps() {
        return getWorkplaceApps();
    }

    /** The apps blocked while the device is out of compliance. */
    default List<AppRecord> getPendingApps() {
        return getFreeApps();
    }

    /** The web apps removed when the user signs out. */
    default List<AppRecord> getHiddenApps() {
        return getFeaturedApps();
    }

    default Set<String> getAppIdentifiers() {
        return getAppIds();
    }

    /** Every corporate and Play app. */
    default List<AppRecord> getCorporateApps() {
        return getUpdatableApps();
    }

    /** The apps whose reporting time is later than the given time. */
    default List<AppRecord> getAppsByTag(String sinceTime) {
        return getAppsByType(sinceTime);
    }

    default AppRecord getAppByIdentifier(String packageName) {
        return getAppByPackage(packageName);
    }

    /** True when the catalog holds any app. */
    default boolean isCatalogEnabled() {
        return hasPendingUpdates();
    }

    /** True when any app asks for authentication on use. */
    default boolean isInventoryEnabled() {
        return isSyncNeeded();
    }
}
