/*
 * Delivers notices, state snapshots and connect-progress values across processes through a Stub
 * and Proxy pair. Each Parcelable argument is preceded by an int flag, 1 when an object follows
 * and 0 for null, so null survives the trip and the Stub reads an object only when one was
 * written. The Proxy writes the token, the flag and the object, then makes a synchronous transact.
 * The Stub checks the code and the token, rebuilds the object through its CREATOR and calls the
 * matching callback.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives notices, VPN state changes and the progress of a connect or disconnect.
 */
public interface IInfoListener extends IInterface {
    void NoticeCB(NoticeInfo info) throws RemoteException;

    void StateCB(StateInfo info) throws RemoteException;

    void ConnectInProgressCB(ConnectProgressState state) throws RemoteException;

    /**
     * Service side: onTransact unpacks each call and hands it to the implementation. The
     * transaction code of a method is its position in the interface, counted from 1.
     */
    abstract class Stub extends Binder implements IInfoListener {
        static final String DESCRIPTOR = "com.cisco.anyconnect.vpn.android.service.IInfoListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, otherwise a proxy; null for null.
         */
        public static IInfoListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInfoListener) {
                return (IInfoListener) local;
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
            // The three method codes are FIRST_CALL_TRANSACTION + 0 to + 2; any other code skips
            // the token check and goes to Binder's default handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 2) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    // The flag read first decides between rebuilding NoticeInfo from the bytes
                    // that follow and passing null; the object's own fields start only after this
                    // int.
                    NoticeInfo info = data.readInt() != 0 ? NoticeInfo.CREATOR.createFromParcel(data) : null;
                    NoticeCB(info);
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    StateInfo info = data.readInt() != 0 ? StateInfo.CREATOR.createFromParcel(data) : null;
                    StateCB(info);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    // For Connecting the Proxy wrote 1 and then the ordinal 2; here the 1 selects
                    // CREATOR, which reads 2 and returns values()[2], Connecting.
                    ConnectProgressState state = data.readInt() != 0 ? ConnectProgressState.CREATOR.createFromParcel(data) : null;
                    ConnectInProgressCB(state);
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
        static class Proxy implements IInfoListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void NoticeCB(NoticeInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeToParcel with flags 0 writes the object's fields right after the
                    // presence flag, and its CREATOR must read them back in the same layout on the
                    // other side.
                    if (info != null) { _data.writeInt(1); info.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    remote.transact(FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
                    // readException throws here if the reply carries an exception recorded by the
                    // receiving side.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void StateCB(StateInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { _data.writeInt(1); info.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    remote.transact(FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void ConnectInProgressCB(ConnectProgressState state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (state != null) { _data.writeInt(1); state.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    // Code + 2 pairs with case 2 in onTransact, which reads exactly the int flag
                    // and the ordinal written above.
                    remote.transact(FIRST_CALL_TRANSACTION + 2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
