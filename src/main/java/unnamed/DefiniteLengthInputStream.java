/*
 * Limits reads from an underlying stream to exactly the declared number of bytes, counting them
 * down in remaining. An early end of input is treated as truncation and raises EOFException. Once
 * the count reaches zero, each read path returns -1 without touching the wrapped stream and calls
 * setFlush(true), as the constructor does for a zero length.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.util.io.Streams;

class DefiniteLengthInputStream
        extends BoundedInputStream {
    private static final byte[] EMPTY_BYTES = new byte[0];

    private final int defLength;
    /**
     * Holds the number of bytes still owed. getLength reports this count, not the declared length.
     */
    private int remaining;

    /**
     * Instantiates a new definite length input stream.
     *
     * @param in the in
     * @param length the length
     */
    DefiniteLengthInputStream(InputStream in, int length) {
        super(in, length);

        if (length < 0) {
            throw new IllegalArgumentException("negative lengths not allowed");
        }

        this.defLength = length;
        this.remaining = length;

        if (length == 0) {
            setFlush(true);
        }
    }

    @Override
    int getLength() {
        return remaining;
    }

    /**
     * Read all.
     *
     * @return the byte[]
     * @throws IOException Signals that an I/O exception has occurred.
     */
    byte[] readAll() throws IOException {
        if (remaining == 0) {
            return EMPTY_BYTES;
        }
        byte[] bytes = new byte[remaining];
        // Streams.readFully returns how many bytes it actually got. For a length of 10 with only 7
        // available, remaining drops to 3 and the message reports truncation by 3.
        if ((remaining -= Streams.readFully(wrapped, bytes)) != 0) {
            throw new EOFException("DEF length " + defLength + " object truncated by " + remaining);
        }
        setFlush(true);
        return bytes;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int b = wrapped.read();
        if (b < 0) {
            throw new EOFException("DEF length " + defLength + " object truncated by " + remaining);
        }
        if (--remaining == 0) {
            setFlush(true);
        }

        return b;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (remaining == 0) {
            return -1;
        }
        // Caps the request at what is left: asking for 100 bytes with 5 remaining reads at most 5,
        // so bytes past this object stay in the wrapped stream.
        int toRead = Math.min(len, remaining);
        int numRead = wrapped.read(buf, off, toRead);

        if (numRead < 0) {
            throw new EOFException("DEF length " + defLength + " object truncated by " + remaining);
        }
        if ((remaining -= numRead) == 0) {
            setFlush(true);
        }

        return numRead;
    }
}
