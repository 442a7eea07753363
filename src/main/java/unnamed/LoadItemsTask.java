/*
 * Fetches the location list off the UI thread with MapDisabledActivity.fetchLocationList, then
 * hands the items to the activity's adapter on the UI thread and refreshes it.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalrenex.maas360.android.control.ui.MapDisabledActivity;

import java.util.List;

/**
 * Loads location items and shows them in the activity's list.
 */
public class LoadItemsTask extends AsyncTask<Void, Void, List<LocationItem>> {
	private final MapDisabledActivity activity;

	private LoadItemsTask(MapDisabledActivity activity) {
		this.activity = activity;
	}

	/**
	 * The second argument is ignored; this constructor only delegates to the private one.
	 */
	public LoadItemsTask(MapDisabledActivity activity, Object unused) {
		this(activity);
	}

	@Override
	protected List<LocationItem> doInBackground(Void... params) {
		return loadItems(params);
	}
	
	@Override
	protected void onPostExecute(List<LocationItem> items) {
		// onPostExecute runs on the UI thread, where the adapter update and redraw must happen.
		updateList(items);
	}
	
	
	protected void updateList(List<LocationItem> items) {
		activity.adapter.setItems(items);

		// Without this notification the list would keep drawing the old items.
		activity.adapter.notifyDataSetChanged();
	}
	/**
	 * Loads location items and returns the items.
	 */
	protected List<LocationItem> loadItems(Void... params) {
		return MapDisabledActivity.fetchLocationList(activity);
	}
}
