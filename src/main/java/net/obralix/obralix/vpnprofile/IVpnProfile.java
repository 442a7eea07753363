/*
 * Declares the remote interface of a VPN profile service. Named connection profiles can be
 * created, removed, listed, fetched, started, stopped, and queried for state and error text. Every
 * call can fail with RemoteException across the binder.
 */
package net.obralix.obralix.vpnprofile;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IVpnProfile extends IInterface {

	/**
	 * Sends a free-form command string and returns the int the implementation produces.
	 */
	public int doCommand(String command) throws RemoteException;

	public int getVersion() throws RemoteException;

	public int createConnection(String profileName) throws RemoteException;

	public int removeConnection(String profileName) throws RemoteException;

	public List<String> getAllConnections() throws RemoteException;

	public String getConnection(String profileName) throws RemoteException;

	public int startConnection(String profileName) throws RemoteException;

	public int stopConnection(String profileName) throws RemoteException;

	public int getState(String profileName) throws RemoteException;

	public String getErrorString(String profileName) throws RemoteException;

	/**
	 * The binder stub under its nested name; IVpnProfileStub holds the code.
	 */
	abstract class Stub extends IVpnProfileStub {
	}

}
