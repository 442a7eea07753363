/*
 * Defers four policy operations until the primary crypto policy is enabled, remembering each
 * pending one as a bit in the integer preference "secure.db.policy.queue.bits". Each public entry
 * method checks CryptoUtils.isPrimaryPolicyEnabled(). When it is true, the method runs its work
 * and passes its flag to settings.addToInt. When it is false, it ORs its flag into the stored
 * value. processPolicyQueue reads that value and calls the matching entry methods for each set
 * bit, and registerPolicyListener enqueues that replay on BroadcastQueue. A single lazily created
 * instance holds the one preference store that all of these methods share.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.services.intenthandlers.PolicyIntentHandler;

/**
 * Class for triggering methods to refresh secure db values. This class listens to the secure db ready trigger and is responsible for queuing and applying policy methods which are pending
 */
public class PolicyQueueManager extends PendingRetryScheduler {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static PolicyQueueManager instance;
    //Bit flags for the queued methods
    private static int FLAG_COMMON_POLICY;
    /**
     * Each flag is a distinct power of two assigned in the static block, so each one occupies its
     * own bit of the stored queue value.
     */
    private static int FLAG_UPDATE_USER_CERT;
    private static int FLAG_UPDATE_SMIME_CERT;
    private static int FLAG_EVALUATE_DPC_ACTIVESYNC;
    private static final String TAG = PolicyQueueManager.class.getSimpleName();


    /**
     * The preference store taken from the account service at construction; every entry method
     * reads and writes the queue bits key through it.
     */
    private PreferenceStore2 settings;
    
    static {
        // Example: queuing common policy and the S/MIME update gives 0x1 | 0x4 = 5, and
        // processPolicyQueue then runs exactly those two operations.
        FLAG_COMMON_POLICY = 0x1;
        FLAG_UPDATE_USER_CERT = 0x2;
        FLAG_UPDATE_SMIME_CERT = 0x4;
        FLAG_EVALUATE_DPC_ACTIVESYNC = 0x8;
    }

    private PolicyQueueManager() {
        settings = application.getAccountService().getPreferences();
    }

    public static PolicyQueueManager getInstance() {
        if(instance == null) {
            instance = new PolicyQueueManager();
        }
        return instance;
    }

    public void registerPolicyListener() {
        // The queued action ignores its context and calls processPolicyQueue when BroadcastQueue
        // executes it.
        BroadcastQueue.getInstance().enqueue(new Intent(), new QueuedAction() {
            @Override
            public void execute(Context context) {
                processPolicyQueue();
            }
        });
    }

    public void processPolicyQueue() {
        // A stored value of zero or below is treated as an empty queue. Example: 0xA = 10 has bits
        // 0x2 and 0x8 set, so only the user cert update and the DPC ActiveSync evaluation run, in
        // that order.
        int bit = settings.getIntValue("secure.db.policy.queue.bits");
        if(bit <= 0) {
            Logger3.info(TAG, "No methods queued for processing in Database");
        } else {
            // Replays go through the public entry methods, so if the crypto policy is still off,
            // the flag is ORed back in instead of the work running.
            if (BitUtils.hasFlag(bit, FLAG_COMMON_POLICY)) {
                applyCommonPolicy();
            }
            if (BitUtils.hasFlag(bit, FLAG_UPDATE_USER_CERT)) {
                updateNativeEmailUserCert();
            }
            if (BitUtils.hasFlag(bit, FLAG_UPDATE_SMIME_CERT)) {
                updateNativeEmailSmimeCert();
            }
            if (BitUtils.hasFlag(bit, FLAG_EVALUATE_DPC_ACTIVESYNC)) {
                evaluateDpcActiveSync();
            }
        }

    }

    public void applyCommonPolicy() {
        if (CryptoUtils.isPrimaryPolicyEnabled()) {
            applyCommonPolicyItem();
            settings.addToInt("secure.db.policy.queue.bits", FLAG_COMMON_POLICY);
        } else {
            // Math.max clamps a negative stored value to 0 before the OR. Without it a negative
            // value would keep its high bits set. ORing an already set flag leaves the value
            // unchanged, so queuing the same operation twice is harmless. Example: stored 2 with
            // flag 0x1 becomes 3.
            settings.updateInt("secure.db.policy.queue.bits",
                    Math.max(settings.getIntValue("secure.db.policy.queue.bits"), 0) | FLAG_COMMON_POLICY);
            Logger3.info(TAG, "SecureDB not ready, queueing apply Common Policy Items");
        }
    }

