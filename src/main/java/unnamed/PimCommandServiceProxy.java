/*
 * Sends one remote call, executeCommand, through a binder to a service in another process and
 * hands back the map it answers with. The constructor keeps the binder, and each call writes the
 * interface token, the command name and an optional bundle into a fresh parcel in the order the
 * receiving stub reads them, then reads the reply.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Client side of IPimCommandService for a binder in another process: marshals executeCommand the
 * way PimCommandServiceStub.onTransact reads it.
 */
class PimCommandServiceProxy implements IPimCommandService {

    private static final String DESCRIPTOR = "com.zalrenex.maas360.android.securemail.IPIMCommandService";

    private final IBinder remote;

    PimCommandServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public Map executeCommand(String name, Bundle properties) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(name);
            // A flag of 1 or 0 goes before the bundle so the stub knows whether one follows; a
            // null bundle sends only the 0.
            if (properties != null) {
                data.writeInt(1);
                properties.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(PimCommandServiceStub.TRANSACTION_executeCommand, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply, before any result is
            // read.
            reply.readException();
            return reply.readHashMap(getClass().getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
