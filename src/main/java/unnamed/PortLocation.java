/*
 * Which port a rule matches; each constant carries a short value, such as "*" for ALL.
 */
package unnamed;

public enum PortLocation {
    ALL("*"),

    LOCAL_PORT("local"),

    REMOTE_PORT("remote");

    private String value;

    PortLocation(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
