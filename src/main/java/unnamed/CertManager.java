package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PolicyIntentHandler;
import com.zalrenex.maas360.android.control.ui.EmailChangePasswordActivity;
import com.zalrenex.maas360.android.control.ui.EmailConfigureEmailCredsActivity;
import com.zalrenex.maas360.android.control.ui.UIHandler;
import com.garravel.android.aidl.ServiceResponse;

/**
 * Singleton that turns the email policy into calls on one EmailConfigurator. Every method reads
 * the current policy set at call time, so results follow the latest policy rather than a snapshot.
 */
public class CertManager extends PendingRetryScheduler
{
    /**
     * The static instance for this manager class.
     */
    private static volatile CertManager instance;

    /**
     * The static tag used for logging.
     */
    private static final String TAG = CertManager.class.getSimpleName();

    /**
     * Mutex lock which is defined static to ensure that the same lock is used across different instances.
     */
    private static final Object LOCK = new Object();

    /**
     * The underlying configurator instance.
     */
    private EmailConfigurator certConfigurator;

    /**
     * Get the singleton instance of this singleton class.
     * @return The instance of this class
     */
    public static CertManager getInstance()
    {
        // Lazily creates the manager. The second check inside the lock stops two threads that both
        // saw null from each building their own instance.
        if(instance == null)
        {
            synchronized(LOCK)
            {
                if(instance == null)
                {
                    instance = new CertManager();
                }
            }
        }
        return instance;
    }

    /**
     * A private hidden constructor for this class.
     */
    private CertManager()
    {
        // Create the certificate configurator
        certConfigurator = new EmailConfigurator();
    }

    /**
     * Require a non-null instance of this manager class, else throw a state exception.
     * @return The non-null instance
     */
    public static CertManager requireInstance()
    {
        // Unlike getInstance this never creates the manager. It throws until getInstance has run
        // at least once.
        if(instance == null)
        {
            throw new IllegalStateException("EmailClientsConfigurationService is not initialized. " +
                    "getInstance can't be called before initializing EmailClientsConfigurationService");
        }
        return instance;
    }

    /**
     * Configure a secure email account.
     */
    public void configureSecureEmail()
    {
        // The secure-email-active check runs before the selective wipe check. If either blocks,
        // nothing is recorded and nothing is configured.
        if(!application.getPolicyManager().getPimSettings().isSecureEmailActive())
        {
            Logger3.info(TAG, "PIM: Secure Email not enabled for device, so skipping");
        }
        else if(application.isSelectiveWipeEnforced())
        {
            Logger3.info(TAG, "PIM: Selective wipe is enforced, so skip secure email configuration");
        }
        else
        {
            ExportRestrictionManager emailClient2 = application.getApiManager().getSecureEmailClient();
            // With no secure email client available, no config store entry is written and
            // configure is not called.
            if(emailClient2 != null)
            {
                Logger3.info(TAG, "PIM: Secure email client available, so configuring secure email");

                // Record the secure email account as being configured
                String upn = application.getPolicyManager().getEmailPolicy().getEmailAddress();
                // The entry is stored with status code 3 before configure is called. Code 3 is one
                // of the two codes getConfiguredEmailAddress accepts as a live entry.
                application.getStorage().getEmailConfigStore().add(
                        new SettingsStatus("Enterprise DLP policy", upn, 3));

                // Configure the secure email
                String password = application.getSecureStorage().getKeyValueStore().getString("secure_email_password");
                // Any of the three certificates may be null: each getter returns null off Knox,
                // when its policy switch is off, or when its alias is empty.
                emailClient2.configure(SecureEmailConfigBundles.buildFullConfigBundle(password, getEnrollmentCert(),
                        getSmimeSigningCert(), getSmimeEncryptionCert()));
            }
        }
    }

