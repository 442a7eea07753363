/*
 * An abstract InputStream base that keeps the stream it wraps and a length fixed at construction.
 */
package unnamed;

import java.io.InputStream;

abstract class WrappedInputStream extends InputStream {

    private int length;
    protected final InputStream wrapped;

    WrappedInputStream(InputStream stream, int length) {
        wrapped = stream;
        this.length = length;
    }

    int getLength() {
        return length;
    }

    /**
     * Forwards the flag to setActive only when the wrapped stream is a LeadingBytesInputStream;
     * for any other stream it does nothing.
     */
    protected void setFlush(boolean flushUntilFileStart) {
        if(this.wrapped instanceof LeadingBytesInputStream) {
            LeadingBytesInputStream inputStream = (LeadingBytesInputStream) wrapped;
            inputStream.setActive(flushUntilFileStart);
        }
    }
}
