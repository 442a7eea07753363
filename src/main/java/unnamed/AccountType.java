package unnamed;

/**
 * The account type that the data protection policy names for the workplace apps. GLD is the one
 * used when the policy names none.
 */
public enum AccountType {
    GLD
}
