/*
 * Runs VPN client commands one at a time: deleting a VPN profile, adding or updating a profile,
 * and provisioning a certificate. enqueue adds a ControlCommand to a queue and binds the
 * IMDMControl service if it is not yet bound. processQueue starts the head command only while
 * bound and while no other command is in currentOperation. Each handler sends an XML request
 * through service.doCommand, parses the reply, reports the outcome with a command-complete intent,
 * and calls releaseCurrentOperation, which clears the slot and starts the next queued command.
 * Provisioning can queue a follow-up configure command, which runs only after the provisioning
 * command is released.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.f5.edge.client.service.IMDMControl;
import com.f5.edge.client.service.IMDMControl$Stub;
import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.garravel.android.aidl.ServiceResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/***
 * Singleton Class to handle VPN configuration from a F5 VPN client
 *
 */
public class VpnClientManager {
    /**
     * TAG to be used for Logging.
     */
    public static final String TAG = VpnClientManager.class.getSimpleName();

    /**
     * Singleton instance
     */
    private static VpnClientManager instance = null;


    /**
     * F5 Service interface
     */
    IMDMControl service;

    /**
     * {@link ControlCommand} currently executing
     */
    ControlCommand currentOperation;

    /**
     * Flag to indicate if the {@link IMDMControl} service is connected
     */
    boolean bound = false;

    /**
     * Ops queue to be used for processing F5 VPN operations
     */
    private ConcurrentLinkedQueue<ControlCommand> operationQueue = new ConcurrentLinkedQueue<ControlCommand>();

    /**
     * {@link ServiceConnection} object for this Manager
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Clears the service and the bound flag, so the next enqueue binds again and processQueue
        // starts nothing until a new connection arrives; currentOperation is left as it is.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            bound = false;
        }

        // Runs when the binding started by bindService completes; any commands queued while the
        // connection was pending start from here.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "onServiceConnected called from Edge Service");

            // The stub converts the raw binder into the interface whose doCommand every handler in
            // this class uses.
            service = IMDMControl$Stub.asInterface(binder);
            bound = true;

            // Commands queued before the connection existed were held back by the bound check in
            // processQueue, so the queue is drained here.
            processQueue();
        }
    };

    /**
     * Current {@link ControlApplication} object
     */
    private ControlApplication application = null;

    /**
     * Default private constructor
     */
    private VpnClientManager() {
        // The application context is kept for binding the service and for starting the
        // command-complete intent.
        application = ControlApplication.getInstance();
    }

    /**
     * Get the singleton instance of {@link VpnClientManager}
     */
    public static VpnClientManager getInstance() {
        // The instance is created lazily on the first call, and every later call returns the same
        // manager with its queue and connection state.
        if (instance == null) {
            instance = new VpnClientManager();
        }
        return instance;
    }

    /**
     * Adds an operation to the queue and processes the queue
     *
     * @param op {@link ControlCommand} operation to be executed
     * @return true if adding to queue is successfull, else return false
     */
    public boolean enqueue(ControlCommand op) {
        boolean success = true;
        try {
            // The bind is asynchronous, so the command is queued without waiting;
            // onServiceConnected drains the queue once the connection is up.
            if (!bound) {
                bindService();
            }
            Logger3.info(TAG, "Added op to queue " + op.action);
            // The method returns false only when binding, logging or adding throws; in that case
            // processQueue is not attempted.
            operationQueue.add(op);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Error in executing operation:" + op.action);
            return false;
        }
        try {
            // If the service is not bound yet or another command is running, this call returns
            // without doing anything and the command waits in the queue.
            processQueue();
        } catch (Exception e) {
            // A failure while processing still counts as successfully queued
            Logger3.warn(TAG, e, "Error in executing operation:" + op.action);
        }
        return success;
    }

