package unnamed;

import android.content.Intent;

/**
 * Callbacks for session start and end, download enqueueing and intent handling.
 */
public interface AppSessionListener {
	
	void onSessionStart();

	void onSessionEnd();
	
	/**
	 * Enqueue download for the app and notify progress on the listener passed.
	 *
	 * @param app the app
	 * @param listener the listener
	 */
	long enqueueDownload(AppInfo app, DownloadListener2 listener);
	
	/**
	 * Handle intent.
	 *
	 * @param intent the intent
	 */
	void handleIntent(Intent intent);
	
}
