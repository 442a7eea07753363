package com.sec.enterprise.knox;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the IPC contract of the device's Knox attestation service (another app's AIDL
 * interface). The proxy sends each call over the bound service's binder.
 */
public interface IAttestation {
    String DESCRIPTOR = "com.sec.enterprise.knox.IAttestation";
    int TRANSACTION_startAttestation_nonce = IBinder.FIRST_CALL_TRANSACTION;

    void startAttestation_nonce(String nonce) throws RemoteException;

    /** Calls the service behind a binder. */
    class Proxy implements IAttestation {
        private final IBinder remote;

        public Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public void startAttestation_nonce(String nonce) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(nonce);
                remote.transact(TRANSACTION_startAttestation_nonce, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
