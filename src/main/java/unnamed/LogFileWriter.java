package unnamed;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes queued log lines to a rotating log file on its own thread (see Logger3), so callers
 * never wait for the disk. stop() lets the thread finish what is queued and close the file.
 */
public class LogFileWriter implements Runnable {

    private static final byte[] STOP = new byte[0];

    private final String path;
    private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
    private LogLevelNative file;

    public LogFileWriter(String path) {
        this.path = path;
    }

    public void write(byte[] data) {
        queue.offer(data);
    }

    public void stop() {
        queue.offer(STOP);
    }

    @Override
    public void run() {
        try {
            while (true) {
                byte[] data = queue.take();
                if (data == STOP) {
                    break;
                }
                writeToFile(data);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            closeFile();
        }
    }

    private synchronized void writeToFile(byte[] data) {
        try {
            if (file == null) {
                file = new LogLevelNative(path);
            }
            file.write(data);
        } catch (IOException e) {
            android.util.Log.w("LogFileWriter", "Cannot open " + path, e);
        }
    }

    private synchronized void closeFile() {
        if (file != null) {
            file.close();
            file = null;
        }
    }

    /** Deletes the log file and its rotated copies; a later write starts a new file. */
    public synchronized void deleteLogFile() {
        closeFile();
        for (int i = 0; i < LogLevelNative.MAX_FILES; i++) {
            new java.io.File(LogLevelNative.getIndexedPath(path, i)).delete();
        }
    }
}
