package unnamed;

import android.app.IntentService;
import android.app.PendingIntent;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * Runs a RetryConfig: execute sends the action once after its delay, start schedules the next
 * retry and counts it under the config's key, and cancel forgets the attempts made so far.
 */
public class RetryAction extends PendingRetryScheduler {
    private static final String TAG = DeviceUtils.getSimpleClassName(RetryAction.class);
    private final RetryConfig config;
    private final RetryListener listener;

    public RetryAction(RetryConfig config, ControlApplication application, RetryListener listener) {
        this.config = config;
        this.application = application;
        this.listener = listener;
    }

    public PendingIntent execute() {
        Logger3.debug(TAG, "Scheduling ", config.getAction(), " in " + config.getInterval() + " ms");
        return IntentLauncher.scheduleDelayedAction(application, config.getInterval(), config.getAction(),
                config.getServiceClass(), config.getExtras());
    }

    /**
     * When the attempts are used up the count starts again from zero and the listener is told.
     */
    @SuppressWarnings("unchecked")
    public void start() {
        boolean exhausted = scheduleRetry(config.getRetryInterval(), config.getMaxRetries(), config.getAction(),
                config.getKey(), (Class<? extends IntentService>) config.getServiceClass(), config.getExtras(),
                config.isBackoff());
        if (exhausted) {
            cancel();
            if (listener != null) {
                listener.onRetriesExhausted();
            }
        }
    }

    public void cancel() {
        if (config.getKey() != null) {
            application.getAccountService().getPreferenceStore().removeKey(config.getKey());
        }
    }
}
