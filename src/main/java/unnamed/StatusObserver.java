/*
 * Restarts the settings list loader through reloadData whenever observed content changes;
 * callbacks run on the handler passed in.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

class StatusObserver extends ContentObserver {
	final SettingsListFragment fragment;
	
	public StatusObserver(SettingsListFragment fragment, Handler handler) {
		super(handler);
		this.fragment = fragment;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		
		fragment.reloadData();
		Logger3.debug(SettingsListFragment.TAG, "Content changed, updating the title.");
	}
}
