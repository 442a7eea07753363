/*
 * Queues Cisco AnyConnect VPN profile commands, runs them one at a time against the AnyConnect
 * service, and reports each result back as a completion intent. enqueue adds a ControlCommand to a
 * concurrent queue, starts a service connection on its own Looper thread if none exists, and then
 * tries processQueue. processQueue only runs a command while vpnService is set and no
 * currentOperation holds the slot. The configure and delete paths each end in finishOperation,
 * which clears the slot and polls again, so one finished command pulls in the next. While the
 * service is not yet connected, queued commands wait until a later enqueue or a NoAction progress
 * callback calls processQueue again.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.cisco.anyconnect.vpn.android.service.ConnectProgressState;
import com.cisco.anyconnect.vpn.android.service.IInfoListener;
import com.cisco.anyconnect.vpn.android.service.IVpnConnectionList;
import com.cisco.anyconnect.vpn.android.service.IVpnService;
import com.cisco.anyconnect.vpn.android.service.ManagedCertificate;
import com.cisco.anyconnect.vpn.android.service.NoticeInfo;
import com.cisco.anyconnect.vpn.android.service.ServiceConnectionManager;
import com.cisco.anyconnect.vpn.android.service.StateInfo;
import com.cisco.anyconnect.vpn.android.service.VpnCertificate;
import com.cisco.anyconnect.vpn.android.service.VpnConnection;
import com.cisco.anyconnect.vpn.android.service.VpnConnectionValidationError;
import com.cisco.anyconnect.vpn.android.service.VpnServiceResult;
import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.garravel.android.aidl.ServiceResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Class handling vpn profile creation in cisco anyconnect.
 */
public class CiscoVpnManager {

    /**
     * Package-visible so VpnServiceConnectionCallback logs under the same tag.
     */
    final String tag = CiscoVpnManager.class.getSimpleName();

 // singleton

    private static CiscoVpnManager instance;
    /**
     * Creates the instance on the first call and returns that same one afterwards; the constructor
     * captures the ControlApplication used as the context for intents and the service connection.
     */
    public static CiscoVpnManager getInstance() {
        if (instance == null) {
            instance = new CiscoVpnManager();
        }
        return instance;
    }

 // api

    public boolean enqueue(ControlCommand operation){
        // Returns false only when adding to the queue throws; a failure while connecting or
        // running the command is logged and still returns true, so true means queued, not
        // completed.
        boolean result = true;
        try {
            Logger3.info(tag, "Added op to queue " + operation.action);
            operationQueue.add(operation);
        } catch (Exception e) {
            result = false;
            Logger3.error(tag, e, "Error in executing operation:"+ operation.action);
            return result;
        }
        try {
            // Connecting is asynchronous, so on a first call vpnService is usually still null and
            // processQueue returns without running anything, leaving the command queued.
            startServiceConnection();
            processQueue();
        } catch (Exception e) {
            Logger3.error(tag, e, "Error in executing operation:"+ operation.action);
        }
        return result;
    }

    /**
     * Runs at most one command at a time: the early returns leave the queue untouched while the
     * service is unbound or a command holds the slot. The configure and delete paths call
     * finishOperation before returning, which re-enters this synchronized method on the same
     * thread (Java monitors are reentrant), so a chain of queued commands drains from one call.
     */
    public synchronized void processQueue() {
        if (vpnService == null) {
            return;
        } else if (currentOperation != null) {
            return;
        }
        ControlCommand operation = operationQueue.poll();
        if (operation != null) {
            Logger3.info(tag, "Removed op from queue " + operation.action);
            currentOperation = operation;
            synchronized (currentOperation) {
                Logger3.info(tag, "Executing " + operation.action);
                switch (operation.action) {
                    case DELETE_VPN:
                        // The cast requires extras to be a Bundle; both branches read a
                        // Maas360VpnConfig parcelable from its "VPN_CONFIG" key.
                        deleteFromBundle((Bundle) operation.extras);
                        break;

                    case CONFIGURE_VPN:
                        configureFromBundle((Bundle) operation.extras);
                        break;
                    default:
                        // An unrecognised action is dropped and the slot freed, but no further
                        // poll happens here, so the next queued command waits for another
                        // processQueue call.
                        currentOperation = null;
                        break;
                }
            }
        }
    }

