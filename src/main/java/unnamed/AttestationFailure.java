/*
 * Reasons an attestation can fail, from blob and nonce checks to the verdict and the network.
 */
package unnamed;

public enum AttestationFailure {
    BLOB_EMPTY("BLOB_EMPTY"),
    BLOB_INVALID("BLOB_INVALID"),
    BLOB_TAMPERED("BLOB_TAMPERED"),
    BLOB_INVALID_STATUS("BLOB_INVALID_STATUS"),
    NONCE_EMPTY("NONCE_EMPTY"),
    NONCE_EXPIRED("NONCE_EXPIRED"),
    NONCE_MISMATCH("NONCE_MISMATCH"),
    VERDICT_INVALID("VERDICT_INVALID"),
    NETWORK_ERROR("NETWORK_ERROR");

    /**
     * Set by the constructor to a string identical to the constant's name.
     */
    private String message;

    AttestationFailure(String message) {
        this.message = message;
    }
}
