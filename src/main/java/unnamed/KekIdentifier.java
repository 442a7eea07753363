/*
 * Parses and re-encodes an ASN.1 key-encryption-key identifier: a required octet-string key id,
 * then an optional GeneralizedTime and an optional other-attribute element read through
 * ElementPair. getInstance turns a sequence into an instance. toASN1Primitive writes back only the
 * fields that are present, in that order, as a DER sequence.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class KekIdentifier extends ASN1Object {
	private ASN1OctetString keyIdentifier;
	private ASN1GeneralizedTime date;
	private ElementPair otherKeyAttribute;

	private KekIdentifier(ASN1Sequence seq) {
		// A first element that is not an octet string fails with ClassCastException.
		this.keyIdentifier = (ASN1OctetString) seq.getObjectAt(0);
		// With two elements, the second counts as the date only if it is a GeneralizedTime;
		// otherwise it is the other attribute. More than three elements throws
		// IllegalArgumentException.
		switch (seq.size()) {
		case 1:
			break;
		case 2:
			if (seq.getObjectAt(1) instanceof ASN1GeneralizedTime) {
				this.date = (ASN1GeneralizedTime) seq.getObjectAt(1);
				break;
			}
			this.otherKeyAttribute = ElementPair.fromObject(seq.getObjectAt(1));
			break;
		case 3:
			this.date = (ASN1GeneralizedTime) seq.getObjectAt(1);
			this.otherKeyAttribute = ElementPair.fromObject(seq.getObjectAt(2));
			break;
		default:
			throw new IllegalArgumentException("Invalid KEKIdentifier");
		}
	}

	public static KekIdentifier getInstance(Object obj) {
		// null comes back as null, and an existing instance comes back unchanged.
		if (obj == null || (obj instanceof KekIdentifier)) {
			return (KekIdentifier) obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new KekIdentifier((ASN1Sequence) obj);
		}
		throw new IllegalArgumentException(
				"Invalid KEKIdentifier: " + obj.getClass().getName());
	}

	public ASN1OctetString getKeyIdentifier() {
		return this.keyIdentifier;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(this.keyIdentifier);
		if (this.date != null) {
			v.add(this.date);
		}
		if (this.otherKeyAttribute != null) {
			v.add(this.otherKeyAttribute);
		}
		return new DERSequence(v);
	}
}
