/*
 * Creates, removes and adjusts one Exchange ActiveSync account described by a MailAccountProfile
 * through the Samsung enterprise ExchangeAccountPolicy, which each method fetches from the
 * EnterpriseDeviceManager. The account methods find the account by passing the profile's
 * emailAddress, description and the part of profileKey before the first colon to getAccountId, and
 * most of them treat an id of -1 or lower as no account. Adding and deleting announce the change
 * with sendAccountsChangedBroadcast. Configuring, whether it adds an account or finds one already
 * there, schedules EVALUATE_GENERIC_EMAIL_CONFIG_STATUS_INTENT's Exchange counterpart,
 * EVALUATE_EXCHANGE_CONFIG_STATUS_INTENT, for SamsungIntentHandler and stores it in the SDK
 * controller. The S/MIME methods release the current certificate before changing the signing and
 * encryption requirements.
 */
package unnamed;

import android.app.PendingIntent;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.ExchangeAccountPolicy;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.SamsungIntentHandler;

public class ExchangeEmailManager implements EnterpriseKnoxFwTranslate {

    /**
     * Searched in this order when choosing the client to open after an account is added; the first
     * installed package wins, so earlier entries take priority.
     */
    private static final String emailPackageNames[] = new String[] { "com.android.email",
            "com.samsung.android.email.ui", "com.samsung.android.email.provider" };
    private static final String logTag = DeviceUtils.getSimpleClassName(ExchangeEmailManager.class);
    private EnterpriseDeviceManager enterpriseDeviceManager;
    /**
     * Taken once from the ControlApplication singleton at construction; configuring reads the SDK
     * controller and device registry from it, and deleting reads the account service.
     */
    private ControlApplication controlApplication;

    public ExchangeEmailManager(EnterpriseDeviceManager enterpriseDeviceManager) {
        this.enterpriseDeviceManager = enterpriseDeviceManager;
        this.controlApplication = ControlApplication.getInstance();
    }

