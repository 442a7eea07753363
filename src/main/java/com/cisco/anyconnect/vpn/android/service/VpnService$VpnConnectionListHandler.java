/*
 * Serves the VPN connection-profile list over a Binder stub, with every remote call locking on the
 * owning VpnService and delegating to its shared mConnections list. Delete and Save check the
 * calling uid with isCallerPriviledged before taking the lock, so that profiles reporting IsKnox()
 * can only be changed by privileged callers. Persist writes the whole mConnections object to an
 * app-private file with Java serialization. Load reads it back, hands it the service through
 * OnDeserialize, and falls back to an empty list when reading fails.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.content.Context;
import android.os.RemoteException;

import com.cisco.anyconnect.vpn.android.util.AppLog;
import com.cisco.anyconnect.vpn.android.util.AppLog.Severity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import java.util.List;

/**
 * In-process proxy handler for VpnConnections object.
 * Implements actual functionality related to managing VPN connection
 * settings (connection profiles).
 */
class VpnService$VpnConnectionListHandler extends IVpnConnectionList$Stub {

	/**
	 * Name of the app-private file used by both Persist and Load, so renaming it here makes
	 * previously saved profiles unreadable.
	 */
	private static final String CONNECTION_LIST_FILE_OBJ = "connection_list.dat";

	final private VpnService vpnService;

	VpnService$VpnConnectionListHandler(VpnService service) {
		vpnService = service;
	}

	@Override
	public VpnConnection CreateNew() {
		synchronized (vpnService) {
			// Returns a new, empty connection without adding it to mConnections; it only reaches
			// the list when a client passes it to Save.
			return new VpnConnection();
		}
	}

	@Override
	public boolean Delete(VpnConnection connection) {

		// The privilege check runs before the lock and is skipped for a null connection, which
		// then reaches the null check below and returns false.
		if (connection != null && connection.IsKnox() && !vpnService.isCallerPriviledged(getCallingUid())) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, "VpnService", "Client does not have privileges to delete Knox profile");
			return false;
		}

		synchronized (vpnService) {
			if (connection == null) {
				AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService", "cannot delete null connection");
				return false;
			}
			return vpnService.mConnections.Delete(connection);
		}
	}

	@Override
	public List<String> GetAllNames() throws RemoteException {
		synchronized (vpnService) {
			return vpnService.mConnections.GetAllConnectionNames();
		}
	}

	@Override
	public int Save(VpnConnection connection) {

		if (connection.IsKnox() && !vpnService.isCallerPriviledged(getCallingUid())) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, "VpnService", "Client does not have privileges to modify Knox profile");
			// Reports refusal as a validation-error bitmask, the same int form that
			// mConnections.Save returns, rather than throwing.
			return VpnConnectionValidationError.NoPermissions.GetBitmask();
		}

		synchronized (vpnService) {
			return vpnService.mConnections.Save(connection);
		}
	}

	@Override
	public boolean SetActive(String connectionName) throws RemoteException {
		synchronized (vpnService) {
			if (connectionName == null) {
				AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR,
						"VpnService",
						vpnService.getString(2131427811));
				return false;
			}

			// Switching profiles is refused while the current active connection reports
			// IsMDMControlled(), whichever name was requested.
			if (vpnService.getActiveConnection() != null &&
					vpnService.getActiveConnection().IsMDMControlled()) {
				AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR,
						"VpnService",
						vpnService.getString(2131427532));
				return false;
			}

			// The list receives the current state from mStateMgr so it can decide whether the
			// active profile may change now.
			return vpnService.mConnections.SetActive(
					connectionName,
					vpnService.mStateMgr.GetState(),
					false);
		}
	}

	@Override
	public String GetActive() throws RemoteException {
		synchronized (vpnService) {
			return vpnService.mConnections.GetActiveConnectionName();
		}
	}

	@Override
	public VpnConnection GetConnection(String name) throws RemoteException {
		synchronized (vpnService) {
			if (name == null) {
				AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService",
						"Unexpected null connection name.");
				return null;
			}

			return vpnService.mConnections.GetConnection(name);
		}
	}

	void Persist() {
		FileOutputStream inputStream = null;
		ObjectOutputStream oos = null;
		try {
			AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, "VpnService", "Persisting VPN connections");

			// MODE_PRIVATE replaces any earlier contents of the file.
			inputStream = vpnService.openFileOutput(CONNECTION_LIST_FILE_OBJ, Context.MODE_PRIVATE);

			oos = new ObjectOutputStream(inputStream);
			// Serializes the entire list, including every profile it holds, so each Persist
			// replaces the whole saved set rather than appending.
			oos.writeObject(vpnService.mConnections);
			AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, "VpnService",
					"Successfully persisted VPN connections");
		}
		catch (FileNotFoundException fnfe) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, "VpnService", CONNECTION_LIST_FILE_OBJ + " does not exist");
		}
		catch (IOException ioe) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService", "Unexpected IO excepction on saving connection list", ioe);
		}
		finally {
			try {
				// Closing the object stream first flushes its buffered data into the file stream;
				// closing the file stream afterwards covers the case where the ObjectOutputStream
				// constructor failed.
				if (oos != null) {
					oos.close();
				}
			}
			catch (IOException ioe) {
				AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService", "Unexpected IO excepction on saving connection list", ioe);
			}
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			}
			catch (IOException ioe) {
				// do nothing
			}
		}		
	}

	void Load() {
		AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, "VpnService", "Loading VPN connections");
		FileInputStream inputStream = null;
		try {
			inputStream = vpnService.openFileInput(CONNECTION_LIST_FILE_OBJ);
			ObjectInputStream ois = new ObjectInputStream(inputStream);
			// mConnections is replaced only after readObject succeeds; on any exception the
			// previous value, possibly null, is kept.
			vpnService.mConnections = (VpnConnectionListImpl) ois.readObject();
			// The deserialized list has not yet been given the service, so OnDeserialize must run
			// before anything else uses it.
			vpnService.mConnections.OnDeserialize(vpnService);
			ois.close();
			AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, "VpnService",
					"Successfully loaded VPN connections");
		}
		catch (FileNotFoundException fnfe) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, "VpnService",
					CONNECTION_LIST_FILE_OBJ + " does not exist");
		}
		catch (ClassNotFoundException cnfe) {
			// This error leaves mConnections as it was, so the next Persist overwrites the
			// unreadable file.
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService",
					"Failed to deserialize " + CONNECTION_LIST_FILE_OBJ
							+ ". Existing connections will be overwritten", cnfe);
		}
		catch (IOException ioe) {
			AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "VpnService",
					"Unexpected IO excepction on loading connection list", ioe);
		}
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				}
				catch (IOException ioe) {
					// do nothing
				}
			}
			// ensure we always have a connections object
			if (vpnService.mConnections == null) {
				// Runs on every path, including a missing or corrupt file, so the other methods
				// can dereference mConnections without a null check.
				vpnService.mConnections = new VpnConnectionListImpl(vpnService);
			}
		}
	}

}
