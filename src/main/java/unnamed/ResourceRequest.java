package unnamed;

public class ResourceRequest extends l {
	protected CertificationRequestInfoGenerator source = null;
	protected AlgorithmParams target = null;
	protected Headers options = null;
	
	protected ResourceRequest() {
	}
	
	public ResourceRequest(CertificationRequestInfoGenerator source, AlgorithmParams target, Headers options) {
		this.source = source;
		this.target = target;
		this.options = options;
	}
	
	/**
	 * Encodes source, target and options as a DER sequence in that order. The field order is the
	 * encoded order.
	 */
	@Override
	public Asn1Primitive d() {
		Asn1EncodableVector vector = new Asn1EncodableVector();
		vector.add(this.source);
		vector.add(this.target);
		vector.add(this.options);
		return new DerSequence2(vector);
	}
}
