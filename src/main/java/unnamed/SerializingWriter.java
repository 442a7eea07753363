package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;

import java.io.IOException;
import java.io.OutputStream;

public class SerializingWriter extends EncodingOutputStream {

    public SerializingWriter(OutputStream stream) {
        super(stream);
    }

    /**
     * The object is written in its canonical (DER) encoding. Null is rejected as an IOException before
     * anything is written.
     */
    @Override
    public void writeObject(ASN1Encodable object) throws IOException {
        if(object == null){
            throw new IOException("null object detected");
        }
        object.toASN1Primitive().encodeTo(this, ASN1Encoding.DER);
    }
}
