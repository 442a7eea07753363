/*
 * Watches a content setting for the install-prompt activity. On each change it logs the event and
 * calls the activity's static handler with the activity it was built with. The handler passed to
 * the constructor decides the thread on which onChange runs.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.zalrenex.maas360.android.control.ui.AppInstallPromptActivity;

public class UnknownSourcesObserver2 extends ContentObserver {

	final AppInstallPromptActivity activity;

	public UnknownSourcesObserver2(AppInstallPromptActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Logger3.info(AppInstallPromptActivity.getTag(),
				"UnKnown Sources Setting change signaled.");
		AppInstallPromptActivity.onUnknownSourcesChanged(activity);
	}
}
