/*
 * Implements the settings interface that the email configuration code reads, such as CertManager's
 * certificate getters reading the credential type and aliases. Each getter first checks whether
 * Knox is enabled and then reads either the primary device state's DLP secure email config or the
 * ExchangePolicy superclass. On the Knox path, a value that stays unresolved after the DlpPolicy
 * resolve helpers leads to ExchangeConfig.saveEmailCredentials and then a preference read.
 * getStatus turns the configured address into a status code. isSecureEmailConfigured and
 * getUIPolicyParam branch on the codes 1, 2, 3 and -1.
 */
package unnamed;

import android.content.res.Resources;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;

import java.util.List;

/**
 * Answers SettingsExtension queries from two sources. Off Knox, values come from the DLP policy's secure
 * email config. On Knox, values come from the ExchangePolicy superclass, with placeholders
 * resolved and enrollment values from preferences used as fallback. Each fallback calls
 * markEnrollmentCredsUsed.
 */
public class EmailSettingsProvider extends ExchangePolicy implements SettingsExtension {
    public static final String TAG = EmailSettingsProvider.class.getSimpleName();

    @Override
    public void log(final int level, final String tag, final String message) {
        Logger3.logWithLevel(level, tag, message);
    }

    @Override
    public int getStatus() {
        int status;
        // Off Knox it is the secure email config status. On Knox it is what the config store finds
        // for this address under "Enterprise DLP policy".
        if (!ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled()) {
            status = ContainerContext.getInstance().getSecureEmailState().getConfigStatus();
        } else {
            final EmailConfigStore store = ControlApplication.getInstance().getStorage().getEmailConfigStore();
            String policyId = getEmailAddress();
            if (!TextUtils.isEmpty(policyId) && policyId.contains("%upn%")) {
                //policyId can have %upn% replaced by the user upn
                policyId = policyId.replace("%upn%", ControlApplication.getInstance().getStorage().getPreferences().getString("policy.email.upn"));
            }
            // The findIndex result is returned unchanged as the status code, so it must use the
            // same codes that the entries in the email config store carry.
            status = store.findIndex("Enterprise DLP policy", policyId);
        }
        return status;
    }

    @Override
    public boolean isSsl() {
        // The default of true is always overwritten: on Knox by the superclass, off Knox by the
        // policy's useSsl flag.
        boolean de = ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled();
        boolean value = true;
        if (de) {
            value = super.isSsl();
        } else {
            DevicePolicies policy = ControlApplication.instance.getDeviceRegistry().getPrimaryState();
            SecureEmailConfig secureData = policy.getDlpPolicy().secureEmailConfig;
            value = secureData.useSsl;
        }
        return value;
    }

    @Override
    public boolean isSecureEmailConfigured() {
        // Only code 1 counts as configured. An entry still in progress (code 3) makes this false.
        return (getStatus() == 1);
    }

