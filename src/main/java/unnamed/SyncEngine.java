/*
 * Lists three sync engine choices; each label is the constant's own name, returned by getLabel.
 */
package unnamed;

public enum SyncEngine implements NamedValue {
    AVENGER("AVENGER"),
    NATIVE("NATIVE"),
    NONE("NONE");

    String label;

    SyncEngine(String labelStr) {
        label = labelStr;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
