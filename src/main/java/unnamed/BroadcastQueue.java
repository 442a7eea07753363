/*
 * Holds intents and their handlers until flush hands a snapshot of them to a new background
 * thread, which runs each handler in order. The pending list is the only shared state, and every
 * access to it locks on the list itself. Before a handler runs, its intent is marked with the
 * queued-message extra, so a later non-forced enqueue of that same intent is dropped. A handler
 * that throws is queued again with force.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BroadcastQueue {

	static final String TAG = BroadcastQueue.class.getSimpleName();
	private static volatile BroadcastQueue instance;
	private final List<QueuedIntent> pendingIntents = new ArrayList<QueuedIntent>();
	private static final Object lock = new Object();

	private BroadcastQueue() {
	}

	public static BroadcastQueue getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new BroadcastQueue();
				}
			}
		}
		return instance;
	}

	public void enqueue(final Intent intent, final QueuedAction handler) {
		enqueue(intent, handler, false);
	}

	public void clear() {
		synchronized (pendingIntents) {
			pendingIntents.clear();
		}
	}

	// Intents already delivered from the queue are only queued again when forced
	final void enqueue(final Intent incomingIntent, final QueuedAction handler, final boolean forceEnqeue) {
		if (forceEnqeue || !incomingIntent.getBooleanExtra("EXTRA_QUEUED_INTENT_MESSAGE", false)) {
			synchronized (pendingIntents) {
				pendingIntents.add(new QueuedIntent(incomingIntent, handler));
			}
		}
	}

	public void flush(final Context context) {
		// Copying and clearing under the lock lets new enqueues go ahead while the snapshot runs
		// outside it; an empty queue starts no thread.
		final List<QueuedIntent> list = new ArrayList<QueuedIntent>();
		Logger3.info(TAG, "Processing queued broadcast intent");
		synchronized (pendingIntents) {
			if (pendingIntents.size() > 0) {
				list.addAll(pendingIntents);
				pendingIntents.clear();
			}
		}
		Logger3.info(TAG, "Number of pending broadcast intent is " + list.size());
		if (list.size() > 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					for (QueuedIntent queuedIntent : list) {
						try {
							Logger3.info(TAG, "Processing queuedIntentMessage ");
							queuedIntent.getIntent().putExtra("EXTRA_QUEUED_INTENT_MESSAGE", true);
							queuedIntent.getHandler().execute(context);
						} catch (Exception e) {
							Logger3.error(TAG, e, "Failed Processing queuedIntentMessage");
							// A failed item waits for the next flush and is not retried in this
							// loop, so one failing handler cannot spin forever.
							enqueue(queuedIntent.getIntent(), queuedIntent.getHandler(), true);
						}
					}
				}
			}).start();
		}
	}
}