 // impl

    private final String automaticLabel = "Automatic";
    private final String manualLabel = "Manual";
    private final String disabledLabel = "Disabled";
    /**
     * Set and cleared by VpnServiceConnectionCallback when the service binds and unbinds; while it
     * is null processQueue does nothing.
     */
    IVpnService vpnService;
    ServiceConnectionManager connectionManager;
    /**
     * Concurrent so enqueue can add from any thread while processQueue polls under the instance
     * lock.
     */
    ConcurrentLinkedQueue<ControlCommand> operationQueue = new ConcurrentLinkedQueue<ControlCommand>();
    /**
     * Non-null while a command is running; finishOperation clears it.
     */
    ControlCommand currentOperation;
    /**
     * Set while configureVpn removes an existing profile through deleteVpn.
     */
    private boolean deletingForConfigure;

    /**
     * Registered with the service on connect; besides logging notices and state, it restarts queue
     * processing once the service reports no action in progress.
     */
    IInfoListener infoListener = new IInfoListener.Stub() {

        @Override
        public void NoticeCB(NoticeInfo info) throws RemoteException {
            // Only the error message type is logged as a warning; every other notice type goes to
            // debug.
            if (MessageType.MsgType_Error == info.getMessageType()) {
                Logger3.warn(tag, "Error: " +info.getNotice());
            } else {
                String message = "Info: "+info.getNotice();
                Logger3.debug(tag, message);
            }
        }

        @Override
        public void StateCB(StateInfo info) throws RemoteException {
            String message = "StateCB entry: "+info.getState().name()+" String: "+info.getString();
            Logger3.info(tag, message);
            
        }

        @Override
        public void ConnectInProgressCB(ConnectProgressState state)
                throws RemoteException {
                final String message = "ProgressCB entry: "+ state.toString();
                Logger3.info(tag, message);
                switch (state) {
                case NoAction:
                    // NoAction reaches processQueue only when something is queued, and
                    // processQueue still returns early if a command is already running.
                    if (operationQueue.peek() != null) {
                        processQueue();
                    }
                    break;
                default:
                    break;
                }
        }
    };

    /**
     * Private so instances come only from getInstance.
     */
    private CiscoVpnManager() {
        application = ControlApplication.getInstance();
    }

    private void configureFromBundle(Bundle bundle) {
        Maas360VpnConfig config = bundle.getParcelable("VPN_CONFIG");
        configureVpn(config);
    }

    private void deleteFromBundle(Bundle bundle) {
        Maas360VpnConfig config = bundle.getParcelable("VPN_CONFIG");
        deleteVpn(config);
    }

