package unnamed;

/**
 * Supplies network status and the retry, delay and thread limits.
 */
public interface DownloadPolicy {

    boolean isMetered();

    boolean isRoaming();

    long getDelay();

    int getMaxRetries();

    int getMaxThreads();
}
