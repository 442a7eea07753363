package unnamed;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERBitString;

public class ResourceRequest extends ASN1Object {
	protected CertificationRequestInfoGenerator source = null;
	protected AlgorithmParams target = null;
	protected DERBitString options = null;
	
	protected ResourceRequest() {
	}
	
	public ResourceRequest(CertificationRequestInfoGenerator source, AlgorithmParams target, DERBitString options) {
		this.source = source;
		this.target = target;
		this.options = options;
	}
	
	/**
	 * Encodes source, target and options as a DER sequence in that order. The field order is the
	 * encoded order.
	 */
	@Override
	public Asn1Primitive toASN1Primitive() {
		Asn1EncodableVector vector = new Asn1EncodableVector();
		vector.add(this.source);
		vector.add(this.target);
		vector.add(this.options);
		return new DerSequence2(vector);
	}
}
