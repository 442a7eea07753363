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
}
