/*
 * Drawer entry that opens the app list screen, titled with the featured string and given list type
 * 9 through AppListActivity.createIntent. It runs once the drawer has nearly closed.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.widget.DrawerLayout;

import com.zalrenex.maas360.android.appcatalog.ui.activities.AppListActivity;

public class FeaturedDrawerItem extends DrawerItem{

	public FeaturedDrawerItem(Activity activity, DrawerLayout drawerLayout,
			int view) {
		super(activity,drawerLayout,view);
	}

	@Override
	protected void onSelected() {		
		Resources res = activity.getResources();
		Intent intent = AppListActivity.createIntent(activity, res.getString(StringIds.title_featured), 9);
	    activity.startActivity(intent);		
	}

}
