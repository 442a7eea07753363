/*
 * Renders LocationItem rows for a list and marks the location the user is currently checked in at.
 * The last check-in type, status and id are read from the preference store once, in the
 * constructor. Every row drawn by this adapter uses that snapshot. getView inflates a new row on
 * each call and shows the name. It hides one icon, and it shows a distance line only for type 1.
 * When the adapter is selectable, tapping a row opens the detail activity with the item's summary
 * as the location id.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.AdminLocationFragment;
import com.zalrenex.maas360.android.control.ui.IndividualLocationInfoActivity;

import java.util.List;

public class LocationListAdapter extends ItemListAdapter <LocationItem> {
	private boolean selectable;
	private int lastCheckedInType;
	private String lastCheckedInStatusId;
	private int lastCheckedInStatus;
	public LocationListAdapter(Context context, List<LocationItem> items, boolean selectable) {
		super(context, items);
		this.selectable = selectable;
		PreferenceStore2 prefs = ControlApplication.getInstance().getAccountService().getPreferenceStore();
		this.lastCheckedInType = prefs.getInt("lastCheckedInType");
		this.lastCheckedInStatusId = prefs.getString("lastCheckedInStatusID");
		this.lastCheckedInStatus =  prefs.getInt( "lastCheckedInStatus");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LocationItem item = getItems().get(position);
		LinearLayout itemView = (LinearLayout)LayoutInflater.from(getContext()).inflate(LayoutIds.location_list_layout, null);
		TextView itemName = (TextView)itemView.findViewById(ViewIds3.location_item_name);
		itemName.setText(item.getName());
		// Rows that cannot be tapped are drawn with plain black names.
		if(!selectable){
			itemName.setTextColor(Color.rgb(0, 0, 0));
		}
		// Type 1 hides the wifi icon and any other type hides the geo icon, so
		// each row shows the icon of the other kind.
		ImageView hiddenIcon = (ImageView)itemView.findViewById(item.getType2() == 1 ? ViewIds3.wifiIcon : ViewIds3.geoIcon);
		hiddenIcon.setVisibility(View.GONE);
		TextView distanceView = (TextView)itemView.findViewById(ViewIds3.location_distance);
		if(item.getType2() == 1){
			String distance;
			distance = AdminLocationFragment.formatDistance(item.getLatitude(), item.getLongitude());
			// A null distance is shown as "N/A"; the label is bolded through HTML markup.
			distanceView.setText(Html.fromHtml(new StringBuilder().append("<b>").append(getContext().getResources().getString(StringResources4.cr_distance_current_location)).append("</b> ").append(distance == null ? "N/A" : distance).toString()));
		}	
		TextView currentStatusView = (TextView)itemView.findViewById(ViewIds3.location_current_status);
		
		// Checked in either at the home location (type 1) or at the last checked-in location (type 2)
		boolean defaultHomeLocation = false;
		// Because && binds tighter than ||, this reads as: (home exists, summary equals home id,
		// type 1, status 1) or (summary equals the stored id, type 2, status 1). For example, type
		// 2 and status 1 with a matching id marks the row checked in.
		if((AdminLocationFragment.getHomeLocation() != null) && (item.getSummary().equals(AdminLocationFragment.getHomeLocation().getId())
				&& (this.lastCheckedInType == 1) && (this.lastCheckedInStatus == 1)) || item.getSummary().equals(this.lastCheckedInStatusId) &&
				((this.lastCheckedInType == 2) && (this.lastCheckedInStatus == 1))){
			currentStatusView.setText(getContext().getString(StringResources4.currently_checked_in));
			defaultHomeLocation = true;
		}
		else{
			currentStatusView.setVisibility(View.GONE);
		}
		
		if(selectable){
			// The flag is copied into a final local so the anonymous listener below can capture
			// it.
			final boolean checkedIn = defaultHomeLocation;
			itemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					final Intent intent =  new Intent (getContext().getApplicationContext(), IndividualLocationInfoActivity.class);
					intent.putExtra("Id", item.getSummary());
					// The "type" extra carries the checked-in flag, and "SSID" carries the item's
					// name.
					intent.putExtra("type", checkedIn); 
					intent.putExtra("SSID", item.getName());
					getContext().startActivity(intent);
				}
			});
		}
		return itemView;
	}
}
