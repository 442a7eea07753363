/*
 * Lists three contact visibility levels, from full down to name-and-number to none, each giving a
 * display label through getLabel.
 */
package unnamed;

public enum ContactVisibility implements NamedValue {
    YES("Yes"),
    ONLY_NAME_AND_NUMBER("Only Name And Number"),
    NO("No");

    String label;

    ContactVisibility(String labelStr) {
        label = labelStr;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
