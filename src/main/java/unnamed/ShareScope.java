/*
 * Lists the two sharing scopes, anywhere or within the work profile, each with a label returned by
 * getLabel.
 */
package unnamed;

public enum ShareScope implements NamedValue {
    YES("Yes"),
    WITHIN_WORK_PROFILE("Within Work Profile");

    String label;

    ShareScope(String labelStr) {
        label = labelStr;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
