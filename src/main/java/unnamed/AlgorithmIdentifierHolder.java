package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;

/**
 * This class represents algorithm identifier entity defined as
 * <pre>
 *     AlgorithmIdentifierHolder ::= SEQUENCE {
 *          algorithm Oid,
 *          parameters ANY DEFINED BY algorithm
 *      }
 * </pre>
 */
public class AlgorithmIdentifierHolder extends ASN1Object {

    /**
     * algorithm represents the algorithm identifier
     */
    private ASN1ObjectIdentifier algorithm;

    /**
     * Algorithm parameters as ANY
     */
    private ASN1Encodable parameters;

    /**
     * Instantiates AlgorithmIdentifierHolder from AlgorithmIdentifierHolder sequence
     *
     * @param algorithmIdentifier input algorithmIdentifier sequence
     */
    public AlgorithmIdentifierHolder(ASN1Sequence algorithmIdentifier) {
        // Element 0 must be convertible to an Oid by Oid.getInstance.
        this.algorithm = ASN1ObjectIdentifier.getInstance(algorithmIdentifier.getObjectAt(0));
        // Index 1 is optional; when present, parameters are kept without type checks.
        if (algorithmIdentifier.size() > 1) {
            this.parameters = algorithmIdentifier.getObjectAt(1);
        }
    }

    /**
     * Instantiates AlgorithmIdentifierHolder from object
     *
     * @param o input object
     * @return instance of AlgorithmIdentifierHolder
     */
    public static AlgorithmIdentifierHolder getInstance(Object o) {
        // An existing instance is returned unchanged and null gives null; anything else is parsed
        // as a sequence.
        if (o instanceof AlgorithmIdentifierHolder) {
            return (AlgorithmIdentifierHolder) o;
        } else {
            return o != null ?
                    new AlgorithmIdentifierHolder(ASN1Sequence.getInstance(o)) : null;
        }
    }

    /**
     * Instantiates AlgorithmIdentifierHolder from ASN1TaggedObject
     *
     * @param obj      input tagged object
     * @param explicit parsing flag
     * @return instance of AlgorithmIdentifierHolder
     */
    public static AlgorithmIdentifierHolder fromTagged(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(obj, explicit);
    }

    public static AlgorithmIdentifierHolder getInstance(ASN1TaggedObject obj, boolean explicit) {
        // explicit follows ASN.1 tagging: true means the tag wraps the sequence, false means the
        // tag replaces the sequence's own tag.
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    /**
     * @return ASN1Primitive of this AlgorithmIdentifierHolder, which is represented as sequence
     * @see ASN1Object
     */
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
        // Adds the fields in the same order the constructor reads them, so decode and encode keep
        // the same positions.
        asn1EncodableVector.add(this.algorithm);
        if (this.parameters != null) {
            asn1EncodableVector.add(this.parameters);
        }
        return new DERSequence(asn1EncodableVector);
    }

}
