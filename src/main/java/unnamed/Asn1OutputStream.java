package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes this package's ASN.1 values in DER: tags, definite lengths and bodies. Lengths and tags
 * take the sizes that StreamUtils.varIntSize and StreamUtils.calculateTagLength give.
 */
public class Asn1OutputStream extends FilterOutputStream {

    public Asn1OutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        out.write(bytes, offset, length);
    }

    /**
     * A one-byte tag, such as 48 for a constructed SEQUENCE.
     */
    void writeTag(int tag) throws IOException {
        write(tag);
    }

    /**
     * The class and form bits in flags with the tag number; numbers from 31 up follow in base 128.
     */
    void writeTag(int flags, int tagNo) throws IOException {
        if (tagNo < 31) {
            write(flags | tagNo);
            return;
        }
        write(flags | 0x1F);
        byte[] stack = new byte[5];
        int pos = stack.length;
        stack[--pos] = (byte) (tagNo & 0x7F);
        while ((tagNo >>>= 7) != 0) {
            stack[--pos] = (byte) ((tagNo & 0x7F) | 0x80);
        }
        write(stack, pos, stack.length - pos);
    }

    /**
     * Up to 127 in one byte; longer ones as 0x80 plus the byte count, then the bytes.
     */
    void writeLength(int length) throws IOException {
        if (length <= 127) {
            write(length);
            return;
        }
        int byteCount = 1;
        for (int value = length; (value >>>= 8) != 0; ) {
            byteCount++;
        }
        write(0x80 | byteCount);
        for (int shift = (byteCount - 1) * 8; shift >= 0; shift -= 8) {
            write(length >> shift);
        }
    }

    void writeEncoded(int tag, byte[] body) throws IOException {
        writeTag(tag);
        writeLength(body.length);
        write(body);
    }

    /** Same as {@link #writeEncoded(int, byte[])}. */
    void writeTagged(int tag, byte[] body) throws IOException {
        writeEncoded(tag, body);
    }

    void writeEncoded(int flags, int tagNo, byte[] body) throws IOException {
        writeTag(flags, tagNo);
        writeLength(body.length);
        write(body);
    }

    /**
     * Writes the value in its DER form.
     */
    void writeObject(ProfileProvider value) throws IOException {
        if (value == null) {
            throw new IOException("null object detected");
        }
        value.getProfile().toEncodingPrimitive().encode(this);
    }

    /**
     * Writes the value without its own (one-byte) tag, for the implicit tag written just before.
     */
    void writeImplicit(Asn1Primitive value) throws IOException {
        byte[] encoding = value.derBytes();
        write(encoding, 1, encoding.length - 1);
    }

    /**
     * The stream that nested values go through; as this one writes DER already, itself.
     */
    Asn1OutputStream getDerSubStream() {
        return this;
    }

    /** Same as {@link #getDerSubStream()}. */
    Asn1OutputStream getSubStream() {
        return getDerSubStream();
    }
}
