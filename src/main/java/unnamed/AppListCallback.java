package unnamed;

import java.util.List;

/**
 * Each change method gets only the affected apps. onListCleared passes none.
 */
public interface AppListCallback {

    void onAppsAdded(List<AppDetails> apps);

    void onAppsUpdated(List<AppDetails> apps);

    void onAppsRemoved(List<AppDetails> apps);

    void onAppsRefreshed(List<AppDetails> apps);

    void onListCleared();
}
