/*
 * Pushes email account settings from the app's preference store and user cert store into the email
 * client object supplied by the module core, covering several native email actions and one Knox
 * container action. Each action returns early when selective wipe is enforced, checks the profile
 * fields it needs, and copies the stored username, domain, password and CSN onto the profile. It
 * then hands the profile to one client call. When the client answers POSTPONSE_CONFIGURE,
 * configureEmail, setUserConfiguration and setUserCertConfiguration schedule a delayed intent to
 * EmailClientsIntentHandler whose Command reruns the same action, while setSmimeConfiguration
 * hands off to ExchangeConfig instead. Cert data and passwords travel in a PolicyDetails bundle
 * whose numbered slots must agree between createSmimeConfig, setUserCertConfiguration and
 * setSmimeConfiguration.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.services.intenthandlers.EmailClientsIntentHandler;
import com.garravel.android.aidl.ServiceResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class used to configure email accounts
 */
class EmailConfigurator {
    /**
     * The class's simple name is the tag for every Logger3 call here.
     */
    private static final String logTag = EmailConfigurator.class.getSimpleName();

    /**
     * Implements the Configure a Native Email Account action
     */
    public void configureEmail(MailAccountProfile emailProfile) {
        // Any exception, including a NullPointerException from a missing service, is logged at
        // warn level and swallowed, so the caller never learns that configuration failed.
        try {
            Logger3.info(logTag, "ActiveSync: configureEmailAccount called");

            // The wipe check runs before anything else, so nothing is read from or written to the
            // store or the client while selective wipe is enforced.
            if (ControlApplication.getInstance().isSelectiveWiped()) {
                Logger3.info(logTag, "ActiveSync: Cannot configure email since selective wipe is enforced");
                return;
            }

            // The CSN is read before the client null check, but it is only used later as the
            // profile label.
            VpnConfigHandler emailClient = ControlApplication.getInstance().getModuleCore().getEmailClient();
            PreferenceStore2 store = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            String csn = store.getString("CSN");
            // A null client means no supported email client is present; control goes to the else
            // branch, which only logs.
            if (emailClient != null) {
                if (emailProfile == null) {
                    Logger3.warn(logTag, "ActiveSync: Email config not available.");
                    return;
                }

                // The configuration_email_address key takes priority, and EmailAddress is read
                // only when that value is null or empty; for example an empty first value means
                // the EmailAddress value is used.
                String emailId = store.getString("configuration_email_address");
                if (TextUtils.isEmpty(emailId)) {
                    emailId = store.getString("EmailAddress");
                }

                // Both fields take the email address
                emailProfile.serverAddress = emailId;
                emailProfile.displayName = emailId;

                // The check runs after the overwrite, so whatever serverAddress the caller put in
                // the profile is ignored; if both store keys are empty, the method returns before
                // any client call or store write.
                if (DeviceUtils.isNullOrEmpty(emailProfile.serverAddress)) {
                    Logger3.error(logTag, "ActiveSync: Cannot configure email since email address is empty");
                    return;
                }

                // The address is kept in a local because it later becomes the preference key for
                // the stored status.
                String emailServerAddress = emailProfile.serverAddress;
                String userName = store.getString("email_username");
                String domain = store.getString("email_domain");
                String password = store.getString("email_password");

                // These four profile fields get the stored values in exactly this pairing, and the
                // other native actions repeat the same pairing, so a change here must be mirrored
                // there.
                emailProfile.description = userName;
                emailProfile.emailAddress = domain;
                emailProfile.domain = password;
                emailProfile.label = csn;

                // The bundle is built before install and is never null; it stays empty when no
                // certs apply.
                PolicyDetails certBundle = createSmimeConfig(emailClient, emailProfile);
                ServiceResponse response = emailClient.install(emailProfile, certBundle);

                // Only POSTPONSE_CONFIGURE triggers a retry; a null response or any other code
                // goes to the else branch and stores status 3.
                if (response != null && response.getResponseCode() == ServiceResponse.POSTPONSE_CONFIGURE) {
                    Logger3.warn(logTag, "ActiveSync: create postpone intent for configure email");
                    Map<String, String> pendingParams = new HashMap<String, String>();
                    // The Command value tells EmailClientsIntentHandler which action to rerun when
                    // the delayed intent fires.
                    pendingParams.put("Command", ControlAction.CONFIGURE_EMAIL.toString());
                    // A null return means the delayed action could not be scheduled; that is only
                    // logged, and no other retry is made from here.
                    if (IntentLauncher.scheduleDelayedAction(
                            ControlApplication.getInstance(), 10000L,
                            "POSTPONE_NATIVE_EMAIL_OPERATION_INTENT",
                            EmailClientsIntentHandler.class, pendingParams) == null) {
                        Logger3.error(logTag, "ActiveSync: Error creating postpone timer for configure email");
                    }
                }
                else {
                    // Stores status 3 for the configured email address
                    store.putInt(emailServerAddress, 3);
                }
            } else {
                Logger3.info(logTag, "ActiveSync: No supported email clients on the device for configuring email");
            }
        } catch (Exception e) {
            Logger3.warn(logTag, e, "ActiveSync: Exception while configuring email account");
        }
    }

