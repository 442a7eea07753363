/*
 * Encodes three ASN.1 parts as one DER SEQUENCE for BouncyCastle's ASN.1 output.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERBitString;

public class ResourceRequest extends ASN1Object {
	protected CertificationRequestInfoGenerator source = null;
	protected AlgorithmIdentifier target = null;
	protected DERBitString options = null;
	
	/**
	 * Leaves all three parts null, for subclasses that set the protected fields themselves.
	 */
	protected ResourceRequest() {
	}
	
	public ResourceRequest(CertificationRequestInfoGenerator source, AlgorithmIdentifier target, DERBitString options) {
		this.source = source;
		this.target = target;
		this.options = options;
	}
	
	/**
	 * Adds the parts in the fixed order source, target, options; the sequence's element order
	 * follows these adds, so reordering them changes the encoding.
	 */
	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector vector = new ASN1EncodableVector();
		vector.add(this.source);
		vector.add(this.target);
		vector.add(this.options);
		return new DERSequence(vector);
	}
}
