/*
 * Creates, looks up, updates and deletes device email accounts through the enterprise device
 * manager's EmailAccountPolicy, driven by a GenericEmailCredentials object. Every operation finds
 * its account by the same key (username, incoming server address, lower-cased email address)
 * through getGenericAccountId, where -1 means no match. Creation needs an account that does not
 * exist yet, while password and policy updates and deletion need one that does. After a change,
 * the code sends the accounts-changed broadcast so the device picks it up. The short wrappers at
 * the end expose the same operations under the names that GenericEmailClientHandler calls.
 */
package unnamed;

import android.app.PendingIntent;
import android.app.enterprise.EmailAccountPolicy;
import android.app.enterprise.EmailPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.ExchangeAccountPolicy;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.SamsungIntentHandler;

public class GenericEmailManager {

    private static final String logTag =
            DeviceUtils.getSimpleClassName(EnterprisePolicyController.class);
    /**
     * Supplies the email, email-account and Exchange policy objects. It is fixed at construction
     * and shared by every method.
     */
    private EnterpriseDeviceManager enterpriseDeviceManager;
    private ControlApplication controlApplication;

    public GenericEmailManager(EnterpriseDeviceManager enterpriseDeviceManager) {
        this.enterpriseDeviceManager = enterpriseDeviceManager;
        this.controlApplication = ControlApplication.getInstance();
    }

    /**
     * Returns true only when a new account was added. It returns false for null credentials, for
     * an SDK version below 2, for an account that already exists, or when setup throws before the
     * account is added. If the post-add steps (the sleep or launching the mail app) throw, the
     * method still returns true, because result is set right after the add.
     */
    public boolean configureGenericEmail(GenericEmailCredentials cred) {
      boolean result = false;
        if (cred == null) {
            return result;
        }
        DeviceControl agentSettings = ControlApplication.getInstance().getSdkVersion();
        String configuredSdkVersion = agentSettings.getName();

        // Example: a configured SDK name that compares lower than version 2 returns false before
        // any account lookup or parsing happens.
        if (DeviceUtils.compareVersions(configuredSdkVersion,
                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) < 0) {
            return result;
        }

        String accountName = cred.accountDisplayName;
        // The lower-cased address is used both as the lookup key and as the sender address. The
        // delete, password and policy methods lower-case it the same way so that they find the
        // same account.
        String emailAddress = cred.emailAddress.toLowerCase();
        String senderEmailAddress = cred.emailAddress.toLowerCase();
        String domain = cred.incomingServerAddress;
        // A port string that is not numeric throws NumberFormatException. The catch below handles
        // it, so the method returns false.
        int incomingPort = Integer.valueOf(cred.incomingServerPort);
        String incomingUsername = cred.username;
        String incomingPassword = cred.password;
        String outgoingHost = cred.outgoingServerAddress;
        int outgoingPort = Integer.valueOf(cred.outgoingServerPort);
        String outgoingUsername = cred.username;
        // The outgoing server gets the incoming password only when the credentials say they share
        // it. Otherwise it is set to the empty string.
        String outgoingPassword = cred.samePasswordForIncomingOutgoing ? cred.password : "";
        boolean outIsSsl = cred.outgoingServerUseSSL;
        boolean outIsTls = cred.outgoingServerAcceptTLSCertificates;
        boolean outAcceptAllCerts = cred.outgoingServerAcceptAllCertificates;
        boolean inIsSsl = cred.incomingServerUseSSL;
        boolean inIsTls = cred.incomingServerAcceptTLSCertificates;
        boolean inAcceptAllCerts = cred.incomingServerAcceptAllCertificates;
        String signature = cred.signature;

        try {
            EmailAccountPolicy emailAccountPolicy =
                    enterpriseDeviceManager.getEmailAccountPolicy();

            // Any value below zero means there is no match (-1 also comes back if the lookup
            // throws), so the account is added. A non-negative id means it already exists.
            long accountId = getGenericAccountId(incomingUsername, domain, emailAddress);
            if (accountId < 0) {
                accountId =
                        emailAccountPolicy
                                .addNewAccount(accountName, emailAddress,
                                        domain, incomingPort, incomingUsername,
                                        incomingPassword, senderEmailAddress,
                                        outgoingHost, outgoingPort,
                                        outgoingUsername, outgoingPassword,
                                        outIsSsl, outIsTls, outAcceptAllCerts,
                                        inIsSsl, inIsTls, inAcceptAllCerts,
                                        signature, false);
                if (accountId >= 0) {
                    Logger3.debug(logTag,
                            "Configuring email account is Success" + accountId);
                    result = true;
                    // Schedules a status check for 120000 ms (two minutes) later, handled by
                    // SamsungIntentHandler. The pending intent is stored under the same action
                    // name so it can be found again.
                    PendingIntent intentEmailAccount = IntentLauncher
                            .scheduleActionWithoutExtras(controlApplication,
                                    120000L, "EVALUATE_GENERIC_EMAIL_CONFIG_STATUS_INTENT",
                                    SamsungIntentHandler.class);
                    controlApplication.getSdkVersion().storePendingIntent(
                            "EVALUATE_GENERIC_EMAIL_CONFIG_STATUS_INTENT",
                            intentEmailAccount);
                    emailAccountPolicy.sendAccountsChangedBroadcast();

                    // Blocks the calling thread for two seconds after the broadcast, before the
                    // mail app is launched.
                    Thread.sleep(2000);

                    // The launch intent comes from the package manager for the stock email
                    // package, and the activity is started from the application context.
                    final Intent emailClient = ControlApplication.getInstance().getPackageManager()
                            .getLaunchIntentForPackage("com.android.email");
                    ControlApplication.getInstance().startActivity(emailClient);

                    result = true;
                } else {
                    Logger3.debug(logTag,
                            "Configuring email account is Failure");
                    result = false;
                }
            } else {
              // An existing account is not reconfigured and the method reports false. The same
              // two-minute status check is still scheduled and stored.
              result = false;
              Logger3.debug(logTag, "email account already configured");
              PendingIntent intentEmailAccount = IntentLauncher
                  .scheduleActionWithoutExtras(controlApplication,
                      120000L, "EVALUATE_GENERIC_EMAIL_CONFIG_STATUS_INTENT",
                      SamsungIntentHandler.class);
              controlApplication.getSdkVersion().storePendingIntent(
                  "EVALUATE_GENERIC_EMAIL_CONFIG_STATUS_INTENT",
                  intentEmailAccount);
            }
        } catch (Exception ex) {
            Logger3.warn(logTag, ex, "Error in configuring generic email");
        }
        return result;
    }

