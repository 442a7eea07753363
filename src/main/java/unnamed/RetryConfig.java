package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * What a RetryAction schedules: the action and the service it goes to, the delay for a single run,
 * and for retries the interval in seconds, the attempt limit, whether the interval grows with each
 * attempt, and the preference key that counts the attempts. Built by ActionBuilder.
 */
public class RetryConfig {
    String action;
    Class<?> serviceClass;
    long interval;
    boolean backoff;
    int maxRetries = -1111111111;
    String key;
    int retryInterval = -1111111111;
    final Map<String, String> extras = new HashMap<String, String>();

    public String getAction() {
        return action;
    }

    public Class<?> getServiceClass() {
        return serviceClass;
    }

    public long getInterval() {
        return interval;
    }

    public boolean isBackoff() {
        return backoff;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public String getKey() {
        return key;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
