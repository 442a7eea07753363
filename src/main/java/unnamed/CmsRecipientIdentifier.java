package unnamed;

/**
 * Asn1 RecipientIdentifier
 */
public class CmsRecipientIdentifier extends Asn1Object implements Asn1Encodable {
    private ProfileProvider identifier;

    public static CmsRecipientIdentifier getInstance(Object object) {
        // Null is returned as null, and an existing instance is returned as itself. Any type other
        // than the three below raises IllegalArgumentException.
        if (object == null || object instanceof CmsRecipientIdentifier) {
            return (CmsRecipientIdentifier) object;
        }
        if (object instanceof AlgorithmSequence2) {
            return new CmsRecipientIdentifier((AlgorithmSequence2) object);
        }

        // Tested before Asn1Primitive so that octets reach the tagging constructor. If AsnOctets
        // is an Asn1Primitive, moving this test below that one would store them untagged.
        if (object instanceof AsnOctets) {
            return new CmsRecipientIdentifier((AsnOctets) object);
        }

        if (object instanceof Asn1Primitive) {
            return new CmsRecipientIdentifier((Asn1Primitive) object);
        }

        throw new IllegalArgumentException("Illegal object in RecipientIdentifier: " + object.getClass().getName());
    }

    public CmsRecipientIdentifier(Asn1Primitive id) {
        this.identifier = id;
    }

    public CmsRecipientIdentifier(AsnOctets id) {
        // Wrapped as context tag 0 with the false flag, matching the false used when getIdentifier
        // unwraps it.
        this.identifier = new ContextTaggedObject(false, 0, id);
    }

    public CmsRecipientIdentifier(AlgorithmSequence2 id) {
        this.identifier = id;
    }

    public boolean isTagged() {
        return this.identifier instanceof Asn1TaggedObject;
    }

    public ProfileProvider getIdentifier() {
        // A tagged identifier is read back as octets with the same false flag; any other is read
        // as AlgorithmSequence2.
        if (this.identifier instanceof Asn1TaggedObject) {
            return AsnOctets.getInstance((Asn1TaggedObject) this.identifier, false);
        }

        return AlgorithmSequence2.getInstance(this.identifier);
    }

    @Override
    public Asn1Primitive toAsn1Primitive() {
        return this.identifier.getProfile();
    }
}