    @Override
    public String getConfiguredEmailAddress() {
        final ControlApplication controlApp = ControlApplication.getInstance();
        EmailConfigStore emailConfigStore = controlApp.getStorage().getEmailConfigStore();
        List<SettingsStatus> items = emailConfigStore.getByName("Enterprise DLP policy");
        // A missing or empty list gives null, the same as a list with no live entry.
        if ((items != null) && (items.size() != 0)) {
            if (items.size() > 1) {
                // Duplicates are only logged; the scan below still picks one address.
                Logger3.error(TAG, "WARNING: Inconsistency detected! Multiple email " +
                        "addresses appear to be configured! List is:" + items);
            }
            // Use the first entry that is configured or in progress
            for (SettingsStatus item : items) {
                // The first entry with code 1 or 3 wins. For example, entries [a@x with code 2,
                // b@x with code 3] return b@x. CertManager.configureSecureEmail stores its entry
                // with code 3 before calling configure, so the address is found while
                // configuration is still running.
                if (item.getStatusCode() == 1 || item.getStatusCode() == 3) {
                    return item.getSettingId();
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public String getUserName() {
        String userName;
        // Off Knox there is no preference fallback. A missing DLP policy or secure email config
        // yields null.
        if (!ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled()) {
            DevicePolicies policy = ControlApplication.instance.getDeviceRegistry().getPrimaryState();
            DlpPolicy dlpPolicy = policy.getDlpPolicy();
            SecureEmailConfig secureData;
            if (dlpPolicy != null) {
                secureData = dlpPolicy.secureEmailConfig;
            } else {
                secureData = null;
            }
            if (secureData != null) {
                userName = secureData.userName;
            } else {
                userName = null;
            }
            return userName;
        }

        userName = super.getUserName();
        // Resolution runs before the check, so only a null result or an unchanged placeholder
        // token falls back to the "Username" preference.
        userName = DlpPolicy.resolveUserName(userName);
        if ((userName == null) || (userName.equalsIgnoreCase("%username%")) ||
                (userName.equalsIgnoreCase("%username%")) || (userName.equalsIgnoreCase("%user%"))) {
            // saveEmailCredentials is called before the preference read on every fallback path in
            // this class.
            ExchangeConfig.saveEmailCredentials();
            final ControlApplication controlApp = ControlApplication.getInstance();
            userName = controlApp.getStorage().getPreferences().getString("Username");
        }
        return userName;
    }

    @Override
    public String getEmailAddress() {
        String emailAddress;
        if (!ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled()) {
            emailAddress = null;

            DevicePolicies policySet = ControlApplication.instance.getDeviceRegistry().getPrimaryState();
            if (policySet != null) {
                DlpPolicy dlpPolicy = policySet.getDlpPolicy();

                if (dlpPolicy != null &&
                        dlpPolicy.secureEmailConfig != null) {
                    emailAddress = dlpPolicy.secureEmailConfig.emailAddress;
                }
            }

            // Fallback to preferences setting when policy is not present
            if (TextUtils.isEmpty(emailAddress)) {
                ExchangeConfig.saveEmailCredentials();
                final ControlApplication controlApp = ControlApplication.getInstance();
                emailAddress = controlApp.getStorage().getPreferences().getString("EmailAddress");
            }
        } else {
            emailAddress = super.getEmailAddress();
            emailAddress = DlpPolicy.resolveEmailAddress(emailAddress);
            // Unlike the path off Knox, an empty string is not caught here and is returned as is.
            // Only null or the literal %email% falls back.
            if ((emailAddress == null) || (emailAddress.equalsIgnoreCase("%email%"))) {
                ExchangeConfig.saveEmailCredentials();
                final ControlApplication controlApp = ControlApplication.getInstance();
                emailAddress = controlApp.getStorage().getPreferences().getString("EmailAddress");
            }
        }
        return emailAddress;
    }

    @Override
    public String getDomain() {
        // Both early returns on Knox give this empty string, not null.
        String tenantId = "";
        if (!ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled()) {
            DevicePolicies policy = ControlApplication.instance.getDeviceRegistry().getPrimaryState();
            SecureEmailConfig secureData = policy.getDlpPolicy().secureEmailConfig;
            tenantId = secureData.domainName;
        } else {
            // The raw superclass user name is checked, not the resolved one. Any %domain% token in
            // it (in any case) yields an empty domain.
            if (!TextUtils.isEmpty(super.getUserName()) && (super.getUserName().toLowerCase().contains("%domain%"))) {
                return tenantId;
            }
            String userId = getUserName();
            if (!TextUtils.isEmpty(userId) && userId.contains("\\")) {
                return tenantId;
            }

            tenantId = super.getDomain();
            tenantId = DlpPolicy.resolveDomainName(tenantId, userId);
            // A policy that sets a user name but no domain forces "" even if resolveDomainName
            // produced a value. The fallbacks below run only in the other case.
            if (!TextUtils.isEmpty(super.getUserName()) && TextUtils.isEmpty(super.getDomain())) {
                tenantId = "";
            } else {
                if ((TextUtils.isEmpty(tenantId) || (tenantId.equalsIgnoreCase("%domain%")))) {
                    ExchangeConfig.saveEmailCredentials();
                    final ControlApplication controlApp = ControlApplication.getInstance();
                    tenantId = controlApp.getStorage().getPreferences().getString("email_domain");
                }
                // As a last resort the domain is derived from the user name, unless that name
                // contains '/'. This calls getUserName again, which can hit its own preference
                // fallback.
                if (TextUtils.isEmpty(tenantId) && !TextUtils.isEmpty(userId) && (!userId.contains("/"))) {
                    tenantId = DlpPolicy.resolveDomainName("%domain%", getUserName());
                }
            }
        }
        return tenantId;
    }

    @Override
    public String resolvePassword(String password) {
        // Off Knox, a non-empty policy password replaces the password passed in. Otherwise the
        // password is returned unchanged, and an empty one marks enrollment credentials as used.
        if (!ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled()) {
            // On the path off Knox, only a non-empty policy password replaces the argument.
            // Otherwise the empty-password check below still applies.
            DevicePolicies policy = ControlApplication.instance.getDeviceRegistry().getPrimaryState();
            SecureEmailConfig secureData = policy.getDlpPolicy().secureEmailConfig;
            String policyPassword = secureData.password;
            if (!TextUtils.isEmpty(policyPassword)) {
                password = policyPassword;
                return password;
            }
        }
        if (TextUtils.isEmpty(password)) {
            ExchangeConfig.saveEmailCredentials();
        }
        return password;
    }

    @Override
    public boolean isWipeConfirmed() {
        // Always false off Knox. On Knox it needs credential type CERTIFICATE or
        // PASSWORD_AND_CERTIFICATE.
        return ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled() && (getCredentialType()
                .equals(CredentialType2.CERTIFICATE) ||
                getCredentialType().equals(CredentialType2.PASSWORD_AND_CERTIFICATE));
    }

    @Override
    public String getDeviceId() {
        if (!ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled()) {
            DevicePolicies policy = ControlApplication.instance.getDeviceRegistry().getPrimaryState();
            SecureEmailConfig secureData = policy.getDlpPolicy().secureEmailConfig;
            return secureData.deviceId;
        }
        // On Knox the id is the prefix plus the "CSN" preference. For example, a CSN of A1B2 gives
        // mdmxxA1B2.
        return "mdmxx"
                + ControlApplication.getInstance().getStorage().getPreferences().getString("CSN");
    }

    @Override
    public String getHost() {
        String hostName;
        if (!ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled()) {
            DevicePolicies policy = ControlApplication.instance.getDeviceRegistry().getPrimaryState();
            DlpPolicy dlpPolicy = policy.getDlpPolicy();
            SecureEmailConfig secureData;
            if (dlpPolicy != null) {
                secureData = dlpPolicy.secureEmailConfig;
            } else {
                secureData = null;
            }
            if (secureData != null) {
                hostName = secureData.hostName;
            } else {
                hostName = null;
            }
            return hostName;
        }
        hostName = super.getHost();
        // On Knox a missing host becomes "", while off Knox null can be returned.
        if (TextUtils.isEmpty(hostName)) {
            hostName = "";
        }
        return hostName;
    }

    /**
     * On Knox the Exchange policy's attachment forwarding restriction; off Knox the DLP policy's
     * restrictMailAttachmentSharing.
     */
    @Override
    public boolean isMailAttachmentRestricted() {
        if (ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled()) {
            return super.isAttachmentForwardingRestricted();
        }
        DevicePolicies policy = ControlApplication.instance.getDeviceRegistry().getPrimaryState();
        DlpPolicy dlpPolicy = policy != null ? policy.getDlpPolicy() : null;
        return dlpPolicy != null && dlpPolicy.restrictMailAttachmentSharing;
    }

    @Override
    public boolean isAttachmentForwardingRestricted() {
        boolean de = ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled();
        boolean value = false;
        // Always false off Knox, whereas isMailAttachmentRestricted reads the DLP flag there.
        if (!de) {
            return false;
        }
        value = super.isAttachmentForwardingRestricted();
        return value;
    }

    @Override
    public boolean isRestrictContactExport() {
        boolean de = ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled();
        boolean value = false;
        if (!de) {
            // Off Knox, contact export restriction follows whether the notifier is active.
            value = ControlApplication.instance.getNotifier().isActive();
        } else {
            value = super.isRestrictContactExport();
        }
        return value;
    }

    @Override
    public Object getUIPolicyParam(boolean userInitiated) {
        UIPolicyParam uiPolicyParam = null;

        // When secure email is inactive, or no case below matches, null is returned.
        if (DlpPolicy.isSecureEmailActive()) {
            // Mail is enabled. Post the state of secure mail config to actions param list.
            final ControlApplication controlApp = ControlApplication.getInstance();
            final Resources res = controlApp.getResources();
            int settingId = getStatus();
            // The enforce entry needs code -1 or 2 and an available certificate. For example, code
            // 2 with a certificate gives the entry plus a failure summary. Code -1 without a
            // certificate falls to the branch below, which handles only 1 and 3, so it gives null.
            if (((settingId == -1) || (settingId == 2)) && (isCertificateAvailable())) {
                // Secure mail is not configured or failed. Add the policy to let the user enforce it
                uiPolicyParam = new UIPolicyParam();
                uiPolicyParam.buttonType = ViolationType.EMAIL;
                uiPolicyParam.displayText = String.format(res.getString(StringRes.configure_secure_mail),
                        res.getString(StringRes.app_name));
                if (settingId == 2) {
                    uiPolicyParam.displaySummary = String.format(res.getString(StringRes.secure_mail_config_failed),
                            res.getString(StringRes.app_name));
                }

                uiPolicyParam.launchType = ComponentType.SERVICE;
                uiPolicyParam.name = "Enterprise DLP policy";
                uiPolicyParam.intentKey = ComplianceAction.ENFORCE_SETTINGS;
                // Both extras are stored as strings ("11" and "true") in the intent extra map.
                uiPolicyParam.intentExtra.put("SettingId", Integer.toString(11));
                uiPolicyParam.intentExtra.put("ForceApply", Boolean.toString(true));
            } else if (userInitiated) {
                if (settingId == 1) {
                    uiPolicyParam = new UIPolicyParam();
                    uiPolicyParam.buttonType = ViolationType.EMAIL;
                    uiPolicyParam.displayText = String.format(res.getString(StringRes.configured_secure_mail),
                            res.getString(StringRes.app_name));
                    // getEmailAddress may already have fallen back to preferences. Any remaining
                    // %upn% is replaced with the stored UPN for display only.
                    uiPolicyParam.displaySummary = getEmailAddress();
                    if ((!TextUtils.isEmpty(uiPolicyParam.displaySummary)) && (uiPolicyParam.displaySummary.contains("%upn%"))) {
                        uiPolicyParam.displaySummary = uiPolicyParam.displaySummary.replace("%upn%",
                                controlApp.getStorage().getPreferences().getString("policy.email.upn"));
                    }
                    uiPolicyParam.name = "Enterprise DLP policy";
                } else if (settingId == 3) {
                    uiPolicyParam = new UIPolicyParam();
                    uiPolicyParam.buttonType = ViolationType.EMAIL;
                    uiPolicyParam.displayText = String.format(res.getString(StringRes.configure_secure_mail),
                            res.getString(StringRes.app_name));
                    uiPolicyParam.displaySummary = String.format(res.getString(StringRes.secure_mail_config_in_progress),
                            res.getString(StringRes.app_name));
                    uiPolicyParam.name = "Enterprise DLP policy";
                    uiPolicyParam.inProgress = true;
                }
            }
        }
        return uiPolicyParam;
    }

    private boolean isCertificateAvailable() {
        // Only certificate credential types require the id certificate to be in the certificate
        // store. Every other type counts as available.
        if ((getCredentialType().equals(CredentialType2.CERTIFICATE)) ||
                (getCredentialType().equals(CredentialType2.PASSWORD_AND_CERTIFICATE))) {
            return ControlApplication.getInstance().getStorage().getCertificateStore().hasCertificate(getIdCertMail());
        }
        return true;
    }

    @Override
    public ConsentMode getAcceptAllCertificates() {
        if (!ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled()) {
            DevicePolicies policy = ControlApplication.instance.getDeviceRegistry().getPrimaryState();
            SecureEmailConfig secureData = policy.getDlpPolicy().secureEmailConfig;

            // Off Knox, ACCEPT_ALL is used only when the secure email config is null. Otherwise
            // the policy's certificatePolicy is returned as is.
            ConsentMode mode = ConsentMode.ACCEPT_ALL;
            if (secureData != null) {
                mode = secureData.certificatePolicy;
            }
            return mode;
        }
        return super.getAcceptAllCertificates();
    }
}
