/*
 * The base HTTP request object used by the download queue. It holds the key, url, listener,
 * optional credentials, timeouts, headers, device details and a cancel flag. The default
 * handleResponse reads the whole body into memory and hands the bytes to the listener. Subclasses
 * override the body, request and response steps. cancel and final delivery lock on the same
 * object, so the listener never gets data after a cancel has returned.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ServerRequest {
	private static final String LOG_TAG = DeviceUtils
			.getSimpleClassName(ServerRequest.class);

	protected String key;
	protected String url;
	protected int method;
	protected DownloadListener listener;
	protected Credentials credentials;
	/**
	 * Checked between reads so that a cancel stops a transfer in progress. volatile lets the flag
	 * set by the cancelling thread be seen by the reading thread.
	 */
	protected volatile boolean cancelled;

	/**
	 * Both default to 60000 ms (60 s). setTimeouts raises both to 300000 ms (5 min).
	 */
	private int socketTimeout = 60000;
	private int connectionManagerTimeout = 60 * 1000;

	protected boolean cacheable = false;

	private RequestAuditContext deviceInfo;

	protected ServerRequest(String key, String url, int method,
			DownloadListener listener) {
		this.key = key;
		this.url = url;
		this.method = method;
		this.listener = listener;
		this.cancelled = false;
	}

	public void setTimeouts() {
		this.socketTimeout = 5 * 60 * 1000;
		this.connectionManagerTimeout = 5 * 60 * 1000;
	}

	public String getKey() {
		return key;
	}

	public void setCredentials(Credentials credentials) {
		this.credentials = credentials;
	}

	/**
	 * Returns -1 when the request succeeded, otherwise the error code.
	 */
	public int checkResponseStatus(HttpResponse response, int error) {
		try {
			if (response != null) {
				try {
					error = response.getStatusLine().getStatusCode();
					Logger3.debug(LOG_TAG, "Request ", key, " Status code:"
							+ error);
					// Only status 200 counts as success and becomes -1. Any other status, such as
					// 204 or 404, is returned as the error code itself.
					if (error == HttpURLConnection.HTTP_OK) {
						error = -1;
					}
				} catch (Exception e) {
					// A status that cannot be read is treated as a failure
					error = 1000;
					throw e;
				}
			} else if (error == -1) {
				error = -1;
			}

			if (error != -1) {
				Logger3.warn(LOG_TAG, "Request ", key, " failed with error "
						+ error);
			}

		} catch (Exception e) {
			Logger3.warn(LOG_TAG, e, "Error determining request success status " + key);
		}

		return error;
	}

	public void handleResponse(HttpResponse response, int error) {
		try {

			if (cancelled) {
				Logger3.info(LOG_TAG, "Request cancelled ", key);
				return;
			}

			error = checkResponseStatus(response, error);
			if (error != -1) {
				Logger3.warn(LOG_TAG, "Request ", key, " failed with error "
						+ error);
				listener.onError(key, error);
			} else {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream content = entity.getContent();
					try {
						byte[] buffer = new byte[1024];
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int count;
						// The whole body is collected in memory. A cancel stops the loop, and the
						// locked check below then delivers nothing.
						while ((count = content.read(buffer)) != -1 && !cancelled) {
							baos.write(buffer, 0, count);
						}

						synchronized (this) {
							if (!cancelled) {
								listener.onDataReceived(key, baos.toByteArray());
								Logger3.debug(LOG_TAG, "Instream:" + baos.size(),
										" bytes for ", key);
							}
						}
					} finally {
						content.close();
					}
				}
			}
		} catch (Exception e) {
			// Read or status failures become error 1000.
			listener.onError(key,  1000);
			Logger3.error(LOG_TAG, e);
		}
	}

	/**
	 * Locked on this object, so it cannot interleave with the locked delivery check in
	 * handleResponse.
	 */
	public synchronized void cancel() {
		this.cancelled = true;
		listener.onCancelled(key);
	}

	public HttpEntity createBody() {

		return null;
	}

	public int getSocketTimeout() {
		Logger3.debug(LOG_TAG, "Configuring socket timeout to for request ",
				key, " " + socketTimeout);
		return socketTimeout;
	}

	public long getConnectionTimeout() {
		Logger3.debug(LOG_TAG,
				"Configuring connection manager timeout to for request ", key,
				" " + connectionManagerTimeout);
		return connectionManagerTimeout;
	}

	public HttpUriRequest createHttpRequest() {
		return new HttpGet(this.url);
	}

	/**
	 * Credentials are used only when both username and password are non-empty.
	 */
	public boolean hasCredentials() {
		return credentials != null
				&& DeviceUtils.isNotEmpty(credentials.getUsername())
				&& DeviceUtils.isNotEmpty(credentials.getPassword());
	}
	
	public HttpContext createCredentialsProvider() {
		HttpContext context = null;

		try {
			if (hasCredentials()) {
				URL urlObj = new URL(url);
				// URL.getPort() returns -1 for a URL with no explicit port, and AuthScope treats
				// -1 as any port.
				AuthScope authScope = new AuthScope(
						urlObj.getHost(),
						urlObj.getPort());
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
						credentials.getUsername(), credentials.getPassword());

				CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
				credentialsProvider.setCredentials(authScope, creds);

				// Attach the credentials provider to a new context
				context= new BasicHttpContext();
				// HttpClient looks up this context attribute to find credentials when the server
				// asks for authentication.
				context.setAttribute("http.auth.credentials-provider", credentialsProvider);
			}
		} catch (Exception e) {
			Logger3.warn(LOG_TAG, e, "Unknown exception creating credentials ");
			// A malformed url or any other failure gives null, the same as having no credentials.
			context = null;
		}
		return context;
	}

	/**
	 * Static, so header access on every request instance shares one lock.
	 */
	private static final Object LOCK = new Object();
	protected Map<String, String> headers;

	public static ServerRequest createGetRequest(String key, String url,
			DownloadListener listener) {
		ServerRequest request = null;
		if (DeviceUtils.isNotEmpty(key) && listener != null) {
			request = new ServerRequest(key, url, 0, listener);
		} else {
			Logger3.error(LOG_TAG, "Insufficient params for creating get request for ", key);
		}

		return request;
	}

	public void addHeader(String key, String value) {

		synchronized (LOCK) {

			// The map is created on the first call even when the pair is rejected. Empty keys or
			// values are never stored.
			if (headers == null) {
				headers = new HashMap<String, String>();
			}

			if (DeviceUtils.isNotEmpty(key) && DeviceUtils.isNotEmpty(value)) {
				headers.put(key, value);
			}
		}
	}

	/**
	 * Returns the live map itself, not a copy. It is null until addHeader has been called once.
	 */
	public Map<String, String> getHeaders() {
		synchronized (LOCK) {
			return headers;
		}
	}

	public boolean isCacheable() {
		return cacheable;
	}
	
	public RequestAuditContext getDeviceInfo() {
		return deviceInfo;
	}
	
	public void setDeviceInfo(RequestAuditContext deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
}
