/*
 * Defines a binder interface for certificate callbacks, together with the marshalling for both
 * ends. A caller holding a binder goes through Stub.asInterface and gets a Proxy. Each Proxy
 * method writes the interface token and its arguments into a Parcel and makes a synchronous
 * transact. On the receiving side Stub.onTransact checks the code range and the token, reads the
 * arguments in the same order, calls the implementation and writes the reply that the Proxy's
 * readException consumes. Both ends must agree on method order, because that order fixes the
 * transaction codes.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives the client certificate list, the SCEP enrollment start and end, and the
 * outcome of a PKCS#12 import (the hash of the imported certificate, or a failure message).
 */
public interface ICertificateListener extends IInterface {
    void ClientCertificateCB(IVpnCertificateList certificateList) throws RemoteException;

    void SCEPEnrollStartCB() throws RemoteException;

    void SCEPEnrollExitCB() throws RemoteException;

    void ImportPKCS12CompleteCB(byte[] certHash, String failureMessage) throws RemoteException;

    /**
     * Service side: onTransact unpacks each call and hands it to the implementation. The
     * transaction code of a method is its position in the interface, counted from 1.
     */
    abstract class Stub extends Binder implements ICertificateListener {
        static final String DESCRIPTOR = "com.cisco.anyconnect.vpn.android.service.ICertificateListener";

        public Stub() {
            // Registering the stub under DESCRIPTOR lets queryLocalInterface in asInterface find
            // this object when caller and implementation share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, otherwise a proxy; null for null.
         */
        public static ICertificateListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from the same process yields the implementation itself, so its calls skip
            // parceling entirely.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICertificateListener) {
                return (ICertificateListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; answering it with
            // DESCRIPTOR lets a caller confirm which interface this binder serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the four method codes, FIRST_CALL_TRANSACTION through +3, go to
            // Binder's default handling before the token check, so framework transactions still
            // work.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 3) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface throws SecurityException when the caller's token differs from
            // DESCRIPTOR, so a parcel built for another interface is rejected before any argument
            // is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    IVpnCertificateList certificateList = IVpnCertificateList$Stub.asInterface(data.readStrongBinder());
                    ClientCertificateCB(certificateList);
                    reply.writeNoException();
                    return true;
                }
                case 1: {
                    SCEPEnrollStartCB();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    SCEPEnrollExitCB();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    // Arguments are read in the order Proxy.ImportPKCS12CompleteCB writes them,
                    // hash then message; a null array written by writeByteArray comes back as null
                    // from createByteArray.
                    byte[] certHash = data.createByteArray();
                    String failureMessage = data.readString();
                    ImportPKCS12CompleteCB(certHash, failureMessage);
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
        static class Proxy implements ICertificateListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void ClientCertificateCB(IVpnCertificateList certificateList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null list goes across as a null binder.
                    _data.writeStrongBinder(certificateList != null ? certificateList.asBinder() : null);
                    // Flags 0 make the call synchronous: transact returns only after the other
                    // side's onTransact has written its reply.
                    remote.transact(FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
                    // readException throws here an exception that the receiving side recorded in
                    // the reply; otherwise it consumes the writeNoException marker.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SCEPEnrollStartCB() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void SCEPEnrollExitCB() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void ImportPKCS12CompleteCB(byte[] certHash, String failureMessage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(certHash);
                    _data.writeString(failureMessage);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
