/*
 * Adapts an IBinder to the service interface T, names the service action and descriptor, and
 * receives the service together with an int.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public interface ServiceAdapter<T extends IInterface> {
    T asInterface(IBinder iBinder);

    String getServiceAction();

    String getServiceDescriptor();

    void setService(int i, T t);
}
