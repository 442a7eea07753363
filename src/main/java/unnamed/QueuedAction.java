/*
 * Callback that BroadcastQueue runs with a context when it flushes.
 */
package unnamed;

import android.content.Context;

public interface QueuedAction {
	void execute(Context context);
}
