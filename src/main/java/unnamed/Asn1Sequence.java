package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Base of the ASN.1 SEQUENCE values: the elements in order. Subclasses write the encoding;
 * ConstructedSequence is the DER form.
 */
public abstract class Asn1Sequence extends Asn1Primitive {
    /** The elements, each a ProfileProvider. */
    protected Vector elements = new Vector();

    protected Asn1Sequence() {
    }

    protected Asn1Sequence(ProfileProvider element) {
        elements.addElement(element);
    }

    protected Asn1Sequence(Asn1EncodableVector vector) {
        for (int i = 0; i < vector.size(); i++) {
            elements.addElement(vector.get(i));
        }
    }

    public ProfileProvider getElementAt(int index) {
        return (ProfileProvider) elements.elementAt(index);
    }

    public Enumeration getElements() {
        return elements.elements();
    }

    /** Same as {@link #getElements()}. */
    public Enumeration getObjects() {
        return getElements();
    }

    public int size() {
        return elements.size();
    }

    @Override
    boolean hasPayload() {
        return true;
    }

    @Override
    Asn1Primitive toEncodingPrimitive() {
        if (this instanceof ConstructedSequence) {
            return this;
        }
        Asn1EncodableVector vector = new Asn1EncodableVector();
        for (int i = 0; i < elements.size(); i++) {
            vector.add((ProfileProvider) elements.elementAt(i));
        }
        return new ConstructedSequence(vector);
    }
}