    /**
     * Picks at most one of the first three secure email branches, or else only logs. It then
     * always starts the UPN fetch and, unless a selective wipe was applied, refreshes the secure
     * email configuration and the persona certificate.
     */
    private void applyCommonPolicyItem() {
        Logger3.info(TAG, "Applying common policy item");
        final AppSettings profileProvider = application.getProfileProvider();

        // Read once here and used both in the third branch and in the final block.
        final boolean enterpriseIdEnabled = profileProvider.getCommonSettings()
                .isEnabled();

        final SettingsExtension secureEmailSettings = profileProvider.getSecureEmailSettings();

        // Branch order matters. The configured check with an inactive policy state wins over a
        // configured address, and the later branches run only when neither applies.
        if (secureEmailSettings.isSecureEmailConfigured()
                && !profileProvider.getPolicyState().isActive()) {
            // Record the enterprise DLP policy status
            application
                    .getAccountService()
                    .getStatusTracker()
                    .record(new SettingsStatus("Enterprise DLP policy",
                            secureEmailSettings.getEmailAddress(),
                            4));
            // When the secure email module is present the default account is deleted now.
            // Otherwise a DELETE_SECURE_EMAIL command is scheduled with the bundle from
            // buildEmailIdBundle.
            final ExportRestrictionManager exportRestrictionManager = application.getModuleCore()
                    .getSecureEmail();
            if (null != exportRestrictionManager) {
                Logger3.info(TAG, "Sending email policy");
                exportRestrictionManager.deleteDefaultEmailAccount(true);
            } else {
                Logger3.warn(TAG, "Delaying email policy");
                final Bundle deleteEmailBundle = SecureEmailConfigBundles.buildEmailIdBundle();
                SecureEmailConfigBundles.scheduleCommand(ControlAction.DELETE_SECURE_EMAIL.toString(),
                        deleteEmailBundle, true);
            }
        } else if (secureEmailSettings.getConfiguredEmailAddress() != null) {

            // call security agent to delete secure email mailbox if emailId sent by
            // mdm server is non-empty and not same as configured emailId.
            final String emailId = secureEmailSettings.getConfiguredEmailAddress();
            // The address comparison ignores case. A configured address equal to the policy address
            // sends nothing.
            if (emailId != null && !emailId.equalsIgnoreCase(secureEmailSettings.getEmailAddress())) {
                final ExportRestrictionManager exportRestrictionManager = ControlApplication
                        .getInstance()
                        .getModuleCore()
                        .getSecureEmail();

                if (null != exportRestrictionManager) {
                    Logger3.info(TAG, "Sending delete email command");
                    exportRestrictionManager.deleteEmailAccount(emailId, true);
                } else {
                    Logger3.warn(TAG, "Delaying send delete email command");
                    final Bundle deleteEmailBundle = SecureEmailConfigBundles.buildEmailIdBundle();
                    SecureEmailConfigBundles.scheduleCommand(
                            ControlAction.DELETE_SECURE_EMAIL.toString(), deleteEmailBundle, true);
                }
            }
        } else if (profileProvider.getPolicyState().isActive()
                && secureEmailSettings.isWipeConfirmed()
                && !secureEmailSettings.isSecureEmailConfigured()
                && !application.isSelectiveWiped()) {

            // This branch only shows a pending-certificate notification, and only when the
            // enterprise ID setting is enabled.
            if (enterpriseIdEnabled) {
                Logger3.info(TAG, "Show cert download pending notification");
                CertsServiceImpl.requireInstance().showPendingIdCertNotification();
            }

        } else {
            Logger3.info(TAG, "Secure Email configuration status : "
                    + secureEmailSettings.isSecureEmailConfigured()
                    + "Configured email address "
                    + secureEmailSettings.getConfiguredEmailAddress());
        }
        // Sent to PolicyIntentHandler whichever branch ran above, through startServiceSafely.
        final Intent upnFetchIntent = new Intent(application,
                PolicyIntentHandler.class);
        upnFetchIntent.setAction("com.zalrenex.maas360.android.policy.email.upn.fetch");
        IntentLauncher.startServiceSafely(application, upnFetchIntent);

        if (!ControlApplication.getInstance().isSelectiveWiped()) {
            if (secureEmailSettings.isSecureEmailConfigured()) {
                // reset secure email configuration if already configured with
                // previous
                // policy
                Logger3.info(TAG, "secure Email already configured. Update secure Email configuration");
                updateSecureEmailConfig(enterpriseIdEnabled);

            }
            // Requested even when secure email is not configured, provided the device is not
            // selectively wiped.
            if (enterpriseIdEnabled) {
                // request for persona cert download
                CertsServiceImpl.requireInstance().downloadPersonaIdCert(true);

            }
        } else {
            Logger3.warn(TAG, "Selective wipe applied, so do not push policy update to email client");
        }
    }

