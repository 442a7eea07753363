/*
 * Sends a local file as the body of an HTTP PUT. The factory checks its inputs, and
 * createHttpRequest asks createBody for a file entity. When the file is missing, no request is
 * built and the listener gets error 1005.
 */
package unnamed;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import java.io.File;

public class FileUploadRequest extends ServerRequest {
	private static final String LOG_TAG4 = DeviceUtils
			.getSimpleClassName(FileUploadRequest.class);
	private String filePath;
	private String contentType;

	private FileUploadRequest(String key, String url, int method,
			DownloadListener listener, String filePath, String contentType) {
		super(key, url, method, listener);
		this.filePath = filePath;
		this.contentType = contentType;
	}

	@Override
	public HttpEntity createBody() {
		HttpEntity entity = null;
		File file = new File(filePath);

		// A missing file yields a null entity, which createHttpRequest turns into the error
		// callback.
		if (file.exists()) {
			entity = new FileEntity(file, contentType);
			Logger3.debug(LOG_TAG4, "Outstream:" + entity.getContentLength(), " bytes for ",
					key);
		}

		return entity;
	}

	@Override
	public HttpUriRequest createHttpRequest() {
		HttpPut put = null;
		HttpEntity entity = createBody();

		if (entity != null) {
			put = new HttpPut(url);
			put.setEntity(entity);

		} else {
			if (listener != null) {
				listener.onError(key, 1005);
			}
		}

		// A null result means the listener has already been told of the failure.
		return put;
	}

	public static ServerRequest createFileUploadRequest(String key, String url,
			DownloadListener listener, String filePath, String contentType) {
		ServerRequest request = null;
		// Key, listener, file path and content type must all be non-empty; otherwise null is
		// returned after logging.
		if (DeviceUtils.isNotEmpty(key) && listener != null
				&& DeviceUtils.isNotEmpty(filePath)
				&& DeviceUtils.isNotEmpty(contentType)) {
			request = new FileUploadRequest(key, url, 2, listener, filePath,
					contentType);
		} else {
			Logger3.error(LOG_TAG4,
					"Insufficient params for creating put request for ", key);
		}
		return request;
	}

	public static String createFileUploadKey(String filename) {
		return "UPLOAD_FILE_" + filename;
	}
}
