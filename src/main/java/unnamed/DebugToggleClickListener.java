/*
 * Click listener for the app version row that counts taps and, on the tenth qualifying tap, flips
 * debug logging through MdmActionHandler.setDebugLogging and shows a toast.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;

class DebugToggleClickListener implements View.OnClickListener{
	final ContainerSettingsTitles titles;
	/**
	 * Held per listener with no time limit between taps; getProfileItems creates a new listener
	 * each call, so the count restarts whenever the rows are rebuilt.
	 */
	int clickCount;
	DebugToggleClickListener(ContainerSettingsTitles titles){
		this.titles = titles;
		clickCount = 0;
	}
	
	@Override
	public void onClick(View view) {
		handleClick(view);
	}
	
	public void handleClick(View view) {
		// ten taps on the app version row of a non-debuggable build toggle debug logging
		if(!titles.application.isDebuggable()
				&& ((TextView)view.findViewById(ViewIds3.labelText)).getText().toString().equals(titles.application.getString(StringResources.app_version))) {
			clickCount++;
			if(clickCount >= 10) {
				clickCount = 0;
				boolean enableDebugLog;
				// toggle the debug logging
				if(titles.application.getAccountService().getPreferences().getIntValue("writeLogsToFile") == 1) { 
					enableDebugLog = false;	
				}
				else
				{
					enableDebugLog = true;	
				}
			
				MdmActionHandler.setDebugLogging(enableDebugLog);
				if(enableDebugLog)
				{
					 Toast.makeText(ControlApplication.getInstance(), StringResources.enable_debug_msg, Toast.LENGTH_LONG).show();	
				}
				else
				{
					Toast.makeText(ControlApplication.getInstance(), StringResources.disable_debug_msg, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
