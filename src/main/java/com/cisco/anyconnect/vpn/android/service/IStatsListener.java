package com.cisco.anyconnect.vpn.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives the tunnel statistics whenever the VPN engine reports them.
 */
public interface IStatsListener extends IInterface {
    void StatsCB(VPNStatsParcel stats) throws RemoteException;

    /**
     * Service side: onTransact unpacks each call and hands it to the implementation. The
     * transaction code of a method is its position in the interface, counted from 1.
     */
    abstract class Stub extends Binder implements IStatsListener {
        static final String DESCRIPTOR = "com.cisco.anyconnect.vpn.android.service.IStatsListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, otherwise a proxy; null for null.
         */
        public static IStatsListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IStatsListener) {
                return (IStatsListener) local;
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
                    VPNStatsParcel stats = data.readInt() != 0 ? VPNStatsParcel.CREATOR.createFromParcel(data) : null;
                    StatsCB(stats);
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
        static class Proxy implements IStatsListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void StatsCB(VPNStatsParcel stats) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (stats != null) { _data.writeInt(1); stats.writeToParcel(_data, 0); } else { _data.writeInt(0); }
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
