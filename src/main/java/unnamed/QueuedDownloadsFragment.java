/*
 * Shows the queued downloads list, switching between the list and an empty view as the cursor
 * count changes. onResume marks DownloadManagerService as running and restarts loader 5001, whose
 * onCreateLoader returns the service's loader; each finished load reaches showDownloads. onPause
 * clears the running flag.
 */
package unnamed;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class QueuedDownloadsFragment extends Fragment implements LoaderManager.LoaderCallbacks {


    private ListView listView = null;
    private View emptyView;

    private DownloadManagerService downloadManager;

    public QueuedDownloadsFragment() {
        downloadManager = DownloadManagerService.getInstance();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showDownloads(loader, (Cursor) data);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_dm_queued, null, false);

        listView = (ListView) rootView.findViewById(ViewIds.fragment_dm_queued_list_view);
        emptyView = rootView.findViewById(android.R.id.text1);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        DownloadManagerService.getInstance().setRunning(true);
        // restartLoader discards any earlier loader with this id, so each resume loads fresh data.
        getActivity().getLoaderManager().restartLoader(5001, null, this);
    }

    @Override
    public void onPause() {
        DownloadManagerService.getInstance().setRunning(false);
        super.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return downloadManager.createLoader();
    }


    public void showDownloads(Loader<Cursor> loader, Cursor data) {
        if (data.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // The adapter is created on the first non-empty load; later loads swap cursors, and
            // changeCursor closes the previous one.
            if (listView.getAdapter() == null) {
                DownloadsAdapter adapter = new DownloadsAdapter(getActivity(), data);
                listView.setAdapter(adapter);
            } else {
                ((DownloadsAdapter) listView.getAdapter()).changeCursor(data);
            }
        } else {
            // An empty cursor keeps the current adapter but hides the list and shows the text1
            // view.
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Detaching the adapter stops the list from reading a cursor the loader is about to
        // release.
        listView.setAdapter(null);
    }
}
