package unnamed;

/**
 * This class represents certificate request entity defined as
 * <pre>
 *     CertificateRequestHolder ::= SEQUENCE {
 *               Integer
 *               AlgorithmParams [0] IMPLICIT OPTIONAL,
 *               AlgorithmParams
 *               AsnOctets
 *           }
 * </pre>
 */
public class CertificateRequestHolder extends ASN1Object {

    /**
     * Integer in CertificateRequestHolder
     */
    private Asn1Integer subject;

    /**
     * AlgorithmParams in CertificateRequestHolder
     */
    private AlgorithmParams optionalField;

    /**
     * AlgorithmParams in CertificateRequestHolder
     */
    private AlgorithmParams publicKeyInfo;

    /**
     * AsnOctets in CertificateRequestHolder
     */
    private AsnOctets signature;

    /**
     * Instantiates CertificateRequestHolder from a sequence
     *
     * @param certificateRequest input certificateRequest sequence
     */
    public CertificateRequestHolder(Asn1Sequence certificateRequest) {
        // Cast directly: anything other than an Asn1Integer at index 0 throws ClassCastException.
        this.subject = (Asn1Integer) certificateRequest.getObjectAt(0);
        //AlgorithmParams is optional
        if (certificateRequest.getObjectAt(1) instanceof ASN1TaggedObject) {
            // explicit=false matches the IMPLICIT tagging in the definition above.
            this.optionalField =
                    AlgorithmParams.getInstance(
                            (ASN1TaggedObject) certificateRequest.getObjectAt(1), false);
            this.publicKeyInfo = AlgorithmParams.getInstance(certificateRequest.getObjectAt(2));
            // Cast directly, so index 3 must already be an AsnOctets.
            this.signature = (AsnOctets) certificateRequest.getObjectAt(3);
        } else {
            this.publicKeyInfo = AlgorithmParams.getInstance(certificateRequest.getObjectAt(1));
            // Without the optional field the sequence has three elements, and the signature is at
            // index 2.
            this.signature = (AsnOctets) certificateRequest.getObjectAt(2);
        }
    }

    /**
     * Instantiates CertificateRequestHolder from object
     *
     * @param o input object
     * @return instance of CertificateRequestHolder
     */
    public static CertificateRequestHolder getInstance(Object o) {
        if (o instanceof CertificateRequestHolder) {
            return (CertificateRequestHolder) o;
        } else {
            // An existing instance is returned as-is and null gives null; anything else is parsed
            // as a sequence.
            return o != null ? new CertificateRequestHolder(Asn1Sequence.getInstance(o)) : null;
        }
    }

    /**
     * Instantiates CertificateRequestHolder from ASN1TaggedObject
     *
     * @param obj      input tagged object
     * @param explicit parsing flag
     * @return instance of CertificateRequestHolder
     */
    public static CertificateRequestHolder getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(Asn1Sequence.getInstance(obj, explicit));
    }

    public Asn1Integer getSubject() {
        return subject;
    }

    public AlgorithmParams getOptionalField() {
        return optionalField;
    }

    public AlgorithmParams getPublicKeyInfo() {
        return publicKeyInfo;
    }

    /**
     * @return ASN1Primitive of this CertificateRequestHolder, which is represented as sequence
     * @see ASN1Object
     */
    @Override
    public Asn1Primitive toASN1Primitive() {
        Asn1EncodableVector asn1EncodableVector = new Asn1EncodableVector();
        asn1EncodableVector.add(this.subject);
        // Written back only when present, as implicit tag 0, matching the decoder so a parsed
        // request re-encodes with the same layout.
        if (this.optionalField != null) {
            asn1EncodableVector.add(new DerTaggedObject(false, 0, this.optionalField));
        }
        asn1EncodableVector.add(this.publicKeyInfo);
        asn1EncodableVector.add(this.signature);
        return new DerSequence2(asn1EncodableVector);
    }

    public AsnOctets getSignature() {
        return signature;
    }
}
