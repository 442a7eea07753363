package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Reads the ASN.1 values of an encoding one after another, parsed by BouncyCastle's
 * ASN1InputStream (lazily, if asked), each handed out as a ParsedValue.
 */
class LengthInputStream extends FilterInputStream {

    LengthInputStream(byte[] encoding, boolean lazy) {
        super(new ASN1InputStream(encoding, lazy));
    }

    /**
     * The next value, or null at the end of the encoding.
     */
    Asn1Primitive readObject() throws IOException {
        ASN1Primitive value = ((ASN1InputStream) in).readObject();
        return value == null ? null : new ParsedValue(value);
    }
}
