/*
 * Service side of the email configuration interface. A subclass implements configureEmail, and
 * onTransact decodes each incoming parcel and calls it. asInterface returns a local
 * IEmailConfigurationService when queryLocalInterface finds one, and otherwise wraps the Binder in
 * an EmailConfigurationServiceProxy.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class EmailConfigurationServiceStub extends Binder implements IEmailConfigurationService {

    private static final String DESCRIPTOR = "com.zalrenex.maas360.android.securemailconfig.IEmailConfigurationService";

    static final int TRANSACTION_configureEmail = (IBinder.FIRST_CALL_TRANSACTION + 0);

    public static IEmailConfigurationService asInterface(IBinder obj) {

        if (obj == null) {
            return null;
        }

        IInterface proxy = obj.queryLocalInterface(DESCRIPTOR);
        if (proxy != null && (proxy instanceof IEmailConfigurationService)) {
            return (IEmailConfigurationService) proxy;
        }

        return new EmailConfigurationServiceProxy(obj);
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

            case TRANSACTION_configureEmail: {
                // Throws a SecurityException when the parcel's interface token does not match
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                // The callback binder is rewrapped through
                // EmailConfigurationCallbackStub.asInterface, so the implementation gets either a
                // local callback or a proxy that calls back across processes.
                final IEmailConfigurationCallback _arg1 = EmailConfigurationCallbackStub.asInterface(data.readStrongBinder());
                final Bundle _arg2;
                // These reads must follow the proxy's write order: flag 1 means a Bundle follows,
                // and 0 means the caller passed null.
                if (0 != data.readInt()) {
                    _arg2 = Bundle.CREATOR.createFromParcel(data);
                }
                else {
                    _arg2 = null;
                }

                // No reply is written, matching the one-way send in the proxy.
                this.configureEmail(_arg0, _arg1, _arg2);
                result = true;
                break;
            }

            default: {
                result = super.onTransact(code, data, reply, flags);
                break;
            }
        }
        return result;
    }
}
