/*
 * Restarts the settings list loader through SettingsListFragment.reloadData when the
 * "OOC.REFRESH_SETTINGS_ON_OOC_TO_IN_COMPLIANCE" broadcast arrives; the fragment registers it in
 * onStart.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver {
	final SettingsListFragment fragment;
	
	RefreshReceiver(SettingsListFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("OOC.REFRESH_SETTINGS_ON_OOC_TO_IN_COMPLIANCE")) {
            fragment.reloadData();
        }
    }
}
