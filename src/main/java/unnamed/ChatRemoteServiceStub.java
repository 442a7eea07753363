/*
 * Binder stub for a remote chat service. asInterface gives callers the local implementation or a
 * proxy over the binder, and onTransact unpacks transaction 1 into the abstract callService and
 * writes its map back.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public abstract class ChatRemoteServiceStub extends Binder implements IChatRemoteService {
    public static IChatRemoteService asInterface(IBinder binder) {
        IChatRemoteService service;
        if (binder == null) {
            service = null;
        } else {
            // An object comes back only if a local interface was attached under this descriptor,
            // so in-process calls skip parceling.
            IInterface localInterface = binder.queryLocalInterface("com.zalrenex.maas360.android.securechat.aidl.IChatRemoteService");
            if (localInterface != null && localInterface instanceof IChatRemoteService) {
                service = (IChatRemoteService) localInterface;
            } else {
                service = new ChatRemoteServiceProxy(binder);
            }
        }
        return service;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean flag = true;
        Object extras;
        switch (code) {
            default:
                // Unknown codes fall to Binder's own handling, whose result becomes the return
                // value.
                flag = super.onTransact(code, data, reply, flags);
                break;
            case INTERFACE_TRANSACTION:
                reply.writeString("com.zalrenex.maas360.android.securechat.aidl.IChatRemoteService");
                break;
            case 1:
                // Checks that the caller wrote the same descriptor token before any arguments are
                // read; a mismatch throws SecurityException.
                data.enforceInterface("com.zalrenex.maas360.android.securechat.aidl.IChatRemoteService");
                String method = data.readString();
                // An int marker precedes the Bundle, and zero means the caller sent null.
                if (data.readInt() != 0) {
                    extras = Bundle.CREATOR.createFromParcel(data);
                } else {
                    extras = null;
                }
                Map result = callService(method, (Bundle) extras);
                // The no-exception header must come before the map, matching the order in which
                // the reply is read back.
                reply.writeNoException();
                reply.writeMap(result);
        }
        return flag;
    }
}
