package unnamed;

/**
 * Being an AppSettings, implementations also carry every AppSettings default and getter.
 */
public interface SettingsExtension extends AppSettings {
    int getTimeout();
    Object getOptionalValue(boolean keyMixedCase);
    String getNamedValue(String key);
    boolean isDeleteOnWipe();
    String getWipeMessage();
    boolean isWipeConfirmed();
    String getWipeTarget();
    String getEmailAddress();
}
