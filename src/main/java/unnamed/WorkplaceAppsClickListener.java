/*
 * Opens the workplace apps dialog activity from the application context, which needs the NEW_TASK
 * flag because no activity is starting it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.zalrenex.maas360.android.control.ui.WorkplaceAppsListDialogActivity;

class WorkplaceAppsClickListener implements View.OnClickListener{
	final ContainerSettingsTitles titles;
	
	WorkplaceAppsClickListener(ContainerSettingsTitles titles){
		this.titles = titles;
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(titles.application, WorkplaceAppsListDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		titles.application.startActivity(intent);
	}
}
