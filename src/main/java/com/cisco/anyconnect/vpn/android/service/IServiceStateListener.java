/*
 * Carries the ready and shutdown callbacks between processes over Binder. A caller holding a Proxy
 * writes the interface token and any argument into a Parcel and sends a blocking transaction. In
 * the receiving process, Stub.onTransact checks the code and token, reads the argument back in the
 * order it was written, and calls its own implementation. asInterface chooses between the two: a
 * binder attached in the same process is used directly with no Parcel at all, and any other binder
 * is wrapped in a Proxy.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told when the VPN service is ready for calls and when it shuts down.
 */
public interface IServiceStateListener extends IInterface {
    void ServiceReadyCB() throws RemoteException;

    void ServiceShutdownCB(String message) throws RemoteException;

    /**
     * Service side: onTransact unpacks each call and hands it to the implementation. The
     * transaction code of a method is its position in the interface, counted from 1.
     */
    abstract class Stub extends Binder implements IServiceStateListener {
        /**
         * Every Proxy request writes this token first and onTransact rejects any request whose
         * token differs, so the two sides must carry exactly the same string.
         */
        static final String DESCRIPTOR = "com.cisco.anyconnect.vpn.android.service.IServiceStateListener";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in this process
            // returns it and asInterface hands back the object itself instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, otherwise a proxy; null for null.
         */
        public static IServiceStateListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IServiceStateListener) {
                return (IServiceStateListener) local;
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
            // FIRST_CALL_TRANSACTION is 1, so only codes 1 and 2 belong to this interface. Any
            // other code goes to Binder's default handling before the token check.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 1) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the sender's token is not DESCRIPTOR, before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    ServiceReadyCB();
                    // Writes the no-exception header that the Proxy's readException consumes. If
                    // ServiceReadyCB throws, this line is not reached.
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    // A null message sent by the Proxy comes back as null here, and
                    // ServiceShutdownCB receives it unchanged.
                    String message = data.readString();
                    ServiceShutdownCB(message);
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
        static class Proxy implements IServiceStateListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void ServiceReadyCB() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Code 1 lands in case 0. Flag 0 makes the call blocking: the caller waits
                    // until the other process has run ServiceReadyCB and replied.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
                    // Rethrows any exception that the other side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both Parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void ServiceShutdownCB(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(message);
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
