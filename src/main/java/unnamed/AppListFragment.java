/*
 * Shows a refreshable list of catalog apps described by an AppDataTypeDescriptor passed in its
 * arguments. onCreateView picks a grid or linear layout, installs a SectionedAdapter and starts an
 * AppListLoadTask. That task builds the sections in the background and writes them back into this
 * fragment's package-private fields. Pull-to-refresh and page visibility are forwarded to the host
 * when it is an AppCatalogBaseActivity, which receives this fragment's SwipeRefreshLayout.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalrenex.maas360.android.appcatalog.model.AppDataTypeDescriptor;
import com.zalrenex.maas360.android.appcatalog.ui.views.AppCatalogRecyclerView;

public class AppListFragment extends BaseAppFragment {
    /**
     * Current load task, or null when none is pending; the task clears it itself when it finishes.
     */
    AppListLoadTask loadTask;
    AppCatalogRecyclerView recyclerView;
    SectionedAdapter adapter;
    LinearLayout emptyView;
    /**
     * Optional; when present, the empty view shows a search-specific message.
     */
    String searchQuery;
    private Activity activity;
    private SwipeRefreshLayout refreshLayout;
    private AppDataTypeDescriptor descriptor;

    public static AppListFragment newInstance(AppDataTypeDescriptor descriptor) {
        AppListFragment fragment = new AppListFragment();
        Bundle args = new Bundle();
        args.putParcelable("list_desp", descriptor);
        fragment.setArguments(args);
        return fragment;
    }

    public AppListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(LayoutResources2.fragment_refreshable_list, container, false);

        activity = getActivity();
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(ViewIds.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        emptyView = (LinearLayout) rootView.findViewById(ViewIds.empty_view);
        searchQuery = getArguments().getString("SEARCH_QUERY");
        descriptor = getArguments().getParcelable("list_desp");

        recyclerView = (AppCatalogRecyclerView) rootView.findViewById(ViewIds.item_list);

        // Uses a grid only on large screens and only for non-featured lists. The span count comes
        // from resources, and the 8 dp spacing is converted to pixels for the current density.
        if (RatingFormatter.isLargeScreen(getActivity()) && !descriptor.getFeatured()) {

            int spanCount = getActivity().getResources().getInteger(IntegerResources.span_grid_card_large);
            int itemOffset = (int) RatingFormatter.dpToPx(getActivity(), 8);
            recyclerView.setGridLayout(spanCount, itemOffset);

        } else {
            recyclerView.setLinearLayout();
        }

        adapter = new SectionedAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        loadApps();
        return rootView;
    }

    public void loadApps() {
        // A finished task nulls this field, so a fresh task is created for the next load.
        if (loadTask == null) {
            loadTask = new AppListLoadTask(this);
        }

        // Skips the call while a load is running, so repeated refreshes do not stack; the
        // thread-pool executor lets the load run alongside other AsyncTasks.
        if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, descriptor);
        }
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask does not run onPostExecute, so showApps never sees the view
        // references nulled below.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        adapter = null;
        recyclerView.removeAllViews();
        recyclerView = null;
        emptyView = null;
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // activity is set in onCreateView; before that it is null and the check fails.
        if (activity instanceof AppCatalogBaseActivity) {
            ((AppCatalogBaseActivity) activity).setSwipeRefreshLayout(refreshLayout);
            ((AppCatalogBaseActivity) activity).onRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page becomes visible, the host's refresh target is switched to this fragment's
        // layout.
        if (isVisibleToUser && activity instanceof AppCatalogBaseActivity) {
            ((AppCatalogBaseActivity) activity).setSwipeRefreshLayout(refreshLayout);
        }
    }
}
