/*
 * Server-side Binder base for the certificate-list interface. A subclass implements
 * GetClientCerts, and onTransact unpacks each incoming call, invokes it and writes the result
 * back. asInterface is the client entry point: it returns the in-process object when the binder
 * lives in the same process, and a proxy otherwise. Transaction code 1 and the descriptor string
 * are a contract with the proxy and must match on both sides.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class IVpnCertificateList$Stub extends Binder implements IVpnCertificateList {
    private static final String DESCRIPTOR = "com.cisco.anyconnect.vpn.android.service.IVpnCertificateList";
    static final int TRANSACTION_GetClientCerts = 1;

    /**
     * Registering this object under the descriptor is what lets queryLocalInterface in asInterface
     * find it for same-process callers, so their calls skip parceling.
     */
    public IVpnCertificateList$Stub() {
        this.attachInterface(this, "com.cisco.anyconnect.vpn.android.service.IVpnCertificateList");
    }

    public static IVpnCertificateList asInterface(IBinder binder) {
        Object result;
        if(binder == null) {
            result = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.cisco.anyconnect.vpn.android.service.IVpnCertificateList");
            if(localInterface != null && localInterface instanceof IVpnCertificateList) {
                result = (IVpnCertificateList)localInterface;
            } else {
                result = new IVpnCertificateList$Stub$Proxy(binder);
            }
        }

        return (IVpnCertificateList)result;
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * The token check runs before any read. writeNoException precedes the list because the proxy
     * calls readException before reading it. INTERFACE_TRANSACTION answers the framework's
     * descriptor query, and other codes go to Binder's default handling.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        switch(code) {
            case TRANSACTION_GetClientCerts:
                data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IVpnCertificateList");
                List certs = this.GetClientCerts();
                reply.writeNoException();
                reply.writeTypedList(certs);
                handled = true;
                break;
            case INTERFACE_TRANSACTION:
                reply.writeString("com.cisco.anyconnect.vpn.android.service.IVpnCertificateList");
                handled = true;
                break;
            default:
                handled = super.onTransact(code, data, reply, flags);
        }

        return handled;
    }
}
