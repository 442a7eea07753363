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

public class EnvelopedData extends ASN1Object {
	
    private ASN1Integer version;
    private OriginatorInfo originatorInfo;
    private ASN1Set recipientInfos;
    private EncryptedContentInfo encryptedContentInfo;
    private ASN1Set unprotectedAttrs;
    
    public EnvelopedData(OriginatorInfo originatorInfo, ASN1Set recipientInfos, EncryptedContentInfo encryptedContentInfo, ASN1Set unprotectedAttrs) {
        // The first field is derived from the other parts, for example 0 when both tagged parts
        // are null and every set value is 0.
        version = new ASN1Integer(calculateVersion(originatorInfo, recipientInfos, unprotectedAttrs));
        this.originatorInfo = originatorInfo;
        this.recipientInfos = recipientInfos;
        this.encryptedContentInfo = encryptedContentInfo;
        this.unprotectedAttrs = unprotectedAttrs;
    }

    /**
     * Reads the elements in the order toASN1Primitive() writes them; the tagged first part and the trailing
     * tagged part are optional.
     */
    public EnvelopedData(ASN1Sequence sequence) {
    	int index = 0;
    	ASN1Encodable element;
        version = (ASN1Integer) sequence.getObjectAt(index++);
        element = sequence.getObjectAt(index++);
        
        if (element instanceof ASN1TaggedObject) {
        	originatorInfo = OriginatorInfo.getInstance((ASN1TaggedObject) element, false);
            element = sequence.getObjectAt(index++);
        }
        recipientInfos = ASN1Set.getInstance(element);
        
        this.encryptedContentInfo = EncryptedContentInfo.getInstance(sequence.getObjectAt(index++));
        
        // The trailing part is read only when elements remain after the encrypted content info.
        if (sequence.size() > index) {
        	unprotectedAttrs = ASN1Set.getInstance((ASN1TaggedObject) sequence.getObjectAt(index), false);
        }
    }
    
    /*
     * Returns 0 when both optional parts are absent and every element of the set
     * carries the value 0, otherwise 2.
     */
    public static int calculateVersion(OriginatorInfo originatorInfo, ASN1Set recipientInfos, ASN1Set unprotectedAttrs) {
    	int version = 2;
    	if (originatorInfo == null && unprotectedAttrs == null) {
    		version = 0;
    		Enumeration infos = recipientInfos.getObjects();
    		while (infos.hasMoreElements()) {
    			if (RecipientInfo.getInstance(infos.nextElement()).getVersion().getValue().intValue() != 0) {
    				version = 2;
    				break;
    			}
    		}
    	}
    	return version;
    }

    public static EnvelopedData getInstance(Object obj) {
    	if (obj instanceof EnvelopedData) {
    		return (EnvelopedData) obj;
    	} else if (obj != null) {
            return new EnvelopedData(ASN1Sequence.getInstance(obj));
        } else {
        	return null;
        }
	}

	public OriginatorInfo getOriginatorInfo() {
		return originatorInfo;
	}

	public ASN1Set getRecipientInfos() {
		return recipientInfos;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // Output order must match the parsing constructor: version, optional tag 0, recipientInfos,
        // encryptedContentInfo, optional tag 1.
        ASN1EncodableVector vector = new ASN1EncodableVector();
       
        vector.add(version);
        
        if (originatorInfo != null) {
	        vector.add(new DERTaggedObject(false, 0, originatorInfo));
        }
        vector.add(recipientInfos);
        vector.add(encryptedContentInfo);
        if (unprotectedAttrs != null) {
        	vector.add(new DERTaggedObject(false, 1, unprotectedAttrs));
        }

        return new BERSequence(vector);
    }

	public ASN1Set getUnprotectedAttrs() {
		return unprotectedAttrs;
	}
}
