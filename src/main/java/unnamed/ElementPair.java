/*
 * Wraps a two-element ASN.1 sequence whose first item is an object identifier. The constructor or
 * fromObject reads the pair from parsed ASN.1, and toASN1Primitive writes the same pair back as a
 * DER sequence.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * ASN.1 sequence holding an object identifier followed by an encodable value.
 */
public class ElementPair extends ASN1Object {

    private ASN1ObjectIdentifier firstElement;
    private ASN1Encodable secondElement;

    /**
     * Expects at least two elements with an ASN1ObjectIdentifier first; other input throws.
     */
    public ElementPair(ASN1Sequence seq) {
       this.firstElement = (ASN1ObjectIdentifier) seq.getObjectAt(0);
       this.secondElement = seq.getObjectAt(1);
    }


    /**
     * Returns an existing ElementPair unchanged and null for null input; any other input is first
     * converted to an ASN.1 sequence, so failures come from that call or from the constructor.
     */
    public static ElementPair fromObject(Object obj) {
        if (obj instanceof ElementPair)
            return (ElementPair) obj;
        else if (obj != null)
            return new ElementPair(ASN1Sequence.getInstance(obj));

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // The identifier goes first so the constructor can read the encoding back.
        v.add(firstElement);
        v.add(secondElement);
        return new DERSequence(v);
    }
}
