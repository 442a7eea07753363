package unnamed;

import java.util.ArrayList;

/**
 * The calls of the native VPN API (VpnApiImpl). The service drives it as a VpnApi: the calls the
 * service makes in other terms are made here of the native ones.
 */
public interface IVpnApi extends VpnApi {
    boolean create(VpnApiConfig config);

    void delete();

    boolean isServiceAvailable();

    @Override
    ArrayList<String> getHostnames();

    boolean connect(HostEntry host, ConnectOptions options);

    void userSubmit(UserCredentials credentials);

    @Override
    VpnPreferences getPreferences();

    boolean savePreferences(VpnPreferences prefs);

    HostEntry[] getHosts();

    byte[] importPKCS12WithPassword(byte[] importData, String password);

    boolean deleteProfileByName(String profileName);

    String getProfileContents(String profileName);

    @Override
    IACLogger getLogger();

    IACImporter createImporter(ImportTypes importTypes);

    @Override
    default boolean initialize(VpnApiCallback callback) {
        return create(new VpnApiConfig(callback));
    }

    /**
     * The native importer of localization data reports its results through the callbacks the API
     * was created with.
     */
    @Override
    default ACImporter createACImporter(ACImporterCallback callback) {
        return createImporter(ImportTypes.l10n);
    }

    /**
     * The agent went away: the native API it was attached to is released.
     */
    @Override
    default void onAgentDetached() {
        detach();
    }

    @Override
    default boolean isVpnServiceAvailable() {
        return isServiceAvailable();
    }

    /**
     * A feature counts as on when the engine runs in the matching operating mode.
     */
    @Override
    default boolean isFeatureEnabled(ApiFeature feature) {
        switch (feature) {
            case TrustedNetworkDetection:
                return isOperatingMode(OperatingMode.TRUSTED_NETWORK);
            case AlwaysOn:
                return isOperatingMode(OperatingMode.ALWAYS_ON);
            case CaptivePortalRemediation:
                return isOperatingMode(OperatingMode.CAPTIVE_PORTAL);
            default:
                return false;
        }
    }

    /**
     * The hosts of the imported profile; the profile's default host is the active one.
     */
    @Override
    default VpnProfile[] getHostEntries() {
        HostEntry[] hosts = getHosts();
        if (hosts == null) {
            return new VpnProfile[0];
        }
        String defaultHost = getDefaultHostname();
        VpnProfile[] entries = new VpnProfile[hosts.length];
        for (int i = 0; i < hosts.length; i++) {
            VpnProfile entry = new VpnProfile();
            HostEntry host = hosts[i];
            entry.name = host.name;
            entry.host = host.host;
            entry.path = host.path;
            entry.profileName = host.profileName;
            entry.certAuthMode = host.certAuthMode;
            entry.certHashHex = host.certHashHex;
            entry.certCommonName = host.certCommonName;
            entry.connectProtocol = host.connectProtocol;
            entry.ipsecAuthMode = host.ipsecAuthMode;
            entry.ikeIdentity = host.ikeIdentity;
            entry.isProfileImported = host.isProfileImported;
            entry.isActive = defaultHost != null && defaultHost.equals(host.name);
            entries[i] = entry;
        }
        return entries;
    }

    @Override
    default boolean connect(HostEntry host, Credentials credentials) {
        return connect(host, new ConnectOptions(credentials));
    }

    @Override
    default void userSubmit(ConnectPromptInfo prompt) {
        userSubmit(new UserCredentials(prompt));
    }

    @Override
    default boolean savePreferences(PreferenceInfo prefs) {
        return savePreferences(prefs instanceof VpnPreferences ? (VpnPreferences) prefs : new VpnPreferences(prefs));
    }

    @Override
    default byte[] importPKCS12(byte[] importData, String password) {
        return importPKCS12WithPassword(importData, password);
    }

    /**
     * The engine keeps its files (the profile) by name.
     */
    @Override
    default String getFileContents(String fileName) {
        return getProfileContents(fileName);
    }

    @Override
    default boolean deleteFile(String fileName) {
        return deleteProfileByName(fileName);
    }
}
