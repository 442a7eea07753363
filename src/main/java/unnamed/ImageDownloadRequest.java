/*
 * A download task that DownloadManager runs on its own thread. run builds a listener that turns
 * every outcome into either onStateChanged or onErrorCode for requestId, then submits a file
 * download to the shared HTTP queue. Every outcome of the request (data, error, cancel, or a
 * refused submit) ends with onTaskFinished, so the manager always gets its slot back. When both a
 * checksum and a key are set, processFile verifies, decrypts and gunzips the file before success
 * is reported.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class ImageDownloadRequest implements Runnable {

	 private static final String LOG_TAG = DeviceUtils.getSimpleClassName(ImageDownloadRequest.class);
	int requestId;
	HttpQueueListener listener;
	Context context;
	String url;
	String fileName;
	String baseName;
	String extension;
	String directory;
	String expectedChecksum;
	String decryptionKey;
	String username;
	String password;

	/**
	 * Short form with no directory, checksum or key, so the data callback skips processFile.
	 */
	public ImageDownloadRequest(Context context, String url,HttpQueueListener listener, String fileName, int requestId) {
		this.listener = listener;
		this.context = context;
		this.url = url;
		this.fileName = fileName;
		this.requestId = requestId;
	}
	public ImageDownloadRequest(Context context, String url,HttpQueueListener listener, String fileName, int requestId, String directory, String baseName, String extension, String expectedChecksum, String decryptionKey) {
		this.listener = listener;
		this.context = context;
		this.url = url;
		this.fileName = fileName;
		this.baseName = baseName;
		this.extension = extension;
		this.requestId = requestId;
		this.directory = directory;
		this.expectedChecksum = expectedChecksum;
		this.decryptionKey = decryptionKey;
	}

	@Override
	public void run() {
		DownloadListener downloadListener = new DownloadListener() {

					@Override
					public void onProgress(String key, int size, int totalSize) {
						Logger3.debug ("ImageDownloadTask", "Image : status");
					}

					@Override
					public void onCancelled(String request) {
						Logger3.debug ("ImageDownloadTask", "Image : interrupted");
						listener.onErrorCode(requestId);
						// This runs on the thread that calls cancel, not the download thread.
						DownloadManager.getInstance().onTaskFinished(ImageDownloadRequest.this);
					}

					@Override
					public void onDataReceived(String key, byte[] data) {
						Logger3.debug ("ImageDownloadTask", "Image : data received");
						boolean success = true;
						// Post-processing runs only when both values are non-null. A failed check
						// or decryption is reported through onErrorCode.
						if (expectedChecksum != null && decryptionKey != null){
							success = processFile();
						}
						if (success) {
							listener.onStateChanged(requestId);
						} else {
							listener.onErrorCode(requestId);
						}
						DownloadManager.getInstance().onTaskFinished(
								ImageDownloadRequest.this);
					}

					@Override
					public void onError(String request, int error) {
						Logger3.debug ("ImageDownloadTask", "Image : Connection error" + error);
					    listener.onErrorCode(requestId);
						DownloadManager.getInstance().onTaskFinished(
								ImageDownloadRequest.this);

					}

				};
		Logger3.debug ("ImageDownloadTask", "Image :Submitting the request");
		ServerRequest request = DownloadRequestFactory.createFileDownloadRequest(DownloadRequestFactory.createFileDownloadKey(fileName), url,
				downloadListener, fileName, false);

		if (username != null && password != null){
			request.setCredentials(new Credentials(username,password));
		}
		// A false result means the request was not queued and no callback will come, so the error
		// and the release of the slot happen here. The meaning of the 2 is not shown.
		if (!HttpRequestQueue.getInstance().submit(request, 2)) {
			Logger3.debug ("ImageDownloadTask", "Image : No Internet connectivity");
			listener.onErrorCode(requestId);
			DownloadManager.getInstance().onTaskFinished(ImageDownloadRequest.this);
		}

	}

	/**
	 * Check the CheckSum, decrypt and then Unzip the file
	 */
	public boolean processFile(){
		boolean success = true;
		try {
			// The three parts are joined directly, so directory must end with a separator.
			// Example: "/d/" + "img" + ".gz" gives "/d/img.gz".
			File file = new File(directory + baseName + extension);  
			if (file.exists()) {
				Logger3.info(LOG_TAG, "Processing file ", file.getName());

				/* Check the CheckSum */
				String checkSum = FileDigests.sha1(file);
				// An empty checksum skips both verification and decryption, and the file is only
				// renamed to "<base>downloaded<ext>" before unzipping.
				if (DeviceUtils.isNotEmpty(expectedChecksum)){
					if (DeviceUtils.equalsNullSafe(checkSum, expectedChecksum)){

						/* Decrypt the payload */
						File output = new File(directory + baseName + "decrypted" + extension);
						// The key bytes use the platform default charset. Whether output exists
						// afterwards is the only test of success.
						FileCrypto.encryptFile(decryptionKey.getBytes(), file, output, false, output.getAbsolutePath());
						if (!output.exists()) {
							Logger3.warn(LOG_TAG, "Not able to decrypt downloaded file ", file.getName());
							success = false;
						} else if (!file.delete()){
							success = true;
							Logger3.warn(LOG_TAG, "Error deleting encrypted file ", file.getName());
						}else {
							success = true;
							Logger3.warn(LOG_TAG, "deleted encrypted file ", file.getName());
						}
						file = output;
					} else {
						// A checksum mismatch returns false at once and leaves the file as
						// downloaded.
						return false;
					}

				}else {
					Logger3.debug(LOG_TAG, "File doesn't require encryption ", file.getName());
					File renamed = new File(directory + baseName + "downloaded" + extension);
					if (!file.renameTo(renamed)) {
						return false;
					}
					file = renamed;
				}

				/* Unzip the file. */
				File unzipped = new File(directory + baseName + extension);
				// The result goes back to the original name, which is free by now because that
				// file was deleted or renamed earlier.
				FileCrypto.gunzipFile(file, unzipped);
				if (unzipped.exists()) {
					Logger3.debug(LOG_TAG, "unzipped file: " + file.getName() +" to"+unzipped.getName());
					if (file.exists()) {
						file.delete();
					}
				}else {
					// If gunzip produces nothing, the intermediate file gets the original name
					// back. The method still returns true.
					if (file.exists()){
						file.renameTo(new File(directory + baseName + extension));
					}
					Logger3.warn(LOG_TAG, "Cannot unzip file ", unzipped.getName());
				}
			}
		} catch(Exception e) {
			success = false;
			Logger3.error(LOG_TAG, e);
		}
	    // It also returns true when the expected file does not exist, because success starts out
	    // true.
	    return success;
	}
}
