/*
 * Binder interface that runs a named command with a Bundle of properties and returns a raw Map.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IPimCommandService extends IInterface {

    public Map executeCommand(String name, Bundle properties) throws RemoteException;
}
