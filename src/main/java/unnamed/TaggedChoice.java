/*
 * ASN.1 CHOICE wrapper holding either an untagged value, read as EncryptedDataSequence, or a
 * tagged object whose tag number, 1 to 4, picks the inner type. toPrimitive and getInnerObject
 * decode the held value again on each call rather than caching it, and toASN1Primitive returns the
 * held value's own encoding.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.KEKRecipientInfo;

public class TaggedChoice
    extends ASN1Object
    implements ASN1Choice
{
    ASN1Encodable value;

    public TaggedChoice(EncryptedDataSequence value)
    {
        this.value = value;
    }

    public TaggedChoice(
            ASN1Primitive profile)
    {
        this.value = profile;
    }

    /**
     * Follows the tag's own explicit flag, whereas tags 1, 3 and 4 are always read as implicit.
     */
    private KEKRecipientInfo createSequence(ASN1TaggedObject taggedObject)
    {
        if (taggedObject.isExplicit())
        {
            return KEKRecipientInfo.getInstance(taggedObject, true);
        }
        else
        {
            return KEKRecipientInfo.getInstance(taggedObject, false);
        }
    }

    public static TaggedChoice getInstance(
        Object  obj)
    {
        // Null passes through as null. An ASN1Sequence and an ASN1TaggedObject both go to the
        // ASN1Primitive constructor unchanged, so parsing waits until a getter runs.
        if (obj == null || obj instanceof TaggedChoice)
        {
            return (TaggedChoice)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new TaggedChoice((ASN1Sequence)obj);
        }
        else if (obj instanceof ASN1TaggedObject)
        {
            return new TaggedChoice((ASN1TaggedObject)obj);
        }

        // Any other type is rejected with IllegalArgumentException.
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    /**
     * Returns one ASN1Integer from the chosen alternative. Tags 1 and 2 give the version, and a
     * [2] value yields the KEKRecipientInfo version. Tag 3 gives the subject, tag 4 gives a
     * constant 0 without parsing the content, and an unknown tag throws IllegalStateException.
     */
    public ASN1Integer toPrimitive()
    {
        if (value instanceof ASN1TaggedObject)
        {
            ASN1TaggedObject obj = (ASN1TaggedObject)value;
            switch (obj.getTagNo())
            {
                case 1:
                    return ProfileSequence.fromTagged(obj, false).getVersion();
                case 2:
                    return createSequence(obj).getVersion();
                case 3:
                    return CertificateRequestHolder.fromTagged(obj, false).getSubject();
                case 4:
                    return new ASN1Integer(0L);
                default:
                    throw new IllegalStateException("unknown tag");
            }
        }
        else
        {
            return EncryptedDataSequence.getInstance(value).getVersion();
        }
    }

    public ASN1Encodable getInnerObject()
    {
        if (value instanceof ASN1TaggedObject)
        {
            ASN1TaggedObject obj = (ASN1TaggedObject)value;
            switch (obj.getTagNo())
            {
                case 1:
                    return ProfileSequence.fromTagged(obj, false);
                case 2:
                    return createSequence(obj);
                case 3:
                    return CertificateRequestHolder.fromTagged(obj, false);
                case 4:
                    return AlgorithmIdentifierHolder.fromTagged(obj, false);
                default:
                    throw new IllegalStateException("unknown tag");
            }
        }
        else
        {
            return EncryptedDataSequence.getInstance(value);
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return value.toASN1Primitive();
    }
}
