/*
 * Parses an HTTP error response into error entries, choosing a parser from the media type in the
 * Content-Type header. parseResponse sends XML bodies to parseXmlResponse and JSON bodies to
 * parseJsonResponse, and only logs any other type. JSON bodies are read whole into a string, and
 * each element of each key's array is passed to the subclass hook addJsonErrorEntry. XML bodies go
 * to the parser from getPojofier, with this object as the target and getXmlRootTag as the root
 * tag. Parse failures in either path are caught and logged, so they never reach the caller.
 */
package com.zalrenex.maas360.android.webservices.resources.v10;

import org.apache.http.HttpResponse;
import org.apache.http.HttpEntity;
import org.apache.http.Header;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.ResponseParser;
import unnamed.DebugFlags;
import unnamed.XmlParser;
import unnamed.Logger3;
import unnamed.XmlObjectParser;

public abstract class AbstractErrorsResource implements ResponseParser {

	private static final String LOGGER_NAME = AbstractErrorsResource.class
			.getSimpleName();

	/**
	 * Parse errors resource
	 */
	@Override
	public void parseResponse(HttpResponse response) {

		// Check header
		Header contentTypeHeader = response.getFirstHeader("Content-Type");
		if (contentTypeHeader != null) {
			// Parameters are stripped first, so "application/json; charset=UTF-8" becomes
			// "application/json" and still matches. The comparison is exact and case-sensitive, so
			// "Application/JSON" falls to the error branch.
			final String mimeType = getMimeType(contentTypeHeader);
			// Check xml
			if ("application/xml".equals(mimeType)) {
				parseXmlResponse(response);
			}
			// Check json
			else if ("application/json".equals(mimeType)) {
				parseJsonResponse(response);
			} else {
				Logger3.error(LOGGER_NAME,
						"Cannot parse error resource, content type is neither xml or json but is "
								+ contentTypeHeader.getValue());
			}
		} else {
			Logger3.error(LOGGER_NAME,
					"Cannot parse error resource, content type is null");
		}
	}

	/**
	 * parseJsonResponse - Parse Json Response code[{"key1":
	 * ["value1","value2"], "key2": ["value3"]] will result in 3 pairs of
	 * key-values.
	 */
	public void parseJsonResponse(HttpResponse response) {
		HttpEntity entity = response.getEntity();

		if (entity == null) {
			Logger3.warn(LOGGER_NAME, "Recevied null entity");
			return;
		}

		try {
			final InputStream content = entity.getContent();
			final String jsonContent;
			// The finally block closes the stream even if reading fails. getString logs its own
			// IOException and returns whatever bytes it had read.
			try {
				jsonContent = getString(content);
			} finally {
				content.close();
			}
			// Parse JSON
			Logger3.debug(LOGGER_NAME, "Received json:", jsonContent);
			// A root that is not an object, or a key whose value is not an array, throws
			// JSONException, which is caught below. Entries already added for earlier keys remain.
			// For example, {"a":["x","y"],"b":["z"]} produces the calls (a,x), (a,y) and (b,z).
			final JSONObject root = new JSONObject(jsonContent);
			@SuppressWarnings("unchecked")
			final Iterator<String> iterator = root.keys();
			while (iterator.hasNext()) {
				Object key = iterator.next();
				if (key instanceof String) {
					String sKey = (String) key;
					JSONArray value = root.getJSONArray(sKey);
					for (int i = 0; i < value.length(); i++) {
						addJsonErrorEntry(sKey, value.getString(i));
					}
				} else {
					Logger3.warn(LOGGER_NAME, "Expected a string key");
				}
			}

		} catch (IllegalStateException e) {
			Logger3.warn(LOGGER_NAME, e, "Error parsing the errorResponse.");
		} catch (IOException e) {
			Logger3.warn(LOGGER_NAME, e, "Error parsing the errorResponse.");
		} catch (JSONException e) {
			Logger3.warn(LOGGER_NAME, e, "Error parsing the errorResponse.");
		}
	}

	public void parseXmlResponse(HttpResponse response) {

		Header contentTypeHeader = response.getFirstHeader("Content-Type");
		// The Content-Type check is repeated here because this method is public and can be called
		// without going through parseResponse.
		if (contentTypeHeader != null
				&& "application/xml".equals(getMimeType(contentTypeHeader))) {
			HttpEntity entity = response.getEntity();

			if (entity == null) {
				Logger3.warn(LOGGER_NAME, "Recevied null entity");
				return;
			}

			InputStream inputStream = null;
			Exception error = null;
			try {
				inputStream = entity.getContent();
				// When web-service debugging is on, the whole body is buffered and logged. The
				// parser then reads from the in-memory copy.
				inputStream = getInputStream(inputStream);

				XmlParser objectifier = getPojofier();
				objectifier.parse(this, null, getXmlRootTag(), inputStream);
				Logger3.info(LOGGER_NAME,
						"Error response succesfully parsed for error resource with Tag " + getXmlRootTag());
				Header contentLength = response.getFirstHeader("Content-Length");
				if (contentLength != null) {
					Logger3.info(LOGGER_NAME, "Size of response",
							contentLength.getValue());
				}

			} catch (IOException e) {
				error = e;
			} catch (XmlPullParserException e) {
				error = e;
			} catch (IllegalArgumentException e) {
				error = e;
			} catch (InstantiationException e) {
				error = e;
			} catch (IllegalAccessException e) {
				error = e;
			} catch (NoSuchMethodException e) {
				error = e;
			} catch (InvocationTargetException e) {
				error = e;
			} catch (Exception e) {
				error = e;
			} finally {

				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						Logger3.error(LOGGER_NAME,
								"Error closing the inputstream while parsing error response");
					}
				}
			}

			// The error is logged only after the stream has been closed. Any entries set before
			// the failure stay on this object.
			if (error != null) {
				Logger3.warn(LOGGER_NAME, error, "Error parsing the errorResponse.");
			}
		}

	}

	/**
	 * Reading the stream for logging exhausts it, so the method returns a ByteArrayInputStream
	 * over the same bytes for the parser to read.
	 */
	private static InputStream getInputStream(InputStream inputStream) {
		if (DebugFlags.isWSDebugEnabled()) {
			String xml = getString(inputStream);
			Logger3.info(LOGGER_NAME, "Response is: ", xml);
			return new ByteArrayInputStream(xml.getBytes());
		}
		return inputStream;
	}

	private static String getMimeType(Header header) {
		final String value = header.getValue();
		// A null header value yields a null media type, which matches neither branch in
		// parseResponse.
		return value == null ? null : value.split(";")[0].trim();
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1. On IOException it returns the bytes
	 * gathered so far instead of failing.
	 */
	private static String getString(InputStream inputStream) {
		final ByteArrayOutputStream builder = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024];
		int rc;
		try {
			while (true) {
				if ((rc = inputStream.read(buffer)) == -1)
					break;
				builder.write(buffer, 0, rc);
			}
		} catch (IOException e) {
			Logger3.error(LOGGER_NAME, e);
		}
		return builder.toString();
	}

	/**
	 * A new parser is created on each call. Subclasses may override this to supply a different
	 * XmlParser.
	 */
	public XmlParser getPojofier() {
		return new XmlObjectParser();
	}

	/**
	 * Called once for each string in each key's array, with the key as the code.
	 */
	protected abstract void addJsonErrorEntry(String code, String message);

	/**
	 * Returns an empty tag by default. Subclasses override it to name their XML root element.
	 */
	protected String getXmlRootTag() {
		return "";
	}
}
