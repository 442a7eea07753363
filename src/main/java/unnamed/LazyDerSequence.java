/*
 * Holds a DER sequence's content bytes and turns them into elements on the first call that needs
 * them, such as size or getElementAt. Until then, encoding writes the stored bytes back unchanged.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Sequence that keeps its encoded bytes and parses them into elements only when first needed.
 */
class LazyDerSequence extends Asn1Sequence {

    /**
     * Non-null until expansion; afterwards the inherited elements hold the content and this is
     * null.
     */
    private byte[] data;

    LazyDerSequence(byte[] data) {
        this.data = data;
    }

    /**
     * Appends each decoded element and then drops the bytes, so expansion runs at most once.
     */
    private void expandToElements() {
        Enumeration en = new DerEnumeration(this.data);
        while (en.hasMoreElements()) {
            this.elements.addElement(en.nextElement());
        }

        this.data = null;
    }

    @Override
    public synchronized ProfileProvider getElementAt(int index) {
        if (this.data != null) {
            this.expandToElements();
        }

        return super.getElementAt(index);
    }

    @Override
    void encode(Asn1OutputStream out) throws IOException {
        // Content that has not been parsed is written as is, with no re-encoding.
        if (this.data != null) {
            // 48 (0x30) is the constructed SEQUENCE tag
            out.writeTagged(48, this.data);
        } else {
            super.toEncodingPrimitive().writeTo(out);
        }

    }

    @Override
    int encodedLength() throws IOException {
        // Tag byte plus length-field size plus content: 10 content bytes give 1 + varIntSize(10) +
        // 10.
        return this.data != null ?
                1 + StreamUtils.varIntSize(this.data.length) + this.data.length :
                super.toEncodingPrimitive().getEncodedLength();
    }

    @Override
    public synchronized Enumeration getElements() {
        // Enumerating does not expand the sequence; it decodes a fresh pass over the stored bytes
        // each time.
        return this.data == null ? super.getElements() : new DerEnumeration(this.data);
    }

    @Override
    public synchronized int size() {
        if (this.data != null) {
            this.expandToElements();
        }

        return super.size();
    }

    @Override
    Asn1Primitive toPrimitive() {
        if (this.data != null) {
            this.expandToElements();
        }

        return super.toPrimitive();
    }

    @Override
    Asn1Primitive toEncodingPrimitive() {
        if (this.data != null) {
            this.expandToElements();
        }

        return super.toEncodingPrimitive();
    }
}
