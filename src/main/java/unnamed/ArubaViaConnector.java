/*
 * Serializes VPN commands and relays them, one at a time, to an external VPN client's bound
 * service over Android Messenger IPC. Callers go through the singleton, and enqueueOperation
 * requests a binding when needed, accepts only configure, delete and certificate-provision
 * actions, and then drives processQueue. processQueue starts the next command only while
 * serviceBound is true and no command is pending, and each send method builds a key/value Bundle
 * and posts it with replyMessenger attached. pendingOperation is the shared gate between these
 * steps, and notifyComplete reports outcomes to ActionIntentHandler as a completion intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.garravel.android.aidl.ServiceResponse;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ArubaViaConnector {

	/**
	 * Declared volatile so that the double-checked locking in getInstance never hands out a partly
	 * constructed instance.
	 */
	private static volatile ArubaViaConnector instance = null;
	final String tag = ArubaViaConnector.class.getSimpleName();
	Messenger serviceMessenger;
	private Messenger replyMessenger = null;
	/**
	 * Commands are held here in FIFO order until the service is bound and nothing is pending.
	 */
	ConcurrentLinkedQueue<ControlCommand> operationQueue = new ConcurrentLinkedQueue<ControlCommand>();
	/**
	 * The command that has been sent and is awaiting its outcome, or null when idle; while it is
	 * non-null, processQueue starts nothing.
	 */
	ControlCommand pendingOperation;
	private ServiceConnection serviceConnection = new ViaServiceConnection(this);
	boolean serviceBound = false;
	private ControlApplication app= ControlApplication.getInstance();

	
	/**
	 * The Messenger wraps a handler built on the main looper, so replies from the service are
	 * handled on the main thread.
	 */
	private ArubaViaConnector() {
		replyMessenger = new Messenger(new ViaMessageHandler(this, Looper
				.getMainLooper()));
	}

	/**
	 * The second null check inside the lock stops two threads that both passed the first check
	 * from creating two instances.
	 */
	public static ArubaViaConnector getInstance() {
		if (instance == null) {
			synchronized (ArubaViaConnector.class) {
				if (instance == null)
					instance = new ArubaViaConnector();
			}
		}
		return instance;
	}
	
	/**
	 * Returns true only for the three supported actions, which are queued; any other action
	 * returns false and is not queued. If an exception is thrown after the add, it is logged and
	 * true is still returned.
	 */
	public boolean enqueueOperation(ControlCommand command) {
		boolean rValue = false;
		try {
			// A binding is requested on every call while serviceBound is false; until it becomes
			// true, commands only wait in the queue.
			if (!serviceBound) {
				bindService();
			}
			switch (command.action) {
			case CONFIGURE_VPN:
			case DELETE_VPN:
			case ARUBA_CERT_PROVISION:
				operationQueue.add(command);
				rValue = true;
				break;
			default:
				rValue = false;
			}
			// Runs even for a rejected action, so any earlier queued command still gets a chance
			// to start.
			processQueue();
		}
		catch(Exception e) {
			Logger3.error(tag, e, "Error in executing operation:"+command.action);
		}
		return rValue;
	}
	
	/**
	 * Synchronized so that two threads cannot both see pendingOperation as null and send two
	 * commands at once.
	 */
	public synchronized void processQueue() {
		if (serviceBound && pendingOperation==null) {	
			
			ControlCommand pending = operationQueue.poll();
			if(pending!=null) {
				Logger3.info(tag, "Removed op from queue "+pending.action);
				this.pendingOperation = pending;
				synchronized(this.pendingOperation) {
					Logger3.info(tag, "Executing "+pending.action);
					switch(pending.action) {
					case CONFIGURE_VPN: configureVpn((Bundle) pending.extras); break;
					case DELETE_VPN: deleteVpn((Bundle) pending.extras); break;
					case ARUBA_CERT_PROVISION: provisionCerts((Bundle)pending.extras); break;
					// Any other action is dropped and the gate is reset so the queue is not
					// blocked; the next command waits for a later processQueue call.
					default: pendingOperation = null;
					}
				}
			}
		}
	}
	
	/**
	 * Uses an explicit component intent with BIND_AUTO_CREATE, which creates the service if it is
	 * not running. A failure is only logged, so the next enqueueOperation tries again.
	 */
	private void bindService() {
		Intent i = new Intent();
		i.setClassName("com.aruba.via","com.aruba.via.ViaProfilerService");
		try {
			IntentLauncher.bindServiceSafely(app, i, serviceConnection, Context.BIND_AUTO_CREATE);
			Logger3.info(tag, "Binding via profile service");
		}
		catch(Exception e) {
			Logger3.error(tag, e, "Error in binding with ViaProfilerService:com.aruba.via.ViaProfilerService");
		}
	}
	
	 private void provisionCerts(Bundle bundle) {
	        Logger3.info(tag, "About to Provision certs to configured Aruba VIA VPN");
	        Maas360VpnConfig vpnConfig = bundle.getParcelable("VPN_CONFIG");

	        // Fills the fixed identifier and the certificate fields from reused config fields:
	        // bytes decoded from dnsSuffix, the password from proxyHost and the alias from
	        // proxyUser.
	        Bundle b = new Bundle();
	        b.putString("viaknownidentifier", "examplevendor-mdm");
	        b.putByteArray("viacertfile", Base64Codec.decode(vpnConfig.dnsSuffix));
	        b.putString("viacertpass", vpnConfig.proxyHost);
	        b.putString("viacertalias", vpnConfig.proxyUser);

	        Message msg;
	        msg = Message.obtain(null, 2, 0, 0);
	        msg.setData(b);
	        // pendingOperation is cleared when a reply arrives through this messenger, or below when the
	        // send fails.
	        msg.replyTo = replyMessenger;

	        // On RemoteException the gate is cleared and a failure is reported with domainName as
	        // the correlation id. The next queued command is not started here; it waits for the
	        // next processQueue call.
	        try {
	            serviceMessenger.send(msg);
	        } catch (RemoteException e) {
	            Logger3.error(tag, e, "Error in provisioning cert with profileId:" + vpnConfig.domainName);
	            pendingOperation = null;
	            notifyComplete(vpnConfig.domainName, ControlAction.ARUBA_CERT_PROVISION, ServiceResponse.FAILURE_INTERNAL_ERROR, false);
	        }
	    }

	    /**
	     * Deletes the existing configured vpn profile
	     */
	    private void deleteVpn(Bundle bundle) {
	        Logger3.info(tag, "About to delete Aruba VIA VPN");
	        // Only the fixed identifier is sent; the config is read just for domainName in the
	        // failure log and report.
	        Maas360VpnConfig vpnConfig = bundle.getParcelable("VPN_CONFIG");

	        Message msg;
	        msg = Message.obtain(null, 1, 0, 0);
	        Bundle b = new Bundle();
	        b.putString("viaknownidentifier", "examplevendor-mdm");
	        msg.setData(b);
	        msg.replyTo = replyMessenger;

	        try {
	            serviceMessenger.send(msg);
	        } catch (RemoteException e) {
	            Logger3.error(tag, e, "Error in deleting vpn with profileId:" + vpnConfig.domainName);
	            pendingOperation = null;
	            notifyComplete(vpnConfig.domainName, ControlAction.DELETE_VPN, ServiceResponse.FAILURE_INTERNAL_ERROR, false);
	        }
	    }

	    /**
	     * configures Aruba on to the device
	     */
	    private void configureVpn(Bundle bundle) {
	        Logger3.info(tag, "About to Configure Aruba VIA VPN");
	        Maas360VpnConfig vpnConfig = bundle.getParcelable("VPN_CONFIG");

	        // Maps serverAddress to the server, serverCertificate to the auth profile,
	        // groupPassword to the user and proxyPassword to the password.
	        Bundle b = new Bundle();
	        b.putString("viaknownidentifier", "examplevendor-mdm");
	        b.putString("viaserver", vpnConfig.serverAddress);
	        b.putString("viaauthprofile", vpnConfig.serverCertificate);
	        b.putString("viauser", vpnConfig.groupPassword);
	        b.putString("viapass", vpnConfig.proxyPassword);

	        Message msg;
	        msg = Message.obtain(null, 0, 0, 0);
	        msg.setData(b);
	        msg.replyTo = replyMessenger;

	        try {
	            serviceMessenger.send(msg);
	        } catch (RemoteException e) {
	            Logger3.error(tag, e, "Error in deleting vpn with profileId:" + vpnConfig.domainName);
	            pendingOperation = null;
	            notifyComplete(vpnConfig.domainName, ControlAction.CONFIGURE_VPN, ServiceResponse.FAILURE_INTERNAL_ERROR, false);
	        }
	    }

	

	/**
	 * Only the three VPN actions get CorrelationId, ServiceResponse and CommandStatus extras; any
	 * other action carries just Command. When status is true, errorCode is ignored and SUCCESS is
	 * sent.
	 */
	final void notifyComplete(String correlationId, ControlAction command,
			Integer errorCode, boolean status) {
		Intent completeIntent = new Intent(app,
				ActionIntentHandler.class);
		completeIntent.setAction("COMMAND_COMPLETE_INTENT");
		completeIntent.putExtra("Command", command.toString());
		if (command == ControlAction.CONFIGURE_VPN
				|| command == ControlAction.DELETE_VPN 
				|| command == ControlAction.ARUBA_CERT_PROVISION) {
			completeIntent.putExtra("CorrelationId", correlationId);
			if (status) {
				completeIntent.putExtra("ServiceResponse",
						ServiceResponse
								.getResponseObject(ServiceResponse.SUCCESS));
				completeIntent.putExtra("CommandStatus", true);
			} else {
				completeIntent.putExtra("ServiceResponse",
						ServiceResponse.getResponseObject(errorCode));
				completeIntent.putExtra("CommandStatus", false);
			}
		} 
		IntentLauncher.startServiceSafely(app, completeIntent);
	}
}
