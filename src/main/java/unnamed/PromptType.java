package unnamed;

/**
 * What a prompt asks for: credentials, a new or changed password, or the password of a PKCS#12
 * file the user imports.
 */
public enum PromptType {
    CREDENTIALS,
    PASSWORD_CHANGE,
    MANUAL_IMPORT_PKCS12
}
