/*
 * Client side of a binder interface: wraps a remote IBinder and turns each interface call into one
 * transaction. Each method obtains two parcels, writes the interface token and any arguments,
 * transacts with a code shared with IFirstPartyRemoteService$Stub, rethrows any exception the
 * service recorded, and only then unpacks the result. The write order here must match what
 * Stub.onTransact reads.
 */
package com.garravel.android.aidl;

class IFirstPartyRemoteService$Stub$Proxy implements IFirstPartyRemoteService {
    /**
     * Every call goes through this binder, and asBinder hands it back unchanged.
     */
    private android.os.IBinder mRemote;

    IFirstPartyRemoteService$Stub$Proxy(android.os.IBinder remote) {
        mRemote = remote;
    }

    @Override
    public android.os.IBinder asBinder() {
        return mRemote;
    }

    /**
     * Must equal the stub's DESCRIPTOR, because the service's enforceInterface rejects calls
     * carrying any other token.
     */
    public java.lang.String getInterfaceDescriptor() {
        return "com.garravel.android.aidl.IFirstPartyRemoteService";
    }

    @Override
    public java.util.Map getPackageInfo(java.util.List<java.lang.String> pList) throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        java.util.Map packageMap;
        try {
            data.writeInterfaceToken("com.garravel.android.aidl.IFirstPartyRemoteService");
            // Stub reads this back with createStringArrayList, so the two calls must stay paired;
            // a null list travels as a length of -1 and arrives as null.
            data.writeStringList(pList);
            // Flags 0 make the call synchronous, so transact blocks until reply has been filled.
            mRemote.transact(IFirstPartyRemoteService$Stub.TRANSACTION_getPackageInfo, data, reply, 0);
            // Throws if the service wrote an exception instead of writeNoException, so the map is
            // read only after a successful call.
            reply.readException();

            // Map values are rebuilt with this class's loader, matching the writeMap the stub
            // performs after writeNoException.
            packageMap = reply.readHashMap(getClass().getClassLoader());

        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
        return packageMap;
    }

    @Override
    public void disableKioskMode() throws android.os.RemoteException {
        android.os.Parcel data = android.os.Parcel.obtain();
        android.os.Parcel reply = android.os.Parcel.obtain();
        try {
            data.writeInterfaceToken("com.garravel.android.aidl.IFirstPartyRemoteService");
            // Only the token is sent; the reply carries nothing but the exception status.
            mRemote.transact(IFirstPartyRemoteService$Stub.TRANSACTION_disableKioskMode, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