    /**
     * Deletes the account matching the credentials' key and returns whether the deletion
     * succeeded. It returns false when there is no match, when cred is null, or when the call
     * throws.
     */
    public boolean deleteGenericEmail(GenericEmailCredentials cred) {
        boolean result = false;
        if (cred == null) {
            return result;
        }
        try {
            long accountId = getGenericAccountId(cred.username, cred.incomingServerAddress, cred.emailAddress.toLowerCase());
            if(accountId > -1) {
                EmailAccountPolicy emailAccountPolicy = enterpriseDeviceManager.getEmailAccountPolicy();
                result = emailAccountPolicy.deleteAccount(accountId);
                if (result) {
                    Logger3.debug(logTag, " deleting Account is Success !!!");
                    emailAccountPolicy.sendAccountsChangedBroadcast();
                } else {
                    Logger3.debug(logTag,  " deleting Account is Failure !!!");
                }
                // Reports the outcome under the display name for both success and failure. This
                // happens only when an account was found.
                controlApplication.getSdkVersion().applyPolicy(cred.accountDisplayName, ControlAction.DELETE_GENERIC_EMAIL, result);
            }
            else {
                Logger3.info(logTag, "deleteAccount() - No account exists with the current configuration");
            }
        } catch (Exception ex) {
            Logger3.warn(logTag, ex, "Error in deleting generic email account");
        }
        return result;
    }

    /**
     * Sets cred.password on both the incoming and outgoing servers, whatever
     * samePasswordForIncomingOutgoing says. No exception is caught here, so policy call failures
     * reach the caller.
     */
    public void setServerPasswords(GenericEmailCredentials cred) {
        if (cred != null) {
            long accountId = getGenericAccountId(cred.username, cred.incomingServerAddress, cred.emailAddress.toLowerCase());
            if (accountId > -1) {
                EmailAccountPolicy emailAccountPolicy = enterpriseDeviceManager.getEmailAccountPolicy();
                emailAccountPolicy.setInComingServerPassword(cred.password, accountId);
                emailAccountPolicy.setOutGoingServerPassword(cred.password, accountId);
                emailAccountPolicy.sendAccountsChangedBroadcast();
            }
            else {
                Logger3.info(logTag, "setUserConfiguration() - No account exists with the current configuration");
            }
        }
    }

