package unnamed;

import android.app.PendingIntent;

/**
 * A keyed registry of PendingIntents, shared by most of the listener interfaces here.
 */
public interface PendingIntentHandler {
    void clearAll();

    void register(String key, PendingIntent pendingIntent);

    void cancel(String key);

    PendingIntent getPendingIntent(String key);
}
