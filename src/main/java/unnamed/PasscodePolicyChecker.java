package unnamed;

/**
 * Holds the passcode rules of one policy (minimum length, minimum special characters and the
 * alphanumeric requirement) so that a later policy can be compared with them.
 */
public class PasscodePolicyChecker {
    private final int minLength;
    private final int minSpecialChars;
    private final boolean alphanumeric;

    public PasscodePolicyChecker(int minLength, int minSpecialChars, boolean alphanumeric) {
        this.minLength = minLength;
        this.minSpecialChars = minSpecialChars;
        this.alphanumeric = alphanumeric;
    }

    /**
     * True when policy asks for the same three rules; a null policy is never the same.
     */
    public boolean isSamePolicy(AuthStore policy) {
        return policy != null
                && policy.getMinLength() == minLength
                && policy.getMinComplex() == minSpecialChars
                && policy.isRequireAlphanumeric() == alphanumeric;
    }
}
