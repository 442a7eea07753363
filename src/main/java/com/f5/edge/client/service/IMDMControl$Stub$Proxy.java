/*
 * Client-side binder proxy: each doCommand call packs the interface token and the command string
 * into a parcel, sends transaction 1 over the remote binder, rethrows any exception the remote
 * side reported, and returns the reply string.
 */
package com.f5.edge.client.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IMDMControl$Stub$Proxy implements IMDMControl {
    private IBinder mRemote;

    IMDMControl$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "com.f5.edge.client.service.IMDMControl";
    }

    public String doCommand(String command) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.f5.edge.client.service.IMDMControl");
            _data.writeString(command);
            // Flags 0 makes this a blocking call, so the reply parcel is filled before
            // readException runs.
            this.mRemote.transact(IMDMControl$Stub.TRANSACTION_doCommand, _data, _reply, 0);
            _reply.readException();
            String _result = _reply.readString();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
