/*
 * Applies the stored Exchange mail policy to the device's existing Exchange account through the
 * enterprise ExchangeAccountPolicy API, or defers the work by setting a bit in stored preferences.
 * requestPolicyRefresh enqueues an action that later calls processQueuedPolicies, which reads a
 * bit mask from preferences and runs applyOrQueuePolicies only when this manager's bit is set.
 * That method applies the settings immediately when the primary policy is enabled, and otherwise
 * records the bit for later. The account is looked up by address, description and the first
 * segment of the profile key, and nothing is changed when no account matches.
 */
package unnamed;

import android.app.enterprise.ExchangeAccountPolicy;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

public class ExchangePolicyManager extends PendingRetryScheduler {
    /**
     * Single-bit mask (value 1) that marks this manager's work in the stored queue bits.
     */
    private static int policyQueueBit = 1;
    private static final String TAG = ExchangePolicyManager.class.getSimpleName();
    private static ExchangePolicyManager instance = null;
    /**
     * Taken from the account service once, when the singleton is constructed.
     */
    private PreferenceStore2 settingsStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();

    private ExchangePolicyManager() {
    }

    /**
     * Lazily creates the one shared instance on first call.
     */
    public static ExchangePolicyManager getInstance() {
        if (instance == null) {
            instance = new ExchangePolicyManager();
        }
        return instance;
    }

    public void requestPolicyRefresh() {
        // The intent carries no extras, and the queued action only calls back into
        // processQueuedPolicies when the queue executes it.
        BroadcastQueue.getInstance().enqueue(new Intent(), new QueuedAction() {
            @Override
            public void execute(Context context) {
                ExchangePolicyManager.this.processQueuedPolicies();
            }
        });
    }

    public void processQueuedPolicies() {
        int dBCurrentPermissionQueueValue = this.settingsStore.getIntValue("secure.db.samsung.queue.bits");
        // A missing or non-positive value means nothing is queued. A positive value without bit 1
        // set also does nothing.
        if (dBCurrentPermissionQueueValue <= 0) {
            Logger3.info(TAG, new String[]{"No methods queued for processing in Database"});
        } else if (BitUtils.hasFlag(dBCurrentPermissionQueueValue, policyQueueBit)) {
            applyOrQueuePolicies();
        }
    }

    /**
     * When the primary policy is enabled, the settings are applied first and the bit is then
     * passed to addToInt. Otherwise the bit is added to the stored bits and nothing is applied.
     */
    public void applyOrQueuePolicies() {
        if (CryptoUtils.isPrimaryPolicyEnabled()) {
            applyExchangeAccountSettings();
            this.settingsStore.addToInt("secure.db.policy.queue.bits", policyQueueBit);
            return;
        }
        // Negative stored values are clamped to 0 before the OR, so a stored -1 becomes 1, a
        // stored 2 becomes 3, and a stored 1 stays 1.
        this.settingsStore.updateInt("secure.db.policy.queue.bits",
                Math.max(this.settingsStore.getIntValue("secure.db.policy.queue.bits"), 0) | policyQueueBit);
        Logger3.info(TAG, new String[]{"SecureDB not ready, queueing apply Common Policy Items"});
    }

