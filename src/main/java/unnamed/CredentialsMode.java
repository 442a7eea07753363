package unnamed;

/**
 * How the email credentials are supplied to the native email client
 */
public enum CredentialsMode {
	PROMPT_USER,
	/**
	 * Default in parseExchangeConfig when the policy value is missing or unrecognised.
	 */
	USE_ENROLLMENT_CREDS,
    ADMIN_SPECIFIED
}
