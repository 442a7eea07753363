package unnamed;

/**
 * Base of this package's tagged values: a value under a context-specific tag number, tagged
 * explicitly or implicitly; with no value it is empty. Files of this package that mean
 * BouncyCastle's class of this name import it.
 */
public abstract class ASN1TaggedObject extends Asn1Primitive {
    protected final boolean empty;
    protected final boolean explicit;
    protected final int tagNo;
    protected final ProfileProvider profileProvider;

    protected ASN1TaggedObject(boolean explicit, int tagNo, ProfileProvider obj) {
        this.empty = obj == null;
        this.explicit = explicit;
        this.tagNo = tagNo;
        this.profileProvider = obj;
    }
}
