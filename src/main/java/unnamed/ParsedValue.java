package unnamed;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * A value read by LengthInputStream: BouncyCastle's object, written back in its DER encoding.
 */
class ParsedValue extends Asn1Primitive {
    private final ASN1Primitive value;
    private final byte[] encoding;

    ParsedValue(ASN1Primitive value) throws IOException {
        this.value = value;
        this.encoding = value.getEncoded(ASN1Encoding.DER);
    }

    @Override
    void encode(Asn1OutputStream out) throws IOException {
        out.write(encoding);
    }

    @Override
    int encodedLength() {
        return encoding.length;
    }

    @Override
    boolean hasPayload() {
        // 0x20 is the constructed bit of the tag byte
        return (encoding[0] & 0x20) != 0;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return value;
    }
}
