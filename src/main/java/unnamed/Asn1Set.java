package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ParsingException;

/**
 * Base of the ASN.1 SET values. Subclasses write the encoding.
 */
public abstract class Asn1Set extends Asn1Primitive {
    /** The elements, each a ProfileProvider. */
    protected Vector<ProfileProvider> elements = new Vector<>();

    protected Asn1Set() {
    }

    protected Asn1Set(ProfileProvider element) {
        elements.addElement(element);
    }

    /**
     * With sort set, the elements are put in DER order (by their encodings, as unsigned bytes);
     * otherwise they keep the order given.
     */
    protected Asn1Set(Asn1EncodableVector vector, boolean sort) {
        for (int i = 0; i < vector.size(); i++) {
            elements.addElement(vector.get(i));
        }
        if (sort) {
            sort();
        }
    }

    protected Asn1Set(ProfileProvider[] array, boolean sort) {
        elements.addAll(Arrays.asList(array));
        if (sort) {
            sort();
        }
    }

    private void sort() {
        elements.sort(Comparator.comparing(Asn1Set::encodingOf, Arrays::compareUnsigned));
    }

    private static byte[] encodingOf(ProfileProvider element) {
        try {
            return element.getProfile().derBytes();
        } catch (IOException e) {
            throw new ASN1ParsingException("cannot encode set element: " + e, e);
        }
    }

    public Enumeration getElements() {
        return elements.elements();
    }

    @Override
    boolean hasPayload() {
        return true;
    }
}
