/*
 * Fetches a file's bytes from a file, http, ftp or https location and derives file names and local
 * paths from such locations. getFile checks its arguments and the scheme, then dispatches: http
 * and ftp go to getRemoteFile, https goes to getHttps, which installs a TLS socket factory around
 * a getRemoteFile call, and file goes to getLocalFile. Each reader copies the data in fixed-size
 * chunks into memory and enforces an optional size cap. Errors on the main path reach callers as
 * FileRetrieverException carrying a FileResultCode.
 */
package com.cisco.anyconnect.vpn.android.service.helpers.uri;

import android.content.Context;

import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class FileRetriever  {

	/**
	 * Tag passed to every AppLog call in this class.
	 */
	private static final String ENTITY_NAME = "FileRetreiver";
	/**
	 * Chunk size in bytes for each read call in both the remote and the local reader.
	 */
	private static final int mReadBufferSize = 2048;
	
	/**
	 * Carries a FileResultCode so callers can branch on the kind of failure without parsing text.
	 */
	public static class FileRetrieverException extends Exception {

		public FileRetrieverException(FileResultCode result) {
			mResult = result;
		}

		public FileRetrieverException(FileResultCode result, String detailMsg) {
			mResult = result;
			mDetailMessage = detailMsg;
		}

		/**
		 * Returns only the detail text given to the two-argument constructor, so it is null when
		 * the exception was built from a result code alone.
		 */
		public String getMessage() {
			return mDetailMessage;
		}

		public FileResultCode getResult() {
			return mResult;
		}

		private FileResultCode mResult;
		private String mDetailMessage;
		private static final long serialVersionUID = 1L;
	}

	public enum FileResultCode {
		failure_file_not_found,
		failure_file_too_big,
		failure_invalid_uri,
		failure_generic
	}

	public enum SupportedURISchemes{
		http,
		https,
		ftp,
		file;

		/**
		 * Compares case-insensitively against the enum names, which are all lowercase. Callers
		 * lowercase the scheme before calling valueOf, so a true result here means valueOf cannot
		 * throw.
		 */
		public static boolean isValid(String scheme) {

			boolean retVal = false;
			for(SupportedURISchemes Scheme : SupportedURISchemes.values()) {
				if(Scheme.toString().equalsIgnoreCase(scheme)) {
					retVal = true;
					break;
				}
			}
			return retVal;
		}

	}

	/**
	 * Returns only the last path segment, or null for a null location, an unsupported scheme, a
	 * malformed URL or a path with no usable name.
	 */
	public static String getFileNameFromUrl(String profileLoc, String scheme) {
		String retVal = null;

		if (null == profileLoc) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "unexpected null URL passed to " +
					"getFileNameFromUrl()");
			return retVal;
		}

		/* Really we want to check to see if its HTTP/S, FTP, or FILE, but I
		 * don't believe java makes it easy to get the actual scheme very
		 * easily.  So we will just parse it out
		 */
		if(!SupportedURISchemes.isValid(scheme.toLowerCase())) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "unexpected uri scheme: " + scheme);
			return retVal;
		}

		switch(SupportedURISchemes.valueOf(scheme.toLowerCase())) {
		case file:
			// For a file location the whole string is treated as a path, so the caller must pass
			// it without a file: prefix.
			File localFile = new File(profileLoc);
			retVal = localFile.getName();
			break;

		case ftp:
		case http:
		case https:

			/**
			 * Extract the filename from the URL
			 */
			try {

				URL url = new URL(profileLoc);
				String path = url.getPath();
				if (path != null) {
					String file = new File(path).getName();
					if (!file.equals("") && !file.equals(".") && !file.equals("..")) {
						retVal = file;
					}
				}

			} catch (MalformedURLException e) {
				AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "MalformedURLException thrown: ", 
						e);
			}
			
		}

		return retVal;
	}

	/**
	 * Only the file scheme is rewritten; other schemes return the input unchanged.
	 */
	public static String getFileLocationFromUri(String uri, SupportedURISchemes scheme) {

		String retVal = uri;
		switch(scheme) {
		case file:
			retVal = uri.replaceFirst("file:[/]*", "/");
			break;
		default:
			break;
		}

		return retVal;
	}

	/**
	 * A maxFileSize of zero or less turns off every size check. Checked exceptions from the
	 * readers are logged and rethrown as failure_generic, while FileRetrieverException from a
	 * reader passes through with its own code.
	 */
	public static byte[] getFile(String profileLoc, String scheme,
			Context ctx, IImportOperationCB importCB,
			int maxFileSize) throws FileRetrieverException  {

		byte[] fileBytes = null;

		if ((null == profileLoc) || (null == ctx)|| (null == importCB)) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Null param(s) passed to getFile()");
			throw new FileRetrieverException(FileResultCode.failure_generic);
		}

		if(!SupportedURISchemes.isValid(scheme.toLowerCase())) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "unexpected uri scheme");
			throw new FileRetrieverException(FileResultCode.failure_generic);
		}

		try {
			switch(SupportedURISchemes.valueOf(scheme.toLowerCase())){
			case ftp:
			case http:
				fileBytes = getRemoteFile(profileLoc, maxFileSize);
				break;

			case https:
				fileBytes = getHttps(profileLoc, ctx, importCB, maxFileSize);
				break;

			case file:
				fileBytes = getLocalFile(profileLoc, maxFileSize);
				break;

			default:
				AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "URI scheme: '" + 
						SupportedURISchemes.valueOf(scheme.toLowerCase()).name().toString() +
						"' not supported.");
				throw new FileRetrieverException(FileResultCode.failure_generic);
			}
		} catch(IOException  e) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Failed to get " + 
					profileLoc, e);
			throw new FileRetrieverException(FileResultCode.failure_generic);
		} catch(KeyManagementException e) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Failed to set custom " +
					"TrustManager, cannot get: " + profileLoc, e);
			throw new FileRetrieverException(FileResultCode.failure_generic);
		} catch(NoSuchAlgorithmException e) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "No https protocol " +
					"present on system, cannot get: " + profileLoc, e);
			throw new FileRetrieverException(FileResultCode.failure_generic);
		}

		return fileBytes;
	}	

	private static byte[] getRemoteFile(String profileLoc,
			int maxFileSize) throws FileRetrieverException,
			IOException {

		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "getRemoteFile()");
		
		URLConnection conn = null;
		BufferedInputStream buffInStream = null;
		ByteArrayOutputStream outStream = null;

		if (profileLoc == null) {    		
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "uri param was null");
			throw new FileRetrieverException(FileResultCode.failure_generic);
		}


		final URL urlObj = new URL(profileLoc);
		
		if (urlObj.getHost().length() == 0) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Invalid URL, " + profileLoc + 
					", no host specified.");
			throw(new IOException("Invalid URL, no host specified."));
		}
		conn = urlObj.openConnection();
		
		// The value -1 is replaced by getContentLength when the cap is on and is reset to 0 before
		// reading, so it never reaches the loop.
		int totalSizeRead = -1;
		boolean enforceMaxSize = maxFileSize > 0;
		
		if (enforceMaxSize) {
			try {
				// get size from connection and compare to max file size
				totalSizeRead = conn.getContentLength();

				// getContentLength returns -1 when the length is unknown, so only a positive
				// reported length is compared: with a cap of 1000 a reported 1500 fails at once,
				// while -1 falls through to counting during the read.
				if (totalSizeRead > 0 && totalSizeRead > maxFileSize) {
					AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "file size:" + 
							totalSizeRead + " exceeded max size " + maxFileSize);
					// FileRetrieverException is not a NullPointerException, so it leaves through
					// the catch below unchanged.
					throw new FileRetrieverException(FileResultCode.failure_file_too_big);
				}
			} catch (NullPointerException npe) {
				AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "Invalid URI specified");
				throw new FileRetrieverException(FileResultCode.failure_invalid_uri);
 
			}
		}
		// count only the bytes actually read from the stream
		totalSizeRead = 0;

		try {
			buffInStream = new BufferedInputStream(conn.getInputStream());
			outStream = new ByteArrayOutputStream();

			byte[] data = new byte[mReadBufferSize];

			int byteCount;
			while (true) {
				byteCount = buffInStream.read(data, 0, mReadBufferSize);
				//control result
				if (byteCount < 0)
					break;//end of the stream

				// The chunk is written before the count is checked, so the buffer may exceed the
				// cap by up to one chunk before the throw. With a cap of 3000, the first 2048
				// bytes pass and the second chunk brings the total to 4096, which throws.
				outStream.write(data, 0, byteCount);
				if (enforceMaxSize) {
					totalSizeRead += byteCount;
					if (totalSizeRead > maxFileSize) {
						AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "file size:" + 
								totalSizeRead + " exceeded max size " + maxFileSize);
						throw new FileRetrieverException(FileResultCode.failure_file_too_big);
					}
				}
			} 
		} catch (FileNotFoundException ex) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "File Not Found");
			throw new FileRetrieverException(FileResultCode.failure_file_not_found);
		} catch (IOException ex) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "I/O Error");
			throw new FileRetrieverException(FileResultCode.failure_generic);
		} finally {
			if (buffInStream != null)
				buffInStream.close();
			if (outStream != null)
				outStream.close();
		}

		return outStream.toByteArray();
	}

	/**
	 * The default socket factory is process-wide state shared by every HttpsURLConnection created
	 * while it is set. It is swapped for one built on CustomTrustManager only for the duration of
	 * the getRemoteFile call.
	 */
	private static byte[] getHttps(String profileLoc, Context ctx,
			IImportOperationCB cb, int maxFileSize) throws FileRetrieverException,
			IOException, KeyManagementException, NoSuchAlgorithmException {

		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "getHttps()");
		SSLContext sslContext;
		if (null == profileLoc || null == ctx || null == cb) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Null param(s) passed to getHttps");
			throw new FileRetrieverException(FileResultCode.failure_generic);
		}

		sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, new TrustManager[] {
				new CustomTrustManager(ctx, cb)
		}, null);

		// Saved before the swap so that the finally block can restore it whether the download
		// succeeds or throws.
		SSLSocketFactory prevFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		try {
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

		} catch(IllegalArgumentException ex) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "No socket factory found", 
					ex);
			throw new FileRetrieverException(FileResultCode.failure_generic);
		}

		try {
			return getRemoteFile(profileLoc, maxFileSize);
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(prevFactory);
		}
	}

	/**
	 * Existence and size are checked up front from file.length(), and the copy loop does not count
	 * bytes again.
	 */
	private static byte[] getLocalFile(String profileLoc,
			int maxFileSize) throws FileRetrieverException,
			IOException {

		FileInputStream fs;
		ByteArrayOutputStream outStream;

		AppLog.logDebugBuildFunctionEntry(ENTITY_NAME, "getLocalFile()");

		if (profileLoc == null) {    		
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "file param was null");
			throw new FileRetrieverException(FileResultCode.failure_generic);
		}

		File file = new File(profileLoc);
		if (!file.exists()) {
			// This returns failure_file_not_found without logging, unlike the size failure below.
			throw new FileRetrieverException(FileResultCode.failure_file_not_found);
		} else if (maxFileSize > 0 && file.length() > maxFileSize) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "file size:" + 
					file.length() + " exceeded max size " + maxFileSize);
			throw new FileRetrieverException(FileResultCode.failure_file_too_big);
		}

		fs = new FileInputStream(file);

		try {
			// read the file in chunks
			outStream = new ByteArrayOutputStream();
			byte[] data = new byte[mReadBufferSize];

			int byteCount;
			while (true) {
				byteCount = fs.read(data, 0, mReadBufferSize);
				//control result
				if (byteCount < 0)
					break;//end of the stream

				outStream.write(data, 0, byteCount);
			}

			// Closing a ByteArrayOutputStream does not clear its contents, so toByteArray still
			// returns the data afterwards.
			outStream.close();
		} finally {
			fs.close();
		}

		return outStream.toByteArray();
	}
}
