package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes ASN.1 objects to a stream in their basic encoding; subclasses may choose another one.
 */
public class EncodingOutputStream extends FilterOutputStream {

    public EncodingOutputStream(OutputStream stream) {
        super(stream);
    }

    public void writeObject(ASN1Encodable object) throws IOException {
        object.toASN1Primitive().encodeTo(this);
    }
}
