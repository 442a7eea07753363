/*
 * Credential kinds for an account, parsed case-insensitively from their constant names.
 */
package unnamed;

/**
 * Different types of credentials
 *
 */

public enum CredentialType2 {
    PASSWORD, CERTIFICATE, PASSWORD_AND_CERTIFICATE;

    public static CredentialType2 parseCredentialType(String type) {
        if ("CERTIFICATE".equalsIgnoreCase(type)) {
            return CERTIFICATE;
        } else if ("PASSWORD_AND_CERTIFICATE".equalsIgnoreCase(type)) {
            return PASSWORD_AND_CERTIFICATE;
        } else {
            // Null, "PASSWORD" and any unknown text all yield the shared default, PASSWORD.
            return CredentialSettings.DEFAULT_CREDENTIAL;
        }
    }
}
