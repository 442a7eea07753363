/*
 * Binder interface that takes a push token, a callback and a Bundle of configuration values.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEmailConfigurationService extends IInterface {

    public void configureEmail(String pushToken, IEmailConfigurationCallback callback
            , Bundle emailConfigurationValues) throws RemoteException;
}
