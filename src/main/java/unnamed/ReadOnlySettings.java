package unnamed;

/**
 * Declares no members; it only tags a SettingsBase type.
 */
public interface ReadOnlySettings extends SettingsBase {

}
