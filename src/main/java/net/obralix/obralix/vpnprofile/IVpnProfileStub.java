/*
 * Receives binder transactions for IVpnProfile and dispatches them to the abstract methods that a
 * concrete service implements. asInterface gives callers either the local object or an
 * IVpnProfileStubProxy, which marshals calls back into onTransact. Transaction codes, the
 * descriptor and the field order in the parcels must match the proxy exactly, because neither side
 * sends names or types.
 */
package net.obralix.obralix.vpnprofile;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class IVpnProfileStub extends Binder implements IVpnProfile {

	public IVpnProfileStub() {
		// Registering the descriptor lets queryLocalInterface on this binder return this object,
		// so in-process callers skip parceling.
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder yields null. A binder whose local interface is an IVpnProfile is returned as
	 * is. Any other binder, such as one from another process, is wrapped in a new proxy.
	 */
	public static IVpnProfile asInterface(IBinder obj) {
		if (obj == null)
			return null;

		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IVpnProfile)
			return (IVpnProfile) iin;
		return new IVpnProfileStubProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		String profileName;
		List<String> connections;
		int result;
		String connection;

		// Every handled case checks the interface token first and reads at most one string
		// argument. It then writes the no-exception header before the result, which is the order
		// in which the proxy reads them back.
		switch (code) {
			// Answers the framework's descriptor query without calling the implementation.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_doCommand:
				data.enforceInterface(DESCRIPTOR);
				result = doCommand(data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			case TRANSACTION_getVersion:
				data.enforceInterface(DESCRIPTOR);
				result = getVersion();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			case TRANSACTION_createConnection:
				data.enforceInterface(DESCRIPTOR);
				profileName = data.readString();
				result = createConnection(profileName);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			case TRANSACTION_removeConnection:
				data.enforceInterface(DESCRIPTOR);
				profileName = data.readString();
				result = removeConnection(profileName);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			case TRANSACTION_getAllConnections:
				data.enforceInterface(DESCRIPTOR);
				connections = getAllConnections();
				reply.writeNoException();
				reply.writeStringList(connections);
				return true;
			case TRANSACTION_getConnection:
				data.enforceInterface(DESCRIPTOR);
				profileName = data.readString();
				connection = getConnection(profileName);
				reply.writeNoException();
				reply.writeString(connection);
				return true;
			case TRANSACTION_startConnection:
				data.enforceInterface(DESCRIPTOR);
				profileName = data.readString();
				result = startConnection(profileName);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			case TRANSACTION_stopConnection:
				data.enforceInterface(DESCRIPTOR);
				profileName = data.readString();
				result = stopConnection(profileName);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			case TRANSACTION_getState:
				data.enforceInterface(DESCRIPTOR);
				profileName = data.readString();
				result = getState(profileName);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			case TRANSACTION_getErrorString:
				data.enforceInterface(DESCRIPTOR);
				profileName = data.readString();
				connection = getErrorString(profileName);
				reply.writeNoException();
				reply.writeString(connection);
				return true;
		}
		// Codes not listed above go to Binder's own handling, which returns false for codes it
		// does not know.
		return super.onTransact(code, data, reply, flags);
	}

	/**
	 * Must equal the token the proxy writes; enforceInterface throws a SecurityException on a
	 * mismatch.
	 */
	private static final String DESCRIPTOR = "net.obralix.obralix.vpnprofile.IVpnProfile";
	/**
	 * Codes run consecutively from FIRST_CALL_TRANSACTION, so doCommand is that value plus 0 and
	 * getErrorString is that value plus 9. The proxy sends these same constants.
	 */
	static final int TRANSACTION_doCommand = (IBinder.FIRST_CALL_TRANSACTION);
	static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_createConnection = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_removeConnection = (IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_getAllConnections = (IBinder.FIRST_CALL_TRANSACTION + 4);
	static final int TRANSACTION_getConnection = (IBinder.FIRST_CALL_TRANSACTION + 5);
	static final int TRANSACTION_startConnection = (IBinder.FIRST_CALL_TRANSACTION + 6);
	static final int TRANSACTION_stopConnection = (IBinder.FIRST_CALL_TRANSACTION + 7);
	static final int TRANSACTION_getState = (IBinder.FIRST_CALL_TRANSACTION + 8);
	static final int TRANSACTION_getErrorString = (IBinder.FIRST_CALL_TRANSACTION + 9);

}
