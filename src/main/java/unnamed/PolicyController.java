package unnamed;

import android.content.Intent;

/**
 * Applies and queries policies by key, with lifecycle hooks and the keyed PendingIntent registry.
 */
public interface PolicyController extends PendingIntentHandler {
    void reset();

    void handleIntent(Intent intent);

    void setStatus(KnoxContainerStatus knoxContainerStatus, String message);

    void applyPolicy(String type, String key, String value, String extra);

    /**
     * Same inputs as applyPolicy, plus a retry count and a flag.
     */
    void applyPolicyWithRetry(String type, String key, String value, String extra, int retryCount, boolean flag);

    void setPolicy(String key, boolean value);

    /**
     * Like setPolicy, but takes a delay.
     */
    void setPolicyWithDelay(String key, boolean value, long delay);

    void setPolicyWithDetails(String key, boolean value, String name, String details);

    boolean isPolicySet(String key);

    void onIntent(Intent intent);

    void setPolicyFlag(String key, boolean value);

    boolean isActive();

    boolean hasPolicy(String key);

    void onReceive(Intent intent);

    boolean isReady();

    boolean isEnabled(String key);

    void start();

    void stop();

    void pause();

    boolean isRunning();

    void resume();

    void onStart();

    long getTimeout();

    void onStop();

    void onPause();

    void onResume();

    void onDestroy();

    void onCreate();

    void onRestart();

    void onSave();

    void onRestore();

    boolean removeContainer();
}
