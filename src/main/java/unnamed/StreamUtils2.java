package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers: copying, reading a stream to its end, and closing without throwing. Copying and
 * reading hand on to CryptoUtils2, which does them for the certificate code.
 */
public final class StreamUtils2 {

    private static final String TAG = StreamUtils2.class.getSimpleName();

    private StreamUtils2() {
    }

    /** Copies in to out until in ends; neither stream is closed. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        CryptoUtils2.copyStream(in, out);
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        CryptoUtils2.copyStream(in, out);
    }

    /** All the bytes left in the stream; the stream is not closed. */
    public static byte[] readFully(InputStream in) throws IOException {
        return CryptoUtils2.readAllBytes(in);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        return CryptoUtils2.readAllBytes(in);
    }

    /** Closes the stream if there is one; a failure to close is logged, not thrown. */
    public static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger3.warn(TAG, e);
            }
        }
    }

    public static void closeQuietly(Closeable stream) {
        close(stream);
    }

    public static void closeStream(Closeable stream) {
        close(stream);
    }
}
