/*
 * Binder interface with one call that sends a named request with a Bundle, returns a raw Map and
 * may throw RemoteException.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface RemoteRequestService extends IInterface {
    Map sendRequest(String str, Bundle bundle) throws RemoteException;
}
