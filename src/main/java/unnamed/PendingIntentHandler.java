/*
 * Keyed registry of PendingIntents: store, fetch or remove one by key, or cancel all.
 */
package unnamed;

import android.app.PendingIntent;

public interface PendingIntentHandler {
    void cancelAll();

    void putPendingIntent(String key, PendingIntent pendingIntent);

    void removePendingIntent(String key);

    PendingIntent getPendingIntent(String key);
}
