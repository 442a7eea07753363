/*
 * Loads an AppDetailsSection for the app id through AppCatalogRepository in the background and
 * shows it in the owning AppDescriptionFragment, swapping the loading and content views around the
 * load.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

class DescriptionLoadTask extends AsyncTask<String, Void, AppDetailsSection> {
    final AppDescriptionFragment fragment;

    DescriptionLoadTask(AppDescriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        // INVISIBLE keeps the content's layout space while loading.
        fragment.contentView.setVisibility(View.INVISIBLE);
        fragment.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected AppDetailsSection doInBackground(String... params) {
        return loadDescription(params);
    }

    protected AppDetailsSection loadDescription(String... params) {
        return AppCatalogRepository.getInstance().getAppDescription(params[0]);
    }

    @Override
    protected void onPostExecute(AppDetailsSection result) {
        showDescription(result);
    }

    protected void showDescription(AppDetailsSection description) {
        // Must be assigned before populateViews, which reads this field.
        fragment.description = description;
        fragment.populateViews();
        fragment.loadingView.setVisibility(View.INVISIBLE);
        fragment.contentView.setVisibility(View.VISIBLE);
    }
}
