/*
 * Reads a stream made of whole cipher blocks and returns the plain bytes one at a time. Each block
 * is decrypted with the ECB or CBC routine that info.isEcb() selects, or copied unchanged when not
 * encrypted. The key and IV are Base64-decoded from an EncryptionInfo, which is either passed in
 * or fetched through the dispatcher by document id. read() holds one decrypted block while it
 * reads the next one ahead, so it can tell which block is last and drop that block's trailing
 * padLength bytes.
 */
package unnamed;

import android.util.Base64;

import com.zalrenex.openssl.MaaSCbcEncryption;
import com.zalrenex.openssl.MaaSEcbEncryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream extends InputStream {

	private byte[] plainBlock = new byte[MaaSEcbEncryption.blockSize];
	private byte[] cipherBlock = null;
	private int readIndex = -1;
	private boolean endOfInput = false;
	private int padLength = 0;
	private boolean encrypted;
	private EncryptionInfo info;
	private byte[] key;
	private byte[] iv;
	private InputStream source;

	public DecryptingInputStream(File file, boolean encrypted, EncryptionInfo info)
			throws FileNotFoundException {
		this.encrypted = encrypted;
		this.info = info;
		if (encrypted) {
			key = Base64.decode(this.info.getKey(), Base64.DEFAULT);
			iv = Base64.decode(this.info.getIv(), Base64.DEFAULT);
		}
		source = new FileInputStream(file);
	}

	public DecryptingInputStream(InputStream in, boolean encrypted, EncryptionInfo info) {
		if (in == null) {
			throw new IllegalArgumentException(
					"Need a valid input stream. Received: " + in);
		}
		this.info = info;
		this.encrypted = encrypted;
		this.source = in;
		if (encrypted) {
			key = Base64.decode(this.info.getKey(), Base64.DEFAULT);
			iv = Base64.decode(this.info.getIv(), Base64.DEFAULT);
		}
	}

	public DecryptingInputStream(String documentId, InputStream in, DocumentSource source) {
		if (in == null) {
			throw new IllegalArgumentException("Need a valid input stream. Received: " + in);
		}
		RequestDispatcher dao = DispatcherHolder.getDispatcher();
		if (dao == null) {
			throw new IllegalStateException("Key store dao not initialized.");
		}
		
		// This constructor always decrypts, so it fails at once when the dispatcher has no
		// EncryptionInfo for the document.
		EncryptionInfo info = dao.sendRequest(documentId, source);
		if (info == null) {
			throw new IllegalArgumentException(
					"Encryption Info not found for source : " + source.toString()
							+ " and documentId: " + documentId);
		}
		this.info = info;
		key = Base64.decode(this.info.getKey(), Base64.DEFAULT);
		iv = Base64.decode(this.info.getIv(), Base64.DEFAULT);
		encrypted = true;
		this.source = in;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		}

		if (offset < 0 || count < 0 || count > buffer.length - offset) {
			throw new IndexOutOfBoundsException();
		}

		if (count == 0) {
			return 0;
		}

		// read() signals the end with -1.
		int c = read();
		if (c == -1) {
			return -1;
		}
		buffer[offset] = (byte) c;

		int i = 1;
		// An IOException after the first byte only ends the loop, and the count of bytes already
		// copied is returned.
		try {
			for (; i < count; i++) {
				c = read();
				if (c == -1) {
					break;
				}
				buffer[offset + i] = (byte) c;
			}
		} catch (IOException ee) {
			// Return the bytes read so far.
		}
		return i;
	}

	/**
	 * Returns the next byte as a value from 0 to 255, or -1 at the end of data.
	 */
	@Deprecated
	@Override
	public int read() throws IOException {
		int read = -1;
		if (cipherBlock == null) {
			// Creating block on first invocation.
			cipherBlock = new byte[MaaSEcbEncryption.blockSize];
			readIndex = -1;
			read = readBlock();
			// A partial block at the end of the stream throws.
			if (read % MaaSEcbEncryption.blockSize != 0 && read != -1) {
				throw new IllegalStateException("Found only " + read + ". Expected "
						+ MaaSEcbEncryption.blockSize);
			} else if (read == -1) {
				// end of input
				endOfInput = true;
				return -1;
			}
		}

		// True when the current block is used up; on the first call readIndex is -1 and padLength
		// 0.
		if (readIndex - this.padLength < 0 ) {
			if (this.endOfInput) { // No more data end of read.
				return -1;
			}
			if (encrypted) {
				if (info.isEcb()) {
					MaaSEcbEncryption.decryptAll(cipherBlock, key, plainBlock);
				} else {
					MaaSCbcEncryption.decryptAll(cipherBlock, key, iv, plainBlock);
					// CBC chaining: the ciphertext just decrypted becomes the IV for the next
					// block, so iv changes as the stream advances.
					System.arraycopy(cipherBlock, 0, iv, 0, cipherBlock.length);
				}
			} else {
				System.arraycopy(cipherBlock, 0, plainBlock, 0, cipherBlock.length);
			}
			readIndex = MaaSEcbEncryption.blockSize - 1;
			read = 0;
			// The look-ahead read shows whether the block just decrypted is the final one; a
			// result of 0 or -1 marks the end of input.
			if (!this.endOfInput) {
				read = readBlock();
				if (read % MaaSEcbEncryption.blockSize != 0 && read != -1) {
					throw new IllegalStateException("Found only " + read + ". Excepted "
							+ MaaSEcbEncryption.blockSize);
				}
			}

			if (read == 0 || read == -1) {
				this.endOfInput = true;
			}

			if (this.endOfInput) {
				// Padding is trimmed only from the final block: with a 16-byte block and padLength
				// 3, readIndex runs from 15 down to 3, serving indexes 0 to 12, thirteen bytes.
				this.padLength = this.info.getPadLength();
			}
		}

		if (readIndex - this.padLength >= 0) {
			// readIndex counts down while the array index counts up (index = blockSize - readIndex
			// - 1), so with a 16-byte block readIndex 15 maps to index 0.
			return plainBlock[MaaSEcbEncryption.blockSize - (readIndex--) - 1] & 0xFF;
		}
		return -1;

	}

	/**
	 * Fills cipherBlock from source until it is full or source returns 0 or -1. Returns the number
	 * of bytes gathered, or that 0 or -1 when none were.
	 */
	private int readBlock() throws IOException {
		int total = 0;
		while (total < MaaSEcbEncryption.blockSize) {
			int n = source.read(cipherBlock, total, MaaSEcbEncryption.blockSize - total);
			if (n <= 0) {
				return total == 0 ? n : total;
			}
			total += n;
		}
		return total;
	}

	@Override
	public void close() throws IOException {
		source.close();
	}

}
