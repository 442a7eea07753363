/*
 * Builds URL-encoded form POST requests. The factory checks its inputs and attaches device details
 * and content headers. createHttpRequest wraps the UTF-8 form body from createBody in a POST; with
 * no body, no request is built and the listener gets error 1005.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class ServerRequestFactory extends ServerRequest {
    private static final String LOG_TAG3 = DeviceUtils
			.getSimpleClassName(ServerRequestFactory.class);
	
	private List<NameValuePair> formParams;

	private ServerRequestFactory(String key, String url, int method,
			DownloadListener listener, List<NameValuePair> formParams) {
		super(key, url, method, listener);
		this.formParams = formParams;
	}

	@Override
	public HttpEntity createBody() {

		HttpEntity entity = null;
		try {
			// Null or empty params give a null body.
			if (formParams != null && formParams.size() > 0) {
				entity = new UrlEncodedFormEntity(formParams, "UTF-8");
				Logger3.debug(LOG_TAG3, "Outstream:" + entity.getContentLength(),
						" bytes for ", key);

			} else {
				Logger3.info(LOG_TAG3, "Cannot set form encoded params since request params are null");
				entity = null;
			}
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is logged and leaves the body null.
			Logger3.error(LOG_TAG3, e);
		}
		return entity;
	}

	@Override
	public HttpUriRequest createHttpRequest() {
		HttpPost post = null;
		HttpEntity entity = createBody();

		if (entity != null) {
			post = new HttpPost(url);
			post.setEntity(entity);

		}else{
			if (listener != null) {
				listener.onError(key, 1005);
			}
		}

		// A null return means the listener has already received error 1005.
		return post;
	}

	public static ServerRequest createFormUploadRequest(String key, String url,
			DownloadListener listener, List<NameValuePair> formParams) {
		ServerRequest request = null;
		// Key, listener and a non-empty parameter list are required; otherwise null is returned
		// after logging.
		if (DeviceUtils.isNotEmpty(key) && listener != null && formParams != null && formParams.size() > 0) {
			
			Map<String,String> prefStore = ControlApplication.getInstance().getAccountService().getPreferenceStore().getStrings(new String[] {"BILLING_ID", "CSN"});
			// CSN and BILLING_ID are passed in the same order that DownloadRequestFactory's
			// createDeviceInfo uses.
			RequestAuditContext deviceInfo = new RequestAuditContext(prefStore.get("CSN"), prefStore.get("BILLING_ID"), DeviceUtils.getUserAgentWithVersion());
			
			request = new ServerRequestFactory(key, url, 1, listener, formParams);	
			request.setDeviceInfo(deviceInfo);
			// Both headers name UTF-8, matching the charset that createBody encodes with.
			request.addHeader("Content-Encoding", "utf-8");
			request.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8;");
		} else {
			Logger3.error(LOG_TAG3, "Insufficient params for creating form upload request for ", key);
		}

		return request;
	}

}
