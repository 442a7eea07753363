package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Functional interface for helping build
 * PendingIntent objects
 */
public interface PendingIntentFactory {
    public PendingIntent create(Context context,long timestamp);

    /** A pending intent for the component the intent reaches: see PendingIntentFactory2.create. */
    static PendingIntent create(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntentFactory2.create(context, requestCode, intent, flags);
    }

    static PendingIntent createPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntentFactory2.create(context, requestCode, intent, flags);
    }

    static PendingIntent createBroadcastIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntentFactory2.getBroadcast(context, requestCode, intent, flags);
    }
}
