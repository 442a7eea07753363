/*
 * Sends one synchronous binder transaction per call and returns the map that the service writes
 * back.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Client side of the chat app's service: each call is sent over the binder in the form that
 * ChatRemoteServiceStub.onTransact reads.
 */
public class ChatRemoteServiceProxy implements IChatRemoteService {

    private static final String DESCRIPTOR = "com.zalrenex.maas360.android.securechat.aidl.IChatRemoteService";

    private final IBinder remote;

    public ChatRemoteServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public Map callService(String method, Bundle extras) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The order must match the stub's reads: interface token, then method name, then a 1/0
            // flag that tells whether a bundle follows.
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(method);
            if (extras != null) {
                data.writeInt(1);
                extras.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Flags 0 makes the call block until the service replies; readException rethrows any
            // exception the service reported before the map is read.
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readHashMap(getClass().getClassLoader());
        } finally {
            // Both parcels go back to the pool even when the call throws.
            reply.recycle();
            data.recycle();
        }
    }
}
