/*
 * Holds a numeric code and text for its owning RestrictedAppPolicy.
 */
package unnamed;

public class ConfigItem {
    final RestrictedAppPolicy owner;
    public int code;
    public String text;

    public ConfigItem(RestrictedAppPolicy owner) {
        this.owner = owner;
    }
}
