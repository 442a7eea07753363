/*
 * Lists passcode complexity levels from ANY to COMPLEX; each label is the constant's own name,
 * returned by getLabel.
 */
package unnamed;

public enum PasscodeComplexity implements NamedValue {
    ANY("ANY"),
    NUMERIC("NUMERIC"),
    ALPHABETIC("ALPHABETIC"),
    ALPHANUMERIC("ALPHANUMERIC"),
    COMPLEX("COMPLEX");

    PasscodeComplexity(String labelStr) {
        this.label = labelStr;
    }

    String label;

    @Override
    public String getLabel() {
        return label;
    }
}