    /**
     * Collects the user cert and the Smime enc and sign certs for the profile,
     * except for MotorolaEmailHandler clients.
     */
    public PolicyDetails createSmimeConfig(VpnConfigHandler emailClient, MailAccountProfile profile) {
        // The bundle is always returned, and it stays empty when the client is a
        // MotorolaEmailHandler or profile.server is empty.
        PolicyDetails bundle = new PolicyDetails();
        // All three cert lookups sit inside this check, so a Motorola client or an empty server
        // alias gets no certs at all, including the mode and category certs.
        if (!(emailClient instanceof MotorolaEmailHandler) && DeviceUtils.isNotEmpty(profile.server)) {
            UserCertStore userCertStore = ControlApplication.getInstance().getDataStore().getUserCertStore();
            // The profile's server field is used as the user cert alias; a null result simply
            // leaves slots 1 and 2 unset.
            UserCert cert = userCertStore.getCertByAlias(profile.server);

            if (cert != null) {
                // Each cert fills a fixed pair of slots: the user cert uses 1 for data and 2 for
                // password, the mode cert uses 5 and 3, and the category cert uses 6 and 4.
                // setSmimeConfiguration relies on the same slots.
                bundle.setSecond(cert.getCertPassword());
                bundle.setFirst(cert.getCertData());
            }

            // Each lookup is independent, so any subset of the three cert pairs may end up filled,
            // for example only the category cert in slots 4 and 6.
            cert = userCertStore.getCertByAlias(profile.mode);
            if (cert != null) {
                bundle.setThird(cert.getCertPassword());
                bundle.setFifth(cert.getCertData());
            }

            cert = userCertStore.getCertByAlias(profile.category);
            if (cert != null) {
                bundle.setFourth(cert.getCertPassword());
                bundle.setSixth(cert.getCertData());
            }
        }
        return bundle;
    }

