/*
 * Drawer entry that starts HomeAppCatalogActivity when selected. Through DrawerItem's listeners
 * this happens as the drawer slides shut.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;

import com.zalrenex.maas360.android.appcatalog.ui.activities.HomeAppCatalogActivity;

public class HomeDrawerItem extends DrawerItem{

	public HomeDrawerItem(Activity activity, DrawerLayout drawerLayout,
			int view) {
		super(activity,drawerLayout,view);
	}

	@Override
	protected void onSelected() {	
		Intent intent = new Intent(activity,HomeAppCatalogActivity.class);
		activity.startActivity(intent);
	}

}
