/*
 * Shows fragment items in the second child of the ViewSwitcher that is the container view's
 * parent, and returns to the settings list in the first child.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ViewSwitcher;

/**
 * Navigates based on showing/hiding view switcher contents.
 */
public class ViewSwitcherNavigator extends NavigationHandler {
	
	public ViewSwitcherNavigator( Activity activity, View containerView, SettingsListFragment host){
		super(activity, containerView, host);
		// containerView must be a direct child of a ViewSwitcher, or this cast throws
		// ClassCastException.
		viewSwitcher = (ViewSwitcher) containerView.getParent();
	}
	/**
	 * This initializer runs before the constructor body, so the value assigned in the constructor
	 * is kept.
	 */
	private ViewSwitcher viewSwitcher = null;
	@Override
	@SuppressLint("NewApi")
	public void handleItemSelected(int pos, ComplianceItem item) {
		super.handleItemSelected(pos, item);
		// Container items launched an activity instead, so the switcher stays on the list.
		if(!isFragmentContainer(item)){
			// Child 1 is the detail pane holding containerView.
			viewSwitcher.setDisplayedChild(1);
			if(activity.getActionBar().isShowing()){
				activity.getActionBar().setDisplayHomeAsUpEnabled(true);
				// Set the title to the selected items title.
				activity.getActionBar().setTitle(item.getName());
			}
		}
	}
	@Override
	@SuppressLint("NewApi")
	public void returnToSettings() {
		
		// With no fragment showing, this falls back to the base version, which casts the activity
		// to DelegatorActivity.
		if(currentFragment != null){
			
			if(activity.getActionBar().isShowing()){
				
				activity.getActionBar().setTitle(StringResources4.settings);
				
			}
			
			// detachCurrentFragment always returns true, so this block always runs.
			if(super.detachCurrentFragment()) {
				host.clearActivatedPosition();
				viewSwitcher.setDisplayedChild(0);
				currentItem = null;
			}
		}else{
			super.returnToSettings();
		}
	}
	@Override
	public boolean handleBackPressed() {
		boolean handled = false;
		// Back is consumed only when a fragment is showing and the host was not navigated
		// directly; otherwise false leaves it to the caller.
		if(!host.isDirectlyNavigated() && currentFragment != null){
			returnToSettings();
			handled = true;
		}
		return handled;
	}
}
