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

    /**
     * Size of the download pool and the number of rows scheduled at once.
     */
    int getMaxConcurrentDownloads();

    /**
     * Zero or less means no size limit.
     */
    long getMaxFileSize();

    /**
     * The state a download takes when its data or post-processing fails.
     */
    DownloadState getFailureState();
}
