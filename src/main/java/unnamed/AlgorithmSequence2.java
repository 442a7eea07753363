package unnamed;

/**
 * An ASN.1 SEQUENCE of an algorithm identifier followed by an integer. It is always encoded in
 * that order.
 */
public class AlgorithmSequence2 extends ASN1Object {

    private AlgorithmIdentifier algorithm;
    private Asn1Integer parameters;

    public AlgorithmSequence2(AlgorithmParametersHolder source)
    {
        algorithm = source.getAlgorithm();
        parameters = source.getParameters();
    }

    /**
     * Element 0 must be an algorithm identifier and element 1 an Asn1Integer. Any other type at
     * index 1 throws ClassCastException.
     */
    public AlgorithmSequence2(Asn1Sequence seq)
    {
        algorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        parameters = (Asn1Integer)seq.getObjectAt(1);
    }

    /**
     * Returns the same instance if already typed, null for null, and otherwise parses obj as a
     * sequence.
     */
    public static AlgorithmSequence2 getInstance(Object obj)
    {
        if (obj instanceof AlgorithmSequence2) {
            return (AlgorithmSequence2)obj;
        } else if (obj != null) {
            return new AlgorithmSequence2(Asn1Sequence.getInstance(obj));
        }

        return null;
    }

    public AlgorithmIdentifier getAlgorithm()
    {
        return algorithm;
    }

    public Asn1Integer getParameters()
    {
        return parameters;
    }

    @Override
    public Asn1Primitive toASN1Primitive()
    {
        Asn1EncodableVector v = new Asn1EncodableVector();
        v.add(algorithm);
        v.add(parameters);
        return new DerSequence2(v);
    }
}