    /**
     * Implements the Set <OEM>Email User Configuration action
     */
    public void setUserConfiguration(MailAccountProfile emailProfile) {
        // Failures in this method are logged at error level, unlike configureEmail's warning.
        try {
            if (ControlApplication.getInstance().isSelectiveWiped()) {
                Logger3.info(logTag, "ActiveSync: Cannot set Email User Configuration since selective wipe is enforced");
                return;
            }

            VpnConfigHandler emailClient = ControlApplication.getInstance().getModuleCore().getEmailClient();
            PreferenceStore2 store = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            String csn = store.getString("CSN");
            if (emailClient != null) {
                // Unlike configureEmail, the caller's serverAddress is checked as given and is not
                // replaced from the store; emailProfile must be non-null or the dereference throws
                // into the catch.
                if (DeviceUtils.isNullOrEmpty(emailProfile.serverAddress)) {
                    Logger3.error(logTag, "ActiveSync: Cannot configure email since email address is empty");
                    return;
                }

                String userName = store.getString("email_username");
                String domain = store.getString("email_domain");
                String password = store.getString("email_password");

                emailProfile.description = userName;
                emailProfile.emailAddress = domain;
                emailProfile.domain = password;
                emailProfile.label = csn;

                // The profile goes to the client's list call without any cert bundle; on outcomes
                // other than postponement nothing is stored, unlike configureEmail's status write.
                ServiceResponse response = emailClient.list(emailProfile);

                if (response != null && response.getResponseCode() == ServiceResponse.POSTPONSE_CONFIGURE) {
                    Logger3.warn(logTag, "ActiveSync: create postpone intent for email set user configuration");
                    Map<String, String> pendingParams = new HashMap<String, String>();
                    // SET_USER_CONFIGURATION makes the delayed intent rerun this action rather
                    // than configureEmail.
                    pendingParams.put("Command", ControlAction.SET_USER_CONFIGURATION.toString());
                    if (IntentLauncher.scheduleDelayedAction(
                            ControlApplication.getInstance(), 10000L,
                            "POSTPONE_NATIVE_EMAIL_OPERATION_INTENT",
                            EmailClientsIntentHandler.class, pendingParams) == null) {
                        Logger3.error(logTag, "ActiveSync: Error creating postpone timer for email set user configuration");
                    }
                }
            } else {
                Logger3.info(logTag, "ActiveSync: No supported email clients on the device for email set user configuration");
            }

        } catch (Exception e) {
            Logger3.error(logTag, e);
        }
    }

    /**
     * Sends only the user cert, looked up by the profile's server alias, along with the stored
     * credentials to the client's removeWithData call, and schedules a delayed rerun when the
     * client postpones; it returns after logging if the address, the alias or the cert is missing.
     */
    public void setUserCertConfiguration(MailAccountProfile emailProfile) {
        try {
            if (ControlApplication.getInstance().isSelectiveWiped()) {
                Logger3.info(logTag, "ActiveSync: Cannot set Email User Configuration since selective wipe is enforced");
                return;
            }

            VpnConfigHandler emailClient = ControlApplication.getInstance().getModuleCore().getEmailClient();
            PreferenceStore2 store = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            String csn = store.getString("CSN");
            if (emailClient != null) {
                if (DeviceUtils.isNullOrEmpty(emailProfile.serverAddress)) {
                    Logger3.error(logTag, "ActiveSync: Cannot set User Cert Configuration since email address is empty");
                    return;
                }

                // The server field serves as the cert alias, which the log calls the cert template
                // Id.
                if(DeviceUtils.isNullOrEmpty(emailProfile.server)) {
                    Logger3.error(logTag, "ActiveSync: Cannot set User Cert configuration since cert template Id is empty");
                    return;
                }

                UserCert cert = ControlApplication.getInstance().getDataStore()
                            .getUserCertStore().getCertByAlias(emailProfile.server);
                // Unlike createSmimeConfig, a missing cert aborts the action instead of sending an
                // empty bundle.
                if(cert == null) {
                    Logger3.error(logTag, "ActiveSync: Cannot set User Cert configuration since cert info with template Id " +  emailProfile.server + " is empty");
                    return;
                }

                //Set cert property
                PolicyDetails certBundle = new PolicyDetails();
                // Slot 1 holds the data and slot 2 the password, the same user cert slots that
                // createSmimeConfig fills.
                certBundle.setFirst(cert.getCertData());
                certBundle.setSecond(cert.getCertPassword());


                String userName = store.getString("email_username");
                String domain = store.getString("email_domain");
                String password = store.getString("email_password");

                emailProfile.description = userName;
                emailProfile.emailAddress = domain;
                emailProfile.domain = password;
                emailProfile.label = csn;

                // Only a POSTPONSE_CONFIGURE response is acted on; the delayed intent carries
                // SET_USER_CERT_CONFIGURATION.
                ServiceResponse response = emailClient.removeWithData(emailProfile, certBundle);

                if (response != null && response.getResponseCode() == ServiceResponse.POSTPONSE_CONFIGURE) {
                    Logger3.warn(logTag, "ActiveSync: create postpone intent for email set user configuration");
                    Map<String, String> pendingParams = new HashMap<String, String>();
                    pendingParams.put("Command", ControlAction.SET_USER_CERT_CONFIGURATION.toString());
                    if (IntentLauncher.scheduleDelayedAction(
                            ControlApplication.getInstance(), 10000L,
                            "POSTPONE_NATIVE_EMAIL_OPERATION_INTENT",
                            EmailClientsIntentHandler.class, pendingParams) == null) {
                        Logger3.error(logTag, "ActiveSync: Error creating postpone timer for email set user configuration");
                    }
                }
            } else {
                Logger3.info(logTag, "ActiveSync: No supported email clients on the device for email set user configuration");
            }

        } catch (Exception e) {
            Logger3.error(logTag, e);
        }
    }

