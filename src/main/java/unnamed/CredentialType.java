/*
 * Four fixed constants with no fields or behaviour, BOTH and NOT_APPLICABLE beside PASSWORD and
 * CERTIFICATE.
 */
package unnamed;

public enum CredentialType {
    PASSWORD,
    CERTIFICATE,
    BOTH,
    NOT_APPLICABLE
}