    private void updateSecureEmailConfig(boolean enterpriseIdEnabled) {

        // With enterprise ID enabled, the secure email module is asked to reconfigure. If the
        // module is missing, a SET_SECURE_EMAIL_POLICIES command is scheduled instead. The
        // auth-type and host comparison below runs only when the module exists.
        if (enterpriseIdEnabled) {
            ExportRestrictionManager exportRestrictionMgr = ControlApplication.getInstance().getModuleCore().getSecureEmail();
            if (null != exportRestrictionMgr) {
                exportRestrictionMgr.reconfigureSecureEmail();
            } else {
                final Bundle supportBundle = SecureEmailConfigBundles.buildSupportBundle();
                SecureEmailConfigBundles.scheduleCommand(ControlAction.SET_SECURE_EMAIL_POLICIES.toString(), supportBundle, true);
            }
            SettingsExtension appSettings = application.getProfileProvider().getAppSettings();
            if (appSettings != null && null != exportRestrictionMgr) {
                PreferenceStore2 prefStore = application.getAccountService().getPreferences();
                // Comparing current authtype selecetd and earlier authtype selected
                String prevAuthType = prefStore.getString("policy.persona.email.authType");
                // With no stored auth type, PASSWORD is assumed, so a first run whose current type
                // is PASSWORD counts as unchanged.
                if (DeviceUtils.isNullOrEmpty(prevAuthType)) {
                    prevAuthType = CredentialType2.PASSWORD.toString();
                }
                String currAuthType = appSettings.getCredentialType().toString();
                // The current type is saved before the comparison, so the next call compares
                // against this one.
                prefStore.updateString("policy.persona.email.authType", currAuthType);

                String currhostName = appSettings.getHost();
                // Comparing current hostName and earlier hostName
                String prevHostName = prefStore.getString("SecureEmail.hostName");
                // A changed auth type deletes the default account and restarts the control service
                // without looking at the host. Example: previous PASSWORD, current CERTIFICATE
                // leads to delete and restart. For an unchanged type, an empty or equal previous
                // host only refreshes the account certificate for certificate-based types. A
                // different host deletes the account and restarts.
                if (!prevAuthType.equals(currAuthType)) {
                    exportRestrictionMgr.deleteDefaultEmailAccount(false);
                    application.getControlService().restart();
                } else if (TextUtils.isEmpty(prevHostName) || prevHostName.equals(currhostName)) {
                    if (appSettings.getCredentialType().equals(CredentialType2.CERTIFICATE) || appSettings.getCredentialType().equals(CredentialType2.PASSWORD_AND_CERTIFICATE)) {
                        exportRestrictionMgr.updateAccountInfo(ControlApplication
                                .getInstance()
                                .getDataStore()
                                .getUserCertStore()
                                .getCertificate(appSettings.getIdCertMail()));
                    }
                } else {
                    exportRestrictionMgr.deleteDefaultEmailAccount(false);
                    application.getControlService().restart();
                }
            }

        } else {
            // Without enterprise ID, only a configured DLP policy whose status equals 1 gets its
            // email account updated, using the password copied by copyAccountPassword.
            DevicePolicies mdmPolicySet = application.getDeviceRegistry().getPrimaryState();
            if (mdmPolicySet != null) {
                DlpPolicy dlpPolicy = mdmPolicySet.getDlpPolicy();
                if (dlpPolicy != null && dlpPolicy.isConfigured()
                        && dlpPolicy.getDlpStatus() == 1) {
                    // If DLP Policy is active, update the email account details from the main
                    // account
                    dlpPolicy.updateEmailAccount(copyAccountPassword());
                }
            }
        }
    }

    /**
     * This method is used to retrieve account password from Accounts module and place it into
     * DataStore
     *
     * @return String  - Retrieved Password, or empty on error.
     */
    private String copyAccountPassword() {
        String emailAccountPassword;
        // Any exception while reading or storing the password is logged, and the empty string is
        // returned instead.
        try {
            PreferenceStore2 prefStore = application.getAccountService().getPreferences();
            PreferenceStorage keyValueStore = application.getDataStore().getKeyValueStore();
            emailAccountPassword = prefStore.getString("Password");
            // Copies the account "Password" preference into the data store under
            // "secure_email_password" and returns the same value.
            keyValueStore.putString("secure_email_password", emailAccountPassword);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Error in copying credentials from MaaS Account");
            emailAccountPassword = "";
        }
        return emailAccountPassword;
    }


