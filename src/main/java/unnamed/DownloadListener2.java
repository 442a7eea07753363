/*
 * Per-download lifecycle callbacks, each keyed by the download's row id; on registration the
 * manager immediately calls the one matching the row's current state, such as onSized with current
 * and total bytes for a running download.
 */
package unnamed;

public interface DownloadListener2 {
    void onWaiting(long downloadId);

    void onSized(long downloadId, long currentBytes, long totalBytes);
    
    void onCancelled(long downloadId);

    void onPaused(long downloadId);

    void onResumed(long downloadId);

    void onComplete(long downloadId);

    void onFailed(long downloadId);

    void onError(long downloadId, Exception e);

    void onRemoved(long downloadId);

    void onPostProcessing(long downloadId);

    void onStatusChanged(long downloadId, int statusCode, String reason);

	void onProgress(long downloadId, long currentBytes);
}
