/*
 * Drawer entry that opens AppTabsActivity. DrawerItem's click flow calls onSelected once the
 * drawer has slid nearly shut, so the new screen starts as the drawer closes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;

import com.zalrenex.maas360.android.appcatalog.ui.activities.AppTabsActivity;

public class AppTabsDrawerItem extends DrawerItem{

	public AppTabsDrawerItem(Activity activity, DrawerLayout drawerLayout,
			int view) {
		super(activity,drawerLayout,view);
	}

	@Override
	protected void onSelected() {	
		Intent intent = new Intent(activity, AppTabsActivity.class);
		activity.startActivity(intent);
	}

}
