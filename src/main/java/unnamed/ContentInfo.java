/*
 * Models an ASN.1 ContentInfo: an object identifier naming the content type, plus an optional
 * payload. An instance is built either from the two parts directly or by parsing a one- or
 * two-element sequence, which can also be reached through fromObject. toASN1Primitive writes it
 * back as a BER sequence, with the payload wrapped in an explicit [0] tag. Both fields are set
 * only during construction.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.BERTaggedObject;

/**
 * Carries a content type and an optional payload.
 * <pre>
 *     ContentInfo ::= SEQUENCE {
 *         contentType ContentType,
 *         content
 *         [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
 *
 *     ContentType ::= OBJECT IDENTIFIER
 * </pre>
 */
public class ContentInfo extends ASN1Object implements OidRegistry {
    private ASN1ObjectIdentifier contentType;
    /**
     * Null when the parsed sequence held only the content type, or when null was passed in;
     * toASN1Primitive then leaves out the [0] element.
     */
    private ASN1Encodable         content;

    public ContentInfo(ASN1ObjectIdentifier contentType, ASN1Encodable content) {
        this.contentType = contentType;
        this.content = content;
    }

    public ContentInfo(ASN1Sequence seq) {
        int size = seq.size();

        // One element means type only and two means type plus tagged content; an empty sequence or
        // one with three or more elements is rejected.
        if (size < 1 || size > 2) {
            throw new IllegalArgumentException(
                    "Bad sequence size: " + seq.size());
        }

        //
        // Oid
        //
        contentType = (ASN1ObjectIdentifier) seq.getObjectAt(0);

        if (size > 1) {
            //
            // content
            //
            ASN1TaggedObject tObj = (ASN1TaggedObject) seq.getObjectAt(1);

            // Only an explicit tag numbered 0 is accepted; an implicit [0] or any other tag number
            // throws.
            if (tObj.isExplicit() && tObj.getTagNo() == 0) {
                content = tObj.getExplicitBaseObject();
            } else {
                throw new IllegalArgumentException(
                        "Bad tag for 'content'");
            }
        }
    }

    /**
     * Returns an existing ContentInfo unchanged and null for null; any other object is converted
     * with ASN1Sequence.getInstance and then parsed by the sequence constructor.
     */
    public static ContentInfo fromObject(Object o) {
        if (o instanceof ContentInfo) {
            return (ContentInfo) o;
        } else if (o != null) {
            return new ContentInfo(ASN1Sequence.getInstance(o));
        }

        return null;
    }

    public ASN1ObjectIdentifier getContentType() {
        return contentType;
    }

    public ASN1Encodable getContent() {
        return content;
    }

    /**
     * Encodes this object as a sequence of the content type and,
     * if present, the content explicitly tagged [0].
     */
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(contentType);
        if (content != null) {
            v.add(new BERTaggedObject(0, content));
        }

        return new BERSequence(v);
    }
}