    /**
     * Called when an account is updated.
     * This will then see what configuration is in use and configure it.
     * @param intent The intent for this operation
     */
    public void onAccountUpdate(Intent intent)
    {
        // Any exception below is logged and swallowed. Steps already done, such as Wi-Fi profile
        // setup, are not undone.
        try
        {
            boolean useEnrollmentCertForAuth = false;
            boolean useEnrollmentCredentials = false;
            PreferenceStore2 store = application.getStorage().getPreferences();
            DevicePolicies policySet = application.getPolicyService().getPolicySet();

            // Get email configuration settings.
            if(policySet != null)
            {
                // Exchange ActiveSync Policy
                ExchangeConfig exchangePolicy = policySet.getExchangeActiveSyncPolicy();
                if(exchangePolicy != null)
                {
                    MailAccountProfile configuredProfile = exchangePolicy.emailConfig;
                    // Either the Exchange or the generic policy asking for enrollment credentials
                    // sets both flags. Here the two flags are always set together.
                    if(configuredProfile != null && configuredProfile.policy == CredentialsMode.USE_ENROLLMENT_CREDS)
                    {
                        ExchangeConfig.saveEmailCredentials();
                        useEnrollmentCertForAuth = true;
                        useEnrollmentCredentials = true;
                    }
                }

                // Generic Email Policy
                GenericEmailPolicy genericPolicy = policySet.getGenericEmailPolicy();
                if(genericPolicy != null)
                {
                    GenericEmailCredentials mailCreds = genericPolicy.credentials;
                    if(mailCreds != null && mailCreds.credentialsMode == GenericEmailCredentialsMode.USE_ENROLLMENT_CREDS)
                    {
                        ExchangeConfig.saveEmailCredentials();
                        useEnrollmentCertForAuth = true;
                        useEnrollmentCredentials = true;
                    }
                }
            }

            ClientRegistry apiManager = application.getApiManager();
            // Only a stored ComplianceStatus of 1 leads to any configuration. Any other value does
            // nothing past the markEnrollmentCredsUsed calls above.
            int complianceStatus = store.getInt("ComplianceStatus");
            if(complianceStatus == 1)
            {
                // Configure Wifi Profiles (if any) before configuring email
                DevicePolicies wifiPolicy = application.getPolicyService().getPolicySet();
                if (wifiPolicy != null)
                {
                    WifiProfiles mWifiProfileSettings = wifiPolicy.getWifiProfilePolicy();
                    if (mWifiProfileSettings != null)
                    {
                        mWifiProfileSettings.configureEnabledProfiles();
                    }

                    // Apply email configuration (if necessary)
                    boolean passwordChanged = intent.getBooleanExtra("IS_FIRST_TIME_PASSWORD", false);
                    ConfigStatus2 configStatus = application.getPolicyService().getEmailConfigStatus();
                    boolean isInitialConfigRequired = false;

                    // First-time setup is needed only when enrollment credentials are in use, the
                    // config status is still NOT_RELEVANT and the secure email client is
                    // installed.
                    if (useEnrollmentCertForAuth 
                            && configStatus == ConfigStatus2.NOT_RELEVANT 
                            && apiManager.isSecureEmailClientInstalled())
                    {
                        // Enrollment credentials are used and email is not configured yet, so need to configure email
                        isInitialConfigRequired = true;
                    }

                    Logger3.info(TAG, "PASSWORD : is first time password " + passwordChanged
                            + " current config status " + configStatus
                            + " Creds source account: " + useEnrollmentCredentials
                            + " First time config: " + isInitialConfigRequired);

                    // With no password change, no earlier FAILURE and no first-time setup,
                    // credentials are only re-applied. In the other branch, the workflow runs only
                    // for enrollment credentials; other credential modes do nothing here.
                    if (!passwordChanged && configStatus != ConfigStatus2.FAILURE && !isInitialConfigRequired)
                    {
                        // Don't need to configure email, so just apply any credentials if needed
                        if (useEnrollmentCredentials)
                        {
                            applyCredentials();
                        }
                    }
                    else if(useEnrollmentCredentials)
                    {
                        // Email needs to be configured with the enrollment credentials
                        handleWorkflow(intent);
                    }
                }

                // This runs for every compliant call, even when the second policy set lookup is
                // null. The certificate passed may be null. getSecureEmailClient can return null
                // (configureSecureEmail checks for it), and here that lands in the catch below.
                apiManager.getSecureEmailClient().setEnrollmentCert(getEnrollmentCert());
            }
        }
        catch(Exception ex)
        {
            Logger3.warn(TAG, ex, "Exception while updating MaaS360 Account");
        }
    }

    /**
     * Get the enrollment certificate.
     * This is the cert used for client authentication.
     * @return The client authentication certificate
     */
    public UserCert getEnrollmentCert()
    {
        // Returns null off Knox, under password-only auth, or when no client cert alias is set.
        boolean isKnox = ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled();
        SettingsExtension secureEmail = application.getPolicyManager().getEmailPolicy();
        UserCert clientAuth = null;
        // Use enrollment cert if not set to password auth
        if(isKnox && secureEmail.getCredentialType() != CredentialType2.PASSWORD)
        {
            String clientCertAlias = secureEmail.getClientCertAlias();
            if(!TextUtils.isEmpty(clientCertAlias))
            {
                clientAuth = ControlApplication.getInstance().getSecureStorage().getUserCertStore()
                        .getUserCert(clientCertAlias);
            }
        }
        return clientAuth;
    }

