/*
 * Shows the profile items of the fragment's catalog as list rows, each with a label, a value and
 * that item's click listener. reload copies the item list from the catalog. getCount reports zero
 * until reload has run, so the list shows no rows before then.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.fragment.ui.MyDevicesTabsFragment;

import java.util.List;

public class DeviceInfoAdapter extends BaseAdapter {

	final MyDevicesTabsFragment fragment;
	/**
	 * Null until reload runs.
	 */
	private List<ProfileItem> items;
	
	public DeviceInfoAdapter(MyDevicesTabsFragment fragment) {
		this.fragment = fragment;
	}
	
	public void reload() {
		items = MyDevicesTabsFragment.getCatalog(fragment).getProfileItems();
	}
	
	@Override
	public int getCount() {
		return ((items != null) ? items.size() : 0);
	}

	/**
	 * No item object or stable id is exposed, so callers work by position only.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout rowView;
        // A recycled row is reused instead of inflating device_info_layout again.
        if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(MyDevicesTabsFragment.getHostActivity(fragment));
			rowView = (LinearLayout) inflater.inflate(
					LayoutIds.device_info_layout, null);
        } else {
        	rowView = (LinearLayout) convertView;
        }

		TextView itemLabel = (TextView) rowView
				.findViewById(ViewIds3.labelText);
		TextView itemValue = (TextView) rowView
				.findViewById(ViewIds3.labelValue);

		itemLabel.setText(items.get(position).getLabel());
		itemValue.setText(items.get(position).getValue());

		// The listener is set on every bind because a recycled row still carries the listener of
		// the item it showed before.
		rowView.setOnClickListener(items.get(position).getClickListener());

		return rowView;
	}

}
