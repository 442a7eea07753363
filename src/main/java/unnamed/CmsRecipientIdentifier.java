/*
 * Holds a CMS recipient identifier in one of two encodings: an AlgorithmSequence2 value, or an
 * octet string wrapped under implicit context tag 0. getInstance chooses the encoding from the
 * input's type. getIdentifier reverses that choice, and encoding simply returns the held object's
 * primitive form.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * Asn1 RecipientIdentifier
 */
public class CmsRecipientIdentifier extends ASN1Object implements ASN1Encodable {
    private ASN1Encodable identifier;

    /**
     * Null and existing instances pass through unchanged. Octet strings are tested before the
     * general primitive case so they get tagged, and any other type throws
     * IllegalArgumentException.
     */
    public static CmsRecipientIdentifier getInstance(Object object) {
        if (object == null || object instanceof CmsRecipientIdentifier) {
            return (CmsRecipientIdentifier) object;
        }
        if (object instanceof AlgorithmSequence2) {
            return new CmsRecipientIdentifier((AlgorithmSequence2) object);
        }

        if (object instanceof ASN1OctetString) {
            return new CmsRecipientIdentifier((ASN1OctetString) object);
        }

        if (object instanceof ASN1Primitive) {
            return new CmsRecipientIdentifier((ASN1Primitive) object);
        }

        throw new IllegalArgumentException("Illegal object in RecipientIdentifier: " + object.getClass().getName());
    }

    /**
     * Stores the primitive as is, so an already tagged object arriving through getInstance keeps
     * its tag and later reads as an octet string.
     */
    public CmsRecipientIdentifier(ASN1Primitive id) {
        this.identifier = id;
    }

    public CmsRecipientIdentifier(ASN1OctetString id) {
        // Implicit tagging (false) replaces the octet string's own tag with context tag 0 rather
        // than nesting it.
        this.identifier = new DERTaggedObject(false, 0, id);
    }

    public CmsRecipientIdentifier(AlgorithmSequence2 id) {
        this.identifier = id;
    }

    public boolean isTagged() {
        return this.identifier instanceof ASN1TaggedObject;
    }

    /**
     * A tagged value is read back implicitly as the octet string it wraps; anything else is
     * converted through AlgorithmSequence2.getInstance.
     */
    public ASN1Encodable getIdentifier() {
        if (this.identifier instanceof ASN1TaggedObject) {
            return ASN1OctetString.getInstance((ASN1TaggedObject) this.identifier, false);
        }

        return AlgorithmSequence2.getInstance(this.identifier);
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return this.identifier.toASN1Primitive();
    }
}
