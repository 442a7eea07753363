/*
 * Completed control actions arrive through onConfigurationComplete, which sends each of four
 * action types to its handler: a local broadcast of the configuration result, the policy hook, the
 * account-deleted cleanup or the account-status record. updateDlpStatus records the outcome of the
 * DLP policy in the record cache and drops stored passwords and certificate acceptances. On
 * success it also announces the account, opens the log screen if logs are waiting and re-stores
 * the key or credentials. The status check clears the delete flag that
 * ClientRegistry.checkSecureEmailDeletion reads. The public wrappers at the end forward to the
 * abstract commands.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.ui.SendLogsActivity;

/**
 * Base for secure email handling; subclasses send the commands to the secure email app, while this
 * class routes completed control actions and records their status.
 */
public abstract class ExportRestrictionManager
{
    public static final String LOG_TAG = ExportRestrictionManager.class.getSimpleName();
    protected ControlApplication application;
    protected CommandOrigin provider;

    public ExportRestrictionManager(CommandOrigin orign)
    {
        this.application = ControlApplication.getInstance();
        this.provider = orign;
    }

    public abstract void evaluateDatabaseUpgradeStatus();

    public abstract void reconfigureSecureEmail();

    public abstract void applyPolicies();

    public abstract void deleteDefaultEmailAccount(boolean force);

    public abstract void evaluateAccountStatus(SecureEmailConfig config);

    public abstract void sendGenericCommand(String commandId, Bundle params, boolean force);

    public abstract void updateAccountInfo(UserCert cert);

    public abstract void updateSmimeCerts(UserCert signingCert, UserCert encryptionCert);

    public abstract void deleteEmailAccount(String emailId, boolean force);

    public abstract void configureSecureEmail(Bundle emailConfig);

    /**
     * Any other action is only logged; onPoliciesSet does nothing here, so a completed policy
     * action has an effect only in a subclass that overrides it.
     */
    public void onConfigurationComplete(ControlAction action, String correlationId, boolean status, Intent result)
    {
        Logger3.info(LOG_TAG, new String[] { "On configuration complete:" + action + " correlationId:" + correlationId + " status:" + status });
        if (action == ControlAction.CONFIGURE_SECURE_EMAIL) {
            broadcastConfigIntent(correlationId, status, result);
        } else if (action == ControlAction.SET_SECURE_EMAIL_POLICIES) {
            onPoliciesSet(correlationId, status);
        } else if (action == ControlAction.DELETE_SECURE_EMAIL) {
            onAccountDeleted(correlationId, status);
        } else if (action == ControlAction.CHECK_SECURE_EMAIL_ACCOUNT_STATUS) {
            onAccountStatusChecked(result, correlationId, status);
        }
    }

    public void updateDlpStatus(String correlationId, boolean isSuccess, int errorCode)
    {
        // Status code 1 means success and 2 failure; the cache is cleared first so it holds only
        // this one record, which carries errorCode as given.
        int sepStatus = 2;
        ControlApplication application = ControlApplication.getInstance();
        RecordCache recordCache = application.getAccountService().getRecordCache();
        PreferenceStore2 prefs = application.getAccountService().getPreferenceStore();
        if (isSuccess) {
            sepStatus = 1;
        }
        SettingsStatus status = new SettingsStatus("Enterprise DLP policy", correlationId, sepStatus, errorCode);
        recordCache.clear();
        recordCache.add(status);
        Logger3.info(LOG_TAG, new String[] { "PIM: Status updated in Settings DB status - " + sepStatus + " errorCode - " + errorCode });

        PreferenceStorage preferences = application.getDataStore().getKeyValueStore();

        // These removals run whatever the outcome, so a stored password and any accepted untrusted
        // certificate or unverified host name do not outlive this attempt.
        preferences.removeString("secure_email_password");
        prefs.removeKey("email_accepted_untrusted_cert");
        prefs.removeKey("email_accpted_unverified_hostname");

        // When the settings handler is unavailable, the password in the primary state's DLP secure
        // email config is blanked as well.
        if (!(ContainerContext.getInstance().getStatusHandler().getSettingsHandler().isAvailable()))
        {

            ControlApplication.instance.getDeviceRegistry().getPrimaryState().getDlpPolicy().secureEmailConfig.password = "";
        }

        if (isSuccess) {
            // The same intent goes both to the system broadcast and to the local broadcaster, so
            // receivers registered either way see it.
            Intent intent = new Intent("com.zalrenex.maas360.SECURE_EMAIL_ACCOUNT_CONFIGURED_SUCCESFULLY");
            ControlApplication.instance.sendBroadcast(intent);
            BroadcastHelper.getLocalBroadcaster(this.application).sendBroadcast(intent);

            // onAccountDeleted removes this auth type key after a successful delete.
            prefs.updateString("policy.persona.email.authType", ContainerContext.getInstance().getStatusHandler().getAuthConfig().getAuthType().toString());

            // The log screen starts, and the pending key is removed, only when a send of the logs
            // is pending.
            if (application.getAccountService().getPreferenceStore().getBoolean("logs.sendLogsPending", false))
            {
                Intent logIntent = new Intent(application, SendLogsActivity.class);
                logIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(logIntent);
                ControlApplication.getInstance().getAccountService().getPreferenceStore().removeKey("logs.sendLogsPending");
            }

            // After the wipe, a non-empty SEPFAD value is stored again. It is stored as a key if
            // stored credentials exist and secure email is enabled, or as the password of new AD
            // credentials for DeviceUtils.getUsername() if only enabled, and not at all otherwise.
            // The value is then removed in every success case.
            SecureEmailHelper.wipeSecureEmail();

            String key = preferences.getString("SEPFAD");
            if (DeviceUtils.isNotEmpty(key)) {
                if ((SecureEmailHelper.hasStoredCredentials()) && (SecureEmailHelper.isSecureEmailEnabled())) {
                    SecureEmailHelper.storeKey(key);
                } else if (SecureEmailHelper.isSecureEmailEnabled()) {
                    String usn = DeviceUtils.getUsername();
                    WorkplaceAccount credentials = new WorkplaceAccount("AD", usn);
                    credentials.setPassword(key);
                    SecureEmailHelper.storeCredentials(credentials);
                }
            }
            preferences.removeString("SEPFAD");
        }
    }

