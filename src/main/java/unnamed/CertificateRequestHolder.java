package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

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
    private ASN1Integer subject;

    /**
     * AlgorithmParams in CertificateRequestHolder
     */
    private AlgorithmIdentifier optionalField;

    /**
     * AlgorithmParams in CertificateRequestHolder
     */
    private AlgorithmIdentifier publicKeyInfo;

    /**
     * AsnOctets in CertificateRequestHolder
     */
    private ASN1OctetString signature;

    /**
     * Instantiates CertificateRequestHolder from a sequence
     *
     * @param certificateRequest input certificateRequest sequence
     */
    public CertificateRequestHolder(ASN1Sequence certificateRequest) {
        // Cast directly: anything other than an Asn1Integer at index 0 throws ClassCastException.
        this.subject = (ASN1Integer) certificateRequest.getObjectAt(0);
        //AlgorithmParams is optional
        if (certificateRequest.getObjectAt(1) instanceof ASN1TaggedObject) {
            // explicit=false matches the IMPLICIT tagging in the definition above.
            this.optionalField =
                    AlgorithmIdentifier.getInstance(
                            (ASN1TaggedObject) certificateRequest.getObjectAt(1), false);
            this.publicKeyInfo = AlgorithmIdentifier.getInstance(certificateRequest.getObjectAt(2));
            // Cast directly, so index 3 must already be an AsnOctets.
            this.signature = (ASN1OctetString) certificateRequest.getObjectAt(3);
        } else {
            this.publicKeyInfo = AlgorithmIdentifier.getInstance(certificateRequest.getObjectAt(1));
            // Without the optional field the sequence has three elements, and the signature is at
            // index 2.
            this.signature = (ASN1OctetString) certificateRequest.getObjectAt(2);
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
            return o != null ? new CertificateRequestHolder(ASN1Sequence.getInstance(o)) : null;
        }
    }

    /**
     * Instantiates CertificateRequestHolder from ASN1TaggedObject
     *
     * @param obj      input tagged object
     * @param explicit parsing flag
     * @return instance of CertificateRequestHolder
     */
    public static CertificateRequestHolder fromTagged(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(obj, explicit);
    }

    public static CertificateRequestHolder getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public ASN1Integer getSubject() {
        return subject;
    }

    public AlgorithmIdentifier getOptionalField() {
        return optionalField;
    }

    public AlgorithmIdentifier getPublicKeyInfo() {
        return publicKeyInfo;
    }

    /**
     * @return ASN1Primitive of this CertificateRequestHolder, which is represented as sequence
     * @see ASN1Object
     */
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
        asn1EncodableVector.add(this.subject);
        // Written back only when present, as implicit tag 0, matching the decoder so a parsed
        // request re-encodes with the same layout.
        if (this.optionalField != null) {
            asn1EncodableVector.add(new DERTaggedObject(false, 0, this.optionalField));
        }
        asn1EncodableVector.add(this.publicKeyInfo);
        asn1EncodableVector.add(this.signature);
        return new DERSequence(asn1EncodableVector);
    }

    public ASN1OctetString getSignature() {
        return signature;
    }
}
