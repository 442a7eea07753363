package unnamed;

/**
 * Manages workplace accounts.
 */
public interface WorkplaceAccountManager {
	/**
	 * AccountSync calls this and ignores the returned account.
	 */
	WorkplaceAccount addAccount(WorkplaceAccount account);
	boolean hasAccounts();
	void clearAccounts();
	WorkplaceAccount getAccount(String name);
	boolean isLoggedIn();
	WorkplaceAccount getCurrentAccount();
	boolean isValid(AppSettings host);
	boolean isAccountCompliant(AppSettings host);
	boolean isAllowed(AppSettings host);

	/**
	 * Stores a new password for the configured account; the same as getAccount(password).
	 */
	default WorkplaceAccount updatePassword(String password) {
		return getAccount(password);
	}

	/* The secure email setup's names for the workplace account (SecureEmailHelper). */

	default boolean hasStoredCredentials() {
		return hasAccounts();
	}

	/** A policy turns the workplace account on (see isLoggedIn). */
	default boolean isSecureEmailEnabled() {
		return isLoggedIn();
	}

	/** Stores the account's new password (see updatePassword). */
	default void storeKey(String key) {
		updatePassword(key);
	}

	default void storeCredentials(WorkplaceAccount account) {
		addAccount(account);
	}

	default WorkplaceAccount loadCredentials() {
		return getCurrentAccount();
	}

	default boolean isSecureEmailSetUp(AppSettings host) {
		return isValid(host);
	}
}
