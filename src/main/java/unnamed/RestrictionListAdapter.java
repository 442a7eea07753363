/*
 * Lists container restriction policy items as label and value rows, taken from the settings
 * manager of SettingsContainerRestrictionFragment. Items are read only when loadItems is called;
 * until then the count is zero and no rows are built.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.fragment.ui.SettingsContainerRestrictionFragment;

import java.util.List;

public class RestrictionListAdapter extends BaseAdapter {
    final SettingsContainerRestrictionFragment fragment;

    public RestrictionListAdapter(SettingsContainerRestrictionFragment settingsContainerRestrictionFragment) {
        this.fragment = settingsContainerRestrictionFragment;
    }

    private List<PolicyItem> items;

    public void loadItems() {
        // Replaces the whole list each time; the list view sees the change only after a data-set
        // notification.
        items = SettingsContainerRestrictionFragment.getSettingsManager(fragment).getPolicyItems();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Every position returns a null item and id 0; rows are built straight from items in
        // getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A row is inflated from the fragment's host activity only when there is no convertView to
        // reuse; the layout root must be a LinearLayout for the cast.
        LinearLayout rowView = (LinearLayout) (convertView == null ? LayoutInflater.from(
            SettingsContainerRestrictionFragment.getHostActivity(this.fragment)).inflate(LayoutIds.device_info_layout, null) : convertView);

        TextView lblView = (TextView) rowView.findViewById(ViewIds3.labelText);
        TextView valView = (TextView) rowView.findViewById(ViewIds3.labelValue);

        lblView.setText(items.get(position).getLabel());
        valView.setText(items.get(position).getValue());

        return rowView;
    }

}
