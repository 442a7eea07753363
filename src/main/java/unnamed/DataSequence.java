package unnamed;

/**
 * An ASN.1 sequence whose first element is an identifier and whose second is an octet string.
 */
public class DataSequence extends Asn1Object {

	private Asn1Identifier algorithm;
	private AsnOctets parameters;

	private DataSequence(Asn1Sequence seq) {
		// Only elements 0 and 1 are read. A second element that is not AsnOctets fails the cast.
		algorithm = Asn1Identifier.getInstance(seq.getObjectAt(0));
		parameters = (AsnOctets) seq.getObjectAt(1);
	}

	/**
	 * Returns the same instance if it is already a DataSequence, and null for a null input.
	 */
	public static DataSequence getInstance(Object obj) {
		if (obj instanceof DataSequence) {
			return (DataSequence) obj;
		}

		if (obj != null) {
			return new DataSequence(Asn1Sequence.getInstance(obj));
		}

		return null;
	}

	public Asn1Identifier getAlgorithm() {
		return algorithm;
	}

	public AsnOctets getParameters() {
		return parameters;
	}

	@Override
	public Asn1Primitive toASN1Primitive() {
		Asn1EncodableVector v = new Asn1EncodableVector();

		v.add(algorithm);
		v.add(parameters);

		return new DerSequence2(v);
	}
}
