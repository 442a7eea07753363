/*
 * Handles download events for one workplace certificate, given its CRC identifier and the policy
 * entry that holds its decryption key. Only completion and failure do any work. On completion it
 * reads the downloaded file, decrypts it with AES using the entry's key, gunzips the result and
 * parses it as an X.509 certificate. It then stores the string form of the certificate's public
 * key under the identifier, which PendingRequestTask later checks with hasCert.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;

public class WorkplaceCertDownloadListener implements DownloadListener2{
	private static final ControlApplication application = ControlApplication.getInstance();
	private static final String TAG = WorkplaceCertDownloadListener.class.getSimpleName();
	private final String crcIdentifier;
	/**
	 * Supplies the decryption key when the download completes.
	 */
	private ResourceEntry resource;

	public WorkplaceCertDownloadListener(final String crcIdentifier, final ResourceEntry resource) {
		this.crcIdentifier = crcIdentifier;
		this.resource = resource;
	}

	@Override
	public void onWaiting(long id) {

	}

	@Override
	public void onProgress(long id, long progress) {

	}

	@Override
	public void onPaused(long id) {

	}

	@Override
	public void onResumed(long id) {

	}

	@Override
	public void onSized(long id, long progress, long total) {

	}

	@Override
	public void onComplete(long id) {
		Logger3.info(TAG, "Completed download of workplace certificate file for ", crcIdentifier);
		// Detaches this listener first, so no further events for this id reach it.
		DownloadManagerService.getInstance().removeListener(id);
		DownloadInfo downloadEntry = DownloadManagerService.getInstance().queryDownload(id);

		// Re-queries the state instead of trusting the callback. An unknown id, or any state other
		// than COMPLETE, only logs.
		if (downloadEntry != null && DownloadState.COMPLETE == downloadEntry.getState()) {

			String filePath = downloadEntry.getFilePath();
			if (TextUtils.isEmpty(filePath)) {
				Logger3.warn(TAG, "No cert file found for crc identifier ", crcIdentifier);
				return;
			}
			File certFile = new File(filePath);
			if (!certFile.canRead()) {
				Logger3.warn(TAG, "Cert file found for crc identifier ", crcIdentifier, " not readable");
				return;
			}
			try {

				byte[] encryptedBytes = FileUtils3.readBytes(certFile);
				// The key string becomes bytes through String.getBytes, which uses the platform's
				// default charset.
				byte[] decryptedBytes = AesUtil.decrypt(encryptedBytes, resource.getDecryptKey().getBytes(), null);
				byte[] unzippedBytes = gunzip(decryptedBytes);
				ByteArrayInputStream bais = new ByteArrayInputStream(unzippedBytes);
				CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
				X509Certificate certificateObject =(X509Certificate)certificateFactory.generateCertificate(bais);
				Logger3.info(TAG, "Generated cert, updating in db.");
				// Stores the text of the public key, not the encoded certificate.
				application.getDataStore().getWorkplaceCertStore().addCert(crcIdentifier, certificateObject.getPublicKey().toString());
				// The file is deleted only after the certificate is stored. If any step throws,
				// the file stays and nothing is stored, so the next task run finds a COMPLETE
				// download without a stored certificate and downloads it again.
				certFile.delete();
			} catch (Exception e) {
				Logger3.logException(TAG, e, "Exception in cert file for crc identifier ", crcIdentifier);
			}
		} else {
			Logger3.warn(TAG, "No cert for crc identifier : ", crcIdentifier);
		}

	}

	/**
	 * Inflates the whole gzip stream into memory. The stream is closed even if the copy fails, and
	 * an IOException reaches the catch in onComplete.
	 */
	private byte[] gunzip(byte[] zippedBytes) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPInputStream gzis = new GZIPInputStream(new ByteArrayInputStream(zippedBytes));
		try {
			StreamUtils2.copy(gzis, baos);
		} finally {
			gzis.close();
		}

		return baos.toByteArray();
	}

	@Override
	public void onCancelled(long id) {

	}

	@Override
	public void onStatusChanged(long id, int status, String resultText) {

	}

	@Override
	public void onFailed(long id) {
		// Only logs. The next task run sees the FAILED state and schedules the download again.
		Logger3.info(TAG, "Download of workplace certificate file failed for ", crcIdentifier);
	}

	@Override
	public void onError(long id, Exception e) {

	}

	@Override
	public void onRemoved(long id) {

	}

	@Override
	public void onPostProcessing(long id) {

	}
}
