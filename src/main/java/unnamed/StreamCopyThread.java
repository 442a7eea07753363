package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an input stream to an output stream on its own thread, for example a file into the write
 * end of a pipe whose read end a caller already holds. Both streams are closed when the copy ends,
 * which the reader sees as end of file, and the listener is told then, also after a failed copy.
 */
public class StreamCopyThread extends Thread {
    private static final String TAG = StreamCopyThread.class.getSimpleName();

    private final InputStream in;
    private final OutputStream out;
    private final StreamCopyListener listener;

    public StreamCopyThread(InputStream in, OutputStream out, StreamCopyListener listener) {
        super(TAG);
        this.in = in;
        this.out = out;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            StreamUtils2.copy(in, out);
            out.flush();
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while copying the stream");
        } finally {
            StreamUtils2.closeQuietly(in);
            StreamUtils2.closeQuietly(out);
            if (listener != null) {
                listener.onCopyComplete();
            }
        }
    }
}