    /**
     * Queue and Updates the user cert for native email
     */
    public void updateNativeEmailUserCert() {
        if (CryptoUtils.isPrimaryPolicyEnabled()) {
            updateUserCert();
            // Follows the same run-or-queue pattern as applyCommonPolicy, using
            // FLAG_UPDATE_USER_CERT.
            settings.addToInt("secure.db.policy.queue.bits", FLAG_UPDATE_USER_CERT);
        } else {
            settings.updateInt("secure.db.policy.queue.bits",
                    Math.max(settings.getIntValue("secure.db.policy.queue.bits"), 0) | FLAG_UPDATE_USER_CERT);
            Logger3.info(TAG, "SecureDB not ready, queueing updateNativeEmailUserCert");
        }
    }

    private void updateUserCert() {
        // Update user cert
        CertManager.requireInstance().configureUserSettings();
    }

    /**
     * Update the smime certificate in secure email config
     */
    public void updateNativeEmailSmimeCert() {
        if (CryptoUtils.isPrimaryPolicyEnabled()) {
            updateSmimeCert();
            // Follows the same run-or-queue pattern, using FLAG_UPDATE_SMIME_CERT.
            settings.addToInt("secure.db.policy.queue.bits", FLAG_UPDATE_SMIME_CERT);
        } else {
            settings.updateInt("secure.db.policy.queue.bits",
                    Math.max(settings.getIntValue("secure.db.policy.queue.bits"), 0) | FLAG_UPDATE_SMIME_CERT);
            Logger3.info(TAG, "SecureDB not ready, queueing updateNativeEmailSmimeCert");
        }
    }

    private void updateSmimeCert() {
        CertManager.requireInstance().setPolicies();
    }

    /**
     * Evaluates DPC ActiveSync configuration by fetching the Status mapped in Security DB
     */
    public void evaluateDpcActiveSync() {
        if (CryptoUtils.isPrimaryPolicyEnabled()) {
            evaluateDpcActiveSyncConfig();
            // Follows the same run-or-queue pattern, using FLAG_EVALUATE_DPC_ACTIVESYNC.
            settings.addToInt("secure.db.policy.queue.bits", FLAG_EVALUATE_DPC_ACTIVESYNC);
        } else {
            settings.updateInt("secure.db.policy.queue.bits",
                    Math.max(settings.getIntValue("secure.db.policy.queue.bits"), 0) | FLAG_EVALUATE_DPC_ACTIVESYNC);
            Logger3.info(TAG, "SecureDB not ready, queueing evaluateDPCActiveSyncConfiguration");
        }
    }

    private void evaluateDpcActiveSyncConfig() {
        // Does nothing unless an ActiveSync certificate is pending. It also returns early while
        // the sync scheduler reports any certificate status other than CONFIGURATION_SUCCESS.
        if (CorporatePolicy.isActiveSyncCertPending()) {
            ControlApplication application = ControlApplication.getInstance();
            ProvisioningListener provisioningListener = application.getSyncScheduler();
            if (!ConfigStatus.CONFIGURATION_SUCCESS
                    .equals(provisioningListener.getCertStatus())) {
                Logger3.info(TAG, "DPC Activesync emial is not yet configured, so skip evaluating activesync configuration");
                return;
            }
            PreferenceStore2 preferenceStore = application.getAccountService().getPreferences();
            // Read with a default of false when the preference is absent.
            boolean isDpcActiveSyncCertInstalled = preferenceStore.readBoolean(
                    "dpc.activeSync.certInstallPending", false);
            // A pending enrollment takes precedence over a completed app setup. If neither holds,
            // no certificate is handed on.
            if (EnrollmentHelper.isEnrollmentPending()) {
                provisioningListener.handleCertificate(isDpcActiveSyncCertInstalled, getUserCertificate());
            } else if (EnrollmentHelper.isAppSetupDone()) {
                application.getCertificateHandler().configureCertificate(false, getUserCertificate());
            }
        }
    }

    /**
     * Looks up the user certificate whose id is the ActiveSync configuration's displayName.
     * Returns null when there is no primary policy set, no Android work policy, or an empty name.
     */
    private UserCert getUserCertificate() {

        UserCert userCert = null;

        DevicePolicies mdmPolicySet = application.getDeviceRegistry().getPrimaryState();
        CorporatePolicy androidWorkPolicy = null;

        if (mdmPolicySet != null) {
            androidWorkPolicy = mdmPolicySet.getAndroidWorkPolicy();
        }

        String certId = null;
        if (androidWorkPolicy != null) {
            certId = androidWorkPolicy.getActiveSyncConfig().displayName;
        }

        if (!TextUtils.isEmpty(certId)) {
            userCert = application.getDataStore().getUserCertStore().getCertificate(certId);
        }

        return userCert;
    }

}
