/*
 * Runs one download on a worker thread. It checks the pause, cancel and interrupt flags, fills in
 * a missing URL, matches the stored byte count to the file on disk, and then sends a request that
 * resumes from that count and branches on the HTTP status. A 200 or 206 leads to transferData,
 * which opens a plain or encrypting file stream and hands it to copyStream; that loop checks the
 * same flags again before each read. Each state change goes through one shared ContentValues into
 * the service's row for this download and is reported to the listener.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.openssl.MaaSEcbEncryption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.SecureRandom;

/**
 * The control methods only set volatile flags. run and copyStream poll them, so a pause, cancel or
 * interrupt takes effect at the next check, not in the middle of a read or write.
 */
public class DownloadRunnable implements Runnable {
    private static final String logTag = DownloadRunnable.class.getSimpleName();
    private final DownloadInfo download;
    private final HttpConnection connection;
    private final DownloadListener3 listener;
    /**
     * One scratch row is reused for every database update. Each update clears it first, so keys
     * from an earlier update are never written again by mistake.
     */
    private final ContentValues values;
    private volatile boolean paused;
    private volatile boolean cancelled;
    private volatile boolean interrupted;
    private volatile boolean networkWaiting;
    /**
     * Set only by copyStream when read returns -1. transferData reads it to decide whether to
     * finish the download, and closeOutput reads it to choose how an encrypting stream is ended.
     */
    private volatile boolean endOfStream;

    public DownloadRunnable(DownloadInfo downloadInfo, HttpConnection connection,
                            DownloadListener3 listener) {
        this.download = downloadInfo;
        this.connection = connection;
        this.listener = listener;
        values = new ContentValues();
    }

