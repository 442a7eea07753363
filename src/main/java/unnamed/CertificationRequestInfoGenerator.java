/*
 * Builds the DER encoding of a certification request info structure: the constructor stores the
 * subject, public key info and optional attribute set and rejects a missing subject or key.
 * toASN1Primitive then emits a SEQUENCE of version 0, subject, key info and, only when attributes
 * were given, the attribute set under an implicit context tag 0.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class CertificationRequestInfoGenerator extends ASN1Object {
    /**
     * Always the INTEGER 0; nothing in this class changes it, so every encoded structure carries
     * version 0.
     */
    ASN1Integer version = new ASN1Integer(0L);
    /**
     * Null means the encoding has no attributes element at all, rather than an empty tagged set.
     */
    ASN1Set attributes = null;
    X500Name subject;
    SubjectPublicKeyInfo subjectPublicKeyInfo;

    public CertificationRequestInfoGenerator(X500Name subject, SubjectPublicKeyInfo subjectPublicKeyInfo, ASN1Set attributes) {
        this.subject = subject;
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
        this.attributes = attributes;

        // The check runs after the fields are assigned, so a rejected call throws before any
        // object is handed to the caller.
        if (this.subject == null || version == null || subjectPublicKeyInfo == null) {
            throw new IllegalArgumentException("Not all mandatory fields set in CertificationRequestInfo generator.");
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive() {

        ASN1EncodableVector vector = new ASN1EncodableVector();

        vector.add(version);
        vector.add(subject);
        vector.add(subjectPublicKeyInfo);

        if (attributes != null) {
            // The false flag makes the tag implicit, so the tag 0 replaces the SET's own tag
            // instead of wrapping it.
            vector.add(new DERTaggedObject(false, 0, attributes));
        }

        // The element order of the vector is the order of the encoded SEQUENCE: version, subject,
        // key info, then the optional tagged attributes.
        return new DERSequence(vector);
    }
}