    /**
     * Returns true both when a matching account already exists and when a new one is added with an
     * id of 0 or more. Returns false when the add reports a negative id or when any step throws,
     * because every exception in this method is caught and logged.
     */
    public boolean configureExchangeAccount(MailAccountProfile mailAP, PolicyDetails policyDetails) {
        try {
            DeviceControl controller = controlApplication.getSdkVersion();
            ExchangeAccountPolicy exchangeAccountPolicy = enterpriseDeviceManager.getExchangeAccountPolicy();
            DevicePolicies deviceSettings = controlApplication.getDeviceRegistry().getPrimaryState();
            // The stored Exchange mail policy supplies the signature, vibration, roaming, mail and
            // calendar age, and contact and calendar sync values; the account fields come from the
            // profile.
            MailSyncSettings mailSyncSettings = deviceSettings.getExchangeMailPolicy();

            // The accept-all-certificates argument is taken from mailAP.active, and a null or
            // empty mailAP.server gives an empty alias rather than null.
            boolean acceptAllCert = mailAP.active;
            String clientCertAlias = DeviceUtils.isNullOrEmpty(mailAP.server) ? "" : mailAP.server;

            // Only the text before the first colon is used, so "host:443" yields "host", and a key
            // without a colon is used whole; a null profileKey throws here and the method returns
            // false.
            String server = mailAP.profileKey.split(":")[0];
            long accountId = exchangeAccountPolicy.getAccountId(mailAP.emailAddress, mailAP.description, server);

            // An existing account is left untouched and counted as success, though the status
            // check is still scheduled.
            if (accountId > -1) {
                Logger3.warn(logTag,"There already exists an email account with id:" 
                        + accountId + ". Hence skipping email configuration.");
                // The check is scheduled with a delay argument of 120000L, and its PendingIntent
                // is stored under the action name, the same key used after a fresh add.
                PendingIntent intentCheckPushStatus = IntentLauncher.scheduleActionWithoutExtras(controlApplication,
                        120000L, "EVALUATE_EXCHANGE_CONFIG_STATUS_INTENT",
                        SamsungIntentHandler.class);
                controller.storePendingIntent("EVALUATE_EXCHANGE_CONFIG_STATUS_INTENT", intentCheckPushStatus);
                return true;
            }
            // Certificate data is sent only when the SDK version name compares at or above 2.1 and
            // policyDetails.getFirst() is non-empty; with version "2.0", or with an empty first
            // value, the plain add in the else branch runs instead.
            boolean isSmimeEnabled = false;
            if (DeviceUtils.compareVersions(controller.getName(),
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2_1.version) >= 0) {
                if (DeviceUtils.isNotEmpty(policyDetails.getFirst()))

                    isSmimeEnabled = true;
            }

            Logger3.info(logTag,"Configuring email with username: "+mailAP.description+" and domain: "+mailAP.emailAddress);
            if(isSmimeEnabled) {
                // Both addNewAccount calls pass the same arguments, numeric literals included,
                // except the last two. Here the first value's bytes (default charset) are
                // Base64-encoded and the second value is passed unchanged, while the else branch
                // passes null for both.
                accountId = exchangeAccountPolicy.addNewAccount(mailAP.displayName, mailAP.serverAddress,
                        mailAP.description, mailAP.emailAddress, 1, 5,
                        mailAP.enabled, mailAP.displayName, "12.0", mailSyncSettings.signature,
                        mailSyncSettings.vibrateOnEmail, mailSyncSettings.vibrateOnEmailSilent,
                        mailAP.profileKey, acceptAllCert, false, mailAP.revision == 1, clientCertAlias,
                        null, 540, 1080, 127, -2,
                        mailSyncSettings.manualSyncWhenRoaming, 0, mailSyncSettings.maxCalendarAge,
                        mailSyncSettings.maxEmailAge, true,
                        mailSyncSettings.syncContacts ? 1 : 0, mailSyncSettings.syncCalendar ? 1 : 0,
                        Base64Codec.encode(policyDetails.getFirst().getBytes()),
                        policyDetails.getSecond());
            } else {
                accountId = exchangeAccountPolicy.addNewAccount(mailAP.displayName, mailAP.serverAddress,
                        mailAP.description, mailAP.emailAddress, 1, 5,
                        mailAP.enabled, mailAP.displayName, "12.0", mailSyncSettings.signature,
                        mailSyncSettings.vibrateOnEmail, mailSyncSettings.vibrateOnEmailSilent,
                        mailAP.profileKey, acceptAllCert, false, mailAP.revision == 1, clientCertAlias,
                        null, 540, 1080, 127, -2,
                        mailSyncSettings.manualSyncWhenRoaming, 0, mailSyncSettings.maxCalendarAge,
                        mailSyncSettings.maxEmailAge, true,
                        mailSyncSettings.syncContacts ? 1 : 0, mailSyncSettings.syncCalendar ? 1 : 0,
                        null,
                        null);
            }
            // A negative id from addNewAccount means the add failed; control falls through to the
            // warning and a false return.
            if (accountId >= 0) {
                Logger3.info(logTag, "Added exchange account with accountId:" + accountId);
                // The broadcast goes out before the status check is scheduled and before the 2000
                // ms pause that comes ahead of opening the mail client.
                exchangeAccountPolicy.sendAccountsChangedBroadcast();
                PendingIntent intentCheckPushStatus = IntentLauncher.scheduleActionWithoutExtras(controlApplication,
                        120000L, "EVALUATE_EXCHANGE_CONFIG_STATUS_INTENT",
                        SamsungIntentHandler.class);
                controller.storePendingIntent("EVALUATE_EXCHANGE_CONFIG_STATUS_INTENT", intentCheckPushStatus);
                Thread.sleep(2000);

                Intent emailClient = null;
                // Only the first installed package in the list is used. getLaunchIntentForPackage
                // can still return null when that package has no launcher activity, which the null
                // check below handles.
                for(String emailPackage: emailPackageNames) {
                    if(DeviceUtils.isAppInstalled(emailPackage)) {
                        Logger3.info(logTag,"Using "+emailPackage+" to configuring email");
                        emailClient = ControlApplication.getInstance().getPackageManager()
                                .getLaunchIntentForPackage(emailPackage);
                        break;
                    }
                }

                if(emailClient == null) {
                    Logger3.info(logTag, "Not able to launch Samsung email clinet, launcher intent is null");
                } else {
                    ControlApplication.getInstance().startActivity(emailClient);
                }

                // Success is reported whether or not a mail client could be opened.
                return true;
            } else {
                Logger3.warn(logTag, "Error in configuring exchange account with email address:"+mailAP.serverAddress);
            }
        } catch (Exception ex) {
            Logger3.error(logTag, ex,"Error in configuring email account");
        }
        return false;
    }