    /**
     * Get the S/MIME MIME Signing Certificate.
     * @return The signing cert
     */
    public UserCert getSmimeSigningCert()
    {
        boolean isKnox = ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled();
        SettingsExtension secureEmail = application.getPolicyManager().getEmailPolicy();
        UserCert userCert = null;
        // Returned only on Knox with S/MIME enabled and a non-empty signing alias; otherwise null.
        if(isKnox && secureEmail.isSmimeEnabled())
        {
            String alias = secureEmail.getSmimeSigningCertAlias();
            if(!TextUtils.isEmpty(alias))
            {
                userCert = ControlApplication.getInstance().getSecureStorage().getUserCertStore()
                        .getUserCert(alias);
            }
        }
        return userCert;
    }

    /**
     * Get the S/MIME MIME Encryption Certificate.
     * @return The encryption cert
     */
    public UserCert getSmimeEncryptionCert()
    {
        boolean isKnox = ContainerContext.getInstance().getPlatformInfo().getKnoxInfo().isKnoxEnabled();
        SettingsExtension secureEmail = application.getPolicyManager().getEmailPolicy();
        UserCert userCert = null;
        // Use S/MIME cert if present
        if(isKnox && secureEmail.isSmimeEnabled())
        {
            // Same rule as the signing cert, but using the encryption alias.
            String alias = secureEmail.getSmimeEncryptionCertAlias();
            if(!TextUtils.isEmpty(alias))
            {
                userCert = ControlApplication.getInstance().getSecureStorage().getUserCertStore()
                        .getUserCert(alias);
            }
        }
        return userCert;
    }

    /**
     * Apply credentials after successful configuration.
     */
    private void applyCredentials()
    {
        DevicePolicies policySet = application.getPolicyService().getPolicySet();
        if(policySet != null)
        {
            // Exchange ActiveSync Policy
            ExchangeConfig exchangePolicy = policySet.getExchangeActiveSyncPolicy();
            // Credentials are pushed only after the email config status has reached SUCCESS. The
            // Exchange and generic policies are checked independently, so one may apply while the
            // other is absent.
            if(exchangePolicy != null && application.getPolicyService().getEmailConfigStatus() == ConfigStatus2.SUCCESS)
            {
                if(exchangePolicy != null && exchangePolicy.emailConfig != null)
                {
                    MailAccountProfile configuredProfile = exchangePolicy.getEmailConfig();
                    certConfigurator.setUserConfiguration(configuredProfile);
                }
            }

            // Generic Email Policy
            GenericEmailPolicy genericPolicy = policySet.getGenericEmailPolicy();
            if(genericPolicy != null && application.getPolicyService().getEmailConfigStatus() == ConfigStatus2.SUCCESS)
            {
                if(genericPolicy != null && genericPolicy.credentials != null)
                {
                    genericPolicy.setUserConfiguration();
                }
            }
        }
    }

    /**
     * Handle the set-up with the information from an intent.
     * @param intent The setup intent. Cannot be {@code null}.
     */
    public void handleWorkflow(Intent intent)
    {
        // First get the email client id
        String emailClientId = intent.getStringExtra("EXTRA_MAIL_CONFIG_WORKFLOW");
        // The extra is matched by exact string. A null or any other value does nothing.
        if("EXCHANGE".equals(emailClientId))
        {
            configureExchange();
        }
        else if("GENERIC".equals(emailClientId))
        {
            configureGeneric();
        }
    }

    /**
     * Determine if exchange needs to be enabled.
     */
    private void configureExchange()
    {
        DevicePolicies policySet = application.getPolicyService().getPolicySet();
        if(policySet != null)
        {
            // Exchange ActiveSync Policy
            ExchangeConfig exchangePolicy = policySet.getExchangeActiveSyncPolicy();
            if(exchangePolicy != null && exchangePolicy.emailConfig != null)
            {
                // Check if the Email Agent is missing
                if(ExchangeConfig.isEmailClientMissing() && exchangePolicy.promptUserInstall)
                {
                    // Email Agent is missing, so initiate the download
                    Logger3.info(TAG, "ActiveSync: Email Agent missing. Initiate Download");
                    ExchangeConfig.installTouchdown();
                }
                else if(!ExchangeConfig.isEmailClientMissing())
                {
                    // Email Agent is installed
                    // Initiate the configuration flow
                    MailAccountProfile profile = exchangePolicy.getEmailConfig();
                    certConfigurator.configureEmail(profile);
                }
            }
        }
    }

