package unnamed;

import java.io.InputStream;

/**
 * An input stream that reads at most a given number of bytes of the wrapped stream.
 * Subclasses report how many are left and mark the stream flushed once its end is reached.
 */
abstract class BoundedInputStream extends InputStream {

    protected final InputStream wrapped;
    private final int limit;
    private boolean flushed;

    BoundedInputStream(InputStream in, int limit) {
        this.wrapped = in;
        this.limit = limit;
    }

    boolean isFlushed() {
        return flushed;
    }

    int getLength() {
        return limit;
    }

    /** Marks that every byte of this stream has been consumed (or not). */
    protected void setFlush(boolean flushed) {
        this.flushed = flushed;
    }
}
