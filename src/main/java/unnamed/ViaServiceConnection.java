/*
 * Links binding events to ArubaViaConnector by storing the service Messenger and the bound flag it
 * uses to decide whether commands may be sent.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class ViaServiceConnection implements ServiceConnection {
	final ArubaViaConnector connector;
	
	ViaServiceConnection(ArubaViaConnector connector) {
		this.connector = connector;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		connector.serviceMessenger = new Messenger(binder);
		connector.serviceBound = true;
		// Starts any commands that were queued while the bind was still in progress.
		connector.processQueue();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Afterwards enqueueOperation rebinds on its next call.
		connector.serviceMessenger = null;
		connector.serviceBound = false;
	}
}
