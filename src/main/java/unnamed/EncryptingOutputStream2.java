/*
 * Encrypts the bytes written to it block by block and stores each cipher block as uppercase hex
 * text, two ASCII characters per byte, the layout DecryptingInputStream2 reads back. write() adds
 * input to plainBuffer, encrypts each complete block and gathers the hex in encodedBuffer. It then
 * sends that hex to the destination in one write and keeps any leftover bytes buffered. close()
 * calls finishEncryption, which encrypts the block returned by plainBuffer.takeBlock(), writes it,
 * and then flushes and closes the destination.
 */
package unnamed;

import android.util.Base64;

import com.zalrenex.openssl.MaaSEcbEncryption;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EncryptingOutputStream2 extends OutputStream {
    private static final String TAG = EncryptingOutputStream2.class.getSimpleName();
    private static final int BLOCK_SIZE = MaaSEcbEncryption.blockSize;
    /**
     * Plaintext awaiting encryption; write() removes only whole blocks from it, through discard.
     */
    private final BlockBuffer plainBuffer;
    /**
     * Holds one write() call's hex output; it is reset in the finally block so a failed call
     * leaves nothing to be sent again.
     */
    private final ExposedByteStream encodedBuffer;

    private OutputStream out = null;
    /**
     * Reassigned to the hex bytes of each encrypted block before it is written.
     */
    private byte[] encryptedBuffer = new byte[2 * BLOCK_SIZE];
    private byte[] keyBytes = null;

    public EncryptingOutputStream2(File encryptedDestinationFile, boolean checkToEncrypt, String sharedSecret, boolean append)
            throws FileNotFoundException {
        // A false flag is rejected because this stream only encrypts; with append true, the new
        // hex blocks follow the file's existing content.
        if (!checkToEncrypt) {
            throw new IllegalArgumentException("This will always encrypt the file. File " + encryptedDestinationFile);
        }
        this.plainBuffer = new BlockBuffer(BLOCK_SIZE);
        this.encodedBuffer = new ExposedByteStream();
        this.out = new FileOutputStream(encryptedDestinationFile, append);

        // The key is decoded once here and reused for every block.
        this.keyBytes = Base64.decode(sharedSecret, Base64.DEFAULT);
    }

    public EncryptingOutputStream2(OutputStream fileOutputStream, boolean b, String sharedSecret) {
        if (fileOutputStream == null) {
            throw new IllegalArgumentException("Need a valid output stream. Received: " + fileOutputStream);
        }
        if (!b) {
            throw new IllegalArgumentException("This will always encrypt the file. OutputStream: " + fileOutputStream);
        }
        this.plainBuffer = new BlockBuffer(BLOCK_SIZE);
        this.encodedBuffer = new ExposedByteStream();
        this.out = fileOutputStream;

        this.keyBytes = Base64.decode(sharedSecret, Base64.DEFAULT);
    }

    @Override
    public void write(int oneByte) throws IOException {
        // Only the low eight bits of oneByte are kept, as OutputStream.write(int) defines.
        byte[] buffer = new byte[]{(byte) oneByte};
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        int filledBuffer = 0;
        plainBuffer.append(buffer, offset, count);
        int writableBytes = plainBuffer.getBufferedCount();

        try {
            // Example: with block size B and 2B+5 bytes buffered, the loop encrypts the blocks at
            // offsets 0 and B and writes 4B hex characters. It then discards 2B bytes and leaves 5
            // buffered for a later write() or close().
            while (writableBytes >= plainBuffer.getBlockSize() &&
                    plainBuffer.hasBytes(filledBuffer)) {
                byte[] tempBuffer = new byte[BLOCK_SIZE];
                MaaSEcbEncryption.encryptRange(plainBuffer.peekBuffer(), filledBuffer, plainBuffer.getBlockSize(), keyBytes, tempBuffer);
                encryptedBuffer = toHexString(tempBuffer).getBytes();
                encodedBuffer.write(encryptedBuffer);
                writableBytes = writableBytes - plainBuffer.getBlockSize();
                filledBuffer += plainBuffer.getBlockSize();
            }
            // The hex is written before the plaintext is discarded, so if writing throws, the
            // bytes stay in plainBuffer.
            out.write(encodedBuffer.getBuffer(), 0, encodedBuffer.size());
            if (filledBuffer != 0)
                plainBuffer.discard(filledBuffer);
        } catch (Exception ex) {
            // Any failure, including one raised by the cipher, is logged and rethrown as an
            // IOException.
            Logger3.debug(TAG, ex,"Error while writing encrypted data.");
            throw new IOException("Error while writing encrypted data.", ex);
        } finally {
            encodedBuffer.reset();
        }
    }


    @Override
    public void close() throws IOException {
        // Closing always passes true, so the last block is written.
        finishEncryption(true);
    }

    /**
     * With flush false, the block from takeBlock is not written, but the destination is still
     * flushed and closed; a null block means there is nothing left to write.
     */
    public void finishEncryption(boolean flush) throws IOException {
        byte[] peekFlush = plainBuffer.takeBlock();
        if(peekFlush != null) {
            if (flush) {
                try{
                    byte[] tempBuffer = new byte[BLOCK_SIZE];
                    MaaSEcbEncryption.encryptAll(peekFlush, keyBytes, tempBuffer);
                    encryptedBuffer = toHexString(tempBuffer).getBytes();
                } catch(Exception ex){
                    throw new IOException("Exception while writing last Block. ", ex);
                }
                // Writes two bytes for each byte of a plaintext block, the length of one block's
                // hex text.
                out.write(encryptedBuffer, 0, (plainBuffer.getBlockSize() * 2));
            }
        }

        out.flush();
        out.close();
    }

    private String toHexString(byte[] pin) {
        if (pin == null) {
            return "";
        }
        final StringBuffer hex = new StringBuffer(2 * pin.length);
        for (int i = 0; i < pin.length; i++) {
            appendHexByte(hex, pin[i]);
        }
        return hex.toString();
    }

    private void appendHexByte(StringBuffer appendTo, byte b) {
        String HEX_CHAR_SEQ = "0123456789ABCDEF";
        // (b >> 4) & 0x0F strips the sign extension. For (byte) 0xAB, which is -85, the shift
        // gives -6, masking gives 10 and so 'A', and b & 0x0F gives 11, which is 'B'.
        appendTo.append(HEX_CHAR_SEQ.charAt((b >> 4) & 0x0F)).append(HEX_CHAR_SEQ.charAt(b & 0x0F));
    }

}
