/*
 * Models a two-element ASN.1 sequence of an object identifier and an octet string, using Bouncy
 * Castle. getInstance returns an existing instance as is, parses anything ASN1Sequence.getInstance
 * accepts, and returns null for null. toASN1Primitive writes the two fields back as a DER
 * sequence.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class DataSequence extends ASN1Object {

	private ASN1ObjectIdentifier algorithm;
	private ASN1OctetString parameters;

	private DataSequence(ASN1Sequence seq) {
		// Only elements 0 and 1 are read. A second element that is not ASN1OctetString fails the cast.
		algorithm = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
		parameters = (ASN1OctetString) seq.getObjectAt(1);
	}

	public static DataSequence getInstance(Object obj) {
		if (obj instanceof DataSequence) {
			return (DataSequence) obj;
		}

		if (obj != null) {
			return new DataSequence(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	public ASN1ObjectIdentifier getAlgorithm() {
		return algorithm;
	}

	public ASN1OctetString getParameters() {
		return parameters;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(algorithm);
		v.add(parameters);

		// Elements past the second in the parsed input are not kept, so re-encoding drops them.
		return new DERSequence(v);
	}
}
