/*
 * Client-side proxy for the connection-list interface. Each method packs its arguments into a
 * fresh data parcel headed by the interface token, sends it with the transaction code declared by
 * the stub, rethrows any remote exception and decodes the reply. VpnConnection values travel
 * behind a presence int, 1 followed by the object's fields or 0 for null, so a null argument or
 * result survives the round trip. The read order of every reply must mirror the write order in the
 * stub's onTransact. Parcels are obtained per call and recycled in finally, so no state is shared
 * between calls.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

class IVpnConnectionList$Stub$Proxy implements IVpnConnectionList {
    /**
     * Binder of the remote object; every method transacts through it, and asBinder hands it back
     * unchanged.
     */
    private IBinder mRemote;

    IVpnConnectionList$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "com.cisco.anyconnect.vpn.android.service.IVpnConnectionList";
    }

    /**
     * Reads the list the stub wrote with writeStringList. createStringArrayList yields null rather
     * than an empty list when the stub wrote a null list.
     */
    public List<String> GetAllNames() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        Object result;
        try {
            data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
            this.mRemote.transact(IVpnConnectionList$Stub.TRANSACTION_GetAllNames, data, reply, 0);
            reply.readException();
            ArrayList names = reply.createStringArrayList();
            result = names;
        } finally {
            reply.recycle();
            data.recycle();
        }

        return (List)result;
    }

    /**
     * Sends only the token. The reply's leading int decides whether a VpnConnection follows, so a
     * service that returns null produces null here rather than a decoding error.
     */
    public VpnConnection CreateNew() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        VpnConnection result;
        try {
            data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
            this.mRemote.transact(IVpnConnectionList$Stub.TRANSACTION_CreateNew, data, reply, 0);
            reply.readException();
            VpnConnection connection;
            if(0 != reply.readInt()) {
                connection = VpnConnection.CREATOR.createFromParcel(reply);
            } else {
                connection = null;
            }

            result = connection;
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }

    /**
     * The connection is flattened into the request with flags 0. The reply int becomes the
     * boolean, and any non-zero value counts as true.
     */
    public boolean Delete(VpnConnection connection) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        boolean result;
        try {
            data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
            // The leading 1 or 0 tells the stub whether to rebuild a VpnConnection from the
            // following bytes or to pass null to Delete.
            if(connection != null) {
                data.writeInt(1);
                connection.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            this.mRemote.transact(IVpnConnectionList$Stub.TRANSACTION_Delete, data, reply, 0);
            reply.readException();
            boolean deleted = 0 != reply.readInt();
            result = deleted;
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }

    /**
     * Uses the same presence-flag encoding as Delete, and returns the service's int result exactly
     * as read from the reply, with no interpretation in the proxy.
     */
    public int Save(VpnConnection connection) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        int result;
        try {
            data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
            if(connection != null) {
                data.writeInt(1);
                connection.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            this.mRemote.transact(IVpnConnectionList$Stub.TRANSACTION_Save, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }

    /**
     * The name is written with writeString, so a null name arrives as null on the service side.
     * The reply int is read back as true when non-zero.
     */
    public boolean SetActive(String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        boolean result;
        try {
            data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
            data.writeString(name);
            this.mRemote.transact(IVpnConnectionList$Stub.TRANSACTION_SetActive, data, reply, 0);
            reply.readException();
            boolean activeSet = 0 != reply.readInt();
            result = activeSet;
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }

    /**
     * Reads the single string the stub wrote after the status header; it is null when the
     * service's GetActive returned null.
     */
    public String GetActive() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        String result;
        try {
            data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
            this.mRemote.transact(IVpnConnectionList$Stub.TRANSACTION_GetActive, data, reply, 0);
            reply.readException();
            String activeName = reply.readString();
            result = activeName;
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }

    /**
     * Looks up a connection by name. A 0 flag in the reply, which the stub writes when its
     * GetConnection returns null, gives null here rather than an exception.
     */
    public VpnConnection GetConnection(String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        VpnConnection result;
        try {
            data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IVpnConnectionList");
            data.writeString(name);
            this.mRemote.transact(IVpnConnectionList$Stub.TRANSACTION_GetConnection, data, reply, 0);
            reply.readException();
            VpnConnection connection;
            if(0 != reply.readInt()) {
                connection = VpnConnection.CREATOR.createFromParcel(reply);
            } else {
                connection = null;
            }

            result = connection;
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }
}
