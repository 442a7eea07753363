/*
 * Carries two boolean outcomes to a listener through a Stub on the receiving side and a Proxy on
 * the calling side. Each flag travels as an int after the interface token, one transaction per
 * method. The codes, FIRST_CALL_TRANSACTION and FIRST_CALL_TRANSACTION + 1, are fixed by method
 * order.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told whether restoring the default localization data and importing the secure gateway's
 * localization data succeeded.
 */
public interface IImportListener extends IInterface {
    void RestoreDefaultL10nDataCB(boolean result) throws RemoteException;

    void ImportServerL10nDataCB(boolean result) throws RemoteException;

    /**
     * Service side: onTransact unpacks each call and hands it to the implementation. The
     * transaction code of a method is its position in the interface, counted from 1.
     */
    abstract class Stub extends Binder implements IImportListener {
        static final String DESCRIPTOR = "com.cisco.anyconnect.vpn.android.service.IImportListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, otherwise a proxy; null for null.
         */
        public static IImportListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IImportListener) {
                return (IImportListener) local;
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
            // Only the two method codes reach the token check; any other code falls to Binder's
            // default handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // Any nonzero int reads as true, which matches the 1 or 0 the Proxy writes.
                    boolean result = data.readInt() != 0;
                    RestoreDefaultL10nDataCB(result);
                    // The reply carries no value, only the marker that the Proxy's readException
                    // expects.
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    boolean result = data.readInt() != 0;
                    ImportServerL10nDataCB(result);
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
        static class Proxy implements IImportListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void RestoreDefaultL10nDataCB(boolean result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag is sent as an int, 1 for true and 0 for false, and case 0 of
                    // onTransact reads it back with != 0.
                    _data.writeInt(result ? 1 : 0);
                    // A synchronous call: the method returns only once the listener's callback has
                    // run and replied, so a slow listener holds up the caller.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool whether or not the transaction threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void ImportServerL10nDataCB(boolean result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(result ? 1 : 0);
                    // Code FIRST_CALL_TRANSACTION + 1 must stay in step with case 1 in onTransact;
                    // swapping the two methods' order would swap which callback receives each
                    // flag.
                    remote.transact(FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
