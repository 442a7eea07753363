package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.RecipientKeyIdentifier;

/**
 * A choice of two forms: issuer and serial number, or a recipient key identifier. Each constructor
 * sets one field and leaves the other null.
 */
public class KeyAgreeRecipientIdentifier
    extends ASN1Object
    implements ASN1Encodable
{
    private AlgorithmSequence2    issuerAndSerialNumber;
    private RecipientKeyIdentifier recipientKeyId;

    public KeyAgreeRecipientIdentifier(
            AlgorithmSequence2  issuerAndSerialNumber)
    {
        this.issuerAndSerialNumber = issuerAndSerialNumber;
        this.recipientKeyId = null;
    }

    public KeyAgreeRecipientIdentifier(
        RecipientKeyIdentifier recipientKeyId)
    {
        this.issuerAndSerialNumber = null;
        this.recipientKeyId = recipientKeyId;
    }

    /**
     * Returns a KeyAgreeRecipientIdentifier built from the given object.
     *
     * @param o a KeyAgreeRecipientIdentifier, a sequence or an object tagged [0].
     * @return  the identifier, or null if o is null
     * @exception IllegalArgumentException if the object cannot be converted.
     */
    public static KeyAgreeRecipientIdentifier getInstance(
        Object  o)
    {
        if (o == null || o instanceof KeyAgreeRecipientIdentifier)
        {
            return (KeyAgreeRecipientIdentifier)o;
        }

        // A plain sequence is read as the issuer-and-serial form.
        if (o instanceof ASN1Sequence)
        {
            return new KeyAgreeRecipientIdentifier(AlgorithmSequence2.getInstance(o));
        }

        // Only tag number 0 is accepted. The key identifier is read with implicit tagging
        // (explicit = false), matching how toASN1Primitive writes it.
        if ((o instanceof ASN1TaggedObject) && (((ASN1TaggedObject)o).getTagNo() == 0))
        {
            return new KeyAgreeRecipientIdentifier(RecipientKeyIdentifier.getInstance(
                                                                (ASN1TaggedObject)o, false));
        }

        throw new IllegalArgumentException("Invalid KeyAgreeRecipientIdentifier: " + o.getClass().getName());
    }

    public AlgorithmSequence2 getIssuerAndSerialNumber()
    {
        return issuerAndSerialNumber;
    }

    public RecipientKeyIdentifier getRecipientKeyId()
    {
        return recipientKeyId;
    }

    /**
     * Encodes the issuer-and-serial form as it is, or the key identifier
     * as an implicitly tagged [0] object.
     */
    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // A null issuerAndSerialNumber means the key-identifier form.
        if (issuerAndSerialNumber != null)
        {
            return issuerAndSerialNumber.toASN1Primitive();
        }

        return new DERTaggedObject(false, 0, recipientKeyId);
    }
}
