/*
 * Fetches the fragment's location items off the main thread and hands them to the fragment's
 * adapter. doInBackground calls loadLocations on AsyncTask's worker thread, which reads the list
 * through AdminLocationFragment.getItems. onPostExecute then runs applyLocations on the main
 * thread, where the adapter gets the list and redraws.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalrenex.maas360.android.control.fragment.ui.AdminLocationFragment;
import com.zalrenex.maas360.android.control.fragment.ui.AdminLocationFragment$1;

import java.util.List;

public class AdminLocationTask extends AsyncTask<Void, Void, List<LocationItem>>
{
    final AdminLocationFragment fragment;

    private AdminLocationTask(AdminLocationFragment f)
    {
        fragment = f;
    }

    /**
     * Delegates to the private constructor; only the fragment is kept.
     */
    public AdminLocationTask(AdminLocationFragment f, AdminLocationFragment$1 accessor)
    {
        this(f);
    }

    @Override
    protected List<LocationItem> doInBackground(Void... params)
    {
        return loadLocations(params);
    }

    @Override
    protected void onPostExecute(List<LocationItem> items)
    {
        applyLocations(items);
    }

    protected void applyLocations(List<LocationItem> locations)
    {
        // The items must be set before notifyDataSetChanged, so the redraw shows the new list.
        AdminLocationFragment.getAdapter(fragment).setItems(locations);
        AdminLocationFragment.getAdapter(fragment).notifyDataSetChanged();
    }

    protected List<LocationItem> loadLocations(Void... params)
    {
        return AdminLocationFragment.getItems(fragment);
    }

}
