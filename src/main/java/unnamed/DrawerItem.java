/*
 * Base for navigation drawer entries. The constructor finds a view by id in the activity and gives
 * it a click listener; that listener closes the drawer and then runs the subclass's onSelected.
 * Because the lookup happens in the constructor, the activity's layout must already be set.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public abstract class DrawerItem {
	
	protected Activity activity;
	protected DrawerLayout drawerLayout;
	 
	protected abstract void onSelected();

	protected View view;
 
	public DrawerItem(Activity activity,DrawerLayout drawerLayout,int viewId) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		view = activity.findViewById(viewId);
		view.setOnClickListener(new DrawerItemClickListener(this));
	}
	
	
	public void setVisibility2(int visibility) {
		view.setVisibility(visibility);
	}
	public void setBackgroundColor(int color) {
		view.setBackgroundColor(color);
	}	
	
}
