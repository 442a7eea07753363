package unnamed;

/**
 * Being CredentialSettings, implementations also carry every CredentialSettings default and getter.
 */
public interface SettingsExtension extends CredentialSettings {
    int getTimeout();
    Object getOptionalValue(boolean keyMixedCase);
    String getNamedValue(String key);
    boolean isDeleteOnWipe();
    String getWipeMessage();
    boolean isWipeConfirmed();
    String getWipeTarget();
    String getEmailAddress();

    /** Whether mail attachments may not be shared or forwarded out of the secure mail. */
    boolean isMailAttachmentRestricted();

    /** Secure email is configured for the address: its status (getTimeout) is 1. */
    default boolean isSecureEmailConfigured() {
        return isDeleteOnWipe();
    }

    /** The secure email configuration status (1 configured, 3 in progress; see getTimeout). */
    default int getStatus() {
        return getTimeout();
    }

    /** The account the settings belong to, shown as the header of the email screens. */
    default String getHeader() {
        return getEmailAddress();
    }

    /** How untrusted server certificates are handled. */
    default ConsentMode getCertificateMode() {
        return getRetentionPolicy();
    }

    default String getEmailHost() {
        return getHostName();
    }

    default CredentialType2 getAuthType() {
        return getCredentialType();
    }

    default String getCertificateId() {
        return getCertificateAlias();
    }
}
