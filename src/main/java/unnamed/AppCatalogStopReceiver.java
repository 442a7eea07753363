/*
 * Finishes the settings activity given to the constructor when a broadcast with action
 * INTENT_ACTION_STOP_APPCATALOG arrives; broadcasts with any other action are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.appcatalog.ui.activities.AppCatalogSettingsActivity;

//Closes the settings activity when the app catalog is stopped.
public class AppCatalogStopReceiver extends BroadcastReceiver {
    
    /**
     * Kept only so onReceive can finish it; this class never registers itself for broadcasts.
     */
    final AppCatalogSettingsActivity activity;
    
    public AppCatalogStopReceiver(AppCatalogSettingsActivity activity){
        this.activity=activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("INTENT_ACTION_STOP_APPCATALOG")){
            activity.finish();
        }
    }
}
