/*
 * Client-side Binder proxy for the remote email configuration service. configureEmail packs the
 * push token, the callback's binder and an optional settings Bundle into a pooled Parcel and sends
 * them one-way. The method therefore returns before the service acts, and any result can only
 * arrive later through the callback that was passed in.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class EmailConfigurationServiceProxy implements IEmailConfigurationService {

    private IBinder remote;

    EmailConfigurationServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void configureEmail(String pushToken, IEmailConfigurationCallback callback, Bundle emailConfigurationValues)
            throws RemoteException {

        Parcel params = Parcel.obtain();
        try {
            final String DESCRIPTOR = "com.zalrenex.maas360.android.securemailconfig.IEmailConfigurationService";

            params.writeInterfaceToken(DESCRIPTOR);
            params.writeString(pushToken);
            // A null callback is written as a null binder; otherwise its binder is sent so the
            // service can call back on it.
            params.writeStrongBinder(callback != null? callback.asBinder() : null);

            // The 1/0 flag says whether a Bundle follows, so a null Bundle costs one int.
            if (emailConfigurationValues != null) {
                params.writeInt(1);
                emailConfigurationValues.writeToParcel(params, 0);
            } else {
                params.writeInt(0);
            }

            // The call is one-way, so there is no reply parcel.
            remote.transact(EmailConfigurationServiceStub.TRANSACTION_configureEmail, params, null, IBinder.FLAG_ONEWAY);

        } finally {
            // Runs even if transact throws, so the pooled parcel is always returned.
            params.recycle();
        }

    }
}
