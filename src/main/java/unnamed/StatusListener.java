package unnamed;

import android.content.Intent;

/**
 * Status-change and lifecycle hooks; isStatusSet checks one named status.
 */
public interface StatusListener extends PendingIntentHandler {
    void onStatusChanged();

    void onIntent(Intent intent);

    boolean isStatusSet(String status);

    void onStart();

    void onStop();

    void onError();
}
