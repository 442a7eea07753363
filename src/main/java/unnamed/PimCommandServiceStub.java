/*
 * Service side of the command interface. A subclass implements executeCommand, and onTransact
 * decodes the command name and optional Bundle, runs the command and writes the returned Map into
 * the reply. asInterface returns a local implementation when queryLocalInterface finds one, and
 * otherwise wraps the Binder in PimCommandServiceProxy.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public abstract class PimCommandServiceStub extends Binder implements IPimCommandService {

    private static final String DESCRIPTOR = "com.zalrenex.maas360.android.securemail.IPIMCommandService";

    static final int TRANSACTION_executeCommand = (IBinder.FIRST_CALL_TRANSACTION + 0);

    public static IPimCommandService asInterface(IBinder obj) {

        if (obj == null) {
            return null;
        }

        IInterface proxy = obj.queryLocalInterface(DESCRIPTOR);
        if (proxy != null && (proxy instanceof  IPimCommandService)) {
            return (IPimCommandService) proxy;
        }
        return new PimCommandServiceProxy(obj);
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

            case TRANSACTION_executeCommand: {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final Bundle _arg1;
                // A nonzero flag means a Bundle follows; 0 means the caller sent null.
                if (0 != data.readInt()) {
                    _arg1 = Bundle.CREATOR.createFromParcel(data);
                }
                else {
                    _arg1 = null;
                }

                final Map _result = executeCommand(_arg0, _arg1);
                // The no-exception marker must come before the result, because the reading side
                // checks for an exception before it reads the map.
                reply.writeNoException();
                // writeMap accepts a null map, but a value type that Parcel cannot write makes it
                // throw at runtime.
                reply.writeMap(_result);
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
