/*
 * Drawer entry that shows a dialog with the welcome message given at construction, rendered from
 * HTML with links enabled. When AppCatalogUtils says the welcome message should show, it first
 * stores the setting as false and hides the two notification circles. That way the markers
 * disappear once the message has been opened.
 */
package unnamed;

import android.support.v7.app.AlertDialog;
import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

public class WelcomeDrawerItem extends DrawerItem{

	private String message;
	/**
	 * Used as the left, top and right spacing around the message view in the dialog; the bottom
	 * spacing is 0.
	 */
	private final int maxWidth = 50;

	public WelcomeDrawerItem(Activity activity, DrawerLayout drawerLayout,
			int view, String message) {
		super(activity,drawerLayout,view);
		this.message = message;
	}

	@Override
	protected void onSelected() {	
		if(AppCatalogUtils.isShowWelcomeMessage()){
			AppDatabaseManager.getInstance().getSettingsDao().setValue("show_welcome_msg", "false");
			activity.findViewById(ViewIds3.notify_circle_announcement).setVisibility(View.GONE);
			activity.findViewById(ViewIds3.notify_circle).setVisibility(View.GONE);
		}
		TextView dialogMessage = new TextView(activity);	
		SpannableString s = new SpannableString(Html.fromHtml(message));
		RatingFormatter.enableLinks(dialogMessage);
		dialogMessage.setText(s);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The positive button has no listener, so pressing it only closes the dialog through the
		// AlertDialog default.
		builder
				.setView(dialogMessage, maxWidth,maxWidth, maxWidth, 0)
				.setPositiveButton(StringIds.dialog_button_dismiss, null)
				.create().show();
	}
	

}