    /**
     * Configure an email agent.
     */
    public void configureEmailAccount()
    {
        // Out of compliance, nothing is configured, downloaded or prompted.
        if(!application.getComplianceManager().isOutOfCompliance())
        {
            ExchangeConfig exchangePolicy = application.getPolicyService().getPolicySet().getExchangeActiveSyncPolicy();
            ConfigStatus2 emailConfigStatus = application.getPolicyService().computeEmailConfigStatus(true);
            // Branch order matters. SUCCESS configures directly without checking for the agent.
            // Next, if credentials are not required and status is not FAILURE, the agent is
            // downloaded or email is configured. Next, a missing admin-specified UPN triggers a
            // fetch. Otherwise the user is prompted.
            if(emailConfigStatus == ConfigStatus2.SUCCESS)
            {
                certConfigurator.configureEmail(exchangePolicy.getEmailConfig());
            }
            else if(!PolicyCompliance.isEmailCredentialsRequired() && emailConfigStatus != ConfigStatus2.FAILURE)
            {
                if(ExchangeConfig.isEmailClientMissing() && exchangePolicy.promptUserInstall)
                {
                    Logger3.info(TAG, "ActiveSync: Email Agent missing. Initiate Download");
                    ExchangeConfig.installTouchdown();
                }
                else
                {
                    certConfigurator.configureEmail(exchangePolicy.getEmailConfig());
                }
            }
            else if(PolicyCompliance.isAdminSpecifiedUpnUsed() && !PolicyCompliance.hasEmailUpnSet())
            {
                // UPN is not available yet, so show a wait message and fetch it
                int msgId = StringRes.please_wait_download_configuration;
                // The toast always shows. The same string id also goes to the UI handler as what
                // 4, but only if a handler exists.
                Toast.makeText(application, application.getString(msgId), Toast.LENGTH_LONG).show();
                Message msg = new Message();
                msg.what = 4;
                msg.arg1 = msgId;
                UIHandler handler = application.getUIHandler();
                if(handler != null)
                {
                    handler.sendMessage(msg);
                }

                Logger3.info(TAG, "ActiveSync: UPN Required. Firing intent to fetch it.");
                Intent retrieveUpnIntent = new Intent(application, PolicyIntentHandler.class);
                retrieveUpnIntent.setAction("com.zalrenex.maas360.android.policy.email.upn.retry");
                // This only requests the UPN. Email configuration is not resumed from this method.
                IntentLauncher.startServiceSafely(application, retrieveUpnIntent);
            }
            else
            {
                // Credentials missing. So prompt user for credentials
                CredentialsMode credsMode = exchangePolicy.emailConfig.policy;
                Intent emailCredsIntent = new Intent(application, EmailConfigureEmailCredsActivity.class);
                emailCredsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Any mode other than PROMPT_USER or ADMIN_SPECIFIED, null included, falls through
                // to device enrollment credentials.
                if (credsMode == CredentialsMode.PROMPT_USER)
                {
                    // User will be prompted for email credentials
                    emailCredsIntent.putExtra("CREDS_TO_USE", "PROMPT_USER_FOR_EMAIL_CRED");
                }
                else if (credsMode == CredentialsMode.ADMIN_SPECIFIED)
                {
                    emailCredsIntent.putExtra("CREDS_TO_USE", "USE_ADMIN_SPECIFIED_CRED");
                }
                else
                {
                    emailCredsIntent.putExtra("CREDS_TO_USE", "USE_DEVICE_ENROLLMENT_CRED");
                }
                application.startActivity(emailCredsIntent);
            }
        }
    }

    /**
     * Configure only the generic account.
     */
    private void configureGeneric()
    {
        DevicePolicies policySet = application.getPolicyService().getPolicySet();
        if(policySet != null)
        {
            // Generic Email Policy
            GenericEmailPolicy genericPolicy = policySet.getGenericEmailPolicy();

            if(genericPolicy != null)
            {
                if(genericPolicy.credentials != null)
                {
                    genericPolicy.enforce(false);
                }
            }
        }
    }

