package unnamed;

/**
 * hasPublicKey and hasCert are separate checks; removeCert takes no public key.
 */
public interface FlagStore extends Lifecycle {
    void removeCert(String identifier);
    void addCert(String identifier, String publicKey);
    boolean hasPublicKey(String publicKey);
    boolean hasCert(String identifier);
    int countCerts();

    /** True when a downloaded signing certificate carries this public key. */
    default boolean containsCert(String publicKey) {
        return hasPublicKey(publicKey);
    }

    default int getCertCount() {
        return countCerts();
    }
}
