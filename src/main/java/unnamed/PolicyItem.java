package unnamed;

/**
 * One row of a policy summary list: the setting's display label and its value.
 */
public class PolicyItem {
    private final String label;
    private final String value;

    public PolicyItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
