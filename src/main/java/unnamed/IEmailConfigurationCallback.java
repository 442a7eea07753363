/*
 * Binder interface passed to configureEmail to report events back, each an event name plus a
 * Bundle that may be null.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEmailConfigurationCallback extends IInterface {

    public void onConfigurationEvent(String eventName, Bundle eventData) throws RemoteException;
}
