/*
 * Wraps a Bouncy Castle ASN.1 value made of an object identifier followed by a SET. It parses the
 * value from anything ASN1Sequence.getInstance accepts and writes it back as a DER sequence in the
 * same order.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSequence;

/**
 * A pair of elements, read from and written as a two-element sequence.
 */
public class PairSequence extends ASN1Object {
    private ASN1ObjectIdentifier first;
    private ASN1Set second;

    public PairSequence(ASN1ObjectIdentifier first, ASN1Set second) {
        this.first = first;
        this.second = second;
    }

    private PairSequence(ASN1Sequence seq) {
        // Casts elements 0 and 1 directly, so elements of other types fail with
        // ClassCastException. Elements past index 1 are ignored.
        first = ((ASN1ObjectIdentifier) seq.getObjectAt(0));
        second = ((ASN1Set) seq.getObjectAt(1));
    }

    public static PairSequence getInstance(Object o) {
        // A null argument gives null, and an existing PairSequence is returned as it is without
        // being parsed again.
        return (o instanceof PairSequence) ? (PairSequence) o : o != null ? new PairSequence(ASN1Sequence.getInstance(o))
                : null;
    }

    public ASN1ObjectIdentifier getFirst() {
        return first;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.first);
        v.add(this.second);

        return new DERSequence(v);
    }
}
