package unnamed;

import android.app.IntentService;
import android.content.Intent;

/**
 * Intent service that forwards each intent to {@link #handleQueuedIntent(Intent)}
 * and logs exceptions thrown while being destroyed.
 */
public abstract class QueuedIntentService extends IntentService {

    /**
     * toString() includes the "class " prefix and package in the tag.
     */
    private static final String logTag = QueuedIntentService.class.toString();


    public QueuedIntentService(String name) {
        super(name);
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            Logger3.error(logTag, e, "Failed Processing queuedIntentMessage");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        handleQueuedIntent(intent);
    }

    public abstract void handleQueuedIntent(Intent intent);
}
