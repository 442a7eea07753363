/*
 * Client-side proxy that fetches all log entries from a remote logger over Binder and rebuilds
 * them as ACLogEntryParcel objects.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

class IVpnLogger$Stub$Proxy implements IVpnLogger {
    private IBinder mRemote;

    IVpnLogger$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "com.cisco.anyconnect.vpn.android.service.IVpnLogger";
    }

    /**
     * Sends only the interface token. After readException rethrows any remote failure, the typed
     * list is rebuilt with ACLogEntryParcel.CREATOR. Both parcels are recycled in finally whatever
     * the outcome.
     */
    public List<ACLogEntryParcel> GetAllMessages() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        Object result;
        try {
            data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IVpnLogger");
            this.mRemote.transact(IVpnLogger$Stub.TRANSACTION_GetAllMessages, data, reply, 0);
            reply.readException();
            ArrayList messages = reply.createTypedArrayList(ACLogEntryParcel.CREATOR);
            result = messages;
        } finally {
            reply.recycle();
            data.recycle();
        }

        return (List)result;
    }
}
