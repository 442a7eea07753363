/*
 * Certificate entry that carries two extra string values besides type, name and content.
 */
package unnamed;

public class DualValueEntry extends PinnedCertificate {

    private String firstVal;
    private String secondVal;

    public DualValueEntry(String type, String name, String content, String fist, String second) {
        super(type, name, content);
        this.firstVal = fist;
        this.secondVal = second;
    }

    public String getSecondVal() {
        return secondVal;
    }

    public String getFirstVal() {
        return firstVal;
    }

    /**
     * Alias of getFirstVal; getSecondValue likewise returns the same field as getSecondVal.
     */
    public String getFirstValue() {
        return firstVal;
    }

    public String getSecondValue() {
        return secondVal;
    }
}
