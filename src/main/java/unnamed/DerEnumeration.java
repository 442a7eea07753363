/*
 * Enumerates the objects that LengthInputStream reads from a byte encoding, always reading one
 * object ahead. The constructor reads the first object immediately, so a malformed start throws
 * during construction. hasMoreElements reports whether that read-ahead object is non-null.
 * nextElement returns it and reads the next. An IOException is rethrown as the unchecked
 * ASN1ParsingException, because Enumeration methods cannot throw checked exceptions.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1ParsingException;

class DerEnumeration implements Enumeration {
    private LengthInputStream parser;

    /**
     * The next object to hand out. It is null once the parser has returned null, which ends the
     * enumeration.
     */
    private Object nextObject;

    public DerEnumeration(byte[] encoding) {
        this.parser = new LengthInputStream(encoding, true);
        this.nextObject = this.readNextObject();
    }

    private Object readNextObject() {
        try {
            return this.parser.readObject();
        } catch (IOException e) {
            throw new ASN1ParsingException("malformed DER construction: " + e, e);
        }
    }

    @Override
    public boolean hasMoreElements() {
        return (this.nextObject != null);
    }

    @Override
    public Object nextElement() {
        final Object object = this.nextObject;
        this.nextObject = this.readNextObject();
        return object;
    }
}
