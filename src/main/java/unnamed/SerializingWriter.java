package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class SerializingWriter extends EncodingOutputStream {

    public SerializingWriter(OutputStream stream) {
        super(stream);
    }

    /**
     * The object is encoded from its canonical form. Null is rejected as an IOException before
     * anything is written.
     */
    @Override
    public void writeObject(Encodable object) throws IOException {
        if(object == null){
            throw new IOException("null object detected");
        }
        object.toPrimitive().toCanonicalForm().encode(this);
    }
}
