package com.cisco.anyconnect.vpn.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told when the list of VPN connections changes; gets the list to read it from.
 */
public interface IConnectionListener extends IInterface {
    void ConnectionUpdateCB(IVpnConnectionList connectionList) throws RemoteException;

    /**
     * Service side: onTransact unpacks each call and hands it to the implementation. The
     * transaction code of a method is its position in the interface, counted from 1.
     */
    abstract class Stub extends Binder implements IConnectionListener {
        static final String DESCRIPTOR = "com.cisco.anyconnect.vpn.android.service.IConnectionListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, otherwise a proxy; null for null.
         */
        public static IConnectionListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IConnectionListener) {
                return (IConnectionListener) local;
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 0) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    IVpnConnectionList connectionList = IVpnConnectionList$Stub.asInterface(data.readStrongBinder());
                    ConnectionUpdateCB(connectionList);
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
        static class Proxy implements IConnectionListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void ConnectionUpdateCB(IVpnConnectionList connectionList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(connectionList != null ? connectionList.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
