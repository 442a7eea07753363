package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.RecipientInfo;

import java.util.Enumeration;

public class cg extends ASN1Object {
	
    private ASN1Integer a;
    private OriginatorInfo b;
    private ASN1Set c;
    private EncryptedContentInfo d;
    private ASN1Set e;
    
    public cg(OriginatorInfo taggedFirst, ASN1Set set, EncryptedContentInfo element, ASN1Set taggedLast) {
        // The first field is derived from the other parts, for example 0 when both tagged parts
        // are null and every set value is 0.
        a = new ASN1Integer(a(taggedFirst, set, taggedLast));
        b = taggedFirst;
        c = set;
        d = element;
        e = taggedLast;
    }

    /**
     * Reads the elements in the order toASN1Primitive() writes them; the tagged first part and the trailing
     * tagged part are optional.
     */
    public cg(ASN1Sequence sequence) {
    	int index = 0;
    	ASN1Encodable element;
        a = (ASN1Integer) sequence.getObjectAt(index++);
        element = sequence.getObjectAt(index++);
        
        if (element instanceof ASN1TaggedObject) {
        	b = OriginatorInfo.getInstance((ASN1TaggedObject) element, false);
            element = sequence.getObjectAt(index++);
        }
        c = ASN1Set.getInstance(element);
        
        this.d = EncryptedContentInfo.getInstance(sequence.getObjectAt(index++));
        
        // The trailing part is read only when elements remain after d.
        if (sequence.size() > index) {
        	e = ASN1Set.getInstance((ASN1TaggedObject) sequence.getObjectAt(index), false);
        }
    }
    
    /*
     * Returns 0 when both optional parts are absent and every element of the set
     * carries the value 0, otherwise 2.
     */
    public static int a(OriginatorInfo taggedFirst, ASN1Set set, ASN1Set taggedLast) {
    	int optionalFields = 2;
    	if (taggedFirst == null && taggedLast == null) {
    		optionalFields = 0;
    		Enumeration tags = set.getObjects();
    		while (tags.hasMoreElements()) {
    			if (RecipientInfo.getInstance(tags.nextElement()).getVersion().getValue().intValue() != 0) {
    				optionalFields = 2;
    				break;
    			}
    		}
    	}
    	return optionalFields;
    }

    public static cg a(Object obj) {
    	if (obj instanceof cg) {
    		return (cg) obj;
    	} else if (obj != null) {
            return new cg(ASN1Sequence.getInstance(obj));
        } else {
        	return null;
        }
	}

	public OriginatorInfo a() {
		return b;
	}

	public ASN1Set b() {
		return c;
	}

	public EncryptedContentInfo c() {
		return d;
	}

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // Output order must match the parsing constructor: a, optional tag 0, c, d, optional tag
        // 1.
        ASN1EncodableVector vector = new ASN1EncodableVector();
       
        vector.add(a);
        
        if (b != null) {
	        vector.add(new DERTaggedObject(false, 0, b));
        }
        vector.add(c);
        vector.add(d);
        if (e != null) {
        	vector.add(new DERTaggedObject(false, 1, e));
        }

        return new BERSequence(vector);
    }

	public ASN1Set e() {
		return e;
	}
}
