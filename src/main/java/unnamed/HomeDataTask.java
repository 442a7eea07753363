/*
 * Runs four catalog repository queries for the home screen in a fixed order and passes each result
 * straight to one callback method, then calls onListCleared last. All of these callbacks are
 * invoked inside doInBackground, so they run on the worker thread, not the main thread, and
 * onPostExecute receives nothing.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.List;

public class HomeDataTask extends AsyncTask<Void,Object,Void> {
  private static final String TAG = HomeDataTask.class.getSimpleName();

  private AppListCallback callback;

  public HomeDataTask(AppListCallback callback) {
    this.callback = callback;
  }

  @Override
  protected Void doInBackground(Void... voids) {

    List<CatalogItem> catalogItems;

    Logger3.info(TAG, "Data being loaded for Home Activity");

    catalogItems = AppCatalogRepository.getInstance().getAllApps();
    callback.onAppsAdded(catalogItems);

    catalogItems = AppCatalogRepository.getInstance().getAppsByOrder(AppSortOrder.LAST_DISTRIBUTED_TIME,
            10, (int[]) null);
    callback.onAppsUpdated(catalogItems);

    catalogItems = AppCatalogRepository.getInstance().getAppsByOrder(AppSortOrder.NUMBER_OF_DOWNLOADS,
            10, (int[]) null);
    callback.onAppsRefreshed(catalogItems);

    catalogItems = AppCatalogRepository.getInstance().getAppsByOrder(AppSortOrder.LAST_DISTRIBUTED_TIME,
            10, 3);
    callback.onAppsRemoved(catalogItems);

    callback.onListCleared();

    return null;
  }
}
