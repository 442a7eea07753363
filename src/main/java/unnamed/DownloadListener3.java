/*
 * Callbacks through which a download runner reports progress and each outcome of a task;
 * DownloadRunnable calls these as its state changes, from pausing or cancelling to HTTP, file and
 * post-processing results.
 */
package unnamed;

public interface DownloadListener3 {

    public void onStarted(DownloadInfo downloadInfo);

    public void onProgress(DownloadInfo downloadInfo);

    public void onCancelled(DownloadInfo downloadInfo);

    public void onHttpError(DownloadInfo downloadInfo,
                            int errorCode, String errorMessage);

    public void onPostProcessing(DownloadInfo downloadInfo);

    /**
     * Supplies the factory that runPostProcessing asks for a check object; a null result from it
     * fails the download.
     */
    public PlaceholderFactory getPostProcessorProvider();

    public void onComplete(DownloadInfo downloadInfo);

    public void onInterrupted(DownloadInfo downloadInfo);

    public void onError(DownloadInfo downloadInfo, Exception ex);

    public void onPaused(DownloadInfo downloadInfo);

    public void onFailed(DownloadInfo downloadInfo);

    public void onCannotResume(DownloadInfo downloadInfo);

    public void onFileError(DownloadInfo downloadInfo);

    public void onUnauthorized(DownloadInfo downloadInfo);
}
