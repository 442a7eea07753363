/*
 * Background loader for AppListFragment. It builds list sections from the first descriptor off the
 * main thread. Back on the main thread it sets the empty-view text, hands the sections to the
 * adapter and clears the fragment's task reference.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.TextView;

import com.zalrenex.maas360.android.appcatalog.model.AppDataTypeDescriptor;

import java.util.List;

class AppListLoadTask extends AsyncTask<AppDataTypeDescriptor, Void, List<ListSection>> {
    final AppListFragment fragment;

    AppListLoadTask(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.showLoading();
    }

    @Override
    protected List<ListSection> doInBackground(AppDataTypeDescriptor... params) {
        return fetchApps(params);
    }

    protected List<ListSection> fetchApps(AppDataTypeDescriptor... params) {
        // Only params[0] is used; any further descriptors are ignored.
        AppListBuilder builder = new AppListBuilder(params[0]);
        return builder.buildItems();
    }

    @Override
    protected void onPostExecute(List<ListSection> listSections) {
        showApps(listSections);
    }


    protected void showApps(List<ListSection> listSections) {
        fragment.hideLoading();

        if (fragment.searchQuery != null) {
            TextView emptyTextView = (TextView) fragment.emptyView.findViewById(ViewIds.emptyTextView);
            emptyTextView.setText(fragment.getString(StringIds.empty_searched_view, fragment.searchQuery));
        }

        fragment.recyclerView.setEmptyView(fragment.emptyView);
        fragment.adapter.setSections(listSections);
        // Clearing lets loadApps create a new task next time, since an AsyncTask instance can be
        // executed only once.
        fragment.loadTask = null;
    }
}
