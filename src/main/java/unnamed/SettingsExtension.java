package unnamed;

import java.util.List;

/**
 * Being CredentialSettings, implementations also carry every CredentialSettings default and getter.
 */
public interface SettingsExtension extends CredentialSettings {
    /** The secure email configuration status (1 configured, 3 in progress). */
    int getStatus();
    Object getUIPolicyParam(boolean userInitiated);
    String resolvePassword(String password);
    /** Secure email is configured for the address: its status (getStatus) is 1. */
    boolean isSecureEmailConfigured();
    String getConfiguredEmailAddress();
    boolean isWipeConfirmed();
    String getDeviceId();
    String getEmailAddress();

    /** Whether mail attachments may not be shared or forwarded out of the secure mail. */
    boolean isMailAttachmentRestricted();

    /** The account the settings belong to, shown as the header of the email screens. */
    default String getHeader() {
        return getEmailAddress();
    }

    /** How untrusted server certificates are handled. */
    default ConsentMode getCertificateMode() {
        return getAcceptAllCertificates();
    }

    default String getEmailHost() {
        return getIdCertMail();
    }

    default CredentialType2 getAuthType() {
        return getCredentialType();
    }

    default String getCertificateId() {
        return getTrustedUrlSettings();
    }

    /** The name under which the secure email section is listed (its UIPolicyParam's policyName). */
    String POLICY_NAME = "Enterprise DLP policy";

    /** The secure email policy is in force (see isEnabled). */
    default boolean isEnforced() {
        return isEnabled();
    }

    /** Secure email is configured (status 1; see isSecureEmailConfigured). */
    default boolean isConfigured() {
        return isSecureEmailConfigured();
    }

    default boolean isEmailManaged() {
        return isSecureEmailConfigured();
    }

    /** The email account signs in with an identity certificate. */
    default boolean isIdCertConfigured() {
        return getCredentialType() == CredentialType2.CERTIFICATE
                || getCredentialType() == CredentialType2.PASSWORD_AND_CERTIFICATE;
    }

    /** The S/MIME trusted certificates, which are downloaded (see getSmimeTrustedCertificates). */
    default List<PinnedCertificate> getDownloadPath() {
        return getSmimeTrustedCertificates();
    }

    /** The secure email row of the policy screens (see getUIPolicyParam). */
    default Object getParam(boolean userInitiated) {
        return getUIPolicyParam(userInitiated);
    }

    // The exchange settings under the names the email screens and certificate code use.

    /** The exchange server (see getHost). */
    default String getServerAddress() {
        return getHost();
    }

    default String getUpn() {
        return getUserName();
    }

    default String getExchangeUsername() {
        return getUserName();
    }

    /** The email address template, which may hold %upn%. */
    default String getUpnTemplate() {
        return getEmailAddress();
    }

    /** The user's domain (see getDomain). */
    default String getDomainTemplate() {
        return getDomain();
    }

    /** How untrusted server certificates are handled (acceptAllCertificates). */
    default ConsentMode getConsentMode() {
        return getAcceptAllCertificates();
    }

    default ConsentMode getUntrustedCertPolicy() {
        return getAcceptAllCertificates();
    }

    /** Contact export is restricted, so the advanced settings stay hidden (see isRestrictContactExport). */
    default boolean isAdvancedSettingsHidden() {
        return isRestrictContactExport();
    }

    /** Contacts may be copied out of the secure mail (see isAllowContactsCopy). */
    default boolean isGoogleExportAllowed() {
        return isAllowContactsCopy();
    }

    default boolean isGoogleContactsAllowed() {
        return isAllowContactsCopy();
    }

    /** The secure email configuration status (see getStatus). */
    default int getEmailSetupState() {
        return getStatus();
    }

    default int getExchangeStatus() {
        return getStatus();
    }

    /** The email server certificate is pinned (validateEmailServerCertificate; see isValidateEmailServerCertificate). */
    default boolean isCertPinningEnabled() {
        return isValidateEmailServerCertificate();
    }

    /** The pinned email server certificates (see getEmailPinnedCertificates). */
    default List<PinnedCertificate> getPinnedCertificates() {
        return getEmailPinnedCertificates();
    }

    /** The email identity certificate (idCertMail; see getIdCertMail). */
    default String getEmailIdCert() {
        return getIdCertMail();
    }

    default String getClientCertAlias() {
        return getIdCertMail();
    }

    /** S/MIME is enabled (enableSmime; see isEnableSmime). */
    default boolean isSmimeEnabled() {
        return isEnableSmime();
    }

    default String getSmimeSigningCertAlias() {
        return getSmimeSigningCert();
    }

    /** The S/MIME encryption certificate (see getSmimeEncCertId). */
    default String getSmimeEncryptionCert() {
        return getSmimeEncCertId();
    }

    default String getSmimeEncryptionCertAlias() {
        return getSmimeEncCertId();
    }

    /** The pinned email server certificates, which are downloaded (see getEmailPinnedCertificates). */
    default List<PinnedCertificate> getSettings() {
        return getEmailPinnedCertificates();
    }

    /** The container's sign-in mode: 1 while secure email is configured (see getStatus). */
    default int getLockMode() {
        return getStatus();
    }

    /** The user's domain, which may hold %upn% (see getDomain). */
    default String getDomainUsername() {
        return getDomain();
    }

    /** The email section carries no VPN account, so there is no VPN user name (null). */
    default String getVpnUsername() {
        return null;
    }

    /** The Docs app may run: the account's docs entitlement. */
    default boolean isDocsEnabled() {
        return com.zalrenex.maas360.android.control.ControlApplication.getInstance().getProfileProvider()
                .getAccountInfo().isDocsEnabled();
    }
}