    /**
     * Configure a vpn profile in the runtime engine.
     */
    private void configureVpn(Maas360VpnConfig config) {
        try
        {
            VpnServiceResult importResult;
            boolean configured = false;
            IVpnConnectionList connectionList = vpnService.GetConnectionList();
            VpnConnection newConnection = new VpnConnection();
            newConnection.SetName(config.profileName);
            newConnection.SetProfileName(config.profileName);
            newConnection.SetHost(config.serverAddress);
            // userCertificate carries the mode text read by parseAuthMode; the Base64 text in
            // dnsSuffix is the PKCS12 blob and proxyHost is its password.
            newConnection.SetCertAuthMode(parseAuthMode(config.userCertificate));
            // The import only runs when both caCertificate and dnsSuffix are non-empty;
            // caCertificate is used here only as a presence check and is never decoded.
            if (DeviceUtils.isNotEmpty(config.caCertificate) && DeviceUtils.isNotEmpty(config.dnsSuffix)) {
                byte certBytes[] = Base64Codec.decode(config.dnsSuffix);
                importResult = vpnService.ImportPKCS12WithPassword(certBytes, config.proxyHost);
                // On a failed import the connection is still saved with the auth mode from
                // parseAuthMode alone.
                if (importResult == VpnServiceResult.SUCCESS) {
                    Logger3.info(tag, "Import is Successful: "
                            + importResult.toString());
                    VpnCertificate cert = loadCertificate(config);
                    // Depends on loadCertificate finding the imported certificate; if it returns
                    // null this call throws and the catch reports failure.
                    newConnection.SetManualCertAuthMode(cert.getCommonName(),
                            cert.GetHash());
                } else {
                    Logger3.info(tag, "Import cert failed with error : "
                            + importResult.toString());
                }
            }
            int validationResult = connectionList.Save(newConnection);
            Logger3.info(tag, "Configure Vpn for " + config.profileName
                    + " returned: " + validationResult);
            // Save returns a bitmask of validation errors: success means the whole value equals
            // None, while specific errors are tested bit by bit. For example, a result carrying
            // both the DuplicateName and InvalidCertificate bits enters the duplicate branch below
            // and then the certificate retry as well.
            if (validationResult == VpnConnectionValidationError.None
                    .GetBitmask()) {
                configured = true;
            } else if ((validationResult & VpnConnectionValidationError.DuplicateName
                    .GetBitmask()) != 0) {
                // already exists
                Logger3.info(tag, "Vpn config for " + config.profileName
                        + " already exists. Trying to delete and create again.");
                // deleteVpn sends no completion intent and keeps the operation slot while
                // deletingForConfigure is set.
                deletingForConfigure = true;
                deleteVpn(config);
                // Cleared right after the call so a later DELETE_VPN command sends its intent and
                // frees the slot normally.
                deletingForConfigure = false;
                // The certificate is imported again because deleteVpn also removes the installed
                // certificate that matches the same PKCS12 blob.
                if (DeviceUtils.isNotEmpty(config.caCertificate)
                        && DeviceUtils.isNotEmpty(config.dnsSuffix)) {
                    byte certBytes[] = Base64Codec
                            .decode(config.dnsSuffix);
                    importResult = vpnService.ImportPKCS12WithPassword(
                            certBytes, config.proxyHost);
                    if (importResult == VpnServiceResult.SUCCESS) {
                        Logger3.info(tag, "Import is Successful: "
                                + importResult.toString());
                        VpnCertificate cert = loadCertificate(config);
                        newConnection.SetManualCertAuthMode(
                                cert.getCommonName(), cert.GetHash());
                    } else {
                        Logger3.info(tag, "Import cert failed with error : "
                                + importResult.toString());
                    }
                }
                // The retry is only compared with None; a failing retry leaves configured false
                // and its bits unlogged.
                if (connectionList.Save(newConnection) == VpnConnectionValidationError.None
                        .GetBitmask()) {
                    configured = true;
                    Logger3.info(tag, "Configure Vpn for " + config.profileName
                            + " succeeded after deleting");
                }
            }
            // Tests the first Save result, not the retry's, so this also runs after the duplicate
            // branch when that first result carried the certificate bit; it saves the same
            // connection once more.
            if ((validationResult & VpnConnectionValidationError.InvalidCertificate
                    .GetBitmask()) != 0) {
                // Cert issues. Try to resend.
                Logger3.info(tag, "Vpn config for " + config.profileName
                        + " failed with cert error,trying again.");
                validationResult = connectionList.Save(newConnection);
                if (validationResult == VpnConnectionValidationError.None
                        .GetBitmask()) {
                    configured = true;
                }
            }
            // domainName becomes the CorrelationId that matches this result to its command.
            sendCompletionIntent(config.domainName,
                    ControlAction.CONFIGURE_VPN, configured);
        }
        catch (Exception e) {
            sendCompletionIntent(config.domainName,
                    ControlAction.CONFIGURE_VPN, false);
            Logger3.error(tag, e, "Error in configuring vpn:"+ config.profileName);
        }
        finally
        {
            // Runs on success, failure and exception, so the slot is released and the next queued
            // command started.
            finishOperation();
        }
    }

