/*
 * Client-side Binder proxy that forwards configuration events to a remote callback as one-way
 * transactions. Each call packs an interface token, the event name and an optional Bundle into a
 * pooled Parcel, sends it without waiting for a reply, then recycles the parcel.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class EmailConfigurationCallbackProxy implements IEmailConfigurationCallback {

    private IBinder remote;

    EmailConfigurationCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {

        return remote;
    }

    @Override
    public void onConfigurationEvent(String eventName, Bundle eventData) throws RemoteException {

        Parcel params = Parcel.obtain();
        try {
            final String DESCRIPTOR = "com.zalrenex.maas360.android.securemailconfig.IEmailConfigurationServiceCallback";

            // The token goes first so the receiver can confirm the interface, and later writes
            // must stay in the order it reads them.
            params.writeInterfaceToken(DESCRIPTOR);
            params.writeString(eventName);

            // A 1/0 flag tells the reader whether a Bundle follows; a null Bundle is sent as the 0
            // alone.
            if (eventData != null) {
                params.writeInt(1);
                eventData.writeToParcel(params, 0);
            } else {
                params.writeInt(0);
            }

            // The call is one-way, so there is no reply parcel and no waiting.
            remote.transact(EmailConfigurationCallbackStub.TRANSACTION_onConfigurationEvent, params, null, IBinder.FLAG_ONEWAY);

        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws.
            params.recycle();
        }

    }
}
