package unnamed;

import android.app.PendingIntent;
import android.content.Context;

/**
 * Functional interface for helping build
 * PendingIntent objects
 */
public interface PendingIntentFactory {
    public PendingIntent create(Context context,long timestamp);
}
