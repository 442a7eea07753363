/*
 * Client-side IVpnProfile that forwards each call over a binder to a remote IVpnProfileStub. Every
 * method follows one pattern: take two pooled parcels, write the interface token and any profile
 * name or command, and perform a blocking transact with the method's code. readException then
 * rethrows any failure reported by the other side, and one result is read in the type the stub
 * wrote. Both parcels are recycled in finally, so they return to the pool even when the
 * transaction or a read throws.
 */
package net.obralix.obralix.vpnprofile;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class IVpnProfileStubProxy implements IVpnProfile {

	/**
	 * The remote service's binder, supplied by asInterface and returned by asBinder; it is the
	 * proxy's only state.
	 */
	private IBinder mRemote;

	IVpnProfileStubProxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	/**
	 * Returns the same token that is written at the start of every request.
	 */
	public String getInterfaceDescriptor() {
		return IVPN_PROFILE;
	}

	@Override
	public int doCommand(String command) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;

		try {
			// The token must come first, because the stub's enforceInterface reads it before any
			// argument.
			data.writeInterfaceToken(IVPN_PROFILE);
			data.writeString(command);
			// Flags 0 make this a two-way call: the thread blocks until the reply parcel is filled
			// or the transaction fails with RemoteException.
			mRemote.transact(IVpnProfileStub.TRANSACTION_doCommand, data, reply,
					0);
			// Must come before reading the result, because the stub writes an exception header
			// ahead of the value and readException throws if that header carries a remote
			// exception.
			reply.readException();
			result = reply.readInt();
		} finally {
			// The reply is recycled before data, and both are recycled whether or not the call
			// above threw. The result is returned only if no exception escaped.
			reply.recycle();
			data.recycle();
		}

		return result;
	}

	@Override
	public int getVersion() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;

		try {
			data.writeInterfaceToken(IVPN_PROFILE);
			mRemote.transact(IVpnProfileStub.TRANSACTION_getVersion, data,
					reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return result;
	}

	@Override
	public int createConnection(String profileName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;

		try {
			data.writeInterfaceToken(IVPN_PROFILE);
			data.writeString(profileName);
			mRemote.transact(IVpnProfileStub.TRANSACTION_createConnection, data,
					reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return result;
	}

	@Override
	public int removeConnection(String profileName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;

		try {
			data.writeInterfaceToken(IVPN_PROFILE);
			data.writeString(profileName);
			mRemote.transact(IVpnProfileStub.TRANSACTION_removeConnection, data,
					reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return result;
	}

	@Override
	public List<String> getAllConnections() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List<String> result;

		try {
			data.writeInterfaceToken(IVPN_PROFILE);
			mRemote.transact(IVpnProfileStub.TRANSACTION_getAllConnections,
					data, reply, 0);
			reply.readException();
			// Pairs with writeStringList on the stub side and builds a new ArrayList from the
			// parcel; a null list from the service arrives as null.
			result = reply.createStringArrayList();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return result;
	}

	@Override
	public String getConnection(String profileName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String result;

		try {
			data.writeInterfaceToken(IVPN_PROFILE);
			data.writeString(profileName);
			mRemote.transact(IVpnProfileStub.TRANSACTION_getConnection, data,
					reply, 0);
			reply.readException();
			// Reads the string the stub wrote with writeString; a null from the service arrives as
			// null.
			result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return result;
	}

	@Override
	public int startConnection(String profileName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;

		try {
			data.writeInterfaceToken(IVPN_PROFILE);
			data.writeString(profileName);
			mRemote.transact(IVpnProfileStub.TRANSACTION_startConnection, data,
					reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return result;
	}

	@Override
	public int stopConnection(String profileName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;

		try {
			data.writeInterfaceToken(IVPN_PROFILE);
			data.writeString(profileName);
			mRemote.transact(IVpnProfileStub.TRANSACTION_stopConnection, data,
					reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return result;
	}

	@Override
	public int getState(String profileName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;

		try {
			data.writeInterfaceToken(IVPN_PROFILE);
			data.writeString(profileName);
			mRemote.transact(IVpnProfileStub.TRANSACTION_getState, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return result;
	}

	@Override
	public String getErrorString(String profileName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String result;

		try {
			data.writeInterfaceToken(IVPN_PROFILE);
			data.writeString(profileName);
			mRemote.transact(IVpnProfileStub.TRANSACTION_getErrorString, data, reply,
					0);
			reply.readException();
			result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return result;
	}

	/**
	 * Must match the stub's DESCRIPTOR character for character, or every call fails the token
	 * check on the service side.
	 */
	private static final String IVPN_PROFILE = "net.obralix.obralix.vpnprofile.IVpnProfile";

}
