/*
 * Owns the per-profile policy stores and the identity values from the last authenticate, and
 * applies a configuration payload to all of them in one locked step. The constructor stores each
 * collaborator and immediately clears the session. authenticate takes the write lock held by the
 * maas store, marks the policy unlocked, resets every store, and has sixteen stores apply the
 * payload. It then records the caller's identity values and marks the policy locked only if every
 * section returned true. The getters return the stored objects under interface types, and some
 * stores are reachable through more than one getter.
 */
package unnamed;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class ProfilePolicy implements DeviceState {
    private AccountPolicy accountPolicy;
    private WorkplaceAccountStore workplaceAccountStore;
    private CopyPasteChecker copyPasteChecker;
    private AuthStore authStore;
    private CorporateCredentialStore corporateCredentialStore;
    private OtherSecurityStore otherSecurityStore;
    private PasscodeStore passcodeStore;
    private SettingsExtension settingsExtension;
    private MaasStore maasStore;
    private LockStore lockStore;
    private CertificateStore certificateStore;
    private DiagnosticsStore diagnosticsStore;
    private OfflineStore offlineStore;
    private CorporatePolicyStore corporatePolicyStore;
    private DeviceStore deviceStore;
    private DlpStore dlpStore;
    private ReportStore reportStore;
    private String deviceId;
    private String userName;
    private int status;
    private String serverUrl;
    private String token;
    private String registrationId;

    /**
     * All seventeen collaborators must be non-null, because clearSession calls reset or clear on
     * each of them before the constructor returns.
     */
    public ProfilePolicy(AccountPolicy accountPolicy, WorkplaceAccountStore workplaceAccountStore, CopyPasteChecker copyPasteChecker, AuthStore authStore, CorporateCredentialStore corporateCredentialStore, OtherSecurityStore otherSecurityStore, PasscodeStore passcodeStore, SettingsExtension settingsExtension, MaasStore maasStore, LockStore lockStore, CertificateStore certificateStore, DiagnosticsStore diagnosticsStore, OfflineStore offlineStore, CorporatePolicyStore corporatePolicyStore, DeviceStore deviceStore, DlpStore dlpStore, ReportStore reportStore) {
        this.accountPolicy = accountPolicy;
        this.workplaceAccountStore = workplaceAccountStore;
        this.copyPasteChecker = copyPasteChecker;
        this.authStore = authStore;
        this.corporateCredentialStore = corporateCredentialStore;
        this.otherSecurityStore = otherSecurityStore;
        this.passcodeStore = passcodeStore;
        this.settingsExtension = settingsExtension;
        this.maasStore = maasStore;
        this.lockStore = lockStore;
        this.certificateStore = certificateStore;
        this.diagnosticsStore = diagnosticsStore;
        this.offlineStore = offlineStore;
        this.corporatePolicyStore = corporatePolicyStore;
        this.deviceStore = deviceStore;
        this.dlpStore = dlpStore;
        this.reportStore = reportStore;
        this.clearSession();
    }

    @Override
    public void clearSession() {
        this.accountPolicy.reset();
        this.workplaceAccountStore.reset();
        this.copyPasteChecker.reset();
        this.authStore.reset();
        this.corporateCredentialStore.reset();
        this.otherSecurityStore.reset();
        this.passcodeStore.reset();
        this.settingsExtension.reset();
        // The maas store is emptied with clear() rather than reset(), and it also supplies the
        // lock and the locked flag that authenticate uses.
        this.maasStore.clear();
        this.lockStore.reset();
        this.certificateStore.reset();
        this.diagnosticsStore.reset();
        this.offlineStore.reset();
        this.corporatePolicyStore.reset();
        this.deviceStore.reset();
        this.dlpStore.reset();
        this.reportStore.reset();
        this.deviceId = "";
        this.userName = "";
        this.status = 0;
        this.serverUrl = "";
        this.registrationId = "";
        this.token = "";
    }

    public EntitlementState getGatewayPolicyView() {
        return this.accountPolicy;
    }

    public VersionPolicy getWorkplaceAccountView() {
        return this.workplaceAccountStore;
    }

    @Override
    public CopyPasteSettings getCopyPasteSettings() {
        return this.copyPasteChecker;
    }

    /**
     * Traffic settings come from the device store, the same object that getSyncSettings returns.
     */
    @Override
    public OtherSecurityPolicyView getTrafficSettings() {
        return this.deviceStore;
    }

    @Override
    public AuthPolicyView getPasscodeSettings() {
        return this.authStore;
    }

    public BoundedSettings getCorporateNetworkView() {
        return this.corporateCredentialStore;
    }

    public ReadOnlySettings getAuthView() {
        return this.otherSecurityStore;
    }

    /**
     * Returns the same object as getAuthView, typed as a PinStore.
     */
    public PinStore getPinStore() {
        return this.otherSecurityStore;
    }

    public ConfigurableSettings getCorporateCredentialView() {
        return this.passcodeStore;
    }

    @Override
    public CredentialSettings getSettings() {
        return this.settingsExtension;
    }

    @Override
    public LockableFlag getPolicy() {
        return this.maasStore;
    }

    public LockView getOtherSecurityView() {
        return this.lockStore;
    }

    @Override
    public DiagnosticsView getNotificationSettings() {
        return this.reportStore;
    }

    @Override
    public ReportStore getCertificateSettings() {
        // Returns the same reportStore as getNotificationSettings, under its concrete type.
        return this.reportStore;
    }

    public ConfigFileProvider getPasscodeView() {
        return this.certificateStore;
    }

    public GatewayBrowserPayload getSslView() {
        return this.diagnosticsStore;
    }

    public ManagedAppSettings getMaasView() {
        return this.offlineStore;
    }

    @Override
    public CorporateNetworkPolicyView getAppSettingsGroup() {
        return this.corporatePolicyStore;
    }

    @Override
    public AccountPolicy getAccountInfo() {
        return this.accountPolicy;
    }

    @Override
    public WorkplaceAccountStore getDataProtection() {
        return this.workplaceAccountStore;
    }

    @Override
    public CopyPasteChecker getCopyPasteChecker() {
        return this.copyPasteChecker;
    }

    @Override
    public AuthStore getEncryptionSettings() {
        return this.authStore;
    }

    @Override
    public CorporateCredentialStore getBrowserSettings() {
        return this.corporateCredentialStore;
    }

    @Override
    public SettingsExtension getRestrictionSettings() {
        return this.settingsExtension;
    }

    @Override
    public MaasStore getLicense() {
        return this.maasStore;
    }

    @Override
    public LockStore getWipeSettings() {
        return this.lockStore;
    }

    @Override
    public CertificateStore getContainerSettings() {
        return this.certificateStore;
    }

    @Override
    public DiagnosticsStore getSecuritySettings() {
        return this.diagnosticsStore;
    }

    @Override
    public OfflineStore getNetworkSettings() {
        return this.offlineStore;
    }

    @Override
    public CorporatePolicyStore getUserSettings() {
        return this.corporatePolicyStore;
    }

    @Override
    public DeviceStore getSyncSettings() {
        return this.deviceStore;
    }

    @Override
    public DlpStore getDeviceSettings() {
        return this.dlpStore;
    }

    public Toggle getDlpView() {
        return this.dlpStore;
    }

    @Override
    public boolean authenticate(ConfigValue payload, String userName, String deviceId, int status, String serverUrl, String registrationId, String token) {
        // The lock belongs to the maas store, which is the one store not asked to apply the
        // payload. Holding its write lock across the reset, the apply and the identity update
        // keeps those steps together for any code that takes the same lock.
        ReentrantReadWriteLock lock = this.getPolicy().getLock();
        boolean result = false;

        try {
            lock.writeLock().lock();
            // The flag is cleared before any store is touched. If a later step throws, it
            // therefore stays false, and finally still releases the lock.
            this.getPolicy().setLocked(false);
            this.clearSession();
            // every section is applied, even after an earlier one has failed
            boolean applied = true
                    & this.getPasscodeSettings().applyPolicy(payload)
                    & this.getWorkplaceAccountView().applyPolicy(payload)
                    & this.getCopyPasteSettings().applyPolicy(payload)
                    & this.getAuthView().applyPolicy(payload)
                    & this.getCorporateNetworkView().applyPolicy(payload)
                    & this.getGatewayPolicyView().applyPolicy(payload)
                    & this.getCorporateCredentialView().applyPolicy(payload)
                    & this.getSettings().applyPolicy(payload)
                    & this.getOtherSecurityView().applyPolicy(payload)
                    & this.getPasscodeView().applyPolicy(payload)
                    & this.getSslView().applyPolicy(payload)
                    & this.getMaasView().applyPolicy(payload)
                    & this.getAppSettingsGroup().applyPolicy(payload)
                    & this.getTrafficSettings().applyPolicy(payload)
                    & this.getDlpView().applyPolicy(payload)
                    & this.getNotificationSettings().applyPolicy(payload);
            // Identity values are recorded even when a section returned false; only the locked
            // flag reflects the outcome.
            this.deviceId = deviceId;
            this.userName = userName;
            this.status = status;
            this.serverUrl = serverUrl;
            this.registrationId = registrationId;
            this.token = token;
            // The flag becomes true only when all sixteen results are true. For example, fifteen
            // true results and one false give true & … & false = false, and the flag stays
            // unlocked.
            this.getPolicy().setLocked(applied);
            result = applied;
        } finally {
            lock.writeLock().unlock();
        }

        return result;
    }

    @Override
    public String getDeviceId() {
        return this.deviceId;
    }

    @Override
    public String getUserName() {
        return this.userName;
    }

    /**
     * Reports the status argument from the last authenticate, or 0 after clearSession.
     */
    @Override
    public int getPolicyVersion() {
        return this.status;
    }

    @Override
    public String getServerUrl() {
        return this.serverUrl;
    }

    @Override
    public String getToken() {
        return this.token;
    }

    @Override
    public String getRegistrationId() {
        return this.registrationId;
    }
}
