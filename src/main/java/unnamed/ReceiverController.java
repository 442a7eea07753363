package unnamed;

import android.content.Intent;

/**
 * register and unregister bracket broadcast receiving. Each lifecycle hook has an Intent-taking
 * counterpart.
 */
public interface ReceiverController extends PendingIntentHandler {
    void register();

    void onReceive(Intent intent);

    void setReceiving(boolean receiving);

    void unregister();

    void onBroadcast(Intent intent);

    void onStart();

    void onStarted(Intent intent);

    void onStop();

    void onStopped(Intent intent);

    void onPause();

    void onPaused(Intent intent);

    void onResume();

    void onResumed(Intent intent);

    void onDestroy();
}