    /**
     * The looked-up id goes straight to deleteAccount without a -1 check, so for a missing account
     * deleteAccount's own result decides the outcome. An exception before deletion gives false,
     * but a true result is kept if a later step throws.
     */
    public boolean deleteExchangeAccount(MailAccountProfile mailAccountProfile) {
        boolean result = false;
        try {
            ExchangeAccountPolicy exchangeAccountPolicy = enterpriseDeviceManager.getExchangeAccountPolicy();
            String server = mailAccountProfile.profileKey.split(":")[0];
            result = exchangeAccountPolicy.deleteAccount(exchangeAccountPolicy.getAccountId(mailAccountProfile.emailAddress,
                    mailAccountProfile.description, server));
            if (result) {
                Logger3.info(logTag, "Deleted exchange account with emailAddress:", mailAccountProfile.serverAddress);
                exchangeAccountPolicy.sendAccountsChangedBroadcast();
            } else {
                Logger3.warn(logTag,new Exception("Error in deleting exchange account with email address: "),
                        mailAccountProfile.serverAddress, " ", mailAccountProfile.description, " ",
                        mailAccountProfile.emailAddress, " ", server);
            }

            // The outcome is reported, success or failure, under the EmailAddress property of the
            // agent's account. If this lookup throws, nothing is reported and the catch returns
            // the result already obtained.
            String emailAddress = controlApplication.getAccountService().getAccount().getStringProperty("EmailAddress");
            controlApplication.getSdkVersion().applyPolicy(emailAddress, ControlAction.DELETE_EMAIL, result);
        } catch (Exception e) {
            Logger3.error(logTag, e, "Error in deleting exchange account");
        }
        return result;
    }

    /**
     * Has no try block, so a null profileKey or policyDetails, or any exception from the SDK,
     * reaches the caller. The certificate is passed the same way as in the S/MIME add: the first
     * value's bytes Base64-encoded, plus the second value unchanged.
     */
    public void setClientCertificate(MailAccountProfile mailAccountProfile,
            PolicyDetails policyDetails) {
        ExchangeAccountPolicy exchangeAccountPolicy = enterpriseDeviceManager.getExchangeAccountPolicy();
        String server = mailAccountProfile.profileKey.split(":")[0];
        long accountId = exchangeAccountPolicy.getAccountId(mailAccountProfile.emailAddress,
                mailAccountProfile.description, server);
        if (accountId <= -1) {
            Logger3.warn(logTag,"There exists no exchange account with the current configuration: Domain:"
                    + mailAccountProfile.emailAddress + " UserName:" + mailAccountProfile.description + " Server:"
                    + mailAccountProfile.profileKey + ". Hence skipping applying settings.");
            return;
        }
        exchangeAccountPolicy.setClientAuthCert(
                Base64Codec.encode(policyDetails.getFirst().getBytes()),
                policyDetails.getSecond(), accountId);

        // The return value of setClientAuthCert is not read, so the toast appears whenever that
        // call returns without throwing.
        DeviceUtils.showLongToast(controlApplication.getString(StringResources4.email_cert_configuration_success));
    }

