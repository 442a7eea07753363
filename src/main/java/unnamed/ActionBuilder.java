package unnamed;

/**
 * Builds the RetryConfig that a RetryAction schedules. Unset retry values keep the "not set"
 * marker -1111111111 that PendingRetryScheduler understands.
 */
public class ActionBuilder {
    private final RetryConfig config = new RetryConfig();

    public ActionBuilder withAction(String action) {
        config.action = action;
        return this;
    }

    public ActionBuilder withServiceClass(Class<?> serviceClass) {
        config.serviceClass = serviceClass;
        return this;
    }

    /** Delay in milliseconds for a single run through RetryAction.execute. */
    public ActionBuilder withInterval(long interval) {
        config.interval = interval;
        return this;
    }

    public ActionBuilder withBackoff(boolean backoff) {
        config.backoff = backoff;
        return this;
    }

    public ActionBuilder withMaxRetries(int maxRetries) {
        config.maxRetries = maxRetries;
        return this;
    }

    /** Preference key under which the attempts are counted. */
    public ActionBuilder withKey(String key) {
        config.key = key;
        return this;
    }

    /** Retry interval in seconds for RetryAction.start. */
    public ActionBuilder withRetryInterval(int retryInterval) {
        config.retryInterval = retryInterval;
        return this;
    }

    public ActionBuilder withExtra(String name, String value) {
        config.extras.put(name, value);
        return this;
    }

    public RetryConfig build() {
        return config;
    }
}
