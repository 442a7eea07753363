/*
 * Gathers bytes in an exposed growable buffer so callers can consume them in fixed-size blocks,
 * reading in place through peekBuffer and dropping used bytes with discard. takeBlock turns
 * whatever is left into one final block, fills each spare byte with the pad count, and keeps that
 * count for getPadLength.
 */
package unnamed;

public class BlockBuffer {

	private ExposedByteStream buffer;
	private int blockSize;
	private int padLength;

	public BlockBuffer(int blockSize) {
		this.blockSize = blockSize;
		buffer = new ExposedByteStream();
	}

	public void append(byte[] buff, int offset, int length) {
		buffer.write(buff, offset, length);
	}

	/**
	 * True when a full block starts at offset; with block size 16 and 40 bytes buffered, offsets 0
	 * and 16 pass but 32 does not.
	 */
	public boolean hasBytes(int offset) {
		return blockSize + offset <= buffer.size();
	}

	public int getBlockSize() {
		return blockSize;
	}

	public byte[] takeBlock() {
		byte[] outputBlock;
		int last;
		int i;

		// 'Clean' case.
		if (buffer.size() == 0) {
			/*
			 * This can be because it is empty or the previous block consumed
			 * all data and hence empty.
			 */
			padLength = blockSize;
			// With nothing left over, a whole block of padding is produced: sixteen bytes each
			// holding 16 for block size 16.
			last = blockSize;
			outputBlock = new byte[blockSize];
			for (i = 0; i < last; i++) {
				outputBlock[i] = (byte) last;
			}
		} else { // Need to pad
			// This branch expects fewer than blockSize bytes to be buffered, as after the
			// encrypting stream drains every whole block.
			outputBlock = new byte[blockSize];
			for (i = 0, last = buffer.size(); i < last; ++i) {
				outputBlock[i] = buffer.getBuffer()[i];
			}
			buffer.reset();
			// For 5 leftover bytes and block size 16, the pad length is 11 and the last 11 bytes
			// hold 11.
			padLength = blockSize - last;
			for (i = last; i < blockSize; ++i) {
				outputBlock[i] = (byte) padLength;
			}
		}

		return outputBlock;
	}

	public int getPadLength() {
		return padLength;
	}

	public byte[] peekBuffer() {
		return buffer.getBuffer();
	}

	public void discard(int offset) {
		buffer.discardFirst(offset);
	}

	public int getBufferedCount() {
		return buffer.size();
	}
}
