/*
 * Encrypts written bytes block by block into a target stream and records the key, IV and final pad
 * length in an EncryptionInfo for later decryption. Written bytes collect in a 16-byte
 * BlockBuffer. Each full block is encrypted with the ECB or CBC routine that info.isEcb() selects,
 * or passed through when not encrypted, and all blocks from one call reach target in a single
 * write. A partial block stays buffered until finish(), which writes the last block, closes target
 * and saves the info with its pad length through the dispatcher.
 */
package unnamed;

import android.util.Base64;

import com.zalrenex.openssl.MaaSCbcEncryption;
import com.zalrenex.openssl.MaaSEcbEncryption;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

public class EncryptingOutputStream extends OutputStream {

	private static final String logTag = EncryptingOutputStream.class.toString();
	private boolean encrypted;
	private EncryptionInfo info = null;
	private byte[] key, iv;
	private boolean persistInfo = true;
	private OutputStream target;
	private final BlockBuffer blockBuffer;
	private final ExposedByteStream outBuffer;
	private byte[] outBlock = new byte[16];
	private DocumentSource source;
	private String documentId;

	public EncryptingOutputStream(File f, boolean encrypted,
			String documentId, DocumentSource source)
			throws FileNotFoundException {
		this.encrypted = encrypted;
		blockBuffer = new BlockBuffer(16);
		outBuffer = new ExposedByteStream();
		this.documentId = documentId;
		this.source = source;
		this.target = new FileOutputStream(f);
		if (encrypted) {
			initInfo();
		}
	}

	public EncryptingOutputStream(OutputStream encrypStream,
								  String documentId,
								  DocumentSource source,
								  boolean encrypted,
								  EncryptionInfo info) {
		this.encrypted = encrypted;
		blockBuffer = new BlockBuffer(16);
		outBuffer = new ExposedByteStream();
		this.documentId = documentId;
		this.source = source;
		this.target = encrypStream;
		if (encrypted) {
			this.info = info;
			this.key = Base64.decode(this.info.getKey(), Base64.DEFAULT);
			this.iv = Base64.decode(this.info.getIv(), Base64.DEFAULT);
		}
	}

	/**
	 * Reuses the key and IV already stored for this document and source when the dispatcher
	 * returns them. Otherwise it takes a key from PbkdfKeyGenerator.deriveKey256() and a random
	 * 16-byte IV, records them with pad length 0 and saves them at once.
	 */
	private void initInfo() {
		RequestDispatcher dao = DispatcherHolder.getDispatcher();
		EncryptionInfo _info = null;
		if (dao != null) {
			_info = dao.sendRequest(documentId, source);
		}
		if (_info != null) {
			key = Base64.decode(_info.getKey(), Base64.DEFAULT);
			iv = Base64.decode(_info.getIv(), Base64.DEFAULT);
			info = _info;
		} else {
			key = PbkdfKeyGenerator.deriveKey256();
			iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			String algEncodedRandIv = Base64.encodeToString(iv, Base64.DEFAULT);
			String encodedKey = Base64.encodeToString(key, Base64.DEFAULT);
			info = new EncryptionInfo(encodedKey, 0,
					CipherType.AES_256_CBC_PCKS7, algEncodedRandIv);
			saveInfo();

		}

	}

	@Override
	public void write(byte[] buffer, int offset, int byteCount) throws IOException {
		// Writes above 1 MiB are copied in chunks through a 1,048,576-byte array: 2,500,000 bytes
		// become chunks of 1,048,576, 1,048,576 and 402,848.
		if (byteCount > 1048576) {
			int bufferOffset = 0;
			byte[] temp = new byte[1048576];
			while (byteCount > 0) {
				int take = byteCount > 1048576 ? 1048576
						: byteCount;
				System.arraycopy(buffer, offset + bufferOffset, temp, 0, take);
				processBlocks(temp, 0, take);
				bufferOffset += take;
				byteCount -= take;
			}
		} else {
			processBlocks(buffer, offset, byteCount);
		}

	}

	private void processBlocks(byte[] buffer, int offset, int byteCount) throws IOException {
		blockBuffer.append(buffer, offset, byteCount);
		int bufferedBytes = blockBuffer.getBufferedCount();
		int bufferIndex = 0;
		try {
			// Each pass takes one block starting at bufferIndex. If getBufferedCount() reports 45
			// bytes, two 16-byte blocks (32 bytes) are emitted and 13 stay for the next call or
			// for finish().
			while (bufferedBytes >= blockBuffer.getBlockSize()
					&& blockBuffer.hasBytes(bufferIndex)) {
				if (encrypted) {
					if (info.isEcb()) {
						MaaSEcbEncryption.encryptRange(blockBuffer.peekBuffer(),
								bufferIndex, blockBuffer.getBlockSize(), key,
								outBlock);
						outBuffer.write(outBlock);
					} else {
						MaaSCbcEncryption.encryptRange(blockBuffer.peekBuffer(),
								bufferIndex, blockBuffer.getBlockSize(), key, iv,
								outBlock);
						// CBC chaining: each ciphertext block becomes the IV for the next, so iv
						// carries over across write calls.
						System.arraycopy(outBlock, 0, iv, 0, outBlock.length);
						outBuffer.write(outBlock);
					}
				} else {
					outBuffer.write(blockBuffer.peekBuffer(), bufferIndex,
							blockBuffer.getBlockSize());
				}
				bufferedBytes -= blockBuffer.getBlockSize();
				bufferIndex += blockBuffer.getBlockSize();
			}

			target.write(outBuffer.getBuffer(), 0, outBuffer.size());

			if (bufferIndex != 0) {
				// Drops only the consumed prefix and keeps the partial tail buffered.
				blockBuffer.discard(bufferIndex);
			}

		} catch (Exception e) {
			Logger3.error(logTag,
					"Error while writing encrypted data.", e);
			throw new IOException("Error while writing encrypted data.", e);
		} finally {
			// Cleared even on failure, so bytes from this call are not written again on the next
			// one.
			outBuffer.reset();
		}

	}

	@Override
	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}

	@Override
	public void close() throws IOException {
		finish(true);
	}

	public void finish(boolean writeLast) throws IOException {
		if (encrypted) {
			byte[] finalBlock = blockBuffer.takeBlock();
			// With writeLast false the buffered tail is taken but not written; target is closed
			// either way.
			if (finalBlock != null && writeLast) {
				if (info.isEcb()) {
					MaaSEcbEncryption.encryptAll(finalBlock, key, outBlock);
				} else {
					MaaSCbcEncryption.encryptAll(finalBlock, key, iv, outBlock);
				}
				target.write(outBlock, 0, blockBuffer.getBlockSize());
			}
			target.flush();
			target.close();
			// The pad length is stored in info after takeBlock() and then saved, so
			// DecryptingInputStream can trim that many bytes from the last decrypted block.
			info.setPadLength(blockBuffer.getPadLength());
			if (persistInfo) {
				saveInfo();
			}
		} else {
			target.write(blockBuffer.takeBlock(), 0,
					blockBuffer.getBlockSize());
			target.flush();
			target.close();
		}
	}

	private void saveInfo() {
		RequestDispatcher dao = DispatcherHolder.getDispatcher();
		dao.sendResponse(source, documentId, info);
	}

	@Override
	public void write(int oneByte) throws IOException {
		byte[] data = new byte[1];
		data[0] = (byte) oneByte;
		write(data, 0, data.length);
	}
}