    /**
     * Find the installed certificate matching the profile's PKCS12 certificate
     * and wrap it as a VpnCertificate.
     */
    private VpnCertificate loadCertificate(Maas360VpnConfig config) {
        // Lists the installed certificates, loads the X509 certificate from the same PKCS12 blob
        // and password used for the import, and picks the installed entry whose DER encoding is
        // byte-equal to it. Any exception is logged and null is returned; this includes the case
        // where nothing matches, because managedCert then stays null.
        VpnCertificate vpnCertificate = null;
        List<ManagedCertificate> installedCerts = null;
        ManagedCertificate managedCert = null;
        try {
            installedCerts = vpnService
                    .EnumerateCertificates(0);
            byte certBytes[] = Base64Codec.decode(config.dnsSuffix);
            InputStream is = new ByteArrayInputStream(certBytes);
            X509Certificate x509Certificate = CryptoUtils2
                    .loadPkcs12Certificate(is, config.proxyHost);
            // There is no break, so when several entries match, the last one is used.
            for (ManagedCertificate certificate : installedCerts) {
                X509Certificate cert = certificate.GetX509();
                if (cert != null
                        && x509Certificate != null
                        && org.bouncycastle.util.Arrays.areEqual(cert.getEncoded(),
                                x509Certificate.getEncoded())) {
                    managedCert = certificate;
                }
            }
            vpnCertificate = new VpnCertificate(managedCert.derBlob);
            Logger3.info(tag,
                    "VPN cert has been set in the format required by Cisco VPN");
        } catch (Exception e) {
            Logger3.error(tag, e, "Error in setting cert in VPN profile with profileId:"+ config.domainName);
        }
        return vpnCertificate;
    }

    /**
     * Delete a vpn profile from the runtime engine.
     */
    private void deleteVpn(Maas360VpnConfig config) {
        try {
            // Deletes the connection looked up by domainName. Then, when the config carries
            // certificate data, it removes the first installed certificate whose DER encoding
            // equals the one in the PKCS12 blob.
            IVpnConnectionList connectionList = vpnService.GetConnectionList();
            boolean result = connectionList.Delete(connectionList
                    .GetConnection(config.domainName));
            Logger3.info(tag, "Delete Vpn for " + config.domainName
                    + " returned: " + result);
            // Same presence check as configureVpn, so certificates are only touched for profiles
            // that would have imported one.
            if (DeviceUtils.isNotEmpty(config.caCertificate)
                    && DeviceUtils.isNotEmpty(config.dnsSuffix)) {
                ManagedCertificate managedCertificate = null;
                List<ManagedCertificate> installedCerts = vpnService
                        .EnumerateCertificates(0);
                byte certBytes[] = Base64Codec.decode(config.dnsSuffix);
                InputStream is = new ByteArrayInputStream(certBytes);
                X509Certificate x509Certificate = CryptoUtils2
                        .loadPkcs12Certificate(is, config.proxyHost);
                for (ManagedCertificate certificate : installedCerts) {
                    X509Certificate cert = certificate.GetX509();
                    if (x509Certificate != null
                            && cert != null
                            && org.bouncycastle.util.Arrays.areEqual(
                                    x509Certificate.getEncoded(),
                                    cert.getEncoded())) {
                        managedCertificate = certificate;
                        List<String> certStrs = new ArrayList<String>();
                        // DeleteCertificates takes a list of ids; only the matching entry's id is
                        // passed.
                        certStrs.add(managedCertificate.id);
                        if (vpnService.DeleteCertificates(
                                0,
                                certStrs)) {
                            Logger3.debug(
                                    tag,
                                    "Successfully removed the cert : "
                                            + managedCertificate
                                                    .getSubjectShortName());
                        } else {
                            Logger3.debug(
                                    tag,
                                    "Failed to removed the cert : "
                                            + managedCertificate
                                                    .getSubjectShortName());
                        }
                        // Stops at the first match, unlike loadCertificate.
                        break;
                    } else {
                        Logger3.debug(
                                tag,
                                "CertShortName : "
                                        + certificate.getSubjectShortName());
                    }
                }
            }
            // Status reflects only the connection delete; certificate removal does not affect it.
            // An exception reports failure.
            if (!deletingForConfigure) {
                sendCompletionIntent(config.domainName,
                        ControlAction.DELETE_VPN, result ? true : false);
            }
        }
        catch (Exception e) {
            if (!deletingForConfigure) {
                sendCompletionIntent(config.domainName,
                        ControlAction.DELETE_VPN, false);
            }
            Logger3.error(tag, e, "Error in deleting vpn with profileId:"+ config.domainName);
        }
        finally {
            // When called from configureVpn, the slot is left to configureVpn's own finally block.
            if (!deletingForConfigure) {
                finishOperation();
            }
        }
    }

