/*
 * Pairs an intent with the action to run for it; BroadcastQueue stores these and marks the intent
 * before running the action.
 */
package unnamed;

import android.content.Intent;

public class QueuedIntent {

	private Intent intent;
	private QueuedAction handler;

	public QueuedIntent(final Intent intent, final QueuedAction handler) {
		this.intent = intent;
		this.handler = handler;
	}
	public Intent getIntent() {
		return intent;
	}
	public QueuedAction getHandler() {
		return handler;
	}
}
