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

    /** The signing certificates of the workplace apps, kept in the workplace certificate store. */
    default FlagStore getSigningCertStore() {
        return getWorkplaceCertStore();
    }

    /** The secure settings, where the wrapping keys are kept: getSettingsStore. */
    default SettingsStorage getSecureSettingsStore() {
        return getSettingsStore();
    }

    /** The key-value store of the secure database (see getKeyValueStore). */
    default PreferenceStorage getSecureStorage() {
        return getKeyValueStore();
    }
}
