/*
 * Wraps a stream and keeps two bytes of lookahead, so every byte handed out already has two more
 * read behind it. While active, two zero bytes at the head mark end of content: reads return -1
 * and setFlush(true) is called. The lookahead fields are shared by the constructor, read and the
 * bulk read, and each throws EOFException if the wrapped stream ends before that marker.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class LeadingBytesInputStream extends WrappedInputStream {
    private int nextByte;
    private int followingByte;
    /**
     * Never reset, so end of content persists even after setActive(false).
     */
    private boolean eof = false;
    private boolean active = true;

    LeadingBytesInputStream(InputStream inputStream, int bufferSize)
            throws IOException {
        super(inputStream, bufferSize);
        nextByte = inputStream.read();
        followingByte = inputStream.read();
        if (followingByte < 0) {
            throw new EOFException();
        }
        checkEndMarker();
    }

    // Two buffered zero bytes mark the end of the content while active.
    private boolean checkEndMarker() {
        if (!eof && active && nextByte==0 && followingByte==0) {
            eof = true;
            setFlush(true);
        }
        return eof;
    }

    void setActive(boolean active) {
        this.active = active;
        // Rechecks so that activating while two zeros are already buffered ends the content at
        // once.
        checkEndMarker();
    }

    @Override
    public int read() throws IOException {
        int result;
        if (checkEndMarker()) {
            result = -1;
        } else {
            int newByte = wrapped.read();
            if (newByte < 0) {
                throw new EOFException();
            }
            result = nextByte;
            nextByte = followingByte;
            followingByte = newByte;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count;
        if (active || length < 3) {
            count = super.read(buffer, offset, length);
        } else {
            if (eof) {
                count = -1;
            } else {
                // Leaves the first two slots for the lookahead bytes; a wrapped read of 5 bytes
                // yields a count of 7 once both are added.
                count = wrapped.read(buffer, offset+2, length-2);
                if (count < 0) {
                    throw new EOFException();
                }
                buffer[offset] = (byte) nextByte;
                buffer[offset+1] = (byte) followingByte;
                nextByte = wrapped.read();
                followingByte = wrapped.read();
                if (followingByte < 0) {
                    throw new EOFException();
                }
                count += 2;
            }
        }
        return count;
    }
}
