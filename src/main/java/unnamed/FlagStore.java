package unnamed;

/**
 * hasPublicKey and isFlagSet are separate checks; setFlag takes no value.
 */
public interface FlagStore extends Lifecycle {
    void setFlag(String key);
    void setFlagValue(String key, String value);
    boolean hasPublicKey(String key);
    boolean isFlagSet(String key);
    int countFlags();

    /** True when a downloaded signing certificate carries this public key. */
    default boolean containsCert(String publicKey) {
        return hasPublicKey(publicKey);
    }

    default int getCertCount() {
        return countFlags();
    }
}
