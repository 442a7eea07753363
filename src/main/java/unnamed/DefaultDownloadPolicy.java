/*
 * Gives a fixed download policy: never metered or roaming, no start delay, five retries, three
 * threads, no file size limit, and FAILED as the state for failed downloads.
 */
package unnamed;

public class DefaultDownloadPolicy implements DownloadPolicy {

    @Override
    public boolean isMetered() {
        return false;
    }

    @Override
    public boolean isRoaming() {
        return false;
    }

    @Override
    public long getDelay() {
        return 0l;
    }

    @Override
    public int getMaxRetries() {
        return 5;
    }

    @Override
    public int getMaxThreads() {
        return 3;
    }

    @Override
    public int getMaxConcurrentDownloads() {
        // Reads through getMaxThreads, so a subclass that changes the thread count also changes
        // concurrency; here both are 3.
        return getMaxThreads();
    }

    @Override
    public long getMaxFileSize() {
        return 0l;
    }

    @Override
    public DownloadState getFailureState() {
        return DownloadState.FAILED;
    }
}
