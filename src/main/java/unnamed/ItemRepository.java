package unnamed;

import java.util.List;
import java.util.Set;

/**
 * The catalog's app rows (the media table) and their tags: the store AppDataManager describes,
 * under the names the catalog code calls. AppStoreMediaDao implements it;
 * ManagerProvider.getDeviceDao() hands it out, and getCorporateStore() hands it to the catalog
 * router as the old (corporate) catalog.
 */
public interface ItemRepository extends AppDataManager {

    default AppStoreItem getApp(String appStoreId) {
        return getItem2(appStoreId);
    }

    default List<AppStoreItem> getAllApps() {
        return getAllItems();
    }

    default void updateApp(AppStoreItem appStoreItem) {
        updateItem(appStoreItem);
    }

    default void deleteApp(String appStoreId) {
        removeByKey(appStoreId);
    }

    /** True while an enterprise app is downloading or waiting to install. */
    default boolean hasPendingInstallation() {
        return isReady();
    }

    /** The Android apps with this package name. */
    default List<AppStoreItem> getAppsByPackage(String packageName) {
        return findByName(packageName);
    }

    default void addTag(String appStoreId, AppTag tag) {
        putItem(appStoreId, tag);
    }

    default void removeTag(String appStoreId, AppTag tag) {
        putOrUpdate(appStoreId, tag);
    }

    default List<String> getAppIdsWithTag(String tagName) {
        return getKeysByName(tagName);
    }

    /* The old catalog as the catalog router reads it. */

    default AppStoreItem getMediaById(String appStoreId) {
        return getItem2(appStoreId);
    }

    default List<AppStoreItem> getAllMedia() {
        return getAllItems();
    }

    /** The Android apps removed when the user signs out. */
    default List<AppStoreItem> getRecommendedMedia() {
        return getPending();
    }

    /** The Android apps removed on a selective wipe. */
    default List<AppStoreItem> getFeaturedMedia() {
        return getExpired();
    }

    /** The Android apps blocked while the device is out of compliance. */
    default List<AppStoreItem> getPendingMedia() {
        return getDeleted();
    }

    /** The Android apps that ask for authentication on use. */
    default List<AppStoreItem> getUpdatableMedia() {
        return getFailed();
    }

    /** The web clips removed when the user signs out. */
    default List<AppStoreItem> getHiddenMedia() {
        return getActive();
    }

    default List<AppStoreItem> getMediaByCategory(String packageName) {
        return findByName(packageName);
    }

    default Set<String> getMediaIdentifiers() {
        return getAllKeys();
    }

    default List<AppStoreItem> getCorporateMedia() {
        return getSynced();
    }

    /** The rows changed after the given time (milliseconds as text). */
    default List<AppStoreItem> getMediaByTag(String sinceTime) {
        return getItemsByPrefix(sinceTime);
    }

    default AppStoreItem getMediaByIdentifier(String packageName) {
        return findItem(packageName);
    }

    default String getMediaName(String appStoreId) {
        return getValueByKey(appStoreId);
    }

    /** True when the catalog holds any app or web clip (see isEmpty). */
    default boolean isCatalogEnabled() {
        return isEmpty();
    }

    default boolean isCatalogAvailable() {
        return hasData();
    }

    /** True when any app asks for authentication on use. */
    default boolean isInventoryEnabled() {
        return isLocked();
    }

    default void resetStore() {
        clearItems();
    }

    /** Removes every app row: clearItems. */
    default void clear() {
        clearItems();
    }

    default AppStoreItem getAppRecord(String appStoreId) {
        return getItem2(appStoreId);
    }

    /** The old catalog's app media is on while the catalog is available. */
    default boolean isEnabled() {
        return isCatalogAvailable();
    }
}
