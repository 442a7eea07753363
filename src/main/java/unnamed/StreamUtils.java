/*
 * Size helpers for encoding: two methods count how many bytes an encoded length or tag number
 * takes, and available2 estimates how many bytes a stream can supply, falling back to the heap
 * size.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

class StreamUtils {
    /**
     * Read once; available2 caps it at Integer.MAX_VALUE.
     */
    private static final long maxHeapSize = Runtime.getRuntime().maxMemory();

    static int varIntSize(int value) {
        int count = 1;
        // Values up to 127, and any negative value, take one byte.
        if (value <= 127) return count;

        // number of bytes needed to hold the value
        int byteCount = 1;
        while ((value >>>= 8) != 0) {
            ++byteCount;
        }

        int bitCount = (byteCount - 1) * 8;

        // Runs once per significant byte, so 300 gives two bytes and a result of 3.
        while (bitCount >= 0) {
            ++count;
            bitCount -= 8;
        }

        return count;
    }

    static int available2(InputStream stream) {
        int res;
        if (stream instanceof WrappedInputStream) {
            res = ((WrappedInputStream) stream).getLength();
        } else if (stream instanceof BoundedInputStream) {
            res = ((BoundedInputStream) stream).getLength();
        } else if (stream instanceof ByteArrayInputStream) {
            res = ((ByteArrayInputStream) stream).available();
        } else if (stream instanceof FileInputStream) {
            try {
                FileChannel channel = ((FileInputStream) stream).getChannel();
                // A missing channel counts as too large and goes to the heap fallback; the size is
                // the whole file, not what remains.
                long fileSize = channel != null ? channel.size() : Integer.MAX_VALUE;
                if (fileSize < Integer.MAX_VALUE) {
                    return (int) fileSize;
                }
            } catch (IOException e) { }

            // Fall through to heap calc
            res = maxHeapSize > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) maxHeapSize;
        } else{
            res = maxHeapSize > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) maxHeapSize;
        }
        return res;
    }

    static int calculateTagLength(int value) {
        int prefixLength = 1;

        // Below 0x1F the single prefix byte holds the tag; up to 0x7F one more byte is added.
        if (value >= 0x1F) {
            if (value < 0x80) {
                prefixLength++;
            } else {
                // Five slots hold 31 bits in 7-bit groups; 0x80 stops at idx 3 and gives 3, 0x4000
                // gives 4.
                byte buf[] = new byte[(31 / 7) + 1];
                byte idx = (byte) (buf.length - 1);
                buf[idx] = (byte) (((value) & 0x7F));

                do {
                    value = value >> 7;
                    buf[--idx] = (byte) (((value) & 0x7F) | 0x80);
                } while (value > 0x7F);

                prefixLength += buf.length - idx;
            }
        }

        return prefixLength;
    }
}
