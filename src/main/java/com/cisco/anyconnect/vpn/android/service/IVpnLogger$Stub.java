/*
 * Server-side Binder base for the logger interface. A subclass supplies GetAllMessages, onTransact
 * dispatches code 1 to it and writes the list back, and asInterface hands clients either the local
 * object or a proxy. The descriptor string and code 1 are shared with the proxy and must match on
 * both sides.
 */
package com.cisco.anyconnect.vpn.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class IVpnLogger$Stub extends Binder implements IVpnLogger {
    private static final String DESCRIPTOR = "com.cisco.anyconnect.vpn.android.service.IVpnLogger";
    static final int TRANSACTION_GetAllMessages = 1;

    public IVpnLogger$Stub() {
        this.attachInterface(this, "com.cisco.anyconnect.vpn.android.service.IVpnLogger");
    }

    /**
     * Returns null for a null binder. When queryLocalInterface finds a same-process object that is
     * an IVpnLogger, that object is returned; otherwise a new proxy wraps the binder.
     */
    public static IVpnLogger asInterface(IBinder binder) {
        Object result;
        if(binder == null) {
            result = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.cisco.anyconnect.vpn.android.service.IVpnLogger");
            if(localInterface != null && localInterface instanceof IVpnLogger) {
                result = (IVpnLogger)localInterface;
            } else {
                result = new IVpnLogger$Stub$Proxy(binder);
            }
        }

        return (IVpnLogger)result;
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * enforceInterface rejects a call whose token lacks this interface's descriptor before
     * GetAllMessages runs. writeNoException precedes the list so the proxy's readException sees
     * success first. Unknown codes fall to Binder's default handling.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        switch(code) {
            case TRANSACTION_GetAllMessages:
                data.enforceInterface("com.cisco.anyconnect.vpn.android.service.IVpnLogger");
                List messages = this.GetAllMessages();
                reply.writeNoException();
                reply.writeTypedList(messages);
                handled = true;
                break;
            case INTERFACE_TRANSACTION:
                reply.writeString("com.cisco.anyconnect.vpn.android.service.IVpnLogger");
                handled = true;
                break;
            default:
                handled = super.onTransact(code, data, reply, flags);
        }

        return handled;
    }
}
