package unnamed;

import java.nio.charset.Charset;

/**
 * Turns a log line into the bytes that the log files hold (UTF-8).
 */
public final class LogEncoder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private LogEncoder() {
    }

    public static byte[] encode(String text) {
        return text == null ? new byte[0] : text.getBytes(UTF_8);
    }
}
