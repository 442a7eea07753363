/*
 * Two credential modes; GenericEmailPolicy parses them case-insensitively, defaulting to
 * USE_ENROLLMENT_CREDS.
 */
package unnamed;

public enum GenericEmailCredentialsMode {
	
	PROMPT_USER,
	USE_ENROLLMENT_CREDS

}