    /**
     * Takes the head of the op queue and executes it
     */
    public synchronized void processQueue() {
        // Only one command runs at a time: each handler calls releaseCurrentOperation when it
        // finishes, which clears currentOperation and calls back into this method for the next
        // command.
        if (!bound || currentOperation != null) {
            // Service connection not yet established or currently an operation is being
            // executed, do nothing
        } else {
            // poll removes the head of the queue, or returns null when the queue is empty, in
            // which case nothing runs.
            ControlCommand op = operationQueue.poll();

            if (op != null) {
                Logger3.info(TAG, "Removed op from queue " + op.action);
                // Set the current operation
                currentOperation = op;
                // Lock and execute operations
                synchronized (currentOperation) {
                    Logger3.info(TAG, "Executing " + op.action);
                    // Each handler reads its input from the extras cast to a Bundle under the
                    // "VPN_CONFIG" key. Because handlers release the operation themselves, the
                    // next queued command can start from inside this call before the switch
                    // returns.
                    switch (op.action) {
                        case DELETE_VPN:
                            deleteVpnFromBundle((Bundle) op.extras);
                            break;
                        case CONFIGURE_VPN:
                            configureVpnFromBundle((Bundle) op.extras);
                            break;
                        case F5_CERT_PROVISION:
                            // After provisioning returns, control continues into the default
                            // branch and sets currentOperation to null; provisioning has already
                            // released the operation in its own code.
                            provisionCertificatesFromBundle((Bundle) op.extras);
                            // falls through
                        default:
                            // Clear the current operation
                            currentOperation = null;
                            // An action with no handler is dropped: currentOperation is cleared,
                            // but no further command is started from this call.
                            break;
                    }
                }
            }
        }
    }

    /**
     * Delete VPN Config
     */
    private void deleteVpnFromBundle(Bundle bundle) {
        // The bundle is expected to hold the VPN config object under "VPN_CONFIG"; the value is
        // passed on without a null check.
        Maas360VpnConfig vpnCfg = bundle.getParcelable("VPN_CONFIG");
        deleteVpnProfile(vpnCfg);
    }

    /**
     * Delete the corresponding vpn profile in F5 VPN client
     */
    private void deleteVpnProfile(Maas360VpnConfig vpnConfig) {
        // Returns null when listing fails or the service is absent, but an empty list when listing
        // succeeds with no profiles; only the second case can skip the delete.
        List<String> profiles = listConfigurations();
        // Only a successful listing that lacks the profile counts as already removed and is
        // reported as success; a null listing falls through and attempts the delete anyway.
        if (profiles != null && !profiles.contains(vpnConfig.profileName)) {
            Logger3.debug(TAG, vpnConfig.profileName, " already removed from F5, so not attempting to delete");
            sendCommandComplete(vpnConfig.domainName, ControlAction.DELETE_VPN, true);
            // This branch releases here because the finally block below belongs only to the else
            // branch.
            releaseCurrentOperation();
        } else {
            try {
                // The active connection is stopped first; stopVpnConnection logs its own failures
                // and never throws, so the removal is tried either way.
                stopVpnConnection();
                final F5CommandRequest request = new F5CommandRequest();
                request.commandType = F5Command.removeConfiguration;
                request.setAttribute("name", vpnConfig.profileName);
                String reqXml = request.toXml();
                if (service != null) {
                    if (!TextUtils.isEmpty(vpnConfig.caCertificate)) {
                        Logger3.debug(TAG, "Checking if Cert id: ", vpnConfig.caCertificate, " is to be deleted");
                        // The certificate check runs before removeConfiguration, while this
                        // profile is still listed, so deleteUnusedCertificate can count this
                        // profile's own use of the certificate.
                        deleteUnusedCertificate(vpnConfig);
                    }
                    // If the service is null, no request is sent and no completion intent is sent;
                    // the finally block still releases the operation.
                    F5Response response = request.parseResponse(service.doCommand(reqXml));
                    if ("Successful".equals(response.code)) {
                        Logger3.info(TAG, "Successfully deleted F5 Vpn profile for ", vpnConfig.profileName);
                        sendCommandComplete(vpnConfig.domainName, ControlAction.DELETE_VPN, true);

                    } else {
                        Logger3.warn(TAG, "Failed deleting F5 Vpn profile for " + vpnConfig.profileName + " : " + response.errorMessage);
                        sendCommandComplete(vpnConfig.domainName, ControlAction.DELETE_VPN, false);
                    }
                }
            } catch (Exception e) {
                Logger3.error(TAG, e, "Exception while trying to delete F5 Vpn config");
                sendCommandComplete(vpnConfig.domainName, ControlAction.DELETE_VPN, false);
            } finally {
                // Runs on success, failure and exception, so the queue always moves on after an
                // attempted delete.
                releaseCurrentOperation();
            }
        }
    }

