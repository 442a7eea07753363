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

    /**
     * Closes the secure database and deletes its file, as setEnabled does (true opens the stores
     * first, so that each of them is stopped).
     */
    default void deleteDatabase(boolean startStores) {
        setEnabled(startStores);
    }

    default PreferenceStorage getSecurePreferences() {
        return getKeyValueStore();
    }

    /** The identity certificates (see getUserCertStore). */
    default UserCertStore getIdentityCredential() {
        return getUserCertStore();
    }
}
