package unnamed;

/**
 * Interface for providing storage capabilities.
 */
public interface StorageProvider extends Lifecycle {
    void setEnabled(boolean enabled);

    ControlSecureDbHelper getDeviceStore();

    PreferenceStorage getConfigStore();

    /**
     * The method names, not the return types, identify each store's role.
     */
    ContentStore getCertificateStore();

    StringStore getStringStore();

    SettingsStorage getSettingsStore();

    ProfileStore getProfileStore();

    UserCertStore getUserCertStore();

    FlagStore getSessionStore();
}
