/*
 * Defines the device's session and policy source: server authentication, refresh and session
 * clearing, identity values, and one accessor per policy section view. TAG is used for logging by
 * other classes such as AndroidVersion. Two default methods map onto other accessors, so
 * implementations supply only the abstract ones.
 */
package unnamed;

public interface DeviceState {
    /**
     * Evaluates to the simple class name, "DeviceState".
     */
    String TAG = DeviceState.class.getSimpleName();

    public boolean authenticate(ConfigValue config, String tenantId, String serverUrl, int auth, String password,
                                String issuer, String token);

    public void refresh();

    public String getDeviceId();

    public String getUserName();

    /** The version of the applied policy (authenticate's status argument). */
    public int getPolicyVersion();

    /** Whether the persona policy has been applied: the flag the entitlement checks consult. */
    default MaasStore getStatus() {
        // Delegates to getLicense, so both return the same store.
        return getLicense();
    }

    public String getServerUrl();

    public String getToken();

    public String getRegistrationId();

    public void clearSession();

    public LockableFlag getPolicy();

    public MaasStore getLicense();

    public AccountPolicy getAccountInfo();

    public WorkplaceAccountStore getDataProtection();

    public CopyPasteSettings getCopyPasteSettings();

    public CopyPasteChecker getCopyPasteChecker();

    public OtherSecurityPolicyView getTrafficSettings();

    public DeviceStore getSyncSettings();

    public AuthPolicyView getPasscodeSettings();

    public AuthStore getEncryptionSettings();

    public CorporateCredentialStore getBrowserSettings();

    public CredentialSettings getSettings();

    public SettingsExtension getRestrictionSettings();

    public LockStore getWipeSettings();

    public DiagnosticsView getNotificationSettings();

    public ReportStore getCertificateSettings();

    public CorporateNetworkPolicyView getAppSettingsGroup();

    public CorporatePolicyStore getUserSettings();

    public DlpStore getDeviceSettings();

    public CertificateStore getContainerSettings();

    public OfflineStore getNetworkSettings();

    public DiagnosticsStore getSecuritySettings();

    default AppCatalogSettings getAppCatalogSettings() {
        // Delegates to getAccountInfo; this compiles only because an AccountPolicy is an
        // AppCatalogSettings.
        return getAccountInfo();
    }
}
