package unnamed;

public interface ProfileProvider {

    /**
     * The profile is returned as an Asn1Primitive.
     */
    public Asn1Primitive getProfile();
}
