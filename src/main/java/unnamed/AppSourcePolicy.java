/*
 * Lists three application-source policies, each with a display label that getLabel returns;
 * RestrictionPolicy2 also uses it for its keyboard policy.
 */
package unnamed;

public enum AppSourcePolicy implements NamedValue {
    NO_RESTRICTIONS("No Restrictions"),
    SYSTEM_ONLY("System only"),
    ALLOW_THIRD_PARTY_APPS("Allow Third party apps");

    String label;

    AppSourcePolicy(String labelStr) {
        label = labelStr;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
