/*
 * Relays the outcome of an app store authentication request to a StatusCallback: received bytes
 * become a response string, and errors become a user-facing message, with HTTP 401 mapped to
 * invalid credentials and any other status to a connection error. Once cancelAuthentication runs,
 * later error and data callbacks are ignored.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import java.net.HttpURLConnection;

/**
 * This class listens for the network communication to complete, failure or
 * progress to update the UI.
 */
public class AppStoreAuthCallback implements DownloadListener {
	private Context context;
	private ProgressDialog progressDialog;
	private boolean cancelled;
	private StatusCallback callback;

	public AppStoreAuthCallback(Context context, StatusCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void cancelAuthentication() {
		// The flag is set before cancelling the queued request, so a callback that arrives
		// afterwards is dropped.
		cancelled = true;
		HttpRequestQueue.getInstance().cancelRequest(
				"AUTHENTICATE_APPSTORE_REQUEST");
	}

	@Override
	public void onCancelled(String requestId) {
	}

	@Override
	public void onError(String requestId, int statusCode) {
		if (!cancelled) {
			String errorText;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				// Invalid Credentials
				errorText = context.getString(StringResources4.invalid_credentials);
			} else {
				// Other error like connection error.
				errorText = context.getString(StringResources4.connection_error);
			}
			callback.showInfo(errorText);
		}
	}

	@Override
	public void onDataReceived(String requestId, byte[] bytes) {
		if (!cancelled) {
			// The bytes are decoded with the platform default charset.
			callback.onResponse(new String(bytes));
		}
	}

	@Override
	public void onProgress(String requestId, int progress, int total) {
		// Nothing to do.
	}
}