    /**
     * Sends a stop request to the client service. The result is only logged and any exception is
     * caught, so callers continue whatever happens.
     */
    private void stopVpnConnection() {
        try {
            final F5CommandRequest request = new F5CommandRequest();
            request.commandType = F5Command.stopVPN;

            String reqXml = request.toXml();
            if (service != null) {

                F5Response response = request.parseResponse(service.doCommand(reqXml));
                if ("Successful".equals(response.code)) {
                    Logger3.info(TAG, "Succesfully Stopped active F5 VPN connection.");
                } else {
                    Logger3.warn(TAG, "Failed stopping active F5 VPN connection." + response.errorMessage);
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while trying to stop F5 Vpn connection");
        }
    }

    /**
     * Configure VPN from {@link Bundle} extras
     */
    private void configureVpnFromBundle(Bundle bundle) {
        // "ClientCertID" is present only when provisionCertificate found the certificate already
        // installed; otherwise it is null and configureVpnProfile uses extraOptions instead.
        Maas360VpnConfig vpnCfg = bundle.getParcelable("VPN_CONFIG");
        String certID = bundle.getString("ClientCertID");
        configureVpnProfile(vpnCfg, certID);
    }

    /**
     * Configure VPN profile on F5 vpn client.
     */
    private void configureVpnProfile(Maas360VpnConfig vpnConfig, String certId) {
        final Context context = ControlApplication.getInstance();
        try {

            // On an unsupported client version, failure is reported and a toast is shown, and the
            // early return still passes through the finally block that releases the operation.
            if (!VpnClientDetector.isF5EdgeSupported()) {
                sendCommandComplete(vpnConfig.domainName, ControlAction.CONFIGURE_VPN, false);
                DeviceUtils.showShortToast(String.format(context.getString(StringResources.f5_unsupported_version), vpnConfig.profileName));
                return;
            }

            final F5CommandRequest request = new F5CommandRequest();
            request.setAttribute("name", vpnConfig.profileName);
            request.setAttribute("server", vpnConfig.serverAddress);

            // The logonMode attribute is "native" only when encryptionType equals
            // BrowserType.NATIVE; any other value gives "weblogon".
            String logonMode = (vpnConfig.encryptionType.equals(BrowserType.NATIVE)) ? "native" : "weblogon";
            request.setAttribute("logonMode", logonMode);

            // The username and password attributes are added only for PASSWORD or BOTH auth; each
            // one is left out, with a log line, when its source field is empty.
            if (vpnConfig.authMethod.equals(CredentialType.PASSWORD) || vpnConfig.authMethod.equals(CredentialType.BOTH)) {
                String groupPassword = vpnConfig.groupPassword;
                String proxyPassword = vpnConfig.proxyPassword;

                if (!TextUtils.isEmpty(groupPassword)) {
                    // The username attribute is filled from the groupPassword field and the
                    // password attribute from the proxyPassword field.
                    request.setAttribute("username", groupPassword);
                } else {
                    Logger3.info(TAG, "value for user name is not available.");
                }
                if (!TextUtils.isEmpty(proxyPassword)) {
                    request.setAttribute("password", proxyPassword);

                } else {
                    Logger3.info(TAG, "value for password is not available.");
                }
            }

            // A certificate ID is attached only when the config names a CA certificate. The ID
            // comes from the bundle, or from extraOptions when the bundle gives none.
            if (!TextUtils.isEmpty(vpnConfig.caCertificate)) {
                if (TextUtils.isEmpty(certId)) {
                    //The cert is new so set the cert ID retrieved from import to use it for VPN config
                    String generatedCertId = vpnConfig.extraOptions;
                    // extraOptions holds the ID that provisionCertificate copied from a successful
                    // addCertificate response; if it is empty, the profile is added without
                    // ClientCertID.
                    if (!TextUtils.isEmpty(generatedCertId)) {
                        Logger3.info(TAG, "Cert id for vpn is ", generatedCertId);

                        request.setAttribute("ClientCertID", generatedCertId);
                    } else {
                        Logger3.info(TAG, "Generated cert id is empty.");
                    }
                } else {
                    Logger3.info(TAG, "Cert id for vpn is ", certId);
                    request.setAttribute("ClientCertID", certId);
                }
            }

            // The boolean strictCertCheck is sent as the string "true" or "false".
            request.setAttribute("freezeUpdates", String.valueOf(vpnConfig.strictCertCheck));

            // Only one of the two app lists is sent: loginUrl takes precedence, and loginRealm is
            // used only when loginUrl is empty.
            if (!TextUtils.isEmpty(vpnConfig.loginUrl)) {
                request.setAttribute("allowedApps", vpnConfig.loginUrl);
            } else if (!TextUtils.isEmpty(vpnConfig.loginRealm)) {
                request.setAttribute("disallowedApps", vpnConfig.loginRealm);
            }

            // The command type is set after all attributes; the request is serialized only once it
            // is complete.
            request.commandType = F5Command.addConfiguration;
            String reqXml = request.toXml();
            if (service != null) {
                F5Response response = request.parseResponse(service.doCommand(reqXml));
                if ("Successful".equals(response.code)) {
                    Logger3.info(TAG, "Successfully configured F5 Vpn profile for ", vpnConfig.profileName);
                    sendCommandComplete(vpnConfig.domainName, ControlAction.CONFIGURE_VPN, true);
                    DeviceUtils.showShortToast(String.format(context.getString(StringResources.f5_config_success), vpnConfig.profileName));
                } else {
                    Logger3.warn(TAG, "Failed configuring F5 Vpn profile for " + vpnConfig.profileName + " : " + response.errorMessage);
                    sendCommandComplete(vpnConfig.domainName, ControlAction.CONFIGURE_VPN, false);
                    DeviceUtils.showShortToast(String.format(context.getString(StringResources.f5_config_failed), vpnConfig.profileName));
                }
            } else {
                // With no service, a bind is started and no completion intent is sent for this
                // command; the finally block still releases it.
                bindService();
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while trying to configure F5 Vpn for " + vpnConfig.profileName);
            sendCommandComplete(vpnConfig.domainName, ControlAction.CONFIGURE_VPN, false);
            DeviceUtils.showShortToast(String.format(context.getString(StringResources.f5_config_failed), vpnConfig.profileName));
        } finally {
            // Releasing here lets the next queued command start after the configure attempt has
            // reported its result.
            releaseCurrentOperation();
        }

    }

    /**
     * Reads the config from "VPN_CONFIG" and hands it to provisionCertificate, which queues the
     * follow-up configure command itself.
     */
    private void provisionCertificatesFromBundle(Bundle bundle) {
        Logger3.info(TAG, "About to Provision certs to configured F5 Edge");
        Maas360VpnConfig vpnCfg = bundle.getParcelable("VPN_CONFIG");
        provisionCertificate(vpnCfg);
    }

    /**
     * Provision certificate to F5 Vpn Client
     */
    private void provisionCertificate(Maas360VpnConfig vpnConfig) {
        // A null map means listing failed or there is no service; in that case the
        // already-installed check is skipped and the certificate is added.
        Map<String, String> certs = listCertificates();
        final Context context = ControlApplication.getInstance();
        if (certs != null) {
            Set<String> keys = certs.keySet();
            // A match on either the serverCertificate or the caCertificate name counts as already
            // installed.
            if (certs != null && (keys.contains(vpnConfig.serverCertificate) || keys.contains(vpnConfig.caCertificate))) {
                Logger3.debug(TAG, "Cert" + vpnConfig.serverCertificate + " already configured for F5, so not configuring again");
                // The ID is looked up by serverCertificate only; if only caCertificate matched,
                // this gives null and configureVpnProfile falls back to extraOptions.
                String certId = certs.get(vpnConfig.serverCertificate);
                ControlCommand opToEnqueue = new ControlCommand();
                opToEnqueue.action = ControlAction.CONFIGURE_VPN;
                Bundle extras = new Bundle();
                extras.putParcelable("VPN_CONFIG", vpnConfig);
                extras.putString("ClientCertID", certId);
                opToEnqueue.extras = extras;
                // The configure command cannot start yet, because this provisioning command still
                // occupies currentOperation; it only queues.
                enqueue(opToEnqueue);
                // Releasing after enqueue clears the slot, so processQueue then starts the
                // configure command just queued.
                releaseCurrentOperation();
                return;
            }
        }

        try {
            F5CommandRequest request = new F5CommandRequest();
            request.setAttribute("name", vpnConfig.serverCertificate);
            // The keystore attribute takes dnsSuffix and the password attribute takes proxyHost
            // from the config.
            request.setAttribute("keystore", vpnConfig.dnsSuffix);
            request.setAttribute("password", vpnConfig.proxyHost);
            request.commandType = F5Command.addCertificate;
            String reqXml = request.toXml();
            if (service != null) {
                F5Response response = request.parseResponse(service.doCommand(reqXml));
                if ("Successful".equals(response.code)) {
                    Logger3.info(TAG, "Successfully provisioned F5 Vpn Cert for ", vpnConfig.serverCertificate);
                    // The new certificate's ID is stored in extraOptions on the same config
                    // object, which configureVpnProfile reads when the bundle has no ClientCertID.
                    vpnConfig.extraOptions = response.id;
                    ControlCommand opToEnqueue = new ControlCommand();
                    opToEnqueue.action = ControlAction.CONFIGURE_VPN;
                    Bundle extras = new Bundle();
                    extras.putParcelable("VPN_CONFIG", vpnConfig);
                    opToEnqueue.extras = extras;
                    // This queues the configure command while this command still holds
                    // currentOperation; the finally block's release then starts it.
                    enqueue(opToEnqueue);
                } else {
                    Logger3.warn(TAG, "Failed provisioning F5 Vpn Cert for " + vpnConfig.serverCertificate + " : " + response.errorMessage);
                    sendCommandComplete(vpnConfig.domainName, ControlAction.CONFIGURE_VPN, false);
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while trying to provision cert for F5 Vpn");
            sendCommandComplete(vpnConfig.domainName, ControlAction.CONFIGURE_VPN, false);
            DeviceUtils.showShortToast(String.format(context.getString(StringResources.f5_config_failed), vpnConfig.profileName));
        } finally {
            // Runs on every path after the early-return branch above, including failure and
            // exception, so the queue never stalls on a provisioning command.
            releaseCurrentOperation();
        }

    }

    /**
     * Get list of F5 Profiles currently configured on F5 Vpn Client.
     *
     * @return List of profile names currently configured on F5 Client on the device.
     */
    private List<String> listConfigurations() {
        // Stays null unless the service reports success, which lets callers tell a failed listing
        // apart from an empty one.
        List<String> profiles = null;
        try {
            F5CommandRequest request = new F5CommandRequest();
            request.commandType = F5Command.listConfigurations;
            String reqXml = request.toXml();
            if (service != null) {
                F5Response response = request.parseResponse(service.doCommand(reqXml));
                if ("Successful".equals(response.code)) {
                    Logger3.info(TAG, "List configurations successful");
                    // A successful reply gives a non-null list, even when the reply carries no
                    // configurations; the list holds only the configuration names.
                    profiles = new ArrayList<>();
                    List<NamedValue2> configurations = response.configurationList;
                    if (configurations != null) {
                        for (NamedValue2 config : configurations)
                            profiles.add(config.name);
                    } else {
                        Logger3.info(TAG, "F5 Vpn configuration list is empty");
                    }
                } else {
                    Logger3.warn(TAG, "Failed getting F5 Vpn Configurations: ", response.errorMessage);
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while trying to get configuratons for F5 Vpn");
        }
        return profiles;
    }

    /**
     * Get list of certificates currently configured on F5 Vpn Client.
     *
     * @return Map of certs currently configured on F5 Client on the device.
     */
    private Map<String, String> listCertificates() {
        // Returns the reply's certificateIds map as it is, keyed by certificate name with IDs as
        // values, or null on failure, exception or no service.
        Map<String, String> certsMap = null;
        try {
            F5CommandRequest request = new F5CommandRequest();
            request.commandType = F5Command.listCertificates;
            String reqXml = request.toXml();
            if (service != null) {
                F5Response response = request.parseResponse(service.doCommand(reqXml));
                if ("Successful".equals(response.code)) {
                    Logger3.info(TAG, "List certificates successful");
                    certsMap = response.certificateIds;
                } else {
                    Logger3.warn(TAG, "Failed getting F5 Vpn Cert", response.errorMessage);
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while trying to get certs for F5 Vpn");
        }
        return certsMap;
    }

    /**
     * Remove a certificate from F5 Vpn Client.
     */
    private void removeCertificate(String certId) {
        // Removes the certificate with the given ID. Failures and exceptions are only logged, so
        // the calling profile delete goes on.
        try {
            F5CommandRequest request = new F5CommandRequest();
            request.commandType = F5Command.removeCertificate;
            request.setAttribute("id", certId);
            String reqXml = request.toXml();
            if (service != null) {
                F5Response response = request.parseResponse(service.doCommand(reqXml));
                if ("Successful".equals(response.code)) {
                    Logger3.info(TAG, "Successfully deleted F5 Vpn Cert for ");
                } else
                    Logger3.warn(TAG, "Failed deleting F5 Vpn Certs", response.errorMessage);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while trying to delete F5 Vpn Cert");
        }
    }

    /**
     * Check if cert to be deleted is used by any other profile, if so do not delete it.
     * Else delete it.
     */
    private void deleteUnusedCertificate(Maas360VpnConfig vpnConfig) {
        // The certificate is removed only when no other profile listed by the client and known to
        // policy uses the same ID.
        try {
            String certIdToDelete = null;
            F5CommandRequest request = new F5CommandRequest();
            request.commandType = F5Command.listConfigurations;
            String reqXml = request.toXml();
            // Returns without deleting anything if the primary policy state, its VPN policy or its
            // profile map is null.
            DevicePolicies devicePolicies = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();

            if (devicePolicies == null) {
                Logger3.info(TAG, "Attempted to delete cert but device policies are null, so returning");
            } else {
                VpnPolicy2 vpnPolicy = devicePolicies.getVpnPolicy();
                if (vpnPolicy == null) {
                    Logger3.info(TAG, "Attempted to delete cert profiles but vpn policy is null, so returning");
                } else {
                    Map<String, Maas360VpnConfig> profiles = vpnPolicy.profiles;
                    if (profiles == null) {
                        Logger3.info(TAG, "Attempted to delete cert profiles but vpn profiles are null, so returning");
                    } else {
                        Set<String> keys = profiles.keySet();
                        Set<String> csKeys = null;
                        // Profile names from the secondary state are optional; when that state or
                        // its profiles are missing, csKeys stays null and only primary names
                        // count.
                        DevicePolicies csDevicePolicies = application.getDeviceRegistry().getSecondaryState();
                        if (csDevicePolicies != null) {
                            VpnPolicy2 csVpnPolicy = csDevicePolicies.getVpnPolicy();
                            if (csVpnPolicy != null) {
                                Map<String, Maas360VpnConfig> csProfiles = csVpnPolicy.profiles;
                                if (csProfiles != null) {
                                    csKeys = csProfiles.keySet();
                                }
                            }

                        }

                        if (service != null) {
                            F5Response response = request.parseResponse(service.doCommand(reqXml));
                            if ("Successful".equals(response.code)) {
                                Logger3.info(TAG, "List configurations successful");
                                ArrayList<String> certIDs = new ArrayList<>();
                                List<NamedValue2> configs = response.configurationList;
                                // Only configurations named in either policy are counted, and the
                                // value of each is taken as its certificate ID. For example, with
                                // A and B on id1, C on id2, and A being deleted, certIDs becomes
                                // [id1, id1, id2] and certIdToDelete becomes id1.
                                for (NamedValue2 config : configs) {
                                    if (keys.contains(config.name) || (csKeys != null && csKeys.contains(config.name))) {
                                        certIDs.add(config.value);
                                        if (vpnConfig.profileName.equals(config.name)) {
                                            certIdToDelete = config.value;
                                        }
                                    }
                                }

                                // In the example above, id1 occurs twice, so it is kept because B
                                // still uses it; deleting C would find id2 once and remove it. If
                                // the profile is not found, the null ID fails the isEmpty check
                                // and nothing is removed.
                                if (Collections.frequency(certIDs, certIdToDelete) <= 1 && !TextUtils.isEmpty(certIdToDelete)) {
                                    Logger3.info(TAG, "Deleting cert", vpnConfig.serverCertificate);
                                    removeCertificate(certIdToDelete);
                                }
                            } else {
                                Logger3.warn(TAG, "Failed getting F5 Vpn Configurations", response.errorMessage);
                            }
                        }
                    }

                }

            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while trying to check and delete cert for F5 Vpn");
        }
    }

    /**
     * Bind with {@link IMDMControl} service
     */
    private void bindService() {
        Log.d(TAG, "bind With Service initiated");
        // setAction replaces the action passed to the constructor, so the bind intent carries the
        // MDM_CONTROL action.
        Intent intent = new Intent("com.f5.edge.client_ics");
        intent.setAction("com.f5.edge.client.MDM_CONTROL");
        // BIND_AUTO_CREATE makes the platform create the service if needed; the result arrives
        // later through serviceConnection.
        IntentLauncher.bindServiceSafely(application, intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Clear the current operation
     */
    private void releaseCurrentOperation() {
        // The slot is cleared before processQueue is called, because processQueue starts nothing
        // while currentOperation is set.
        currentOperation = null;
        processQueue();
    }

    /**
     * Send command complete Intent
     */
    private void sendCommandComplete(String domainName, ControlAction action, boolean statusCode) {
        Intent commandCompleteIntent = new Intent(application, ActionIntentHandler.class);
        commandCompleteIntent.setAction("COMMAND_COMPLETE_INTENT");
        commandCompleteIntent.putExtra("Command", action.toString());
        // The correlation ID, ServiceResponse and CommandStatus extras are added only for
        // configure and delete; any other action sends only the Command extra.
        if (action == ControlAction.CONFIGURE_VPN || action == ControlAction.DELETE_VPN) {
            commandCompleteIntent.putExtra("CorrelationId", domainName);
            if (statusCode) {
                Logger3.info(TAG, "Success for action : " + action, "for correlation id " + domainName);
                commandCompleteIntent.putExtra("ServiceResponse", ServiceResponse.getResponseObject(ServiceResponse.SUCCESS));
                commandCompleteIntent.putExtra("CommandStatus", true);
            } else {
                Logger3.info(TAG, "failure for action : " + action, "for correlation id " + domainName);
                commandCompleteIntent.putExtra("ServiceResponse", ServiceResponse.getResponseObject(ServiceResponse.UNKNOWN_ERROR));
                commandCompleteIntent.putExtra("CommandStatus", false);
            }
        }
        // The result goes to ActionIntentHandler as a started service intent, not as a broadcast.
        IntentLauncher.startServiceSafely(application, commandCompleteIntent);
    }
}
