/*
 * Exposes ByteArrayOutputStream's internal array without copying it, and can drop leading bytes in
 * place by shifting the rest down.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public class ExposedByteStream extends ByteArrayOutputStream {

	/**
	 * Only the first size() bytes are valid; the array may be longer.
	 */
	public synchronized byte[] getBuffer() {
		return this.buf;
	}

	public synchronized void discardFirst(int bytes) {
		if (bytes != 0) {
			for (int i = bytes; i < count; i++) {
				buf[i - bytes] = buf[i];
			}
			count -= bytes;
		}
	}

}