    public void pause() {
        paused = true;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * networkWaiting is written before interrupted. Because both are volatile, a thread that sees
     * interrupted as true also sees this networkWaiting value.
     */
    public void interrupt(boolean networkWaiting) {
        this.networkWaiting = networkWaiting;
        interrupted = true;
    }

    @Override
    public void run() {
        // Renames the executing thread to the class's simple name for the duration of the run.
        Thread.currentThread().setName(logTag);
        try {
            // The flags are checked in the order cancel, pause, interrupt, so cancel wins when
            // several are set. Only the pause branch also saves the completed byte count.
            if (cancelled) {
                Logger3.info(logTag, "Download cancelled by user ", download.toString());
                download.setState(DownloadState.USER_CANCELLED);
                values.clear();
                values.put("STATE", download.getState().ordinal());
                DownloadManagerService.getInstance().updateRow(values,
                        download.getId());
                listener.onCancelled(download);
                return;
            } else if (paused) {
                Logger3.info(logTag, "Download paused by user ", download.toString());
                download.setState(DownloadState.USER_PAUSED);
                values.clear();
                values.put("COMPLETED_BYTES", download.getCompletedBytes());
                values.put("STATE", download.getState().ordinal());
                DownloadManagerService.getInstance().updateRow(values,
                        download.getId());
                listener.onPaused(download);
                return;
            } else if (interrupted) {
                Logger3.info(logTag, "Download interrupted ", download.toString());
                if (networkWaiting) {
                    download.setState(DownloadState.WAITING_FOR_NETWORK);
                } else {
                    download.setState(DownloadState.NOT_STARTED);
                }
                values.clear();
                values.put("STATE", download.getState().ordinal());
                DownloadManagerService.getInstance().updateRow(values,
                        download.getId());
                listener.onInterrupted(download);
                return;
            }
            // With no stored URL, the connection is asked for one and the result is saved to the
            // row. If that also comes back empty, onFailed is called and the download's state is
            // left unchanged.
            if (TextUtils.isEmpty(download.getUrl())) {
                String url = connection.getUrl();
                if (TextUtils.isEmpty(url)) {
                    Logger3.error(logTag, "Fetching download URL failed");
                    listener.onFailed(download);
                    return;
                } else {
                    download.setUrl(url);
                    values.clear();
                    values.put("URL", url);
                    DownloadManagerService.getInstance().updateRow(values,
                            download.getId());
                }
            }
            // A download saved in POST_DOWNLOAD_PROCESSING skips the network entirely and reruns
            // post-processing on the file already on disk.
            if (download.getState() == DownloadState.POST_DOWNLOAD_PROCESSING) {
                runPostProcessing();
                return;
            }
            File downloadFile = new File(download.getFilePath());
            // The file on disk decides where a resume starts. For example, a 1000-byte file with
            // 1200 stored bytes sets the count to 1000, and a missing file has length 0, which
            // resets the count to 0.
            if (downloadFile.length() != download.getCompletedBytes()) {
                Logger3.error(logTag, "Size mismatch between file size (" + downloadFile.length() +
                        ") and completed bytes (" + download.getCompletedBytes() +
                        "). Reconciling.");
                download.setCompletedBytes(downloadFile.length());
                values.clear();
                values.put("COMPLETED_BYTES", downloadFile.length());
                DownloadManagerService.getInstance().updateRow(values,
                        download.getId());
            }
            // The parent directory must exist before anything is opened for writing. If it cannot
            // be prepared, the listener gets onFileError and no connection is made.
            if (!prepareDestination()) {
                listener.onFileError(download);
                return;
            }
            // addRequestHeaders reads the completed byte count, so it has to run after the size
            // check above has corrected that count.
            connection.setFollowRedirects(connection.isRedirectable());
            addRequestHeaders(connection);
            Logger3.debug(logTag, "Trying connection to ", download.getUrl());
            connection.connect();
            Logger3.debug(logTag, "Connection established with ", download.getUrl());
            int responseCode = connection.getResponseCode();
            Logger3.debug(logTag, "Response Code received " + responseCode);
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    // A 200 carries the whole body, and the file stream appends. With bytes
                    // already on disk, the file would get a second copy of the data, so this case
                    // is reported as cannot resume. On this path onStarted is called inside
                    // readResponseHeaders.
                    if (download.getCompletedBytes() > 0) {
                        Logger3.error(logTag, "Download cannot be resumed ", download.toString());
                        listener.onCannotResume(download);
                        return;
                    } else {
                        download.setState(DownloadState.ONGOING);
                        values.clear();
                        values.put("STATE", download.getState().ordinal());
                        DownloadManagerService.getInstance().updateRow(values,
                                download.getId());
                        readResponseHeaders();
                        transferData();
                    }
                    break;
                case HttpURLConnection.HTTP_PARTIAL:
                    // A Range header is only sent when the count is above zero, so a 206 with
                    // nothing on disk does not match the request. Response headers are not read on
                    // the resume path, so the stored total size is kept.
                    if (download.getCompletedBytes() == 0) {
                        Logger3.error(logTag, "Download cannot be resumed ", download.toString());
                        listener.onCannotResume(download);
                        return;
                    } else {
                        Logger3.info(logTag, "Resuming download ", download.toString());
                        download.setState(DownloadState.ONGOING);
                        values.clear();
                        values.put("STATE", download.getState().ordinal());
                        DownloadManagerService.getInstance().updateRow(values,
                                download.getId());
                        listener.onStarted(download);
                        transferData();
                    }
                    break;
                // 416 is Range Not Satisfiable: the requested start offset lies outside the
                // resource.
                case 416:
                    Logger3.error(logTag, "Download cannot be resumed. Request range unsatisfied " +
                            "", download.toString());
                    listener.onCannotResume(download);
                    return;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    Logger3.error(logTag, "Download unauthorized ", download.toString());
                    listener.onUnauthorized(download);
                    break;
                // Any other status saves the error message, but the stored state is left as it
                // was.
                default:
                    Logger3.error(logTag, "on Http Error:" + responseCode + " " + download +
                            " responseCode: " + responseCode);
                    download.setErrorMessage("Http Error:" + responseCode);
                    values.clear();
                    values.put("ERROR_MESSAGE", download.getErrorMessage());
                    DownloadManagerService.getInstance().updateRow(values, download.getId());
                    listener.onHttpError(download, responseCode, connection.getResponseMessage());
            }
        } catch (Exception ex) {
            // Any exception left over from the steps above resets the download to NOT_STARTED and
            // saves the exception's message. The listener then gets onError.
            Logger3.severe(logTag, ex, "On exception for Download: " + download);
            download.setState(DownloadState.NOT_STARTED);
            download.setErrorMessage(ex.getMessage());
            values.clear();
            values.put("STATE", download.getState().ordinal());
            values.put("ERROR_MESSAGE", download.getErrorMessage());
            DownloadManagerService.getInstance().updateRow(values, download.getId());
            listener.onError(download, ex);
        } finally {
            // This runs on every exit, including the early returns that happen before connect was
            // ever called.
            try {
                connection.disconnect();
            } catch (IOException ioException) {
                Logger3.debug(logTag, ioException, "Connection disconnect exception: ");
            }
        }
    }

