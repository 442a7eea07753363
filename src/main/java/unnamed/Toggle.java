/*
 * Policy with one flag: authenticate with the workplace account.
 */
package unnamed;

public interface Toggle extends PolicyBase {
	boolean isAuthenticateUsingWorkplaceAccount();
}
