/*
 * Lifecycle states of a download; DownloadsAdapter chooses row controls from them.
 */
package unnamed;

public enum DownloadState {
    NOT_STARTED,
    WAITING,
    WAITING_FOR_NETWORK,
    ONGOING,
    COMPLETE,
    FAILED,
    USER_PAUSED,
    USER_CANCELLED, POST_DOWNLOAD_PROCESSING
}
