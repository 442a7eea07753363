/*
 * Receives setting-change callbacks from another process and hands them to an ISettingListener
 * implementation; the nested Proxy is the sending side. Each call carries a key plus either a
 * string value or a boolean sent as an int. The Proxy writes the interface token and then the
 * arguments. onTransact checks the token, reads the arguments back in the same order, and calls
 * SettingChangedCB or SettingUserControllableChangedCB.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side: onTransact unpacks each call and hands it to the implementation. The
 * transaction code of a method is its position in the interface, counted from 1.
 */
public abstract class ISettingListener$Stub extends Binder implements ISettingListener {
    static final String DESCRIPTOR = "com.cisco.anyconnect.vpn.android.service.ISettingListener";

    public ISettingListener$Stub() {
        // Lets queryLocalInterface find this object, so callers in the same process skip the Proxy
        // and the Parcels.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * The local object for a binder of this process, otherwise a proxy; null for null.
     */
    public static ISettingListener asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ISettingListener) {
            return (ISettingListener) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Codes 1 and 2 map to the two callbacks. Any other code falls through to Binder before
        // enforceInterface runs.
        if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code - FIRST_CALL_TRANSACTION) {
            case 0: {
                // key is read before value because the Proxy writes them in that order. Swapping
                // the order on either side alone would deliver the key as the value.
                String key = data.readString();
                String value = data.readString();
                SettingChangedCB(key, value);
                reply.writeNoException();
                return true;
            }
            case 1: {
                String key = data.readString();
                // Any nonzero int reads as true; the Proxy only ever sends 1 or 0.
                boolean userControllable = data.readInt() != 0;
                SettingUserControllableChangedCB(key, userControllable);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Client side for a binder of another process: packs each call into a transaction.
     */
    static class Proxy implements ISettingListener {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void SettingChangedCB(String key, String value) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(key);
                _data.writeString(value);
                // Code 1 reaches case 0, SettingChangedCB, on the receiving side. Flag 0 waits for
                // the reply before readException runs.
                remote.transact(FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override
        public void SettingUserControllableChangedCB(String key, boolean userControllable) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(key);
                // The boolean goes out as 1 for true and 0 for false, the form case 1 decodes.
                _data.writeInt(userControllable ? 1 : 0);
                remote.transact(FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
                _reply.readException();
            } finally {
                // Recycling in finally returns both Parcels to the pool even when the transaction
                // throws.
                _reply.recycle();
                _data.recycle();
            }
        }
    }
}
