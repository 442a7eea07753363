package unnamed;

public interface StatusConstants {
    /**
     * Decoded from char codes once, at interface initialization. These are not compile-time
     * constants, so callers read them at runtime and never inline them.
     */
    String primaryStatusKey = CharCodeDecoder.decode(new Integer[]{Integer.valueOf(82), Integer.valueOf(79), Integer.valueOf(79), Integer.valueOf(84), Integer.valueOf(69), Integer.valueOf(68)});
    String secondaryStatusKey = CharCodeDecoder.decode(new Integer[]{Integer.valueOf(78), Integer.valueOf(79), Integer.valueOf(84), Integer.valueOf(95), Integer.valueOf(82), Integer.valueOf(79), Integer.valueOf(79), Integer.valueOf(84), Integer.valueOf(69), Integer.valueOf(68)});

    /** The stored persona check results: the device passed, or it failed (see checkCompliance). */
    String COMPLIANT = secondaryStatusKey;
    String NOT_COMPLIANT = primaryStatusKey;

    void onComplianceResult();

    boolean checkCompliance(boolean root);

    /** Whether the device passes the compliance rules; true runs the root check first. */
    default boolean isCompliant(boolean root) {
        return checkCompliance(root);
    }
}
