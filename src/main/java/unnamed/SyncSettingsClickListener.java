/*
 * Opens the system sync settings screen from the application context, which is why NEW_TASK is
 * added, and logs rather than fails when no activity handles that action.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class SyncSettingsClickListener implements View.OnClickListener{
	final ContainerSettingsTitles titles;
	
	SyncSettingsClickListener(ContainerSettingsTitles titles){
		this.titles = titles;
	}
	
	@Override
	public void onClick(View view){
		try{
		Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			titles.application.startActivity(intent);
		} catch(ActivityNotFoundException ae){
			Logger3.error(ContainerSettingsTitles.LOG_TAG, ae, "Error opening settings app");
		} 
	}
}