    private void applyExchangeAccountSettings() {
        ExchangeAccountPolicy enterpriseExchangeAccount = ControlApplication.getInstance().getSdkVersion().getEnterpriseDeviceManager().getExchangeAccountPolicy();
        MailSyncSettings settings = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState().getExchangeMailPolicy();
        MailAccountProfile mailAccountProfile = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState().getExchangeActiveSyncPolicy().emailConfig;
        PreferenceStore2 prefStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
        // These three profile fields are overwritten from preferences before the lookup, so
        // getAccountId and the warning log below see the stored values.
        mailAccountProfile.description = prefStore.getString("email_username");
        mailAccountProfile.emailAddress = prefStore.getString("email_domain");
        mailAccountProfile.domain = prefStore.getString("email_password");
        // Only the text before the first ':' is passed as the server argument, and a key with no
        // ':' is passed whole.
        String[] vpnProfileKey = mailAccountProfile.profileKey.split(":");
        long exchangeAccountId = enterpriseExchangeAccount.getAccountId(mailAccountProfile.emailAddress, mailAccountProfile.description, vpnProfileKey[0]);
        // A negative id means no matching account, and then every setting is skipped.
        if (exchangeAccountId > -1) {
            if (mailAccountProfile.enabled) {
                // The account becomes the default only when the profile is enabled, and a disabled
                // profile leaves the current default alone.
                enterpriseExchangeAccount.setAsDefaultAccount(exchangeAccountId);
            }
            enterpriseExchangeAccount.setSenderName(mailAccountProfile.type, exchangeAccountId);
            enterpriseExchangeAccount.setDataSyncs(settings.syncCalendar, settings.syncContacts, settings.syncTasks, settings.syncNotes, exchangeAccountId);
            enterpriseExchangeAccount.setPastDaysToSync(settings.maxEmailAge, exchangeAccountId);
            applySignatureIfChanged(settings, enterpriseExchangeAccount, exchangeAccountId);
            enterpriseExchangeAccount.setAlwaysVibrateOnEmailNotification(settings.vibrateOnEmail, exchangeAccountId);
            enterpriseExchangeAccount.setSilentVibrateOnEmailNotification(settings.vibrateOnEmailSilent, exchangeAccountId);
            VpnConfigHandler vpnConfigHandler = ControlApplication.getInstance().getModuleCore().getEmailClient();
            // The S/MIME configuration is built from the email client and the profile before the
            // profile is installed with flag false.
            PolicyDetails smimeConfig = CertManager.requireInstance().createSmimeConfig(vpnConfigHandler, mailAccountProfile);
            vpnConfigHandler.installWithFlag(mailAccountProfile, false, smimeConfig);
            // Sent once, after all per-account settings and the profile install.
            enterpriseExchangeAccount.sendAccountsChangedBroadcast();
            return;
        }
        Logger3.warn(TAG, "There exists no exchange account with the current configuration: Domain:" + mailAccountProfile.emailAddress + " UserName:" + mailAccountProfile.description + " Server:" + mailAccountProfile.profileKey + ". Hence skipping applying settings.");
    }

    /**
     * Sets the signature only when it differs from the one in the secondary (previous) policy
     * state. With no previous state or mail policy, only a non-empty signature is pushed.
     * Otherwise any difference reported by equalsNullSafe is pushed, including a change to null or
     * empty. Null settings, a null policy or a negative id do nothing.
     */
    private void applySignatureIfChanged(MailSyncSettings newMailSyncSettings, ExchangeAccountPolicy exchangeAccountPolicy, long exchangeAccountId) {
        if (newMailSyncSettings != null && exchangeAccountPolicy != null && exchangeAccountId >= 0) {
            DevicePolicies prevPolicySet = ControlApplication.getInstance().getDeviceRegistry().getSecondaryState();
            if (prevPolicySet == null) {
                if (!DeviceUtils.isNullOrEmpty(newMailSyncSettings.signature)) {
                    exchangeAccountPolicy.setSignature(newMailSyncSettings.signature, exchangeAccountId);
                    return;
                }
                return;
            }
            MailSyncSettings prevMailSyncSettings = prevPolicySet.getExchangeMailPolicy();
            if (prevMailSyncSettings == null) {
                if (!DeviceUtils.isNullOrEmpty(newMailSyncSettings.signature)) {
                    exchangeAccountPolicy.setSignature(newMailSyncSettings.signature, exchangeAccountId);
                }
            } else if (!DeviceUtils.equalsNullSafe(prevMailSyncSettings.signature, newMailSyncSettings.signature)) {
                exchangeAccountPolicy.setSignature(newMailSyncSettings.signature, exchangeAccountId);
            }
        }
    }
}
