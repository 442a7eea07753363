package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends to a log file that rotates through up to eight indexed copies: index 0 is the file
 * itself, index i is the file name followed by "." and i. When the current file passes the size
 * limit it becomes index 1, index 1 becomes 2 and so on; the oldest copy is dropped.
 */
public class LogLevelNative {

    static final int MAX_FILES = 8;
    static final long MAX_FILE_SIZE = 1024L * 1024L;

    /** Android level below which this writer's own failures are not reported to logcat. */
    private static volatile int logLevel = Log.INFO;

    private final String path;
    private FileOutputStream out;

    public LogLevelNative(String path) throws IOException {
        this.path = path;
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        out = new FileOutputStream(file, true);
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static String getIndexedPath(String path, int index) {
        return index == 0 ? path : path + "." + index;
    }

    public synchronized void write(byte[] data) {
        try {
            if (out == null) {
                out = new FileOutputStream(path, true);
            }
            out.write(data);
            out.flush();
            if (new File(path).length() > MAX_FILE_SIZE) {
                rotate();
            }
        } catch (IOException e) {
            if (logLevel <= Log.WARN) {
                Log.w("LogLevelNative", "Failed to write " + path, e);
            }
        }
    }

    private void rotate() throws IOException {
        out.close();
        new File(getIndexedPath(path, MAX_FILES - 1)).delete();
        for (int i = MAX_FILES - 2; i >= 0; i--) {
            File from = new File(getIndexedPath(path, i));
            if (from.exists()) {
                from.renameTo(new File(getIndexedPath(path, i + 1)));
            }
        }
        out = new FileOutputStream(path, true);
    }

    public synchronized void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignore) {
            }
            out = null;
        }
    }
}