    /**
     * <p>This method will configure S/MIME Certificate specified in Settings</p>
     */
    public void configureSmimeCert()
    {
        VpnConfigHandler emailClient = application.getApiManager().getEmailClient();
        ExchangeConfig exchangePolicy = application.getPolicyService().getPolicySet().getExchangeActiveSyncPolicy();

        // Create the S/MIME config
        PolicyDetails policyDetails = createSmimeConfig(emailClient, exchangePolicy.emailConfig);

        // Configure S/MIME Cert
        ServiceResponse serviceResponse = emailClient
                .installWithFlag(exchangePolicy.emailConfig, false, policyDetails);
        // Response code 36 is handled as a missing email agent: download it and schedule a retry.
        // A null response or any other code is ignored.
        if (serviceResponse != null && serviceResponse.getResponseCode() == ServiceResponse.INVALID_EMAIL_CLIENT)
        {
            // Email Agent is missing, so initiate the download
            Logger3.info(TAG, "ActiveSync: Email Agent missing while configuring SmimeCert. Initiate Download");
            ExchangeConfig.installTouchdown();

            ExchangeConfig.postConfigureEmailIntent();
        }
    }

    /**
     * <p>This method will be invoked on receiving postpone configuration timer event, if any.</p>
     *
     * @param serverIntent intent containing the server postpone timer intent
     */
    public void onPostponeTimer(final Intent serverIntent)
    {
        // A null intent is ignored. Null extras are not checked here; the resulting exception is
        // logged inside dispatchPostponeCommand.
        if(serverIntent != null)
        {
            Bundle extras = serverIntent.getExtras();

            // Get the current policy set
            DevicePolicies policySet = application.getPolicyService().getPolicySet();
            if(policySet != null)
            {
                ExchangeConfig exchangePolicy = policySet.getExchangeActiveSyncPolicy();
                if(exchangePolicy != null)
                {
                    dispatchPostponeCommand(exchangePolicy, extras);
                }
            }
        }
    }

