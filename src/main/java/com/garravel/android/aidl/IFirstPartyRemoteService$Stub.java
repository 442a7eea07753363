/*
 * Server side of the same binder interface. A concrete subclass supplies getPackageInfo and
 * disableKioskMode; the constructor registers it under DESCRIPTOR so asInterface can hand
 * in-process callers the object itself and wrap any other binder in
 * IFirstPartyRemoteService$Stub$Proxy. onTransact decodes each incoming code, checks the token,
 * calls the implementation and writes the reply in the layout the proxy reads.
 */
package com.garravel.android.aidl;

public abstract class IFirstPartyRemoteService$Stub extends android.os.Binder implements IFirstPartyRemoteService {
    /**
     * Constructor - associate this interface object with the binder
     */
    public IFirstPartyRemoteService$Stub() {
        // Registering makes queryLocalInterface return this object, which is how asInterface skips
        // the proxy inside one process.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * @param obj - binder interface
     * @return - interface object
     */
    public static IFirstPartyRemoteService asInterface(android.os.IBinder obj) {
        IFirstPartyRemoteService remoteService = null;
        // A null binder yields a null interface rather than a proxy around nothing.
        if ((obj == null)) {
            remoteService = null;
        }
        else {
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object avoids parceling entirely; any other binder is treated as living in
            // another process and gets a proxy.
            if (((iin != null) && (iin instanceof IFirstPartyRemoteService))) {
                return ((IFirstPartyRemoteService) iin);
            }
            else {
                remoteService = new IFirstPartyRemoteService$Stub$Proxy(obj);
            }
        }
        return remoteService;
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
            throws android.os.RemoteException {
        boolean resp = true;
        switch (code) {
            // The standard descriptor query is answered without a token check.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                break;
            }
            case TRANSACTION_getPackageInfo: {
                // Throws SecurityException when the caller's token differs from DESCRIPTOR, before
                // any argument is read.
                data.enforceInterface(DESCRIPTOR);
                final java.util.List<java.lang.String> packageList = data.createStringArrayList();
                final java.util.Map packageMap = getPackageInfo(packageList);
                // The status must precede the map, because the proxy calls readException before
                // readHashMap.
                reply.writeNoException();
                reply.writeMap(packageMap);
                break;
            }
            case TRANSACTION_disableKioskMode: {
                data.enforceInterface(DESCRIPTOR);
                disableKioskMode();
                reply.writeNoException();
                break;
            }
            default: {
                // Unknown codes fall through to Binder's default handling, and its result becomes
                // the return value.
                resp = super.onTransact(code, data, reply, flags);
            }
        }
        return resp;
    }

    /**
     * Proxy and stub share these codes, so renumbering them changes the wire format for clients
     * built separately.
     */
    static final int TRANSACTION_getPackageInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_disableKioskMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    private static final java.lang.String DESCRIPTOR = "com.garravel.android.aidl.IFirstPartyRemoteService";
}
