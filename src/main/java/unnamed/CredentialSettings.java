package unnamed;

import java.util.List;

import org.json.JSONObject;

/**
 * The credential and mail settings section of the persona policy: host, credential type,
 * certificate, sync and retention choices, with the defaults the parsers fall back to.
 */
public interface CredentialSettings extends PolicyBase {
    /**
     * These defaults feed the parsers' fallbacks. LogRetention uses DEFAULT_LOG_RETENTION for
     * unknown day counts and for ONE_YEAR's label. CredentialType2 uses DEFAULT_CREDENTIAL for
     * unrecognized text.
     */
    public static final TimeRange DEFAULT_RETENTION = TimeRange.ONE_MONTH;
    public static final TimeRange DEFAULT_SYNC_INTERVAL = TimeRange.THREE_DAY;
    /**
     * Must not be ONE_YEAR, since LogRetention.getLabel would then recurse without end.
     */
    public static final LogRetention DEFAULT_LOG_RETENTION = LogRetention.SIX_MONTH;
    public static final SyncInterval DEFAULT_SYNC_MODE = SyncInterval.PUSH;
    public static final CredentialType2 DEFAULT_CREDENTIAL = CredentialType2.PASSWORD;
    public static final ProviderType DEFAULT_ENGINE = ProviderType.CLOUD_EXTENDER;

    public String getIdCertMail();
    public boolean isPersonalContact();
    public boolean isAllowWidgets();
    public String getTrustedUrlSettings();
    public JSONObject getAdditionalHeaders();
    public boolean isAllowContactsCopy();
    public boolean isSsoEnabledWithWorkplaceAccount();
    public boolean isEnableSmime();
    public ProviderType getSmimeCertificateSource();
    public String getSmimeSigningCert();
    public String getSmimeEncCertId();
    public List<PinnedCertificate> getSmimeTrustedCertificates();
    public boolean isAlwaysSignOutgoingMails();
    public String getDisallowedDomainsForUnencryptedMessage();
    public boolean isApplyTripleWrapping();
    public boolean isAllowSmimeControlsCustomizationPerMessage();
    public boolean isValidateEmailServerCertificate();
    public List<PinnedCertificate> getEmailPinnedCertificates();
    boolean isSsl();
    String getUserName();
    String getDeviceName();
    String getDomain();
    String getHost();
    boolean isAttachmentForwardingRestricted();
    boolean isRestrictContactExport();
    ConsentMode getAcceptAllCertificates();
    boolean isAllowOwnDomain();
    String getOtherAllowedDomainsForAttachments();
    String getOtherAllowedDomains();
    PostConfigChoice getPostConfigChoice();
    String getWhitelistOfAllowedDocTypes();
    boolean isRestrictEmailToExternalDomains();
    TimeRange getMailSyncDays();
    TimeRange getDefaultMailSyncDays();
    LogRetention getCalSyncDays();
    SyncInterval getSyncFrequency();
    boolean isManualSyncOnRoaming();
    String getDefaultSignature();
    CredentialType2 getCredentialType();

    /** Secure email is active: entitled and, under MDM, configured by the DLP policy. */
    default boolean isEnabled() {
        return DlpPolicy.isSecureEmailActive();
    }

    // Values of the persona policy that callers read through its settings section.

    /** Secure email is entitled for the account. */
    default boolean isSecureEmailEnabled() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
                .getAccountInfo().isSecureEmailEnabled();
    }

    /** The key the acceptable usage policy is encrypted with. */
    default String getEncryptionKey() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
                .getAccountInfo().getUsagePolicyEncKey();
    }

    /** The container is not unlocked: no valid container session. */
    default boolean isStorageRestricted() {
        return !ContainerAuthManager.isSessionValid();
    }

    /** The device is locked by the policy (see the persona policy flag's isLocked). */
    default boolean isStorageLocked() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
                .getPolicy().isLocked();
    }
}
