package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.BERSet;
import org.bouncycastle.asn1.BERTaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.SignerInfo;

import java.util.Enumeration;

/**
 * Holds an ASN.1 sequence of a version, a set, a ContentInfo, optional [0] and [1] sets and an
 * optional trailing set. It is built either by parsing an encoded sequence or from parts, in which
 * case the version is computed.
 */
public class EnvelopedDataRecord
        extends ASN1Object {
    /**
     * Shared constants returned by selectVersion. The attrCertV1Found branch creates its own
     * integer 5 instead.
     */
    private static final ASN1Integer VERSION_ONE =  new ASN1Integer(1);
    private static final ASN1Integer VERSION_THREE = new ASN1Integer(3);
    private static final ASN1Integer VERSION_FOUR = new ASN1Integer(4);
    private static final ASN1Integer VERSION_FIVE = new ASN1Integer(5);

    private ASN1Integer version;
    private ContentInfo algorithm;
    private ASN1Set data;

    private ASN1Set firstTagged;     // tag [0]
    private ASN1Set secondTagged;    // tag [1]
    private ASN1Set tail;

    /**
     * Record whether each tagged set arrived as a BERTaggedObject or a BERSet, so that
     * toASN1Primitive writes it back with BER rather than DER tagging.
     */
    private boolean firstIsExplicit;
    private boolean secondIsExplicit;

    /**
     * Reads the first three elements strictly in order. If fewer than three are present, the
     * enumeration throws; if the second element is not a set, the cast throws.
     */
    private EnvelopedDataRecord(ASN1Sequence seq) {
        Enumeration<?> en = seq.getObjects();

        this.version = ASN1Integer.getInstance(en.nextElement());
        this.data = (ASN1Set)en.nextElement();
        this.algorithm = ContentInfo.fromObject(en.nextElement());

        // Each remaining element is either a [0] or [1] tagged set or an untagged set. A repeated
        // tag or several untagged sets keep only the last one read.
        while (en.hasMoreElements()) {
            ASN1Primitive obj = (ASN1Primitive)en.nextElement();

            if (obj instanceof ASN1TaggedObject) {
                ASN1TaggedObject tObj = (ASN1TaggedObject)obj;
                switch (tObj.getTagNo()) {
                    case 0:
                        firstIsExplicit = (tObj instanceof BERTaggedObject);
                        // Passing false reads the tag as implicit, so the tagged contents
                        // themselves are taken as the set.
                        firstTagged = ASN1Set.getInstance(tObj, false);
                        break;
                    case 1:
                        secondIsExplicit = (tObj instanceof BERTaggedObject);
                        secondTagged = ASN1Set.getInstance(tObj, false);
                        break;
                    default:
                        throw new IllegalArgumentException
                                ("unknown tag value " + tObj.getTagNo());
                }
            } else {
                // Any untagged element is cast to a set, and the cast throws if it is some other
                // type.
                tail = (ASN1Set)obj;
            }
        }
    }

    public EnvelopedDataRecord(ASN1Set data, ContentInfo algorithm, ASN1Set firstTagged, ASN1Set secondTagged, ASN1Set tail) {
        this.version     = this.selectVersion(algorithm.getContentType(), firstTagged, secondTagged, tail);
        this.data        = data;
        this.algorithm   = algorithm;
        this.firstTagged = firstTagged;
        this.secondTagged = secondTagged;
        this.tail = tail;
        // Only a BERSet selects BER tagging on output. A null or any other set type gives DER
        // tagging.
        this.secondIsExplicit = secondTagged instanceof BERSet;

        this.firstIsExplicit = firstTagged instanceof BERSet;
    }

    /**
     * Returns an existing instance unchanged, parses any other non-null object as a sequence, and
     * maps null to null.
     */
    public static EnvelopedDataRecord getInstance(Object obj)
    {
        if (obj instanceof EnvelopedDataRecord)
        {
            return (EnvelopedDataRecord)obj;
        }
        else if (obj != null)
        {
            return new EnvelopedDataRecord(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    /**
     * Checks run in precedence order, with the first hit winning. A [3] element in firstTag gives
     * 5. Otherwise any tagged element in secondTag gives 5. Otherwise [2] in firstTag gives 4,
     * then [1] gives 3, then a version-3 entry in tail gives 3, then a content type other than
     * OidRegistry.firstOid gives 3. Only when none of these apply is the result 1. For example,
     * firstTag holding both [1] and [2] yields 4.
     */
    private ASN1Integer selectVersion(ASN1ObjectIdentifier algoritm, ASN1Set firstTag,ASN1Set secondTag, ASN1Set tail)
    {
        boolean otherCert = false;
        boolean otherCert2 = false;
        boolean attrCertV1Found = false;
        if (firstTag != null) {
            for (Enumeration<?> en = firstTag.getObjects(); en.hasMoreElements();) {
                Object obj = en.nextElement();

                // Untagged elements, and tags other than 1, 2 and 3, do not affect the result.
                if (obj instanceof ASN1TaggedObject) {
                    ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(obj);

                    if (tagged.getTagNo() == 1) {
                        otherCert = true;
                    } else if (tagged.getTagNo() == 2) {
                        otherCert2 = true;
                    } else if (tagged.getTagNo() == 3) {
                        attrCertV1Found = true;
                    }
                }
            }
        }

        ASN1Integer version;

        if (attrCertV1Found)
        {
            version = new ASN1Integer(5);
        }
        else
        {
            boolean otherKeyAttributePresent = false;            if (secondTag != null)
            {
                for (Enumeration<?> en = secondTag.getObjects(); en.hasMoreElements();)
                {
                    Object obj = en.nextElement();
                    // Any tagged element counts here, whatever its tag number.
                    if (obj instanceof ASN1TaggedObject) {
                        otherKeyAttributePresent = true;
                    }
                }
            }
            if (otherKeyAttributePresent)
            {
                version = VERSION_FIVE;
            }
            else
            {
               if (otherCert2)
               {
                   version = VERSION_FOUR;
               }
               else if  (otherCert)
               {
                   version = VERSION_THREE;
               }
               else if (this.hasAlgorithmTag(tail)){
                   version = VERSION_THREE;
               }
               else if (!OidRegistry.firstOid.equals(algoritm))
            {
                   version = VERSION_THREE;
            }
            else
            {
                   version = VERSION_ONE;
            }
        }
        }


        return version;
    }

    /**
     * Parses each element as a SignerInfo and stops at the first one with version 3. An empty set
     * gives false, and an element that cannot be parsed makes getInstance throw.
     */
    private boolean hasAlgorithmTag(ASN1Set set1){
        boolean seqFound =false;
        for (Enumeration<?> tags = set1.getObjects(); tags.hasMoreElements();) {
            SignerInfo taggedSeq = SignerInfo.getInstance(tags.nextElement());
            if (taggedSeq.getVersion().getValue().intValue()==3) {
                seqFound = true;
                break;
            }
        }
        return seqFound;
    }
    
    public ContentInfo getAlgorithm()
    {
        return this.algorithm;
    }

    /**
     * Encodes this record as a sequence.
     * @return Asn1Primitive
     */
    @Override
    public ASN1Primitive toASN1Primitive() {
        // The order here must match what the private constructor reads: version, set, content
        // info, [0], [1], tail. tail is written when present.
        ASN1EncodableVector v = new ASN1EncodableVector();
        // The version written is the one parsed or computed in a constructor; it is never
        // recomputed here.
        v.add(version);
        v.add(data);
        v.add(algorithm);

        if (firstTagged != null)
        {
            if (firstIsExplicit)
            {
                // Both branches tag implicitly, which matches the implicit read in the private
                // constructor; the flags only choose the BER or DER form.
                v.add(new BERTaggedObject(false, 0, firstTagged));
            }
            else
            {
                v.add(new DERTaggedObject(false, 0, firstTagged));
            }
        }

        if (secondTagged != null)
        {
            if (secondIsExplicit)
            {
                v.add(new BERTaggedObject(false, 1, secondTagged));
            }
            else
            {
                v.add(new DERTaggedObject(false, 1, secondTagged));
            }
        }

        if (tail != null)
        {
            v.add(tail);
        }

        // The outer sequence is always BER-encoded, whatever form the inner tags take.
        return new BERSequence(v);
    }
}
