/*
 * Holds the enterprise name, logo, address and phone read by LockScreenPolicy.fromPolicy. Logo and
 * phone fields start as empty strings, while name and address stay null unless supplied.
 */
package unnamed;

public class EnterpriseDetails {
    final LockScreenPolicy parent;
    public String name;
    public String logoUrl;
    public String address;
    public String phoneNumber;
    public String logoCrc;
    public String logoKey;
    public String extra;

    public EnterpriseDetails(LockScreenPolicy parent) {
        this.parent = parent;
        logoUrl = "";
        phoneNumber = "";
        logoCrc = "";
        logoKey = "";
    }
}
