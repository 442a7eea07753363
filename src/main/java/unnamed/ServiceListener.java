package unnamed;

import android.content.Intent;

/**
 * Service lifecycle callbacks; onServiceResult reports a named outcome.
 */
public interface ServiceListener extends PendingIntentHandler {
    void onServiceStart();

    void onServiceIntent(Intent intent);

    void onServiceResult(String name, boolean success);

    void onServiceState(boolean running, boolean flag);

    void onServiceStop();

    void onServiceBind();

    void onServiceUnbind();
}
