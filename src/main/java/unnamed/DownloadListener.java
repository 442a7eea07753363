/*
 * Callbacks a request uses to report errors, cancellation, progress and received data, keyed by
 * request.
 */
package unnamed;

public interface DownloadListener {

	public void onError(String request, int error);
	public void onCancelled(String request);
	public void onProgress(String request, int bytesWritten, int totalBytes);
	public void onDataReceived(String request, byte[] data);
}
