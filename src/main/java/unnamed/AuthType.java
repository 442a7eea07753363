/*
 * Lists the two authentication types, password or ID certificate, each giving its display label
 * through getLabel.
 */
package unnamed;

public enum AuthType implements NamedValue {
    PASSWORD("Password"),
    ID_CERTIFICATE("ID Certificate");

    String label;

    AuthType(String labelStr) {
        label = labelStr;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