    /**
     * Releases the account's S/MIME certificate and then turns off both the encrypted-message and
     * signed-message requirements; exceptions reach the caller.
     */
    public void clearSmimeSettings(MailAccountProfile mailAccountProfile,
            boolean isDefaultClient) {
        ExchangeAccountPolicy exchangeAccountPolicy = enterpriseDeviceManager.getExchangeAccountPolicy();
        String server = mailAccountProfile.profileKey.split(":")[0];
        long accountId = exchangeAccountPolicy.getAccountId(mailAccountProfile.emailAddress,
                mailAccountProfile.description, server);
        if (accountId <= -1) {
            Logger3.warn(logTag,"There exists no exchange account with the current configuration: Domain:"
                    + mailAccountProfile.emailAddress + " UserName:" + mailAccountProfile.description + " Server:"
                    + mailAccountProfile.profileKey + ". Hence skipping applying settings.");
            return;
        }
        exchangeAccountPolicy.setReleaseSMIMECertificate(accountId);
        exchangeAccountPolicy.setRequireEncryptedSMIMEMessages(accountId, false);
        exchangeAccountPolicy.setRequireSignedSMIMEMessages(accountId, false);
    }

    public void applySmimeConfiguration(MailAccountProfile mailAccountProfile,
            String alias, String password, boolean sign, boolean encrypt) {
        ExchangeAccountPolicy exchangeAccountPolicy = enterpriseDeviceManager.getExchangeAccountPolicy();
        String server = mailAccountProfile.profileKey.split(":")[0];
        long accountId = exchangeAccountPolicy.getAccountId(mailAccountProfile.emailAddress,
                mailAccountProfile.description, server);
        if (accountId <= -1) {
            Logger3.warn(logTag,
                    "ActiveSync: There exists no exchange account with the current configuration: Domain:"
                            + mailAccountProfile.emailAddress + " UserName:" + mailAccountProfile.description
                            + " Server:" + mailAccountProfile.profileKey
                            + ". Hence skipping applying SMIME settings.");
            return;
        }

        //delete already configured smime certificates
        exchangeAccountPolicy.setReleaseSMIMECertificate(accountId);
        Logger3.debug(logTag, "Released previous smime certificates if any ");

        // Unlike the other SDK calls here, this one is treated as successful when it returns -1,
        // and only then are the encrypt and sign requirements applied. On any other code the
        // earlier certificate stays released and the requirements are left as they were.
        int result = exchangeAccountPolicy.setForceSMIMECertificate(accountId, alias, password);
        if(result == -1) {
            exchangeAccountPolicy.setRequireEncryptedSMIMEMessages(accountId, encrypt);
            exchangeAccountPolicy.setRequireSignedSMIMEMessages(accountId, sign);
            Logger3.info(logTag, "ActiveSync: smime configuration : succeeded");
        } else {
            Logger3.error(logTag, "ActiveSync: smime configuration : failed with error code: "+result);
        }

    }

    /**
     * Returns null when the policy object is null or when any exception is thrown, so callers must
     * handle a null id.
     */
    public String getDeviceId() {
        String deviceId = null;
        try {
            ExchangeAccountPolicy exchangeAccountPolicy = enterpriseDeviceManager
                    .getExchangeAccountPolicy();
            if (exchangeAccountPolicy == null) {
                Logger3.info(logTag,
                        "Unable to get exchange account instance, so retunring device id as null");
            } else {
                deviceId = exchangeAccountPolicy.getDeviceId();
            }
        } catch (Exception e) {
            Logger3.error(logTag, e, "Error in getting device id");
        }
        return deviceId;
    }

    /**
     * The SDK's own name of its version, for example "ENTERPRISE_SDK_VERSION_2_1".
     */
    @Override
    public String getVersionString() {
        return String.valueOf(enterpriseDeviceManager.getEnterpriseSdkVer());
    }
}
