/*
 * Handles and validates incoming Intents, with the inherited PendingIntent registry.
 */
package unnamed;

import android.content.Intent;

public interface IntentHandler extends PendingIntentHandler {
    void handleIntent(Intent intent);

    void validateIntent(Intent intent);
}
