package unnamed;

/**
 * Being CredentialSettings, implementations also carry every CredentialSettings default and getter.
 */
public interface SettingsExtension extends CredentialSettings {
    int getTimeout();
    Object getOptionalValue(boolean keyMixedCase);
    String getNamedValue(String key);
    boolean isDeleteOnWipe();
    String getWipeMessage();
    boolean isWipeConfirmed();
    String getWipeTarget();
    String getEmailAddress();
}
