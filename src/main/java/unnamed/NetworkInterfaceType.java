/*
 * Network interface a firewall rule targets; each constant carries a short value, such as "*" for
 * ALL.
 */
package unnamed;

public enum NetworkInterfaceType {

    ALL("*"),

    WIFI("wifi"),

    MOBILE_DATA("data");

    private String value;

    NetworkInterfaceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
