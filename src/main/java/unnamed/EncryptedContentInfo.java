package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.BERTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * ASN.1 sequence of an object identifier, a value and an optional element
 * carried with the implicit tag [0].
 */
public class EncryptedContentInfo extends ASN1Object
{
    private ASN1ObjectIdentifier contentType;
    private AlgorithmIdentifier contentEncryptionAlgorithm;
    private ASN1OctetString encryptedContent;
    
    public EncryptedContentInfo(ASN1ObjectIdentifier contentType, AlgorithmIdentifier contentEncryptionAlgorithm, ASN1OctetString encryptedContent)
    {
        this.contentType = contentType;
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
        this.encryptedContent = encryptedContent;
    }
    
    private EncryptedContentInfo(ASN1Sequence seq)
    {
        // Two elements are required. A third is optional, and anything past it is ignored.
        if (seq.size() < 2)
        {
            throw new IllegalArgumentException("Truncated Sequence Found");
        }
        
        contentType = (ASN1ObjectIdentifier)seq.getObjectAt(0);
        contentEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
        
        if (seq.size() > 2)
        {
            // The element at index 2 is read with false, which pairs with the false used when
            // writing it in toASN1Primitive().
            encryptedContent = ASN1OctetString.getInstance((ASN1TaggedObject)(seq.getObjectAt(2)), false);
        }
    }
    
    /**
     * Returns obj itself when it is already an EncryptedContentInfo, null for null, and otherwise
     * parses it as a sequence.
     */
    public static EncryptedContentInfo getInstance(Object obj)
    {
        if(obj instanceof EncryptedContentInfo)
        {
            return (EncryptedContentInfo)obj;
        }
        else if(obj != null)
        {
            return new EncryptedContentInfo(ASN1Sequence.getInstance(obj));
        }
        else
        {
            return null;
        }
    }
    
    public AlgorithmIdentifier getContentEncryptionAlgorithm()
    {
        return contentEncryptionAlgorithm;
    }
    
    public ASN1OctetString getEncryptedContent()
    {
        return encryptedContent;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(contentType);
        v.add(contentEncryptionAlgorithm);
        // Written only when present, under tag 0, so the encoding holds two or three elements.
        if (encryptedContent != null)
        {
            v.add(new BERTaggedObject(false, 0, encryptedContent));
        }
        
        return new BERSequence(v);
    }

}
