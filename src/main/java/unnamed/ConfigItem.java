package unnamed;

/**
 * A numeric code paired with text, tied to its owner.
 */
public class ConfigItem {
    final AppRestrictions owner;
    public int code;
    public String text;

    public ConfigItem(AppRestrictions owner) {
        this.owner = owner;
    }
}
