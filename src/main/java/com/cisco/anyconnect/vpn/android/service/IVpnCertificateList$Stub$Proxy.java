/*
 * Client-side Binder proxy that forwards the certificate-list request to a remote object and
 * rebuilds the returned list of VpnCertificate objects from the reply parcel.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

class IVpnCertificateList$Stub$Proxy implements IVpnCertificateList {
    private IBinder mRemote;

    IVpnCertificateList$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "com.cisco.anyconnect.vpn.android.service.IVpnCertificateList";
    }

    /**
     * Only the interface token is sent. readException rethrows any failure the remote side
     * recorded before the list is read. Both parcels are recycled in finally even when transact or
     * readException throws.
     */
    public List<VpnCertificate> GetClientCerts() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        Object result;
        try {
            data.writeInterfaceToken("com.cisco.anyconnect.vpn.android.service.IVpnCertificateList");
            this.mRemote.transact(IVpnCertificateList$Stub.TRANSACTION_GetClientCerts, data, reply, 0);
            reply.readException();
            ArrayList certs = reply.createTypedArrayList(VpnCertificate.CREATOR);
            result = certs;
        } finally {
            reply.recycle();
            data.recycle();
        }

        return (List)result;
    }
}