    /**
     * Configures the Smime enc and sign certs for the email account
     */
    public void setSmimeConfiguration(MailAccountProfile mailProfile) {
        try {
            if (ControlApplication.getInstance().isSelectiveWiped()) {
                Logger3.info(logTag, "ActiveSync: Cannot set Email User Configuration since selective wipe is enforced");
                return;
            }

            VpnConfigHandler emailClient = ControlApplication.getInstance().getModuleCore().getEmailClient();
            PreferenceStore2 store = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            String csn = store.getString("CSN");
            // A missing client returns silently here, while the other actions log it.
            if (emailClient == null) {
                return;
            }
            if(mailProfile == null) {
                Logger3.error(logTag, "ActiveSync: Email Config not available");
                return;
            }
            // Smime is applied only after the email account reports ConfigStatus2.SUCCESS, so this
            // must run after a successful configureEmail.
            if (ControlApplication.getInstance().getDeviceRegistry().getEmailConfigStatus(true) != ConfigStatus2.SUCCESS) {
                Logger3.warn(logTag, "ActiveSync: Email not configured so not configuring SMIME");
                return;
            }

            if (DeviceUtils.isNullOrEmpty(mailProfile.serverAddress)) {
                Logger3.error(logTag, "ActiveSync: Cannot set User Cert Configuration since email address is empty");
                return;
            }

            // When both the mode and category aliases are empty, the client is called with flag
            // false and a null bundle, its response is ignored, and the method returns; if only
            // one alias is empty, execution continues and only the other cert can be set.
            if(DeviceUtils.isNullOrEmpty(mailProfile.mode) && DeviceUtils.isNullOrEmpty(mailProfile.category)) {
                Logger3.error(logTag, "ActiveSync: Cannot set Smime Cert configuration since cert template Id is empty");
                emailClient.installWithFlag(mailProfile, false, null);
                return;
            }

            UserCertStore userCertStore = ControlApplication.getInstance().getDataStore().getUserCertStore();
            UserCert smimeEncCert = userCertStore.getCertByAlias(mailProfile.mode);
            UserCert smimeSignCert = userCertStore.getCertByAlias(mailProfile.category);

            PolicyDetails certBundle = new PolicyDetails();
            // A cert is used only when it exists and has non-empty data; it fills slots 3 and 5,
            // and the sign cert below fills slots 4 and 6, matching createSmimeConfig.
            if(smimeEncCert != null && DeviceUtils.isNotEmpty(smimeEncCert.getCertData())) {
                certBundle.setThird(smimeEncCert.getCertPassword());
                certBundle.setFifth(smimeEncCert.getCertData());
                Logger3.info(logTag, "ActiveSync: smimeEncCert found for smime configuration");
            }

            if(smimeSignCert != null && DeviceUtils.isNotEmpty(smimeSignCert.getCertData())) {
                certBundle.setFourth(smimeSignCert.getCertPassword());
                certBundle.setSixth(smimeSignCert.getCertData());
                Logger3.info(logTag, "ActiveSync: smimeSignCert found for smime configuration");
            }

            //Set other properties for the configuration
            String userName = store.getString("email_username");
            String domain = store.getString("email_domain");
            String password = store.getString("email_password");

            mailProfile.description = userName;
            mailProfile.emailAddress = domain;
            mailProfile.domain = password;
            mailProfile.label = csn;

            // Flag true goes with the filled bundle, as opposed to the false and null call above
            // when both aliases are empty.
            ServiceResponse response = emailClient.installWithFlag(mailProfile, true, certBundle);

            // A postponement is not scheduled locally; ExchangeConfig.setSmimeConfiguration takes
            // over.
            if (response != null && response.getResponseCode() == ServiceResponse.POSTPONSE_CONFIGURE) {
                Logger3.warn(logTag, "ActiveSync: create postpone intent for email set smime configuration");
                ExchangeConfig.setSmimeConfiguration();
            }

            // A response carries one code, so at most one of these two branches runs;
            // installTouchdown is called before the Smime configuration is requested again.
            if (response != null && response.getResponseCode() == ServiceResponse.INVALID_EMAIL_CLIENT) {
                Logger3.warn(logTag, "ActiveSync: create postpone intent for email set smime configuration");
                ExchangeConfig.installTouchdown();
                ExchangeConfig.setSmimeConfiguration();
            }
        }catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            Logger3.error(logTag, "ActiveSync: Error while configuring Smime settings with exception: ", e.getMessage());
        }
    }

    /**
     * Implements the Configure a Knox Email Account action.
     *
     * @param knoxEmailAcc
     *            The configuration for the email account.
     */
    public void applySettings(KnoxEmailAccount knoxEmailAcc) {
        try {
            ControlApplication ctrlApp = ControlApplication.getInstance();

            if (ctrlApp.isSelectiveWiped()) {
                Logger3.info(logTag, "KnoxActiveSync: Cannot set Email User Configuration since selective wipe is enforced");
                return;
            }

            // knoxEmailAcc must be non-null; an empty address or an empty cert alias aborts before
            // any lookup.
            if(TextUtils.isEmpty(knoxEmailAcc.emailAddress)) {
                Logger3.error(logTag, "KnoxActiveSync: Cannot set User Cert Configuration since email address is empty");
                return;
            }

            if(TextUtils.isEmpty(knoxEmailAcc.certificateAlias)) {
                Logger3.error(logTag, "KnoxActiveSync: Cannot set User Cert configuration since cert template Id is empty");
                return;
            }

            // The certificateAlias is looked up the same way as the native profiles' server alias,
            // and a missing cert aborts the action.
            UserCert cert = ControlApplication.getInstance().getDataStore().getUserCertStore().getCertByAlias(knoxEmailAcc.certificateAlias);
            if(cert == null) {
                Logger3.error(logTag, "KnoxActiveSync: Cannot set User Cert configuration since cert info with template Id " + knoxEmailAcc.certificateAlias + " is not present");
                return;
            }

            //Set the user cert
            knoxEmailAcc.serverSuffix = cert.getCertPassword();
            // The serverSuffix and serverUrl fields receive the cert password and data, so they
            // must be set before configureAccount runs.
            knoxEmailAcc.serverUrl = cert.getCertData();
            knoxEmailAcc.username = knoxEmailAcc.username;
            knoxEmailAcc.domain = knoxEmailAcc.domain;
            knoxEmailAcc.password = knoxEmailAcc.password;


            // A null mode provider only logs, and no delayed retry is scheduled for the Knox
            // action.
            PolicyController modeProvider = ctrlApp.getModeProvider();

            if (modeProvider != null) {
                modeProvider.configureAccount();
            } else {
                Logger3.info(logTag, "KnoxActiveSync: Knox manager service is null, unable to configure container email");
            }
        } catch (Exception e) {
            Logger3.error(logTag, e);
        }
    }
}
