/*
 * Drawer entry that opens the app list through a filter descriptor rather than a plain title. The
 * descriptor is built with the my-apps title and type 13 and is marked featured before the intent
 * is created.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.widget.DrawerLayout;

import com.zalrenex.maas360.android.appcatalog.model.AppDataTypeDescriptor;
import com.zalrenex.maas360.android.appcatalog.ui.activities.AppListActivity;

public class MyAppsDrawerItem extends DrawerItem{

	public MyAppsDrawerItem(Activity activity, DrawerLayout drawerLayout,
			int view) {
		super(activity,drawerLayout,view);
	}

	@Override
	protected void onSelected() {	
		Resources res = activity.getResources();
		AppDataTypeDescriptor filter = new AppDataTypeDescriptor(res.getString(StringIds.title_my_apps), 13);
		filter.setFeatured(true);
		Intent intent = AppListActivity.createIntent(activity, filter);
		activity.startActivity(intent);		
	}

}
