package unnamed;

/**
 * Interface for providing storage capabilities: the stores kept in the secure database.
 */
public interface StorageProvider extends Lifecycle {
    void setEnabled(boolean enabled);

    ControlSecureDbHelper getSecureDbHelper();

    PreferenceStorage getKeyValueStore();

    ContentStore getGatewayStore();

    StringStore getStringStore();

    SettingsStorage getSettingsStore();

    UserAttributeStore getUserAttributeStore();

    UserCertStore getUserCertStore();

    FlagStore getWorkplaceCertStore();
}
