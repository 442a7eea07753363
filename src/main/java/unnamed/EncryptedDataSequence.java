/*
 * Models a four-element ASN.1 sequence of version, recipient identifier, algorithm identifier and
 * octet-string payload on top of Bouncy Castle's ASN1Object. An instance is either built from
 * parts, with the version derived from the identifier, or parsed from an existing sequence.
 * toASN1Primitive writes the elements in the same order the parsing constructor reads them, so
 * encoding and then calling getInstance on the result keeps every field.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class EncryptedDataSequence extends ASN1Object {
    private ASN1Integer version;
    private CmsRecipientIdentifier algorithm;
    private AlgorithmIdentifier params;
    private ASN1OctetString payload;

    public EncryptedDataSequence(CmsRecipientIdentifier recipientIdentifier, AlgorithmIdentifier algorithmParams, ASN1OctetString encryptedItem) {
        // The version is 2 when the identifier encodes as a tagged object and 0 otherwise, so
        // callers never set it directly.
        if (recipientIdentifier.toASN1Primitive() instanceof ASN1TaggedObject) {
            this.version = new ASN1Integer(2L);
        } else {
            this.version = new ASN1Integer(0L);
        }

        this.algorithm = recipientIdentifier;
        this.params = algorithmParams;
        this.payload = encryptedItem;
    }

    public EncryptedDataSequence(ASN1Sequence seq) {
        // Elements are read by fixed position 0 to 3; a shorter sequence, or a wrong type at
        // position 0 or 3, fails with an exception from getObjectAt or the cast.
        this.version = (ASN1Integer)seq.getObjectAt(0);
        this.algorithm = CmsRecipientIdentifier.getInstance(seq.getObjectAt(1));
        this.params = AlgorithmIdentifier.getInstance(seq.getObjectAt(2));
        this.payload = (ASN1OctetString)seq.getObjectAt(3);
    }

    public static EncryptedDataSequence getInstance(Object obj) {
        // An existing instance is returned as is, null gives null, and anything else must be
        // accepted by ASN1Sequence.getInstance before it is parsed.
        return obj instanceof EncryptedDataSequence ? (EncryptedDataSequence)obj : (obj != null ? new EncryptedDataSequence(ASN1Sequence.getInstance(obj)) : null);
    }

    public ASN1Integer getVersion() {
        return this.version;
    }

    public CmsRecipientIdentifier getAlgorithm() {
        return this.algorithm;
    }

    public AlgorithmIdentifier getParams() {
        return this.params;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.version);
        v.add(this.algorithm);
        v.add(this.params);
        v.add(this.payload);
        // DERSequence produces the definite-length DER encoding of the four elements.
        return new DERSequence(v);
    }

    public ASN1OctetString getPayload() {
        return this.payload;
    }
}