    public void applyGenericEmailPolicies2(GenericEmailCredentials cred) {
        if (cred != null) {
            long accountId = getGenericAccountId(cred.username, cred.incomingServerAddress, cred.emailAddress.toLowerCase());
            if (accountId > -1) {
                EmailAccountPolicy emailAccountPolicy = enterpriseDeviceManager.getEmailAccountPolicy();
                // The default-account flag is only ever set here, never cleared. A false value
                // leaves the current default unchanged.
                if (cred.defaultProfile) {
                    emailAccountPolicy.setAsDefaultAccount(accountId);
                }
                emailAccountPolicy.setInComingServerAcceptAllCertificates(cred.incomingServerAcceptAllCertificates,
                        accountId);
                emailAccountPolicy.setOutGoingServerAcceptAllCertificates(cred.outgoingServerAcceptAllCertificates,
                        accountId);
                emailAccountPolicy.setInComingServerSSL(cred.incomingServerUseSSL, accountId);
                emailAccountPolicy.setOutGoingServerSSL(cred.outgoingServerUseSSL, accountId);
                emailAccountPolicy.setAccountName(cred.accountDisplayName, accountId);
                emailAccountPolicy.setSenderName(cred.senderName, accountId);

                String signature = cred.signature;
                emailAccountPolicy.setSignature(signature, accountId);
                emailAccountPolicy.setAlwaysVibrateOnEmailNotification(
                        cred.alwaysVibrateOnNewEmailNoti, accountId);
                emailAccountPolicy.setSilentVibrateOnEmailNotification(
                        cred.vibrateOnNewEmailNotiIfSilent, accountId);

                // Forwarding is keyed by cred.accountDisplayName. On SDKs below version 3, this step is
                // silently skipped.
                setAllowEmailForwarding2(cred.accountDisplayName, !cred.preventMovingMailToOtherAccounts);
                emailAccountPolicy.sendAccountsChangedBroadcast();
            }
            else {
                Logger3.info(logTag, "applyGenericEmailPolicies() - No account exists with the current configuration");
            }
        }
    }

    /**
     * Returns the id from EmailAccountPolicy.getAccountId. Any exception is logged and turns into
     * -1, so callers only need to test for a negative result.
     */
    public long getGenericAccountId(String accountName, String domain, String emailAddress) {
        long accountId = -1;
        try {
            EmailAccountPolicy emailAccountPolicy = enterpriseDeviceManager.getEmailAccountPolicy();
            accountId = emailAccountPolicy.getAccountId(accountName,
                    domain, emailAddress);
        } catch (Exception ex) {
            Logger3.warn(logTag, ex, "Exception: ");
        }
        return accountId;
    }

    /**
     * Works like getGenericAccountId, but searches the Exchange account policy. It also returns -1
     * on an exception.
     */
    public long getExchangeAccountId(String accountName, String domain, String emailAddress) {
        long accountId = -1;
        try {
            ExchangeAccountPolicy exchangeAccountPolicy = enterpriseDeviceManager.getExchangeAccountPolicy();
            accountId = exchangeAccountPolicy.getAccountId(accountName,
                    domain, emailAddress);
        } catch (Exception ex) {
            Logger3.warn(logTag, ex, "Exception: ");
        }
        return accountId;
    }

    /**
     * Changes forwarding only when the configured SDK version is at least version 3. The key
     * parameter is passed to EmailPolicy unchanged. A false result from the policy is not logged,
     * and exceptions are logged and swallowed.
     */
    public void setAllowEmailForwarding2(String emailAddress, boolean allow) {
        try {
            DeviceControl agentSettings = controlApplication.getSdkVersion();
            String configuredSdkVersion = agentSettings.getName();

            if (DeviceUtils.compareVersions(configuredSdkVersion,
                    EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) < 0) {
                return;
            }

            EmailPolicy emailPolicy = enterpriseDeviceManager.getEmailPolicy();
            boolean res = emailPolicy.setAllowEmailForwarding(emailAddress, allow);
            if (res) {
                Logger3.debug(logTag, "successfully set setAllowEmailForwarding");
            }
        } catch (Exception ex) {
            Logger3.warn(logTag, ex, "Exception: ");
        }
    }

    /* The client calls of GenericEmailClientHandler, under the names that it uses. */

    public boolean configureAccount(GenericEmailCredentials cred) {
        // Returns false when the account already exists, just as configureGenericEmail does.
        return configureGenericEmail(cred);
    }

    /** The stored password changed: it is set on the account's servers. */
    public void updateAccount(GenericEmailCredentials cred) {
        setServerPasswords(cred);
    }

    public boolean deleteAccount(GenericEmailCredentials cred) {
        // Returns false when no matching account exists.
        return deleteGenericEmail(cred);
    }

    public void applyPolicies(GenericEmailCredentials cred) {
        // Applies certificate, SSL, naming, signature, vibration and forwarding settings to an
        // existing account. If there is no match, it only logs.
        applyGenericEmailPolicies2(cred);
    }

    /** The id of the matching account; below zero when none is configured. */
    public long queryAccountTimestamp(String accountName, String domain, String emailAddress) {
        return getGenericAccountId(accountName, domain, emailAddress);
    }
}
