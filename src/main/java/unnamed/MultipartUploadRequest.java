/*
 * Builds a multipart/form-data POST body fully in memory. Each form field becomes a text part.
 * Size, CRC and compressed-flag parts follow, then one binary part holding the payload, and a
 * closing boundary. The factory method validates the inputs and sets a Content-Type header whose
 * boundary matches the literal the body uses. createHttpRequest then wraps the body in a POST to
 * url.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class MultipartUploadRequest extends ServerRequest {
	private static final String LOG_TAG = DeviceUtils
			.getSimpleClassName(MultipartUploadRequest.class);

	private Map<String, String> formFields;

	private String fileName;
	private byte[] payload;

	private MultipartUploadRequest(String key, String url, int method,
			DownloadListener listener) {
		super(key, url, method, listener);
	}

	public void setFormFields(Map<String, String> formFields) {
		this.formFields = formFields;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	/**
	 * Example: key "a", value "b" gives "--VPN2_UPLOAD_BOUNDARY\r\nContent-Disposition: form-data;
	 * name=\"a\"\r\n\r\nb\r\n". Neither value is escaped.
	 */
	private String formPart(String key, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append("--VPN2_UPLOAD_BOUNDARY\r\n");
		sb.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
		sb.append("\r\n");
		sb.append(value + "\r\n");
		return sb.toString();
	}

	@Override
	public HttpEntity createBody() {
		HttpEntity entity = null;

		StringBuilder formattedForm = new StringBuilder();

		// Fields are written in the map's iteration order. The factory guarantees that the map and
		// payload are non-empty.
		for (Map.Entry<String, String> entry : formFields.entrySet()) {
			formattedForm.append(formPart(entry.getKey(), entry.getValue()));
		}
		// The size is the payload length in bytes, and the CRC-32 is taken over those same bytes.
		formattedForm.append(formPart("RP_MSG_SIZE",
				String.valueOf(payload.length)));
		formattedForm.append(formPart("RP_MSG_CRC",
				String.valueOf(DeviceUtils.computeCrc32(payload))));
		formattedForm.append(formPart("RP_COMPRESSED", "Y"));

		// A missing name becomes "default_file". The change is stored in the field, so later calls
		// see it too.
		if (DeviceUtils.isNullOrEmpty(fileName)) {
			fileName = "default_file";
		}

		formattedForm.append("--VPN2_UPLOAD_BOUNDARY\r\n");
		formattedForm
				.append("Content-Disposition: form-data; name=\"PAYLOAD\"; filename=\"" + fileName
						+ "\"\r\n");
		formattedForm.append("Content-Type: application/octet-stream\r\n");
		formattedForm.append("Content-Transfer-Encoding: binary\r\n");
		formattedForm.append("\r\n");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// The header text uses the platform default charset. The payload bytes are written
			// unchanged between the part header and the closing "--" boundary.
			baos.write(formattedForm.toString().getBytes());
			baos.write(payload);
			baos.write("\r\n--VPN2_UPLOAD_BOUNDARY--\r\n".getBytes());

			entity = new ByteArrayEntity(baos.toByteArray());
			Logger3.debug(LOG_TAG, "Outstream:" + entity.getContentLength(), " bytes for ", key);
		} catch (Exception e) {
			Logger3.error(LOG_TAG, e);
		}
		return entity;
	}

	@Override
	public HttpUriRequest createHttpRequest() {
		HttpPost post = null;
		HttpEntity entity = createBody();

		// A null body means building it failed. The listener gets error 1005 and null is returned
		// instead of a request.
		if (entity != null) {
			post = new HttpPost(url);
			post.setEntity(entity);
		} else {
			if (listener != null) {
				listener.onError(key, 1005);
			}
		}

		return post;
	}

	public static ServerRequest createMultipartUploadRequest(String key,
			String url, DownloadListener listener,
			Map<String, String> formFields, String fileName, byte[] payload) {

		MultipartUploadRequest request = null;
		// Returns null, and logs, when key is empty, listener is null, formFields is null or
		// empty, or payload is null or empty.
		if (!(DeviceUtils.isNotEmpty(key) && listener != null
				&& formFields != null && formFields.size() > 0)
				|| !(payload != null && payload.length > 0)) {
			Logger3.error(LOG_TAG,
					"Insufficient params for creating multipart upload request for ",
					key);
			return request;
		}
		// Method 1 marks a request that carries a body, unlike the 0 used by the GET factories.
		request = new MultipartUploadRequest(key, url, 1, listener);
		request.setFileName(fileName);
		request.setFormFields(formFields);
		request.setPayload(payload);
		request.addHeader("Content-Type",
				"multipart/form-data; boundary=VPN2_UPLOAD_BOUNDARY");

		return request;
	}
}