    /**
     * The application context for completion intents and the service connection; set once in the
     * constructor.
     */
    ControlApplication application;

    /*
     * Send a command-complete intent to ActionIntentHandler for profile
     * configuration and deletion.
     */
    private void sendCompletionIntent(String domainName, ControlAction action,
            boolean status) {
        // Addressed explicitly to ActionIntentHandler with action COMMAND_COMPLETE_INTENT; the
        // Command extra carries the action name.
        Intent intent = new Intent(application, ActionIntentHandler.class);
        intent.setAction("COMMAND_COMPLETE_INTENT");
        intent.putExtra("Command", action.toString());
        // Only configure and delete results get CorrelationId, ServiceResponse and CommandStatus;
        // any other action would send just the command name.
        if (action == ControlAction.CONFIGURE_VPN
                || action == ControlAction.DELETE_VPN) {
            intent.putExtra("CorrelationId", domainName);
            // true maps to SUCCESS and false to UNKNOWN_ERROR, so receivers see no detail beyond
            // pass or fail.
            if (status) {
                intent.putExtra("ServiceResponse", ServiceResponse.getResponseObject(ServiceResponse.SUCCESS));
                intent.putExtra("CommandStatus", true);
            } else {
                intent.putExtra("ServiceResponse", ServiceResponse.getResponseObject(ServiceResponse.UNKNOWN_ERROR));
                intent.putExtra("CommandStatus", false);
            }
        }
        IntentLauncher.startServiceSafely(application, intent);
    }

    /**
     * Starts the service Connection with Cisco Runtime Engine.
     */
    private void startServiceConnection() {
        // Only while unbound: the connection is activated on a new thread that prepares a Looper
        // and then loops, keeping that thread alive to deliver ServiceConnectionManager callbacks.
        // connectionManager is assigned on that thread, so it stays null until the thread runs.
        if (vpnService == null) {
            Runnable start = new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    final String message = "Connecting to " +"CiscoAC"+ " Service";
                    Logger3.info(tag, message);
                    VpnServiceConnectionCallback vpnServiceConnectionCallback = new VpnServiceConnectionCallback(
                            CiscoVpnManager.this, application);

                    connectionManager = new ServiceConnectionManager(
                            vpnServiceConnectionCallback);
                    // Activate starts the binding; OnServiceConnected in the callback later sets
                    // vpnService.
                    connectionManager.Activate();
                    Looper.loop();
                }
            };
            (new Thread(start)).start();
        }
    }

    /**
     * Finish current operation
     */
    private void finishOperation() {
        // The slot must be cleared before polling, or processQueue would see it taken and return.
        currentOperation = null;
        processQueue();
    }

    /**
     * Return AuthMode for a give type of cert required for VPN
     */
    private AuthMode parseAuthMode(String type) {
        // Defaults to Automatic for null, empty or unrecognised text, and matching ignores case,
        // so "manual" gives Manual and "Foo" gives Automatic.
        AuthMode authMode = AuthMode.Automatic;
        if (DeviceUtils.isNotEmpty(type)) {
            if (type.equalsIgnoreCase(automaticLabel)) {
                authMode = AuthMode.Automatic;
            } else if (type.equalsIgnoreCase(manualLabel)) {
                authMode = AuthMode.Manual;
            } else if (type.equalsIgnoreCase(disabledLabel)) {
                authMode = AuthMode.Disabled;
            }
        }
        return authMode;
    }
}
