package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ParsingException;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Base of this package's ASN.1 values, which write their own encoding through Asn1OutputStream.
 * BouncyCastle's ASN1Primitive can't be extended from outside its package, so these values extend
 * its public ASN1Object instead: toASN1Primitive() hands BouncyCastle their DER encoding, parsed.
 */
public abstract class Asn1Primitive extends ASN1Object implements ProfileProvider {

    /**
     * Writes the whole encoding: tag, length and body.
     */
    abstract void encode(Asn1OutputStream out) throws IOException;

    /**
     * The number of bytes that encode writes.
     */
    abstract int encodedLength() throws IOException;

    /**
     * True for a constructed encoding (one whose body holds other encodings).
     */
    abstract boolean hasPayload();

    /**
     * Compares with another value of this package; by default their DER encodings are compared.
     */
    boolean equalsBytes(Asn1Primitive other) {
        return toASN1Primitive().equals(other.toASN1Primitive());
    }

    /**
     * The value in its DER form; the value itself unless a subclass keeps another form.
     */
    Asn1Primitive toEncodingPrimitive() {
        return this;
    }

    /**
     * The value with its contents at hand (a lazily parsed value is parsed first).
     */
    Asn1Primitive toPrimitive() {
        return this;
    }

    /** Same as {@link #toEncodingPrimitive()}. */
    Asn1Primitive toDerObject() {
        return toEncodingPrimitive();
    }

    /** Same as {@link #toEncodingPrimitive()}. */
    Asn1Primitive toEncodedForm() {
        return toEncodingPrimitive();
    }

    /** Same as {@link #toEncodingPrimitive()}. */
    Asn1Primitive toAsn1Primitive() {
        return toEncodingPrimitive();
    }

    /** Same as {@link #encode(Asn1OutputStream)}. */
    void writeTo(Asn1OutputStream out) throws IOException {
        encode(out);
    }

    /** Same as {@link #encodedLength()}. */
    int getEncodedLength() throws IOException {
        return encodedLength();
    }

    @Override
    public Asn1Primitive getProfile() {
        return this;
    }

    /**
     * The DER encoding of this value.
     */
    byte[] derBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Asn1OutputStream(bytes).writeObject(this);
        return bytes.toByteArray();
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        try {
            return ASN1Primitive.fromByteArray(derBytes());
        } catch (IOException e) {
            throw new ASN1ParsingException("cannot encode value: " + e, e);
        }
    }

    /**
     * Equal to another value of this package that equalsBytes accepts; ASN1Object's hashCode
     * (that of the DER encoding) stays consistent with it.
     */
    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof Asn1Primitive && equalsBytes((Asn1Primitive) o));
    }
}
