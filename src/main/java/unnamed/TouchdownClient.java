/*
 * Drives an external email agent app through registration and XML commands. The constructor builds
 * a RegisterRequest and, unless the persisted "TouchDownRegistration" status is already 1, stores
 * 3 and asks NitroDeskClientService to register. The answer later arrives through
 * setRegistrationResult, which stores 1 on success or 2 on failure. Most configuration methods
 * read that status: -1111111111 retries registration and is treated as 3. A 3 returns
 * POSTPONSE_CONFIGURE, a 1 builds an AgentCommandXml message and sends it through
 * NitroDeskClientService, and anything else returns CLIENT_NOT_REGISTERED. Several methods first
 * require a minimum agent version, and after a send they return null rather than the command's
 * outcome.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.email.touchdown.NitroDeskClientService;
import com.zalrenex.maas360.android.control.services.intenthandlers.EmailClientsIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PolicyIntentHandler;
import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.ServiceResponse;

public class TouchdownClient extends VpnConfigHandler {
    private static final String logTag = DeviceUtils.prefixWithClassName("Touchdown", TouchdownClient.class);

    /**
     * Stays null when the agent package is not found, because registerClient returns before
     * assigning it.
     */
    private RegisterRequest registerRequest;

    public TouchdownClient() {
        super(VpnVendor.TOUCDOWN);

        // A registration attempt is made on every construction; it is only skipped once the stored
        // status is 1.
        registerClient();

    }

    public RegisterRequest getRegisterRequest() {
        return registerRequest;
    }


    public void registerClient() {
        Logger3.warn(logTag, "Initializaing Touchdown email client");

        // Builds the Register request object required to talk to the MDM Agent
        RegisterRequest regRequest = new RegisterRequest();
        regRequest.agentPackageName = AgentCommandXml.getTouchdownPackageName();

        // With no agent package, the method returns before building the request or touching the
        // stored status.
        if (DeviceUtils.isNullOrEmpty(regRequest.agentPackageName)) {
            Logger3.warn(logTag, "TouchDown package not found on device");
            return;
        }

        String packageName = app.getPackageName();

        regRequest.agentServiceClassName = "com.garravel.android.aidl.MDMAgentService";
        regRequest.clientPackageName = packageName;
        regRequest.clientServiceClassName = NitroDeskClientService.class.getName();
        regRequest.isResponse = 0;
        regRequest.clientName = "aaS360";

        // Assigned before sending, so getRegisterRequest returns it while registration is still
        // pending.
        registerRequest = regRequest;

        PreferenceStore2 prefs = app.getAccountService().getPreferenceStore();
        // Example: a stored 2 from an earlier failure is not 1, so status becomes 3 and the
        // request is sent again. A stored 1 sends nothing.
        if (prefs.getInt("TouchDownRegistration") != 1) {
            Logger3.warn(logTag, "Executing registration request with touchdown client");
            // Writing 3 before the send makes calls that arrive before the result answer
            // POSTPONSE_CONFIGURE, until setRegistrationResult stores 1 or 2.
            prefs.putInt("TouchDownRegistration", 3);
            NitroDeskClientService.registerWithAgent(app, registerRequest);
        }
    }

    public int getRegistrationStatus() {
        PreferenceStore2 prefs = app.getAccountService().getPreferenceStore();
        return prefs.getInt("TouchDownRegistration");
    }

    public void setRegistrationStatus(int status) {
        PreferenceStore2 prefs = app.getAccountService().getPreferenceStore();
        prefs.putInt("TouchDownRegistration", status);
    }

    @Override
    public ServiceResponse install(MailAccountProfile emailConfig, PolicyDetails securityPolicy) {
        ServiceResponse resultObj = null;

        Logger3.warn(logTag, "ActiveSync: Configuring email for ", emailConfig.serverAddress);

        int registrationStatus = getRegistrationStatus();
        // The local value is forced to 3 whatever registerClient did, so this call postpones, even
        // when the package lookup made registerClient return early.
        if (registrationStatus == -1111111111) {
            registerClient();
            registrationStatus = 3;
        }

        if (registrationStatus == 3) {
            resultObj = ServiceResponse.getResponseObject(ServiceResponse.POSTPONSE_CONFIGURE);
        } else if (registrationStatus == 1) {
            Logger3.info(logTag, "Configuring email with username: " + emailConfig.description + " and domain: "
                    + emailConfig.emailAddress + " and hostname: " + emailConfig.profileKey);

            String configMessage = AgentCommandXml.buildConfigureCommand(emailConfig, securityPolicy);
            NitroDeskClientService.sendCommand(configMessage, ControlAction.CONFIGURE_EMAIL, emailConfig.serverAddress);

            ControlApplication context = ControlApplication.getInstance();
            // The stored password preference is removed once the configure command has been handed
            // to the service.
            context.getAccountService().getPreferenceStore()
                    .removeKey("email_password");

            // If we have smime certs, schedule the S/MIME configuration in 60 secs
            PolicyUiController pm = context.getDeviceRegistry();
            // When either mode or category is non-empty, a 60000 ms (60 s) action goes to
            // EmailClientsIntentHandler and is registered under the same name in the device
            // registry.
            if (DeviceUtils.isNotEmpty(emailConfig.mode) || DeviceUtils.isNotEmpty(emailConfig.category)) {

                pm.registerIntent(
                        "CONFIGURE_TOUCHDOWN_SMIME_INTENT",
                        IntentLauncher.scheduleActionWithoutExtras(context, 60000L,
                                "CONFIGURE_TOUCHDOWN_SMIME_INTENT",
                                EmailClientsIntentHandler.class));
            }

            // Scheduled on every successful send, 120000 ms (2 minutes) later, through
            // PolicyIntentHandler.
            pm.registerIntent(
                    "EVALUATE_TOUCHDOWN_CONFIG_STATUS_INTENT",
                    IntentLauncher.scheduleActionWithoutExtras(context, 120000L,
                            "EVALUATE_TOUCHDOWN_CONFIG_STATUS_INTENT",
                            PolicyIntentHandler.class));

        } else {
            resultObj = ServiceResponse.getResponseObject(ServiceResponse.CLIENT_NOT_REGISTERED);
        }
        return resultObj;
    }

    @Override
    public ServiceResponse list(MailAccountProfile userConfig) {
        ServiceResponse resultObj = null;

        // check the touchdown client version
        String touchdownVersion = AgentCommandXml.getTouchdownVersionName();
        // Example: an agent version comparing below "7.1.00035" only logs and returns null, with
        // no status check and nothing sent.
        if (DeviceUtils.compareVersions(touchdownVersion, "7.1.00035") < 0) {
            Logger3.info(logTag, "ActiveSync: Setting User Configuration not relevant for this version of TouchDown:"
                    + touchdownVersion);
        } else {
            Logger3.warn(logTag, "ActiveSync: Setting user configuration for ", userConfig.serverAddress);

            int registrationStatus = getRegistrationStatus();
            if (registrationStatus == -1111111111) {
                registerClient();
                registrationStatus = 3;
            }

            if (registrationStatus == 3) {
                // Registration still in progress
                resultObj = ServiceResponse.getResponseObject(ServiceResponse.POSTPONSE_CONFIGURE);
            } else if (registrationStatus == 1) {

                String configMessage = AgentCommandXml.buildSetUserConfigurationCommand(userConfig);
                // resultObj stays null here, so the caller gets null whether or not the agent
                // later accepts the command.
                NitroDeskClientService.sendCommand(configMessage, ControlAction.SET_USER_CONFIGURATION, userConfig.serverAddress);

            } else {
                // Registration failed
                resultObj = ServiceResponse.getResponseObject(ServiceResponse.CLIENT_NOT_REGISTERED);
            }
        }
        return resultObj;
    }

    /**
     * Despite the name, this builds and sends a client certificate configuration command; it does
     * not remove anything.
     */
    @Override
    public ServiceResponse removeWithData(MailAccountProfile emailConfig,
                                    PolicyDetails securityPolicy) {
        ServiceResponse resultObj = null;

        // check the touchdown client version
        String touchdownVersion = AgentCommandXml.getTouchdownVersionName();
        if (DeviceUtils.compareVersions(touchdownVersion, "7.1.00035") < 0) {
            Logger3.info(logTag, "Setting User Cert Configuration not relevant for this version of TouchDown:"
                    + touchdownVersion);
        } else {
            Logger3.warn(logTag, "Setting user cert configuration for ", emailConfig.serverAddress);

            int registrationStatus = getRegistrationStatus();
            if (registrationStatus == -1111111111) {
                registerClient();
                registrationStatus = 3;
            }

            if (registrationStatus == 3) {
                // Registration still in progress
                resultObj = ServiceResponse.getResponseObject(ServiceResponse.POSTPONSE_CONFIGURE);
            } else if (registrationStatus == 1) {

                String configMessage = AgentCommandXml.buildClientCertConfiguration(
                        emailConfig, securityPolicy);
                NitroDeskClientService.sendCommand(configMessage,
                        ControlAction.SET_USER_CERT_CONFIGURATION,
                        emailConfig.serverAddress);
                // Tell the user that it has been successful
                DeviceUtils.showLongToast(ControlApplication.getInstance().getString(StringResources4.email_cert_configuration_success));
            } else {
                // Registration failed
                resultObj = ServiceResponse.getResponseObject(ServiceResponse.CLIENT_NOT_REGISTERED);
            }
        }
        return resultObj;
    }

    @Override
    public ServiceResponse installWithFlag(MailAccountProfile emailConfig, boolean updateResources,
                                     PolicyDetails securityPolicy) {
        ServiceResponse resultObj = null;

        // check the touchdown client version
        String touchdownVersion = AgentCommandXml.getTouchdownVersionName();
        // Below "8.3.00032", the call fails with INVALID_EMAIL_CLIENT only when mode or category
        // is set; otherwise it returns null and sends nothing.
        if (DeviceUtils.compareVersions(touchdownVersion, "8.3.00032") < 0) {
            Logger3.warn(logTag, "Setting Smime Cert Configuration not relevant for this version of TouchDown:"
                    + touchdownVersion);

            if (DeviceUtils.isNotEmpty(emailConfig.mode) || DeviceUtils.isNotEmpty(emailConfig.category)) {
                return ServiceResponse.getResponseObject(ServiceResponse.INVALID_EMAIL_CLIENT);
            }
        } else {
            Logger3.warn(logTag, "Setting Smime cert configuration for ", emailConfig.serverAddress);

            int registrationStatus = getRegistrationStatus();
            if (registrationStatus == -1111111111) {
                registerClient();
                registrationStatus = 3;
            }

            if (registrationStatus == 3) {
                // Registration still in progress
                resultObj = ServiceResponse.getResponseObject(ServiceResponse.POSTPONSE_CONFIGURE);
            } else if (registrationStatus == 1) {

                // The message is an opening tag, up to two certificate elements and a closing tag.
                // With neither certificate present, only the two tags are sent.
                StringBuffer xmlMessage = new StringBuffer();
                xmlMessage.append(AgentCommandXml.smimeCertsTag(true));

                // The encryption element uses mode with the flag pair "1","0" and the policy's
                // third and fifth values. The signing element below uses category with "0","1" and
                // the fourth and sixth values. Example: only category and getSixth non-empty
                // produces opening tag, one signing element, closing tag.
                if (DeviceUtils.isNotEmpty(emailConfig.mode) && DeviceUtils.isNotEmpty(securityPolicy.getFifth())) {
                    Logger3.info(logTag, "S/MIME configure has encryption cert");
                    xmlMessage.append(AgentCommandXml.buildCertificateXml(emailConfig, emailConfig.mode,
                            "1", "0",
                            securityPolicy.getThird(),
                            securityPolicy.getFifth()));
                }

                if (DeviceUtils.isNotEmpty(emailConfig.category) && DeviceUtils.isNotEmpty(securityPolicy.getSixth())) {
                    Logger3.info(logTag, "S/MIME configure has signing cert");
                    xmlMessage.append(AgentCommandXml.buildCertificateXml(emailConfig, emailConfig.category,
                            "0", "1",
                            securityPolicy.getFourth(),
                            securityPolicy.getSixth()));
                }

                xmlMessage.append(AgentCommandXml.smimeCertsTag(false));

                NitroDeskClientService.sendCommand(xmlMessage.toString(),
                        ControlAction.SET_SMIME_CONFIGURATION, emailConfig.serverAddress);
            } else {
                // Registration failed
                resultObj = ServiceResponse.getResponseObject(ServiceResponse.CLIENT_NOT_REGISTERED);
            }
        }
        return resultObj;
    }

    /**
     * Despite the name, this sends a set-policies command built from the primary state's exchange
     * account policy and the given config.
     */
    @Override
    public ServiceResponse stop(MailAccountProfile emailConfig) {
        ServiceResponse resultObj = null;

        // check the touchdown client version
        String touchdownVersion = AgentCommandXml.getTouchdownVersionName();
        if (DeviceUtils.compareVersions(touchdownVersion, "7.1.00035") < 0) {
            Logger3.info(logTag, "Setting Policies not relevant for this version of TouchDown:" + touchdownVersion);
        } else {
            Logger3.warn(logTag, "Setting Policies for ", emailConfig.serverAddress);

            int registrationStatus = getRegistrationStatus();
            if (registrationStatus == -1111111111) {
                registerClient();
                registrationStatus = 3;
            }

            if (registrationStatus == 3) {
                // Registration still in progress
                resultObj = ServiceResponse.getResponseObject(ServiceResponse.POSTPONSE_CONFIGURE);
            } else if (registrationStatus == 1) {

                // The policy is read from the registry at call time, not taken from the arguments.
                String configMessage = AgentCommandXml.buildSetPoliciesCommand(ControlApplication.getInstance()
                        .getDeviceRegistry().getPrimaryState().getExchangeAccountPolicy(), emailConfig);
                NitroDeskClientService.sendCommand(configMessage, ControlAction.SET_POLICIES, emailConfig.serverAddress);

            } else {
                // Registration failed
                resultObj = ServiceResponse.getResponseObject(ServiceResponse.CLIENT_NOT_REGISTERED);
            }
        }
        return resultObj;
    }


    @Override
    public ServiceResponse remove(MailAccountProfile emailConfig) {
        Logger3.warn(logTag, "Executing remove email account ", emailConfig.serverAddress);

        ServiceResponse resultObj = null;

        int registrationStatus = getRegistrationStatus();
        // This method has no -1111111111 retry; that value, like 2, falls through to
        // CLIENT_NOT_REGISTERED.
        if (registrationStatus == 3) {
            // Registration still in progress
            resultObj = ServiceResponse.getResponseObject(ServiceResponse.POSTPONSE_CONFIGURE);
        } else if (registrationStatus == 1) {
            String deleteMessage = AgentCommandXml.buildWipeCommand();
            NitroDeskClientService.sendCommand(deleteMessage, ControlAction.DELETE_EMAIL, emailConfig.serverAddress);

            // After the wipe command is sent, the same two-minute status evaluation is scheduled
            // as in install.
            ControlApplication.instance.getDeviceRegistry()
                    .registerIntent(
                            "EVALUATE_TOUCHDOWN_CONFIG_STATUS_INTENT",
                            IntentLauncher.scheduleActionWithoutExtras(ControlApplication.instance,
                                    120000L,
                                    "EVALUATE_TOUCHDOWN_CONFIG_STATUS_INTENT",
                                    PolicyIntentHandler.class));
        } else {
            resultObj = ServiceResponse.getResponseObject(ServiceResponse.CLIENT_NOT_REGISTERED);
        }
        return resultObj;
    }

    @Override
    public void removeCertificate(String clientPackageName) {
        try {
            // If the base call throws, the registration key is not removed; the exception is
            // logged and swallowed.
            super.removeCertificate(clientPackageName);
            // Dropping the stored status means a later registerClient no longer sees 1 and sends a
            // fresh registration.
            app.getAccountService().getPreferenceStore().removeKey("TouchDownRegistration");
        } catch (Exception ex) {
            Logger3.warn(logTag, ex.getMessage());
        }
    }


    /**
     * Maps the boolean to the stored status: true gives 1, false gives 2. The response message is
     * logged only on failure with a non-null response.
     */
    public void setRegistrationResult(boolean result, ServiceResponse resultObj) {
        if (result) {
            setRegistrationStatus(1);
        } else {
            setRegistrationStatus(2);
            if (resultObj != null)
                Logger3.warn(logTag, "Response error ", resultObj.getResponseMessage());
        }
    }

    @Override
    public void handleResult(boolean result, String action, ServiceResponse resultObj) {
        // Reads the exchange ActiveSync policy, while stop itself builds its command from the
        // exchange account policy.
        ExchangeConfig exchangeConfig = ControlApplication.getInstance()
                .getDeviceRegistry()
                .getPrimaryState()
                .getExchangeActiveSyncPolicy();

        if (exchangeConfig != null && exchangeConfig.emailConfig != null) {
            // Before the base handling, policies are sent again through stop whenever an email
            // config exists, whatever the result flag is.
            stop(exchangeConfig.emailConfig);
        }
        super.handleResult(result, action, resultObj);


    }

	@Override
	public int getCount(MailAccountProfile emailConfig) {
		Logger3.warn(logTag, "get email config ");

		// The get-policies request is sent only when the status is exactly 1; no retry or postpone
		// path exists here.
		if (getRegistrationStatus() == 1) {
			NitroDeskClientService.sendCommand(AgentCommandXml.buildGetPoliciesCommand(), ControlAction.GET_POLICIES, emailConfig.serverAddress);
		}
		
		// Always returns this fixed value, whether or not a request was sent; no count is computed
		// here.
		return -1111111111;
	}

	/**
	 * Same request as getCount, but the caller chooses the action the command is tagged with, and
	 * nothing is returned.
	 */
	public void getEmailConfigStatus(MailAccountProfile emailConfig,ControlAction action) {
		Logger3.info(logTag,"get email config status");
		
		if (getRegistrationStatus() == 1) {
			NitroDeskClientService.sendCommand(AgentCommandXml.buildGetPoliciesCommand(), action, emailConfig.serverAddress);
		}
	}
}
