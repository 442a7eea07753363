/*
 * Wraps a byte array as an ASN.1 primitive that is written with tag 26, compared and hashed by
 * content through Bouncy Castle's array helpers, and printed as Base64.
 */
package unnamed;

import java.io.IOException;

public class BytesValue extends Asn1Primitive implements Asn1Encodable {
    /**
     * The array is stored without copying, so later changes to the caller's array change this
     * value's encoding, equality and hash.
     */
    private byte[] bytes;

    BytesValue(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public String toBase64() {
        return org.bouncycastle.util.encoders.Base64.toBase64String(this.bytes);
    }

    @Override
    void encode(Asn1OutputStream out) throws IOException {
        out.writeEncoded(26, this.bytes);
    }

    @Override
    boolean equalsBytes(Asn1Primitive other) {
        // Only another BytesValue with equal content is equal, and hashCode uses the same content,
        // so equal values hash alike.
        return (other instanceof BytesValue) && org.bouncycastle.util.Arrays.areEqual(this.bytes, ((BytesValue) other).bytes);
    }

    @Override
    boolean hasPayload() {
        return false;
    }

    @Override
    int encodedLength() {
        // The size is one byte for the tag, plus the bytes StreamUtils.varIntSize needs for the
        // length, plus the content itself.
        return StreamUtils.varIntSize(this.bytes.length) + 1 + this.bytes.length;
    }

    @Override
    public int hashCode() {
        return org.bouncycastle.util.Arrays.hashCode(this.bytes);
    }

    @Override
    public String toString() {
        return toBase64();
    }
}
