/*
 * Streams an HTTP response body straight into a file rather than into memory, and can report
 * percentage progress from a timer thread. A factory method validates the inputs and attaches
 * device details read from account preferences. handleResponse checks the status, opens the
 * target, copies the body in 8 KB chunks until the end or until cancellation, and then signals
 * completion with null data. cleanup always runs afterwards to stop the timer, close both streams
 * and clear the fields, so the same object can run again.
 */
package unnamed;

import org.apache.http.HttpResponse;
import org.apache.http.HttpEntity;
import android.content.Context;
import android.net.Uri;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadRequestFactory extends ServerRequest {

	private static final String LOG_TAG2 = DeviceUtils.getSimpleClassName(DownloadRequestFactory.class);
	private OutputStream output = null;
	private InputStream input = null;
	private Uri uri = null;
	private String fileName = "";
	private boolean trackProgress = false;
	private Timer progressTimer;
	/**
	 * Only the copy loop writes this value and the progress timer thread reads it. volatile makes
	 * each new count visible to the timer thread.
	 */
	volatile long downloadedBytes;

	public DownloadRequestFactory(String key, String url, int method, DownloadListener listener) {
		super(key, url, method, listener);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setTrackProgress(boolean trackProgress) {
		this.trackProgress = trackProgress;
	}

	@Override
	public void handleResponse(HttpResponse response, int error) {
		try {

			if (cancelled) {
				Logger3.info(LOG_TAG2, "Request cancelled ", key);
				return;
			}

			error = checkResponseStatus(response, error);
			if (error != -1) {
				Logger3.warn(LOG_TAG2, "Request ", key, " failed with error "
						+ error);
				listener.onError(key, error);
			} else {
				output = openOutput();

				// When no target could be opened, error code 1003 is reported, unless a cancel has
				// already told the listener.
				if (output == null) {
					if (!cancelled) {
						listener.onError(key, 1003);
					}
					return;
				}

				HttpEntity entity = response.getEntity();
				input = entity.getContent();
				// The length can be -1 when the server sends no length. The timer then sends no
				// progress at all.
				long totalBytes = entity.getContentLength();

				Logger3.debug(LOG_TAG2, "Total size :" + totalBytes);

				downloadedBytes = 0;
				byte[] buffer = new byte[8192];
				int count;

				if (trackProgress) {
					startProgressTimer(totalBytes);
				}

				while ((count = input.read(buffer)) != -1 && !cancelled) {
					output.write(buffer, 0, count);
					downloadedBytes += count;
				}

				Logger3.debug(LOG_TAG2, "Instream:" + downloadedBytes, " bytes for ", key);
				// Locked together with ServerRequest.cancel, so a completed download is either
				// delivered before a cancel or not at all.
				synchronized (this) {
					if (!cancelled) {
						listener.onDataReceived(key, null);
					}
				}
			}
		} catch (Exception e) {
			// Any exception while reading or writing becomes error 1000. The finally block below
			// still releases the streams.
			listener.onError(key, 1000);
			Logger3.error(LOG_TAG2, e);
		} finally {
			cleanup();
		}
	}

	private void cleanup() {

		try {
			if (trackProgress && progressTimer != null) {
				progressTimer.cancel();
			}

			// The nested try/finally closes output even if closing input throws.
			try {
				if (input != null) {
					input.close();
				}
			} finally {
				if (output != null) {
					output.close();
				}
			}
		} catch (IOException e) {
			Logger3.warn(LOG_TAG2, e, "Error cleaning up requests after download " + key);
		} finally {
			progressTimer = null;
			output = null;
			input = null;
		}
	}

	private OutputStream openOutput() {
		try {
			ControlApplication context = ControlApplication.getInstance();
			if (DeviceUtils.isNotEmpty(fileName)) {

				// A name containing a slash is treated as a full path, and the file is created if
				// it is missing. Any other name goes to app-private storage in MODE_PRIVATE, which
				// replaces any existing content.
				if (fileName.indexOf("/") != -1) {
					File file = new File(fileName);
					if (!file.exists()) {
						file.createNewFile();
					}
					output = new FileOutputStream(file);
				} else {
					output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
					Logger3.debug(LOG_TAG2, "Output stream created for fileName :", fileName);
				}
			}else if (uri != null) {
				output = context.getContentResolver().openOutputStream(uri);
				Logger3.debug(LOG_TAG2, "Output stream created for uri :", uri.toString());
			}
		} catch (IOException e) {
			Logger3.warn(LOG_TAG2, e, "Error creating file ");
			output = null;
		}

		return output;
	}

	private void startProgressTimer(final long totalSize) {

		if (progressTimer != null) {
			progressTimer.cancel();
		}
		progressTimer = new Timer();
		// The first tick comes after 100 ms, then one every 300 ms. Example: 4096 of 16384 bytes
		// gives 25. A callback happens only when the whole percent value changes, and the size
		// argument is always 0.
		progressTimer.schedule(new TimerTask() {
			private int lastPercent = 0;

			@Override
			public void run() {

				if (listener != null && totalSize > 0) {
					int percent = (int) (downloadedBytes * 100 / totalSize);
					if (percent != lastPercent) {
						listener.onProgress(key, 0, percent);
						lastPercent = percent;
					}
				}
			}
		}, 100, 300);
	}

	public static ServerRequest createFileDownloadRequest(String key, String url,
			DownloadListener listener, String fileName, boolean trackProgress){
		DownloadRequestFactory request = null;
		// Returns null unless key, listener and fileName are all given. Method 0 is the same value
		// createGetRequest uses.
		if (DeviceUtils.isNotEmpty(key) && listener != null && DeviceUtils.isNotEmpty(fileName)) {
			request = new DownloadRequestFactory(key, url, 0, listener);
			request.setFileName(fileName);
			request.setTrackProgress(trackProgress);
		}

		if (request != null) {
			request.setDeviceInfo(createDeviceInfo());
		}

		return request;
	}

	public static String createFileDownloadKey(String filename) {
		// Example: "a.png" gives "FILE_DOWNLOAD_REQUEST_a.png", so one file name always maps to
		// the same key.
		return "FILE_DOWNLOAD_REQUEST_" + filename;
	}
	
	private static RequestAuditContext createDeviceInfo() {
		PreferenceStore2 prefStore = ControlApplication.getInstance()
				.getAccountService().getPreferenceStore();
	
		// Both ids are read from the account preference store under the keys "CSN" and
		// "BILLING_ID".
		String deviceId = prefStore.getString("CSN");
		String deviceUid = prefStore.getString("BILLING_ID");
	
		return new RequestAuditContext(deviceId, deviceUid,
				DeviceUtils.getUserAgentWithVersion());
	}
}
