/*
 * Server-side binder base for the same interface. The constructor registers this object under the
 * descriptor. asInterface returns that local object when the binder lives in the same process, and
 * otherwise wraps it in the proxy. onTransact unpacks transaction 1, calls the subclass's
 * doCommand and writes its result back.
 */
package com.f5.edge.client.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IMDMControl$Stub extends Binder implements IMDMControl {
    private static final String DESCRIPTOR = "com.f5.edge.client.service.IMDMControl";
    static final int TRANSACTION_doCommand = 1;

    public IMDMControl$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IMDMControl asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // A null or foreign local interface means the binder is remote, so calls must go through a
        // proxy.
        if (iin == null || !(iin instanceof IMDMControl)) {
            return new IMDMControl$Stub$Proxy(obj);
        }
        return (IMDMControl) iin;
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_doCommand:
                // Rejects a parcel whose interface token differs from the descriptor the proxy
                // writes.
                data.enforceInterface(DESCRIPTOR);
                String _result = doCommand(data.readString());
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
