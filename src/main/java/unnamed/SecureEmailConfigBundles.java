/*
 * Builds the Bundles that carry account settings, credentials, certificates and policy flags to
 * the secure email client, and relays that client's completion callbacks. Most builders read the
 * same policy settings and stored preferences, put the stored UPN in place of each "%upn%"
 * placeholder, and share getEmailId, encodeCert and putPolicyValues. Policy booleans travel as
 * "Yes" or "No" strings and certificates as the bytes of Base64 text. scheduleCommand defers a
 * send by one minute on a single shared timer, and the on...Complete methods forward results to
 * the client from the module core, logging a warning when it is absent.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;

import java.util.ArrayList;
import java.util.Timer;

public class SecureEmailConfigBundles {
    /**
     * Package-visible so DelayedCommandTask logs under the same tag.
     */
    static final String TAG = SecureEmailConfigBundles.class.getSimpleName();
    /**
     * A daemon Timer: one background thread runs every scheduled command in turn, and that thread
     * does not hold up runtime shutdown.
     */
    private static final Timer COMMAND_TIMER = new Timer(true);

    /**
     * Assembles the full account setup: credentials and server with placeholders filled, accepted
     * certificate choices, support address, optional client certificate, then every policy value
     * and the S/MIME certificates.
     */
    public static Bundle buildFullConfigBundle(String password, UserCert userCertificate, UserCert smimeSigningCertificate, UserCert smimeEncryptionCertificate) {
        SettingsExtension settings = ContainerContext.getInstance().getPolicyHandler().getSettingsExtension();
        Bundle bundle = new Bundle();
        PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferences();
        String userInfo = preferenceStore.getString("policy.email.upn");
        String userName = settings.getUserName();
        // The stored UPN must be non-null whenever a template contains "%upn%", because
        // String.replace throws NullPointerException for a null replacement. Example: a user name
        // template "%upn%" with stored UPN "u1" becomes "u1".
        if (!TextUtils.isEmpty(userName) && userName.contains("%upn%")) {
            userName = userName.replace("%upn%", userInfo);
        }

        String userPassword = settings.resolvePassword(password);
        String userDomain = settings.getDomain();
        if (!TextUtils.isEmpty(userDomain) && userDomain.contains("%upn%")) {
            userDomain = userDomain.replace("%upn%", userInfo);
        }

        String userServer = settings.getHost();
        // The host is saved before substitution, so "SecureEmail.hostName" keeps the raw template,
        // including any "%upn%" text.
        preferenceStore.updateString("SecureEmail.hostName", userServer);
        if (!TextUtils.isEmpty(userServer) && userServer.contains("%upn%")) {
            userServer = userServer.replace("%upn%", userInfo);
        }

        String acceptedUntrustedCert = preferenceStore.getString("email_accepted_untrusted_cert");
        String acceptedUnverifiedHostname = preferenceStore.getString("email_accpted_unverified_hostname");
        String target = settings.getDeviceId();
        boolean usesSecureSockets = settings.isSsl();
        String supportEmail = ControlApplication.instance.getResources().getString(StringResources4.logs_email_id);
        bundle.putString("userid", userName);
        bundle.putString("emailId", getEmailId());
        bundle.putString("password", userPassword);
        bundle.putString("domain", userDomain);
        bundle.putString("server", userServer);
        bundle.putString("deviceid", target);
        bundle.putBoolean("ssl", usesSecureSockets);
        // The accepted certificate and host name are added only when stored and non-empty, so
        // otherwise these keys are absent rather than empty.
        if (!TextUtils.isEmpty(acceptedUntrustedCert)) {
            bundle.putString("acceptedServerCert", acceptedUntrustedCert);
        }

        if (!TextUtils.isEmpty(acceptedUnverifiedHostname)) {
            bundle.putString("acceptedHostname", acceptedUnverifiedHostname);
        }

        bundle.putString("SupportEmailAddress", supportEmail);
        String certId;
        String certPassword;
        String certData;
        if (userCertificate != null) {
            certId = userCertificate.getCertId();
            certPassword = userCertificate.getCertPassword();
            certData = userCertificate.getCertData();
            // The client certificate is sent only when both its password and data exist; certname
            // may still be null.
            if (certPassword != null && certData != null) {
                bundle.putString("certpassword", certPassword);
                bundle.putString("certname", certId);
                // The certificate string goes through encodeCert and is stored as the bytes of the
                // resulting Base64 text.
                bundle.putByteArray("ClientCert", encodeCert(certData).getBytes());
                Logger3.info(TAG, new String[]{"update secure email config with new cert data"});
            }
        }

        // Order matters: putPolicyValues writes smimeSigningCertId and smimeEncryptionCertId from
        // the settings, and putSmimeCerts then overwrites them with the certificate ids whenever
        // it adds those certificates.
        SecureEmailConfigBundles.putPolicyValues(bundle);
        SecureEmailConfigBundles.putSmimeCerts(bundle, smimeSigningCertificate, smimeEncryptionCertificate);
        return bundle;
    }

    /**
     * A lighter bundle for updating only S/MIME certificates: the email id plus whatever
     * putSmimeCerts adds, which may be nothing.
     */
    public static Bundle buildSmimeBundle(UserCert smimeSigningCertificate, UserCert smimeEncryptionCertificate) {
        Bundle bundle = new Bundle();
        bundle.putString("emailId", getEmailId());
        putSmimeCerts(bundle, smimeSigningCertificate, smimeEncryptionCertificate);
        return bundle;
    }

    private static void putSmimeCerts(Bundle bundle, UserCert smimeSigningCertificate, UserCert smimeEncryptionCertificate) {
        SettingsExtension settings = ContainerContext.getInstance().getPolicyHandler().getSettingsExtension();
        // Nothing is added unless S/MIME is enabled and the certificate source is CLOUD_EXTENDER;
        // each certificate is then added on its own when non-null.
        if (settings.isEnableSmime() && settings.getSmimeCertificateSource() == ProviderType.CLOUD_EXTENDER) {
            if (smimeSigningCertificate != null) {
                bundle.putString("smimeSigningCertId", smimeSigningCertificate.getCertId());
                bundle.putString("smimeSigningCertPassword", smimeSigningCertificate.getCertPassword());
                bundle.putByteArray("smimeSigningCertData", encodeCert(smimeSigningCertificate.getCertData()).getBytes());
                Logger3.info(TAG, new String[]{"update secure email config with new SMIME signing cert"});
            }

            if (smimeEncryptionCertificate != null) {
                bundle.putString("smimeEncryptionCertId", smimeEncryptionCertificate.getCertId());
                bundle.putString("smimeEncryptionCertPassword", smimeEncryptionCertificate.getCertPassword());
                bundle.putByteArray("smimeEncryptionCertData", encodeCert(smimeEncryptionCertificate.getCertData()).getBytes());
                Logger3.info(TAG, new String[]{"update secure email config with new SMIME encryption cert"});
            }
        }

    }

    private static void putTrustedSmimeCerts(Bundle bundle) {
        SettingsExtension settings = ContainerContext.getInstance().getPolicyHandler().getSettingsExtension();
        if (settings.isEnableSmime()) {
            Logger3.info(TAG, new String[]{"Populating SMIME trusted certs in bundle"});
            // The helper's result is cast to ArrayList because putStringArrayList takes that type;
            // the list is added only when S/MIME is enabled.
            ArrayList pinningCerts = (ArrayList) PinningCertUtils.getPinningCertsBase64(settings.getSmimeTrustedCertificates(), SettingType.SMIME_TRUSTED_CERTIFICATE, DocumentSource.SMIME_TRUSTED_CERT);
            bundle.putStringArrayList("smimeTrustedCertificate", pinningCerts);
        }

    }

    private static String getEmailId() {
        PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferences();
        String userInfo = preferenceStore.getString("policy.email.upn");
        SettingsExtension settings = ContainerContext.getInstance().getPolicyHandler().getSettingsExtension();
        String emailId = settings.getEmailAddress();
        // The policy email address is returned with "%upn%" replaced; a null or empty address is
        // returned as it is.
        if (!TextUtils.isEmpty(emailId) && emailId.contains("%upn%")) {
            emailId = emailId.replace("%upn%", userInfo);
        }

        return emailId;
    }

    private static void putPolicyValues(Bundle bundle) {
        SettingsExtension settings = ContainerContext.getInstance().getPolicyHandler().getSettingsExtension();
        PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferences();
        String userInfo = preferenceStore.getString("policy.email.upn");
        String userName = settings.getHost();
        if (!TextUtils.isEmpty(userName) && userName.contains("%upn%")) {
            userName = userName.replace("%upn%", userInfo);
        }

        boolean sharingRestricted = false;
        // Attachment sharing is read from the notifier only in MDM mode and is reported as "No"
        // otherwise.
        if (EnrollmentHelper.isMdmMode()) {
            sharingRestricted = ControlApplication.instance.getNotifier().isSharingRestricted();
        }

        // Stored user choices fall back to defaults when absent: export to native contacts true,
        // and the other contact export, battery saver and auto-download false.
        boolean migExportToNative = ControlApplication.instance.getAccountService().getPreferences().getBoolean("user_export_contacts_to_native", true);
        boolean migExportToGoogle = ControlApplication.instance.getAccountService().getPreferences().getBoolean("user_export_contacts_to_google", false);
        boolean migBatterySaver = ControlApplication.instance.getAccountService().getPreferences().getBoolean("user_battery_saver", false);
        boolean migAutoDownloadAttachments = ControlApplication.instance.getAccountService().getPreferences().getBoolean("user_auto_download_attachments", false);
        AccountPolicy accountPolicy = ContainerContext.getInstance().getPolicyHandler().getAccountPolicy();
        CopyPasteChecker copyPasteChecker = ContainerContext.getInstance().getPolicyHandler().getCopyPasteChecker();
        bundle.putString("email_look_back", settings.getMailSyncDays().getValueFor(CredentialSettings.DEFAULT_RETENTION));
        bundle.putString("default_email_look_back", settings.getDefaultMailSyncDays().getValueFor(CredentialSettings.DEFAULT_SYNC_INTERVAL));
        bundle.putString("calendar_look_back", settings.getCalSyncDays().getValue());
        bundle.putString("sync_interval", settings.getSyncFrequency().getLabel());
        // Each policy boolean becomes a "Yes" or "No" string; every boolean this method adds uses
        // that form.
        bundle.putString("manual_sync_on_roaming", settings.isManualSyncOnRoaming() ? "Yes" : "No");
        bundle.putString("restrict_external_domains", settings.isRestrictEmailToExternalDomains() ? "Yes" : "No");
        bundle.putString("whitelist_doc_type", settings.getWhitelistOfAllowedDocTypes());
        bundle.putString("restrict_attachment_forwarding", settings.isAttachmentForwardingRestricted() ? "Yes" : "No");
        bundle.putString("email_other_allowed_domains", settings.getOtherAllowedDomains());
        bundle.putString("attachment_other_allowed_domains", settings.getOtherAllowedDomainsForAttachments());
        bundle.putString("allow_own_domain", settings.isAllowOwnDomain() ? "Yes" : "No");
        int migrationOverride = ControlApplication.instance.getAccountService().getPreferences().getInt("RESTRICT_EXPORT_MIG_OVERRIDE");
        // Any stored override other than -1111111111 takes precedence over the policy: 1 gives
        // "Yes" and every other value "No". When the stored value equals -1111111111, the policy
        // setting is used instead.
        if (migrationOverride != -1111111111) {
            bundle.putString("restrict_contact_export", migrationOverride == 1 ? "Yes" : "No");
        } else {
            bundle.putString("restrict_contact_export", settings.isRestrictContactExport() ? "Yes" : "No");
        }

        // Inverted: the user value reads "Yes" when export to native contacts is off, so with no
        // stored choice it is "No".
        bundle.putString("restrict_contact_export_user_value", !migExportToNative ? "Yes" : "No");
        bundle.putString("restrict_attachment_sharing", sharingRestricted ? "Yes" : "No");
        bundle.putString("use_secure_browser", accountPolicy.isSecureBrowserEnabled() ? "Yes" : "No");
        bundle.putString("use_secure_viewer", accountPolicy.isSecureViewerEnabled() ? "Yes" : "No");
        bundle.putString("disable_copy_paste", copyPasteChecker.isDataProtectionRestrictCopyPaste() ? "Yes" : "No");
        bundle.putString("policy_email_signature", settings.getDefaultSignature());
        bundle.putString("restrictNativeContactsLookUp", settings.isPersonalContact() ? "Yes" : "No");
        bundle.putString("exportContactsToGooglePolicy", settings.isAllowContactsCopy() ? "Yes" : "No");
        bundle.putString("exportContactsToGoogleUserValue", migExportToGoogle ? "Yes" : "No");
        bundle.putString("batterySaver", migBatterySaver ? "Yes" : "No");
        bundle.putString("autoDownloadAttachments", migAutoDownloadAttachments ? "Yes" : "No");
        bundle.putString("allow_widgets", settings.isAllowWidgets() ? "Yes" : "No");
        bundle.putString("trusted_url_settings", settings.getTrustedUrlSettings());
        // Headers are added only when configured, after replacePlaceholders fills in their
        // placeholders.
        if (settings.getAdditionalHeaders() != null) {
            bundle.putString("configuredHTTPHeaders", replacePlaceholders(settings.getAdditionalHeaders().toString()));
        }

        bundle.putString("enableSmime", settings.isEnableSmime() ? "Yes" : "No");
        // Calling name() here requires the settings to return a non-null certificate source.
        bundle.putString("smimeCertificateSource", settings.getSmimeCertificateSource().name());
        bundle.putString("alwaysSignOutgoingMails", settings.isAlwaysSignOutgoingMails() ? "Yes" : "No");
        bundle.putString("disallowedDomainsForUnencryptedMessage", settings.getDisallowedDomainsForUnencryptedMessage());
        bundle.putString("applyTripleWrappingOfMessage", settings.isApplyTripleWrapping() ? "Yes" : "No");
        bundle.putString("allowSmimeControlsCustomizationPerMessage", settings.isAllowSmimeControlsCustomizationPerMessage() ? "Yes" : "No");
        bundle.putString("smimeSigningCertId", settings.getSmimeSigningCert());
        bundle.putString("smimeEncryptionCertId", settings.getSmimeEncCertId());
        // Trusted S/MIME certificates go in last, and only when S/MIME is enabled.
        putTrustedSmimeCerts(bundle);
    }

    private static String replacePlaceholders(String headersValue) {
        PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferences();
        // Null or empty input is logged and returned unchanged.
        if (TextUtils.isEmpty(headersValue)) {
            Logger3.info(TAG, new String[]{"Skip replacing place holder, as value is empty"});
        } else {
            // Each placeholder is replaced in turn across the whole string, e.g. "X-User:
            // %username%@%domain%" becomes the device user name and domain joined by "@". "%user%"
            // and "%username%" do not clash, since "%username%" never contains "%user%".
            if (headersValue.contains("%upn%")) {
                headersValue = headersValue.replace("%upn%", preferenceStore.getString("policy.email.upn"));
            }

            if (headersValue.contains("%user%")) {
                headersValue = headersValue.replace("%user%", DeviceUtils.getUsername());
            }

            if (headersValue.contains("%username%")) {
                headersValue = headersValue.replace("%username%", DeviceUtils.getUsername());
            }

            if (headersValue.contains("%domain%")) {
                headersValue = headersValue.replace("%domain%", DeviceUtils.getDomain());
            }

            if (headersValue.contains("%email%")) {
                headersValue = headersValue.replace("%email%", preferenceStore.getString("EmailAddress"));
            }

            if (headersValue.contains("%deviceid%")) {
                headersValue = headersValue.replace("%deviceid%", preferenceStore.getString("CSN"));
            }
        }

        return headersValue;
    }

    public static Bundle buildEmailIdBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("emailId", getEmailId());
        return bundle;
    }

    public static Bundle buildEmailBundle(String emailId) {
        Bundle bundle;
        // A given id is used as is; null falls back to the policy email address from getEmailId.
        if (emailId != null) {
            bundle = new Bundle();
            bundle.putString("emailId", emailId);
        } else {
            bundle = buildEmailIdBundle();
        }

        return bundle;
    }

    public static Bundle buildPasswordBundle(UserCert userCertificate) {
        SettingsExtension settings = ContainerContext.getInstance().getPolicyHandler().getSettingsExtension();
        Bundle bundle = new Bundle();
        PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferences();
        String userInfo = preferenceStore.getString("policy.email.upn");
        String userName = settings.getUserName();
        if (!TextUtils.isEmpty(userName) && userName.contains("%upn%")) {
            userName = userName.replace("%upn%", userInfo);
        }

        bundle.putString("emailId", getEmailId());
        String password = "";
        // For certificate credentials the password is sent as an empty string instead of the
        // stored "Password" value.
        if (!CredentialType2.CERTIFICATE.equals(settings.getCredentialType())) {
            password = preferenceStore.getString("Password");
            Logger3.info(TAG, new String[]{"update secure email config with new password"});
        }

        bundle.putString("password", password);
        String certId;
        String certPassword;
        String certData;
        if (userCertificate != null) {
            certId = userCertificate.getCertId();
            certPassword = userCertificate.getCertPassword();
            certData = userCertificate.getCertData();
            if (certPassword != null && certData != null) {
                bundle.putString("certpassword", certPassword);
                bundle.putString("certname", certId);
                bundle.putByteArray("ClientCert", encodeCert(certData).getBytes());
                Logger3.info(TAG, new String[]{"update secure email config with new cert data"});
            }
        }

        return bundle;
    }

    /**
     * Carries the email id, support address and all policy values, without credentials or
     * certificates.
     */
    public static Bundle buildSupportBundle() {
        Bundle bundle = new Bundle();
        SettingsExtension settings = ContainerContext.getInstance().getPolicyHandler().getSettingsExtension();
        PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferences();
        String userInfo = preferenceStore.getString("policy.email.upn");
        String userName = settings.getUserName();
        if (!TextUtils.isEmpty(userName) && userName.contains("%upn%")) {
            userName = userName.replace("%upn%", userInfo);
        }

        bundle.putString("emailId", getEmailId());
        String supportEmail = ControlApplication.instance.getResources().getString(StringResources4.logs_email_id);
        bundle.putString("SupportEmailAddress", supportEmail);
        putPolicyValues(bundle);
        return bundle;
    }

    public static Bundle buildUserBundle(SecureEmailConfig secureEmailConfig) {
        Bundle bundle = new Bundle();
        // Unlike the other builders, the user name, domain and host here come from the profile
        // provider's restriction settings, and the host is sent without placeholder substitution.
        DeviceState deviceState = ControlApplication.instance.getProfileProvider();
        PreferenceStore2 preferenceStore = ControlApplication.instance.getAccountService().getPreferences();
        String userInfo = preferenceStore.getString("policy.email.upn");
        String userName = deviceState.getRestrictionSettings().getUserName();
        if (!TextUtils.isEmpty(userName) && userName.contains("%upn%")) {
            userName = userName.replace("%upn%", userInfo);
        }

        String userDomain = deviceState.getRestrictionSettings().getDomainTemplate();
        if (!TextUtils.isEmpty(userDomain) && userDomain.contains("%upn%")) {
            userDomain = userDomain.replace("%upn%", userInfo);
        }

        bundle.putString("userid", userName);
        bundle.putString("emailId", getEmailId());
        bundle.putString("domain", userDomain);
        bundle.putString("server", deviceState.getRestrictionSettings().getHost());
        return bundle;
    }

    private static String encodeCert(String cert) {
        // Null or empty input gives "" without reaching the codec; otherwise the string's
        // default-charset bytes go to encodeBytes.
        return TextUtils.isEmpty(cert) ? "" : encodeBytes(cert.getBytes());
    }

    private static String encodeBytes(byte[] bytes) {
        String encodedCert = "";
        // Only non-empty bytes are encoded: they pass through Base64Codec.prepareBytes and then
        // Base64 with DEFAULT flags, which wraps long output across lines and ends it with a
        // newline.
        if (bytes != null && bytes.length != 0) {
            byte[] bytesToEncode = Base64Codec.prepareBytes(bytes);
            encodedCert = new String(Base64.encode(bytesToEncode, Base64.DEFAULT));
        }

        return encodedCert;
    }

    public static void scheduleCommand(String command, Bundle bundle, boolean isFullConfig) {
        Timer timer = COMMAND_TIMER;
        DelayedCommandTask dct = new DelayedCommandTask(command, bundle, isFullConfig);
        // Each call creates a one-shot task that fires once after 60,000 ms, and isFullConfig is
        // forwarded unchanged as the task's flag for sendGenericCommand. All tasks share the one
        // timer thread, so a slow send delays the ones after it.
        timer.schedule(dct, 60000L);
    }

    public static void onConfigComplete(String correlationId, boolean status, Intent results) {
        Logger3.info(TAG, new String[]{"PIM: SecureEmailConfigComplete with correlationId - " + correlationId + " Status =- " + status});
        ClientRegistry mc = ControlApplication.getInstance().getModuleCore();
        // Results are forwarded to the client when it exists and only logged when it is missing;
        // nothing is retried.
        ExportRestrictionManager emailClient = mc.getSecureEmail();
        if (emailClient != null) {
            emailClient.broadcastConfigIntent(correlationId, status, results);
        } else {
            Logger3.warn(TAG, "Secure email client not available on configuration complete for " + correlationId + " with status " + status);
        }

    }

    /**
     * Unlike onConfigComplete, this passes the finished action to the client along with the
     * correlation id, status and results.
     */
    public static void onCommandComplete(ControlAction action, String correlationId, boolean status, Intent results) {
        ClientRegistry mc = ControlApplication.getInstance().getModuleCore();
        ExportRestrictionManager emailClient = mc.getSecureEmail();
        if (emailClient != null) {
            emailClient.onConfigurationComplete(action, correlationId, status, results);
        } else {
            Logger3.warn(TAG, "Secure email client not available on command complete for " + correlationId + " for command " + action + " with status " + status);
        }

    }

    public static void onDeleteComplete(String correlationId) {
        Logger3.info(TAG, new String[]{"on secure email delete completed:", correlationId});
        ClientRegistry mc = ControlApplication.getInstance().getModuleCore();
        ExportRestrictionManager emailClient = mc.getSecureEmail();
        if (emailClient != null) {
            // A delete completion is always reported as successful, with no result intent.
            emailClient.onConfigurationComplete(ControlAction.DELETE_SECURE_EMAIL, correlationId, true, (Intent) null);
        } else {
            Logger3.warn(TAG, "Secure email client not available for delete completion");
        }

    }

    public static final void logDeleteNote() {
        Logger3.error(TAG, new String[]{"NOTE: if you have come here, that means that email configuration wasnt available for a delete operation, but by now the status of email configuration in agent should be deleted either by agent sending delete command and successfully setting state or by pim initiating a self wipe and push delete status"});
    }
}