    public void broadcastConfigIntent(String correlationId, boolean resultSuccess, Intent queryResult)
    {
        // The intent built by setTargetActivity from the query result goes out through the local
        // broadcaster only, not system-wide.
        Intent intent = SecureEmailHelper.setTargetActivity(queryResult, this.application);
        BroadcastHelper.getLocalBroadcaster(this.application).sendBroadcast(intent);
    }

    /**
     * A failed delete changes nothing; a successful one clears the record cache, sends the deleted
     * broadcast system-wide and locally, and drops the stored auth type.
     */
    protected void onAccountDeleted(String correlationId, boolean resultSuccess)
    {
        RecordCache recordCache = ControlApplication.getInstance().getAccountService().getRecordCache();
        if (resultSuccess) {
            recordCache.clear();
            Intent intent = new Intent("com.zalrenex.maas360.EMAIL_ACCOUNT_DELETED");
            ControlApplication.instance.sendBroadcast(intent);
            BroadcastHelper.getLocalBroadcaster(this.application).sendBroadcast(intent);
            ControlApplication.getInstance().getAccountService().getPreferenceStore().removeKey("policy.persona.email.authType");
        }
    }

    protected void onPoliciesSet(String correlationId, boolean resultSuccess)
    {
    }

    /**
     * On success a status record of 1 is added without clearing the cache, and the server's
     * protocol version and name are stored, each defaulting to an empty string when missing. On
     * failure the cache is cleared only when the notifier reports email disabled.
     */
    protected void onAccountStatusChecked(Intent result, String correlationId, boolean resultSuccess)
    {
        ControlApplication application = ControlApplication.getInstance();
        RecordCache recordCache = application.getAccountService().getRecordCache();
        PreferenceStore2 prefs = application.getAccountService().getPreferenceStore();
        if (resultSuccess) {
            recordCache.add(new SettingsStatus("Enterprise DLP policy", correlationId, 1));
            if (result != null) {
                Bundle extras = result.getExtras();
                if (extras != null) {
                    String protocolVersion = extras.getString("ProtocolVersion", "");
                    String serverName = extras.getString("serverName", "");
                    Logger3.info(LOG_TAG, new String[] { "protocolVersion: ", protocolVersion });
                    Logger3.info(LOG_TAG, new String[] { "serverName: ", serverName });
                    prefs.updateString("config.secure_email.protocol_version", protocolVersion);
                    prefs.updateString("config.secure_email.server_name", serverName);
                    ChangeNotifier.updatePimItems();
                }
            }
        } else if (!(application.getNotifier().isEmailEnabled())) {
            recordCache.clear();
        }

        // The delete flag is reset in every outcome, so checkSecureEmailDeletion will not ask for
        // another status check until the flag is set to 1 again.
        prefs.putInt("config.secure_email.deleteflag", 0);
    }

    /* The secure email client calls, under the names CertManager and CertsServiceImpl use. */

    /** Configures the secure email account with the full configuration bundle. */
    public void configure(Bundle emailConfig)
    {
        configureSecureEmail(emailConfig);
    }

    /** Hands the enrollment (client authentication) certificate to the secure email app. */
    public void setEnrollmentCert(UserCert cert)
    {
        updateAccountInfo(cert);
    }

    /** Deletes the configured secure email account (deleteDefaultEmailAccount). */
    public void deleteSecureEmail(boolean force)
    {
        deleteDefaultEmailAccount(force);
    }

    /** Hands the S/MIME signing and encryption certificates to the secure email app. */
    public void setSmimeCerts(UserCert signingCert, UserCert encryptionCert)
    {
        updateSmimeCerts(signingCert, encryptionCert);
    }
}
