package unnamed;

public interface ProfileProvider {

    /**
     * The profile is returned as an Asn1Object.
     */
    public Asn1Object getProfile();
}