    /**
     * Helper method that will dispatch the postpone command.
     * @param exchangePolicy The exchange policy
     * @param extras The extras
     */
    private void dispatchPostponeCommand(ExchangeConfig exchangePolicy, Bundle extras)
    {
        try
        {
            // Get the command type
            String commandString = extras.getString("Command");
            Logger3.info(TAG, "ActiveSync: Postpone Timer Event Received ", commandString);
            if(DeviceUtils.isNotEmpty(commandString))
            {
                boolean oldSetting = false;
                // valueOf throws for a name that is not an ControlAction constant. The catch below
                // logs it, and no command runs.
                ControlAction command = ControlAction.valueOf(commandString);
                String oldSettingString = extras.getString("OldSetting");
                if(DeviceUtils.isNotEmpty(oldSettingString))
                {
                    // Boolean.valueOf yields true only for "true", ignoring case. Any other text
                    // keeps false.
                    oldSetting = Boolean.valueOf(oldSettingString);
                }
                switch(command)
                {
                    case CONFIGURE_EMAIL:
                        certConfigurator.configureEmail(exchangePolicy.getEmailConfig());
                        break;
                    case SET_USER_CONFIGURATION:
                        certConfigurator.setUserConfiguration(exchangePolicy.getEmailConfig());
                        break;
                    case SET_USER_CERT_CONFIGURATION:
                        configureCertificate(exchangePolicy.getEmailConfig());
                        break;
                    // removeCertificate only applies the S/MIME configuration, the same call that
                    // setPolicies makes.
                    case SET_SMIME_CONFIGURATION:
                        removeCertificate(exchangePolicy.getEmailConfig());
                        break;
                    case SET_POLICIES:
                        exchangePolicy.setEmailPolicies();
                        break;
                    case DELETE_EMAIL:
                        // The old-setting delete runs only when the "OldSetting" extra parsed as
                        // true.
                        if(oldSetting)
                        {
                            exchangePolicy.applyPolicyChanges();
                        }
                        else
                        {
                            exchangePolicy.queryEmailAccount();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        catch(Exception ex)
        {
            Logger3.error(TAG, ex);
        }
    }

    /**
     * Called when an email agent is available to be configured.
     * @param isInternal whether the email agent is available for configuration
     */
    public void onEmailClientAvailable(boolean isInternal)
    {
        // Stop any email client download
        stopEmailDownload();

        // Check if we are out of compliance
        if (application.getComplianceManager().isOutOfCompliance())
        {
            Logger3.info(TAG, "ActiveSync: Skipping configure of email since we are out of compliance");
            return;
        }

        boolean credentialsRequired = PolicyCompliance.isEmailCredentialsRequired();
        Logger3.info(TAG, "ActiveSync: EmailClientAvailable, email creds required: " + credentialsRequired, " " 
                + isInternal);

        // When isInternal is false, nothing is done beyond stopping the download.
        if(isInternal)
        {
            if(credentialsRequired)
            {
                // Prompt user for email credentials
                ExchangeConfig exchangePolicy = application.getPolicyService().getPolicySet().getExchangeActiveSyncPolicy();
                Class<?> mClass = EmailChangePasswordActivity.class;

                // PROMPT_USER gets the credentials screen. Every other mode gets the
                // change-password screen.
                if(exchangePolicy.emailConfig.policy == CredentialsMode.PROMPT_USER)
                {
                    mClass = EmailConfigureEmailCredsActivity.class;
                }

                Intent configureCredsIntent = new Intent(application, mClass);
                configureCredsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Logger3.info(TAG, "ActiveSync: Launching " + mClass.getSimpleName());
                application.startActivity(configureCredsIntent);
            }
            else
            {
                // Password exchange is not needed. Can setup email.
                configureEmailAccount();
            }
        }
    }

    /**
     * Stop email client download, if it was initiated.
     */
    private void stopEmailDownload()
    {
        Logger3.info(TAG, "ActiveSync: Email Client Download stopped");
        // The stopped state is written to preferences whether or not an alarm was actually
        // pending.
        application.getStorage().getPreferences().updateString("emailClientDownloadState",
                "emailClientStopped");
        Intent stopDownloadIntent = new Intent(application, ActionIntentHandler.class);
        stopDownloadIntent.setAction("EMAIL_AGENT_DOWNLOAD_STOPPED");

        // Cancelling finds only an alarm whose PendingIntent has the same request code and an
        // intent equal by filterEquals (same action and component). Changing request code 0 or the
        // action here would leave the scheduled alarm in place.
        PendingIntent stopDownloadPendingIntent = PendingIntentFactory.create(application,
                0,
                stopDownloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmScheduler.cancel(TAG, application, stopDownloadPendingIntent);
    }

    /**
     * Configure only the user configuration.
     */
    public void configureUserSettings()
    {
        DevicePolicies policySet = application.getPolicyService().getPolicySet();

        // Exchange ActiveSync Policy
        if(policySet != null)
        {
            ExchangeConfig exchangePolicy = policySet.getExchangeActiveSyncPolicy();
            if(exchangePolicy != null)
            {
                MailAccountProfile configuredProfile = exchangePolicy.getEmailConfig();
                certConfigurator.setUserConfiguration(configuredProfile);
            }
        }
    }

    /**
     * Apply the S/MIME configuration of the exchange profile.
     */
    public void setPolicies()
    {
        DevicePolicies policySet = application.getPolicyService().getPolicySet();
        if(policySet != null)
        {
            // Exchange ActiveSync Policy
            ExchangeConfig exchangePolicy = policySet.getExchangeActiveSyncPolicy();
            if(exchangePolicy != null)
            {
                MailAccountProfile configuredProfile = exchangePolicy.getEmailConfig();
                certConfigurator.setSmimeConfiguration(configuredProfile);
            }
        }
    }

    /**
     * Configure the client certificates.
     * @param profile The configured profile
     */
    public void configureCertificate(MailAccountProfile profile)
    {
        // Delegates directly, with no policy or compliance checks.
        certConfigurator.setUserCertConfiguration(profile);
    }

    /**
     * Configure the client certificate of the Knox container's email account: the account is
     * configured again (applySettings).
     * @param account The configured account
     */
    public void configureCertificate(KnoxEmailAccount account)
    {
        applySettings(account);
    }

    /**
     * Apply the S/MIME configuration.
     * @param profile The configured profile
     */
    public void removeCertificate(MailAccountProfile profile)
    {
        certConfigurator.setSmimeConfiguration(profile);
    }

    /**
     * Create the detailed email config instance.
     * @param emailClient The email client
     * @param ewpProfile The exchange web profile
     * @return The policy details
     */
    public PolicyDetails createSmimeConfig(VpnConfigHandler emailClient, MailAccountProfile ewpProfile)
    {
        // Delegates directly. The profile is passed through unchanged, and no null checks are made
        // here.
        return certConfigurator.createSmimeConfig(emailClient, ewpProfile);
    }

    /**
     * Apply the configured settings onto a Knox email.
     * @param account The email to apply
     */
    public void applySettings(KnoxEmailAccount account)
    {
        certConfigurator.applySettings(account);
    }
}
