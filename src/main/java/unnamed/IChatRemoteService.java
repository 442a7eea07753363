package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Interface to access the Chat Service
 */

public interface  IChatRemoteService extends IInterface {
    /**
     * This is a binder call, and transport failures surface as RemoteException.
     */
    public Map callService(String method, Bundle extras) throws RemoteException;
}
