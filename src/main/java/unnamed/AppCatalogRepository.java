/*
 * Read-only facade over the app catalog database. Each method fetches a DAO or store from the
 * AppDatabaseManager singleton at call time. It either returns that result directly or assembles a
 * richer object from several of them. Cursor-backed sections are filled from a cursor the method
 * closes itself, and search results are fetched per store in one batch, then re-ordered to match
 * the request. The class holds no state apart from its lazily created single instance.
 */
package unnamed;

import com.zalrenex.maas360.android.appcatalog.model.SearchContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;

public class AppCatalogRepository {
    /**
     * Tag passed to Logger3 for this class's log lines.
     */
    private static final String logTag = AppCatalogRepository.class.getSimpleName();

    private static AppCatalogRepository instance;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static AppCatalogRepository getInstance() {
        if (instance == null) {
            instance = new AppCatalogRepository();
        }
        return instance;
    }

    /**
     * Passes the offset and the optional limit arguments unchanged to AppDao, so callers may give
     * zero, one or more limit values.
     */
    public List<CatalogItem> getAppsByOrder(AppSortOrder sortOrder, int offset, int... limit) {
        AppDao appStore = AppDatabaseManager.getInstance().getAppDao();
        return appStore.getAppsByOrder(sortOrder, offset, limit);
    }

    public List<CatalogItem> getCorporateApps() {
        AppInstallDao appInstallStore = AppDatabaseManager.getInstance().getAppInstallDao();
        return appInstallStore.getCorporateApps();
    }

    public List<CatalogItem> getPublicApps() {
        AppInstallDao appInstallStore = AppDatabaseManager.getInstance().getAppInstallDao();
        return appInstallStore.getPublicApps();
    }

    public List<CatalogItem> getAllApps() {
        // Asks for featured-order apps from offset 0 with the single limit value 4, then adds the
        // public apps from AppInstallDao.
        List<CatalogItem> featuredApps = getAppsByOrder(AppSortOrder.FEATURED_APP_ORDER, 0, 4);
        List<CatalogItem> publicApps = getPublicApps();

        List<CatalogItem> allApps = new ArrayList<>();

        // Either query may return null, and a null list simply contributes nothing, so the merged
        // result can be empty but is never null.
        if (featuredApps != null) {
            allApps.addAll(featuredApps);
        }

        if (publicApps != null) {
            allApps.addAll(publicApps);
        }

        // Sorts ascending by feature order. Collections.sort is stable, so items with equal order
        // keep insertion order, featured entries before public ones. Example: orders 2, 0,
        // 2(public), 1 become 0, 1, 2, 2(public).
        Collections.sort(allApps, new Comparator<CatalogItem>() {
            @Override
            public int compare(CatalogItem first, CatalogItem second) {

                int result = 0;

                if (first.getFeatureOrder() > second.getFeatureOrder()) {
                    result = 1;
                } else if (first.getFeatureOrder() < second.getFeatureOrder()) {
                    result = -1;
                }

                return result;
            }
        });

        return allApps;
    }

    public List<String> getCategories() {
        ConsentStore consentStore = AppDatabaseManager.getInstance().getConsentStore();
        return consentStore.getCategoryNames();
    }

    public AppCursorSection getBundleDetail(String bundleId) {
        DatabaseManager manager = AppDatabaseManager.getInstance();
        // A missing bundle record short-circuits to a null return, and no cursor is opened in that
        // case, so callers must handle null.
        BundleRecord bundleRecord = manager.getAppInstallDao().getBundleRecord(bundleId);

        AppCursorSection cursorSection = null;

        if (bundleRecord == null) {
            Logger3.info(logTag, "returning null as bundle id is not present ", bundleId);
        } else {

            Cursor cursor = manager.getCursorDao().getBundleCursor(bundleId);

            cursorSection = new AppCursorSection(bundleRecord);
            // The section has to take what it needs from the cursor inside loadCursor, because the
            // cursor is closed right after; a null cursor is handed over as is and only the close
            // is skipped.
            cursorSection.loadCursor(cursor);

            if (cursor != null) {
                cursor.close();
            }
        }
        return cursorSection;
    }