    /**
     * Opens the response stream and a file stream, copies the data, always saves the byte count,
     * and closes both streams. Only after that does it finish the download, and only if the end of
     * the stream was reached.
     */
    private void transferData() {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = connection.getInputStream();
            // On the first run, when no key is stored, a new key and IV are made and saved to the
            // row before any bytes are written, so a later resume finds the same values. When a
            // key already exists, the encrypted file is appended to; a first run starts a new
            // file.
            if(download.isEncryptWhileDownloading()) {
                Logger3.debug(logTag, "Using maas secure stream");
                boolean append = false;
                String encryptionKey = download.getEncryptionKey();
                String initializationVector = download.getInitializationVector();
                if(TextUtils.isEmpty(encryptionKey)) {
                    byte[] key = PbkdfKeyGenerator.deriveKey256();
                    // The IV is filled with random bytes and sized to the cipher's block size.
                    // Both key and IV are saved as Base64 text.
                    byte[] iv = new byte[MaaSEcbEncryption.blockSize];
                    new SecureRandom().nextBytes(iv);
                    encryptionKey = Base64.encodeToString(key, Base64.DEFAULT);
                    initializationVector = Base64.encodeToString(iv, Base64.DEFAULT);
                    download.setEncryptionKey(encryptionKey);
                    download.setInitializationVector(initializationVector);
                    values.clear();
                    values.put("ENCRYPTION_KEY", encryptionKey);
                    values.put("INITIALIZATION_VECTOR", initializationVector);
                    DownloadManagerService.getInstance().updateRow(values, download.getId());

                } else {
                    append = true;
                }
                EncryptionInfo encryptionInfo = new EncryptionInfo(encryptionKey, 0, CipherType.AES_256_CBC_PCKS7, initializationVector);
                outputStream = new EncryptingOutputStream(new FileOutputStream(download.getFilePath(), append), download.getFilePath(), DocumentSource.DOWNLOAD_MANAGER, true, encryptionInfo);
            } else {
                Logger3.debug(logTag, "Using regular file stream");
                // The plain stream always appends, so resumed bytes go after the ones already on
                // disk.
                outputStream = new FileOutputStream(download.getFilePath(), true);
            }
            copyStream(inputStream, outputStream);
        } catch (IOException ex) {
            Logger3.severe(logTag, ex, "on Http Error:500");
            download.setState(DownloadState.NOT_STARTED);
            download.setErrorMessage(ex.getMessage());
            values.clear();
            values.put("STATE", download.getState().ordinal());
            values.put("ERROR_MESSAGE", download.getErrorMessage());
            DownloadManagerService.getInstance().updateRow(values, download.getId());
            listener.onHttpError(download, 500, ex.getLocalizedMessage());
        } finally {
            // The completed byte count is saved on every path, including pause, cancel and error
            // exits from copyStream.
            values.clear();
            values.put("COMPLETED_BYTES", download.getCompletedBytes());
            DownloadManagerService.getInstance().updateRow(values,
                    download.getId());
            if (inputStream != null) {
                closeQuietly(inputStream);
            }
            if (outputStream != null) {
                closeOutput(outputStream);
            }
        }
        // finishDownload runs only after both streams are closed, so the size check and
        // post-processing see a finished file.
        if (endOfStream) {
            finishDownload();
        }
    }

    /**
     * Exceptions from close are swallowed so that closing the output stream after this one still
     * happens.
     */
    private void closeQuietly(InputStream inputStream) {
        try {
            inputStream.close();
        } catch (IOException ignore) {
            //here we ignore as there is nothing that can be done on close failure
        }
    }

    /**
     * Flushes, then ends the stream. An encrypting stream that stopped before the end of the data
     * is ended with finish(false) instead of close; plain streams, and encrypting streams that
     * reached the end, are closed.
     */
    private void closeOutput(OutputStream outputStream) {
        try {
            outputStream.flush();
        } catch (IOException ignore) {
            // a failed flush is ignored; the stream is still closed below
        } finally {
            try {
                if (outputStream instanceof EncryptingOutputStream && !endOfStream) {
                    ((EncryptingOutputStream) outputStream).finish(false);
                } else {
                    outputStream.close();
                }
            } catch (IOException ignore2) {
                //here we ignore as there is nothing that can be done on close failure
            }
        }
    }

    /**
     * Copies in 8192-byte chunks and checks the control flags before each read. It returns on a
     * flag, a read or write error, or end of stream; only end of stream sets endOfStream.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) {

        byte[] buffer = new byte[8192];
        while (true) {
            if (cancelled) {
                Logger3.info(logTag, "Download cancelled by user ", download.toString());
                download.setState(DownloadState.USER_CANCELLED);
                values.clear();
                values.put("STATE", download.getState().ordinal());
                DownloadManagerService.getInstance().updateRow(values,
                        download.getId());
                listener.onCancelled(download);
                return;
            } else if (paused) {
                Logger3.info(logTag, "Download paused by user ", download.toString());
                download.setState(DownloadState.USER_PAUSED);
                values.clear();
                values.put("COMPLETED_BYTES", download.getCompletedBytes());
                values.put("STATE", download.getState().ordinal());
                DownloadManagerService.getInstance().updateRow(values,
                        download.getId());
                listener.onPaused(download);
                return;
            } else if (interrupted) {
                Logger3.info(logTag, "Download is interrupted download id " + download.getId());
                if (networkWaiting) {
                    download.setState(DownloadState.WAITING_FOR_NETWORK);
                } else {
                    download.setState(DownloadState.NOT_STARTED);
                }
                values.clear();
                values.put("STATE", download.getState().ordinal());
                values.put("COMPLETED_BYTES", download.getCompletedBytes());
                DownloadManagerService.getInstance().updateRow(values, download.getId());
                listener.onInterrupted(download);
                return;
            }

            int length;
            try {
                length = inputStream.read(buffer);
            } catch (IOException ioException) {
                // A read ending with this exact message is not reported as an HTTP error; the
                // download goes back to NOT_STARTED and is reported as interrupted. endOfStream
                // stays false, so the bytes read so far count toward a resume.
                if (!"unexpected end of stream".equals(ioException.getMessage())) {
                    Logger3.severe(logTag, ioException, "on Http Error:500");
                    download.setState(DownloadState.NOT_STARTED);
                    download.setErrorMessage(ioException.getMessage());
                    values.clear();
                    values.put("STATE", download.getState().ordinal());
                    values.put("ERROR_MESSAGE", download.getErrorMessage());
                    DownloadManagerService.getInstance().updateRow(values, download.getId());
                    listener.onHttpError(download, 500, ioException.getLocalizedMessage());
                } else {
                    Logger3.info(logTag, "Stream ended early for download id " + download.getId());
                    download.setState(DownloadState.NOT_STARTED);
                    values.clear();
                    values.put("STATE", download.getState().ordinal());
                    values.put("COMPLETED_BYTES", download.getCompletedBytes());
                    DownloadManagerService.getInstance().updateRow(values, download.getId());
                    listener.onInterrupted(download);
                }
                return;
            }
            // read returns -1 only at the end of the stream. The method returns without writing,
            // and transferData then finishes the download.
            if (length == -1) {
                endOfStream = true;
                return;
            } else {
                try {
                    // Only the bytes actually read are written. The last read is often shorter
                    // than the buffer.
                    outputStream.write(buffer, 0, length);
                } catch (IOException ioException) {
                    Logger3.severe(logTag, ioException, "on Http Error:500");
                    download.setState(DownloadState.NOT_STARTED);
                    download.setErrorMessage(ioException.getMessage());
                    values.clear();
                    values.put("STATE", download.getState().ordinal());
                    values.put("ERROR_MESSAGE", download.getErrorMessage());
                    DownloadManagerService.getInstance().updateRow(values, download.getId());
                    listener.onHttpError(download, 500, ioException.getLocalizedMessage());
                    return;
                }
            }
            // The count grows by the bytes read in this pass. For example, 16384 plus a full
            // 8192-byte read gives 24576.
            long completedBytes = download.getCompletedBytes() + length;
            Logger3.debug(logTag, "Downloaded " + completedBytes, " of total:" + download.getTotalBytes());
            download.setCompletedBytes(completedBytes);
            // The database row is only updated while the service reports it is running. The
            // in-memory count and the onProgress call still move forward either way.
            if(DownloadManagerService.getInstance().isRunning()) {
                values.clear();
                values.put("COMPLETED_BYTES", download.getCompletedBytes());
                DownloadManagerService.getInstance().updateRow(values,
                        download.getId());
            }
            listener.onProgress(download);
        }
    }

    private void finishDownload() {
        // A total of -1 means the length was unknown, so no size check is made. Otherwise a total
        // of 5000 with 4800 completed takes the policy's failure state; that state is not written
        // to the row on this path.
        if (download.getTotalBytes() != -1
                && download.getCompletedBytes() != download.getTotalBytes()) {
            Logger3.error(logTag, "Size mismatch after stream end ", download.toString());
            download.setState(DownloadManagerService.getInstance().getPolicy().getFailureState());
            listener.onFailed(download);
        } else {
            Logger3.info(logTag, "Completed download ", download.toString());
            // The state is saved before post-processing starts. A run that is stopped during it
            // resumes at post-processing through the check near the top of run.
            if (download.isNeedsPostProcessing()) {
                download.setState(DownloadState.POST_DOWNLOAD_PROCESSING);
            } else {
                download.setState(DownloadState.COMPLETE);
            }
            values.clear();
            values.put("STATE", download.getState().ordinal());
            DownloadManagerService.getInstance().updateRow(values,
                    download.getId());
            if (download.isNeedsPostProcessing()) {
                runPostProcessing();
            } else {
                listener.onComplete(download);
            }
        }
    }

    /**
     * Asks the listener's provider to build a processor from the file path and the two tags, then
     * runs it. Only a successful process() moves the download to COMPLETE.
     */
    private void runPostProcessing() {
        listener.onPostProcessing(download);
        ConnectionCheck check = listener.getPostProcessorProvider().
                createPlaceholder(download.getFilePath(),
                        download.getPostProcessorTag(), download.getSourceTag());
        // A null processor sets the policy's failure state and calls onFailed, without writing
        // that state to the row.
        if (check == null) {
            Logger3.error(logTag, "Could not construct post processor for tag ",
                    download.getPostProcessorTag());
            download.setState(DownloadManagerService.getInstance().getPolicy().getFailureState());
            listener.onFailed(download);
            return;
        }
        if (check.process()) {
            Logger3.info(logTag, "Post processing successful. Completed download ",
                    download.toString());
            download.setState(DownloadState.COMPLETE);
            values.clear();
            values.put("STATE", download.getState().ordinal());
            DownloadManagerService.getInstance().updateRow(values,
                    download.getId());
            listener.onComplete(download);
        } else {
            Logger3.error(logTag, "Post processing failed for ", download.toString());
            // On failure the state is left unchanged, so a download that arrived here in
            // POST_DOWNLOAD_PROCESSING stays in that state.
            listener.onFailed(download);
        }
    }

    private void readResponseHeaders() {
        // If a Transfer-Encoding header is present, Content-Length is ignored and the total is set
        // to -1. For example, "Content-Length: 2048" with no Transfer-Encoding gives a total of
        // 2048.
        String transferEncoding = connection.getHeader("Transfer-Encoding");
        if (transferEncoding == null) {
            String contentLengthField = connection.getHeader("Content-Length");
            if (contentLengthField == null) {
                download.setTotalBytes(-1);
            } else {
                try {
                    long contentLength = Long.parseLong(contentLengthField);
                    download.setTotalBytes(contentLength);
                } catch (Exception ignore) {
                    download.setTotalBytes(-1);
                }
            }
        } else {
            Logger3.info(logTag, "Ignoring Content-Length since Transfer-Encoding is also defined");
            download.setTotalBytes(-1);
        }
        values.clear();
        values.put("TOTAL_BYTES", download.getTotalBytes());
        DownloadManagerService.getInstance().updateRow(values, download.getId());

        // The length counts as known with a numeric total, or with chunked encoding even when the
        // total is -1. Without either, onCannotResume is called, but onStarted still follows and
        // run goes on to transferData.
        boolean lengthKnown = download.getTotalBytes() != -1 || (transferEncoding != null &&
                transferEncoding.equalsIgnoreCase("chunked"));
        // neither a content length nor chunked transfer encoding
        if (!lengthKnown) {
            listener.onCannotResume(download);
        }
        listener.onStarted(download);
    }

    private void addRequestHeaders(HttpConnection file) {
        // request the content without compression
        file.setHeader("Accept-Encoding", "identity");
        // Sends an open-ended range that starts at the completed count. For example, 1000 bytes on
        // disk gives "bytes=1000-". At zero, no Range header is sent.
        if (download.getCompletedBytes() > 0) {
            String RANGE_HEADER_FORMAT = "bytes=";
            Logger3.debug(logTag, "Adding range header: ", RANGE_HEADER_FORMAT + download.getCompletedBytes(), "-");
            file.setHeader("Range", RANGE_HEADER_FORMAT + download.getCompletedBytes() + "-");
        }
    }

    /**
     * Creates missing parent directories. A path with no parent returns true. If the parent exists
     * but is not a directory, or mkdirs fails, it returns false, and any exception is logged and
     * also returns false.
     */
    private boolean prepareDestination() {
        try {
            File base = new File(download.getFilePath());
            boolean hasContinuous = base.getParentFile() != null;
            File fBase = base.getParentFile();
            if (hasContinuous && fBase != null && !fBase.isDirectory() && !fBase.mkdirs()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger3.error(logTag, e);
            return false;
        }
    }
}
