/*
 * Listener for changes to a list of catalog items: additions, updates, removals, a full refresh,
 * or the list being cleared.
 */
package unnamed;

import java.util.List;

public interface AppListCallback {

    void onAppsAdded(List<CatalogItem> apps);

    void onAppsUpdated(List<CatalogItem> apps);

    void onAppsRemoved(List<CatalogItem> apps);

    void onAppsRefreshed(List<CatalogItem> apps);

    void onListCleared();
}
