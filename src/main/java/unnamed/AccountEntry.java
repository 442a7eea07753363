/*
 * Holds key, value, summary and detail strings for its owning RestrictedAppPolicy.
 */
package unnamed;

public class AccountEntry {
    final RestrictedAppPolicy owner;
    public String key;
    public String value;
    public String summary;
    public String detail;

    public AccountEntry(RestrictedAppPolicy owner) {
        this.owner = owner;
    }
}
