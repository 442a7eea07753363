/*
 * Drawer entry that opens AppCatalogSettingsActivity when selected. DrawerItem's listeners trigger
 * this once the drawer has slid almost closed.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;

import com.zalrenex.maas360.android.appcatalog.ui.activities.AppCatalogSettingsActivity;

public class SettingsDrawerItem extends DrawerItem{

	public SettingsDrawerItem(Activity activity, DrawerLayout drawerLayout,
			int view) {
		super(activity,drawerLayout,view);
	}

	@Override
	protected void onSelected() {	
		Intent intent = new Intent(activity,AppCatalogSettingsActivity.class);
		activity.startActivity(intent);
	}

}
