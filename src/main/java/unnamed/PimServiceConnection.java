/*
 * Receives binding callbacks for one PimServiceCommand and records the outcome in that command's
 * shared fields.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

class PimServiceConnection implements ServiceConnection {
	final PimServiceCommand owner;

	PimServiceConnection(PimServiceCommand owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Logger3.debug(PimServiceCommand.TAG,"Service is disconnected");
		// Clearing service here means a later check in execute() sees no connection.
		owner.connected = false;
		owner.service = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		try {
			// A binder with an empty interface descriptor is treated as a failed connection, and
			// service is left unset.
			if (TextUtils.isEmpty(binder.getInterfaceDescriptor())) {
				owner.connected = false;
				Logger3.debug(PimServiceCommand.TAG,"Received empty binder");
			} else {
				Logger3.debug(PimServiceCommand.TAG,"Connection succeeded");
				owner.connected = true;
				owner.service = PimCommandServiceStub.asInterface(binder);
			}
		} catch (RemoteException e) {
			owner.connected = false;
			Logger3.debug(PimServiceCommand.TAG, e, "Received remote exception");
		} finally {
			// Counting down in finally releases the wait in execute() on every path, including a
			// RemoteException, so it does not sit out the full timeout.
			owner.connectedLatch.countDown();
		}
	}
}
