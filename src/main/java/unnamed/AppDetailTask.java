/*
 * Fetches one app's description from the repository on the AsyncTask worker thread, keeps it in a
 * field, and hands it to the callback from onPostExecute on the main thread.
 */
package unnamed;

import android.os.AsyncTask;

public class AppDetailTask extends AsyncTask<Void, Void, Void> {
  private AppDetailsSection result;
  private String appId;
  private DetailsCallback callback;

  public AppDetailTask(String appId, DetailsCallback callback) {
    this.appId = appId;
    this.callback = callback;
  }

  @Override
  protected Void doInBackground(Void... voids) {
    result = AppCatalogRepository.getInstance().getAppDescription(appId);
    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    callback.onDetailsLoaded(result);
  }

}
