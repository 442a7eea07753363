package unnamed;

/**
 * Parses the sequence layout: keyIdentifier is always first, then optionally date, then optionally
 * otherKeyAttribute.
 */
public class KekIdentifier extends ASN1Object {
	private AsnOctets keyIdentifier;
	private Asn1GeneralizedTime date;
	private ElementPair otherKeyAttribute;

	private KekIdentifier(Asn1Sequence seq) {
		this.keyIdentifier = (AsnOctets) seq.getObjectAt(0);
		switch (seq.size()) {
		case 1:
			break;
		// With two elements, the type of the second element decides whether it is the date or the
		// other attribute.
		case 2:
			if (seq.getObjectAt(1) instanceof Asn1GeneralizedTime) {
				this.date = (Asn1GeneralizedTime) seq.getObjectAt(1);
				break;
			}
			this.otherKeyAttribute = ElementPair.fromObject(seq.getObjectAt(1));
			break;
		case 3:
			this.date = (Asn1GeneralizedTime) seq.getObjectAt(1);
			this.otherKeyAttribute = ElementPair.fromObject(seq.getObjectAt(2));
			break;
		// Sequences longer than three elements are rejected.
		default:
			throw new IllegalArgumentException("Invalid KEKIdentifier");
		}
	}

	/**
	 * null is returned as null, and an existing instance is returned unchanged.
	 */
	public static KekIdentifier getInstance(Object obj) {
		if (obj == null || (obj instanceof KekIdentifier)) {
			return (KekIdentifier) obj;
		}
		if (obj instanceof Asn1Sequence) {
			return new KekIdentifier((Asn1Sequence) obj);
		}
		throw new IllegalArgumentException(
				"Invalid KEKIdentifier: " + obj.getClass().getName());
	}

	public AsnOctets getKeyIdentifier() {
		return this.keyIdentifier;
	}

	/**
	 * Writes the optional fields in the same order the constructor reads them, so an encoded value
	 * parses back to the same fields.
	 */
	@Override
	public Asn1Primitive toASN1Primitive() {
		Asn1EncodableVector v = new Asn1EncodableVector();
		v.add(this.keyIdentifier);
		if (this.date != null) {
			v.add(this.date);
		}
		if (this.otherKeyAttribute != null) {
			v.add(this.otherKeyAttribute);
		}
		return new DerSequence2(v);
	}
}