    public CategorySection getBundleInfo(String categoryName) {
        CursorDao cursorStore = AppDatabaseManager.getInstance().getCursorDao();

        // Unlike getBundleDetail, this always returns a non-null section named after the category,
        // whatever the cursor holds.
        Cursor cursor = cursorStore.getCategoryCursor(categoryName);
        CategorySection categorySection = new CategorySection(categoryName);

        categorySection.loadCursor(cursor);

        if (cursor != null) {
            cursor.close();
        }

        return categorySection;
    }

    public AppDetailsSection getAppDescription(String appId) {
        DatabaseManager manager = AppDatabaseManager.getInstance();
        AppRecord appRecord = manager.getAppDao().getAppRecord(appId);
        AppDetailRecord detailRecord = manager.getAppDetailDao().getAppDetail(appId);
        // Long-text attributes get their own list. Short-text and URL attributes are merged into
        // one list, short text first, by appending to the list returned for SHORT_TEXT.
        List<AppAttribute> longAttrs = manager.getReviewStore().getAttributes(appId, "LONG_TEXT");
        List<AppAttribute> otherAttrs = manager.getReviewStore().getAttributes(appId, "SHORT_TEXT");
        otherAttrs.addAll(manager.getReviewStore().getAttributes(appId, "URL"));
        List<AppReview> images = manager.getCategoryDao().getCategoriesByType(appId, 3);
        // The share URL comes from the container's auth handler, not from the database.
        String shareUrl = ContainerContext.getInstance().getAuthHandler().getShareUrl();
        return new AppDetailsSection(appRecord, detailRecord, longAttrs, otherAttrs, images, shareUrl);
    }

    public AppRecord getAppMetadata(String appId) {
        return AppDatabaseManager.getInstance().getAppDao().getAppRecord(appId);
    }

    public CatalogItem getAppSummary(String appId) {
        return AppDatabaseManager.getInstance().getAppDao().getCatalogItem(appId);
    }

    public List<CatalogItem> getAppsForSearch(SearchContext[] searchContexts) {

        List<CatalogItem> catalogItems = new ArrayList<>();

        // Null or empty input returns a new empty list without touching the database.
        if (searchContexts == null || searchContexts.length == 0) {
            return catalogItems;
        }

        List<String> searchPublicIds = new ArrayList<>();
        List<String> searchPackageIds = new ArrayList<>();

        //Segregate ids by the store they are looked up in
        for (SearchContext searchContext : searchContexts) {
            // Enabled contexts are looked up by package id through AppInstallDao, the rest by
            // public id through AppDao; the query string is the key in both.
            if (searchContext.getEnabled()) {
                searchPackageIds.add(searchContext.getQuery());
            } else {
                searchPublicIds.add(searchContext.getQuery());
            }
        }

        //Fetch the items of each group in a single query
        Map<String, CatalogItem> publicToCatalogItemMap =
                AppDatabaseManager.getInstance().getAppDao().getAppsByQuery(searchPublicIds);

        Map<String, CatalogItem> packageToCatalogItemMap =
                AppDatabaseManager.getInstance().getAppInstallDao().getAppsByQuery(searchPackageIds);

        //Add the catalog items in the same order as search context
        for (SearchContext searchContext : searchContexts) {
            // Queries with no match are dropped, and a repeated query yields the same item twice.
            // Example: A(enabled), B, C(enabled) build package ids [A, C] and public ids [B], and
            // the result is A, B, C minus any misses.
            CatalogItem catalogItem;

            if (searchContext.getEnabled()) {
                catalogItem = packageToCatalogItemMap.get(searchContext.getQuery());
            } else {
                catalogItem = publicToCatalogItemMap.get(searchContext.getQuery());
            }

            if (catalogItem != null) {
                catalogItems.add(catalogItem);
            }
        }

        return catalogItems;
    }

    public List<AppReview> getAppImages(String appId) {
        // Returns the CategoryDao entries for the app as its image list.
        return AppDatabaseManager.getInstance().getCategoryDao().getCategories(appId);
    }
}
