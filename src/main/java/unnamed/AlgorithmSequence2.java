/*
 * ASN.1 object pairing an X500Name issuer with an ASN1Integer serial number. It is built either
 * from a Certificate or from a two-element sequence, and is encoded back as a DER SEQUENCE of
 * issuer then serial.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;

public class AlgorithmSequence2 extends ASN1Object {

    private X500Name algorithm;
    private ASN1Integer parameters;

    public AlgorithmSequence2(Certificate source)
    {
        algorithm = source.getIssuer();
        parameters = source.getSerialNumber();
    }

    /**
     * Expects index 0 to hold a name and index 1 to hold an ASN1Integer. A shorter sequence, or
     * another type at index 1, makes this constructor throw.
     */
    public AlgorithmSequence2(ASN1Sequence seq)
    {
        algorithm = X500Name.getInstance(seq.getObjectAt(0));
        parameters = (ASN1Integer)seq.getObjectAt(1);
    }

    /**
     * Returns the argument itself when it already has this type, null for null, and otherwise
     * parses it through ASN1Sequence.getInstance.
     */
    public static AlgorithmSequence2 getInstance(Object obj)
    {
        if (obj instanceof AlgorithmSequence2) {
            return (AlgorithmSequence2)obj;
        } else if (obj != null) {
            return new AlgorithmSequence2(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    public X500Name getIssuer()
    {
        return algorithm;
    }

    public ASN1Integer getSerialNumber()
    {
        return parameters;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // The element order must match the parsing constructor: issuer at index 0, serial at index
        // 1.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(algorithm);
        v.add(parameters);
        return new DERSequence(v);
    }
}
