package com.zalrenex.maas360.android.control.lib.email.touchdown;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.garravel.android.aidl.IMDMClientService;
import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.ServiceResponse;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import unnamed.AgentCommandXml;
import unnamed.CommandRunner;
import unnamed.ControlAction;
import unnamed.DeviceUtils;
import unnamed.ExchangeConfig;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.DevicePolicies;
import unnamed.PreferenceStore2;
import unnamed.RegisterRunner;
import unnamed.ServiceConnectionHandler;
import unnamed.TouchdownClient;

/**
 * The service which implements the MDM client API to be used to communicate with
 * installed agents.
 */
public class NitroDeskClientService extends Service {

    static RegisterRequest registerRequest = null;
    public static String lastCorrelationId = null;

    static final String TAG = DeviceUtils.prefixWithClassName("Touchdown",
            NitroDeskClientService.class);
    static ServiceConnectionHandler bindConnection = null;

    /**
     * Implementation of MDM service interface
     */
    private final IMDMClientService.Stub binder = new IMDMClientService.Stub() {

        /**
         * The method that is called by Exchange Agent on start up
         */
        @Override
        public ServiceResponse doRegister(RegisterRequest req) {
            ServiceResponse response = null;
            Logger3.warn(TAG, "Received Registration service call from :", req.agentPackageName);
            ControlApplication app = (ControlApplication) getApplication();
            TouchdownClient tdClient = app.getModuleCore().getMdmClient();
            boolean sendNotification = false;
            boolean commandStatus = true;
            if (isSignatureValid(getApplicationContext(), req.agentPackageName)) {
                /**
                 * See if the registration request is a response to a request by
                 * the Client
                 */
                if (req.isResponse != 0) {
                    sendNotification = true;
                    Logger3.warn(TAG, "Signature validated");
                    response = new ServiceResponse(ServiceResponse.SUCCESS, "Registration done");
                } else {
                    if (tdClient != null) {
                        tdClient.registerClient();
                        // Check if any configuration was in progres
                        DevicePolicies set = app.getProviderForPolicies().getCurrentPolicySet();
                        if (set != null) {
                            ExchangeConfig config = set.getExchangeActiveSyncPolicy();
                            if (config != null && config.emailConfig != null) {
                                String id = config.emailConfig.serverAddress;
                                if (DeviceUtils.isNotEmpty(id)) {
                                    PreferenceStore2 store = app.getAccountService().getPreferenceStore();
                                    int value = store.getInt(id);
                                    if(value == 3) {
                                        /**
                                         * Configuration for this template Id was going on
                                         * so create the intent to restart the configuration
                                         */
                                        Logger3.warn(TAG, "Creating postpone configure intent since we got a register request in middle of configuration");
                                        store.removeKey(id);
                                        ExchangeConfig.postConfigureEmailIntent();
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Logger3.warn(TAG, "Signature validation failed");
                response = new ServiceResponse(ServiceResponse.FAILURE_AUTH, "Signature check failed");
                sendNotification = true;
                commandStatus = false;
            }
            if (sendNotification) {
                Intent i = new Intent(app,ActionIntentHandler.class);
                i.setAction("COMMAND_COMPLETE_INTENT");
                i.putExtra("Command", ControlAction.REGISTER.toString());
                i.putExtra("ServiceResponse", response);
                i.putExtra("CommandStatus", commandStatus);
                i.putExtra("CorrelationId", "");
                IntentLauncher.startServiceSafely(app, i);
            }
            return response;
        }

        /**
         * This is the method that will be called by the Exchange Agent, once it
         * is done with the command execution. {@inheritDoc}
         */
        @Override
        public ServiceResponse configComplete(String correlationId) {
            Logger3.warn(TAG, "Configuration completed :", correlationId);
            ServiceResponse response = null;
            ControlApplication app = (ControlApplication) getApplication();
            Intent i = new Intent(app,ActionIntentHandler.class);
            i.setAction("COMMAND_COMPLETE_INTENT");
            i.putExtra("Command", ControlAction.CONFIGURE_EMAIL.toString());
            if(DeviceUtils.isNotEmpty(correlationId)) {
                i.putExtra("CommandStatus", true);
                response = new ServiceResponse(ServiceResponse.SUCCESS, "Configuration complete request");
            } else {
                i.putExtra("CommandStatus", false);
                response = new ServiceResponse(ServiceResponse.FAILURE_INTERNAL_ERROR, "Unable to configure email client");
            }
            i.putExtra("ServiceResponse", response);
            i.putExtra("CorrelationId", correlationId);
            IntentLauncher.startServiceSafely(app,i);
            return response;
        }

        @Override
        public ServiceResponse doCommand(String correlationId) {
            return null;
        }

        /**
         * This method allows the Exchange Agent to send config to the client
         * {@inheritDoc}
         */
        @Override
        public ServiceResponse requestConfig() {
            return null;
        }
    };

    /**
     * This is the method that is invoked when the Agent tries to bind to this
     * service Client {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent i) {
        Logger3.warn(TAG, "Received Client service BIND request");
        return binder;
    }

    /**
     * Method to send registration request to the agent installed
     * @param context app context
     * @param req registration request
     */
    public static void registerWithAgent(Context context, RegisterRequest req) {
        if (bindConnection != null) {
            try {
                context.unbindService(bindConnection);
            } catch (Exception e) {
                // TODO: probably we should not swallow this exception
                // without logging it!
            }
        }
        RegisterRunner runner = new RegisterRunner(req);
        bindConnection = new ServiceConnectionHandler(runner);
        Logger3.warn(TAG, "Sending registration request for ", req.clientName);
        Intent i = new Intent(req.clientName);
        i.setClassName(req.agentPackageName, req.agentServiceClassName);
        IntentLauncher.bindServiceSafely(context, i, bindConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Method to send a command to Exchange agent
     */
    public static void sendCommand(String arg, ControlAction action,
            String correlationId) {
        ControlApplication app = ControlApplication.getInstance();
        TouchdownClient client = app.getModuleCore().getMdmClient();
        if (client == null) {
            Logger3.warn(TAG, "MDM Client not yet created, cannot send command");
            return;
        }
        RegisterRequest req = client.getRegisterRequest();
        // 1 means the client is registered with the agent
        if (client.getRegistrationStatus() != 1) {
            Logger3.warn(TAG, "MDM Client not yet connected to agent, need a registration to come in");
        } else {
            CommandRunner runner = new CommandRunner(action, arg,
                    correlationId);
            bindConnection = new ServiceConnectionHandler(runner);
            Logger3.warn(TAG, "Making request ", action.toString(),
                    " with client name", req.clientName);
            Intent i = new Intent(req.clientName);
            i.setClassName(req.agentPackageName, req.agentServiceClassName);
            if (!IntentLauncher.bindServiceSafely(ControlApplication.getInstance(), i, bindConnection,
                Context.BIND_AUTO_CREATE)) {
                Logger3.error(TAG, "Unable to bind to service");
            }
        }
    }

    /**
     * Signature validation code for registration requests: the caller must be the TouchDown
     * app that the agent registers with, and the request must name it.
     */
    protected boolean isSignatureValid(Context context, String packageName) {
        return MaaS360AppUtils.getCallingPackageName(context).equals(packageName)
                && packageName.equals(AgentCommandXml.getTouchdownPackageName());
    }
}
