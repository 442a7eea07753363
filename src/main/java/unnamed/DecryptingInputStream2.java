/*
 * Turns a file of hex text back into plaintext bytes. Each chunk of 2×blockSize ASCII hex
 * characters is parsed into one cipher block and decrypted with the Base64-decoded shared key.
 * read() then hands out the result one byte at a time. After decrypting a block, read() fetches
 * the next chunk right away, because that is how it learns whether the current block is the last;
 * only then does it trim the trailing pad bytes. The bulk read(byte[],int,int) is built on the
 * single-byte read(), and close() releases the underlying file.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.openssl.MaaSEcbEncryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream2 extends InputStream {

    /**
     * Plaintext of the block being handed out; replaced by decryptBlock's result for each new
     * block.
     */
    private byte[] decryptedBlock = new byte[MaaSEcbEncryption.blockSize];
    /**
     * Holds the next hex chunk read ahead from the file; it is null only until the first read()
     * call, which uses that to do the initial fill.
     */
    private byte[] encryptedBlock = null;
    private String keyBase64 = null;

    private InputStream source = null;
    /**
     * Counts down from blockSize-1 to -1 as bytes of decryptedBlock are returned; the starting -1
     * makes the first call decrypt a block.
     */
    private int blockPosition = -1;
    private boolean endOfStream = false;
    /**
     * Number of trailing pad bytes to withhold; stays 0 until the last block has been decrypted.
     */
    private int readOffset = 0;

    public DecryptingInputStream2(File srcFile, boolean unsealAtBase, String sharedSecret) throws FileNotFoundException {
        // Only input marked as encrypted is accepted; false throws before the file is opened.
        if (!unsealAtBase) {
            throw new IllegalArgumentException("File Needs to be encrypted. File: " + srcFile);
        }
        // Kept in Base64 form and decoded again for every block in decryptBlock.
        this.keyBase64 = sharedSecret;
        this.source = new FileInputStream(srcFile);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        // read() signals the end with -1.
        int c = read();
        if (c == -1) {
            return -1;
        }
        b[off] = (byte)c;

        // Bytes after the first are read in the loop; an IOException there ends the read early,
        // and the count of bytes already stored is returned.
        int i = 1;
        try {
            for (; i < len ; i++) {
                c = read();
                if (c == -1) {
                    break;
                }
                b[off + i] = (byte)c;
            }
        } catch (IOException ee) {
        }

        return i;
    }

    @Override
    public int read() throws IOException {
        // Each cipher block is stored as hex text, two characters per byte, so one chunk is twice
        // the cipher block size.
        int blockSize = 2 * MaaSEcbEncryption.blockSize;
        if (encryptedBlock == null) {
            encryptedBlock = new byte[blockSize];
            blockPosition = -1;

            int bytesRead = source.read(encryptedBlock, 0, blockSize);
            // A partial chunk means the file is not made of whole hex blocks and is rejected; -1
            // is excluded here because -1 % blockSize is also nonzero.
            if(bytesRead % blockSize != 0){
                if(bytesRead != -1) {
                    throw new IllegalStateException("Found only " + bytesRead + ". Expected " + blockSize);
                }
            }

            // An empty file reports end of stream on the very first call.
            if (bytesRead == -1) {
                endOfStream = true;
                return -1;
            }
        }

        // True when the current block is used up, or none was decrypted yet; at end of stream
        // there is nothing left to decrypt.
        if (blockPosition - readOffset < 0) {
            if (endOfStream) {
                return -1;
            }

            try {
                // new String turns the ASCII hex bytes into text with the default charset before
                // hex parsing.
                decryptedBlock = decryptBlock(new String(encryptedBlock));
            } catch (Exception ex) {
                throw new IOException("Exception while decrypting File. ", ex);
            }
            blockPosition = blockSize/2 - 1; // Block Position is the position in the decrypted block.

            int byteRead = 0;
            // The next chunk is read now, overwriting the one just decrypted; finding no further
            // data is what marks the current block as the last.
            if (!endOfStream) {
                byteRead = source.read(encryptedBlock, 0, blockSize);
                if(byteRead % blockSize != 0){
                    if(byteRead != -1) {
                        throw new IllegalStateException("Found only " + byteRead + ". Excepted " + blockSize);
                    }
                }
            }

            if (byteRead == 0 || byteRead == -1) {
                endOfStream = true;
            }

            if (endOfStream) {
                // The last block ends in its padding: each pad byte holds the pad count
                // (BlockBuffer.takeBlock), and those bytes are not returned.
                readOffset = decryptedBlock[blockSize/2 - 1];
            }
        }

        int value = -1;
        if (blockPosition - readOffset >= 0) {
            // Index blockSize/2 - blockPosition - 1 walks the block forward. For a 16-byte cipher
            // block, blockPosition 15 gives index 0 and 0 gives index 15; with readOffset 4 it
            // stops after index 11, dropping four pad bytes. & 0xFF maps the signed byte into
            // 0..255 so it cannot look like -1.
            value = decryptedBlock[blockSize/2 - blockPosition-- - 1] & 0xFF;
        }

        return value;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    public byte[] decryptBlock(String cipherText) {
        /* - assumes cipherText is hex-form
           - converts cipherText into byte-form
           - performs decryption of single block of data and returns result */

        byte[] plainText = new byte[MaaSEcbEncryption.blockSize];
        // Decryption is skipped for a null or empty string; the chunks passed by read() always
        // hold 2×blockSize characters.
        if (!TextUtils.isEmpty(cipherText))
            MaaSEcbEncryption.decryptAll(hexStringToBytes(cipherText), Base64.decode(keyBase64, Base64.DEFAULT), plainText);

        return plainText;
    }

    public byte[] hexStringToBytes(String sixteenByteHexString) {
        byte[] bytes = new byte[sixteenByteHexString.length() / 2];
        // Two hex characters make one byte, so 2n characters yield n bytes. For example "7F"
        // becomes 127, and "FF" becomes 255 and then -1 through byteValue. An odd length drops the
        // final character.
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = Integer.valueOf(sixteenByteHexString.substring(i*2, i*2+2), 16).byteValue();
        return bytes;
    }
}
