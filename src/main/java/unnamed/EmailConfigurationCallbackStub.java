/*
 * Receiving side of the callback interface. A subclass implements onConfigurationEvent, and
 * onTransact unpacks each incoming parcel and calls it. asInterface turns a Binder received from
 * elsewhere into an IEmailConfigurationCallback. It returns the local object when
 * queryLocalInterface finds one, and otherwise wraps the Binder in an
 * EmailConfigurationCallbackProxy.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class EmailConfigurationCallbackStub extends Binder implements IEmailConfigurationCallback {

    /**
     * Must match the token the proxy writes, or enforceInterface rejects the call.
     */
    private static final String DESCRIPTOR = "com.zalrenex.maas360.android.securemailconfig.IEmailConfigurationServiceCallback";

    static final int TRANSACTION_onConfigurationEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);

    public EmailConfigurationCallbackStub() {
        // Registering the descriptor lets queryLocalInterface in asInterface return this object
        // instead of a proxy.
        attachInterface(this, DESCRIPTOR);
    }

    public static IEmailConfigurationCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }

        IInterface proxy = obj.queryLocalInterface(DESCRIPTOR);
        if (proxy != null && (proxy instanceof IEmailConfigurationCallback)) {
            return (IEmailConfigurationCallback) proxy;
        }

        return new EmailConfigurationCallbackProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result;
        switch (code) {
            case IBinder.INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                result = true;
                break;
            }

            case TRANSACTION_onConfigurationEvent: {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final Bundle _arg1;
                // Reads the presence flag the proxy writes: 0 means the sender passed a null
                // Bundle, and any other value means a Bundle follows.
                if (0 != data.readInt()) {
                    _arg1 = Bundle.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }

                // Nothing is written to reply, because the proxy sends one-way and passes no reply
                // parcel.
                this.onConfigurationEvent(_arg0, _arg1);
                result = true;
                break;
            }

            default: {
                // Codes not handled here go to Binder's default handling.
                result = super.onTransact(code, data, reply, flags);
                break;
            }
        }
        return result;
    }

}
