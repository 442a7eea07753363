/*
 * Declares the calls the service makes on the VPN engine, with no implementation here. The
 * engine's reports come back through the VpnApiCallback passed to initialize, and createACImporter
 * takes a separate ACImporterCallback for import results. Most calls return only a boolean status,
 * while the certificate, PKCS12 and file calls pass raw bytes, file names and numeric store ids.
 */
package unnamed;

import java.util.List;

/**
 * The VPN engine as the service drives it: connecting, prompts and banners, preferences, the
 * profile and its hosts, certificates, localization and the log.
 */
public interface VpnApi {
    boolean initialize(VpnApiCallback callback);

    ACImporter createACImporter(ACImporterCallback callback);

    boolean attach();

    void detach();

    void onAgentDetached();

    boolean isConnected();

    boolean isVpnServiceAvailable();

    boolean isFeatureEnabled(ApiFeature feature);

    List<String> getHostnames();

    String getDefaultHostname();

    VpnProfile[] getHostEntries();

    boolean connect(HostEntry host, Credentials credentials);

    void disconnect();

    void setBannerResponse(boolean accept);

    void setCertBannerResponse(boolean accept, boolean importCert);

    boolean setFipsMode(boolean enabled);

    void userSubmit(ConnectPromptInfo prompt);

    PreferenceInfo getPreferences();

    boolean savePreferences(PreferenceInfo prefs);

    void setNewTunnelGroup(String groupName);

    boolean getClientCertificates();

    boolean requestImportPKCS12(byte[] importData);

    byte[] importPKCS12(byte[] importData, String password);

    String getFileContents(String fileName);

    boolean deleteFile(String fileName);

    boolean importProfile(String profileName, String contents);

    /**
     * Certificates are listed per numeric store id, and deleteCertificates takes the same kind of
     * id plus the certificates as strings.
     */
    List<CertificateInfo> enumerateCertificates(int storeId);

    boolean deleteCertificates(int storeId, List<String> certs);

    ACLogger getLogger();

    boolean isOperatingMode(OperatingMode mode);

    List<String> getAvailableLocales();

    String getActiveLocale();
}
