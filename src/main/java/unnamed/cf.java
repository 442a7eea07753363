/*
 * Reads and writes a three-part ASN.1 structure with Bouncy Castle. The static factory a(Object)
 * returns an existing instance as is, or parses anything ASN1Sequence.getInstance accepts through
 * the private sequence constructor. toASN1Primitive writes the fields back in the same order and
 * tagging, so parsing an encoded instance restores its fields.
 */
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
public class cf extends ASN1Object
{
    private ASN1ObjectIdentifier a;
    private AlgorithmIdentifier b;
    private ASN1OctetString c;
    
    public cf(ASN1ObjectIdentifier algorithm, AlgorithmIdentifier value, ASN1OctetString parameters)
    {
        this.a = algorithm;
        this.b = value;
        this.c = parameters;
    }
    
    private cf(ASN1Sequence seq)
    {
        // At least two elements are required; any elements past index 2 are ignored.
        if (seq.size() < 2)
        {
            throw new IllegalArgumentException("Truncated Sequence Found");
        }
        
        // A first element of any other type fails the cast with ClassCastException.
        a = (ASN1ObjectIdentifier)seq.getObjectAt(0);
        b = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
        
        if (seq.size() > 2)
        {
            // The element at index 2 is read with false, which pairs with the false used when
            // writing it in toASN1Primitive().
            c = ASN1OctetString.getInstance((ASN1TaggedObject)(seq.getObjectAt(2)), false);
        }
    }
    
    /**
     * A null input gives null; input that is not a sequence fails inside ASN1Sequence.getInstance.
     */
    public static cf a(Object obj)
    {
        if(obj instanceof cf)
        {
            return (cf)obj;
        }
        else if(obj != null)
        {
            return new cf(ASN1Sequence.getInstance(obj));
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Returns field b, the AlgorithmIdentifier; field a has no getter.
     */
    public AlgorithmIdentifier a()
    {
        return b;
    }
    
    public ASN1OctetString b()
    {
        return c;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(a);
        v.add(b);
        // The third element is written only when present, matching the size check when parsing.
        if (c != null)
        {
            v.add(new BERTaggedObject(false, 0, c));
        }
        
        return new BERSequence(v);
    }

}
